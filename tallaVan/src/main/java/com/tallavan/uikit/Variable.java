package com.tallavan.uikit;

/**
 * A value that widgets and plugins share. Observers hear of every change, so all widgets bound to
 * one variable show the same value.
 */
public interface Variable<T> {

	/**
	 * The value observers read when they are notified. Because addObserver notifies at once, a new
	 * widget can read it before any change happens.
	 */
	T getValue();

	/** Stores the value and notifies the observers, unless it equals the current value. */
	void setValue(T value);

	/** Throws InvalidValueException if the value may not be stored. */
	void validate(T value);

	/** Adds the observer and notifies it at once, so it can show the current value. */
	void addObserver(VariableObserver observer);

	/** Notifies every observer, whether or not the value changed. */
	void fireChangeEvent();

	/**
	 * A value the user entered is not allowed. Its message is shown to the user as it is.
	 */
	class InvalidValueException extends RuntimeException {
		public InvalidValueException(String message) {
			super(message);
		}
	}
}
