/*
 * Drives the running application through TestSession to check its native document files. Documents
 * are filled on the event thread, written with writeToStream and reopened as File > Open does. The
 * reopened shapes (compared by class order, extents, layer and line style), layers, styles,
 * coordinate systems, grids, variables and window bounds must match what was written. Other tests
 * open a template, open deliberately damaged files and try to save after expiry. Each of these
 * empties the message queue before acting, so only the messages of that action are checked.
 * close() keeps at least one document open throughout.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;

import org.junit.jupiter.api.Test;

import com.tallavan.plugins.example1.Example1;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Unit;
import tallaVan.e2.ArcShape;
import tallaVan.e2.Arrow;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.Grid;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.HatchedArea;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.Segment;
import tallaVan.e2.SegmentType;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.Spline;
import tallaVan.e2.TextPrimitive;

/**
 * Native (.jdwg JSON) documents: New from template, writing a document with every element type
 * and opening it again as File > Open does, damaged files, and Save refused while expired.
 */
class FileDocumentTest
{
    @Test
    void newFromTemplateOpensDetachedUntitledCopy() throws Exception
    {
        tallaVanApplication app = TestSession.application();
        File template = new File(app.getTemplateDirName(), "ISO-A4.jdwg");
        assertTrue(template.isFile());
        // Empties the message queue so the check after the open sees only the messages this open
        // produced.
        TestSession.takeMessages();
        // With true, the template opens as a new document: it has no file, its window is titled
        // Untitled and it starts clean, as the assertions show.
        tallaVanDocument doc = TestSession.onEventThread(() -> (tallaVanDocument) app.tryOpenOldDocument(template.getPath(), true));
        assertNotNull(doc);
        assertNull(doc.getFile());
        assertEquals("Untitled", doc.getWindows().getFirst().getTitle());
        assertFalse(doc.isDirty());
        assertEquals("LAYER-1", doc.getCurrentLayer().getName());
        assertEquals("Paper (mm)", doc.getCoordinateSystem().getName());
        assertEquals("Red grid", doc.getGrid().getName());
        // The template has ten line styles of its own, all read from the file.
        assertEquals(10, doc.getShapeSpace().getLineStyles().size());
        assertFalse(TestSession.takeMessages().stream().anyMatch(m -> m.startsWith("Read Failed")));
        close(doc);
    }

    @Test
    void documentWithEveryElementTypeReadsBackAsWritten() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        // fill runs on the event thread, and the filled document is then written to a fresh
        // temporary directory.
        File file = writeToFile(TestSession.onEventThread(() -> fill(doc)));

        tallaVanDocument read = TestSession.openDocument(file, false);
        assertEquals(file, read.getFile());
        assertFalse(read.isDirty());
        List<DraftShape> before = shapes(doc), after = shapes(read);
        // Both documents must have the same shape classes in the same order, so the shapes can
        // then be compared index by index.
        assertEquals(names(before), names(after));
        for (int i = 0; i < before.size(); i++)
        {
            // Extents are taken without a transform and must agree within 1e-6 for every shape.
            assertExtents(before.get(i), after.get(i));
            assertEquals(layerName(before.get(i)), layerName(after.get(i)), names(before).get(i));
            // Only primitives that have a line style have one compared; other shapes skip the
            // style check.
            if (before.get(i) instanceof PrimitiveShape && ((PrimitiveShape) before.get(i)).getLineStyle() != null)
                assertStyle(((PrimitiveShape) before.get(i)).getLineStyle(), ((PrimitiveShape) after.get(i)).getLineStyle(), names(before).get(i));
        }
        assertEquals("Hello", ((TextPrimitive) find(after, TextPrimitive.class)).getText());
        ShapeGroup group = (ShapeGroup) find(after, ShapeGroup.class);
        // The group's two members were added after the group was inserted, so this checks that
        // later additions are written too.
        assertEquals(2, group.getShapes().size());
        // Index 1 picks the second LineShape at the root, the five-point closed polyline; the
        // first is the two-point line, and the group's line is not at the root.
        LineShape polyline = (LineShape) find(after, LineShape.class, 1);
        assertEquals(5, polyline.getPointCount());
        assertTrue(polyline.isClosedPath());

        Layer parts = read.getShapeSpace().getLayer("PARTS");
        assertEquals(new Color(0, 128, 255), parts.getColor());
        assertFalse(parts.isVisible());
        LineStyle custom = read.getShapeSpace().getLineStyle("Custom");
        assertEquals(Unit.MM.convertFrom(0.5), custom.getWidth(), 1e-9);
        // Dash values are stored as given, without unit conversion, so {4, 1} comes back exactly.
        assertArrayEquals(new double[] { 4, 1 }, custom.getDashes(), 1e-9);
        assertEquals(Color.magenta, custom.getColor());
        // "Hatch only" is used only by a hatch pattern, so it exists after reading only if styles
        // that no shape uses directly are written too.
        assertNotNull(read.getShapeSpace().getLineStyle("Hatch only"));

        CoordinateSystem ucs = read.getCoordinateSystem();
        assertEquals("Rotated", ucs.getName());
        assertEquals(Math.toRadians(30), ucs.getRotation(), 1e-9);
        assertEquals(new Point2d(10, 20), ucs.getOrigin());
        assertEquals(Unit.INCH, ucs.getWorldUnit());
        // Three coordinate systems: the one fill adds plus two that a new document already has, as
        // the count shows.
        assertEquals(3, ((LinkedList<?>) read.getCoordinateSystemsVariable().getValue()).size());
        Grid grid = read.getGrid();
        assertEquals("Fine", grid.getName());
        assertEquals(Unit.MM.convertFrom(1), grid.m_Spacing, 1e-9);
        assertEquals(Color.blue, grid.getColor());
        assertEquals(3, ((LinkedList<?>) read.getGridsVariable().getValue()).size());

        assertEquals("PARTS", read.m_CurrentLayer.getValue());
        assertEquals(Long.valueOf(2), read.m_CoordinateDisplayMode.getValue());
        // Document variables keep internal units, so 420 mm is compared after conversion.
        assertEquals(Unit.MM.convertFrom(420.0), (Double) read.getVariables().get("DOCUMENT_WIDTH").getValue(), 1e-9);
        assertEquals(Boolean.FALSE, read.getVariables().get("DOCUMENT_SHOW_BORDER").getValue());
        // made by Example1.onLoad before the file is read
        assertEquals(2.5, read.getPluginByClassName(Example1.class.getName()).getVariable("test_var").getValue());
        // The window bounds come back from the window state that fill stored in
        // XAPP_WINDOW_STATES.
        assertEquals(new java.awt.Rectangle(40, 50, 900, 700), read.getWindows().getFirst().getBounds());
        close(doc, read);
    }

    @Test
    void unstyledTextReadsBackWithoutANewlineAdded() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            TextPrimitive text = new TextPrimitive(new Point2d(30, 250));
            // Text inserted with a null attribute set has no style of its own; after reading, the
            // text must still be exactly "Hello", with no newline added.
            text.insertString("Hello", (AttributeSet) null); // no style of its own, as typed into the text editor
            doc.insertNewShape("Text", text);
            return null;
        });
        tallaVanDocument read = TestSession.openDocument(writeToFile(doc), false);
        assertEquals("Hello", ((TextPrimitive) find(shapes(read), TextPrimitive.class)).getText());
        close(doc, read);
    }

    @Test
    void damagedFileShowsReadFailedAndOpensUnderDamagedName() throws Exception
    {
        tallaVanApplication app = TestSession.application();
        tallaVanDocument doc = TestSession.newDocument();
        // The JSON of a fully filled document is the starting point for both damaged copies.
        String json = new String(Files.readAllBytes(writeToFile(TestSession.onEventThread(() -> fill(doc))).toPath()), StandardCharsets.UTF_8);

        // a shape referring to a layer the file does not have, and a file cut short
        for (String damaged : new String[] { json.replaceFirst("\"layer\" : 1", "\"layer\" : 99"), json.substring(0, json.length() - 20) })
        {
            // Each damaged copy gets its own directory, so the search below matches only the
            // document opened from this copy.
            File file = new File(Files.createTempDirectory("tallaVan-damaged").toFile(), "drawing.jdwg");
            Files.write(file.toPath(), damaged.getBytes(StandardCharsets.UTF_8));
            TestSession.takeMessages();
            // A failed read returns null, yet the application still opens a document under a
            // "(Damaged)" name, which the loop then finds.
            assertNull(TestSession.onEventThread(() -> app.tryOpenOldDocument(file.getPath(), false)));
            assertTrue(TestSession.takeMessages().contains("Read Failed: The document could not be read."));
            tallaVanDocument read = null;
            for (jApp.Document d : app.getDocuments())
                if (d.getFile() != null && d.getFile().getName().equals("(Damaged) drawing.jdwg") && d.getFile().getParentFile().equals(file.getParentFile()))
                    read = (tallaVanDocument) d;
            assertNotNull(read);
            assertEquals("(Damaged) drawing.jdwg", read.getWindows().getFirst().getTitle());
            // The damaged file on disk must be left exactly as it was written.
            assertEquals(damaged, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            close(read);
        }
        close(doc);
    }

    @Test
    void saveIsRefusedWhileRegistrationHasExpired() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        File file = writeToFile(doc);
        tallaVanDocument opened = TestSession.openDocument(file, false);
        byte[] before = Files.readAllBytes(file.toPath());
        // The bytes and the modification time are recorded so the checks can show that nothing was
        // written.
        long modified = file.lastModified();
        TestSession.takeMessages();

        TestSession.onEventThread(() -> {
            // Adding a line makes the document dirty, so Save has something to write.
            opened.insertNewShape("Line", new LineShape(opened.getLineStyle(), new Point2d(0, 0), new Point2d(50, 50)));
            opened.getSaveAction().actionPerformed(new ActionEvent(opened, ActionEvent.ACTION_PERFORMED, "save"));
            return null;
        });

        // The document stays dirty because the save was refused.
        assertTrue(opened.isDirty());
        String expired = "Registration Expired: The registration of this application has expired.\nSaving documents is not allowed.";
        assertTrue(TestSession.takeMessages().contains(expired));
        TestSession.onEventThread(() -> {
            // Export JSON from the Tools menu is refused with the same message.
            PluginFolderTest.toolsMenuItem(opened, "Export JSON...").doClick();
            return null;
        });
        assertTrue(TestSession.takeMessages().contains(expired));
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
        assertEquals(modified, file.lastModified());
        // The directory still holds only the original file, so the refusal left no other file
        // behind.
        assertEquals(Arrays.asList(file.getName()), Arrays.asList(file.getParentFile().list()));
        close(doc, opened);
    }

    /**
     * Gives the new document a shape of each kind, a second layer, a custom line style, another
     * coordinate system and grid, and sets variables (a window state among them, written as a
     * Java-serialized value) to values that differ from the defaults.
     */
    private static tallaVanDocument fill(tallaVanDocument doc)
    {
        // ls is the document's current style. custom has a 0.5 mm width, a {4, 1} dash pattern and
        // magenta, all checked after reading.
        LineStyle ls = doc.getLineStyle();
        LineStyle custom = new LineStyle("Custom", Unit.MM.convertFrom(0.5), new double[] { 4, 1 }, Color.magenta);
        Layer parts = new Layer("PARTS", doc.getShapeSpace());
        parts.setColor(new Color(0, 128, 255));
        // The hidden PARTS layer with its own colour tests that layer state is written.
        parts.setVisible(false);

        doc.insertNewShape("Line", new LineShape(custom, new Point2d(10, 10), new Point2d(100, 40)));
        doc.insertNewShape("Polyline", new LineShape(ls, new Point2d[] { new Point2d(0, 0), new Point2d(30, 0), new Point2d(30, 30),
            new Point2d(0, 30), new Point2d(-5, 15) }, true, new Arrow(8, 3), null));
        doc.insertNewShape("Arc", new ArcShape(ls, new Point2d(50, 50), Math.toRadians(10), Math.toRadians(120), 25, null, new Arrow(6, 2)));
        // This is the only shape placed on PARTS; the others go to the current layer.
        doc.insertNewShape("Circle", parts, new CircleShape(ls, new Point2d(200, 100), 15), false, false);
        doc.insertNewShape("Ellipse", new EllipseShape(ls, new Point2d(120, 200), new Point2d(160, 220), new Point2d(110, 220)));
        doc.insertNewShape("Elliptic arc", new EllipseArcShape(ls, new Point2d(220, 200), new Point2d(40, 0), new Point2d(0, 20),
            Math.toRadians(20), Math.toRadians(200)));
        doc.insertNewShape("Spline", new Spline(ls, new Segment[] { new Segment(0, 100, SegmentType.SPLINE_SEGMENT),
            new Segment(20, 140, SegmentType.SPLINE_SEGMENT), new Segment(60, 120, SegmentType.CONTROL_POINT),
            new Segment(90, 160, SegmentType.LINEAR_SEGMENT) }, false, null, null));
        TextPrimitive text = new TextPrimitive(new Point2d(30, 250));
        text.insertString("Hello", "SansSerif", 14);
        doc.insertNewShape("Text", text);
        GeneralPath path = new GeneralPath();
        path.moveTo(300, 300);
        path.lineTo(360, 300);
        path.quadTo(380, 330, 360, 360);
        path.curveTo(340, 380, 320, 380, 300, 360);
        path.closePath();
        doc.insertNewShape("Hatch", new HatchedArea(doc.getSelectedFillPattern(), path));
        LineStyle hatchOnly = new LineStyle("Hatch only", Unit.MM.convertFrom(0.1), null, Color.green);
        // This hatch pattern carries the "Hatch only" style, which no other shape uses.
        doc.insertNewShape("Hatch", new HatchedArea(new HatchPattern("Cross 30", new Point2d(0, 0), Math.toRadians(30), 8, hatchOnly),
            new GeneralPath(new java.awt.geom.Ellipse2D.Double(500, 100, 40, 30))));
        doc.insertNewShape("Mark", new ReferenceMark(new Point2d(5, 5), false));
        ShapeGroup group = new ShapeGroup(new Point2d(400, 400));
        doc.insertNewShape("Group", group);
        group.add(new LineShape(ls, new Point2d(400, 400), new Point2d(450, 420)));
        group.add(new CircleShape(custom, new Point2d(420, 420), 5));
        // The members were added after the group was inserted, so beInSpace is then given the
        // document's shape space and current layer.
        group.beInSpace(doc.getShapeSpace(), doc.getCurrentLayer());

        CoordinateSystem ucs = new CoordinateSystem(new Point2d(10, 20), Math.toRadians(30), CoordinateSystem.LEFT_HANDED, "Rotated",
            Unit.MM, 1.0, Unit.INCH, 2);
        ((LinkedList<CoordinateSystem>) doc.getCoordinateSystemsVariable().getValue()).add(ucs);
        doc.m_SelectedCoordinateSystem.setValue(ucs);
        Grid grid = new Grid("Fine", Grid.NORMAL, new Point2d(3, 4), 15, Unit.MM.convertFrom(1), 4, Color.blue);
        ((LinkedList<Grid>) doc.getGridsVariable().getValue()).add(grid);
        doc.m_SelectedGrid.setValue(grid);
        // The current layer is set by name, and its value is read back as "PARTS".
        doc.m_CurrentLayer.setValue("PARTS");
        doc.m_CoordinateDisplayMode.setValue(Long.valueOf(2));
        doc.getVariables().get("DOCUMENT_WIDTH").setValue(Unit.MM.convertFrom(420.0));
        doc.getVariables().get("DOCUMENT_SHOW_BORDER").setValue(Boolean.FALSE);
        doc.getPluginByClassName(Example1.class.getName()).getVariable("test_var").setValue(2.5);
        DraftWindow window = (DraftWindow) doc.getWindows().getFirst();
        window.setBounds(40, 50, 900, 700);
        // The window's state taken after setBounds is what carries its bounds through the file.
        doc.getVariables().get("XAPP_WINDOW_STATES").setValue(new LinkedList<Object>(Arrays.asList(window.getWindowState())));
        return doc;
    }

    /**
     * Writes the document as Save does once past the expiry check (tallaVanDocument.writeToStream).
     */
    private static File writeToFile(tallaVanDocument doc) throws Exception
    {
        // Each call writes into a new temporary directory, so the fixed name drawing.jdwg never
        // meets an earlier file.
        File dir = Files.createTempDirectory("tallaVan-files").toFile();
        File file = new File(dir, "drawing.jdwg");
        TestSession.onEventThread(() -> {
            // The stream is closed by try-with-resources before the file is returned and read.
            try (FileOutputStream out = new FileOutputStream(file))
            {
                doc.writeToStream(out);
            }
            return null;
        });
        return file;
    }

    /**
     * Closes documents opened here, but never the last one (closing that exits the program).
     */
    private static void close(tallaVanDocument... docs) throws Exception
    {
        tallaVanApplication app = TestSession.application();
        for (tallaVanDocument doc : docs)
            TestSession.onEventThread(() -> {
                // Documents are counted again for each one to close, so with two documents the
                // first closes and the count for the second then finds one.
                int open = 0;
                for (jApp.Document d : app.getDocuments())
                    open++;
                // When only one document is open this returns false and does not call
                // tryCloseDocument.
                return open > 1 && doc.tryCloseDocument();
            });
    }

    private static List<DraftShape> shapes(tallaVanDocument doc)
    {
        List<DraftShape> list = new ArrayList<DraftShape>();
        for (Iterator<?> it = doc.getShapeSpace().getRootGroup().iterator(); it.hasNext();)
            list.add((DraftShape) it.next());
        return list;
    }

    private static List<String> names(List<DraftShape> shapes)
    {
        List<String> names = new ArrayList<String>();
        for (DraftShape s : shapes)
            names.add(s.getClass().getSimpleName());
        return names;
    }

    private static DraftShape find(List<DraftShape> shapes, Class<?> type)
    {
        return find(shapes, type, 0);
    }

    private static DraftShape find(List<DraftShape> shapes, Class<?> type, int index)
    {
        // Matches are taken in list order and index of them are skipped; get() throws
        // NoSuchElementException when there are too few.
        return shapes.stream().filter(type::isInstance).skip(index).findFirst().get();
    }

    private static String layerName(DraftShape shape)
    {
        // A shape without a layer gives null, so two layerless shapes compare as equal.
        return shape.getLayer() == null ? null : shape.getLayer().getName();
    }

    private static void assertStyle(LineStyle expected, LineStyle actual, String what)
    {
        assertNotNull(actual, what);
        assertEquals(expected.getName(), actual.getName(), what);
        assertEquals(expected.getWidth(), actual.getWidth(), 1e-9, what);
        assertEquals(expected.getColor(), actual.getColor(), what);
        // Dash arrays must match exactly, and two null arrays count as equal.
        assertArrayEquals(expected.getDashes(), actual.getDashes(), what);
    }

    private static void assertExtents(DraftShape expected, DraftShape actual)
    {
        Rectangle2d e = expected.getExtents(new Transform2d(), false), a = actual.getExtents(new Transform2d(), false);
        String what = expected.getClass().getSimpleName();
        assertEquals(e.x1, a.x1, 1e-6, what);
        assertEquals(e.y1, a.y1, 1e-6, what);
        assertEquals(e.x2, a.x2, 1e-6, what);
        assertEquals(e.y2, a.y2, 1e-6, what);
    }
}
