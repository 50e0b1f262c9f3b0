package com.tallavan.uikit;

/**
 * A panel that shows its children as tabs.
 */
public interface TabbedLayout extends Widget {

}
