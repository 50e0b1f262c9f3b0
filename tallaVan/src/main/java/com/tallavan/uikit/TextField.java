package com.tallavan.uikit;

/**
 * A one-line text entry; its action listeners hear the Enter key.
 */
public interface TextField extends Widget {

	void setFieldText(String text);

	String getFieldText();

	void addActionListener(ActionListener listener);

	void addFocusListener(FocusListener listener);

	void selectAll();

}
