package com.tallavan.uikit;

/**
 * Reports a value that a text field could not store in its variable. val is the text entered.
 */
public interface ErrorHandler {

	/**
	 * By the time this is called, the field already shows the variable's current value again.
	 */
	void handleException(TextField c, Exception e, Variable<?> v, Object val);

}
