package com.tallavan.uikit;

import jApp.ModalDialog;

import tallaVan.tallaVanApplication;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The Swing Dialog: a modal dialog whose widgets are laid out with MigLayout above an OK button.
 * Bound variables change while the user edits; UIKitInstance records those changes while the
 * dialog is open. It can be shown again after it is closed.
 */
public class DialogImpl implements Dialog {
	/**
	 * Caller widgets go in this MigLayout panel, at the centre, with the OK panel below it.
	 */
	private final JPanel m_Panel = new JPanel(new MigLayout());
	private final Modal m_Dialog;

	public DialogImpl(String title) {
		m_Dialog = new Modal(title);
		JPanel content = new JPanel(new BorderLayout());
		content.add(m_Panel, BorderLayout.CENTER);
		content.add(ModalDialog.createOkPanel(m_Dialog), BorderLayout.SOUTH);
		m_Dialog.setContent(content);
	}

	@Override
	public void add(Widget widget, String constraints) {
		// The widget must be a Component, as every SwingWidgetFactory widget is.
		m_Panel.add((Component) widget, constraints);
	}

	@Override
	public void add(Widget widget) {
		m_Panel.add((Component) widget);
	}

	/**
	 * Counts as OK only when closed with the OK button. dialogClosed runs even if showing throws,
	 * so it always pairs with dialogOpened.
	 */
	@Override
	public void showDialog() {
		// The undo list opens before the dialog shows, so every edit made in it is recorded.
		UIKitInstance.dialogOpened();
		boolean ok = false;
		try {
			ok = m_Dialog.show(tallaVanApplication.getApplication().getActiveWindow()) == ModalDialog.OK_OPTION;
		} finally {
			UIKitInstance.dialogClosed(ok);
		}
	}

	/**
	 * Resets the result before each showing, so closing the window after an earlier OK does not
	 * count as OK.
	 */
	private static class Modal extends ModalDialog {
		Modal(String title) {
			// No owner is given here. The parent window is passed each time show is called.
			super(null, title);
		}

		int show(Frame parent) {
			setReturnValue(CLOSED_OPTION);
			return showDialog(parent);
		}
	}
}
