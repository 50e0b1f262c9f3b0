package com.tallavan.uikit;

/**
 * A panel that shows one of its children at a time.
 */
public interface CardLayout extends Widget {

}
