package com.tallavan.uikit;

import java.io.File;

/**
 * Receives the file the user chose in WidgetFactory.getFile.
 */
public interface GetFileCallback {

	/**
	 * Not called when the user cancels the chooser.
	 */
	void fileSelected(File file);

}
