package com.tallavan.uikit;

/**
 * Told when the user acts on a widget: clicks a button, picks a combo box entry or presses Enter
 * in a text field.
 */
public interface ActionListener {

	/**
	 * For SwingWidgetFactory widgets this runs on the Swing event thread.
	 */
	void onAction();

}
