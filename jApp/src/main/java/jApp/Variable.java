package jApp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * A value that dialogs, menus and documents share. Every change fires a change event, and a change
 * made while a ModalDialog is open is first saved in it, so Cancel can restore the old value.
 */
public class Variable extends Changeable implements ValueInterface, Serializable {

    static final long serialVersionUID = 1L;

    /**
     * May be null; the numeric and boolean getters then throw NullPointerException.
     */
    private Object m_Value;

    public Variable() {
    }

    public Variable(Object value) {
        m_Value = value;
    }

    public Object getValue() {
        return m_Value;
    }

    /**
     * Always fires, also when the value is equal or null, so listeners may use it to rebuild.
     */
    public void setValue(Object value) {
        // The top dialog saves before m_Value changes, so it records the old value for Cancel.
        ModalDialog top = ModalDialog.getTopModalDialog();
        if (top != null)
            top.saveVariableValue(this);
        m_Value = value;
        fireChangeEvent();
    }

    public String stringValue() {
        return m_Value == null ? null : m_Value.toString();
    }

    /**
     * Throws ClassCastException when the value is no Boolean.
     */
    public boolean booleanValue() {
        return ((Boolean) m_Value).booleanValue();
    }

    public double doubleValue() {
        // Accepts any Number, e.g. Integer 3 gives 3.0; other types throw ClassCastException.
        return ((Number) m_Value).doubleValue();
    }

    public int intValue() {
        // Truncates toward zero, e.g. Double 2.7 gives 2 and -2.7 gives -2.
        return ((Number) m_Value).intValue();
    }

    public long longValue() {
        return ((Number) m_Value).longValue();
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns 0 when value is accepted, else a cause code for showAlertDialog.
     */
    public int validate(Object value) {
        // The base class accepts every value.
        return 0;
    }

    public void showAlertDialog(int cause, Unit unit) {
    }

    public boolean valueEquals(Object value) {
        // Null-safe: a null value equals only null.
        return Objects.equals(m_Value, value);
    }

    /**
     * Writes the value of each variable under its name; the variables themselves are not written.
     */
    public static void writeVariables(ObjectOutputStream stream, Map vars) throws IOException {
        // The count comes first so readVariables knows how many name/value pairs follow. Keys must
        // be Strings and values Variables, or the casts throw.
        stream.writeInt(vars.size());
        Iterator i = vars.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            stream.writeUTF((String) entry.getKey());
            // The value must be Serializable, or writeObject throws NotSerializableException.
            stream.writeObject(((Variable) entry.getValue()).getValue());
        }
    }

    /**
     * Sets each value read to the variable registered under its name; unknown names are skipped and
     * a value that a variable refuses leaves it at its default.
     */
    public static void readVariables(ObjectInputStream stream, Map vars) throws IOException, ClassNotFoundException {
        int count = stream.readInt();
        for (int i = 0; i < count; i++) {
            String name = stream.readUTF();
            Object value = stream.readObject();
            // All pairs are read from the stream even when skipped, so the stream stays aligned
            // for what follows.
            Variable variable = (Variable) vars.get(name);
            if (variable == null)
                continue;
            try {
                variable.setValue(value);
            } catch (RuntimeException e) {
                System.err.println("Variable " + name + " not read: " + e);
            }
        }
    }

}
