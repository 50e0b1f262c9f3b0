/*
 * Holds a Double that setValue clamps into a minimum and maximum range, with both bounds
 * defaulting to the full double range. validate checks a candidate without changing it and returns
 * 0 or a cause code, which showAlertDialog turns into an error dialog. The bounds and format are
 * transient, so deserialization restores the unbounded defaults.
 */
package jApp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.Format;
import java.text.NumberFormat;

import javax.swing.JOptionPane;

public class DoubleVariable extends Variable {
    static final long serialVersionUID = 1;

    // Validation Causes
    private final static int VALUE_REQUIRED = 1;
    private final static int VALUE_SMALL = 2;
    private final static int VALUE_LARGE = 3;

    /**
     * Transient fields are rebuilt by readObject, since serialization does not restore them.
     */
    private transient Format m_Format = NumberFormat.getInstance();
    private transient double m_MinValue = -Double.MAX_VALUE;
    private transient double m_MaxValue = Double.MAX_VALUE;

    /**
     * Bounds given to the constructor are not saved, so after reading the range is again the full
     * double range.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	m_Format = NumberFormat.getInstance();
	m_MinValue = -Double.MAX_VALUE;
	m_MaxValue = Double.MAX_VALUE;
    }

    /**
     * With range [0, 10], -3 becomes 0, 12 becomes 10 and 5 is kept; NaN fails both comparisons
     * and passes through unchanged.
     */
    private double fixValue(double x) {
	if (x < m_MinValue)
	    return m_MinValue;
	if (x > m_MaxValue)
	    return m_MaxValue;
	return x;
    }

    /**
     * Any Number compares by its double value, so Integer 3 equals a stored 3.0; null and
     * non-Number values are never equal.
     */
    public boolean valueEquals(Object value) {
	if (value instanceof Number) {
	    Number num = (Number) value;
	    if (doubleValue() == num.doubleValue()) {
		return true;
	    }
	    return false;
	} else {
	    return false;
	}
    }

    public DoubleVariable(double v, double min, double max) {
	this();
	// An inverted range collapses to its maximum: (5, 10, 2) gives range [2, 2] and value 2. The
	// bounds are set before setValue so the first value is clamped too.
	if (min > max)
	    min = max;
	m_MinValue = min;
	m_MaxValue = max;
	setValue(v);
    }

    public DoubleVariable(double v) {
	this();
	setValue(v);
    }

    public DoubleVariable() {
	super(new Double(0));
    }

    public void setValue(double value) {
	super.setValue(new Double(fixValue(value)));
    }

    /**
     * Casts to Number, so a non-Number throws ClassCastException and null throws
     * NullPointerException; the value is then clamped by the double overload.
     */
    public void setValue(Object value) {
	setValue(((java.lang.Number) value).doubleValue());
    }

    /**
     * With a unit, the bound is converted and formatted in that unit; without one, the raw double
     * is printed. A cause of 0 or any other unknown code shows nothing.
     */
    public void showAlertDialog(int cause, Unit unit) {
	if (cause == VALUE_SMALL) {
	    String s;
	    if (unit != null)
		s = unit.getFormat().format(new Double(unit.convertTo(m_MinValue)));
	    else
		s = Double.toString(m_MinValue);
	    JOptionPane.showMessageDialog(null,
		    "Too small value entered,\nminimum allowed is " + s + ".",
		    "Invalid entry", JOptionPane.ERROR_MESSAGE);
	}

	if (cause == VALUE_LARGE) {
	    String s;
	    if (unit != null)
		s = unit.getFormat().format(new Double(unit.convertTo(m_MaxValue)));
	    else
		s = Double.toString(m_MaxValue);
	    JOptionPane.showMessageDialog(null,
		    "Too large value entered,\nmaximum allowed is " + s + ".",
		    "Invalid entry", JOptionPane.ERROR_MESSAGE);
	}
	
	if (cause == VALUE_REQUIRED) {
	    JOptionPane.showMessageDialog(null,
		    "A value is required.",
		    "Invalid entry", JOptionPane.ERROR_MESSAGE);
	}

    }

    /**
     * Returns 0 when the value is acceptable. null and non-Number values give VALUE_REQUIRED, and
     * bounds are checked without clamping.
     */
    public int validate(Object value) {
	if (value == null)
	    return VALUE_REQUIRED;
	if (!(value instanceof Number))
	    return VALUE_REQUIRED;
	double val = ((Number) value).doubleValue();
	if (val < m_MinValue)
	    return VALUE_SMALL;
	if (val > m_MaxValue)
	    return VALUE_LARGE;
	return 0;
    }

}
