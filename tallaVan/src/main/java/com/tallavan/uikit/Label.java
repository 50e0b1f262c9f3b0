package com.tallavan.uikit;

/**
 * A line of text.
 */
public interface Label extends Widget {

	/**
	 * UIKitInstance calls this each time the bound text variable changes.
	 */
	void setText(String text);

}
