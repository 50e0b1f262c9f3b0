/*
 * Shows the document's layers as a six-column table with add and delete buttons, and lets the user
 * reorder layers by dragging rows. LayersTableModel supplies the data. LayerDragger listens for
 * both clicks and motion: it records the press point and starts a drag once the pointer moves more
 * than 8 pixels. It then updates the shared m_DragRect and m_DragDest fields, which the table's
 * paint override draws over the cells. On release, a drop that would change the order is passed to
 * the model's moveLayer.
 */
package tallaVan;

import jApp.Application;
import jApp.FocusableTable;
import jApp.PartFactory;
import jApp.TableUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class LayersPanel extends JPanel
{
	private LayersTableModel m_LayerModel;
	private JTable m_LayerTable;
	private JPanel m_LayerControls;

	public void reconfigure()
	{
		repaint();
	}

	/**
	 * Outline of the dragged row in table coordinates; it is null when no drag is under way.
	 */
	private Rectangle m_DragRect;
	/**
	 * Drop marker; it is non-null only while the pointer is over a gap that would change the
	 * order, and mouseReleased moves a layer only when it is set.
	 */
	private GeneralPath m_DragDest;

	private class LayerDragger extends MouseAdapter
		implements MouseMotionListener
	{		
		public LayerDragger()
		{
		}

		/**
		 * Spans the row across every column: x runs from the leftmost cell's left edge to the
		 * rightmost cell's right edge, and y and height are taken from the cells.
		 */
		public Rectangle getRowRectangle(int rowIndex)
		{
			int colCount = m_LayerTable.getColumnCount();
			int minX = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int minY = 0;
			int maxY = 0;
			for (int i = 0; i < colCount; i += 1 )
			{
				Rectangle cellrect = m_LayerTable.getCellRect(rowIndex, i, true);
				minX = Math.min(minX, cellrect.x);
				maxX = Math.max(maxX, cellrect.x + cellrect.width);
				minY = cellrect.y;
				maxY = cellrect.height;
			}
			return new Rectangle(minX, minY, maxX - minX, maxY);
		}

		public void mouseMoved(MouseEvent evt)
		{
		}
		
		public void mousePressed(MouseEvent evt)
		{
			m_InitialPoint = evt.getPoint();
		}
		
		/**
		 * A click, or a drop beside the dragged row itself, changes nothing. An open cell edit is
		 * cancelled before the move, and the selection is then cleared because its index would now
		 * name a different layer.
		 */
		public void mouseReleased(MouseEvent evt)
		{
			if (m_DragDest != null)
			{
				if (m_LayerTable.getCellEditor() != null)
					m_LayerTable.getCellEditor().cancelCellEditing();

				m_LayerModel.moveLayer(m_SrcRow, m_DstRow);
				m_LayerTable.getSelectionModel().clearSelection();
			}
			m_DragRect = null;	
			m_DragDest = null;		
			m_LayerTable.repaint();
		}
		
		/**
		 * Until a drag starts, this waits for the pointer to move more than 8 pixels from the
		 * press and then captures the row. After that, each move shifts the outline and recomputes
		 * the drop gap.
		 */
		public void mouseDragged(MouseEvent evt)
		{
			if (m_DragRect == null)
			{
				if (m_InitialPoint != null && Math.abs(evt.getPoint().distance(m_InitialPoint)) > 8)
				{ 
					m_DragRect = getRowRectangle(m_LayerTable.rowAtPoint(m_InitialPoint));
					// Keeps the outline at the same offset under the pointer: a press at y=40 in a
					// row starting at 36 gives 4, so a pointer at y=100 puts the outline at 96.
					m_PickY = m_InitialPoint.y - m_DragRect.y;
					m_SrcRow = m_LayerTable.rowAtPoint(m_InitialPoint);
				}
			}
			else
			{ 
				int rowIndex = m_LayerTable.rowAtPoint(evt.getPoint());
				// Outside the rows, rowAtPoint gives -1, so the drop is clamped to the first row
				// when the pointer is above the table and to the last row otherwise.
				if (rowIndex < 0)
					rowIndex = evt.getPoint().y < 0 ? 0 : m_LayerTable.getRowCount() - 1;
				Rectangle cellrect = m_LayerTable.getCellRect(rowIndex, 0, true);

				m_DragRect.y = evt.getPoint().y - m_PickY;

				m_DragDest = null;
				int y = 0;
				// m_DstRow is a gap index: below the row's middle the drop goes after the row,
				// otherwise before it, and y is the matching row edge.
				if (evt.getPoint().y > cellrect.y + cellrect.height / 2)
				{
					m_DstRow = rowIndex + 1;
					y = cellrect.y + cellrect.height;
				}
				else
				{
					m_DstRow = rowIndex;
					y = cellrect.y;
				}

				// Arrow marking the drop position, only where the row would actually move
				if (m_DstRow < m_SrcRow || m_DstRow > m_SrcRow + 1)
				{ 
					// With m_SrcRow 2, the gaps 2 and 3 both touch the dragged row and get no
					// marker. Any other gap gets a two-pixel bar across the row with a triangular
					// head at its left end.
					m_DragDest = new GeneralPath();
					int x = m_DragRect.x;
					int width = m_DragRect.width;

					m_DragDest.moveTo(x, y - 4);
					m_DragDest.lineTo(x + 3, y - 1);                    
					m_DragDest.lineTo(x + width - 1, y - 1);
					m_DragDest.lineTo(x + width - 1, y + 1);
					m_DragDest.lineTo(x + 3, y + 1);
					m_DragDest.lineTo(x, y + 4);
					m_DragDest.lineTo(x, y - 4);
				}

				m_LayerTable.repaint();
			}                           
		}

		private int m_SrcRow;
		private int m_DstRow;
		private int m_PickY;
		private Point m_InitialPoint;
	}

	private tallaVanDocument m_Document;    
	public LayersPanel(tallaVanDocument doc, JComponent layerDialog)
	{  
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));


		m_Document = doc;
		m_LayerModel = new LayersTableModel(m_Document);
		m_LayerTable = new FocusableTable(m_LayerModel)
		{
			// Painting after super.paint puts the overlays on top of the cells; width-1 and
			// height-1 keep the red outline inside the row bounds.
			public void paint(Graphics g)
			{
				super.paint(g);
				if (m_DragRect != null)
				{
					g.setColor(Color.red);
					g.drawRect(m_DragRect.x, m_DragRect.y, m_DragRect.width - 1, m_DragRect.height - 1);                            
				}
				if (m_DragDest != null)
				{
					g.setColor(Color.blue);
					Graphics2D g2 = (Graphics2D)g;
					g2.draw(m_DragDest);
				}
			}
			public String getToolTipText(MouseEvent evt)
			{
				Point point = evt.getPoint() ;
				int realrow = rowAtPoint(point) ;
				int realcol = convertColumnIndexToModel(columnAtPoint(point)) ;

				Object value = getModel().getValueAt(realrow, realcol);
				switch (realcol)
				{
					case 0: return ToolTips.getToolTip("currentlauyer");
					case 1: return ToolTips.getToolTip("layervisibility");
					case 2: return ToolTips.getToolTip("layerlock");
					case 3: return ToolTips.getToolTip("layersnap");
					case 4: return ToolTips.getToolTip("layercolor");
					case 5: return ToolTips.getToolTip("layername") +" '" + value + "'";
				}
				return null;
			}
		};
		m_LayerTable.setRowHeight(18);      
		// Columns 0 to 3 each use one IconCellEditor as both editor and renderer; the lock and
		// snap columns pass separate icons for true and false.
		TableColumn currentLayerCol = m_LayerTable.getColumnModel().getColumn(0);
		IconCellEditor currentLayerEditor = new IconCellEditor(PartFactory.loadIcon("pen.gif"), null);
		currentLayerCol.setCellEditor(currentLayerEditor);
		currentLayerCol.setCellRenderer(currentLayerEditor);
		currentLayerCol.setPreferredWidth(18);

		TableColumn visibilityCol = m_LayerTable.getColumnModel().getColumn(1);
		IconCellEditor visibilityEditor = new IconCellEditor(PartFactory.loadIcon("eye.gif"), null);
		visibilityCol.setCellEditor(visibilityEditor);
		visibilityCol.setCellRenderer(visibilityEditor);
		visibilityCol.setPreferredWidth(18);

		TableColumn lockCol = m_LayerTable.getColumnModel().getColumn(2);
		IconCellEditor lockEditor = new IconCellEditor(
			PartFactory.loadIcon("locked_true.gif"),
			PartFactory.loadIcon("locked_false.gif"));
		lockCol.setCellEditor(lockEditor);
		lockCol.setCellRenderer(lockEditor);
		lockCol.setPreferredWidth(18);

		TableColumn snappableCol = m_LayerTable.getColumnModel().getColumn(3);
		IconCellEditor snappableEditor = new IconCellEditor(
			PartFactory.loadIcon("pick_true.gif"),
			PartFactory.loadIcon("pick_false.gif"));
		snappableCol.setCellEditor(snappableEditor);
		snappableCol.setCellRenderer(snappableEditor);
		snappableCol.setPreferredWidth(18);

		TableColumn colorCol = m_LayerTable.getColumnModel().getColumn(4);
		LayerColorCellEditor colorEditor = new LayerColorCellEditor();
		colorCol.setCellEditor(colorEditor);
		colorCol.setCellRenderer(colorEditor);
		colorCol.setPreferredWidth(40);

		TableColumn nameCol = m_LayerTable.getColumnModel().getColumn(5);
		nameCol.setPreferredWidth(200);
		TableUtils.minimizeWidths(m_LayerTable);   

		final JButton addButton = new JButton(Application.I18N("TALLAVAN_ADD"));
		final JButton removeButton = new JButton(Application.I18N("TALLAVAN_DELETE"));

		removeButton.addActionListener
			(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{ 
					// Single selection mode makes getSelectedRow the only selected row.
					m_Document.m_LayerDialog.removeRow(m_LayerTable.getSelectedRow());
				}
			}
		);

		addButton.addActionListener
			(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					m_Document.m_LayerDialog.addRow(0);
					int count = m_Document.getShapeSpace().getLayers().size();
					m_Document.setCurrentLayer(m_Document.getShapeSpace().getLayer(count - 1));
				}
			}
		);  

		// Starts disabled because the listener below reacts only to later selection changes.
		removeButton.setEnabled(false);
		m_LayerTable.getSelectionModel().addListSelectionListener
			(
			new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent evt)
				{
					removeButton.setEnabled(!m_LayerTable.getSelectionModel().isSelectionEmpty());
				}
			});

		LayerDragger dragger = new LayerDragger();
		m_LayerTable.addMouseListener(dragger);
		m_LayerTable.addMouseMotionListener(dragger);
		m_LayerTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Add the two buttons to the box
		JPanel addRemoveBox = PartFactory.createHorizontalBox();
		addRemoveBox.add(addButton);
		addRemoveBox.add(removeButton);

		m_LayerControls = PartFactory.createVerticalBox();

		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		m_LayerControls.add(addRemoveBox);
		m_LayerControls.add(new JScrollPane(m_LayerTable));        
		add(m_LayerControls);
	}
}
