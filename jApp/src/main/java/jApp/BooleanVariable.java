/*
 * Holds a Boolean, false by default; setValue(Object) unboxes its argument, so a non-Boolean value
 * throws ClassCastException, and validate returns 0 for every value.
 */
package jApp;

public class BooleanVariable extends Variable {

    static final long serialVersionUID = 1;

    public BooleanVariable(boolean v) {
        super(new Boolean(v));
    }

    public BooleanVariable() {
        super(new Boolean(false));
    }

    public void setValue(boolean value) {
        super.setValue(new Boolean(value));
    }

    public void setValue(Object value) {
        setValue(((Boolean)value).booleanValue());
    }

    public int validate(Object value) {
        return 0;
    }

}
