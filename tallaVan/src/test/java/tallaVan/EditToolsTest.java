/*
 * Drives editing tools on a fresh document, one document per test. run creates the document,
 * stores it in m_Doc and runs the test body on the event thread, and every helper works through
 * m_Doc. Shapes are set up with insertNewShape and then selected. Tools start through their
 * actions and receive DraftArguments (plain points, typed values, shape picks) added between
 * beginChangeArguments and endChangeArguments, as the snap and pick commands add them. Coordinates
 * here are world coordinates passed straight through. Checks read the root group's order, the
 * selection and shape points.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import jApp.Application;
import jApp.Command;
import jApp.Point2d;
import tallaVan.commands.SelectionCommand;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.Grid;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.ShapeGroup;

/**
 * The editing tools of a new document, each activated as its toolbar button or menu item does and
 * fed with the DraftArguments its DraftCommands (snaps, shape picks, typed values) would add.
 */
class EditToolsTest implements ArgTypes
{
    /**
     * Tight tolerance for angles and exact offsets; point comparisons use 1e-6.
     */
    private static final double EPS = 1e-9;

    /**
     * Set by run before each test body, so the helpers only work inside run.
     */
    private tallaVanDocument m_Doc;

    // --- tools ---------------------------------------------------------------------------------

    @Test
    void moveAndRotateTransformTheSelection() throws Exception
    {
        run(() -> {
            LineShape l = line(0, 0, 10, 0);
            select(l);
            activate(solver().m_MoveAction);
            // Base point (0,0), then target (5,5): the selection moves by (5,5) and the tool hands
            // back to the select tool.
            point(0, 0);
            point(5, 5);
            assertPoints(l, 5, 5, 15, 5);
            assertSame(solver().m_SelectAction, solver().getActiveRuleSet());

            // typed offsets run along the user coordinate system
            CoordinateSystem ucs = m_Doc.getCoordinateSystem();
            // Read in UCS because the typed HORIZONTAL and VERTICAL offsets apply along UCS axes;
            // here they give a shift of 1 and 2.
            Point2d before = ucs.toUCS(l.getPoint(0));
            activate(solver().m_MoveAction);
            typed(HORIZONTAL, 1);
            typed(VERTICAL, 2);
            Point2d after = ucs.toUCS(l.getPoint(0));
            assertEquals(1, after.x - before.x, EPS);
            assertEquals(2, after.y - before.y, EPS);

            Point2d p = l.getPoint(0);
            activate(solver().m_RotateAction);
            point(p.x, p.y);
            // Rotating about the line's first point by π/2 leaves that point in place and turns
            // the end 10 along world x into 10 along world +y.
            typed(DANGLE, Math.PI / 2);
            assertPoints(l, p.x, p.y, p.x, p.y + 10);
        });
    }

    @Test
    void mirrorAndRescaleTheSelection() throws Exception
    {
        run(() -> {
            LineShape l = line(0, 0, 10, 0);
            LineShape axis = line(0, 5, 10, 5);
            select(l);
            // the duplicate option is on at first: the mirror image is added, the original kept
            activate(solver().m_LineMirrorAction);
            // Mirror axis y = 5: the line on y = 0 is copied onto y = 10 as the third shape.
            pick(SHAPE, axis, 5, 5);
            assertEquals(3, shapes().size());
            assertPoints((LineShape) shapes().get(2), 0, 10, 10, 10);
            assertPoints(l, 0, 0, 10, 0);

            // hovering only previews; SPACE then flips the tool's option: mirrored in place
            activate(solver().m_PointmirrorAction);
            // Tentative input only previews, so the line is still unmoved after it.
            input(solver().m_NoSnapCommand, POINT2D, new Point2d(20, 0), true);
            assertPoints(l, 0, 0, 10, 0);
            m_Doc.m_OptionManager.toggleOption();
            point(20, 0);
            assertEquals(3, shapes().size());
            // Point mirror about (20,0) in place: (0,0) goes to (40,0) and (10,0) to (30,0). The
            // count stays 3.
            assertPoints(l, 40, 0, 30, 0);

            // the reference line gets the typed length, the selection scales about its middle
            activate(solver().m_RescaleAction);
            pick(SHAPE, axis, 5, 5);
            typed(LENGTH, 20);
            // The axis is 10 long and the typed length is 20, so the factor is 2 about the axis
            // midpoint (5,5): (40,0) maps to (75,-5) and (30,0) to (55,-5).
            assertPoints(l, 75, -5, 55, -5);
        });
    }

    @Test
    void stretchHandleMovesOneVertex() throws Exception
    {
        run(() -> {
            LineShape l = line(0, 0, 10, 0, 10, 10);
            LineShape other = line(0, 20, 10, 20);
            select(l, other);
            // as a click on handle 1 of the selected line starts it
            solver().setLastPoint(l.getPoint(0));
            // Sets the last point and the stretched vertex as a handle click would, before the
            // tool is started.
            solver().m_StretchHandleRule.initStretch(l, 1);
            solver().m_StretchHandleAction.onAction();
            // Only vertex 1 of the stretched line moves; the other selected line keeps its points.
            point(12, 3);
            assertPoints(l, 0, 0, 12, 3, 10, 10);
            assertPoints(other, 0, 20, 10, 20);
            assertSame(solver().m_SelectAction, solver().getActiveRuleSet());
        });
    }

    @Test
    void stretchSelectionMorphsACircleIntoAnEllipse() throws Exception
    {
        run(() -> {
            CircleShape c = new CircleShape(m_Doc.getLineStyle(), new Point2d(50, 50), new Point2d(60, 50));
            m_Doc.insertNewShape("Setup", c);
            select(c);
            // a drag on the right stretch handle; the options start as not uniform, morph
            solver().m_StretchSelectionRule.setStretchHandle(SelectionCommand.HandleType.RIGHT);
            // Drives the drag on the right handle; the left handle is the fixed side.
            solver().m_StretchSelectionAction.onAction();
            Point2d left = handle(SelectionCommand.HandleType.LEFT);
            Point2d right = handle(SelectionCommand.HandleType.RIGHT);
            point(right.x + 20, right.y);
            // Horizontal scale of the selection box. For example, with handles at x 40 and 60 the
            // factor is (80 - 40) / 20 = 2.
            double sx = (right.x + 20 - left.x) / (right.x - left.x);

            List<DraftShape> all = shapes();
            assertEquals(1, all.size());
            // Handles are read in UCS: 0 is the centre, 1 the end of the x axis and 2 the end of
            // the y axis.
            Point2d[] h = all.get(0).getHandles(m_Doc.getCoordinateSystem());
            assertInstanceOf(EllipseShape.class, all.get(0));
            // The centre scales away from the fixed left edge. The x radius becomes 10·sx and the
            // y radius stays 10, so the circle has become an ellipse.
            assertEquals(left.x + sx * (50 - left.x), h[0].x, 1e-6, "centre x");
            assertEquals(50, h[0].y, 1e-6, "centre y");
            assertEquals(10 * sx, h[1].x - h[0].x, 1e-6, "x radius");
            assertEquals(10, h[2].y - h[0].y, 1e-6, "y radius");
            assertSame(m_Doc.getCurrentLayer(), all.get(0).getLayer());
        });
    }

    @Test
    void trimCutsTheLineBetweenItsNeighbours() throws Exception
    {
        run(() -> {
            // The crossing lines at x = 10 and x = 20 bound the piece that gets cut.
            LineShape h = line(0, 0, 30, 0);
            line(10, -5, 10, 5);
            line(20, -5, 20, 5);
            activate(solver().m_TrimAction);
            // Picking at x = 15 removes the part between the crossings. h gives way to the pieces
            // (0..10) and (20..30) at the front of the list, and the two crossing lines remain.
            pick(SHAPE, h, 15, 0);
            List<DraftShape> all = shapes();
            assertFalse(all.contains(h));
            assertEquals(4, all.size());
            assertPoints((LineShape) all.get(0), 0, 0, 10, 0);
            assertPoints((LineShape) all.get(1), 20, 0, 30, 0);
        });
    }

    @Test
    void splitCutsAnArcOrALineWhereTheKnifeCrossesIt() throws Exception
    {
        run(() -> {
            ArcShape arc = new ArcShape(m_Doc.getLineStyle());
            arc.set(new Point2d(0, 0), 10, 0, Math.PI);
            m_Doc.insertNewShape("Setup", arc);
            LineShape knife = line(0, -20, 0, 20);
            activate(solver().m_SplitAction);
            // The arc's point at 45°, on the arc from 0 to π; the knife x = 0 meets it at π/2.
            pick(SHAPE, arc, 7.07, 7.07);
            pick(SHAPE, knife, 0, -10);

            List<DraftShape> all = shapes();
            assertEquals(3, all.size());
            // The original arc object is kept as the part from π/2 to π. The new part from 0 to
            // π/2 sits at index 2.
            ArcShape a1 = (ArcShape) all.get(0), a2 = (ArcShape) all.get(2);
            assertSame(arc, a1);
            assertEquals(Math.PI / 2, a1.getAngle(), EPS);
            assertEquals(Math.PI / 2, a1.getArcAngle(), EPS);
            assertEquals(0, a2.getAngle(), EPS);
            assertEquals(Math.PI / 2, a2.getArcAngle(), EPS);
            assertEquals(10, a2.getRadius(), EPS);

            LineShape slanted = line(100, 0, 140, 40);
            LineShape across = line(100, 20, 140, 20);
            // The slanted line meets y = 20 at (120,20), which becomes the shared end of its two
            // pieces.
            pick(SHAPE, slanted, 130, 30);
            pick(SHAPE, across, 110, 20);
            all = shapes();
            assertEquals(6, all.size());
            assertPoints((LineShape) all.get(3), 100, 0, 120, 20);
            assertPoints((LineShape) all.get(4), 120, 20, 140, 40);

            // a polyline comes apart only at the crossing; a closed one opens there
            LineShape open = line(200, 0, 210, 10, 230, 10, 240, 0);
            LineShape knife2 = line(220, 0, 220, 20);
            // The knife x = 220 crosses the middle segment at (220,10). Each piece keeps its own
            // vertices plus that crossing point.
            pick(SHAPE, open, 215, 10);
            pick(SHAPE, knife2, 220, 5);
            all = shapes();
            assertEquals(9, all.size());
            assertPoints((LineShape) all.get(6), 200, 0, 210, 10, 220, 10);
            assertPoints((LineShape) all.get(7), 220, 10, 230, 10, 240, 0);

            LineShape rect = line(300, 0, 340, 0, 340, 20, 300, 20);
            rect.setClosedPath(true);
            LineShape knife3 = line(320, 10, 320, 30);
            // The knife crosses the top edge at (320,20). The closed ring opens there into one
            // path of six points that starts and ends at the crossing, so only one shape is added.
            pick(SHAPE, rect, 330, 20);
            pick(SHAPE, knife3, 320, 25);
            all = shapes();
            assertEquals(11, all.size());
            LineShape opened = (LineShape) all.get(9);
            assertFalse(opened.isClosedPath());
            assertPoints(opened, 320, 20, 300, 20, 300, 0, 340, 0, 340, 20, 320, 20);
        });
    }

    @Test
    void filletAndChamferJoinTwoLines() throws Exception
    {
        run(() -> {
            line(0, 0, 100, 0);
            line(100, 0, 100, 100);
            activate(solver().m_RadiusFilletAction);
            pick(TANGENTTO, shapes().get(0), 50, 0);
            pick(TANGENTTO, shapes().get(1), 100, 50);
            // The radius comes from the fillet parameters dialog, so the expected points follow
            // its current default.
            double r = m_Doc.m_FilletParametersDialog.getFilletRadius();
            List<DraftShape> all = shapes();
            assertEquals(3, all.size());
            // Corner at (100,0): the first leg is trimmed to 100 - r, the fillet is centred at
            // (100 - r, r), and the second leg starts at (100, r).
            assertPoints((LineShape) all.get(0), 0, 0, 100 - r, 0);
            ArcShape fillet = (ArcShape) all.get(1);
            assertEquals(r, fillet.getRadius(), 1e-6);
            assertEquals(100 - r, fillet.getCenter().x, 1e-6);
            assertEquals(r, fillet.getCenter().y, 1e-6);
            assertPoints((LineShape) all.get(2), 100, r, 100, 100);

            line(0, 200, 100, 200);
            line(100, 200, 100, 300);
            activate(solver().m_ChamferAction);
            pick(TANGENTTO, shapes().get(3), 50, 200);
            pick(TANGENTTO, shapes().get(4), 100, 250);
            // the first chamfer mode cuts both legs equally
            double d = m_Doc.m_FilletParametersDialog.getChamferLength() / Math.sqrt(2);
            // In this mode each leg is cut back by d, so the chamfer segment from (100 - d, 200)
            // to (100, 200 + d) is d·√2, the chamfer length.
            all = shapes();
            assertEquals(6, all.size());
            assertPoints((LineShape) all.get(3), 0, 200, 100 - d, 200);
            assertPoints((LineShape) all.get(4), 100 - d, 200, 100, 200 + d);
            // The second leg now runs from its far end (100,300) to the cut point.
            assertPoints((LineShape) all.get(5), 100, 300, 100, 200 + d);
        });
    }

    @Test
    void deleteToolActsOnTheSelectionOrOnPickedShapes() throws Exception
    {
        run(() -> {
            LineShape a = line(0, 0, 10, 0);
            LineShape b = line(0, 10, 10, 10);
            select(a);
            // With a selection, this delete tool removes it at once and clears the selection.
            activate(solver().m_DeleteAction2);
            assertEquals(List.of(b), shapes());
            assertTrue(m_Doc.getSelection().isEmpty());

            // With nothing selected, the same tool waits for a shape pick and deletes the shape
            // picked.
            activate(solver().m_DeleteAction2);
            pick(SHAPE, b, 5, 10);
            assertEquals(List.of(), shapes());
        });
    }

    @Test
    void vertexAddAndRemove() throws Exception
    {
        run(() -> {
            line(0, 0, 10, 0, 20, 0);
            activate(solver().m_PolyPlusAction);
            // The pick at (5,0) names segment 0; the next point (5,5) becomes a new vertex after
            // point 0.
            pick(SHAPE, shapes().get(0), 5, 0);
            point(5, 5);
            assertPoints((LineShape) shapes().get(0), 0, 0, 5, 5, 10, 0, 20, 0);

            activate(solver().m_PolyMinusAction);
            // (10,0) is a vertex after the insert; picking there removes it, leaving three points.
            pick(SHAPE, shapes().get(0), 10, 0);
            assertPoints((LineShape) shapes().get(0), 0, 0, 5, 5, 20, 0);
        });
    }

    @Test
    void copyWithReferencePointThenPasteOnceAndAlongALine() throws Exception
    {
        run(() -> {
            CircleShape c = new CircleShape(m_Doc.getLineStyle(), new Point2d(50, 50), new Point2d(55, 50));
            m_Doc.insertNewShape("Setup", c);
            select(c);
            // Reference point at the circle's centre; the tool then hands over to the paste-once
            // tool.
            activate(solver().m_CopyOneAction);
            point(50, 50);
            assertSame(solver().m_PasteOneAction, solver().getActiveRuleSet());
            point(100, 20);
            assertEquals(2, shapes().size());
            assertCenter(shapes().get(1), 100, 20);
            // The pasted copy is centred on the click at (100,20) and becomes the selection.
            assertEquals(List.of(shapes().get(1)), selected());

            activate(solver().m_PasteOnLineAction);
            point(0, 0);
            point(30, 0);
            List<DraftShape> all = shapes();
            assertEquals(6, all.size());
            // Pasting along (0,0) to (30,0) places four copies, 10 apart, at x = 0, 10, 20 and 30.
            for (int i = 0; i < 4; i++)
                assertCenter(all.get(2 + i), 10 * i, 0);

            // end point on the start point: a full turn, four copies a quarter turn apart
            activate(solver().m_PasteOnArcAction);
            // Centre (0,100) with start and end both at (10,100): a full turn. The copies land at
            // 0°, 90°, 180° and 270°, which is the xy list below.
            point(0, 100);
            point(10, 100);
            point(10, 100);
            all = shapes();
            assertEquals(10, all.size());
            double[] xy = { 10, 100, 0, 110, -10, 100, 0, 90 };
            for (int i = 0; i < 4; i++)
                assertCenter(all.get(6 + i), xy[2 * i], xy[2 * i + 1]);
        });
    }

    @Test
    void groupAndUngroup() throws Exception
    {
        run(() -> {
            LineShape a = line(0, 0, 10, 10);
            LineShape b = line(0, 10, 10, 20);
            select(a, b);
            // Grouping replaces both lines with one group that holds them in their order and
            // becomes the selection.
            activate(solver().m_GroupItemsAction);
            List<DraftShape> all = shapes();
            assertEquals(1, all.size());
            ShapeGroup g = (ShapeGroup) all.get(0);
            assertEquals(List.of(a, b), children(g));
            assertEquals(List.of(g), selected());

            // Ungrouping puts the members back at the group's place and selects both.
            activate(solver().m_UngroupItemsAction);
            assertEquals(List.of(a, b), shapes());
            assertEquals(List.of(a, b), selected());

            // undoing the ungroup brings the group back with its members
            activate(m_Doc.getUndoAction());
            assertEquals(List.of(g), shapes());
            assertEquals(List.of(a, b), children(g));
        });
    }

    @Test
    void alignAndArrange() throws Exception
    {
        run(() -> {
            LineShape a = line(0, 0, 10, 10);
            LineShape b = line(5, 20, 25, 30);
            LineShape c = line(3, 40, 8, 45);
            select(a, b);
            // a's left edge is 0, so b moves 5 left, from 5..25 to 0..20.
            activate(solver().m_AlignLeftAction);
            assertPoints(a, 0, 0, 10, 10);
            assertPoints(b, 0, 20, 20, 30);

            select(a);
            // The front is the end of the list, so moving a to the front makes the order b, c, a;
            // each later step moves one shape by one place or to the very back.
            activate(solver().m_SendToFrontAction);
            assertEquals(List.of(b, c, a), shapes());
            activate(solver().m_SendBackwardAction);
            assertEquals(List.of(b, a, c), shapes());
            select(b);
            activate(solver().m_SendForwardAction);
            assertEquals(List.of(a, b, c), shapes());
            select(c);
            activate(solver().m_SendToBackAction);
            assertEquals(List.of(c, a, b), shapes());

            // horizontal lines have no height, and still count
            LineShape d = line(4, 50, 9, 50);
            LineShape e = line(6, 60, 12, 60);
            select(d, e);
            // d's left edge is 4, so e moves from 6..12 to 4..10 even though both lines have zero
            // height.
            activate(solver().m_AlignLeftAction);
            assertPoints(d, 4, 50, 9, 50);
            assertPoints(e, 4, 60, 10, 60);
        });
    }

    @Test
    void nudgeMovesOneGridStepAlongTheGrid() throws Exception
    {
        run(() -> {
            LineShape l = line(0, 0, 10, 0);
            select(l);
            Grid grid = m_Doc.getGrid();
            // One grid step in world units: the grid spacing times the UCS scale.
            double g = grid.m_Spacing * m_Doc.getCoordinateSystem().getScale();
            activate(m_Doc.m_NudgeRightAction);
            assertPoints(l, g, 0, 10 + g, 0);
            activate(m_Doc.m_NudgeUpAction);
            // Up moves the selection by -g in world y.
            assertPoints(l, g, -g, 10 + g, -g);

            // on a grid turned by 90 degrees "right" runs along world y
            grid.m_Rotation = Math.PI / 2;
            // With the grid turned by π/2, one step right moves by +g in world y, from -g back to
            // 0.
            m_Doc.nudgeSelection(1, 0);
            assertPoints(l, g, 0, 10 + g, 0);
        });
    }

    @Test
    void undoAndRedoFromTheEditMenuRestoreListLinksAndPoints() throws Exception
    {
        run(() -> {
            LineShape a = line(0, 0, 10, 10);
            LineShape b = line(0, 20, 10, 30);
            LineShape c = line(0, 40, 10, 50);
            select(b);
            // Move b by (5,0), then delete it; undo and redo step back through those two edits.
            activate(solver().m_MoveAction);
            point(0, 0);
            point(5, 0);
            select(b);
            activate(m_Doc.getDeleteAction());
            assertEquals(List.of(a, c), shapes());

            Action undo = m_Doc.getUndoAction(), redo = m_Doc.getRedoAction();
            activate(undo);
            assertEquals(List.of(a, b, c), shapes());
            // Walks the root group's list from its end, so the order is checked in the other
            // direction too.
            assertEquals(List.of(c, b, a), shapesBackwards());
            // The restored root group holds exactly three shapes, so undo did not insert b twice.
            assertEquals(3, m_Doc.getShapeSpace().getRootGroup().getShapes().size());
            assertEquals(List.of(b), selected());
            // The second undo reverts the move, putting b back at its original points.
            activate(undo);
            assertPoints(b, 0, 20, 10, 30);

            activate(redo);
            assertPoints(b, 5, 20, 15, 30);
            activate(redo);
            assertEquals(List.of(a, c), shapes());
            assertEquals(List.of(c, a), shapesBackwards());
            // After both redos the history is at its end, so redo is disabled.
            assertFalse(redo.isEnabled());
        });
    }

    @Test
    void shapesOnALockedLayerAreNotMoved() throws Exception
    {
        run(() -> {
            LineShape l = onLayer(locked(), line(0, 0, 10, 10));
            // Clears earlier messages so that only the move tool's refusal is seen.
            TestSession.takeMessages();
            select(l);
            activate(solver().m_MoveAction);
            // The refusal clears the selection and returns to the select tool.
            assertEquals(List.of("Move Shapes: Selection contains shapes that cannot be moved\nbecause they are on locked layers."),
                TestSession.takeMessages());
            assertTrue(m_Doc.getSelection().isEmpty());
            assertSame(solver().m_SelectAction, solver().getActiveRuleSet());
            // the refused tool leaves none of its rules behind: offsets typed with the shape
            // selected again move nothing
            select(l);
            // If the move tool's rules were left active, these offsets would move l; its points
            // must stay put.
            typed(HORIZONTAL, 5);
            typed(VERTICAL, 5);
            assertPoints(l, 0, 0, 10, 10);
        });
    }

    @Test
    void deleteRefusesLockedShapesAndAsksBeforeDeletingHiddenOnes() throws Exception
    {
        run(() -> {
            LineShape l = onLayer(locked(), line(0, 0, 10, 10));
            TestSession.takeMessages();
            select(l);
            // Both delete routes are tried: the delete action on a selection, then the delete tool
            // picking the shape. Each must leave l and report its own message.
            activate(m_Doc.getDeleteAction());
            select();
            activate(solver().m_DeleteAction2);
            pick(SHAPE, l, 5, 5);
            assertEquals(List.of(l), shapes());
            List<String> messages = TestSession.takeMessages();
            assertTrue(messages.contains(Application.I18N("TALLAVAN_WARNING_CANNOT_DELETE_SHAPE_WT") + ": "
                + Application.I18N("TALLAVAN_WARNING_CANNOT_DELETE_LOCKED_SHAPES")), messages::toString);
            assertTrue(messages.contains(Application.I18N("TALLAVAN_THE_SHAPE_IS_LOCKED_WT") + ": "
                + Application.I18N("TALLAVAN_THE_SHAPE_IS_LOCKED")), messages::toString);

            Layer hidden = new Layer("HIDDEN", m_Doc.getShapeSpace());
            hidden.setVisible(false);
            LineShape h = onLayer(hidden, line(0, 20, 10, 30));
            select(h);
            // The confirmation answer is NO at this point, so the first attempt keeps the hidden
            // shape.
            activate(m_Doc.getDeleteAction());
            assertTrue(shapes().contains(h));
            // YES is set only for this attempt; the finally block puts NO back for the rest of the
            // test, even if the delete throws.
            TestSession.setAnswer(JOptionPane.YES_OPTION);
            try
            {
                select(h);
                activate(m_Doc.getDeleteAction());
            }
            finally
            {
                TestSession.setAnswer(JOptionPane.NO_OPTION);
            }
            assertFalse(shapes().contains(h));
            String ask = Application.I18N("TALLAVAN_CONFIRM_DELETE_HIDDEN_ELEMENTS_WT") + ": " + Application.I18N("TALLAVAN_CONFIRM_DELETE_HIDDEN_ELEMENTS");
            // Each of the two attempts asked the same question once.
            assertEquals(List.of(ask, ask), TestSession.takeMessages());
        });
    }

    private void run(Step step) throws Exception
    {
        // A new document per test, so shapes, selection and undo history do not leak between
        // tests.
        m_Doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            step.run();
            return null;
        });
    }

    // --- helpers ---------------------------------------------------------------------------------

    interface Step
    {
        /**
         * Like Runnable but allowed to throw checked exceptions, which pass through onEventThread.
         */
        void run() throws Exception;
    }

    private DraftRuleSolver solver()
    {
        return m_Doc.m_RuleSolver;
    }

    /** An open polyline through the given x,y pairs, inserted as its own undo step. */
    private LineShape line(double... xy)
    {
        LineShape l = new LineShape(m_Doc.getLineStyle());
        // Reads the values as x,y pairs, so an even count is required.
        for (int i = 0; i < xy.length; i += 2)
            l.addPoint(new Point2d(xy[i], xy[i + 1]));
        m_Doc.insertNewShape("Setup", l);
        return l;
    }

    private void select(DraftShape... shapes)
    {
        // The selection is replaced, not extended; select() with no shapes empties it, and one
        // change event is fired afterwards.
        ShapeSelection selection = m_Doc.getSelection();
        selection.clear();
        for (DraftShape s : shapes)
            selection.add(s);
        selection.fireSelectionChangedEvent();
    }

    private static void activate(Action a)
    {
        a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, ""));
    }

    /** One argument, added between begin/endChangeArguments as the DraftCommands add it. */
    private void input(Command source, int kind, Object value, boolean tentative)
    {
        solver().beginChangeArguments();
        // This argument constructor takes no index, unlike the one in DrawToolsTest.
        solver().addArg(new DraftArgument("", source, kind, value, tentative));
        solver().endChangeArguments();
    }

    /** A click without snapping. */
    private void point(double x, double y)
    {
        input(solver().m_NoSnapCommand, POINT2D, new Point2d(x, y), false);
    }

    /** A value typed in the numeric entry panel, already in world units. */
    private void typed(int kind, double value)
    {
        // No source command: the value is boxed as a Double and taken as already in world units.
        input(null, kind, Double.valueOf(value), false);
    }

    /** A click on a shape, as PickShapeCommand (type SHAPE) or TangentToCommand (TANGENTTO) adds it. */
    private void pick(int type, DraftShape s, double x, double y)
    {
        Point2d p = new Point2d(x, y);
        // The picked segment is found for lines only; other shapes get 0.
        int segment = s instanceof LineShape ? ((LineShape) s).pickSegment(p) : 0;
        // The argument kind is the pick type plus a bit for the shape's class. CircleShape is
        // tested before ArcShape, and any other class gets OTHER.
        int bit = s instanceof CircleShape ? CIRCLE : s instanceof ArcShape ? ARC : s instanceof LineShape ? LINE : OTHER;
        // Tangent picks come from the tangent snap command and plain picks from the pick-shape
        // command.
        Command source = type == TANGENTTO ? solver().m_SnapTangentToCommand : solver().m_PickShapeCommand;
        input(source, type + bit, new PickRecord(null, s, segment, p), false);
    }

    private List<DraftShape> shapes()
    {
        // A LinkedList copy of the root group, so assertEquals against List.of compares the
        // elements in order.
        List<DraftShape> list = new LinkedList<DraftShape>();
        for (DraftShape s : m_Doc.getShapeSpace().getRootGroup())
            list.add(s);
        return list;
    }

    private List<DraftShape> selected()
    {
        List<DraftShape> list = new LinkedList<DraftShape>();
        for (DraftShape s : m_Doc.getSelection())
            list.add(s);
        return list;
    }

    private static List<DraftShape> children(ShapeGroup g)
    {
        List<DraftShape> list = new LinkedList<DraftShape>();
        for (DraftShape s : g)
            list.add(s);
        return list;
    }

    private List<DraftShape> shapesBackwards()
    {
        List<DraftShape> list = new LinkedList<DraftShape>();
        // Runs the iterator to the end, then collects while stepping back.
        ListIterator it = m_Doc.getShapeSpace().getRootGroup().getShapes().listIterator();
        while (it.hasNext())
            it.next();
        while (it.hasPrevious())
            list.add((DraftShape) it.previous());
        return list;
    }

    private Layer locked()
    {
        // A new layer in the document's shape space, locked before any shape is moved onto it.
        Layer layer = new Layer("LOCKED", m_Doc.getShapeSpace());
        layer.setLocked(true);
        return layer;
    }

    /** Moves a shape made by line() onto the given layer. */
    private LineShape onLayer(Layer layer, LineShape l)
    {
        l.moveToLayer(layer);
        // Marks the document dirty after the layer change.
        m_Doc.markDirty("Setup");
        return l;
    }

    /** A stretch handle of the selection, in world coordinates. */
    private Point2d handle(SelectionCommand.HandleType type)
    {
        // The selection info gives the handle in UCS; it is converted to world for the drag.
        return m_Doc.getCoordinateSystem().toWCS(m_Doc.m_SelectionInfo.getHandleLocation(type));
    }

    private static void assertCenter(DraftShape s, double x, double y)
    {
        // Only for circles: the cast fails on any other shape.
        Point2d c = ((CircleShape) s).getCenter();
        assertEquals(x, c.x, 1e-6, "centre x");
        assertEquals(y, c.y, 1e-6, "centre y");
    }

    private static void assertPoints(LineShape l, double... xy)
    {
        // Checks the count first, so every index read below exists and extra or missing points
        // fail with a clear message.
        assertEquals(xy.length / 2, l.getPointCount(), "point count");
        for (int i = 0; i < xy.length; i += 2)
        {
            assertEquals(xy[i], l.getPoint(i / 2).x, 1e-6, "x of point " + i / 2);
            assertEquals(xy[i + 1], l.getPoint(i / 2).y, 1e-6, "y of point " + i / 2);
        }
    }
}
