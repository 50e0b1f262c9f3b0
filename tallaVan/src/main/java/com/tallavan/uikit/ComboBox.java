package com.tallavan.uikit;

/**
 * A drop-down list; its action listeners hear when an entry is picked.
 */
public interface ComboBox extends Widget {

	void addActionListener(ActionListener listener);

	void setSelectedIndex(int index);

	int getSelectedIndex();

}
