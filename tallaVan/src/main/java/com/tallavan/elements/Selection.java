package com.tallavan.elements;

/**
 * The elements currently selected in a document.
 */
public interface Selection {

	/**
	 * Iterable, so callers loop over the selection with for-each.
	 */
	Iterable<Element> getElements();

}
