package tallaVan.e2;

import javax.swing.DefaultListModel;

/**
 * A ListModel whose contents represent the layers in a ShapeSpace
 */
public class LayerListModel extends DefaultListModel
{
    /** The ShapeSpace that this model wraps */

    private ShapeSpace  m_ShapeSpace;

    /**
     * Construct
     */

    public LayerListModel(ShapeSpace ss)
    {
        m_ShapeSpace = ss;
    }

    /**
     * Inform the view that a new layer has been inserted at the end
     */

    public void fireInsertLayer()
    {
        // Call after the layer has been added to the space, since the index comes from the current
        // size.
        super.fireIntervalAdded(this, getSize()-1, getSize()-1);
    }

    /**
     * Inform the view that all layers have changed
     */

    public void fireAllChanged()
    {
        super.fireContentsChanged(this, 0, getSize()-1);
    }

    /**
     * Get the number of layers.
     *
     * @return number of layers
     */

    @Override
    public int getSize()
    {
        // Size and elements come straight from the space's layer list, so the model's own storage
        // is never used.
        return m_ShapeSpace.getLayers().size();
    }

    /**
     * Return the name of a layer.
     *
     * @param index index of layer
     * @return layer name
     */
    @Override
    public Object getElementAt(int index)
    {
        return m_ShapeSpace.getLayers().get(index).getName();
    }

    /**
     * Set the name of a layer. Does not generate an event.
     *
     * @param obj
     * @param index
     */
    @Override
    public void setElementAt(Object obj, int index)
    {
        m_ShapeSpace.getLayers().get(index).setName(
                (String)obj);
    }

    /**
     * Move a layer
     *
     * @param from
     * @param to
     */
    public void moveLayer(int from, int to)
    {
        // Removing at from shifts later items down by one, so a forward target is reduced by one;
        // e.g. from 1 to 4 inserts at index 3.
        m_ShapeSpace.getLayers().add(to-(to>from?1:0),
                m_ShapeSpace.getLayers().remove(from));

        super.fireContentsChanged(this, from, to);
    }

    /**
     * Swap two layers
     *
     * @param a
     * @param b
     */

    public void swapLayers(int a, int b)
    {
        Layer  tmp = m_ShapeSpace.getLayers().get(a);
        m_ShapeSpace.getLayers().set(a, m_ShapeSpace.getLayers().get(b));
        m_ShapeSpace.getLayers().set(b, tmp);
        fireContentsChanged(this, a, a);
        fireContentsChanged(this, b, b);
    }

    /**
     * Inform the view that a Layer object has changed
     *
     * @param l the Layer object
     */

    public void changeLayer(Layer l)
    {
        int n = m_ShapeSpace.getLayers().indexOf(l);
        fireContentsChanged(this, n, n);
    }

    /**
     * Remove a layer
     *
     * @param l
     */

    public void removeLayer(Layer l)
    {
        // The index must be taken before removal; after it the layer is no longer in the list.
        int n = m_ShapeSpace.getLayers().indexOf(l);
        m_ShapeSpace.getLayers().remove(l);
        fireIntervalRemoved(this, n, n);
    }

    /**
     * Rename a layer
     *
     * @param index index of layer to rename
     * @param name  new name
     */

    public void renameLayer(int index, String name)
    {
        Layer l = m_ShapeSpace.getLayers().get(index);
        l.setName(name);
        changeLayer(l);
    }
}
