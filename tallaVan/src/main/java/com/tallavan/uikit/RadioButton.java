package com.tallavan.uikit;

/**
 * A radio button. Its action listeners hear the user's clicks, not setSelected.
 */
public interface RadioButton extends Widget {

	void addActionListener(ActionListener listener);

	/**
	 * Called with true after each click, so clicking a selected button leaves it on.
	 */
	void setSelected(boolean selected);

	void setText(String text);

}
