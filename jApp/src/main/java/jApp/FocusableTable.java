package jApp;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A JTable that commits a running cell edit when it loses focus, so a value typed into a dialog
 * or layer table is kept when the user clicks elsewhere (e.g. on OK).
 */
public class FocusableTable extends JTable {

    public FocusableTable(TableModel model) {
        super(model);
        // This JTable client property stops the running editor and keeps its value when focus
        // leaves the table.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }
}
