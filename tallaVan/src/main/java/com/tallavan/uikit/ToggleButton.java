package com.tallavan.uikit;

/**
 * A button that stays pressed while selected. Its action listeners hear the user's clicks, not setSelected.
 */
public interface ToggleButton extends Widget {

	void addActionListener(ActionListener listener);

	void setSelected(boolean selected);

	void setText(String text);

}
