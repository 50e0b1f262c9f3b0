/*
 * A push button that reports clicks to action listeners and can be disabled.
 */
package com.tallavan.uikit;

/**
 * A push button.
 */
public interface Button extends Widget {

	void addActionListener(ActionListener listener);

	void setEnabled(boolean enabled);

}
