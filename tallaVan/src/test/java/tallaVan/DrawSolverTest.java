package tallaVan;

import static org.junit.jupiter.api.Assertions.*;
import static tallaVan.DrawToolsTest.*;

import java.awt.event.ActionEvent;
import java.util.List;

import org.junit.jupiter.api.Test;

import jApp.Point2d;
import tallaVan.e2.ArcShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.rules.LineRule2;
import tallaVan.rules.LineRule4;

/**
 * The rule solver's own branches under the drawing tools: which rule matches the arguments given,
 * which argument kinds it accepts, previews that insert nothing, and typed numeric arguments.
 */
class DrawSolverTest
{
    @Test
    void onlyWantedKindsAreTakenAndTheRuleUsingAllArgumentsMatches() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver solver = doc.m_RuleSolver;
        start(solver.m_LineAction);
        click(doc, 10, 10);
        TestSession.onEventThread(() -> {
            // one point matches no line rule yet, but enables what the rules still want
            assertNull(solver.getMatchinRule());
            assertTrue(solver.getEnabled(ArgTypes.ANGLE));
            assertTrue(solver.getEnabled(ArgTypes.LENGTH));
            assertFalse(solver.getEnabled(ArgTypes.RADIUS));
            solver.beginChangeArguments();
            // Radius is not enabled, so this argument is dropped and only the first point stays.
            solver.addArg(new DraftArgument("", null, ArgTypes.RADIUS, Double.valueOf(5), false));
            solver.endChangeArguments();
            assertEquals(1, solver.getActualArgs().size());
            return null;
        });
        // two points: the free two-point line; a typed angle in between: the point-point-angle line
        move(doc, 40, 10);
        assertTrue(TestSession.onEventThread(() -> solver.getMatchinRule()) instanceof LineRule4);
        // A typed angle of 90 turns the end point. Clicking (40,10), 30 mm from (10,10), ends the
        // line at (10,40).
        type(doc, "A", "90");
        assertTrue(TestSession.onEventThread(() -> solver.getMatchinRule()) instanceof LineRule2);
        click(doc, 40, 10);
        List<DraftShape> shapes = shapes(doc);
        assertEquals(1, shapes.size());
        LineShape line = (LineShape) shapes.get(0);
        assertAt(doc, 10, 10, line.getPoint(0));
        assertAt(doc, 10, 40, line.getPoint(1));
        // no firm argument is left (a pointer moving over the view may add a tentative one)
        assertTrue(TestSession.onEventThread(() -> solver.getActualArgs().stream().allMatch(a -> a.tentative)));
    }

    @Test
    void aPickedLineIsTakenOnlyByTheRuleAskingForALine() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver solver = doc.m_RuleSolver;
        start(solver.m_LineAction);
        click(doc, 0, 100);
        click(doc, 100, 100);
        // The third click starts a second line at (30,140).
        click(doc, 30, 140);
        // pick the line with the orthogonal-to snap, clicking on it in the view
        DraftView view = view(doc);
        Point2d onLine = TestSession.onEventThread(() -> {
            solver.m_SnapOrthogonalToCommand.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
            // The UCS point goes to world and then to view pixels, rounded to a whole pixel for
            // the click. Its foot on y=100 is (30,100).
            return view.getViewTransform2().transform(doc.getCoordinateSystem().toWCS(new Point2d(mm(60), mm(100))));
        });
        mouseClick(view, (int) Math.round(onLine.x), (int) Math.round(onLine.y));
        List<DraftShape> shapes = shapes(doc);
        assertEquals(2, shapes.size());
        LineShape perpendicular = (LineShape) shapes.get(1);
        assertAt(doc, 30, 140, perpendicular.getPoint(0));
        assertAt(doc, 30, 100, perpendicular.getPoint(1));
    }

    @Test
    void tentativeArgumentsOnlyPreviewAndEscapeDropsThem() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver solver = doc.m_RuleSolver;
        start(solver.m_LineAction);
        // The tentative point before the click, and each later move, replaces the previous
        // tentative one. That leaves the firm point plus one tentative: 2 arguments.
        move(doc, 5, 5);
        click(doc, 10, 10);
        for (int i = 0; i < 3; i++)
            move(doc, 20 + i, 30);
        TestSession.onEventThread(() -> {
            assertEquals(2, solver.getActualArgs().size());
            assertTrue(solver.isTentative());
            assertTrue(solver.getMatchinRule() instanceof LineRule4);
            return null;
        });
        assertTrue(shapes(doc).isEmpty());
        TestSession.onEventThread(() -> {
            // a single ESC
            solver.resetRuleSet();
            return null;
        });
        // After the reset, only the new tentative point is held, and it matches no rule.
        move(doc, 40, 40);
        assertTrue(shapes(doc).isEmpty());
        TestSession.onEventThread(() -> {
            assertEquals(1, solver.getActualArgs().size());
            assertNull(solver.getMatchinRule());
            return null;
        });
    }

    @Test
    void typedLengthAngleDeltaAngleAndRelativePointAreTakenInTheUcs() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        DraftRuleSolver solver = doc.m_RuleSolver;
        start(solver.m_LineAction);
        click(doc, 10, 10);
        // Angle 30 and length 50 from (10,10) end at (10+50cos30°, 10+25) ≈ (53.30, 35).
        type(doc, "A", "30");
        type(doc, "L", "50");
        enter(doc);
        click(doc, 100, 100);
        // X and Y are offsets from (100,100), so the line ends at (120,90).
        type(doc, "X", "20");
        type(doc, "Y", "-10");
        enter(doc);
        start(solver.m_Arc1Action);
        click(doc, 50, 50);
        click(doc, 70, 50);
        // The arc has centre (50,50) and starts at (70,50). A delta angle of 90 ends it at
        // (50,70).
        type(doc, "dA", "90");
        enter(doc);
        List<DraftShape> shapes = shapes(doc);
        assertEquals(3, shapes.size());
        LineShape polar = (LineShape) shapes.get(0);
        assertAt(doc, 10, 10, polar.getPoint(0));
        assertAt(doc, 10 + 50 * Math.cos(Math.PI / 6), 10 + 50 * Math.sin(Math.PI / 6), polar.getPoint(1));
        LineShape relative = (LineShape) shapes.get(1);
        assertAt(doc, 100, 100, relative.getPoint(0));
        assertAt(doc, 120, 90, relative.getPoint(1));
        ArcShape arc = (ArcShape) shapes.get(2);
        Point2d[] h = arc.getHandles(null);
        assertAt(doc, 70, 50, h[1]);
        // 90 degrees counterclockwise in the UCS
        assertAt(doc, 50, 70, h[2]);
        // an exponent, and a dot with no digits before an operator, as a field's text is read
        assertEquals(2000, doc.m_NumericExpressionEvaluator.evaluate("2e3", null));
        // "3." reads as 3.0, so the result is 6.
        assertEquals(6, doc.m_NumericExpressionEvaluator.evaluate("3.*2", null));
    }
}
