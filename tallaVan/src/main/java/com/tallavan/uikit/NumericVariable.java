package com.tallavan.uikit;

/**
 * A variable that holds a Number, optionally limited to [min, max]. It is typed Object so that
 * derived views (UIKitInstance.divide, multiply) can override getValue and setValue.
 */
public class NumericVariable extends SimpleVariable<Object> {
	private final Number m_Min;
	private final Number m_Max;

	public NumericVariable(Number value) {
		this(value, null, null);
	}

	public NumericVariable(Number value, Number min, Number max) {
		super(value);
		m_Min = min;
		m_Max = max;
	}

	@Override
	public void validate(Object value) {
		// Null is not a Number, so validate rejects null.
		if ( value instanceof Number == false ) {
			throw new InvalidValueException("Not a number: "+value);
		}
		double d = ((Number) value).doubleValue();
		// Compared as doubles. With (1, 0, 4), 4 is accepted and 4.5 is rejected.
		if ( m_Min != null && (d < m_Min.doubleValue() || d > m_Max.doubleValue()) ) {
			throw new InvalidValueException("Value must be between "+m_Min+" and "+m_Max);
		}
	}
}
