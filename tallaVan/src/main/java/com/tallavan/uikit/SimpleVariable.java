package com.tallavan.uikit;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * A variable that holds its value itself, optionally restricted to a set of allowed values.
 */
public class SimpleVariable<T> implements Variable<T> {
	private T m_Value;
	private final List<T> m_AllowedValues;
	/**
	 * Observers are called in the order they registered.
	 */
	private final LinkedList<VariableObserver> m_Observers = new LinkedList<VariableObserver>();

	public SimpleVariable(T value) {
		m_Value = value;
		m_AllowedValues = null;
	}

	/**
	 * validate accepts only the allowed values, e.g. (false, false, true) for a boolean.
	 */
	@SafeVarargs
	public SimpleVariable(T value, T... allowedValues) {
		m_Value = value;
		// The list is a fixed-size view of the varargs array, e.g. [false, true] for (false,
		// false, true).
		m_AllowedValues = Arrays.asList(allowedValues);
	}

	@Override
	public T getValue() {
		return m_Value;
	}

	@Override
	public void setValue(T value) {
		// An equal value notifies nobody. This also ends the loop of a combo box whose selection,
		// set by its observer, fires its action listener again.
		if ( Objects.equals(m_Value, value) ) {
			return;
		}
		// setValue does not validate. Callers call validate before setting.
		m_Value = value;
		fireChangeEvent();
	}

	@Override
	public void validate(T value) {
		if ( m_AllowedValues != null && m_AllowedValues.contains(value) == false ) {
			throw new InvalidValueException("Value must be one of "+m_AllowedValues);
		}
	}

	@Override
	public void addObserver(VariableObserver observer) {
		m_Observers.add(observer);
		// The new observer runs at once, so a bound widget shows the current value immediately.
		observer.valueChanged(this);
	}

	@Override
	public void fireChangeEvent() {
		// An observer must not add observers to this variable while it is being notified, or the
		// LinkedList iterator throws ConcurrentModificationException.
		for ( VariableObserver observer : m_Observers ) {
			observer.valueChanged(this);
		}
	}
}
