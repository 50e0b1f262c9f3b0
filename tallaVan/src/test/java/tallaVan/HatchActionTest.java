/*
 * Drives the hatch action on the Swing event thread: each test builds outlines through the
 * polyline helper, selects them, fires the action, and inspects the hatched area it adds to the
 * shape list. The checks cover the area's layer, bounds, painted pixels, holes, stacking position
 * and undo. A last test paints a hatch pattern directly and checks which pixel rows its lines
 * reach. Each hatch run ends by clearing the selection, which keeps the shared pattern list from
 * hatching it again. All pixel comparisons go through one helper that paints onto the same white
 * 300 x 200 image.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;
import static tallaVan.TestSession.mm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import jApp.Point2d;
import jApp.Unit;
import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.FillPattern;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.HatchedArea;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;

/**
 * The hatch action, run on a selection as its toolbar button runs it.
 */
class HatchActionTest
{
    /**
     * Internal units per millimetre, taken from Unit.MM; it scales the arc radius, which the test
     * gives in millimetres.
     */
    private static final double MM = Unit.MM.convertFrom(1);

    @Test
    void hatchFillsTheSelectedOutlineWithTheSelectedPatternAndUndoes() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            // A closed 50 x 30 mm rectangle, inserted before the area exists.
            LineShape frame = polyline(doc, true, 10, 10, 60, 10, 60, 40, 10, 40);
            FillPattern hatch = shippedHatch();
            doc.setSelectedFillPattern(hatch);
            assertSame(hatch, doc.getSelectedFillPattern());
            select(doc, frame);
            hatch(doc);

            // The area is inserted ahead of its outline, so it is at index 0 and the frame follows
            // it.
            List<DraftShape> shapes = DrawToolsTest.shapes(doc);
            assertEquals(2, shapes.size());
            HatchedArea area = (HatchedArea) shapes.get(0);
            assertSame(doc.getCurrentLayer(), area.getLayer());
            assertEquals(frame.getShape().getBounds2D(), area.getShape().getBounds2D());
            int[] painted = pixels(g -> area.paint(g));
            // The area must paint exactly what its pattern paints when filled into the frame's
            // outline, pixel for pixel.
            assertArrayEquals(pixels(g -> hatch.paint(g, frame.getShape(), RenderContext.AS_NORMAL)), painted);
            // getRGB on the opaque RGB image returns white as 0xFFFFFFFF, which is -1, so this
            // requires at least one drawn pixel.
            assertNotEquals(0, Arrays.stream(painted).filter(p -> p != -1).count());

            // One undo removes the inserted area and leaves the frame as the only shape.
            doc.getUndoAction().actionPerformed(new ActionEvent(doc, 0, ""));
            assertEquals(List.of(frame), DrawToolsTest.shapes(doc));
            deselect(doc);
            return null;
        });
    }

    @Test
    void openOutlinesChainIntoOneAreaAndAnInnerLoopBecomesAHole() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            // The side runs from (50,80) to (100,0), against the chain's direction, and the shapes
            // are selected out of order, so the action has to chain and reverse them itself.
            LineShape bottom = polyline(doc, false, 0, 0, 100, 0);
            LineShape side = polyline(doc, false, 50, 80, 100, 0);
            ArcShape top = new ArcShape(doc.getLineStyle());
            // The centre is (25,40) and the radius is hypot(25,40). The start angle atan2(40,25)
            // puts the first end at (25+25, 40+40) = (50,80), and a sweep of PI ends at (25-25,
            // 40-40) = (0,0), bulging to the left.
            top.set(mm(25, 40), Math.hypot(25, 40) * MM, Math.atan2(40, 25), Math.PI);
            doc.insertNewShape("arc", top);
            CircleShape hole = new CircleShape(doc.getLineStyle());
            // A circle centred at (50,20) through (50,30), so its radius is 10, lying wholly
            // inside the triangle.
            hole.set(mm(50, 20), mm(50, 30));
            doc.insertNewShape("circle", hole);
            select(doc, side, hole, bottom, top);
            hatch(doc);

            Shape area = ((HatchedArea) DrawToolsTest.shapes(doc).get(0)).getShape();
            // (80,10) lies in the triangle and (10,40) in the arc's bulge. (50,20) is the hole's
            // centre. (90,60) lies right of the side, which crosses y = 60 at x = 62.5.
            assertTrue(area.contains(mm(80, 10).asPoint2D()));
            assertTrue(area.contains(mm(10, 40).asPoint2D()));
            assertFalse(area.contains(mm(50, 20).asPoint2D()));
            assertFalse(area.contains(mm(90, 60).asPoint2D()));
            return null;
        });
    }

    @Test
    void hatchGoesJustAboveTheLeadingGuidesOfTheCurrentLayer() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            // A guide drawn in the document's guide line style, inserted first so it leads the
            // shape list.
            LineShape guide = new LineShape(doc.m_GuideLine);
            guide.addPoint(mm(0, 25));
            guide.addPoint(mm(200, 25));
            doc.insertNewShape("guide", guide);
            LineShape first = polyline(doc, true, 10, 10, 60, 10, 60, 40);
            LineShape second = polyline(doc, true, 110, 10, 160, 10, 160, 40);
            // Only the second outline is selected, yet its area must land right after the guide,
            // ahead of the unselected first outline as well.
            select(doc, second);
            hatch(doc);

            List<DraftShape> shapes = DrawToolsTest.shapes(doc);
            assertSame(guide, shapes.get(0));
            assertTrue(shapes.get(1) instanceof HatchedArea);
            assertEquals(List.of(first, second), shapes.subList(2, 4));
            return null;
        });
    }

    @Test
    void hatchLinesRunThroughThePatternsOrigin() throws Exception
    {
        // level lines 10 apart through (0, 3): image rows 3, 13, 23, ...
        HatchPattern pattern = new HatchPattern("Offset", new Point2d(0, 3), 0, 10, new LineStyle("Thin", 0, null, Color.black));
        int[] painted = pixels(g -> pattern.paint(g, new Rectangle(0, 0, 300, 200), RenderContext.AS_NORMAL));
        // getRGB fills the array row by row with scansize 300, so y * 300 + 150 is column 150 of
        // row y.
        for (int y = 0; y < 200; y++)
            assertEquals(y % 10 == 3, painted[y * 300 + 150] != -1, "row " + y);
    }

    private static void hatch(tallaVanDocument doc)
    {
        // Checking that the action is enabled first makes a selection the action rejects fail
        // here, rather than later when no area is found.
        DraftAction action = doc.m_RuleSolver.m_HatchAction;
        assertTrue(action.isEnabled());
        action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, ""));
        deselect(doc);
    }

    /**
     * An open document left with a selection would hatch it again whenever the shared pattern
     * list changes (the fill combo runs the hatch action), so tests leave none behind.
     */
    private static void deselect(tallaVanDocument doc)
    {
        doc.getSelection().clear();
        // The change is fired explicitly after clear, in the same way select fires after its adds.
        doc.getSelection().fireSelectionChangedEvent();
    }

    /** A hatch (not the first, solid pattern) of the application's fill patterns. */
    private static FillPattern shippedHatch()
    {
        for (int i = 0; i < FillPatternsDialog.getFillPatterns().getSize(); i++)
            if (FillPatternsDialog.getFillPatterns().getElementAt(i) instanceof HatchPattern)
                return (FillPattern) FillPatternsDialog.getFillPatterns().getElementAt(i);
        // Reached only when the pattern list holds no HatchPattern; the caller then stores null as
        // the selected pattern.
        return null;
    }

    private static void select(tallaVanDocument doc, DraftShape... shapes)
    {
        for (DraftShape shape : shapes)
            doc.getSelection().add(shape);
        // A single event is fired after all the adds, so listeners see the whole selection at
        // once.
        doc.getSelection().fireSelectionChangedEvent();
    }

    private static LineShape polyline(tallaVanDocument doc, boolean closed, double... xy)
    {
        // xy holds x, y pairs in millimetres. An odd count throws, because the last x has no y.
        LineShape line = new LineShape(doc.getLineStyle());
        for (int i = 0; i < xy.length; i += 2)
            line.addPoint(mm(xy[i], xy[i + 1]));
        if (closed)
            line.closePolyline();
        // Inserted in the document's current line style; the shape name passed is only "polyline".
        doc.insertNewShape("polyline", line);
        return line;
    }


    /** The pixels of a white 300 x 200 image the painter has drawn on. */
    private static int[] pixels(java.util.function.Consumer<Graphics2D> painter)
    {
        // Both sides of a pixel comparison use the same size, type and white background, so their
        // arrays line up index for index.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, 300, 200);
        painter.accept(g);
        g.dispose();
        return image.getRGB(0, 0, 300, 200, null, 0, 300);
    }
}
