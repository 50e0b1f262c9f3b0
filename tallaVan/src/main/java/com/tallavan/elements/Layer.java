package com.tallavan.elements;

/**
 * A document layer, handed back to Document.addElement to place an element on it.
 */
public interface Layer {

}
