package com.tallavan.uikit;

/**
 * A check box. Its action listeners hear the user's clicks, not setSelected.
 */
public interface CheckBox extends Widget {

	void addActionListener(ActionListener listener);

	/**
	 * Changes only the shown state. UIKitInstance calls it from variable observers.
	 */
	void setSelected(boolean selected);

	void setText(String text);

}
