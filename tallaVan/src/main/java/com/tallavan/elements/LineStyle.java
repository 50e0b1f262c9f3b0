package com.tallavan.elements;

/**
 * A line style, handed back to Document.newLineElement.
 */
public interface LineStyle {

}
