package com.tallavan.uikit;

/**
 * Told when a text field gains or loses the keyboard focus.
 */
public interface FocusListener {

	void focusGained();

	/**
	 * Leaving the field commits edited text, just as pressing Enter does.
	 */
	void focusLost();

}
