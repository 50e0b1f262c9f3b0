/*
 * Drives the length, angle, radius and diameter dimension tools by feeding the rule solver the
 * arguments that the no-snap and pick commands would, mostly on the event thread through
 * TestSession. Each test then checks the inserted dimension group: its text primitives, arc
 * radius, extents, centre marks and layer. Each test starts from a fresh document. Tolerance, unit
 * and symbol settings changed between measurements stay in force for the rest of that test.
 * Helpers find the newest dimension as the last ShapeGroup in the document.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;
import static tallaVan.TestSession.mm;
import static tallaVan.TestSession.line;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Unit;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.TextPrimitive;

/**
 * The dimension tools, fed through their rule sets as the snap and pick commands feed them.
 */
class DimensionToolsTest
{
    /**
     * World length of one millimetre; tool inputs go through TestSession.mm, while lengths read
     * back from shapes are compared with multiples of this.
     */
    private static final double MM = Unit.MM.convertFrom(1);

    @Test
    void lengthAngleRadiusAndDiameterToolsInsertTheirDimensions() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            DraftRuleSolver s = doc.m_RuleSolver;
            CircleShape circle = new CircleShape(doc.getLineStyle());
            // Centre (100,100) mm through (100,120) mm, so the later picks see a radius of 20 mm
            // and a diameter of 40 mm.
            circle.set(mm(100, 100), mm(100, 120));
            doc.insertNewShape("circle", circle);

            use(s.m_DimensionLengthAction);
            // Two end points, then the text position; the span from x 10 to 60 mm gives 50.00mm
            // and bounds the group's extents in x.
            point(doc, 10, 10);
            point(doc, 60, 10);
            point(doc, 35, 30);
            ShapeGroup length = lastDimension(doc);
            assertEquals(List.of("50.00mm"), texts(length));
            Rectangle2d extents = length.getExtents(new Transform2d(), false);
            assertEquals(10 * MM, extents.x1, 1e-6);
            assertEquals(60 * MM, extents.x2, 1e-6);

            use(s.m_DimensionAngleAction);
            // Vertex (0,0) and arm points on the x and y axes give a right angle; the fourth point
            // (40,40) places the arc, so its radius is hypot(40,40), about 56.57 mm.
            point(doc, 0, 0);
            point(doc, 50, 0);
            point(doc, 0, 50);
            point(doc, 40, 40);
            ShapeGroup angle = lastDimension(doc);
            assertEquals(List.of("90.0\u00b0"), texts(angle));
            for (DraftShape shape : angle)
                if (shape instanceof ArcShape)
                    assertEquals(Math.hypot(40, 40) * MM, ((ArcShape) shape).getRadius(), 1e-6);

            use(s.m_DimensionRadiusAction1);
            // Picked on the circle at (120,100); the following free point places the R text.
            pick(doc, circle, 120, 100);
            point(doc, 130, 100);
            assertEquals(List.of("R20.00mm"), texts(lastDimension(doc)));

            use(s.m_DimensionDiameterAction1);
            pick(doc, circle, 120, 100);
            point(doc, 100, 140);
            assertEquals(List.of("\u00d840.00mm"), texts(lastDimension(doc)));

            // One circle plus the four dimension groups, each counting as a single top-level
            // entry.
            assertEquals(5, count(doc));
            // Every part of the diameter dimension lands on the document's current layer.
            for (DraftShape shape : lastDimension(doc))
                assertSame(doc.getCurrentLayer(), shape.getLayer());
            return null;
        });
    }

    @Test
    void lengthDimensionTakesTheAxisFromTheTextPositionAndMeasuresThePickedSegment() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            DraftRuleSolver s = doc.m_RuleSolver;
            use(s.m_DimensionLengthAction);
            // The ends differ by 50 mm in x and 30 mm in y. A text point to the right at x 80
            // gives the vertical distance, 30.00mm, and one above at y 60 gives the horizontal
            // distance, 50.00mm.
            point(doc, 10, 10);
            point(doc, 60, 40);
            point(doc, 80, 25);
            assertEquals(List.of("30.00mm"), texts(lastDimension(doc)));
            point(doc, 10, 10);
            point(doc, 60, 40);
            point(doc, 35, 60);
            assertEquals(List.of("50.00mm"), texts(lastDimension(doc)));

            LineShape polyline = new LineShape(doc.getLineStyle());
            polyline.addPoint(mm(10, 100));
            polyline.addPoint(mm(60, 100));
            polyline.addPoint(mm(60, 130));
            doc.insertNewShape("polyline", polyline);
            // The pick at (60,115) selects the vertical segment from (60,100) to (60,130) through
            // pickSegment, so only that 30 mm segment is measured, not the whole polyline.
            pick(doc, polyline, 60, 115);
            point(doc, 80, 115);
            assertEquals(List.of("30.00mm"), texts(lastDimension(doc)));
            return null;
        });
    }

    @Test
    void dimensionTextFollowsToleranceAndUnitSettings() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            VarianceMode tolerance = doc.m_DimParametersDialog.getVarianceMode();
            // Activates the length tool directly; the tolerance set after it still applies to each
            // measure50 call.
            doc.m_RuleSolver.m_DimensionLengthAction.actionPerformed(new ActionEvent(doc, 0, ""));
            // A tolerance of plus and minus 0.5 mm on the 50 mm length. Mode 1 gives one ± text
            // and mode 2 gives separate minus and plus texts. Mode 3 gives 49.50mm, which is 50 -
            // 0.5, and -50.50mm.
            tolerance.minusVariance.setValue(-0.5 * MM);
            tolerance.plusVariance.setValue(0.5 * MM);
            tolerance.varianceMode.setValue(1L);
            assertEquals(List.of("50.00mm", "\u00b10.50mm"), measure50(doc));
            tolerance.varianceMode.setValue(2L);
            assertEquals(List.of("50.00mm", "-0.50mm", "+0.50mm"), measure50(doc));
            tolerance.varianceMode.setValue(3L);
            assertEquals(List.of("49.50mm", "-50.50mm"), measure50(doc));

            tolerance.varianceMode.setValue(0L);
            // Alternate units append the inch value in brackets: 50 mm / 25.4 = 1.9685, shown as
            // 1.969.
            doc.getVariables().get("DIM_USE_ALTERNATE_UNITS").setValue(Boolean.TRUE);
            assertEquals(List.of("50.00mm [1.969\"]"), measure50(doc));
            // With units hidden and alternate units off, the text is the bare number.
            doc.m_DimParametersDialog.getLengthFormat().showUnits.setValue(Boolean.FALSE);
            doc.getVariables().get("DIM_USE_ALTERNATE_UNITS").setValue(Boolean.FALSE);
            assertEquals(List.of("50.00"), measure50(doc));
            return null;
        });
    }

    @Test
    void angleDimensionTurnsWithTheClockwiseOptionAndTakesCrossingLines() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            DraftRuleSolver s = doc.m_RuleSolver;
            use(s.m_DimensionAngleAction);
            point(doc, 0, 0);
            point(doc, 50, 0);
            point(doc, 0, 50);
            // A tentative point at (40,40) only previews the angle, so the clockwise option can be
            // toggled before the firm point at the same spot completes it. The result is the other
            // side, 360 - 90 = 270.0°.
            feed(doc, s.m_NoSnapCommand, ArgTypes.POINT2D, mm(40, 40), true);
            doc.m_OptionManager.toggleOption();
            point(doc, 40, 40);
            assertEquals(List.of("270.0\u00b0"), texts(lastDimension(doc)));

            LineShape a = line(doc, 0, 100, 100, 100);
            LineShape b = line(doc, 0, 50, 100, 150);
            LineShape c = line(doc, 0, 120, 100, 120);
            // Line a is y = 100 and b rises at 45° through (0,50), so the picks at (90,100) and
            // (90,140) lie on them. They cross at (50,100), and with the text point at (80,110)
            // the result is 45.0°.
            pick(doc, a, 90, 100);
            pick(doc, b, 90, 140);
            point(doc, 80, 110);
            assertEquals(List.of("45.0\u00b0"), texts(lastDimension(doc)));

            int shapes = count(doc);
            // Line c is parallel to a, so the two lines have no crossing and no dimension is
            // added; the shape count stays the same.
            pick(doc, a, 90, 100);
            pick(doc, c, 90, 120);
            point(doc, 80, 110);
            assertEquals(shapes, count(doc));
            return null;
        });
    }

    @Test
    void angleDimensionOfTwoLinesPickedWithTheMouse() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver s = doc.m_RuleSolver;
        // The two lines cross at (70,50) mm; prepare returns the view that the clicks go to.
        DraftView view = SnapCommandsTest.prepare(doc, () -> {
            line(doc, 20, 50, 120, 50);
            line(doc, 70, 20, 70, 120);
        });
        TestSession.onEventThread(() -> {
            use(s.m_DimensionAngleAction);
            // Places the pointer at the pixel of (150,150) mm, clear of both lines, before any
            // click; pixel coordinates are truncated to ints for the event.
            Point2d rest = view.getViewTransform2().transform(mm(150, 150));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, 0, 0, (int) rest.x, (int) rest.y, 0, false));
            return null;
        });
        // Picks the horizontal line at (100,50), then the vertical one at (70,90), then places the
        // arc at (90,70), which is 20 mm from the crossing along each axis.
        SnapCommandsTest.click(view, s.m_PickShapeCommand, 100, 50, 0);
        SnapCommandsTest.click(view, s.m_PickShapeCommand, 70, 90, 0);
        SnapCommandsTest.click(view, s.m_NoSnapCommand, 90, 70, 0);
        ShapeGroup angle = TestSession.onEventThread(() -> lastDimension(doc));
        assertEquals(List.of("90.0\u00b0"), texts(angle));
        for (DraftShape shape : angle)
            if (shape instanceof ArcShape)
                assertEquals(Math.hypot(20, 20) * MM, ((ArcShape) shape).getRadius(), 2 / view.getZoom());
    }

    @Test
    void diameterAndRadiusFollowTheSymbolAndCentreMarkSettings() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            DraftRuleSolver s = doc.m_RuleSolver;
            ArcShape arc = new ArcShape(doc.getLineStyle());
            // Quarter arc of radius 25 mm about (100,100) from 0 to π/2; (117.7,117.7) lies on it
            // at 45°, since 25/√2 is about 17.68.
            arc.set(mm(100, 100), 25 * MM, 0, Math.PI / 2);
            doc.insertNewShape("arc", arc);

            use(s.m_DimensionRadiusAction1);
            pick(doc, arc, 117.7, 117.7);
            point(doc, 130, 130);
            ShapeGroup radius = lastDimension(doc);
            assertEquals(List.of("R25.00mm"), texts(radius));
            // The centre mark counts as two lines whose midpoints sit on the centre.
            assertEquals(2, centreMarks(radius, mm(100, 100)));

            // Turning off the diameter symbol and the mark drops the Ø prefix and the centre lines
            // from the next dimension.
            doc.getVariables().get("DIM_SHOW_DIAMETER_SYMBOL").setValue(Boolean.FALSE);
            doc.getVariables().get("DIM_SHOW_MARK").setValue(Boolean.FALSE);
            use(s.m_DimensionDiameterAction1);
            pick(doc, arc, 117.7, 117.7);
            point(doc, 130, 130);
            ShapeGroup diameter = lastDimension(doc);
            assertEquals(List.of("50.00mm"), texts(diameter));
            assertEquals(0, centreMarks(diameter, mm(100, 100)));
            return null;
        });
    }

    /**
     * Lays a 50 mm horizontal dimension from (10,10) to (60,10) mm, with text at (35,30), using
     * whichever tool is active, and returns its texts.
     */
    private static List<String> measure50(tallaVanDocument doc)
    {
        point(doc, 10, 10);
        point(doc, 60, 10);
        point(doc, 35, 30);
        return texts(lastDimension(doc));
    }

    /**
     * Counts the LineShapes in the group whose first two points have their midpoint within 1e-6
     * world units of centre; other shapes are ignored.
     */
    private static int centreMarks(ShapeGroup group, Point2d centre)
    {
        int n = 0;
        for (DraftShape shape : group)
            if (shape instanceof LineShape)
            {
                LineShape l = (LineShape) shape;
                Point2d mid = new Point2d((l.getPoint(0).x + l.getPoint(1).x) / 2, (l.getPoint(0).y + l.getPoint(1).y) / 2);
                if (mid.distance(centre) < 1e-6)
                    n++;
            }
        return n;
    }


    /**
     * Fires the tool's action to make it the active tool before its arguments are fed.
     */
    private static void use(DraftAction tool)
    {
        tool.actionPerformed(new ActionEvent(tool, ActionEvent.ACTION_PERFORMED, ""));
    }

    /** A free point, as the no-snap command hands it to the solver on a click. */
    private static void point(tallaVanDocument doc, double x, double y)
    {
        feed(doc, doc.m_RuleSolver.m_NoSnapCommand, ArgTypes.POINT2D, mm(x, y), false);
    }

    /** A shape picked at a point, as the pick command hands it to the solver. */
    private static void pick(tallaVanDocument doc, DraftShape shape, double x, double y)
    {
        // The argument kind is SHAPE plus LINE, CIRCLE or ARC; any shape that is neither a
        // LineShape nor a CircleShape is sent as an arc. Lines also carry the segment index that
        // pickSegment finds at the point, and other shapes carry 0.
        int kind = shape instanceof LineShape ? ArgTypes.LINE : shape instanceof CircleShape ? ArgTypes.CIRCLE : ArgTypes.ARC;
        int segment = shape instanceof LineShape ? ((LineShape) shape).pickSegment(mm(x, y)) : 0;
        feed(doc, doc.m_RuleSolver.m_PickShapeCommand, ArgTypes.SHAPE + kind, new PickRecord(null, shape, segment, mm(x, y)), false);
    }

    private static void feed(tallaVanDocument doc, DraftCommand source, int kind, Object value, boolean tentative)
    {
        DraftRuleSolver solver = doc.m_RuleSolver;
        // Each argument is added on its own between beginChangeArguments and endChangeArguments; a
        // tentative one only previews and inserts nothing.
        solver.beginChangeArguments();
        solver.addArg(new DraftArgument("", source, kind, value, tentative));
        solver.endChangeArguments();
    }

    private static int count(tallaVanDocument doc)
    {
        int n = 0;
        // Counts top-level entries of the document; the iterator advances in the loop's update
        // step.
        for (Iterator it = doc.iterator(); it.hasNext(); it.next())
            n++;
        return n;
    }

    /**
     * Returns the last ShapeGroup in document order, or null if there is none; the hand-made
     * lines, arcs and circles are not groups, so they are skipped.
     */
    private static ShapeGroup lastDimension(tallaVanDocument doc)
    {
        ShapeGroup last = null;
        for (Iterator it = doc.iterator(); it.hasNext();)
        {
            Object shape = it.next();
            if (shape instanceof ShapeGroup)
                last = (ShapeGroup) shape;
        }
        return last;
    }

    /**
     * Texts of the group's text primitives, in iteration order.
     */
    private static List<String> texts(ShapeGroup group)
    {
        List<String> texts = new LinkedList<String>();
        for (DraftShape shape : group)
            if (shape instanceof TextPrimitive)
                texts.add(((TextPrimitive) shape).getText());
        return texts;
    }
}
