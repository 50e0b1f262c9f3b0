package com.tallavan.elements;

/**
 * A line (polyline) element, as made by Document.newLineElement.
 */
public interface Line extends Element {

}
