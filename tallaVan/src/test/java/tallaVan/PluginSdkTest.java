/*
 * Uses the plugin SDK on the event thread with documents made by the test session. Text fields and
 * a combo box are bound to variables, and what is typed is checked against the variables and
 * against the error handler, which gets each refused entry. dialogOpened and dialogClosed bracket
 * edits to keep or undo them; Example1's variable and new plugin variables test lookup by name;
 * lines built through the document proxy are read back as shapes.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.tallavan.elements.Document;
import com.tallavan.elements.Element;
import com.tallavan.elements.Line;
import com.tallavan.math2d.Math2d;
import com.tallavan.plugin.Plugin;
import com.tallavan.plugins.example1.Example1;
import com.tallavan.uikit.ErrorHandler;
import com.tallavan.uikit.NumericVariable;
import com.tallavan.uikit.SimpleVariable;
import com.tallavan.uikit.TextField;
import com.tallavan.uikit.UIKitInstance;
import com.tallavan.uikit.Variable;

import jApp.Point2d;
import tallaVan.e2.LineShape;

/**
 * The plugin SDK as the built-in plugins use it on a document: variables bound to text fields,
 * plugin variables, and lines added through the document proxy.
 */
class PluginSdkTest
{
    /** Types the text into the field and presses Enter. */
    private static void type(TextField field, String text)
    {
        ((JTextField) field).setText(text);
        ((JTextField) field).postActionEvent();
    }

    @Test
    void textFieldsBoundToVariablesTakeTypedValuesAndRefuseBadOnes() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        // Each refusal is kept as field, exception, variable and typed text, and checked once the
        // event-thread work is done.
        List<Object[]> refused = new ArrayList<Object[]>();
        UIKitInstance kit = new UIKitInstance();
        ErrorHandler old = kit.getErrorHandler();
        // The handler is set through a new UIKitInstance yet receives errors from fields made by
        // the static factories, so it is shared, which is why the old one is restored in finally.
        kit.setErrorHandler((field, e, v, value) -> refused.add(new Object[] { field, e, v, value }));
        try
        {
            TestSession.onEventThread(() -> {
                // Example1's variable, bound to two fields as Example1.onAct binds it to three
                Variable testVar = doc.getPluginByClassName(Example1.class.getName()).getVariable("test_var");
                TextField first = UIKitInstance.newTextField(testVar, 12f, 10);
                TextField second = UIKitInstance.newTextField(testVar, 12f, 10);
                assertEquals("1.0000", second.getFieldText());
                // Clearing the flag first means the dirty check below can only come from the typed
                // value.
                doc.markNotDirty();
                type(first, "2.5");
                assertEquals(2.5, testVar.getValue());
                assertEquals("2.5000", second.getFieldText());
                assertTrue(doc.isDirty(), "a changed plugin variable marks its document dirty");

                // Starts at 1; the refusal message checked at the end gives its range as 0 to 4.
                NumericVariable limited = new NumericVariable(1, 0, 4);
                TextField field = UIKitInstance.newTextField(limited, 12f, 10);
                type(field, "7");
                // Both entries are refused, 7 as out of range and x as not a number; the variable
                // keeps 1 and the field goes back to showing it.
                type(field, "x");
                assertEquals(1, limited.getValue());
                assertEquals("1", field.getFieldText());
                type(field, "3");
                assertEquals(3, limited.getValue());
                return null;
            });
        }
        finally
        {
            kit.setErrorHandler(old);
        }
        // The two refusals arrive in typing order: the range error, carrying 7 as its value, then
        // the parse error.
        assertEquals(2, refused.size());
        for (Object[] r : refused)
            assertInstanceOf(Variable.InvalidValueException.class, r[1]);
        assertEquals("Value must be between 0 and 4", ((Exception) refused.get(0)[1]).getMessage());
        assertEquals("7", refused.get(0)[3]);
        assertEquals("Bad value entered", ((Exception) refused.get(1)[1]).getMessage());
    }

    @Test
    void okInADialogKeepsTheLastValueEnteredAndCancelRestoresTheOld() throws Exception
    {
        TestSession.onEventThread(() -> {
            // the G-code dialog's units and a plugin's text, each edited more than once
            Variable units = new NumericVariable(1.);
            Variable text = new SimpleVariable<String>("");
            // The combo maps mm to 1.0 and inch to 25.4, so its selected index decides the value
            // stored in units.
            JComboBox<?> combo = (JComboBox<?>) UIKitInstance.newComboBox(units, new String[] { "mm", "inch" }, new Double[] { 1., 25.4 });
            TextField field = UIKitInstance.newTextField(text, 12f, 10);
            UIKitInstance.dialogOpened();
            combo.setSelectedIndex(1);
            combo.setSelectedIndex(0);
            type(field, "first");
            type(field, "second");
            // OK keeps the last edit of each control: inch then mm leaves 1.0, and of the two
            // typed texts only second stays.
            UIKitInstance.dialogClosed(true);
            assertEquals(1., units.getValue());
            assertEquals("second", text.getValue());

            // Cancel puts back the values held when the dialog opened
            UIKitInstance.dialogOpened();
            combo.setSelectedIndex(1);
            type(field, "third");
            UIKitInstance.dialogClosed(false);
            assertEquals(1., units.getValue());
            assertEquals("second", text.getValue());
            return null;
        });
    }

    @Test
    void aSelectedRadioButtonClickedAgainStaysSelected() throws Exception
    {
        TestSession.onEventThread(() -> {
            // The variable already holds a, the button's own value, so it starts selected; a plain
            // JRadioButton with no group would turn off when clicked again.
            JRadioButton radio = (JRadioButton) UIKitInstance.newRadioButton(new SimpleVariable<String>("a"), "A", "a");
            radio.doClick();
            assertTrue(radio.isSelected());
            return null;
        });
    }

    @Test
    void getVariableReturnsTheSameVariableOnLaterCalls() throws Exception
    {
        Plugin plugin = TestSession.newDocument().getPluginByClassName(Example1.class.getName());
        // created by Example1.onLoad with 1.0; a later default is ignored
        Variable number = plugin.getVariable("test_var", 9.);
        // The existing variable is numeric, as onLoad made it from 1.0.
        assertInstanceOf(NumericVariable.class, number);
        assertSame(number, plugin.getVariable("test_var", 9.));
        assertEquals(1.0, number.getValue());

        Variable text = plugin.getVariable("probe_text", "a");
        // A String default makes a variable that is not numeric; the later calls, with another
        // default or none, return that same one.
        assertFalse(text instanceof NumericVariable);
        assertSame(text, plugin.getVariable("probe_text", "b"));
        assertSame(text, plugin.getVariable("probe_text"));
        assertEquals("a", text.getValue());
    }

    @Test
    void linesMadeThroughTheDocumentProxyJoinTheDocument() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            Document proxy = doc.getDocumentProxy();
            // The true argument asks for a closed line, which the checks below read back as a
            // closed three-point path.
            Line triangle = proxy.newLineElement(proxy.getCurrentLineStyle(), true,
                Math2d.point2d(10, 20), Math2d.point2d(110, 20), Math2d.point2d(60, 90));
            proxy.addElement(triangle);
            // adds an open line with a new style on LAYER-1
            ((Example1) doc.getPluginByClassName(Example1.class.getName())).example2();

            // The elements are copied out so their count and order can be asserted: the triangle
            // added first, then Example1's line.
            List<Element> seen = new ArrayList<Element>();
            for (Element e : proxy.getElements())
                seen.add(e);
            assertEquals(2, seen.size());
            assertSame(triangle, seen.get(0));
            LineShape shape = (LineShape) triangle;
            assertTrue(shape.isClosedPath());
            assertEquals(3, shape.getPointCount());
            // The proxy's line is a LineShape, so its points can be read back through the shape.
            assertEquals(new Point2d(110, 20), shape.getPoint(1));
            assertSame(doc.getCurrentLayer(), shape.getLayer());

            LineShape line = (LineShape) seen.get(1);
            assertFalse(line.isClosedPath());
            assertEquals(new Point2d(100, 100), line.getPoint(1));
            assertSame(doc.getShapeSpace().getLayer("LAYER-1"), line.getLayer());
            return null;
        });
    }
}
