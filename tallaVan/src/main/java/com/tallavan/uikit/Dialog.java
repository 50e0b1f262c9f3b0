package com.tallavan.uikit;

/**
 * A modal dialog built from widgets. Constraints are MigLayout component constraints, e.g. "wrap"
 * or "span 2".
 */
public interface Dialog {

	void add(Widget widget, String constraints);

	/**
	 * Without constraints the widget takes the next cell of the MigLayout row.
	 */
	void add(Widget widget);

	/** Shows the dialog and returns when the user closes it. */
	void showDialog();

}
