package jApp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * A reusable panel implementing an editable list of data.
 * Or more precise, a JPanel, containing a vertical list of buttons controlling
 * the insertion, removal and movement of rows in the TableModel. The TableModel
 * default implementation is prepared for overrides adjusting the permissions.
 */

public class PropertyEditor {
	
	private JTable m_Table;
	private TableModel m_Model;
	private JPanel m_Panel;
	private JPanel m_Controls;
	
	private AbstractAction m_AddAction;
	private AbstractAction m_RemoveAction;
	private AbstractAction m_MoveUpAction;
	private AbstractAction m_MoveDownAction;
	
	private boolean m_AddCells;

	public JTable getTable() { return m_Table; }
	
	public static abstract class TableModel extends AbstractTableModel {
		
		/**
		 * Returns true if additional rows are allowed in the table model.
		 * @param table The property table.
		 * @return true if additional rows are allowed.
		 */
		
		public boolean canAdd(JTable table) {
			return true;
		}
		
		/**
		 * Adds a row into the table.
		 * @param row The position where the row should be added.
		 */
		
		public void addRow(int row) {
		}
		
		/**
		 * Decides if the specified table rows can be removed from the table.
		 * @param table The property table.
		 * @return true if rows can be removed
		 */
		 
		public boolean canRemove(JTable table) {
			// Removal needs a selected row in a non-empty table.
			return (table.getRowCount()> 0) &&
                (table.getSelectedRow() >= 0);
		}
		
		/**
		 * Used to remove a row at the specified position.
		 * @param row The position of the row to be removed.
		 */
		
		public void removeRow(int row) {
		}
		
		/**
		 * Used to swap two rows.
		 * @param row0 The first row to be swapped.
		 * @param row1 The second row to be swapped.
		 */
		
		public void swapRows(int row0, int row1) {
		}
	}
	
	public static JPanel createEditor(TableModel model) {
		PropertyEditor editor = new PropertyEditor(model);
		return editor.getPanel();
	}
	
	public PropertyEditor(TableModel model) {
		this(model, true);
	}
	
	/**
	 * Constructs a PropertyEditor with the specified TableModel. Also accepts a
	 * flag to control whether property buttons are added to the editor.
	 * @param model The TableModel to be associated with the PropertyEditor.
	 * @param addCells true to show the row control buttons.
	 */
	
	public PropertyEditor(TableModel model, boolean addCells) {
		
		m_AddCells = addCells;
		m_Model = model;
		m_Table = new FocusableTable(m_Model);
		m_Panel = createEditor(8);
		// Row height grows by 2 pixels over the default; createEditor already used the old height
		// to size the viewport.
		m_Table.setRowHeight( m_Table.getRowHeight() +2 );
	}
	
	public JPanel getPanel() {
		return m_Panel;
	}
	
	private static void stretchButton(JButton button) {		
		Dimension s = new Dimension( button.getMaximumSize() );
		// Lets buttons in the vertical box stretch to the full column width.
		s.width = Short.MAX_VALUE;
		button.setMaximumSize(s);
	}
	
	/**
	 * Updates the current actions on the PropertyEditor.
	 */
	
	private void updateActions() {
		
		m_AddAction.setEnabled( m_Model.canAdd(m_Table) );
		m_RemoveAction.setEnabled( m_Model.canRemove(m_Table) );
		m_MoveUpAction.setEnabled( m_Table.getSelectedRow() > 0);
		// Move down needs a selection that is not the last row.
		m_MoveDownAction.setEnabled( m_Table.getSelectedRow() >= 0 && m_Table.getSelectedRow() < (m_Model.getRowCount() - 1) );
	}
	
	/**
	 * Creates the editor for the PropertyEditor. The editor panel is a Box with
	 * a horizontal BoxLayout. All the required event handlers are installed
	 * by this method. The event handlers change the selection and fire events
	 * into the table model.
	 * @param visibleRows The number of visible rows.
	 * @return The editor panel.
	 */
	
	private JPanel createEditor( int visibleRows ) {

		m_Controls = PartFactory.createVerticalBox();
		JButton button = null;
        
        m_AddAction = new AbstractAction(Application.I18N("BUTTON_ADD")) {
            public void actionPerformed(ActionEvent e) {
            	int i = m_Table.getSelectedRow();
            	// With no selection the row is inserted at the top.
            	if (i < 0) i = 0;
            	m_Model.addRow(i);
            	// The model's addRow must insert at i for this event and the selection to match.
            	m_Model.fireTableRowsInserted( i, i );
            	m_Table.setRowSelectionInterval(i, i);
            }
        };        
        
        m_AddAction.setEnabled( m_Model.canAdd(m_Table) );
        
        m_RemoveAction = new AbstractAction(Application.I18N("BUTTON_REMOVE")) {
            public void actionPerformed(ActionEvent e) {
                int i = m_Table.getSelectedRow();
                if (i >= 0) {
                	m_Model.removeRow(i);
                	m_Model.fireTableRowsDeleted( i, i );
                    // select valid row
                    if (i >= m_Model.getRowCount()) {
                        i = m_Model.getRowCount() - 1;
                    }
                    if (i >= 0) m_Table.setRowSelectionInterval(i, i);
                }
            }
        };
        
        m_RemoveAction.setEnabled( m_Model.canRemove(m_Table) );
        
        m_MoveUpAction = new AbstractAction(
        		"", PartFactory.loadIcon(getClass(), "moveuparrow.gif")
        		) {
            public void actionPerformed(ActionEvent e) {
                int i = m_Table.getSelectedRow();
                if (i > 0) {
                    // Updated rather than moved event, since the rows keep their positions and
                    // only contents change.
                    m_Model.swapRows(i - 1, i);
                    m_Model.fireTableRowsUpdated(i - 1, i);
                    --i;
                    m_Table.setRowSelectionInterval(i, i);
                }
            }
        };
		
        // Move buttons start disabled until a selection change calls updateActions.
        m_MoveUpAction.setEnabled( false );

        m_MoveDownAction = new AbstractAction(
        		"", PartFactory.loadIcon(getClass(), "movedownarrow.gif")
        	) {
            public void actionPerformed(ActionEvent e) {
                int i = m_Table.getSelectedRow();
                if (i >= 0 && i < (m_Table.getRowCount() - 1)) {
                    m_Model.swapRows(i, i + 1);
                    m_Model.fireTableRowsUpdated(i, i + 1);
                    ++i;
                    m_Table.setRowSelectionInterval(i, i);
                }
            }
        };
        
        if (m_AddCells) {
            m_Controls.add( button = new JButton(m_AddAction));
            stretchButton(button);
            m_Controls.add( button = new JButton(m_RemoveAction));
            stretchButton(button);
            m_Controls.add( Box.createRigidArea(new Dimension(10, 10)));
            m_Controls.add( button = new JButton(m_MoveUpAction) );
            stretchButton(button);
            m_Controls.add( button = new JButton(m_MoveDownAction) );
            stretchButton(button);
        }

        m_MoveDownAction.setEnabled( false );
        
        m_Table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        
        ListSelectionModel selectionModel = m_Table.getSelectionModel();
        
        selectionModel.addListSelectionListener( new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while a selection drag is still in progress.
                if (e.getValueIsAdjusting())
                    return;
                updateActions();
            }
        });

        // Any model change, including external ones, recomputes button states.
        m_Model.addTableModelListener( new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
               updateActions();
            }
        });
        
        // divide property panel into table view and editor
        m_Controls.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JScrollPane tablebox = new JScrollPane(m_Table);
        tablebox.setBorder(BorderFactory.createCompoundBorder(
        		BorderFactory.createEmptyBorder(8, 8, 8, 8), 
        		BorderFactory.createLineBorder(Color.black)
        ));
        
        Dimension d = m_Table.getPreferredScrollableViewportSize();
        // Viewport height shows exactly visibleRows rows at the current row height.
        d.height = visibleRows * m_Table.getRowHeight();
        m_Table.setPreferredScrollableViewportSize(d);

        JPanel box = PartFactory.createHorizontalBox();
		box.add(tablebox);
		// Without addCells only the table is shown, though the actions still exist.
		if (m_AddCells ) box.add(m_Controls);
		return box;
		
	}

}
