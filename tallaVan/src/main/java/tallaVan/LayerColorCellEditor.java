/*
 * Shows and edits a table cell holding a ColorBooleanPair as a color swatch drawn over a button,
 * crossed out when the flag is false. The editor and renderer buttons both paint through the
 * shared paint method, each with its own stored value. isCellEditable records the mouse click
 * count; the editor button's action then toggles the flag, opening a color chooser first on a
 * double click, and ends the edit.
 */
package tallaVan;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class LayerColorCellEditor extends AbstractCellEditor
	implements TableCellEditor, TableCellRenderer,
	ActionListener, ItemListener {
	
	private JButton m_EditorComponent = new JButton() {
		public void paint(Graphics g) {
			LayerColorCellEditor.this.paint(this, g, 
					LayerColorCellEditor.this.m_EditValue);
		}
	};
	
	private ColorBooleanPair m_EditValue;
	
	private JTable m_Table;
	
	private int m_ClickCount;
	
	private JButton m_RendererComponent = new JButton() {
		public void paint(Graphics g) {
			LayerColorCellEditor.this.paint(this, g, 
					LayerColorCellEditor.this.m_RenderValue);
		}
	};
	
	private ColorBooleanPair m_RenderValue;
	
	public LayerColorCellEditor() {
		m_EditorComponent.addActionListener(this);
	}
	
	/**
	 * m_Table must already be set by one of the getTable...Component methods, and cb must not be
	 * null.
	 */
	public void paint(Component c, Graphics g, ColorBooleanPair cb) {
		Dimension dim = c.getSize();
		
		g.setColor(m_Table.getBackground());
		g.fillRect(0, 0, dim.width, dim.height);
		
		Color bg = ColoredImage.colorTransform(cb.getColor());
		g.setColor(bg);
		g.fillRect(2,2,dim.width-4,dim.height-4);
		
		// Cross out the swatch when the flag is off
		if (!cb.getBoolean()) {
			g.setColor(Color.BLACK);
			g.drawRect(2,2,dim.width-4,dim.height-4);
			g.drawLine(2,2,2+dim.width-5,2+dim.height-5);
			g.drawLine(2,2+dim.height-5,2+dim.width-5,2);
		}
	}

	// This method is called when editing is completed.
	// It must return the new value to be stored in the cell.
	public Object getCellEditorValue() {
		return m_EditValue;
	}

	public boolean isCellEditable(EventObject e) {
		m_ClickCount = 0;
		if (e instanceof MouseEvent) {
			// The count is kept for actionPerformed; keyboard and other non-mouse events leave it
			// at 0, so they only toggle the flag.
			m_ClickCount = ((MouseEvent)e).getClickCount();
		}
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	public boolean stopCellEditing() {
		fireEditingStopped();
		return true;
	}

	public void cancelCellEditing() {
		fireEditingCanceled();
	}

	// ActionListener implementation:

	public void actionPerformed(ActionEvent aEvt) {
            
		// A count of 2 or more opens the chooser; the chosen color goes back through
		// colorTransform before storing, a cancelled dialog keeps the old color, and the flag is
		// still toggled afterwards.
		if (m_ClickCount>1) {
			Color colorInEditor = ColoredImage.colorTransform(m_EditValue.getColor());
			Color c = JColorChooser.showDialog(m_EditorComponent,"Choose Color",colorInEditor);
			if (c != null) {
				m_EditValue = new ColorBooleanPair(ColoredImage.colorTransform(c),m_EditValue.getBoolean());
			}
		}
		
		// Always toggle Boolean value when clicked
		m_EditValue = new ColorBooleanPair(m_EditValue.getColor(),!m_EditValue.getBoolean());
		
		// call stopCellEditing so editing terminates and the
		// CellEditorListeners are notified.
		stopCellEditing();
	}

	// ItemListener implementation:

	public void itemStateChanged(ItemEvent aEvt) {
		stopCellEditing();
	}

	// TableCellEditor implementation

	// Return the component displayed on the screen.
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		m_Table = table;

		// The cast is unchecked, so the value must be a ColorBooleanPair; getCellEditorValue
		// returns this object until a click replaces it.
		m_EditValue = (ColorBooleanPair)value; 
		return m_EditorComponent;
	}

	// TableCellRenderer implementation
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSeleted, boolean hasFocus, int row, int column) {
		m_Table = table;

		m_RenderValue = (ColorBooleanPair)value;
		return m_RendererComponent;
	}

}
