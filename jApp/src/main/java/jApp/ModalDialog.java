package jApp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A modal dialog provides a set of utility methods that help programmers establish consistency in the 
 * building of dialogs as well as providing a stack of dialogs. A modal dialog is typically used with
 * variables that are bound to the dialog's content object such as checkboxes, text fields, etc.
 */

public class ModalDialog {
	
	/** Set to true to dump variables as they are restored/saved */
	private boolean DEBUG_VARIABLES = false;
	
	// Return values for the showDialog() and showConfirmDialog() methods
	public static final int OK_OPTION = 0;
	/**
	 * YES shares the value of OK, so callers cannot tell the two apart.
	 */
	public static final int YES_OPTION = 0;
	public static final int NO_OPTION = 1;
	public static final int CANCEL_OPTION = 2;
	public static final int CLOSED_OPTION = -1;
	// Defines what button (if any) is the default
	public static final int DEFAULT_OPTION = -1;
	
	/**
	 * Head of a stack of open dialogs; each dialog links to the one below through m_SavedDialog.
	 */
	private static ModalDialog m_TopModalDialog;
	
	private int m_ReturnValue = DEFAULT_OPTION;
	private ModalDialog m_SavedDialog;
	private HashMap m_SavedVariables;
	private JButton m_DefaultButton;	
	
	private Document m_Document;
	private String m_Title;
	private JDialog m_Dialog;
	private JComponent m_Content;
	private JMenuBar m_MenuBar;
	
	protected void setReturnValue(int value) { m_ReturnValue = value; }
	public int getReturnValue() { return m_ReturnValue; }

	static {
		m_TopModalDialog = null;
	}
	
	/**
	 * The return value starts at DEFAULT_OPTION, which is not OK_OPTION, so a dialog closed
	 * without a button restores its variables.
	 */
	public ModalDialog(Document doc, String title) {
		m_Title = title;
		m_Document = doc;
		m_ReturnValue = DEFAULT_OPTION;
	}
	
	/**
	 * Puts each saved variable back to the value it had when first changed while this dialog was
	 * open.
	 */
	private void restoreVariables() {
		Set x = m_SavedVariables.keySet();
		Iterator e = x.iterator();
		while(e.hasNext()) {
			Variable variable = (Variable)e.next();
			Object value = m_SavedVariables.get(variable);
			if (DEBUG_VARIABLES)
				System.out.println("restore variable=" + variable.toString() + " value=" + value.toString());
			variable.setValue(value);
		} 
	}
		
	/**
	 * Only the first value per variable is kept, so a later change cannot overwrite the original
	 * to restore. Does nothing when the dialog is not open.
	 */
	void saveVariableValue(Variable variable) {
		try {
			if (m_SavedVariables != null && !m_SavedVariables.containsKey(variable)) {
				m_SavedVariables.put(variable, variable.getValue());
				if (DEBUG_VARIABLES)
					System.out.println("save variable=" + variable.toString() + " value=" + variable.getValue().toString());
			}
		} catch (Exception e) {
			System.err.println("Ignoring this exception:");
			e.printStackTrace();
			if (variable != null)
				System.err.println("variable was = " + variable.toString() + " value=" + variable.getValue().toString());
			else
				System.err.println("variable was null");
			
		}
	}

	static ModalDialog getTopModalDialog() {
		return m_TopModalDialog;
	}
	
	/**
	 * Create an OK/Cancel button panel whose buttons close the given dialog through closeDialog(). The OK button is the default.
	 * @param dialog ModalDialog to use for button target
	 */
	public static JPanel createOkCancelPanel(ModalDialog dialog) {
		return createOkCancelPanel(dialog, false);
	}

	/**
	 * Create an OK/Cancel button panel whose buttons close the given dialog through closeDialog(). 
	 * @param dialog ModalDialog to use for button target
	 */
	public static JPanel createOkCancelPanel(ModalDialog dialog, boolean defaultToCancel) {
		// Both buttons store their result in the dialog before closing it, so showDialog returns
		// that value.
		JPanel okbox = PartFactory.createHorizontalBox();
		okbox.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		okbox.add(Box.createHorizontalGlue());
		JButton ok = new JButton(new AbstractAction(Application.I18N("BUTTON_OK")) {
			public void actionPerformed(ActionEvent e) {
				dialog.m_ReturnValue = OK_OPTION;
				dialog.closeDialog();
			}
		});
		okbox.add(ok);
		okbox.add(Box.createRigidArea(new Dimension(8, 8)));
		JButton cancel = new JButton(new AbstractAction(Application.I18N("BUTTON_CANCEL")) {
			public void actionPerformed(ActionEvent e) {
				dialog.m_ReturnValue = CANCEL_OPTION;
				dialog.closeDialog();
			}
		});
		okbox.add(cancel);
		okbox.add(Box.createHorizontalGlue());
		// The height is capped at the preferred height so a vertical layout does not stretch the
		// button row.
		Dimension ps = new Dimension(okbox.getPreferredSize());
		Dimension ms = new Dimension(okbox.getMaximumSize());
		ms.height = ps.height;
		okbox.setMaximumSize(ms);
		// The default button is only applied in onOpen, so this panel must be created before
		// showDialog.
		dialog.m_DefaultButton = defaultToCancel ? cancel : ok;
		return okbox;
	}

	/**
	 * Create an OK button panel whose button closes the given dialog through closeDialog().
	 * @param dialog ModalDialog to use for button target
	 */
	public static JPanel createOkPanel(ModalDialog dialog) {
		JPanel okbox = PartFactory.createHorizontalBox();
		okbox.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		okbox.add(Box.createHorizontalGlue());
		JButton ok = new JButton(new AbstractAction(Application.I18N("BUTTON_OK")) {
			public void actionPerformed(ActionEvent e) {
				dialog.m_ReturnValue = OK_OPTION;
				dialog.closeDialog();
			}
		});
		okbox.add(ok);
		okbox.add(Box.createHorizontalGlue());
		Dimension ps = new Dimension(okbox.getPreferredSize());
		Dimension ms = new Dimension(okbox.getMaximumSize());
		ms.height = ps.height;
		okbox.setMaximumSize(ms);
		dialog.m_DefaultButton = ok;
		return okbox;
	}
	
	/**
	 * Pushes this dialog on the stack and starts a fresh set of saved variables.
	 */
	private void onOpen() {
		m_SavedDialog = m_TopModalDialog;
		m_TopModalDialog = this;
		m_SavedVariables = new HashMap();
		if (m_DefaultButton != null)
			m_Dialog.getRootPane().setDefaultButton(m_DefaultButton);
	}
	/**
	 * Pops the stack; any result except OK rolls variables back, while OK marks the document
	 * dirty.
	 */
	private void onClose() {
		m_TopModalDialog = m_SavedDialog;
		if (m_ReturnValue != OK_OPTION) 
			restoreVariables();
		else if (m_Document != null)
			m_Document.markDirty();
		m_SavedVariables = null;
	}

	/**
	 * Method intended to be bound as the return action of a JButton assigned to a JDialog. It can also be called from the modal dialog's
	 * bound method.
	 */
	public void closeDialog() {
		// Hiding a modal dialog returns control to the setVisible call inside showDialog.
		m_Dialog.setVisible(false);
		onClose();
	}
	
	/**
	 * Set the content pane object
	 * @param comp component to use as the dialog's content
	 */
	public void setContent(JComponent comp) { m_Content = comp; }
	public void setJMenuBar(JMenuBar mbar) { m_MenuBar = mbar; }

	/**
	 * Shows the modal dialog using the document's active window as parent.
	 * @return user's selection.
	 */
	public int showDialog() {
		// Needs a document; a dialog built with a null document must use the overload taking a
		// parent.
		return showDialog(m_Document.getActiveWindow());
	}
	
	/**
	 * Shows the modal dialog using the given parent.
	 * @return user's selection.
	 */
	public int showDialog(Frame parent) {
		// The window is built once; later calls reuse it, so content and menu bar set afterwards
		// are not applied.
		if (m_Dialog == null) {
			m_Dialog = new JDialog(parent, m_Title, true);
			if (m_MenuBar != null)
				m_Dialog.setJMenuBar(m_MenuBar);
			m_Dialog.getContentPane().add(m_Content);
			m_Dialog.pack();
			Application.centerWindow(m_Dialog);
		}
		m_ReturnValue = CLOSED_OPTION;
		onOpen();
		// Blocks until the dialog is hidden, since the dialog is modal.
		m_Dialog.setVisible(true);
		if (m_SavedVariables != null)
			onClose();
		return getReturnValue();
	}

	public int showConfirmDialog(Component component, String message, String title, int type) {
		return m_Document.getApplication().showConfirmDialog(m_Dialog, message, title, type);
	}
	
	public void showInfoMessage(String message, String title) {
		m_Document.getApplication().showConfirmDialog(m_Dialog, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void showErrorMessage(String message, String title) {
		m_Document.getApplication().showConfirmDialog(m_Dialog, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public void showWarningMessage(String message, String title) {
		m_Document.getApplication().showConfirmDialog(m_Dialog, message, title, JOptionPane.WARNING_MESSAGE);
	}
	
	public Document getDocument() { return m_Document; }
}
