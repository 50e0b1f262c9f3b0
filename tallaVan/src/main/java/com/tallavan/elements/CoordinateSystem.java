package com.tallavan.elements;

/**
 * A user coordinate system of a document.
 */
public interface CoordinateSystem {

}
