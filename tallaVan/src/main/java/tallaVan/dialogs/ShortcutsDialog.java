/*
 * Edits the application-wide list of keyboard shortcuts in a two-column table of action name and
 * key stroke, backed by the static m_Shortcuts variable that load registers under
 * "KEYBOARD_SHORTCUTS"; load must run before any other use. getShortCut looks up or appends a
 * definition per action reference, TableModel reads and replaces rows of that list, and
 * ShortcutEditor captures a new key through a small modal dialog. showDialog snapshots the list
 * and restores it on cancel; otherwise it asks each window of each document the application lists
 * to reconfigure its shortcuts. The reset button empties the list and closes with return value 0.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.Document;
import jApp.DocumentWindow;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Variable;

import tallaVan.DraftWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ShortcutsDialog extends ModalDialog {
	/**
	 * Static, so all dialogs and lookups share one list; it is null until load is called.
	 */
	private static Variable m_Shortcuts;	
	private Application m_Application;
	private JTable m_Table;

	private boolean confirm() {
		String [] options = new String [] { "Yes", "No" };
		String message = "This will re-set all shortcuts\n"
				+ "to default key-mappings.\nNo undo is available.\n"
				+ "\nReset all shortcuts to default mappings?\n";
		// True only for the first option, "Yes"; closing the prompt returns a different value and
		// counts as No.
		return JOptionPane.showOptionDialog(null, message, "Reset shortcuts...",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				options, options[0]) == JOptionPane.YES_OPTION;
	}

	/**
	 * The default list is empty; definitions are added later by getShortCut with their own default
	 * keys.
	 */
	private static Object createDefaultShortcuts() {
		LinkedList<ShortcutDefinition> shortcuts;
		shortcuts = new LinkedList<ShortcutDefinition>();

		return shortcuts;
	}

	private static String keyStrokeToString(KeyStroke ks) {
		if (ks == null)
			return "<none>";
		// KeyStroke.toString gives text such as "ctrl pressed S"; dropping the first "pressed"
		// leaves "ctrl  S".
		String s = ks.toString();
		s = s.replaceFirst("pressed", "");
		return s;
	}

	@SuppressWarnings("unchecked")
	private LinkedList<ShortcutDefinition> getShortcuts() {
		LinkedList<ShortcutDefinition> shortcuts;
		shortcuts = (LinkedList<ShortcutDefinition>) m_Shortcuts.getValue();
		// A null variable value yields a new empty list that is not stored back into the variable.
		if (shortcuts == null) {
			shortcuts = new LinkedList<ShortcutDefinition>();
		}
		return shortcuts;
	}
	
	public ShortcutsDialog(Application application) {
		super(null, "Keyboard Shortcuts...");
		m_Application = application;
		JPanel cp = PartFactory.createVerticalBox();
		PropertyEditor pe = new PropertyEditor(new TableModel(), false);

		JButton resetButton = new JButton(Application.I18N("TALLAVAN_DEFAULTS"));
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (!confirm())
					return;
				// Clears the live list and returns 0 rather than cancel, so showDialog keeps the
				// empty list and reconfigures the windows instead of restoring the backup.
				getShortcuts().clear();
				setReturnValue(0);

				((AbstractTableModel) m_Table.getModel()).fireTableDataChanged();

				closeDialog();
			}
		});

		m_Table = pe.getTable();

		// Table Setup
		TableUtils.minimizeWidths(m_Table);

		// Column 0 shows action names and column 1 the key strokes; only column 1 gets the capture
		// editor.
		TableColumn col = m_Table.getColumnModel().getColumn(0);
		col.setMinWidth(200);
		col.setPreferredWidth(200);

		col = m_Table.getColumnModel().getColumn(1);
		col.setCellEditor(new ShortcutEditor()); 
		col.setMinWidth(150);
		col.setPreferredWidth(150);

		TableUtils.optimizeWidths(m_Table);

		cp.add(pe.getPanel());

		JPanel cp1 = createOkCancelPanel(this);
		// create space and add to panel
		cp1.add(resetButton, 2);
		// Inserted at the same index 2 after the reset button, the strut pushes the button to
		// index 3 and sits just before it.
		cp1.add(Box.createHorizontalStrut(8), 2);
		cp.add(cp1);

		setContent(cp);
	}

	/**
	 * Refreshes the rows first, since getShortCut may have added definitions since the last
	 * display.
	 */
	@SuppressWarnings("unchecked")
	public int showDialog(Frame owner) {
		((AbstractTableModel) m_Table.getModel()).fireTableDataChanged();

		// Shallow copy holding the same definition objects; it still restores old values because
		// setValueAt replaces edited rows with copies instead of changing them.
		Object backup = new LinkedList<ShortcutDefinition>(getShortcuts());
		super.showDialog(owner);
		
		int state = getReturnValue();
		// Cancel puts the snapshot list itself back into the variable, discarding both edits and a
		// reset.
		if (state == ModalDialog.CANCEL_OPTION) {
			m_Shortcuts.setValue(backup);
		} else {
	        Iterator docs = m_Application.getDocuments().iterator();
	        while (docs.hasNext()) {
	            Document doc = (Document) docs.next();
	            // Double cast through the raw type lets the windows be iterated as DocumentWindow;
	            // each one is then cast to DraftWindow.
	            for (DocumentWindow win: (LinkedList<DocumentWindow>) (LinkedList) doc.getWindows()) {
	            	DraftWindow ww = (DraftWindow)win;
	            	ww.configureShortcuts();
	            }
	        }
		}
		return state;
	}

	public ShortcutDefinition getShortCut(Object reference, String name,
			String text, boolean isButton) {
		// Matches by equals on the stored reference, so stored references must be non-null; the
		// first match wins and keeps its key stroke over the given text.
		for (ShortcutDefinition scut : getShortcuts()) {
			if (scut.m_Reference.equals(reference)) {
				return scut;
			}
		}
		KeyStroke ks = null;
		if (text != null) {
			// Text is in KeyStroke.getKeyStroke form such as "ctrl S"; text it cannot parse yields
			// null, meaning no shortcut.
			ks = KeyStroke.getKeyStroke(text);
		}

		ShortcutDefinition shortcut = new ShortcutDefinition(reference, name, ks,
				isButton);
		// New definitions are appended, so table rows follow the order of first lookup.
		getShortcuts().add(shortcut);
		return shortcut;
	}

	public void clearShortcuts() {
		getShortcuts().clear();
	}

	public static void load(Application application) {
		m_Shortcuts = application.addVariable("KEYBOARD_SHORTCUTS",	new Variable(createDefaultShortcuts()));
	}

	class TableModel extends PropertyEditor.TableModel {
		String [] titles = {
            Application.I18N("TALLAVAN_ACTION"),
            Application.I18N("TALLAVAN_SHORTCUT")
		};

        public TableModel() {
        }

        public int getColumnCount() {
            return 2;
        }

        public int getRowCount() {
            return getShortcuts().size();
        }

        public String getColumnName(int col) {
            return titles[col];
        }

        public Object getValueAt(int row, int col) {
            // Rows past the end, for example row 0 of an empty list, read as the empty string.
            if (row>=getRowCount())
                return "";

            ShortcutDefinition vd = getShortcuts().get(row);

            switch(col) {
              case 0:
                  return Application.I18N(vd.m_Name);
              case 1:
                  return vd.m_KeyStroke;
              case 2:
                  return vd.m_Momentary;
              default:
                  return null;
            }
        }

        public Class getColumnClass(int col) {
            // Decided from row 0: with an empty list this reads "" and reports String; otherwise
            // column 1 reports KeyStroke, or String when the first stroke is null.
            if (getValueAt(0,col)==null)
                return String.class;
            else
                return getValueAt(0,col).getClass();
        }

        public boolean isCellEditable(int row, int col) {
            // Only the shortcut column is editable; action names stay fixed.
            return (col>0);
        }

        public void setValueAt(Object val, int row, int col) {
            if (row>=getRowCount())
                return;

            // Replaces the row with an edited copy so the original object, also held by the
            // showDialog backup, keeps its old values.
            ShortcutDefinition vd = new ShortcutDefinition(getShortcuts().get(row)); //copy for restore
            getShortcuts().set(row, vd);
            switch(col) {
              case 0:
    	            vd.m_Name = (String)val;
    	            break;
              case 1:
	              vd.m_KeyStroke = (KeyStroke)val;
	              break;
              case 2:
    	          vd.m_Momentary = (Boolean) val;
    	          break;
            }

            fireTableCellUpdated(row, col);
        }

    }

	public class ShortcutRenderer extends JLabel implements TableCellRenderer {
			private JButton button;

			public ShortcutRenderer() {
				super();
				button = new JButton();
				button.setBackground(Color.white);
				button.setBorderPainted(false);
				button.setMargin(new Insets(0, 0, 0, 0));
				button.setFocusable(false);
				button.setHorizontalAlignment(SwingConstants.LEFT);
			}

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				KeyStroke ks = (KeyStroke) table.getValueAt(row, column);
				button.setText(keyStrokeToString(ks));
				return button;
			}

		}

	public static class ShortcutEditor extends AbstractCellEditor 
															 implements TableCellEditor {
			private KeyStroke keyStroke;
			private JButton button;

			public Object getCellEditorValue() {
				return keyStroke;
			}

			public Component getTableCellEditorComponent(JTable table, Object value,
					boolean isSelected, int row, int column) {
	            // Starts from the current value, so cancelling the capture dialog ends editing
	            // with the key unchanged.
	            keyStroke = (KeyStroke)table.getValueAt(row, column);
	            if (keyStroke != null)
	                button.setText(keyStrokeToString(keyStroke));
	            else
	                button.setText("");
				return button;
			}

			public ShortcutEditor() {
				super();
				
				// Modal, so setVisible(true) on it blocks until a key is taken or the prompt is
				// clicked.
				final JDialog keyStrokeDlg = new JDialog((Frame) null, Application.I18N("TALLAVAN_CAPTURE_SHORTCUT_KEY"), true);
				keyStrokeDlg.setUndecorated(true);

				JPanel cp1 = new JPanel();
				JButton button1 = new JButton(
						"<HTML><CENTER> Press the Shortcut Key</CENTER><br>"
								+ "<CENTER> (Click here to Cancel) </CENTER></HTML>");
				button1.setPreferredSize(new Dimension(200, 100));
				button1.addActionListener(new AbstractAction(){
					public void actionPerformed(ActionEvent e) {
						keyStrokeDlg.setVisible(false);
					}
				});

				button1.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						int kcode = e.getKeyCode();
						// modifier keys alone are not accepted as shortcuts
						boolean isModifier = (kcode == KeyEvent.VK_SHIFT
								|| kcode == KeyEvent.VK_CONTROL
								|| kcode == KeyEvent.VK_ALT
								|| kcode == KeyEvent.VK_META || kcode == KeyEvent.VK_ALT_GRAPH);

						if (!isModifier) {
							keyStroke = KeyStroke.getKeyStrokeForEvent(e);
							// Backspace clears the shortcut instead of binding it.
							if (keyStroke.equals(KeyStroke
									.getKeyStroke("pressed BACK_SPACE"))) {
								keyStroke = null;
								button.setText("");
							} else {
								button.setText(keyStrokeToString(keyStroke));
							}
							keyStrokeDlg.setVisible(false);
						}
					}
				});

				cp1.add(button1);
				keyStrokeDlg.getContentPane().add(cp1);
				keyStrokeDlg.pack();

				button = new JButton();
				button.setBackground(Color.white);
				button.setBorderPainted(false);
				button.setMargin(new Insets(0, 0, 0, 0));
				button.setFocusable(false);
				button.setHorizontalAlignment(SwingConstants.LEFT);
				// Clicking the cell opens the capture dialog centered and waits for it to close.
				// It then ends editing, so the table stores getCellEditorValue through setValueAt.
				button.setAction(new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						Application.centerWindow(keyStrokeDlg);
						keyStrokeDlg.setVisible(true);
						fireEditingStopped();

					}
				});
			}

		}
}
