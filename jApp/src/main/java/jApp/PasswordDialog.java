/*
 * Asks for a password in a modal dialog whose option pane holds the message, a masked field and
 * Enter and Cancel buttons. The static getPassword builds a fresh dialog and shows it; because the
 * dialog is modal, setVisible(true) blocks until Enter, Cancel or Return in the field hides it.
 * The result is the typed characters, or null when Cancel was pressed.
 */
package jApp;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Utility class that generates a modal dialog used to query for a password. The entered password is masked.
 */

public class PasswordDialog extends JDialog {
	
	private JPasswordField m_PasswordField = new JPasswordField(12);
	private JOptionPane m_OptionPane;
	private boolean m_Canceled;

	private PasswordDialog(Frame parent, String message) {
		super(parent, "Enter Password...", true);
		Object[] array = {message + "\nEnter password:", m_PasswordField };
		JButton enterButton = new JButton("Enter");
		enterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_Canceled = true;
				setVisible(false);
			}
		});
		
		Object[] options = {enterButton, cancelButton};
		
		m_OptionPane = new JOptionPane(
			array, JOptionPane.QUESTION_MESSAGE,
			JOptionPane.YES_NO_OPTION,
			null, options, options[0]);
		setContentPane(m_OptionPane);
		pack();
		
		// Focus goes to the field when the dialog appears, so typing starts there without a click.
		this.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent ce) {
				m_PasswordField.requestFocusInWindow();
			}
		});
		
		// Return in the field confirms like the Enter button, leaving m_Canceled false.
		m_PasswordField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
	}

	private char[] getPassword() {
		setVisible(true);
		if (!m_Canceled)
			return m_PasswordField.getPassword();
		return null;
	}
	
	public static char[] getPassword(Frame parent, String message) {
		PasswordDialog dialog = new PasswordDialog(parent, message);			
		return dialog.getPassword();
	}	
}
