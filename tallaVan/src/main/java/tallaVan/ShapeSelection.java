package tallaVan;

import com.tallavan.plugin.proxies.SelectionProxy;

import jApp.SimpleSelection;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.ShapeGroup;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Iterator;

/**
 * The Class ShapeSelection.
 *
 */
public class ShapeSelection extends SimpleSelection<DraftShape> implements Iterable<DraftShape>
{
	/**
	 * The Class ShapeLayerInfo.
	 *
	 */
	public static class ShapeLayerInfo
	{
		/** The m locked. */
		protected boolean m_Locked;

		/** The m hidden. */
		protected boolean m_Hidden;

		/**
		 * Gets the locked.
		 *
		 * @return the locked
		 */
		public boolean getLocked()
		{
			return m_Locked;
		}

		/**
		 * Gets the hidden.
		 *
		 * @return the hidden
		 */
		public boolean getHidden()
		{
			return m_Hidden;
		}
	}

	/**
	 * The Class ShapeLayerInfoInternal.
	 *
	 */
	private static class ShapeLayerInfoInternal extends ShapeLayerInfo
	{

		/**
		 * Sets the hidden.
		 */
		public void setHidden()
		{
			m_Hidden = true;
		}

		/**
		 * Sets the locked.
		 */
		public void setLocked()
		{
			m_Locked = true;
		}
	}

	/** The proxy for this selection. */
	private SelectionProxy m_SelectionProxy;

	/**
	 * Clear.
	 *
	 * @see jApp.SimpleSelection#clear()
	 */
	public void clear()
	{
		super.clear();
	}

	/**
	 * Gets the shape info.
	 *
	 * @return the shape info
	 */
	public ShapeLayerInfo getShapeInfo()
	{
		// The flags only ever turn on, so any locked or hidden layer among the shapes sets them
		// for the whole selection.
		final ShapeLayerInfoInternal info = new ShapeLayerInfoInternal();
		for (final DraftShape shape : this)
			getShapeInfo(shape, info);

		return info;
	}

	/**
	 * Gets the shape info.
	 *
	 * @param shape
	 *            the shape
	 * @param info
	 *            the info
	 */
	private void getShapeInfo(final DraftShape shape, final ShapeLayerInfoInternal info)
	{
		// Groups are searched recursively; only leaf shapes' layers are checked.
		if (shape.isGroup())
		{
			for (final DraftShape child : (ShapeGroup) shape)
				getShapeInfo(child, info);
		}
		else
		{
			// Each leaf shape must have a layer, or this throws.
			final Layer layer = shape.getLayer();
			if (layer.isLocked())
				info.setLocked();
			if (!layer.isVisible())
				info.setHidden();
		}
	}

	/**
	 * Instantiates a new shape selection.
	 *
	 * @param document
	 *            the document
	 */
	public ShapeSelection(final tallaVanDocument document)
	{
		// The document argument is not kept; only the proxy is built.
		m_SelectionProxy = new SelectionProxy(this);
	}

	/**
	 * Called when the shapes may have changed under the selection (a new, undone or redone step):
	 * an invalid selection tells its listeners, so handles and properties follow the shapes.
	 */
	public void setValid(final boolean valid)
	{
		if (!valid)
			fireSelectionChangedEvent();
	}

	/**
	 * Gets the selection proxy.
	 *
	 * @return the selection proxy
	 */
	public SelectionProxy getSelectionProxy()
	{
		return m_SelectionProxy;
	}

	/**
	 * Paint.
	 *
	 * @param graph
	 *            the graph
	 * @see jApp.SimpleSelection#paint(java.awt.Graphics2D)
	 */
	@Override
	public void paint(final Graphics2D graph)
	{
		// Every selected shape is drawn with the shared selected context.
		final Iterator it = iterator();
		while (it.hasNext())
		{
			((DraftShape) it.next()).paint(graph, RenderContext.AS_SELECTED, null);
		}

	}

	/**
	 * Gets the list iterator.
	 *
	 * @return the list iterator
	 */
	public Iterator listIterator()
	{
		return iterator();
	}

	/**
	 * Paint.
	 *
	 * @param graph
	 *            the graph
	 * @param oldXf
	 *            the transform to paint with
	 * @param activePart
	 *            the active part
	 * @param stateBits
	 *            the state bits
	 */
	@Override
	public void paint(final Graphics2D graph, final AffineTransform oldXf, final DraftShape activePart,
			final boolean stateBits)
	{
		// Only the active part is drawn, under the given transform; stateBits is not used. The
		// caller's transform is restored afterwards.
		final AffineTransform savedXf = graph.getTransform();
		graph.setTransform(oldXf);
		activePart.paint(graph, RenderContext.AS_SELECTED, null);
		graph.setTransform(savedXf);
	}
}
