/*
 * Edits and renders true/false table cells as radio buttons: the constructor's button is the
 * editor, and an inner delegate maps cell values onto its selected state and reads it back. A
 * click on that button makes the delegate stop editing, which tells the table's listeners to fetch
 * getCellEditorValue. The remaining TableCellEditor calls are forwarded to the delegate.
 */
package tallaVan;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * One radio button serves as the editor and a separate radio button serves as the renderer, so
 * rendering other cells leaves the state of the button being edited untouched.
 */
public class RadioButtonCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
    protected JComponent editorComponent;
    protected EditorDelegate delegate;
    /**
     * Minimum mouse click count for isCellEditable to allow editing; the default 1 lets a single
     * click start an edit.
     */
    protected int clickCountToStart = 1;
    private final JRadioButton rendererButton = new JRadioButton();

    public RadioButtonCellEditor(JRadioButton buttons) {
        final JRadioButton radioButton = buttons;
        this.editorComponent = buttons;
        // Copies the editor's alignment so a cell draws its button in the same place whether it is
        // rendered or being edited.
        rendererButton.setHorizontalAlignment(buttons.getHorizontalAlignment());
        this.delegate = new EditorDelegate() {
            public void setValue(Object value) {
                boolean selected = false;
                // Boolean values are used as they are; a String counts only when it is exactly
                // "true" (case matters), and null or any other type leaves the button unselected.
                if (value instanceof Boolean) {
                    selected = ((Boolean) value).booleanValue();
                } else if (value instanceof String) {
                    selected = value.equals("true");
                }

                radioButton.setSelected(selected);
            }

            public Object getCellEditorValue() {
                // Returns the button's state at the moment editing stops, not the value that was
                // given to setValue.
                return radioButton.isSelected();
            }
        };

        // Only the action listener is registered, so a click on the button ends editing at once.
        radioButton.addActionListener(delegate);
    }

    public Component getComponent() {
        return editorComponent;
    }

    public void setClickCountToStart(int count) {
        clickCountToStart = count;
    }

    public int getClickCountToStart() {
        return clickCountToStart;
    }

    public Object getCellEditorValue() {
        return delegate.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject anEvent) {
        return delegate.isCellEditable(anEvent);
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return delegate.shouldSelectCell(anEvent);
    }

    public boolean stopCellEditing() {
        return delegate.stopCellEditing();
    }

    public void cancelCellEditing() {
        delegate.cancelCellEditing();
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        // The editor button shows the value of the cell being edited; the renderer uses its own
        // button.
        delegate.setValue(value);
        return editorComponent;
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {

        // Same conversion as the delegate's setValue, but applied to the separate renderer button,
        // so painting other cells never changes the editor.
        boolean selected = false;
        if (value instanceof Boolean) {
            selected = ((Boolean) value).booleanValue();
        } else if (value instanceof String) {
            selected = value.equals("true");
        }
        rendererButton.setSelected(selected);
        // One renderer button is reused for every cell, so its state holds only until the next
        // call.
        return rendererButton;
    }

    protected class EditorDelegate implements ActionListener, ItemListener, Serializable {
        protected Object value;

        public Object getCellEditorValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public boolean isCellEditable(EventObject anEvent) {
            if (anEvent instanceof MouseEvent) {
                // With clickCountToStart set to 2, a single click (count 1) is refused and a
                // double click is accepted; non-mouse events such as keystrokes always allow
                // editing.
                return ((MouseEvent) anEvent).getClickCount() >= clickCountToStart;
            }

            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public boolean startCellEditing(EventObject anEvent) {
            return true;
        }

        public boolean stopCellEditing() {
            // Notifies the AbstractCellEditor listeners, normally the table, which then reads
            // getCellEditorValue; stopping is never refused.
            fireEditingStopped();
            return true;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        public void actionPerformed(ActionEvent e) {
            stopCellEditing();
        }

        public void itemStateChanged(ItemEvent e) {
            stopCellEditing();
        }
    }
}
