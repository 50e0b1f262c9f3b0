/*
 * Lets the user define the document's line styles (name, width, dash pattern and color) in a
 * property table. The table model works directly on the linked list stored in the document's
 * line-style variable and refetches that list each time the dialog is shown. Adding, removing,
 * swapping and editing rows change that list in place. On OK the document is marked dirty, shape
 * caches are cleared, the variable fires its change event, every document window is repainted and
 * a regen is requested, so existing shapes pick up the new styles.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.DocumentWindow;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PropertyEditor;
import jApp.TableUtils;

import tallaVan.DashComboBox;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.tallaVanDocument;

import java.awt.Color;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Dialog for definition of User defined Line Styles
 */
public class LineStyleDialog extends ModalDialog {
    // tallaVan Document
    private tallaVanDocument document;
    // List of Line Styles
    private LinkedList linestyles;
    // table to edit
    // LineStyle Properties
    private JTable table;
    // Constructor for Line Style Dialog
    public LineStyleDialog(tallaVanDocument doc) {
        super(doc, Application.I18N("TALLAVAN_LINE_STYLES"));
        document = doc;
        // The list is used as it is, not copied, so every table edit changes the document's styles
        // directly.
        linestyles = (LinkedList) document.getLineStylesVariable().getValue();

        JPanel page = PartFactory.createVerticalBox();
        PropertyEditor pe = new PropertyEditor(new TableModel());
        table = pe.getTable();
        TableUtils.minimizeWidths(table);
        TableColumn column;
        // Widths are shown with two decimals, in the preferred units produced by getValueAt.
        TableUtils.setUpDoubleEditor(table.getColumnModel().getColumn(1), "0.00");
        column = table.getColumnModel().getColumn(2);
        // Column 2 holds the dash array, edited through a combo box from createDashComboBox, with
        // a fixed width of 58.
        TableUtils.setUpComboBox(column, createDashComboBox(table));
        column.setWidth(58);
        TableUtils.setUpColorEditor(table.getColumnModel().getColumn(3));
        TableUtils.optimizeWidths(table);
        page.add(pe.getPanel());
        page.add(ModalDialog.createOkPanel(this));
        setContent(page);
    }

    static JComboBox createDashComboBox(JTable table) {
        // Wraps a DashComboBox through PartFactory with no further options; used as the editor for
        // the dash column.
        return PartFactory.createComboBox(
                new DashComboBox(),
                null, null);
    }
    // show dialog
    public int showDialog() {
        // Refetched on every show so the table reflects the document's current list, and the table
        // is told that all of its data changed.
        linestyles = (LinkedList) document.getLineStylesVariable().getValue();
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();

        super.showDialog();

        if (getReturnValue() == ModalDialog.OK_OPTION) {
            document.markDirty();
            // must clear all cache on line style changes
            document.getShapeSpace().clearAllCaches();
            document.getLineStylesVariable().fireChangeEvent();
            // now repaint all Windows
            for (DocumentWindow o : (LinkedList<DocumentWindow>) (LinkedList) document.getWindows()) {
                o.getContentPane().repaint();
            }
            document.causeRegen();
        }
        return getReturnValue();
    }

    class TableModel extends PropertyEditor.TableModel {
        // column titles
        String titles[] = {
                Application.I18N("TALLAVAN_LINE_STYLE_NAME"),
                Application.I18N("TALLAVAN_LINE_WIDTH"),
                Application.I18N("TALLAVAN_DASH"),
                Application.I18N("TALLAVAN_COLOR")
        };
        public TableModel() {
        }
        // add LineStyle by index
        public void addRow(int index) {
            String name;
            // Candidate names run from the localized line-style label followed by 2, then 3, and
            // so on, until freeName finds no case-insensitive match.
            int i = 2;
            while (true) {
                name =
                        Application.I18N("TALLAVAN_LINESTYLE")
                                + i++;
                if (freeName(name)) break;
            }
            ListIterator iter = linestyles.listIterator(index);
            LineStyle ls = new LineStyle(name);
            // ListIterator.add inserts before the element at index; for example, index 0 puts the
            // new style first.
            iter.add(ls);
        }
        // check if LineStyle is used by any shape in the group
        private boolean inUse(LineStyle linestyle, ShapeGroup group) {
            for (DraftShape shape : group) {
                if (shape instanceof PrimitiveShape) {
                    // Compared by identity; only primitive shapes carry a line style, and groups
                    // are searched recursively.
                    if (((PrimitiveShape) shape).getLineStyle() == linestyle) {
                        return true;
                    }
                }
                if (shape instanceof ShapeGroup) {
                    if (inUse(linestyle, (ShapeGroup) shape)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // remove LineStyle by index
        public void removeRow(int index) {
            ListIterator iter = linestyles.listIterator(index);
            // Positions the iterator on the style at index so that iter.remove below deletes
            // exactly that element.
            LineStyle linestyle = (LineStyle) iter.next();
            // test if used
            if (inUse(linestyle, document.m_ShapeSpace.getRootGroup())) {
                document.showErrorMessage(
                        Application.I18N("TALLAVAN_ERROR_LINE_STYLE_DELETE"),
                        Application.I18N("TALLAVAN_ERROR_LINE_STYLE_DELETE_WT"));
                return;
            }
            // test if guideline
            if (linestyle == document.m_GuideLine) {
                document.showErrorMessage(
                        Application.I18N("TALLAVAN_ERROR_DELETE_GUIDE_LINE_STYLE"),
                        Application.I18N("TALLAVAN_ERROR_DELETE_GUIDE_LINE_STYLE_WT"));
                return;
            }
            iter.remove();
        }
        // swap two LineStyles by index
        public void swapRows(int from, int to) {
            // Only from is used: the elements at from and from + 1 are removed and re-added in
            // reverse order, so [A, B, C] with from = 0 becomes [B, A, C]; from + 1 has to be a
            // valid index.
            ListIterator iter = linestyles.listIterator(from);
            Object first = iter.next();
            iter.remove();
            Object second = iter.next();
            iter.remove();
            iter.add(second);
            iter.add(first);
        }

        private boolean freeName(String name) {
            ListIterator iter = linestyles.listIterator();
            while (iter.hasNext()) {
                if (name.equalsIgnoreCase(((LineStyle) iter.next())
                        .getName())) return false;
            }
            return true;
        }
        // get column count
        public int getColumnCount() {
            // Matches the four entries of titles.
            return 4;
        }
        // get row count
        public int getRowCount() {
            return linestyles.size();
        }
        // get column title
        public String getColumnName(int col) {
            return titles[col];
        }
        // get cell value
        public Object getValueAt(int row, int col) {
            Object value = "value";
            // Each access walks the linked list from its start up to row.
            ListIterator iter = linestyles.listIterator(row);
            LineStyle linestyle = (LineStyle) iter.next();
            switch (col) {
                case 0:
                    value = linestyle.getName();
                    break;
                case 1:
                    // Width is stored in internal units and converted for display; setValueAt
                    // converts it back with fromPrefUnits.
                    value = new Double(document.toPrefUnits(linestyle.getWidth()));
                    break;
                case 2:
                    value = linestyle.getDashes();
                    break;
                case 3:
                    value = linestyle.getColor();
                    break;
            }
            return value;
        }
        // get column class
        public Class getColumnClass(int col) {
            return getValueAt(0, col).getClass();
        }
        // check if cell is editable
        public boolean isCellEditable(int row, int col) {
            return true;
        }
        // set cell value
        public void setValueAt(Object value, int row, int col) {
            ListIterator iter = linestyles.listIterator(row);
            LineStyle linestyle = (LineStyle) iter.next();
            // The current name, width, dashes and color are all read first, so resetStyle can be
            // called with the one edited value plus the three unchanged ones.
            double width = linestyle.getWidth();
            String name = linestyle.getName();
            double dashes[] = linestyle.getDashes();
            Color color = linestyle.getColor();

            switch (col) {
                case 0:
                    name = checkName(name, (String) value);
                    break;
                case 1:
                    width = document.fromPrefUnits(((Double) value).doubleValue());
                    break;
                case 2:
                    dashes = (double[]) value;
                    break;
                case 3:
                    color = (Color) value;
                    break;
            }
            linestyle.resetStyle(name, width, dashes, color);
            iter = linestyles.listIterator(row);
            iter.next();
            // Stores the same object again at its original position, after it was reset in place.
            iter.set(linestyle);
            fireTableCellUpdated(row, col);
        }

        private String checkName(String oldname, String newname) {
            // An unchanged name is accepted here because freeName would reject the style's own
            // name. A name that differs only in case from another style is refused with an error,
            // and the old name is kept.
            if (oldname.equals(newname)) return (newname);
            if (freeName(newname)) return newname;
            document.showErrorMessage("Duplicate Line Style name\n, choose an other one.",
                    "Rename Line Style...");
            return oldname;
        }
    }
}
