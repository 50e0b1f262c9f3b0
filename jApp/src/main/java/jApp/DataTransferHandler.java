/*
 * Abstract base for drag and drop on Swing components. Subclasses supply canImport,
 * createTransferable and importData, and may override removeDataFromSource. Each component's drag
 * source, drop target, listeners and gesture recognizer live in a DataSourceHandler, which is
 * found through a Swing client property. A drop is accepted only if canImport agrees and the
 * action is in the handler's supported mask. importData then runs, and its result is reported back
 * to the source. startDrag builds a gesture event from a mouse event and starts the drag, and a
 * successful move ends with removeDataFromSource.
 */
package jApp;

import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.JComponent;

public abstract class DataTransferHandler
{
	// user must register and implement these interfaces  
	private class DataSourceHandler
	{
		/**
		 * The actions argument is a DnDConstants bitmask that is checked against each entering
		 * drop action. For example, with ACTION_COPY (1) and a move drop (ACTION_MOVE, 2), 1&2 is
		 * 0, so the drag is rejected.
		 */
		public DataSourceHandler(DataTransferHandler dth, JComponent component, int actions)
		{
			this.m_DataTransferHandler = dth;
			this.m_Component = component;
			this.m_SupportedActions = actions;
			m_DragSourceListener = new DragSourceListener()
			{
				@Override
				public void dragOver(DragSourceDragEvent dsde)
				{
				}
				@Override
				public void dropActionChanged(DragSourceDragEvent dsde)
				{
				}
				@Override
				public void dragExit(DragSourceEvent dse)
				{
				}
				@Override
				public void dragEnter(DragSourceDragEvent dsde)
				{
					DragSourceContext context = dsde.getDragSourceContext();
					// A copy-or-move action (3) shares the copy bit, 3&1=1, and gets the copy
					// cursor. A pure move (2) gets the no-drop cursor.
					if ((DnDConstants.ACTION_COPY & dsde.getDropAction()) != 0)
					{
						context.setCursor(DragSource.DefaultCopyDrop);
					} else
					{
						context.setCursor(DragSource.DefaultCopyNoDrop);
					}
				}

				@Override
				public void dragDropEnd(DragSourceDropEvent dsde)
				{
					// Source data is removed only when the finished drop was a successful move.
					if (dsde.getDropSuccess() && DnDConstants.ACTION_MOVE == dsde.getDropAction())
					{
						removeDataFromSource(m_Component, dsde);
					}
				}
			};
			m_DropTargetListener = new DropTargetListener()
			{
				@Override
				public void dragEnter(DropTargetDragEvent dtde)
				{
					DataFlavor[] flavors = dtde.getCurrentDataFlavors();
					int action = dtde.getDropAction();
					DataTransferHandler.this.canImport(m_Component, flavors);
					if (DataTransferHandler.this.canImport(m_Component, flavors) && (m_SupportedActions & action) != 0)
					{
						dtde.acceptDrag(action);
					} else
					{
						dtde.rejectDrag();
					}
				}

				@Override
				public void dragOver(DropTargetDragEvent dtde)
				{
				}

				@Override
				public void dropActionChanged(DropTargetDragEvent dtde)
				{
				}

				@Override
				public void dragExit(DropTargetEvent dte)
				{
				}

				@Override
				public void drop(DropTargetDropEvent dtde)
				{
					int action = dtde.getDropAction();
					// The drop is accepted before importing. If importData throws an IO or flavor
					// exception, ok stays false. dropComplete passes ok back to the source, and
					// dragDropEnd only removes source data after a successful move.
					dtde.acceptDrop(action);
					boolean ok = false;
					try
					{
						ok = importData(dtde.getTransferable(), m_Component, dtde.getLocation());
					} catch (IOException | UnsupportedFlavorException e)
					{
					}
					dtde.getDropTargetContext().dropComplete(ok);
				}
			};
			DragGestureListener m_GestureLister = new DragGestureListener()
			{
				@Override
				public void dragGestureRecognized(DragGestureEvent dge)
				{
				}
			};
			m_Source = new DragSource()
			{
				public FlavorMap getFlavorMap()
				{
					return super.getFlavorMap();
				}
			};
			// Building a DropTarget with a component makes it that component's drop target, with
			// copy and move both allowed.
			m_Target = new DropTarget(component, DnDConstants.ACTION_COPY_OR_MOVE, m_DropTargetListener)
			{
				public FlavorMap getFlavorMap()
				{
					return super.getFlavorMap();
				}
			};
			// startDrag later uses this recognizer to build its gesture events.
			m_DragGestureRecognizer = m_Source.createDefaultDragGestureRecognizer(m_Component, DnDConstants.ACTION_COPY_OR_MOVE, m_GestureLister);
		}
		private DragSource m_Source;
		private DragSourceListener m_DragSourceListener;
		private DropTarget m_Target;
		private DropTargetListener m_DropTargetListener;
		private JComponent m_Component;
		private DragGestureListener m_GestureLister;
		private DragGestureRecognizer m_DragGestureRecognizer;
		private int m_SupportedActions;
		private DataTransferHandler m_DataTransferHandler;
	};
	/**
	 * Client-property key under which a component's DataSourceHandler is stored; clearing it makes
	 * getDataTransferHandler return null for that component.
	 */
	private static final String PROPERTY_KEY = "jApp.DataTransferHandler.PROPERTY_KEY";
	public void addDataSource(JComponent component)
	{
	}
	public void removeDataSource(JComponent component)
	{
		component.putClientProperty(PROPERTY_KEY, null);
	}
	/** Removes data from source after successful move */
	protected void removeDataFromSource(JComponent component, DragSourceDropEvent dsde)
	{
	}
	/** gets the flavor map for this component */
	protected void getFlavorMap(FlavorMap map)
	{
	}
	/** Retrieves the data handler associated with this component */
	public static DataTransferHandler getDataTransferHandler(JComponent component)
	{
		DataSourceHandler dsh;
		dsh = (DataSourceHandler) component.getClientProperty(PROPERTY_KEY);
		return dsh != null ? dsh.m_DataTransferHandler : null;
	}
	protected abstract boolean canImport(JComponent component, DataFlavor[] flavors);
	/**
	 * The event source must be a JComponent holding a DataSourceHandler under PROPERTY_KEY. The
	 * gesture event uses ACTION_COPY, the mouse point and a one-element event list, and returns
	 * the mouse event as its trigger.
	 */
	public void startDrag(final MouseEvent event)
	{
		JComponent component = (JComponent) event.getSource();
		DataSourceHandler handler = (DataSourceHandler) component.getClientProperty(PROPERTY_KEY);
		MouseEvent e = event;
		LinkedList<InputEvent> events = new LinkedList<InputEvent>();
		events.add(e);
		DragGestureEvent dge = new DragGestureEvent(handler.m_DragGestureRecognizer, DnDConstants.ACTION_COPY, e.getPoint(), events)
		{
			public InputEvent getTriggerEvent()
			{
				return e;
			}
		};
		// The handler's own source listener is passed on, so cursor feedback and move removal run
		// for this drag.
		startDrag(handler.m_Source, dge, createTransferable(component, e), handler.m_DragSourceListener);
	}
	/** retrieves a transferable for a given MouseEvent */
	protected abstract Transferable createTransferable(JComponent component, MouseEvent event);
	protected void startDrag(DragSource source, DragGestureEvent event, Transferable transferable, DragSourceListener listener)
	{
		// A new ARGB image starts with every pixel transparent, so this 1x1 image, placed at
		// offset (0,0), shows nothing under the cursor.
		Image image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		source.startDrag(event, DragSource.DefaultCopyNoDrop, image, new Point(), transferable, listener);
	}
	/** Must implement a method of importing a data source */
	protected abstract boolean importData(Transferable transferable, JComponent component, Point location) throws UnsupportedFlavorException, IOException;
}
