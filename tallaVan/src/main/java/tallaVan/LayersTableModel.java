/*
 * Adapts the shape space's layer list model into a six-column table of layer flags, color and
 * name. Each row's name is looked up in the shape space to get its Layer. List data events become
 * table events, and a change of current layer refreshes every row, so the table follows changes
 * made elsewhere. Edits write back to the layer, trigger a regeneration when the drawing is
 * affected, and mark the document dirty.
 */
package tallaVan;

import tallaVan.e2.Layer;
import tallaVan.e2.LayerListModel;

import java.util.Iterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

public class LayersTableModel extends AbstractTableModel
        implements ListDataListener
{
    private tallaVanDocument m_Document;
    private tallaVan.e2.LayerListModel m_LayerListModel;

    public LayersTableModel(tallaVanDocument d)
    { 
        m_Document = d;
        m_LayerListModel = m_Document.getShapeSpace().getLayerListModel();
        m_LayerListModel.addListDataListener(this);
        // The current layer column follows the current layer, whoever sets it.
        m_Document.m_CurrentLayer.addChangeListener(e -> fireTableDataChanged());
    }

    public void intervalAdded(ListDataEvent e)
    {
        // Besides the inserted range, every row is reported as updated, so all of them repaint.
        fireTableRowsInserted(e.getIndex0(), e.getIndex1());
        fireTableRowsUpdated(0, getRowCount());
    }

    public void intervalRemoved(ListDataEvent e)
    {
        fireTableRowsDeleted(e.getIndex0(), e.getIndex1());
        fireTableRowsUpdated(0, getRowCount());
    }

    public void contentsChanged(ListDataEvent e)
    {
        fireTableRowsUpdated(e.getIndex0(), e.getIndex1());
    }

    /**
     * No column has header text.
     */
    public String getColumnName(int column)
    {
        return null;
    }

    public int getRowCount()
    {
        return m_LayerListModel.getSize();
    }

    public int getColumnCount()
    {
        return 6;
    }

    /**
     * Taken from the first row's value, so columns 0 to 3 are Boolean, column 4 is
     * ColorBooleanPair and column 5 is String.
     */
    public Class getColumnClass(int columnIndex)
    {
        return getValueAt(0, columnIndex).getClass();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        String layerName = (String)m_LayerListModel.getElementAt(rowIndex);
        Layer layer = m_Document.getShapeSpace().getLayer(layerName);
        switch (columnIndex)
        {
            case 0:
                return new Boolean(m_Document.getCurrentLayer() == layer);
            case 1:
                return new Boolean(layer.isVisible());
            case 2:
                return new Boolean(layer.isLocked());
            case 3:
                return new Boolean(layer.isSnappable());
            case 4:
                return new ColorBooleanPair(layer.getColor(), layer.getUseColor());
            case 5:
                return layer.getName();
        }
        return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return true;
    }

    /**
     * Clears the selection when its shape info reports hidden or locked shapes.
     */
    public void checkLayers()
    {
        ShapeSelection.ShapeLayerInfo shapeInfo = m_Document.getSelection().getShapeInfo();
        if (shapeInfo.getHidden() || shapeInfo.getLocked())
            m_Document.getSelection().clear();
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        String layerName = (String)m_LayerListModel.getElementAt(rowIndex);
        Layer layer = m_Document.getShapeSpace().getLayer(layerName);
        // If no layer matches the name, the edit is dropped without marking the document dirty.
        if (layer == null)
            return;

        boolean regen = false;
        switch (columnIndex)
        {
            // Making a layer current also shows it if it is hidden; every row is refreshed because
            // the previous current layer's cell changes too.
            case 0:
                m_Document.setCurrentLayer(layer);
                if (!layer.isVisible())
                {
                    layer.setVisible(true);
                    regen = true;
                }
                fireTableDataChanged();
                break;
            case 1:
                // The current layer's visibility stays as it is, though the selection check and
                // the regeneration still run.
                if (m_Document.getCurrentLayer() != layer)
                    layer.setVisible(((Boolean)aValue).booleanValue());
                checkLayers();
                regen = true;
                break;
            case 2:
                layer.setLocked(((Boolean)aValue).booleanValue());
                checkLayers();
                regen = true;
                break;
            case 3:
                layer.setPickable(((Boolean)aValue).booleanValue());
                regen = true;
                break;
            case 4:
                ColorBooleanPair pair = (ColorBooleanPair)aValue;
                layer.setColor(pair.getColor());
                layer.setUseColor(pair.getBoolean());
                regen = true;
                break;
            case 5:
                String newLayerName = (String)aValue;
                // If any layer already has the new name, including this layer when the name is
                // unchanged, the edit returns without marking the document dirty.
                Iterator iter = m_Document.getShapeSpace().getLayers().iterator();
                while (iter.hasNext())
                {
                    Layer l = (Layer)iter.next();
                    if (l.getName().equals(newLayerName))
                        return;
                }
                // The current layer is compared by name, so it is renamed along with the layer.
                if (m_Document.m_CurrentLayer.stringValue().equals(layerName))
                    m_Document.m_CurrentLayer.setValue(newLayerName);
                m_LayerListModel.renameLayer(rowIndex, newLayerName);
                break;
        }

        if (regen)
            m_Document.causeRegen();
        m_Document.markDirty();
    }

    /**
     * dstRow is the gap index from LayersPanel's drag handling, where 0 is before the first row.
     */
    public void moveLayer(int srcRow, int dstRow)
    {
        m_LayerListModel.moveLayer(srcRow, dstRow);
    }
}
