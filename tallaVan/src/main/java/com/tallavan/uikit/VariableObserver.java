package com.tallavan.uikit;

/**
 * Told when a variable's value changes, and once when it is added.
 */
public interface VariableObserver {

	/**
	 * Also called by fireChangeEvent when the value did not change, so the same value may arrive
	 * more than once.
	 */
	void valueChanged(Variable<?> changedVariable);

}
