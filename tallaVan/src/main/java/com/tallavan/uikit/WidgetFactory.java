package com.tallavan.uikit;

/**
 * Makes the widgets of one user interface toolkit; UIKitInstance binds them to variables.
 */
public interface WidgetFactory {

	Label createLabel(String text);

	ComboBox craeteComboBox(Object[] items);

	CheckBox createCheckBox(String text);

	RadioButton createRadioButton(String text);

	/**
	 * Takes the same layout and position arguments as createButton.
	 */
	ToggleButton createToggleButton(String layout, int x, int y, int w, int h, String text);

	/**
	 * size is the font size and align the width in columns. A numeric field is right-aligned.
	 */
	TextField createTextField(String text, float size, int align, int lines, boolean numeric);

	/** constraints are MigLayout layout constraints. */
	Layout createLayout(boolean border, String title, String constraints);

	Button createButton(String layout, int x, int y, int w, int h, String text);

	TabbedLayout createTabbedLayout();

	CardLayout createCardLayout();

	/** Shows the layout in a window of its own. */
	void setRootWidget(Layout root);

	/**
	 * Runs r after delay ms, then every interval ms if interval is positive; on the event thread
	 * if edt is true, otherwise on a background thread.
	 */
	void schedule(boolean edt, int delay, int interval, Runnable r);

	/**
	 * Runs r on the event thread. Unlike schedule, it has no delay or interval.
	 */
	void scheduleInEDT(Runnable r);

	void beep();

	/** Lets the user choose a file and passes it to callback, if one was chosen. */
	void getFile(GetFileCallback callback);

}
