package com.tallavan.uikit;

/**
 * A panel that lays out the widgets added to it.
 */
public interface Layout extends Widget {

	/**
	 * No constraints are passed, so MigLayout puts the widget in the next cell.
	 */
	void add(Widget widget);

}
