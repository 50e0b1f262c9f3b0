/*
 * Lets the user edit, add and remove the drawing layers of a tallaVan document through a property
 * table. The table model reads and writes the document's shape space directly, so each cell edit
 * changes the layer at once and is reported to the layer list model. Row removal first collects
 * every shape on the layer, including shapes nested in groups, and asks before deleting them along
 * with the layer. The dialog's addRow and removeRow only forward to the model, and showDialog
 * marks the document dirty when the user confirms with OK.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PropertyEditor;
import jApp.TableUtils;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.ShapeGroup;
import tallaVan.tallaVanDocument;

import java.awt.Color;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Layer configuration dialog offering functionality
 * for setting Layer properties
 * as well as addition and deletion of layers
 */
public class LayerDialog extends ModalDialog {
    // tallaVan Document
    private tallaVanDocument document;
    // property table to edit
    // Layer properties
    private JTable table;
    /**
     * Kept so that the dialog's addRow and removeRow can reach the same model the property editor
     * shows.
     */
    private TableModel m_TableModel;
    // Constructor for Layer dialog
    public LayerDialog(tallaVanDocument doc) {
        super(doc, Application.I18N("TALLAVAN_LAYERS_WT"));
        document = doc;
        JPanel page = PartFactory.createVerticalBox();
        // The model is stored in the field and handed to the property editor in the same step, so
        // both work on one instance.
        PropertyEditor pe = new PropertyEditor(m_TableModel = new TableModel());
        table = pe.getTable();
        TableUtils.minimizeWidths(table);
        // Column 1 holds the layer color (see titles), so it gets the color editor.
        TableColumn color = table.getColumnModel().getColumn(1);
        TableUtils.setUpColorEditor(color);
        TableUtils.optimizeWidths(table);
        page.add(pe.getPanel());
        page.add(ModalDialog.createOkPanel(this));
        setContent(page);
    }
    // show dialog
    public int showDialog() {
        super.showDialog();
        // Cell edits have already been applied to the layers while the dialog was open; on OK the
        // document is also marked dirty.
        if (getReturnValue() == ModalDialog.OK_OPTION) document.markDirty();
        return getReturnValue();
    }
    // remove Layer by index
    public void removeRow(int row) {
        m_TableModel.removeRow(row);
    }
    // add Layer by index
    public void addRow(int row) {
        m_TableModel.addRow(row);
    }
    // Table Model for changing Layer Properties
    private class TableModel extends PropertyEditor.TableModel {
        // column titles
        String titles[] = {
                Application.I18N("TALLAVAN_LAYER_NAME"),
                Application.I18N("TALLAVAN_COLOR"),
                Application.I18N("TALLAVAN_USE_COLOR"),
                Application.I18N("TALLAVAN_VISIBLE"),
                Application.I18N("TALLAVAN_PRINT"),
                Application.I18N("TALLAVAN_SNAP"),
                Application.I18N("TALLAVAN_LOCK")
        };
        public TableModel() {
        }
        // add Layer by index
        public void addRow(int index) {
            String name;
            int i = 1;
            // Tries LAYER-1, LAYER-2, … until freeName accepts one; for example, with "layer-1"
            // and "Layer-2" present, the comparison ignores case and the result is LAYER-3.
            do {
                name = "LAYER-" + i++;
            } while (!freeName(name));
            // add new Layer
            new Layer(name, document.getShapeSpace());
        }
        public boolean canRemove(JTable table) {
            int row = table.getSelectedRow();
            // Needs a selected row and keeps at least one layer, which getColumnClass also relies
            // on because it reads row 0.
            return (row >= 0) && (getRowCount() > 1);
        }
        // find contained Shapes
        private void findElements(LinkedList<DraftShape> elems,
                                  Layer layer, ShapeGroup group) {
            for (DraftShape shape : group) {
                // Layers are compared by identity; a group on the layer is added itself and is
                // also searched further, so its children on the layer are collected too.
                if (shape.getLayer() == layer) {
                    elems.add(shape);
                }
                if (shape.isGroup()) {
                    findElements(elems, layer, (ShapeGroup) shape);
                }
            }
        }
        // remove Layer by index
        public void removeRow(int index) {
            // test for non-empty
            LinkedList<DraftShape> elems = new LinkedList<DraftShape>();
            Layer layer = document.getShapeSpace().getLayers().get(index);
            findElements(elems, layer, document.m_ShapeSpace.getRootGroup());
            // Only a layer that holds shapes needs confirmation; an empty layer is removed without
            // asking.
            if (elems.size() > 0) {
                // layer not empty, ask user
                if (JOptionPane.YES_OPTION != document.showConfirmDialog(
                        Application.I18N("TALLAVAN_CONFIRM_LAYER_DELETE"),
                        Application.I18N("TALLAVAN_CONFIRM_LAYER_DELETE_WT"),
                        JOptionPane.YES_NO_OPTION
                )) {
                    // Any answer other than Yes leaves both the shapes and the layer in place.
                    return;
                } else {
                    // remove all contained elements
                    for (DraftShape shape : elems) {
                        document.m_ShapeSpace.remove(shape);
                    }
                }
            }
            // reset current layer if required
            if (document.getCurrentLayer() == layer) {
                // The new current layer is picked before removal, so indexes still count the
                // doomed layer: with 3 layers, removing index 2 moves index to 0 and selects layer
                // 1, the one before it; removing index 0 selects layer 1, the one after it.
                if (index + 1 >= document.getShapeSpace().getLayers().size()) {
                    index = index - 2;
                }
                document.setCurrentLayer(document.getShapeSpace().getLayer(index + 1));
            }
            document.getShapeSpace().getLayerListModel().removeLayer(layer);
            document.markDirty();
        }
        // swap two Layers by index
        public void swapRows(int from, int to) {
            document.getShapeSpace().getLayerListModel().swapLayers(from, to);
        }
        // get column count
        public int getColumnCount() {
            return titles.length;
        }
        // get row count
        public int getRowCount() {
            return document.getShapeSpace().getNumberOfLayers();
        }
        // get column title
        public String getColumnName(int col) {
            return titles[col];
        }
        // get cell value
        public Object getValueAt(int row, int col) {
            Object value = "value";
            Layer layer = document.getShapeSpace().getLayer(row);
            switch (col) {
                case 0:
                    value = layer.getName();
                    break;
                case 1:
                    value = layer.getColor();
                    break;
                case 2:
                    // Boolean-valued columns let the table show check boxes, because
                    // getColumnClass derives each column's class from these values.
                    value = new Boolean(layer.getUseColor());
                    break;
                case 3:
                    value = new Boolean(layer.isVisible());
                    break;
                case 4:
                    value = new Boolean(layer.isPrintable());
                    break;
                case 5:
                    value = new Boolean(layer.isSnappable());
                    break;
                case 6:
                    value = new Boolean(layer.isLocked());
                    break;
            }
            return value;
        }
        // get column class
        public Class getColumnClass(int col) {
            // The class comes from the value in row 0, so at least one layer has to exist.
            return getValueAt(0, col).getClass();
        }
        // check if cell is editable
        public boolean isCellEditable(int row, int col) {
            return true;
        }

        private boolean freeName(String name) {
            // "<current>" is always refused as a name, and the other names are compared without
            // regard to case.
            if (name.equals("<current>")) return false;
            for (int i = 0; i < document.getShapeSpace().getNumberOfLayers(); i++) {
                if (name.equalsIgnoreCase(
                        document.getShapeSpace().getLayer(i).getName())) {
                    return false;
                }
            }
            return true;
        }

        public void setLayerName(Layer layer, String value) {
            if (freeName(value)) {
                layer.setName(value);
            } else {
                // A refused name leaves the layer unchanged, but setValueAt still fires the cell
                // update and notifies the layer list model.
                document.showErrorMessage("Duplicate/invalid layer name, choose an other one.",
                        "Rename Layer...");
            }
        }

        // set cell value
        public void setValueAt(Object value, int row, int col) {
            Layer layer = document.getShapeSpace().getLayer(row);
            switch (col) {
                case 0:
                    setLayerName(layer, (String) value);
                    break;
                case 1:
                    layer.setColor((Color) value);
                    break;
                case 2:
                    layer.setUseColor(((Boolean) value).booleanValue());
                    break;
                case 3:
                    layer.setVisible(((Boolean) value).booleanValue());
                    break;
                case 4:
                    layer.setPrintable(((Boolean) value).booleanValue());
                    break;
                case 5:
                    layer.setPickable(((Boolean) value).booleanValue());
                    break;
                case 6:
                    layer.setLocked(((Boolean) value).booleanValue());
                    break;
            }
            // The table repaints the cell, and the layer list model then reports the changed layer
            // to its own listeners.
            fireTableCellUpdated(row, col);
            document.getShapeSpace().getLayerListModel().changeLayer(layer);
        }
    }
}
