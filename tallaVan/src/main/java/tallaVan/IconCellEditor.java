package tallaVan;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell editor and renderer showing a boolean value as one of two icons
 *
 */
public class IconCellEditor extends AbstractCellEditor
	implements TableCellEditor, TableCellRenderer,
	ActionListener, ItemListener {
	/**
	 * This is the component that will handle the editing of the cell value
	 *
	 */
	protected JCheckBox m_EditorComponent;
	/**
	 * This is the component that is handling the rendering of the cell value
	 *
	 */
	protected JCheckBox m_RendererComponent;

	// this is a reference to the table
	private JTable m_Table;

	/**
	 * Icon drawn when the value is true
	 */
	private ImageIcon m_TrueIcon;
	/**
	 * Icon drawn when the value is false
	 */
	private ImageIcon m_FalseIcon;

	/**
	 * Paints the icon matching the selection state of the check box
	 *
	 * @param p the check box being painted
	 * @param g the graphics context
	 */
	public void paint(JCheckBox p, Graphics g) {
		// The returned size is not used; both icons are drawn at a fixed 1,1 offset and are not
		// scaled to the cell.
		p.getSize();
		boolean sel = p.isSelected();

		// When the icon for the current state is null nothing is drawn, so the cell stays blank.
		if (sel && m_TrueIcon != null)
		{
			g.drawImage(m_TrueIcon.getImage(), 1, 1, null);
		}

		if (!sel && m_FalseIcon != null)
		{
			g.drawImage(m_FalseIcon.getImage(), 1, 1, null);
		}
	}

	/**
	 * Constructor for the IconCellEditor object
	 *
	 * @param t true icon
	 * @param f false icon
	 */
	public IconCellEditor(ImageIcon t, ImageIcon f) {
		m_TrueIcon = t;
		m_FalseIcon = f;
		// Both check boxes replace their own painting with the icon drawing, so the standard check
		// mark is never shown.
		m_EditorComponent = new JCheckBox() {
			public void paint(Graphics g) {
				IconCellEditor.this.paint(this, g);
			}
		};
		// The renderer is a separate instance so that painting other cells does not disturb the
		// state of the cell being edited.
		m_RendererComponent = new JCheckBox() {
			public void paint(Graphics g) {
				IconCellEditor.this.paint(this, g);
			}
		};

		// Only the editor listens; a click stops editing at once, so one click commits the toggled
		// value.
		m_EditorComponent.addActionListener(this);
	}

	// This method is called when editing is completed.
	// It must return the new value to be stored in the cell.
	/**
	 * Gets the CellEditorValue attribute of the IconCellEditor object
	 *
	 * @return The CellEditorValue value
	 */
	public Object getCellEditorValue() {
		// The value comes from the editor check box, which already reflects the toggle made by the
		// click.
		return  new Boolean(m_EditorComponent.isSelected());
	}

	public boolean isCellEditable(EventObject e) {
		return  true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return  true;
	}

	public boolean stopCellEditing() {
		fireEditingStopped();
		return  true;
	}

	public void cancelCellEditing() {
		fireEditingCanceled();
	}

	// ActionListener implementation:

	public void actionPerformed(ActionEvent aEvt) {
		// call stopCellEditing so editing terminates and the
		// CellEditorListeners are notified.
		stopCellEditing();
	}

	// ItemListener implementation:

	public void itemStateChanged(ItemEvent aEvt) {
		// Nothing is registered here as an item listener, so this is only reached if a caller adds
		// one.
		stopCellEditing();
	}

	// TableCellEditor implementation

	// Return the component displayed on the screen.
	/**
	 * Gets the TableCellEditorComponent attribute of the IconCellEditor object
	 *
	 * @param table the table being edited
	 * @param value the Boolean value of the cell
	 * @param isSelected whether the cell is selected
	 * @param row the row of the cell
	 * @param column the column of the cell
	 * @return The TableCellEditorComponent value
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		m_Table = table;

		// The value must be a non-null Boolean; null or another type throws here.
		m_EditorComponent.setSelected(((Boolean) value).booleanValue());

		return  m_EditorComponent;
	}

	// TableCellRenderer implementation
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSeleted, boolean hasFocus, int row, int column) {
		m_Table = table;

		// A null value leaves the renderer showing whatever state the previously rendered cell
		// had.
		if (value != null) {
			m_RendererComponent.setSelected(((Boolean) value).booleanValue());
		}

		return  m_RendererComponent;
	}

}
