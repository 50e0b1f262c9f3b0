/*
 * Checks where the snap commands put the line tool's points by posting real mouse events to the
 * document's view: ends and midpoints, circle centres, crossings, grid points, perpendicular feet,
 * tangents and virtual crossings, and what Shift, Ctrl and Alt change. prepare adds the shapes,
 * starts the line tool and waits for the view to settle; click then selects a snap command, turns
 * a millimetre point into view pixels with the current view transform and posts a move, press and
 * release. Results come back from DraftRuleSolver.getLastPoint or from the lines drawn, in
 * millimetres.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;
import static tallaVan.TestSession.mm;
import static tallaVan.TestSession.line;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jApp.Point2d;
import jApp.Unit;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

/**
 * The snap commands, reached by mouse events posted to the document's DraftView while the line
 * tool is active.
 */
class SnapCommandsTest
{
    /**
     * One view pixel in millimetres is 1 / getZoom() / MM, the tolerance used wherever a point was
     * placed by the mouse rather than snapped, since click rounds to whole pixels.
     */
    private static final double MM = Unit.MM.convertFrom(1);

    @Test
    void endCentreIntersectionGridAndPerpendicularSnapsGiveTheirPoints() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver s = doc.m_RuleSolver;
        DraftView view = prepare(doc, () -> {
            line(doc, 40, 40, 100, 40);
            line(doc, 70, 20, 70, 80);
            CircleShape circle = new CircleShape(doc.getLineStyle());
            circle.set(mm(150, 100), mm(150, 120));
            doc.insertNewShape("circle", circle);
        });
        // Clicks pair up into lines: the first line starts at the snapped end (100, 40), and the
        // centre snap puts its other end at the circle's centre (150, 100).
        click(view, s.m_SnapEndCommand, 98, 40.5, 0);
        click(view, s.m_SnapCenterCommand, 170, 100, 0);
        // The second line runs from the crossing (70, 40) to the grid point (120, 60) taken for
        // the click.
        click(view, s.m_SnapIntersectionCommand, 70.5, 40.5, 0);
        click(view, s.m_SnapGridCommand, 120.7, 60.6, 0);
        click(view, s.m_NoSnapCommand, 120, 70, 0);
        // The foot of the perpendicular from (120, 70) to the line y = 40 is (120, 40), which ends
        // the third line.
        click(view, s.m_SnapOrthogonalToCommand, 90, 40, 0);

        // Skipping the two prepared lines leaves the three drawn; the circle is not a LineShape
        // and drops out.
        List<LineShape> drawn = drawnLines(doc, 2);
        assertEquals(3, drawn.size());
        assertLine(drawn.get(0), 100, 40, 150, 100, 1e-6);
        assertLine(drawn.get(1), 70, 40, 120, 60, 1e-6);
        double pixel = 1 / view.getZoom() / MM;
        assertLine(drawn.get(2), 120, 70, 120, 40, pixel);
    }

    @Test
    void endSnapTakesTheNearestEndOrMidpointOrWithAltTheMidpointBetweenCrossings() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver s = doc.m_RuleSolver;
        DraftView view = prepare(doc, () -> {
            line(doc, 40, 40, 100, 40);
            line(doc, 50, 20, 50, 60);
            line(doc, 70, 20, 70, 60);
        });
        // At x = 90 the end at 100 is 10 mm away and the midpoint at 70 is 20 mm away, so the end
        // is taken.
        click(view, s.m_SnapEndCommand, 90, 40.5, 0);
        assertPoint(s.getLastPoint(), 100, 40, 1e-6);
        // At x = 63 the nearest candidate is (70, 40), the horizontal line's midpoint and also the
        // third line's.
        click(view, s.m_SnapEndCommand, 63, 40, 0);
        assertPoint(s.getLastPoint(), 70, 40, 1e-6);
        // With Alt the point is halfway between the crossings at x = 50 and x = 70.
        click(view, s.m_SnapEndCommand, 63, 40, InputEvent.ALT_DOWN_MASK);
        assertPoint(s.getLastPoint(), 60, 40, 1e-6);
        click(view, s.m_SnapEndCommand, 130, 130, 0);
        assertPoint(s.getLastPoint(), 130, 130, 1 / view.getZoom() / MM);
    }

    @Test
    void intersectionSnapFindsAPolylineCornerAndTheCircleCrossingNearTheCursor() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver s = doc.m_RuleSolver;
        DraftView view = prepare(doc, () -> {
            LineShape frame = new LineShape(doc.getLineStyle());
            frame.addPoint(mm(20, 20));
            frame.addPoint(mm(60, 20));
            frame.addPoint(mm(60, 50));
            frame.addPoint(mm(20, 50));
            frame.closePolyline();
            doc.insertNewShape("frame", frame);
            line(doc, 100, 100, 200, 100);
            CircleShape circle = new CircleShape(doc.getLineStyle());
            circle.set(mm(150, 100), mm(150, 120));
            doc.insertNewShape("circle", circle);
        });
        click(view, s.m_SnapIntersectionCommand, 60.3, 20.3, 0);
        assertPoint(s.getLastPoint(), 60, 20, 1e-6);
        click(view, s.m_SnapIntersectionCommand, 169.5, 100.5, 0);
        // The line y = 100 crosses the radius-20 circle at x = 130 and x = 170; the crossing
        // nearer the click is taken.
        assertPoint(s.getLastPoint(), 170, 100, 1e-6);
    }

    @Test
    void hiddenGridDoesNotSnapShiftLocksTheAxisAndCtrlOnlyMovesTheLastPoint() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver s = doc.m_RuleSolver;
        DraftView view = prepare(doc, () -> doc.setGrid(doc.getGrid("NONE")));
        click(view, s.m_SnapGridCommand, 120.7, 60.6, 0);
        assertPoint(s.getLastPoint(), 120.7, 60.6, 1 / view.getZoom() / MM);

        TestSession.onEventThread(() -> {
            doc.setGrid(doc.getGrid("Red grid"));
            // Running the line action again starts the tool afresh, and no line is expected from
            // the click made before.
            s.m_LineAction.actionPerformed(new ActionEvent(doc, 0, ""));
            return null;
        });
        click(view, s.m_SnapGridCommand, 40.3, 39.8, 0);
        click(view, s.m_SnapGridCommand, 80.2, 80.1, InputEvent.CTRL_DOWN_MASK);
        // Ctrl moved the last point to (80, 80) but drew nothing, and the line drawn next still
        // starts at (40, 40).
        assertPoint(s.getLastPoint(), 80, 80, 1e-6);
        assertTrue(drawnLines(doc, 0).isEmpty());
        click(view, s.m_SnapGridCommand, 100.3, 77.9, InputEvent.SHIFT_DOWN_MASK);
        List<LineShape> drawn = drawnLines(doc, 0);
        assertEquals(1, drawn.size());
        assertLine(drawn.get(0), 40, 40, 100, 80, 1e-6);
    }

    @Test
    void tangentAndVirtualIntersectionSnapsChosenAfterAStartClickEndTheLine() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver s = doc.m_RuleSolver;
        DraftView view = prepare(doc, () -> {
            CircleShape circle = new CircleShape(doc.getLineStyle());
            circle.set(mm(150, 100), mm(150, 120));
            doc.insertNewShape("circle", circle);
            line(doc, 20, 50, 60, 50);
            line(doc, 80, 60, 80, 100);
        });
        click(view, s.m_NoSnapCommand, 150, 40, 0);
        // The tangent snap ends the line on the circle where a line from (150, 40) touches it, at
        // the touching point near the click.
        click(view, s.m_SnapTangentToCommand, 168, 108.5, 0);
        click(view, s.m_NoSnapCommand, 100, 20, 0);
        // The first click picks the line y = 50 and adds no point; the second picks x = 80, and
        // the line ends where the two would cross, (80, 50), though neither reaches it.
        click(view, s.m_SnapVIntersectionCommand, 40, 50, 0);
        click(view, s.m_SnapVIntersectionCommand, 80, 80, 0);

        List<LineShape> drawn = drawnLines(doc, 3);
        assertEquals(2, drawn.size());
        Point2d end = drawn.get(0).getPoint(1);
        assertPoint(drawn.get(0).getPoint(0), 150, 40, 1 / view.getZoom() / MM);
        assertEquals(20, end.distance(mm(150, 100)) / MM, 1e-6);
        Point2d radius = end.substract(mm(150, 100));
        Point2d tangent = end.substract(drawn.get(0).getPoint(0));
        // The end is 20 mm from the centre and the radius there is at right angles to the drawn
        // line, the two conditions of a tangent.
        assertEquals(0, (radius.x * tangent.x + radius.y * tangent.y) / MM / MM, 1e-3);
        assertLine(drawn.get(1), 100, 20, 80, 50, 1 / view.getZoom() / MM);
    }

    /**
     * Adds the shapes, starts the line tool and returns the document's view once its window has
     * settled (its view transform no longer changes).
     */
    static DraftView prepare(tallaVanDocument doc, Runnable shapes) throws Exception
    {
        // Shapes, line tool and view lookup share one event-thread task so the tool starts with
        // the shapes in place.
        DraftView view = TestSession.onEventThread(() -> {
            shapes.run();
            doc.m_RuleSolver.m_LineAction.actionPerformed(new ActionEvent(doc, 0, ""));
            return DrawToolsTest.view(doc);
        });
        AffineTransform last = null;
        // Polls every 100 ms for up to 5 s and stops when two reads in a row give the same
        // transform; last starts null, so at least two reads are made.
        for (int i = 0; i < 50; i++)
        {
            Thread.sleep(100);
            AffineTransform now = TestSession.onEventThread(() -> view.getViewTransform2());
            if (now.equals(last))
                break;
            last = now;
        }
        return view;
    }

    /**
     * The mouse, resting where the last click left it, leaves the view to choose the snap command
     * as its button does, then comes back straight to the point (mm), where the left button is
     * pressed and released with the given modifiers held. The events go through the event queue
     * to the view.
     */
    static void click(DraftView view, DraftCommand snap, double x, double y, int modifiers) throws Exception
    {
        long t = System.currentTimeMillis();
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        if (view.getLastMouseEvent() != null)
        {
            MouseEvent rest = view.getLastMouseEvent();
            queue.postEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, t, 0, rest.getX(), rest.getY(), 0, false, MouseEvent.NOBUTTON));
        }
        // Choosing the command and converting the point share one task, so the pixel position uses
        // the transform in force once the command has run.
        Point2d p = TestSession.onEventThread(() -> {
            snap.actionPerformed(new ActionEvent(snap, ActionEvent.ACTION_PERFORMED, ""));
            return view.getViewTransform2().transform(mm(x, y));
        });
        int px = (int) Math.round(p.x);
        int py = (int) Math.round(p.y);
        queue.postEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, t, modifiers, px, py, 0, false, MouseEvent.NOBUTTON));
        // The press carries BUTTON1_DOWN_MASK as a real press does; the release, with the button
        // up, leaves it out.
        queue.postEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, t, modifiers | InputEvent.BUTTON1_DOWN_MASK, px, py, 1, false, MouseEvent.BUTTON1));
        queue.postEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, t, modifiers, px, py, 1, false, MouseEvent.BUTTON1));
        // An empty task on the event thread is queued behind the posted events, so they have been
        // handled when it returns.
        TestSession.onEventThread(() -> null);
    }


    /** The lines in the document after the first skip shapes. */
    private static List<LineShape> drawnLines(tallaVanDocument doc, int skip) throws Exception
    {
        return TestSession.onEventThread(() -> {
            List<LineShape> lines = new LinkedList<LineShape>();
            int i = 0;
            for (Iterator it = doc.iterator(); it.hasNext(); i++)
            {
                DraftShape shape = (DraftShape) it.next();
                // skip counts every shape in the document's order, lines or not; past it, shapes
                // that are not lines are left out.
                if (i >= skip && shape instanceof LineShape)
                    lines.add((LineShape) shape);
            }
            return lines;
        });
    }

    private static void assertLine(LineShape line, double x1, double y1, double x2, double y2, double tolerance)
    {
        assertEquals(2, line.getPointCount());
        assertPoint(line.getPoint(0), x1, y1, tolerance);
        assertPoint(line.getPoint(1), x2, y2, tolerance);
    }

    private static void assertPoint(Point2d p, double x, double y, double tolerance)
    {
        assertEquals(x, p.x / MM, tolerance, "x of " + p);
        assertEquals(y, p.y / MM, tolerance, "y of " + p);
    }
}
