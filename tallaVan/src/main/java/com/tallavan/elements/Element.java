package com.tallavan.elements;

/**
 * A drawing element as plugins see it. Groups return their children; a leaf returns null.
 */
public interface Element {

	/**
	 * Null for a leaf, so callers must check before iterating.
	 */
	Iterable<Element> getElements();

}
