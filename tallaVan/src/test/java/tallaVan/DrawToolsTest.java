/*
 * Drives the drawing tools of a fresh document and checks the shapes that each one inserts. A test
 * starts a tool through its action and then feeds it input. Input is either real mouse events
 * dispatched to the DraftView, or point arguments added to the rule solver between
 * beginChangeArguments and endChangeArguments, plus text typed into the numeric entry panel. Every
 * solver and Swing call goes through TestSession.onEventThread. Inputs are given in UCS
 * millimetres and converted with mm and toWCS. Results are converted back with toUCS and compared
 * to within 1e-6.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Unit;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.Spline;
import tallaVan.e2.TextPrimitive;

/**
 * Drawing tools started from their RuleSet actions and fed with arguments as the snap commands and
 * the numeric entry panel feed the solver; each must insert its shape into the document.
 * Coordinates are millimetres in the document's paper UCS.
 */
class DrawToolsTest
{
    /**
     * Exercises the real mouse path rather than injected arguments: pixels go through the view's
     * own mouse handling to the active tool.
     */
    @Test
    void lineFromTwoMouseClicksOnTheView() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver solver = doc.m_RuleSolver;
        start(solver.m_LineAction);
        TestSession.onEventThread(() -> {
            // With the free-point snap chosen, each clicked pixel should become exactly
            // viewToWorld of that pixel, which the asserts below compare without tolerance.
            solver.m_NoSnapCommand.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
            return null;
        });
        DraftView view = view(doc);
        mouseClick(view, 100, 120);
        mouseClick(view, 300, 200);
        List<DraftShape> shapes = shapes(doc);
        assertEquals(1, shapes.size());
        LineShape line = (LineShape) shapes.get(0);
        assertEquals(2, line.getPointCount());
        // The expected point is computed from the same pixel by the view itself, so the check
        // holds whatever zoom or offset the new view opens with.
        assertEquals(TestSession.onEventThread(() -> view.viewToWorld(new Point(100, 120))), line.getPoint(0));
        assertEquals(TestSession.onEventThread(() -> view.viewToWorld(new Point(300, 200))), line.getPoint(1));
        assertSame(doc.getCurrentLayer(), line.getLayer());
        // the insert is one undo step
        TestSession.onEventThread(() -> {
            // A single undo must remove the whole line, so its insert cannot have been split into
            // several undo steps.
            doc.getUndoAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
            return null;
        });
        assertTrue(shapes(doc).isEmpty());
    }

    @Test
    void splitViewShowsBothHalvesAndClosingGivesTheSpaceBack() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        // The view's panel starts as a direct child of the outer split pane; split wraps it in a
        // new JSplitPane inside that slot.
        DraftView view = view(doc);
        JComponent panel = view.getPanel();
        JSplitPane outer = (JSplitPane) panel.getParent();
        JSplitPane pane = TestSession.onEventThread(() -> {
            int divider = outer.getDividerLocation();
            view.split(true, 0);
            assertEquals(divider, outer.getDividerLocation(), "the right panel keeps its width");
            JSplitPane split = (JSplitPane) panel.getParent();
            // Both halves must be within a twentieth of the split's width of one half; for a split
            // 800 wide, each must be 400 ± 40.
            assertEquals(split.getWidth() / 2, panel.getWidth(), split.getWidth() / 20);
            assertEquals(split.getWidth() / 2, split.getRightComponent().getWidth(), split.getWidth() / 20);
            return split;
        });
        // the new view's close button, enabled once it is resized inside the split
        TestSession.onEventThread(() -> {
            int divider = outer.getDividerLocation();
            // Searches the new view's whole component tree for buttons whose tooltip is the
            // localized close text and clicks each match.
            for (Component c : components((Container) pane.getRightComponent()))
                if (c instanceof AbstractButton && ToolTips.getToolTip("closeview").equals(((AbstractButton) c).getToolTipText()))
                    ((AbstractButton) c).doClick();
            // After closing, the panel hangs straight under the outer pane again, and the outer
            // divider has not moved.
            assertSame(outer, panel.getParent());
            assertEquals(divider, outer.getDividerLocation());
            return null;
        });
    }

    @Test
    void polylineGrowsOneShapeAndClosesOnItsStartPoint() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        start(doc.m_RuleSolver.m_PolylineAction1);
        click(doc, 10, 10);
        click(doc, 60, 10);
        // The polyline exists as one document shape from its second point on; the third click
        // grows that shape instead of adding another.
        assertEquals(1, shapes(doc).size());
        click(doc, 60, 40);
        // a move previews the next segment on a copy of the polyline
        move(doc, 30, 70);
        // Read after the move: the tentative point must not have added a vertex to the document's
        // polyline.
        LineShape polyline = (LineShape) shapes(doc).get(0);
        assertEquals(3, polyline.getPointCount());
        assertFalse(polyline.isClosedPath());
        // A click on the first vertex (10,10) closes the path; the point count stays 3 rather than
        // becoming 4.
        click(doc, 10, 10);
        assertEquals(1, shapes(doc).size());
        assertEquals(3, polyline.getPointCount());
        assertTrue(polyline.isClosedPath());
        assertAt(doc, 10, 10, polyline.getPoint(0));
        assertAt(doc, 60, 10, polyline.getPoint(1));
        assertAt(doc, 60, 40, polyline.getPoint(2));
    }

    @Test
    void splineEndsFromTheRightClickMenu() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        // Kept as a RuleSet because addRightClickItems, used to build the End item, is not part of
        // Action.
        RuleSet tool = (RuleSet) doc.m_RuleSolver.m_SplineAction1;
        start(tool);
        click(doc, 10, 10);
        click(doc, 40, 30);
        click(doc, 70, 10);
        TestSession.onEventThread(() -> {
            JPopupMenu menu = new JPopupMenu();
            // The first item that the tool contributes to the popup is taken as End; clicking it
            // finishes the spline with its three points.
            tool.addRightClickItems(menu);
            ((JMenuItem) menu.getComponent(0)).doClick();
            return null;
        });
        // after End the next click starts afresh
        click(doc, 100, 100);
        List<DraftShape> shapes = shapes(doc);
        assertEquals(1, shapes.size());
        Spline spline = (Spline) shapes.get(0);
        assertEquals(3, spline.getPointCount());
        assertFalse(spline.isClosedPath());
        assertAt(doc, 40, 30, spline.getPoint(1));
        assertAt(doc, 70, 10, spline.getPoint(2));
    }

    @Test
    void rectangleFromCornersOrTypedSizesAndPolygonWithPresetCount() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        start(doc.m_RuleSolver.m_RectangleAction);
        click(doc, 10, 10);
        click(doc, 60, 40);
        // The click at (100,40) is the second rectangle's first corner. Typed sizes then fix the
        // opposite corner: x 100 + 50 = 150 and UCS y 40 - 30 = 10, giving row {100,40,150,10}
        // below.
        click(doc, 100, 40);
        type(doc, "dH", "50");
        // RectRule1 takes the sizes in world orientation (toUCSx/toUCSy): in this right-handed
        // UCS a positive dV runs down the paper
        type(doc, "dV", "30");
        enter(doc);
        // the polygon tool presets the count field to 8
        start(doc.m_RuleSolver.m_PolygonAction);
        // Centre at (50,100) with the first vertex at (70,100), which makes the circumradius 20
        // mm.
        click(doc, 50, 100);
        click(doc, 70, 100);
        List<DraftShape> shapes = shapes(doc);
        assertEquals(3, shapes.size());
        // Each row holds x1, y1, x2, y2; the vertices are checked in the order (x1,y1), (x2,y1),
        // (x2,y2), (x1,y2).
        double[][] corners = { { 10, 10, 60, 40 }, { 100, 40, 150, 10 } };
        for (int i = 0; i < 2; i++)
        {
            LineShape rect = (LineShape) shapes.get(i);
            double[] c = corners[i];
            assertTrue(rect.isClosedPath());
            assertEquals(4, rect.getPointCount());
            assertAt(doc, c[0], c[1], rect.getPoint(0));
            assertAt(doc, c[2], c[1], rect.getPoint(1));
            assertAt(doc, c[2], c[3], rect.getPoint(2));
            assertAt(doc, c[0], c[3], rect.getPoint(3));
        }
        LineShape polygon = (LineShape) shapes.get(2);
        assertTrue(polygon.isClosedPath());
        // The 8-count polygon gives 9 points here. Consecutive vertices are 45° apart, so point 2
        // is a quarter turn from point 0, at (50, 100 - 20), and point 4 is a half turn away, at
        // (30,100).
        assertEquals(9, polygon.getPointCount());
        assertAt(doc, 70, 100, polygon.getPoint(0));
        assertAt(doc, 50, 100 - 20, polygon.getPoint(2));
        assertAt(doc, 30, 100, polygon.getPoint(4));
    }

    @Test
    void circlesFromCentreAndPointTypedRadiusThreePointsAndDiameter() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver solver = doc.m_RuleSolver;
        start(solver.m_Circle1Action);
        // Centre and rim point give radius 20. The next centre click with R typed as 15 and Enter
        // makes the second circle.
        click(doc, 50, 50);
        click(doc, 70, 50);
        click(doc, 50, 50);
        type(doc, "R", "15");
        enter(doc);
        start(solver.m_Circle2Action);
        // Three points on the circle about (50,50) with radius 20: east, north in UCS y, and west.
        click(doc, 30, 50);
        click(doc, 50, 30);
        click(doc, 70, 50);
        start(solver.m_Circle3Action);
        // Diameter tool: the ends (40,50) and (60,50) give centre (50,50) and radius 10, the last
        // entry in radii.
        click(doc, 40, 50);
        click(doc, 60, 50);
        List<DraftShape> shapes = shapes(doc);
        assertEquals(4, shapes.size());
        // Radii are listed in insertion order; each circle is centred at (50,50) and takes the
        // document's current line style.
        double[] radii = { 20, 15, 20, 10 };
        for (int i = 0; i < 4; i++)
        {
            CircleShape circle = (CircleShape) shapes.get(i);
            assertAt(doc, 50, 50, circle.getCenter());
            assertEquals(mm(radii[i]), circle.getRadius(), 1e-6);
            assertSame(doc.getLineStyle(), circle.getLineStyle());
        }
    }

    @Test
    void clockwiseArcFromCentreAndEndsAndArcThroughThreePoints() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        start(doc.m_RuleSolver.m_Arc1Action);
        // Centre (50,50), start (70,50) and end (50,70): radius 20, measured from the start point.
        click(doc, 50, 50);
        click(doc, 70, 50);
        click(doc, 50, 70);
        start(doc.m_RuleSolver.m_Arc3Action);
        // Arc through three points: (70,50) and (30,50) are the ends, and (50,30) is the point it
        // must pass through.
        click(doc, 70, 50);
        click(doc, 50, 30);
        click(doc, 30, 50);
        // three points on one line: no circle passes through them, no arc is added
        click(doc, 10, 10);
        click(doc, 20, 10);
        click(doc, 30, 10);
        List<DraftShape> shapes = shapes(doc);
        // Only the two arcs exist; the collinear triple did not add a third shape.
        assertEquals(2, shapes.size());
        ArcShape cw = (ArcShape) shapes.get(0);
        assertAt(doc, 50, 50, cw.getCenter());
        assertEquals(mm(20), cw.getRadius(), 1e-6);
        // from east round through south and west to north: three quarters, clockwise on paper
        assertEquals(1.5 * Math.PI, cw.getArcAngle(), 1e-9);
        // Handle 2 is the arc's end point; it must land on the third clicked point.
        assertAt(doc, 50, 70, cw.getHandles(null)[2]);
        ArcShape through = (ArcShape) shapes.get(1);
        assertAt(doc, 50, 50, through.getCenter());
        assertEquals(mm(20), through.getRadius(), 1e-6);
        assertEquals(Math.PI, Math.abs(through.getArcAngle()), 1e-9);
        assertAt(doc, 70, 50, through.getHandles(null)[1]);
        assertAt(doc, 30, 50, through.getHandles(null)[2]);
        // The angle halfway along the arc must point at the middle clicked point (50,30), which
        // shows that the arc takes that half of the circle and not the other.
        double mid = through.getAngle() + through.getArcAngle() / 2;
        assertAt(doc, 50, 30, through.getCenter().add(new Point2d(Math.cos(mid), Math.sin(mid)).scale(mm(20))));
    }

    @Test
    void ellipseAndEllipseArcFromTheirPoints() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        start(doc.m_RuleSolver.m_Ellipse1Action);
        // Ellipse from its centre, the end of axis A and the end of axis B. Handles 0 to 2 come
        // back as these points.
        click(doc, 50, 50);
        click(doc, 80, 50);
        click(doc, 50, 60);
        start(doc.m_RuleSolver.m_EllipseArc1Action);
        click(doc, 50, 50);
        click(doc, 80, 50);
        click(doc, 50, 60);
        // The ellipse arc takes two more points after the three ellipse points: its start (80,50),
        // then its end.
        click(doc, 80, 50);
        move(doc, 50, 60);
        // The move before the last click is tentative, so the ellipse arc is not inserted yet and
        // only the ellipse is in the document.
        assertEquals(1, shapes(doc).size());
        click(doc, 50, 60);
        List<DraftShape> shapes = shapes(doc);
        assertEquals(2, shapes.size());
        Point2d[] e = ((EllipseShape) shapes.get(0)).getHandles(null);
        assertAt(doc, 50, 50, e[0]);
        assertAt(doc, 80, 50, e[1]);
        assertAt(doc, 50, 60, e[2]);
        Point2d[] a = ((EllipseArcShape) shapes.get(1)).getHandles(null);
        assertAt(doc, 50, 50, a[0]);
        assertAt(doc, 80, 50, a[1]);
        assertAt(doc, 50, 60, a[2]);
        // start and end of the arc: clockwise on paper from the A end to the B end
        assertAt(doc, 80, 50, a[5]);
        assertAt(doc, 50, 60, a[6]);
    }

    @Test
    void textIsInsertedAtTheClickAndTakesTheEditorsText() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        start(doc.m_RuleSolver.textAction);
        // The click alone inserts the text shape, so it is present before any text is entered.
        click(doc, 20, 30);
        List<DraftShape> shapes = shapes(doc);
        assertEquals(1, shapes.size());
        TextPrimitive text = (TextPrimitive) shapes.get(0);
        assertAt(doc, 20, 30, text.getPosition());
        // the editor opens after the insert; type and press Enter as a user does
        JDialog editor = waitForDialog("Text Editor");
        TestSession.onEventThread(() -> {
            // The editor's JTextPane is found by type. The text goes into its document model, and
            // the Enter binding from its input and action maps is invoked, as a key press would
            // trigger it.
            JTextPane pane = (JTextPane) components(editor).stream().filter(c -> c instanceof JTextPane).findFirst().get();
            pane.getDocument().insertString(0, "Hello", null);
            Object key = pane.getInputMap().get(KeyStroke.getKeyStroke("ENTER"));
            pane.getActionMap().get(key).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, ""));
            return null;
        });
        // An empty pass through the event thread, so that work queued by the Enter action has run
        // before the dialog and text are checked.
        TestSession.onEventThread(() -> null);
        assertFalse(editor.isShowing());
        assertEquals("Hello", text.getText());
    }

    @Test
    void guidesSpanTheDrawingInGuideStyle() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver solver = doc.m_RuleSolver;
        // Horizontal guide through (50,40), vertical guide through (30,20), free guide through
        // (10,10) and (20,20), circle guide about (50,50) with radius 10, then one ordinary line.
        start(solver.m_HorizontalguideAction);
        click(doc, 50, 40);
        start(solver.m_VerticalguideAction);
        click(doc, 30, 20);
        start(solver.m_FreeguideAction);
        click(doc, 10, 10);
        click(doc, 20, 20);
        start(solver.m_CircleGuide1Action);
        click(doc, 50, 50);
        click(doc, 60, 50);
        start(solver.m_LineAction);
        click(doc, 0, 0);
        click(doc, 10, 0);
        List<DraftShape> shapes = shapes(doc);
        assertEquals(5, shapes.size());
        // guides go in front of the drawing, each new one first
        for (int i = 0; i < 4; i++)
            assertSame(doc.m_GuideLine, ((PrimitiveShape) shapes.get(i)).getLineStyle());
        assertNotSame(doc.m_GuideLine, ((PrimitiveShape) shapes.get(4)).getLineStyle());
        // Newest first: index 0 is the circle guide, 1 the free guide, 2 the vertical guide and 3
        // the horizontal guide.
        CircleShape circle = (CircleShape) shapes.get(0);
        assertAt(doc, 50, 50, circle.getCenter());
        assertEquals(mm(10), circle.getRadius(), 1e-6);
        // The straight guides must run the full width or height of the document's world limits.
        Rectangle2d limits = doc.getWorldLimits();
        Point2d[] h = ucsLine(doc, (LineShape) shapes.get(3));
        assertEquals(mm(40), h[0].y, 1e-6);
        assertEquals(mm(40), h[1].y, 1e-6);
        assertEquals(limits.x2 - limits.x1, Math.abs(h[1].x - h[0].x), 1e-6);
        Point2d[] v = ucsLine(doc, (LineShape) shapes.get(2));
        assertEquals(mm(30), v[0].x, 1e-6);
        assertEquals(mm(30), v[1].x, 1e-6);
        assertEquals(limits.y2 - limits.y1, Math.abs(v[1].y - v[0].y), 1e-6);
        Point2d[] f = ucsLine(doc, (LineShape) shapes.get(1));
        // In UCS mm, both ends satisfy x - 10 = y - 10, so the free guide lies on the line y = x
        // through both clicks.
        assertEquals(f[0].x - mm(10), f[0].y - mm(10), 1e-6);
        assertEquals(f[1].x - mm(10), f[1].y - mm(10), 1e-6);
    }

    @Test
    void guideParallelToAPickedLineInARotatedUcs() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver solver = doc.m_RuleSolver;
        // Turning the UCS by 30° means the expected guide is only right if the tool works in UCS
        // and not world axes.
        doc.getCoordinateSystem().setRotation(Math.PI / 6);
        start(solver.m_LineAction);
        click(doc, 0, 0);
        click(doc, 40, 30);
        start(solver.m_VerticalguideAction);
        // pick the line with the parallel snap, clicking on it in the view
        DraftView view = view(doc);
        Point2d onLine = TestSession.onEventThread(() -> {
            solver.m_SnapParallelCommand.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
            // The line's midpoint (20,15) mm in UCS is taken to world and then to view pixels. It
            // is rounded to whole pixels when clicked, so the pick only has to land on the line.
            return view.getViewTransform2().transform(doc.getCoordinateSystem().toWCS(new Point2d(mm(20), mm(15))));
        });
        mouseClick(view, (int) Math.round(onLine.x), (int) Math.round(onLine.y));
        // L sets the guide's distance from the picked line, and Enter accepts it; the click at
        // (0,20) is the cue point for the side.
        type(doc, "L", "10");
        enter(doc);
        click(doc, 0, 20);
        List<DraftShape> shapes = shapes(doc);
        assertEquals(2, shapes.size());
        Point2d[] g = ucsLine(doc, (LineShape) shapes.get(0));
        // along the line (4:3), 10 mm from it on the cue point's side
        assertEquals(0, (g[1].x - g[0].x) * 3 - (g[1].y - g[0].y) * 4, 1e-6);
        // For direction (0.8, 0.6) the unit normal is (-0.6, 0.8), so 0.8y - 0.6x is the signed
        // distance from the line. For the cue point (0,20) it is 16 > 0, so the guide lies at +10
        // mm.
        assertEquals(mm(10), 0.8 * g[0].y - 0.6 * g[0].x, 1e-6);
    }

    @Test
    void referenceMarksAtPointMidpointDivisionsAndCornersAndTemporaryOnesAreConsumed() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver solver = doc.m_RuleSolver;
        start(solver.m_RefmarkAction);
        // Marks are checked in insertion order: single point, midpoint, divisions, then rectangle
        // corners.
        click(doc, 5, 5);
        start(solver.m_Refmarkdiv2Action);
        click(doc, 0, 0);
        // Midpoint of (0,0) and (40,20) is (20,10).
        click(doc, 40, 20);
        start(solver.m_RefmarkdivnAction);
        type(doc, "N", "5");
        // With N typed as 5, the segment from (0,50) to (40,50) gets five marks 10 mm apart, both
        // ends included.
        click(doc, 0, 50);
        click(doc, 40, 50);
        start(solver.m_RefmarkrectAction);
        click(doc, 10, 100);
        // Corners (10,100) and (30,120) give four marks, going from the first corner along x, then
        // to the opposite corner, then back along x.
        click(doc, 30, 120);
        List<Point2d> marks = new ArrayList<Point2d>();
        for (DraftShape s : shapes(doc))
            marks.add(doc.getCoordinateSystem().toUCS(((ReferenceMark) s).getPoint()));
        double[][] expected = { { 5, 5 }, { 20, 10 }, { 0, 50 }, { 10, 50 }, { 20, 50 }, { 30, 50 }, { 40, 50 },
            { 10, 100 }, { 30, 100 }, { 30, 120 }, { 10, 120 } };
        assertEquals(expected.length, marks.size());
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals(mm(expected[i][0]), marks.get(i).x, 1e-6, "mark " + i);
            assertEquals(mm(expected[i][1]), marks.get(i).y, 1e-6, "mark " + i);
        }

        // temporary marks (guide parameters) are used up by the shape drawn on them
        tallaVanDocument doc2 = TestSession.newDocument();
        ((BooleanVariable) doc2.getVariables().get("GUIDE_TEMP_REF_MARKS")).setValue(Boolean.TRUE);
        // With the temporary-mark option on, both clicks of the mark tool make temporary marks, at
        // (10,10) and (50,50).
        start(doc2.m_RuleSolver.m_RefmarkAction);
        click(doc2, 10, 10);
        click(doc2, 50, 50);
        assertTrue(((ReferenceMark) shapes(doc2).get(0)).isTemp());
        start(doc2.m_RuleSolver.m_LineAction);
        click(doc2, 10, 10);
        // The line starts on the temporary mark at (10,10), which uses that mark up. Only the mark
        // at (50,50) and the line are left.
        click(doc2, 30, 10);
        List<DraftShape> shapes = shapes(doc2);
        assertEquals(2, shapes.size());
        assertAt(doc2, 50, 50, ((ReferenceMark) shapes.get(0)).getPoint());
        assertTrue(shapes.get(1) instanceof LineShape);
    }

    // Helpers ----------------------------------------------------------------------------------

    static double mm(double v)
    {
        // Converts millimetres to the document's world units; used both for inputs and for
        // expected values.
        return Unit.MM.convertFrom(v);
    }

    /** Asserts that a world point lies at (x, y) mm in the document's UCS. */
    static void assertAt(tallaVanDocument doc, double x, double y, Point2d world)
    {
        // Compares in UCS, so each expectation is written in the same paper millimetres as the
        // input that produced it.
        Point2d p = doc.getCoordinateSystem().toUCS(world);
        assertEquals(mm(x), p.x, 1e-6, "x of " + p);
        assertEquals(mm(y), p.y, 1e-6, "y of " + p);
    }

    static Point2d[] ucsLine(tallaVanDocument doc, LineShape line)
    {
        // Guides and simple lines are expected to have exactly two points. The result gives both
        // ends in UCS for axis-aligned checks.
        assertEquals(2, line.getPointCount());
        return new Point2d[] { doc.getCoordinateSystem().toUCS(line.getPoint(0)), doc.getCoordinateSystem().toUCS(line.getPoint(1)) };
    }

    /** Starts a tool as its toolbar button does. */
    static void start(Action tool) throws Exception
    {
        // The event source is the action itself, as with the other actions fired in these tests.
        TestSession.onEventThread(() -> {
            tool.actionPerformed(new ActionEvent(tool, ActionEvent.ACTION_PERFORMED, ""));
            return null;
        });
    }

    /** A firm point at (x, y) mm in the UCS, as a click with the free-point snap adds it. */
    static void click(tallaVanDocument doc, double x, double y) throws Exception
    {
        point(doc, x, y, false);
    }

    /** A tentative point, as a mouse move with the free-point snap adds it. */
    static void move(tallaVanDocument doc, double x, double y) throws Exception
    {
        point(doc, x, y, true);
    }

    /** What SnapCommand.handleMouse does for the free-point command (SnapNotCommand). */
    static void point(tallaVanDocument doc, double x, double y, boolean tentative) throws Exception
    {
        TestSession.onEventThread(() -> {
            DraftRuleSolver solver = doc.m_RuleSolver;
            DraftCommand cmd = solver.m_NoSnapCommand;
            // Arguments must be added between begin and end so that the solver takes them as one
            // change.
            solver.beginChangeArguments();
            // Converts the UCS millimetre point to world. The tentative flag separates a hover,
            // which only previews, from a firm click.
            cmd.addArg(new DraftArgument("", cmd, ArgTypes.POINT2D, doc.getCoordinateSystem().toWCS(new Point2d(mm(x), mm(y))), 0, tentative));
            solver.endChangeArguments();
            return null;
        });
    }

    static DraftView view(tallaVanDocument doc) throws Exception
    {
        // Takes the first DraftView found depth-first in the document's window; get() throws if
        // the window has none.
        return TestSession.onEventThread(() -> components(doc).stream()
            .filter(c -> c instanceof DraftView).map(c -> (DraftView) c).findFirst().get());
    }

    /** A press and release of the left button at a pixel of the view. */
    static void mouseClick(DraftView view, int x, int y) throws Exception
    {
        TestSession.onEventThread(() -> {
            long now = System.currentTimeMillis();
            // A move comes before the press and release, as with a real pointer. All three share
            // one time and position; the press carries the button-1 down mask and the release does
            // not.
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, now, 0, x, y, 0, false, MouseEvent.NOBUTTON));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** Types text into a field of the numeric entry panel (label X, Y, dH, dV, R, A, dA, L, N or %). */
    static void type(tallaVanDocument doc, String label, String text) throws Exception
    {
        TestSession.onEventThread(() -> {
            // Each field label's text is the field name with a leading space; the text field is
            // taken as the component right after its label in the same parent.
            for (Component c : components(doc))
                if (c instanceof JLabel && (" " + label).equals(((JLabel) c).getText()))
                {
                    Container p = c.getParent();
                    // The loop stops one short of the last child, so i + 1 is always a valid
                    // index.
                    for (int i = 0; i < p.getComponentCount() - 1; i++)
                        if (p.getComponent(i) == c)
                        {
                            ((JTextComponent) p.getComponent(i + 1)).setText(text);
                            return null;
                        }
                }
            // Fails the test when no label matches, instead of leaving the field unset without
            // notice.
            throw new AssertionError("no numeric field " + label);
        });
    }

    /** Presses the numeric entry panel's Enter button. */
    static void enter(tallaVanDocument doc) throws Exception
    {
        TestSession.onEventThread(() -> {
            for (Component c : components(doc))
                if (c instanceof AbstractButton && Application.I18N("TALLAVAN_ENTER").equals(((AbstractButton) c).getText()))
                {
                    ((AbstractButton) c).doClick();
                    return null;
                }
            throw new AssertionError("no Enter button");
        });
    }

    static JDialog waitForDialog(String title) throws Exception
    {
        // Polls from the test thread for up to 100 × 50 ms, about five seconds, while the event
        // thread opens the dialog.
        for (int i = 0; i < 100; i++)
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    return (JDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    static List<Component> components(tallaVanDocument doc)
    {
        // The search root is the document's first window.
        return components((Container) doc.getWindows().get(0));
    }

    static List<Component> components(Container root)
    {
        List<Component> list = new ArrayList<Component>();
        collect(root, list);
        return list;
    }

    private static void collect(Container c, List<Component> list)
    {
        // Pre-order walk: each parent comes before its children, so findFirst and the loops above
        // meet outer components first.
        for (Component child : c.getComponents())
        {
            list.add(child);
            if (child instanceof Container)
                collect((Container) child, list);
        }
    }

    /** The shapes of the document's active group, in order. */
    static List<DraftShape> shapes(tallaVanDocument doc) throws Exception
    {
        // Copies the document's iteration order on the event thread, so tests compare a snapshot
        // instead of a live view.
        return TestSession.onEventThread(() -> {
            List<DraftShape> list = new ArrayList<DraftShape>();
            for (Iterator i = doc.iterator(); i.hasNext();)
                list.add((DraftShape) i.next());
            return list;
        });
    }
}
