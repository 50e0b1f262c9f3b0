/*
 * Layer toolbar that shows the layer combo box when docked and, when floating, a panel with Add
 * and Remove buttons above a scrolling layer table. Two listeners pick the mode: an "ancestor"
 * property change compares the new ancestor with the given parent, and a resize walks up the
 * parents looking for a JDialog. Both call setFloating, which swaps the toolbar's single child.
 * Inside the table, LayerDragger reorders layers by dragging. It shares m_DragRect and m_DragDest
 * with the table's paint override, which draws the dragged row's outline and the drop arrow.
 */
package tallaVan;

import jApp.Application;
import jApp.FocusableTable;
import jApp.PartFactory;
import jApp.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * 
 * Dynamic toolbar for the layers. Shows the layers combo box when docked,
 * and the layer table with its add/remove buttons when floating in a dialog.
 *
 */
public class LayersToolBar extends JToolBar
{
	/**
	 * Document shared by the combo box model, the table model, the renderer and the Add and Remove
	 * actions.
	 */
	private tallaVanDocument m_Document;
	private JComboBox m_LayerComboBox;
	private JTable m_LayerTable;
	/**
	 * container for the add/remove buttons and the layer table, shown when floating
	 */
	private JPanel m_LayerControls;
	/**
	 * Table model of the layers; mouseReleased calls moveLayer on it to commit a drag.
	 */
	private LayersTableModel m_LayerModel;
	
	/**
	 * Only repaints; it does not swap between docked and floating content.
	 */
	public void reconfigure()
	{
		repaint();
	}
	/**
	 * A press records a point. The first drag more than 8 pixels from it creates the outline and
	 * source row. Later drags move the outline and choose a destination. A release commits the
	 * move only if an arrow was built.
	 */
	private class LayerDragger extends MouseAdapter implements MouseMotionListener
	{
		/** point where the mouse was pressed */
		private Point m_InitialPoint;
		/**
		 * Subtracted from the pointer's y to place the outline's top while dragging.
		 */
		private int   m_PickY;
		
		/** source row */
		private int m_SrcRow;
		/** destination row. */
		private int m_DstRow;
		
		/**
		 * Spans the row across all columns: x runs from the leftmost cell edge to the rightmost
		 * cell's right edge. y and height come from the last column, since cells in one row share
		 * them. For cells at x 0–18 and 18–58, the result is x 0, width 58.
		 */
		public Rectangle getRowRectangle(int row)
		{
			Rectangle rect0;
			
			rect0 = null;
			
			int     m0 = Integer.MAX_VALUE;
			int     m1 = Integer.MIN_VALUE;
			int     y  = 0;
			int     h  = 0;
			
				// Passing true includes intercell spacing, so adjacent cells meet without gaps.
				for (int k = 0, l = m_LayerTable.getColumnCount(); k < l; k++)
				{
					Rectangle rect = m_LayerTable.getCellRect(row, k, true);
					
					m0 = Math.min(m0, rect.x);
					m1 = Math.max(m1, rect.x + rect.width);
					y  = rect.y;
					h  = rect.height;
				}
				rect0 = new Rectangle(m0, y, m1 - m0, h);

			return rect0;
		}
		
		public void mousePressed(MouseEvent e) { m_InitialPoint = e.getPoint(); }
		
		public void mouseReleased(MouseEvent e)
		{
			// m_DragDest is non-null only when the drop would actually move the layer, so a drop
			// with no arrow changes nothing.
			if (m_DragDest != null)
			{
				// Cancelling drops any pending edit instead of committing it after the rows have
				// shifted.
				if (m_LayerTable.getCellEditor() != null)
					m_LayerTable.getCellEditor().cancelCellEditing();
				m_LayerModel.moveLayer(m_SrcRow, m_DstRow);
				// The old selected index would point at a different layer after the move.
				m_LayerTable.getSelectionModel().clearSelection();
			}
		
		    // With both fields null, the table's paint draws no drag feedback.
		    m_DragRect = null;
			m_DragDest = null;
			
			m_LayerTable.repaint();
		}
		
		public void mouseMoved(MouseEvent e)
		{
		}		

		public void mouseDragged(MouseEvent e)
		{
			if (m_DragRect == null)
			{
				/*
				 Initiate dragging only once the mouse has moved
				 more than 8 pixels from where it was pressed.
				*/
				if (m_InitialPoint != null && Math.abs(e.getPoint().distance(m_InitialPoint)) > 8)
				{
					// The outline starts as the full-width rectangle of the row under the press
					// point.
					m_DragRect = getRowRectangle(m_LayerTable.rowAtPoint(m_InitialPoint));
					int pickY  = m_InitialPoint.y;
					m_SrcRow   = m_LayerTable.rowAtPoint(m_InitialPoint);
				}
			}
		else
		{
			int k0;
			
			k0 = m_LayerTable.rowAtPoint(e.getPoint());
			// The pointer is outside every row, so clamp: above the table gives row 0, below gives
			// the last row.
			if (k0 < 0)
				k0 = (e.getPoint().y < 0) ? 0 : m_LayerTable.getRowCount() - 1;
			
			Rectangle r0;
			
			r0 = m_LayerTable.getCellRect(k0, 0, true);
			// Only y follows the pointer; the outline keeps the row's x and width.
			m_DragRect.y = e.getPoint().y - m_PickY;
			/*
			 advance the destination
			 */
								m_DragDest = null;
				
								int yarrow = 0;
				
				// The lower half of a row means "insert after it" and the upper half "insert
				// before it". With 18-pixel rows, row 2 spans y 36–54 with midpoint 45. A pointer
				// at y 50 gives destination 3, with the arrow at y 54.
				if (e.getPoint().y > r0.y + r0.height/2)
				{
					m_DstRow  = k0 + 1;
								yarrow = r0.y + r0.height;
				}
				else
				{
					m_DstRow = k0;
								yarrow = r0.y;
				}
							
				/*
				 show the arrow if we're not either:
				 *	picking up and droping
				 *	over the top of source row (same as "droping" since arrow is offset 1/2)
				 */
				if (m_DstRow < m_SrcRow || m_DstRow > m_SrcRow + 1)
				{
								// Example: source 2 with destination 2 or 3 would leave the layer
								// where it is, so no arrow is built and a release does nothing.
								m_DragDest = new GeneralPath();
					
					int xarrow = m_DragRect.x, warrow = m_DragRect.width;
					
					// Outlines an arrow with a head 8 pixels tall at the outline's left edge and a
					// 2-pixel shaft running to its right edge, centred on yarrow.
					m_DragDest.moveTo(xarrow, yarrow - 4);
					m_DragDest.lineTo(xarrow + 3, yarrow - 1);
					m_DragDest.lineTo(xarrow + warrow - 1, yarrow - 1);
					m_DragDest.lineTo(xarrow + warrow - 1, yarrow + 1);
					m_DragDest.lineTo(xarrow + 3, yarrow + 1);
					m_DragDest.lineTo(xarrow, yarrow + 4);
					m_DragDest.lineTo(xarrow, yarrow - 4);
				}
	
				// Triggers the table's paint override to draw the updated outline and arrow.
				m_LayerTable.repaint();
			}
		}		
	}

	/**
	 * Drag outline in table coordinates; null when no drag is in progress.
	 */
	private Rectangle  m_DragRect;
	/**
	 * Drop arrow path; null when no move would happen. mouseReleased uses this null test to decide
	 * whether to move.
	 */
	private GeneralPath m_DragDest;

	/**
	 * Keeps exactly one child: the control panel when floating, the combo box when docked. The
	 * preferred size is copied from that child so the toolbar fits it, and revalidate re-lays the
	 * toolbar out.
	 */
	private void setFloating(boolean floatStatus)
	{
		removeAll();
		if (floatStatus)
		{
			setPreferredSize(m_LayerControls.getPreferredSize());
			add(m_LayerControls);
		}
		else
		{
			setPreferredSize(m_LayerComboBox.getPreferredSize());
			add(m_LayerComboBox);
		}
		revalidate();
	}
	
	/**
	 * The parent is the container that counts as docked; any other ancestor means floating.
	 */
	public LayersToolBar(tallaVanDocument document, JComponent parent)
	{
		super(Application.I18N("TALLAVAN_LAYERS_TB"));
		m_Document = document;
		
		m_LayerComboBox = new JComboBox(new LayersComboBoxModel(m_Document, m_Document.m_CurrentLayer, false));
		// Sets a 200-pixel width and keeps the combo box's own preferred height.
		m_LayerComboBox.setPreferredSize(new Dimension(200,m_LayerComboBox.getPreferredSize().height));
		// Up to 30 layers show in the popup before it scrolls.
		m_LayerComboBox.setMaximumRowCount(30);
		// The combo box is not added here; setFloating adds a child once an ancestor or resize
		// event arrives.
		setPreferredSize(m_LayerComboBox.getPreferredSize());
		m_LayerComboBox.setRenderer(new LayerCellRenderer(m_Document));
		m_LayerComboBox.setToolTipText(ToolTips.getToolTip("selectlayer"));
		
		// Subclass that paints the drag outline in red and the drop arrow in blue over the normal
		// table, and gives each column its own tooltip.
		m_LayerTable = new FocusableTable(m_LayerModel = new LayersTableModel(m_Document))
		{
			public void paint(Graphics g)
			{
				super.paint(g);
				
				if (m_DragRect != null)
				{
					g.setColor(Color.red);
					// Width and height minus one keep the stroke inside the rectangle.
					g.drawRect(m_DragRect.x, m_DragRect.y, m_DragRect.width - 1, m_DragRect.height - 1);
				}
			
				if (m_DragDest != null)
				{				
					g.setColor(Color.blue);
					((Graphics2D) g).draw(m_DragDest);
				}
			}

			public String getToolTipText(MouseEvent e)
			{
				String t;
				
				Point p = e.getPoint();
				
				int k = rowAtPoint(p);
				// The model column index keeps tooltips tied to the columns set up below (0 to 5),
				// even if the view reorders them.
				int l = convertColumnIndexToModel(columnAtPoint(p));
				
				// Used only by the name column, where the layer name is appended in quotes.
				Object item = getModel().getValueAt(k, l);
				
				switch (l)
				{
				case 0:
					t = ToolTips.getToolTip("currentlauyer");
					break;
				case 1:
					t = ToolTips.getToolTip("layervisibility");
					break;
				case 2:
					t = ToolTips.getToolTip("layerlock");
					break;
				case 3:
					t = ToolTips.getToolTip("layersnap");
					break;
				case 4:
					t = ToolTips.getToolTip("layercolor");
					break;
				case 5:
					t = ToolTips.getToolTip("layername") + " '" + item + "'";
					break;
				default:
					t = null;
					break;
				}
				return t;
			}
		};
		// An 18-pixel row height matches the 18-pixel icon columns.
		m_LayerTable.setRowHeight(18);
		/** 
		 * use an icon cell editor AND cell renderer
		 * for the current layer column
		 */
		TableColumn col = m_LayerTable.getColumnModel().getColumn(0);
				
		// One IconCellEditor acts as both editor and renderer, so the cell looks the same while it
		// is edited.
		IconCellEditor ed = new IconCellEditor(PartFactory.loadIcon("pen.gif"), null);
				col.setCellEditor(ed);
				col.setCellRenderer(ed);
				col.setPreferredWidth(18);
		
		/** 
		 * use an icon cell editor AND cell renderer
		 * for the visibility column
		 */
		   col = m_LayerTable.getColumnModel().getColumn(1);
				
				ed = new IconCellEditor(PartFactory.loadIcon("eye.gif"), null);
				col.setCellEditor(ed);
				col.setCellRenderer(ed);
				col.setPreferredWidth(18);
		/** 
		 * use an icon cell editor AND cell renderer
		 * for the locked column
		 */
		col = m_LayerTable.getColumnModel().getColumn(2);
				
				ed = new IconCellEditor(PartFactory.loadIcon("locked_true.gif"), PartFactory.loadIcon("locked_false.gif"));
				col.setCellEditor(ed);
				col.setCellRenderer(ed);
				col.setPreferredWidth(18);
		/** 
		 * use an icon cell editor AND cell renderer
		 * for the snap column
		 */
		col = m_LayerTable.getColumnModel().getColumn(3);
				
				ed = new IconCellEditor(PartFactory.loadIcon("pick_true.gif"), PartFactory.loadIcon("pick_false.gif"));
				col.setCellEditor(ed);
				col.setCellRenderer(ed);
				col.setPreferredWidth(18);
		
		/** 
		 * use a color cell editor AND cell renderer 
		 * for the color cell
		 */
		col = m_LayerTable.getColumnModel().getColumn(4);
				
				LayerColorCellEditor ced = new LayerColorCellEditor();
				col.setCellEditor(ced);
				col.setCellRenderer(ced);
				// The colour column is 40 pixels wide and the name column 200.
				col.setPreferredWidth(40);
		
		    col = m_LayerTable.getColumnModel().getColumn(5);
				col.setPreferredWidth(200);
				
		TableUtils.minimizeWidths(m_LayerTable);
		// Sets the size of the scroll pane that holds the table in floating mode.
		m_LayerTable.setPreferredScrollableViewportSize(new Dimension(150, 300));

		JPanel p;
		
		// Vertical box: the button row goes on top and the scrolled table below it (added further
		// down).
		m_LayerControls = PartFactory.createVerticalBox();
		p = PartFactory.createHorizontalBox();

		JButton ba;

		    ba = new JButton(Application.I18N("TALLAVAN_ADD"));
			ba.putClientProperty("Quaqua.Button.style", "square");
			
		JButton bb = new JButton(Application.I18N("TALLAVAN_REMOVE"));
				bb.putClientProperty("Quaqua.Button.style", "square"); 
				
				p.add(ba);
				p.add(bb);
		
		int     baH;
		
		{	/*
			 make all buttons same height and width
			 */
					               baH = 0;
					
			Dimension d           = ba.getPreferredSize();
			          baH         = d.height;
			// Both buttons take the wider of their two minimum widths and the Add button's
			// preferred height. For example, minimum widths of 40 and 60 give both buttons a width
			// of 60. The 1000×1000 maximum lets the box layout stretch them.
			int       m0          = Math.max(ba.getMinimumSize().width, bb.getMinimumSize().width);
			   d                  = new Dimension(m0, baH);
			Dimension m           = new Dimension(1000, 1000);
  
			ba.setMinimumSize(d);
			ba.setPreferredSize(d);
			ba.setMaximumSize(m);
			bb.setMinimumSize(d);
			bb.setPreferredSize(d);
			bb.setMaximumSize(m);
		}

		// A final copy so the selection listener can enable or disable the Remove button.
		final JButton br = bb;
		
		    bb.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent e)
		{
		// Removes the selected row through the document's layer dialog. The button is enabled only
		// while a row is selected.
		m_Document.m_LayerDialog.removeRow(m_LayerTable.getSelectedRow());
		}
		});
		
		    ba.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent e)
		{
		// After adding, the layer at the end of the shape space's layer list becomes the current
		// layer.
		m_Document.m_LayerDialog.addRow(0);
		int n = m_Document.getShapeSpace().getLayers().size();
		m_Document.setCurrentLayer(m_Document.getShapeSpace().getLayer(n - 1));
		}
		});

// Starts disabled; the selection listener below enables it while any row is selected.
bb.setEnabled(false);

m_LayerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
												   {
		public void valueChanged(ListSelectionEvent e)
		{
		br.setEnabled
		(!m_LayerTable.getSelectionModel().isSelectionEmpty());
		}
		});
		
		addPropertyChangeListener
		(
				new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				// "ancestor" fires when the toolbar enters or leaves a hierarchy; a null new value
				// (removal) is ignored.
				if ("ancestor".equals(e.getPropertyName()) && e.getNewValue() != null)
				{
					setFloating(!(parent.equals(e.getNewValue())));
				}
			}
		}
		);

m_LayerControls.add(p);
m_LayerControls.add(new JScrollPane(m_LayerTable));

addComponentListener(
		new ComponentAdapter()
{
// If any ancestor is a JDialog, the toolbar is floating; otherwise it is docked.
public void componentResized(ComponentEvent e)
{
boolean  floating = false;
Component c       = LayersToolBar.this;

while (c != null)
{
if (c instanceof JDialog)
{
floating = true;
break;
}
c = c.getParent();
}
setFloating(floating);
}
});
				
// One dragger gets both button and motion events, so all of them share its press point and rows.
// Single selection matches the single-row drag and remove.
LayerDragger dragger = new LayerDragger();

m_LayerTable.addMouseListener(dragger);
m_LayerTable.addMouseMotionListener(dragger);
m_LayerTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
