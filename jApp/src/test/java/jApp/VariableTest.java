/*
 * Tests saving and loading Variables by name, the clamping and validation codes of DoubleVariable
 * and LongVariable, and that setValue fires and booleanValue casts.
 */
package jApp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class VariableTest {

    @Test
    void variablesAreWrittenAndReadBackByName() throws Exception {
        Hashtable<String, Variable> saved = new Hashtable<>();
        saved.put("LENGTH", new DoubleVariable(12.5));
        saved.put("COUNT", new LongVariable(7));
        saved.put("NAME", new StringVariable("abc"));
        // This name is absent from the loaded map; its value is still read from the stream and
        // skipped, which keeps the following entries aligned.
        saved.put("UNKNOWN_ON_LOAD", new BooleanVariable(true));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            Variable.writeVariables(out, saved);
        }

        Hashtable<String, Variable> loaded = new Hashtable<>();
        DoubleVariable length = new DoubleVariable(0);
        LongVariable count = new LongVariable(0);
        StringVariable name = new StringVariable("default");
        // Not in the file, so readVariables never touches it and it keeps its value.
        StringVariable notInFile = new StringVariable("kept");
        loaded.put("LENGTH", length);
        loaded.put("COUNT", count);
        loaded.put("NAME", name);
        loaded.put("NOT_IN_FILE", notInFile);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            Variable.readVariables(in, loaded);
        }
        assertEquals(12.5, length.doubleValue());
        assertEquals(7, count.intValue());
        assertEquals("abc", name.stringValue());
        assertEquals("kept", notInFile.stringValue());
    }

    @Test
    void readingSkipsAValueTheVariableRefuses() throws Exception {
        Hashtable<String, Variable> saved = new Hashtable<>();
        // The test expects BooleanVariable to refuse a string; readVariables catches the
        // RuntimeException, prints it and goes on, so FLAG stays true and N still becomes 3.
        saved.put("FLAG", new StringVariable("not a boolean"));
        saved.put("N", new LongVariable(3));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            Variable.writeVariables(out, saved);
        }
        Hashtable<String, Variable> loaded = new Hashtable<>();
        BooleanVariable flag = new BooleanVariable(true);
        LongVariable n = new LongVariable(0);
        loaded.put("FLAG", flag);
        loaded.put("N", n);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            Variable.readVariables(in, loaded);
        }
        assertTrue(flag.booleanValue());
        assertEquals(3L, n.longValue());
    }

    @Test
    void doubleVariableClampsAndNamesTheCause() {
        // Built at 50 with the range 0 to 10, the value starts clamped to 10, and a set of -3
        // becomes 0.
        DoubleVariable v = new DoubleVariable(50, 0, 10);
        assertEquals(10.0, v.doubleValue());
        v.setValue(-3.0);
        assertEquals(0.0, v.doubleValue());
        // Validation codes: 0 accepted, 1 not a number (null here), 2 below the minimum, 3 above
        // the maximum; valueEquals is expected to match Integer 0 against the stored 0.0.
        assertEquals(0, v.validate(5.0));
        assertEquals(1, v.validate(null));
        assertEquals(2, v.validate(-1.0));
        assertEquals(3, v.validate(11.0));
        assertTrue(v.valueEquals(Integer.valueOf(0)));
    }

    @Test
    void longVariableClampsTakesAnyNumberAndNamesTheCause() {
        LongVariable v = new LongVariable(1, 2, 9);
        assertEquals(2L, v.longValue());
        // 20.0 clamps to 9, and the test expects Integer 4 to be stored as Long 4.
        v.setValue(Double.valueOf(20.0));
        assertEquals(9L, v.longValue());
        v.setValue(Integer.valueOf(4));
        assertEquals(Long.valueOf(4), v.getValue());
        assertTrue(v.valueEquals(Integer.valueOf(4)));
        assertEquals(0, v.validate(5L));
        assertEquals(1, v.validate("5"));
        assertEquals(2, v.validate(1));
        assertEquals(3, v.validate(10));
        // With the bounds given as 10 then 3, the test expects 3.
        assertEquals(3L, new LongVariable(7, 10, 3).longValue());
    }

    @Test
    void setValueAlwaysFiresAndBooleanValueRefusesOtherTypes() {
        Variable v = new Variable("x");
        int[] fired = {0};
        v.addChangeListener(e -> fired[0]++);
        v.setValue("x");
        v.setValue(null);
        assertEquals(3, fired[0]);
        // booleanValue casts the value to Boolean, so a String throws ClassCastException.
        assertThrows(ClassCastException.class, () -> new Variable("yes").booleanValue());
    }
}
