package com.tallavan.uikit;

/**
 * Anything that can be added to a Layout or Dialog.
 */
public interface Widget {

}
