/*
 * Builds drawings on the event thread, writes them as DXF with DXFExporter and reads DXF back with
 * DXFImporter into a fresh document, then compares the top-level shapes by position. The first
 * test round-trips lines, a circle, an arc and two-line text. The second counts the entity types
 * written under each export option. The third reads a hand-written DXF file. The helpers convert
 * millimetres to document units, split exported files into group-code/value pairs and compare
 * points, dashes and arc ends within tolerances.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jApp.Point2d;
import jApp.Unit;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.TextPrimitive;
import tallaVan.dialogs.DXFExportParametersDialog;

/**
 * DXF export and import through the exporter's and importer's file methods, which the Tools menu
 * items reach after their file dialogs (exportFile/importFile with their progress dialogs, or
 * outputDXF/inputDXFfile, the tasks those run).
 */
class DxfExportImportTest
{
    /**
     * One millimetre in document units; every coordinate given to mm() is multiplied by it, so a
     * whole test can be written in millimetres.
     */
    private static final double MM = Unit.MM.convertFrom(1);

    @Test
    void exportedDrawingImportsWithItsGeometryLayersAndLineStyles() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        File file = tempFile();
        // Shapes are built and exported on the event thread. The checks below pair original and
        // imported shapes by position, so this insertion order (line, polyline, circle, arc, text)
        // is the order expected back.
        List<DraftShape> original = TestSession.onEventThread(() -> {
            Layer parts = new Layer("PARTS", doc.getShapeSpace());
            Layer base = doc.getCurrentLayer();
            insert(doc, base, line(doc.m_ObjectLine, false, 10, 20, 60, 20));
            // A closed three-point polyline on a second layer with a second line style, so a new
            // layer, a new style and the closed flag all have to survive.
            insert(doc, parts, line(doc.m_HiddenLine, true, 10, 50, 60, 50, 60, 90));
            CircleShape circle = new CircleShape(doc.m_ObjectLine);
            // The circle is given its centre and a point on it, so its radius is the 20 mm
            // distance from (100,100) to (100,120), which is checked at the import.
            circle.set(mm(100, 100), mm(100, 120));
            insert(doc, parts, circle);
            ArcShape arc = new ArcShape(doc.m_CenterLine);
            // The centre is (150,100), the radius 20 mm, the start angle 0 and the sweep a quarter
            // turn, so the ends are (170,100) and (150,120), as assertEndsEqual expects.
            arc.set(mm(150, 100), 20 * MM, 0, Math.PI / 2);
            insert(doc, base, arc);
            TextPrimitive text = new TextPrimitive(mm(30, 150));
            // The embedded newline makes the importer return two text shapes, which is why the
            // imported count is one more than the original count.
            text.insertString("Hello\nWorld", "Helvetica", 12);
            insert(doc, base, text);
            // exportFile is the menu path with its progress dialog, and it reports completion
            // through the message that is checked below.
            new DXFExporter(doc).exportFile(file);
            return shapes(doc);
        });

        // A second, empty document, so every layer and line style the import needs must be created
        // by the importer itself.
        tallaVanDocument copy = TestSession.newDocument();
        List<DraftShape> imported = TestSession.onEventThread(() -> {
            new DXFImporter(copy).importFile(file);
            return shapes(copy);
        });
        List<String> messages = TestSession.takeMessages();
        assertTrue(messages.contains("DXF-Export: DXP-Export completed."), messages.toString());
        assertTrue(messages.contains("DXF-Import: DXP-Input completed."), messages.toString());
        // each line of the text comes back as a text of its own
        assertEquals(original.size() + 1, imported.size());
        // The loop covers only the five originals; the sixth imported shape, the second text line,
        // is checked on its own at the end.
        for (int i = 0; i < original.size(); i++)
        {
            DraftShape a = original.get(i);
            DraftShape b = imported.get(i);
            assertSame(a.getClass(), b.getClass());
            assertEquals(a.getLayer().getName(), b.getLayer().getName());
            // The layer must be the very instance registered in the copy's shape space, not a
            // separate Layer that only has the same name.
            assertSame(copy.getShapeSpace().getLayer(a.getLayer().getName()), b.getLayer());
            if (a instanceof PrimitiveShape && ((PrimitiveShape) a).getLineStyle() != null)
            {
                LineStyle sa = ((PrimitiveShape) a).getLineStyle();
                LineStyle sb = ((PrimitiveShape) b).getLineStyle();
                // Only a name prefix is required, because the importer may append a number to a
                // style name (the third test gets "DASHED1" from "DASHED").
                assertTrue(sb.getName().startsWith(sa.getName()), sb.getName());
                assertDashes(sa.getDashes(), sb.getDashes());
                assertSame(sb, copy.getShapeSpace().getLineStyle(sb.getName()));
            }
        }
        assertLine((LineShape) original.get(0), (LineShape) imported.get(0));
        assertLine((LineShape) original.get(1), (LineShape) imported.get(1));
        CircleShape c = (CircleShape) imported.get(2);
        assertPoint(mm(100, 100), c.getCenter());
        assertEquals(20 * MM, c.getRadius(), 1e-6);
        ArcShape a = (ArcShape) imported.get(3);
        assertPoint(mm(150, 100), a.getCenter());
        assertEquals(20 * MM, a.getRadius(), 1e-6);
        // The sweep is compared in magnitude only, and assertEndsEqual accepts the ends in either
        // order, so an arc that comes back running the other way still passes.
        assertEquals(Math.PI / 2, Math.abs(a.getArcAngle()), 1e-6);
        assertEndsEqual(List.of(mm(170, 100), mm(150, 120)), a);
        TextPrimitive t = (TextPrimitive) imported.get(4);
        assertEquals("Hello", t.getText());
        assertPoint(mm(30, 150), t.getPosition());
        t = (TextPrimitive) imported.get(5);
        assertEquals("World", t.getText());
        // one line of the 12 pt font further down the page
        assertEquals(30 * MM, t.getPosition().x, 0.01);
        assertEquals(150 * MM + 12, t.getPosition().y, 2);
    }

    @Test
    void exportOptionsChooseTheShapesAndHowLinesAreWritten() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            DXFExportParametersDialog options = doc.m_DXFExportParametersDialog;
            Layer parts = new Layer("PARTS", doc.getShapeSpace());
            insert(doc, parts, line(doc.m_ObjectLine, true, 10, 50, 60, 50, 60, 90));
            CircleShape circle = new CircleShape(doc.m_ObjectLine);
            circle.set(mm(100, 100), mm(100, 120));
            insert(doc, doc.getCurrentLayer(), circle);
            TextPrimitive text = new TextPrimitive(mm(30, 150));
            text.insertString("Hi", "Helvetica", 12);
            insert(doc, doc.getCurrentLayer(), text);

            // With the default options the closed three-point polyline is written as one
            // LWPOLYLINE.
            assertEquals(List.of("LWPOLYLINE", "CIRCLE", "TEXT"), entities(doc));
            options.m_LineMode.setValue(DXFExporter.LINES_AS_LINE);
            // Written as separate LINE entities, the closed three-point polyline becomes three
            // segments, the closing segment included.
            assertEquals(List.of("LINE", "LINE", "LINE", "CIRCLE", "TEXT"), entities(doc));
            options.m_LineMode.setValue(DXFExporter.LINES_AS_POLYLINE);
            // The old-style POLYLINE form writes one VERTEX per point (three here, no repeated
            // first point) and ends with SEQEND.
            assertEquals(List.of("POLYLINE", "VERTEX", "VERTEX", "VERTEX", "SEQEND", "CIRCLE", "TEXT"), entities(doc));
            // Each option is set back to its default before the next one is tried, so every
            // expected list depends on a single setting.
            options.m_LineMode.setValue(DXFExporter.LINES_AUTOMATIC);

            options.m_ExplodeMode.setValue(DXFExporter.EXPLODE_EVERYTHING);
            // Exploding everything leaves two LWPOLYLINE entities for the three shapes.
            assertEquals(List.of("LWPOLYLINE", "LWPOLYLINE"), entities(doc));
            options.m_ExplodeMode.setValue(DXFExporter.EXPLODE_WHEN_NECESSARY);

            parts.setVisible(false);
            options.m_ExportWhat.setValue(DXFExporter.EXPORT_VISIBLE_LAYERS);
            // With PARTS hidden, exporting only visible layers drops the polyline that lives on
            // it.
            assertEquals(List.of("CIRCLE", "TEXT"), entities(doc));
            doc.getSelection().add(circle);
            options.m_ExportWhat.setValue(DXFExporter.EXPORT_SELECTION_ONLY);
            assertEquals(List.of("CIRCLE"), entities(doc));
            // Clearing the selection leaves no selection behind in the document for later code.
            doc.getSelection().clear();
            return null;
        });
    }

    @Test
    void importReadsBulgesBlocksLayerStatesAndTheLinetypeScale() throws Exception
    {
        File file = tempFile();
        // Each DXF group code and its value are separate lines. The final empty string makes the
        // file end with a newline. $LTSCALE 2.0 doubles the DASHED pattern (10 and -5 become 20 mm
        // and 10 mm dashes). The OFF layer has a negative colour number and the FROZEN layer has
        // flag 1. The bulge of 1.0 between (0,0) and (20,0) makes a half circle with radius 10
        // around (10,0).
        Files.write(file.toPath(), String.join("\n",
            "0", "SECTION", "2", "HEADER", "9", "$LIMMIN", "10", "0.0", "20", "0.0", "9", "$LTSCALE", "40", "2.0", "0", "ENDSEC",
            "0", "SECTION", "2", "TABLES",
            "0", "TABLE", "2", "LTYPE", "70", "1",
            "0", "LTYPE", "2", "DASHED", "70", "0", "3", "- -", "72", "65", "73", "2", "40", "15.0", "49", "10.0", "49", "-5.0",
            "0", "ENDTAB",
            "0", "TABLE", "2", "LAYER", "70", "4",
            "0", "LAYER", "2", "0", "70", "0", "62", "7", "6", "CONTINUOUS",
            "0", "LAYER", "2", "WALLS", "70", "0", "62", "1", "6", "DASHED",
            "0", "LAYER", "2", "OFF", "70", "0", "62", "-3", "6", "CONTINUOUS",
            "0", "LAYER", "2", "FROZEN", "70", "1", "62", "2", "6", "CONTINUOUS",
            "0", "ENDTAB", "0", "ENDSEC",
            "0", "SECTION", "2", "BLOCKS",
            "0", "BLOCK", "8", "0", "2", "BOLT", "70", "0", "10", "5.0", "20", "5.0", "30", "0.0",
            "0", "CIRCLE", "8", "0", "10", "5.0", "20", "5.0", "30", "0.0", "40", "2.0",
            "0", "ENDBLK", "8", "0",
            "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LWPOLYLINE", "8", "WALLS", "90", "2", "70", "0", "10", "0.0", "20", "0.0", "42", "1.0", "10", "20.0", "20", "0.0",
            "0", "LINE", "8", "FROZEN", "10", "0", "20", "0", "30", "0", "11", "10", "21", "10", "31", "0",
            "0", "POINT", "8", "OFF", "10", "3", "20", "4", "30", "0",
            "0", "INSERT", "8", "WALLS", "2", "BOLT", "10", "50.0", "20", "30.0", "30", "0.0",
            "0", "INSERT", "8", "WALLS", "2", "BOLT", "10", "70.0", "20", "30.0", "30", "0.0",
            "0", "ENDSEC", "0", "EOF", "").getBytes(StandardCharsets.US_ASCII));

        tallaVanDocument doc = TestSession.newDocument();
        List<DraftShape> shapes = TestSession.onEventThread(() -> {
            // inputDXFfile is the import task itself, without the progress dialog that importFile
            // shows.
            new DXFImporter(doc).inputDXFfile(file);
            return shapes(doc);
        });
        // Four shapes are expected for five entities: the LINE on the FROZEN layer is expected not
        // to appear.
        assertEquals(4, shapes.size());

        ArcShape bulge = (ArcShape) shapes.get(0);
        assertEquals("WALLS", bulge.getLayer().getName());
        assertPoint(dxf(doc, 10, 0), bulge.getCenter());
        assertEquals(10 * MM, bulge.getRadius(), 1e-6);
        // The point halfway along the arc tells which side of the chord it bulges to: for a
        // positive bulge from (0,0) to (20,0) it is (10,-10).
        double middle = bulge.getAngle() + bulge.getArcAngle() / 2;
        assertPoint(dxf(doc, 10, -10), bulge.getCenter().add(new Point2d(Math.cos(middle), Math.sin(middle)).scale(bulge.getRadius())));
        LineStyle dashed = bulge.getLineStyle();
        assertEquals("DASHED1", dashed.getName());
        assertDashes(new double[] { 20 * MM, 10 * MM }, dashed.getDashes());

        ReferenceMark point = (ReferenceMark) shapes.get(1);
        assertPoint(dxf(doc, 3, 4), point.getPoint());
        // The layer with a negative colour number arrives hidden, while WALLS, with a positive
        // colour number, stays visible.
        assertFalse(point.getLayer().isVisible());
        assertTrue(doc.getShapeSpace().getLayer("WALLS").isVisible());

        // Each INSERT becomes a group holding the block's shapes. The block's circle at (5,5) with
        // base point (5,5), inserted at (50,30), ends up centred at (50,30).
        CircleShape bolt = (CircleShape) ((Iterable<DraftShape>) shapes.get(2)).iterator().next();
        assertEquals("WALLS", bolt.getLayer().getName());
        assertPoint(dxf(doc, 50, 30), bolt.getCenter());
        assertEquals(2 * MM, bolt.getRadius(), 1e-6);
        // the same block inserted again
        bolt = (CircleShape) ((Iterable<DraftShape>) shapes.get(3)).iterator().next();
        assertPoint(dxf(doc, 70, 30), bolt.getCenter());
    }

    /** The entity types of the ENTITIES section the exporter writes for the document. */
    private static List<String> entities(tallaVanDocument doc) throws Exception
    {
        // outputDXF writes the file directly, without a dialog. The file is then read two lines at
        // a time as code/value pairs; the "i + 1 < size" bound ignores a trailing unpaired line.
        File file = tempFile();
        new DXFExporter(doc).outputDXF(file);
        List<String> lines = Files.readAllLines(file.toPath());
        List<String> entities = new LinkedList<String>();
        boolean inEntities = false;
        for (int i = 0; i + 1 < lines.size(); i += 2)
        {
            String value = lines.get(i + 1);
            // Only a code 2 whose value is ENTITIES starts the section; after that every code 0
            // names an entity until ENDSEC stops the scan.
            if (lines.get(i).equals("2") && value.equals("ENTITIES"))
                inEntities = true;
            else if (inEntities && lines.get(i).equals("0"))
            {
                if (value.equals("ENDSEC"))
                    break;
                entities.add(value);
            }
        }
        return entities;
    }

    private static File tempFile() throws Exception
    {
        File file = File.createTempFile("t-misc", ".dxf");
        // Each call makes its own temporary file, which is removed when the JVM exits.
        file.deleteOnExit();
        return file;
    }

    private static Point2d mm(double x, double y)
    {
        return new Point2d(x * MM, y * MM);
    }

    /** Where the importer puts a DXF point (mm in the document's coordinate system). */
    private static Point2d dxf(tallaVanDocument doc, double x, double y)
    {
        // The importer's points pass through the document's coordinate system, so the expected
        // values take the same route.
        return doc.getCoordinateSystem().toWCS(mm(x, y));
    }

    private static LineShape line(LineStyle style, boolean closed, double... xy)
    {
        LineShape line = new LineShape(style);
        // The xy values are read as x,y pairs; an odd count makes xy[i + 1] run past the end of
        // the array.
        for (int i = 0; i < xy.length; i += 2)
            line.addPoint(mm(xy[i], xy[i + 1]));
        if (closed)
            line.closePolyline();
        return line;
    }

    private static void insert(tallaVanDocument doc, Layer layer, DraftShape shape)
    {
        doc.insertNewShape(null, layer, shape, false, false);
    }

    private static List<DraftShape> shapes(tallaVanDocument doc)
    {
        List<DraftShape> shapes = new LinkedList<DraftShape>();
        // Only the root group's direct members are listed, so group members such as the block
        // circles stay inside their groups.
        for (DraftShape shape : doc.getShapeSpace().getRootGroup())
            shapes.add(shape);
        return shapes;
    }

    private static void assertLine(LineShape expected, LineShape actual)
    {
        assertEquals(expected.isClosedPath(), actual.isClosedPath());
        assertEquals(expected.getPointCount(), actual.getPointCount());
        for (int i = 0; i < expected.getPointCount(); i++)
            assertPoint(expected.getPoint(i), actual.getPoint(i));
    }

    private static void assertEndsEqual(List<Point2d> ends, ArcShape arc)
    {
        Point2d c = arc.getCenter();
        double r = arc.getRadius();
        Point2d start = c.add(new Point2d(Math.cos(arc.getAngle()), Math.sin(arc.getAngle())).scale(r));
        double e = arc.getAngle() + arc.getArcAngle();
        Point2d end = c.add(new Point2d(Math.cos(e), Math.sin(e)).scale(r));
        // The arc passes if its computed start and end match the two given points in either order,
        // 1e-6 apart at most.
        boolean same = start.distance(ends.get(0)) < 1e-6 && end.distance(ends.get(1)) < 1e-6;
        boolean swapped = start.distance(ends.get(1)) < 1e-6 && end.distance(ends.get(0)) < 1e-6;
        assertTrue(same || swapped, "arc from " + start + " to " + end);
    }

    private static void assertDashes(double[] expected, double[] actual)
    {
        // A null array or one with fewer than two entries counts as a solid line, and the two
        // forms are treated as equal.
        if (expected == null || expected.length < 2)
        {
            assertTrue(actual == null || actual.length < 2);
            return;
        }
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], actual[i], 0.01);
    }

    private static void assertPoint(Point2d expected, Point2d actual)
    {
        // Coordinates are compared within 0.01 document units, enough for rounding in the written
        // text.
        assertEquals(expected.x, actual.x, 0.01, "x of " + actual);
        assertEquals(expected.y, actual.y, 0.01, "y of " + actual);
    }
}
