/*
 * Keeps a long value inside bounds: each write goes through setValue(long), which clamps it with
 * fixValue and stores a Long in the base Variable. validate checks a candidate without storing it
 * and returns a cause code, which showAlertDialog turns into an error message. The bounds are
 * transient and are reset to the full long range on deserialization.
 */
package jApp;

import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JOptionPane;

/**
 * Long-valued variable clamped to [m_MinValue, m_MaxValue].
 */
public class LongVariable extends Variable {
    static final long serialVersionUID = 1;

    // Validation Causes
    private final static int VALUE_REQUIRED = 1;
    private final static int VALUE_SMALL = 2;
    private final static int VALUE_LARGE = 3;

    private transient long m_MinValue = Long.MIN_VALUE;
    private transient long m_MaxValue = Long.MAX_VALUE;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	m_MinValue = Long.MIN_VALUE;
	m_MaxValue = Long.MAX_VALUE;
    }

    /**
     * With bounds [0, 10], -5 gives 0, 12 gives 10 and 7 stays 7.
     */
    private long fixValue(long x) {
	if (x < m_MinValue)
	    return m_MinValue;
	if (x > m_MaxValue)
	    return m_MaxValue;
	return x;
    }

    /**
     * Compares through longValue, so a Double 3.7 matches a stored 3.
     */
    public boolean valueEquals(Object value) {
	return (value instanceof Number) && longValue() == ((Number) value).longValue();
    }

    public LongVariable(long v, long min, long max) {
	// The base gets a placeholder 0; setValue(v) below then stores v clamped to the new bounds.
	super(Long.valueOf(0));
	// A reversed range collapses to the single value max, as in DoubleVariable.
	if (min > max)
	    min = max;
	m_MinValue = min;
	m_MaxValue = max;
	setValue(v);
    }

    public LongVariable(long v) {
	super(Long.valueOf(0));
	setValue(v);
    }

    public void setValue(long value) {
	super.setValue(Long.valueOf(fixValue(value)));
    }

    /**
     * Takes any Number; throws ClassCastException for a non-Number.
     */
    public void setValue(Object value) {
	// longValue truncates before clamping, so 7.9 is stored as 7.
	setValue(((Number) value).longValue());
    }

    public void showAlertDialog(int cause, Unit unit) {
	if (cause == VALUE_SMALL)
	    JOptionPane.showMessageDialog(null, "Too small value entered,\nminimum allowed is " + m_MinValue + ".",
		    "Invalid entry", JOptionPane.ERROR_MESSAGE);
	if (cause == VALUE_LARGE)
	    JOptionPane.showMessageDialog(null, "Too large value entered,\nmaximum allowed is " + m_MaxValue + ".",
		    "Invalid entry", JOptionPane.ERROR_MESSAGE);
	if (cause == VALUE_REQUIRED)
	    JOptionPane.showMessageDialog(null, "A value is required.", "Invalid entry", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns 0 when acceptable; unlike setValue, an out-of-range value is reported, not clamped,
     * and null gives VALUE_REQUIRED.
     */
    public int validate(Object value) {
	if (!(value instanceof Number))
	    return VALUE_REQUIRED;
	long val = ((Number) value).longValue();
	if (val < m_MinValue)
	    return VALUE_SMALL;
	if (val > m_MaxValue)
	    return VALUE_LARGE;
	return 0;
    }

}
