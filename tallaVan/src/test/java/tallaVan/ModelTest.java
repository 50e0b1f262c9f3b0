/*
 * Exercises the drawing model through a fresh document per test, always on the event thread.
 * Shared helpers insert a line, arc and circle, insert horizontal lines on chosen layers, and form
 * groups by moving shapes into them. Assertions compare extents, handles and snap results in world
 * and UCS coordinates, and undo is driven through the document's undo action. Layer lock and
 * visibility checks read back through picking, painting and selection info. Area tests pass the
 * selection's iterator to AreaEngine and test points against the returned path.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

import com.tallavan.elements.Element;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Selectable;
import jApp.Transform2d;
import jApp.Unit;
import tallaVan.commands.SelectionCommand;
import tallaVan.commands.SnapCommand;
import tallaVan.commands.SnapMode;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.TransformMode;

/**
 * The drawing model as the program uses it: shapes inserted into a new document's shape space,
 * snapped, transformed and undone through the document, grouped by the group action and joined
 * into areas by AreaEngine; then the layer, region, group and snapping rules the model rests on.
 */
class ModelTest
{
    /**
     * Tolerance for values the shapes compute exactly. Stroked extents use the line width and
     * points use 1e-6 instead.
     */
    static final double EPS = 1e-9;

    /** A line, a quarter arc and a circle inserted as the drawing rules insert them. */
    static DraftShape[] insertLineArcCircle(tallaVanDocument doc)
    {
        // The line runs (0,0) to (30,40), so its length is 50. The arc has centre (100,0), radius
        // 10, start angle 0 and sweep PI/2, so it ends at (110,0) and (100,10). The circle has
        // centre (0,100) and radius 5. The array keeps insertion order.
        LineShape line = new LineShape(doc.getLineStyle(), new Point2d(0, 0), new Point2d(30, 40));
        doc.insertNewShape("Insert Line", line);
        ArcShape arc = new ArcShape(doc.getLineStyle());
        arc.set(new Point2d(100, 0), 10, 0, Math.PI / 2);
        doc.insertNewShape("Insert Arc", arc);
        CircleShape circle = new CircleShape(doc.getLineStyle(), new Point2d(0, 100), 5);
        doc.insertNewShape("Insert Circle", circle);
        return new DraftShape[] { line, arc, circle };
    }

    static void assertPoint(Point2d expected, Point2d actual)
    {
        // Each axis is checked separately, and the message names the actual point, so a failure
        // shows which coordinate drifted.
        assertEquals(expected.x, actual.x, 1e-6, "x of " + actual);
        assertEquals(expected.y, actual.y, 1e-6, "y of " + actual);
    }

    static List<Point2d> handles(tallaVanDocument doc, DraftShape s)
    {
        // Copies are stored, so nothing done later to the returned objects can change the list
        // saved for a before/after comparison.
        List<Point2d> copy = new LinkedList<Point2d>();
        for (Point2d p : s.getHandles(doc.getCoordinateSystem()))
            copy.add(new Point2d(p));
        return copy;
    }

    /** A horizontal line from (x0,y) to (x1,y) inserted on the given layer. */
    static LineShape insertLine(tallaVanDocument doc, Layer layer, double x0, double x1, double y)
    {
        LineShape line = new LineShape(doc.getLineStyle(), new Point2d(x0, y), new Point2d(x1, y));
        doc.insertNewShape("Insert Line", layer, line, false, false);
        return line;
    }

    /** Moves the shapes from the active group into a new group, as the group action does. */
    static ShapeGroup group(tallaVanDocument doc, DraftShape... members)
    {
        // The group's anchor is the origin. It is inserted empty first, then each member is
        // removed from the document and appended in argument order.
        ShapeGroup group = new ShapeGroup(new Point2d(0, 0));
        doc.insertNewShape(null, group, false, false);
        for (DraftShape m : members)
        {
            doc.remove(m);
            group.add(m);
        }
        return group;
    }

    static boolean painted(BufferedImage image, int x, int y)
    {
        // A TYPE_INT_ARGB image starts fully transparent, so any non-zero alpha means something
        // was drawn at that pixel.
        return (image.getRGB(x, y) >>> 24) != 0;
    }

    @Test
    void lineArcAndCircleInSpaceGiveExtentsHandlesAndSnaps() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            DraftShape[] s = insertLineArcCircle(doc);
            LineShape line = (LineShape) s[0];
            ArcShape arc = (ArcShape) s[1];
            CircleShape circle = (CircleShape) s[2];
            for (DraftShape shape : s)
            {
                // Insertion puts each shape into the document's shape space, on the current layer,
                // inside the root group.
                assertSame(doc.getShapeSpace(), shape.getSpace());
                assertSame(doc.getCurrentLayer(), shape.getLayer());
                assertTrue(doc.getShapeSpace().getRootGroup().contains(shape));
            }

            // extents: exact for the line, the stroked outline for the arc and the circle
            Transform2d id = new Transform2d();
            double w = doc.getLineStyle().getWidth();
            Rectangle2d le = line.getExtents(id, false);
            assertEquals(0, le.x1, EPS); assertEquals(0, le.y1, EPS);
            assertEquals(30, le.x2, EPS); assertEquals(40, le.y2, EPS);
            // With the stroke flag set, the line's box grows by half the line width on each side,
            // so x1 moves from 0 to -w/2.
            assertEquals(-w / 2, line.getExtents(id, true).x1, EPS);
            Rectangle2d ae = arc.getExtents(id, false);
            // Arc and circle extents follow the stroked outline, so the geometric bounds are
            // checked only to within one line width.
            assertEquals(100, ae.x1, w); assertEquals(0, ae.y1, w);
            assertEquals(110, ae.x2, w); assertEquals(10, ae.y2, w);
            Rectangle2d ce = circle.getExtents(id, false);
            assertEquals(-5, ce.x1, w); assertEquals(95, ce.y1, w);
            assertEquals(5, ce.x2, w); assertEquals(105, ce.y2, w);
            // A translation by (10,20) must shift the computed extents by exactly that amount.
            Rectangle2d moved = circle.getExtents(new Transform2d(AffineTransform.getTranslateInstance(10, 20)), false);
            assertEquals(ce.x1 + 10, moved.x1, EPS); assertEquals(ce.y2 + 20, moved.y2, EPS);

            // handles in world coordinates
            List<Point2d> lh = handles(doc, line);
            assertEquals(2, lh.size());
            assertPoint(new Point2d(30, 40), lh.get(1));
            // The arc's handles are its centre, its start point at angle 0 and its end point at
            // PI/2.
            List<Point2d> ah = handles(doc, arc);
            assertPoint(new Point2d(100, 0), ah.get(0));
            assertPoint(new Point2d(110, 0), ah.get(1));
            assertPoint(new Point2d(100, 10), ah.get(2));
            List<Point2d> ch = handles(doc, circle);
            // The circle has five handles: the centre first, then (5,100), the point at angle 0.
            assertEquals(5, ch.size());
            assertPoint(new Point2d(0, 100), ch.get(0));
            assertPoint(new Point2d(5, 100), ch.get(1));

            // snapping works in UCS, as the snap commands call it
            CoordinateSystem cs = doc.getCoordinateSystem();
            ColoredImage[] icon = new ColoredImage[1];
            // Near (1,1), SNAP_TO_END picks the line's end (0,0) with the V icon.
            assertPoint(cs.toUCS(new Point2d(0, 0)), line.snapToPoint(SnapMode.SNAP_TO_END, cs.toUCS(new Point2d(1, 1)), cs, false, icon));
            assertSame(SnapCommand.m_SnapIconV, icon[0]);
            // Near (14,21) the same mode picks the midpoint (15,20) instead, marked with the M
            // icon.
            assertPoint(cs.toUCS(new Point2d(15, 20)), line.snapToPoint(SnapMode.SNAP_TO_END, cs.toUCS(new Point2d(14, 21)), cs, false, icon));
            assertSame(SnapCommand.m_SnapIconM, icon[0]);
            assertPoint(cs.toUCS(new Point2d(100, 10)), arc.snapToPoint(SnapMode.SNAP_TO_END, cs.toUCS(new Point2d(101, 11)), cs, false, icon));
            // SNAP_TO_CENTER returns the arc's centre with the C icon, even from a cursor at
            // (108,3) near the rim.
            assertPoint(cs.toUCS(new Point2d(100, 0)), arc.snapToPoint(SnapMode.SNAP_TO_CENTER, cs.toUCS(new Point2d(108, 3)), cs, false, icon));
            assertSame(SnapCommand.m_SnapIconC, icon[0]);
            assertPoint(cs.toUCS(new Point2d(5, 100)), circle.snapToPoint(SnapMode.SNAP_TO_END, cs.toUCS(new Point2d(6, 101)), cs, false, icon));
            assertPoint(cs.toUCS(new Point2d(0, 100)), circle.snapToPoint(SnapMode.SNAP_TO_CENTER, cs.toUCS(new Point2d(4, 103)), cs, false, icon));
            return null;
        });
    }

    @Test
    void transformOfShapesIsUndoneByTheDocumentsUndo() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            DraftShape[] s = insertLineArcCircle(doc);
            List<List<Point2d>> before = new LinkedList<List<Point2d>>();
            for (DraftShape shape : s)
                before.add(handles(doc, shape));
            Rectangle2d arcBefore = s[1].getExtents(new Transform2d(), false);

            // a quarter turn about the origin, then a shift, committed as the transform rule does
            AffineTransform a = AffineTransform.getTranslateInstance(50, 0);
            // rotate is concatenated after the translation, so a point maps as (x,y) to (50 - y,
            // x). The line's end (30,40) goes to (10,30), the arc centre (100,0) to (50,100), and
            // the circle centre (0,100) to (-50,0).
            a.rotate(Math.PI / 2);
            Transform2d t = new Transform2d(a);
            for (DraftShape shape : s)
                shape.transform(t, null, false, false);
            // The transforms are committed under the name "Rotate". The single undo below then
            // restores all three shapes at once.
            doc.markDirty("Rotate");

            assertPoint(new Point2d(10, 30), handles(doc, s[0]).get(1));
            assertPoint(new Point2d(50, 100), ((ArcShape) s[1]).getCenter());
            assertEquals(10, ((ArcShape) s[1]).getRadius(), 1e-9);
            assertPoint(new Point2d(50, 110), handles(doc, s[1]).get(1));
            // The arc's start (110,0) maps to (50,110) and its end (100,10) to (40,100); the
            // radius stays 10 because the map is a rotation.
            assertPoint(new Point2d(40, 100), handles(doc, s[1]).get(2));
            assertPoint(new Point2d(-50, 0), ((CircleShape) s[2]).getCenter());
            assertEquals(5, ((CircleShape) s[2]).getRadius(), 1e-9);

            assertTrue(doc.getUndoAction().isEnabled());
            doc.getUndoAction().actionPerformed(new ActionEvent(doc, ActionEvent.ACTION_PERFORMED, "undo"));

            for (int i = 0; i < s.length; i++)
            {
                List<Point2d> h = handles(doc, s[i]);
                for (int k = 0; k < h.size(); k++)
                    assertPoint(before.get(i).get(k), h.get(k));
            }
            Rectangle2d arcAfter = s[1].getExtents(new Transform2d(), false);
            assertEquals(arcBefore.x1, arcAfter.x1, EPS);
            assertEquals(arcBefore.y2, arcAfter.y2, EPS);
            // the shapes stay in the drawing: only the transform was undone
            for (DraftShape shape : s)
                assertTrue(doc.getShapeSpace().getRootGroup().contains(shape));
            return null;
        });
    }

    @Test
    void groupActionMakesAGroupThatCountsAndListsItsElements() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            DraftShape[] s = insertLineArcCircle(doc);
            for (DraftShape shape : s)
                doc.getSelection().add(shape);
            // The group action runs on the three selected shapes.
            doc.m_RuleSolver.m_GroupItemsAction.actionPerformed(new ActionEvent(doc, ActionEvent.ACTION_PERFORMED, "group"));

            ShapeGroup root = doc.getShapeSpace().getRootGroup();
            // Afterwards the root holds only the new group.
            assertEquals(1, root.getShapes().size());
            ShapeGroup group = (ShapeGroup) root.iterator().next();
            // Four counts the group and its three members. The root's five adds the root itself.
            assertEquals(4, group.countElements());
            assertEquals(5, root.countElements());
            List<Object> elements = new LinkedList<Object>();
            for (Element e : group.getElements())
                elements.add(e);
            assertEquals(List.of(s[0], s[1], s[2]), elements);
            // A single shape has no element list and returns null.
            assertNull(s[0].getElements());
            return null;
        });
    }

    @Test
    void areaEngineJoinsARectangleOfFourLinesIntoAClosedArea() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            // drawn in no order and in mixed directions, as a user may draw them
            Point2d a = new Point2d(0, 0), b = new Point2d(40, 0), c = new Point2d(40, 20), d = new Point2d(0, 20);
            LineShape[] sides = {
                new LineShape(doc.getLineStyle(), a, b),
                new LineShape(doc.getLineStyle(), d, c),
                new LineShape(doc.getLineStyle(), d, a),
                new LineShape(doc.getLineStyle(), b, c) };
            for (LineShape side : sides)
            {
                doc.insertNewShape("Insert Line", side);
                doc.getSelection().add(side);
            }
            // AreaEngine reads the shapes from the selection's iterator and returns one joined
            // outline as a GeneralPath.
            GeneralPath path = AreaEngine.createArea(doc, doc.getSelection().listIterator());

            Area area = new Area(path);
            assertEquals(new Rectangle2D.Double(0, 0, 40, 20), area.getBounds2D());
            // Exact 40 x 20 bounds together with isRectangular show that the four sides joined
            // into one rectangle.
            assertTrue(area.isRectangular());
            assertTrue(area.contains(20, 10));
            assertFalse(area.contains(50, 10));
            return null;
        });
    }

    @Test
    void paintingSkipsOtherLayersHiddenLayersAndShapesOutsideTheRegion() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            Layer current = doc.getCurrentLayer();
            // A second layer in the same space. Its line is hidden only after insertion.
            Layer hidden = new Layer("HIDDEN", doc.getShapeSpace());
            insertLine(doc, current, 10, 190, 20);
            insertLine(doc, hidden, 10, 190, 60);
            // The line at y = 100 is moved into a group, so painting must reach shapes nested in
            // groups.
            group(doc, insertLine(doc, current, 10, 190, 100));
            insertLine(doc, current, 10, 190, 160);
            hidden.setVisible(false);

            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            // The region covers y from 0 to 120, so the line at y = 160 lies outside it. The
            // checks read each line at its own y, which are also its pixel rows in this image.
            doc.paintShapes(g, false, new Rectangle2d(0, 0, 200, 120));
            g.dispose();

            assertTrue(painted(image, 100, 20), "shape on a visible layer");
            assertFalse(painted(image, 100, 60), "shape on a hidden layer, in the other layers' passes");
            assertTrue(painted(image, 100, 100), "shape inside a group");
            assertFalse(painted(image, 100, 160), "shape outside the region of interest");
            return null;
        });
    }

    @Test
    void pickingAndSelectionInfoFollowTheLayersLockAndVisibility() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            Layer current = doc.getCurrentLayer();
            Layer locked = new Layer("LOCKED", doc.getShapeSpace());
            Layer hidden = new Layer("HIDDEN", doc.getShapeSpace());
            LineShape free = insertLine(doc, current, 0, 10, 0);
            LineShape onLocked = insertLine(doc, locked, 0, 10, 10);
            LineShape onHidden = insertLine(doc, hidden, 0, 10, 20);
            ShapeGroup freeGroup = group(doc, insertLine(doc, current, 0, 10, 30));
            LineShape lockedMember = insertLine(doc, locked, 0, 10, 40);
            // This group mixes a line on the current layer with one on the layer that is locked
            // next.
            ShapeGroup lockedGroup = group(doc, insertLine(doc, current, 0, 10, 50), lockedMember);
            locked.setLocked(true);
            hidden.setVisible(false);

            List<Selectable> pickable = new LinkedList<Selectable>();
            // An anonymous SelectionCommand whose instance initializer copies the shapes its
            // getIterator offers for picking.
            new SelectionCommand(doc)
            {
                {
                    for (Selectable s : getIterator())
                        pickable.add(s);
                }
            };
            // The line on the locked layer and the line on the hidden layer are left out. The
            // group holding a locked member is still offered.
            assertEquals(List.of(free, freeGroup, lockedGroup), pickable);

            assertFalse(free.isLocked());
            assertTrue(onLocked.isLocked());
            assertFalse(freeGroup.isLocked());
            assertTrue(lockedGroup.isLocked(), "a group with a member on a locked layer");
            assertFalse(onHidden.isVisible());

            List<Object> visible = new LinkedList<Object>();
            // The document's iterator skips only the shape on the hidden layer; the locked line is
            // still listed.
            for (Iterator it = doc.iterator(); it.hasNext();)
                visible.add(it.next());
            assertEquals(List.of(free, onLocked, freeGroup, lockedGroup), visible);

            doc.getSelection().add(lockedGroup);
            // The summary reports locked when the selected group has a member on a locked layer.
            ShapeSelection.ShapeLayerInfo info = doc.getSelection().getShapeInfo();
            assertTrue(info.getLocked());
            assertFalse(info.getHidden());
            doc.getSelection().clear();
            doc.getSelection().add(freeGroup);
            doc.getSelection().add(onHidden);
            // Adding the hidden line to an unlocked group turns the summary to hidden and not
            // locked.
            info = doc.getSelection().getShapeInfo();
            assertFalse(info.getLocked());
            assertTrue(info.getHidden());
            return null;
        });
    }

    @Test
    void propertiesLayerListNamesANewLayerAndMovesTheSelectionThere() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            doc.m_LayerDialog.addRow(0); // the new layer's name is set when the space is told of it
            LineShape line = insertLine(doc, doc.getCurrentLayer(), 0, 10, 0);
            doc.getSelection().add(line);
            // The combo is found by its class name's suffix, so the test needs no reference to
            // that type.
            JComboBox layers = (JComboBox) DrawToolsTest.components(doc).stream()
                .filter(c -> c.getClass().getName().endsWith("LayerComboBox")).findFirst().get();
            // Choosing the layer's name in the combo moves the selected line onto that layer.
            layers.setSelectedItem("LAYER-2");
            assertSame(doc.getShapeSpace().getLayer("LAYER-2"), line.getLayer());
            return null;
        });
    }

    @Test
    void northLayerComboAndLayersTableShowAndSetTheSameCurrentLayer() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            Layer first = doc.getCurrentLayer();
            Layer parts = new Layer("PARTS", doc.getShapeSpace());
            List<Component> all = DrawToolsTest.components(doc);
            // The combo and the table are told apart from other components by their model types.
            JComboBox combo = (JComboBox) all.stream()
                .filter(c -> c instanceof JComboBox && ((JComboBox) c).getModel() instanceof LayersComboBoxModel).findFirst().get();
            JTable table = (JTable) all.stream()
                .filter(c -> c instanceof JTable && ((JTable) c).getModel() instanceof LayersTableModel).findFirst().get();
            // Choosing PARTS in the combo and then ticking the pen column of the table's first row
            // leaves the first layer current.
            combo.setSelectedItem("PARTS");
            table.setValueAt(Boolean.TRUE, 0, 0); // the pen column of the first row
            assertSame(first, doc.getCurrentLayer());

            List<TableModelEvent> told = new LinkedList<TableModelEvent>();
            // The listener is added before the second choice, so any table event it records comes
            // from that choice.
            table.getModel().addTableModelListener(told::add);
            combo.setSelectedItem("PARTS");
            assertSame(parts, doc.getCurrentLayer());
            assertFalse(told.isEmpty(), "the table is told of the combo's choice");
            return null;
        });
    }

    @Test
    void groupsHandTheirLayerAndMovesDownToNestedMembers() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            Layer other = new Layer("OTHER", doc.getShapeSpace());
            LineShape a = new LineShape(doc.getLineStyle(), new Point2d(0, 0), new Point2d(10, 0));
            LineShape b = new LineShape(doc.getLineStyle(), new Point2d(0, 5), new Point2d(10, 5));
            // The inner group is anchored at (0,5), the start of its member b.
            ShapeGroup inner = new ShapeGroup(new Point2d(0, 5));
            inner.add(b);
            ShapeGroup outer = new ShapeGroup(new Point2d(0, 0));
            outer.add(a);
            outer.add(inner);
            // The outer group, holding the inner group, is inserted onto OTHER.
            doc.insertNewShape("Paste", other, outer, false, false);

            // Groups themselves carry no layer. The layer is handed down to the leaf shapes at
            // every depth, and so is the space.
            assertNull(outer.getLayer());
            assertNull(inner.getLayer());
            assertSame(other, a.getLayer());
            assertSame(other, b.getLayer());
            assertSame(doc.getShapeSpace(), b.getSpace());

            // Move To Current Layer reaches the nested member and is undone as one step
            doc.getSelection().add(outer);
            // The action moves b, two levels down, to the current layer, and the inner group keeps
            // its null layer.
            doc.m_RuleSolver.m_MoveToCurrentLayerAction.actionPerformed(new ActionEvent(doc, ActionEvent.ACTION_PERFORMED, "tolayer"));
            assertSame(doc.getCurrentLayer(), b.getLayer());
            assertNull(inner.getLayer());
            // A single undo restores both leaves to OTHER.
            doc.getUndoAction().actionPerformed(new ActionEvent(doc, ActionEvent.ACTION_PERFORMED, "undo"));
            assertSame(other, a.getLayer());
            assertSame(other, b.getLayer());

            // a nudge moves the nested member with the group, and undo puts it back
            doc.getSelection().clear();
            doc.getSelection().add(outer);
            // A nudge of (1,0) moves the outer anchor by some positive dx. b's first point and the
            // inner anchor both start at x = 0, so each must end at exactly dx.
            doc.nudgeSelection(1, 0);
            double dx = outer.getHandles()[0].x;
            assertTrue(dx > 0);
            assertEquals(dx, b.getPoint(0).x, EPS);
            assertEquals(dx, inner.getHandles()[0].x, EPS);
            doc.getUndoAction().actionPerformed(new ActionEvent(doc, ActionEvent.ACTION_PERFORMED, "undo"));
            assertEquals(0, b.getPoint(0).x, EPS);
            assertEquals(0, inner.getHandles()[0].x, EPS);
            return null;
        });
    }

    @Test
    void arcsAndCirclesSnapToTheirQuadrantPointsInAScaledUcs() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            // 1 mm of paper for 100 mm of the world
            CoordinateSystem cs = new CoordinateSystem(new Point2d(0, 800), 0, CoordinateSystem.RIGHT_HANDED, "1:100",
                Unit.MM, 1.0, Unit.MM, 100);
            ArcShape arc = new ArcShape(doc.getLineStyle());
            // Radius 20, starting at 0.3 rad with a sweep of 2.0 to 2.3 rad. The sweep covers PI/2
            // (about 1.571), so the top quadrant point (100,120) lies on the arc.
            arc.set(new Point2d(100, 100), 20, 0.3, 2.0);
            doc.insertNewShape("Insert Arc", arc);
            CircleShape circle = new CircleShape(doc.getLineStyle(), new Point2d(300, 100), 20);
            doc.insertNewShape("Insert Circle", circle);

            // near a quadrant point, END snaps to it, as it does in an unscaled UCS
            ColoredImage[] icon = new ColoredImage[1];
            // The cursor sits 0.5 above that quadrant point. The snap result, mapped back to world
            // coordinates, must be (100,120) with the Q icon.
            assertPoint(new Point2d(100, 120), cs.toWCS(arc.snapToPoint(SnapMode.SNAP_TO_END, cs.toUCS(new Point2d(100, 120.5)), cs, false, icon)));
            assertSame(SnapCommand.m_SnapIconQ, icon[0]);
            // The circle of radius 20 at (300,100) has its top quadrant point at (300,120).
            assertPoint(new Point2d(300, 120), cs.toWCS(circle.snapToPoint(SnapMode.SNAP_TO_END, cs.toUCS(new Point2d(300, 120.5)), cs, false, icon)));
            return null;
        });
    }

    @Test
    void areaEngineReversesBoundariesJoinedByTheirSecondEndAndKeepsClosedOnesAsHoles() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            // a square with a half disc on top: the polyline and the arc both meet the chain with
            // their second end; a circle inside is a separate closed loop
            LineShape left = new LineShape(doc.getLineStyle(), new Point2d(0, 10), new Point2d(0, 0));
            LineShape polyline = new LineShape(doc.getLineStyle(), new Point2d(10, 10), new Point2d(10, 0));
            polyline.addPoint(new Point2d(0, 0));
            ArcShape top = new ArcShape(doc.getLineStyle());
            // Centre (5,10), radius 5. It starts at angle PI, the point (0,10), and sweeps -PI
            // through (5,15) to (10,10), closing the top.
            top.set(new Point2d(5, 10), 5, Math.PI, -Math.PI);
            CircleShape hole = new CircleShape(doc.getLineStyle(), new Point2d(5, 5), 2);
            for (DraftShape s : new DraftShape[] { left, hole, polyline, top })
            {
                doc.insertNewShape("Insert", s);
                doc.getSelection().add(s);
            }
            Area area = new Area(AreaEngine.createArea(doc, doc.getSelection().listIterator()));

            // The hole's edge is at y = 3 and x = 7, so (5,1.5) and (8.5,5) lie in the square
            // outside it.
            assertTrue(area.contains(5, 1.5), "square below the hole");
            assertTrue(area.contains(8.5, 5), "square right of the hole");
            assertTrue(area.contains(5, 13), "half disc");
            assertFalse(area.contains(5, 5), "hole");
            // (1,14) is sqrt(32), about 5.66, from the arc's centre, which is beyond the radius 5.
            // The top of the half disc gives the maximum y of 15.
            assertFalse(area.contains(1, 14), "outside the half disc");
            assertEquals(15, area.getBounds2D().getMaxY(), 1e-6);
            return null;
        });
    }

    @Test
    void arcsAndCirclesFollowMirrorsAndScaleOnlyTheirPositionWhenAsked() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            DraftShape[] s = insertLineArcCircle(doc);
            ArcShape arc = (ArcShape) s[1];
            CircleShape circle = (CircleShape) s[2];

            // a mirror keeps the arc on the mirrored side of its centre
            arc.transform(new Transform2d(AffineTransform.getScaleInstance(-1, 1)), null, false, false);
            List<Point2d> h = handles(doc, arc);
            assertPoint(new Point2d(-110, 0), h.get(1));
            assertPoint(new Point2d(-100, 10), h.get(2));
            assertTrue(arc.getExtents(new Transform2d(), false).x2 < -99);

            // POSITION_ONLY moves the centre and keeps the size; a full transform scales it
            Transform2d twice = new Transform2d(AffineTransform.getScaleInstance(2, 2));
            // POSITION_ONLY moves the centres, the arc's (-100,0) to (-200,0) and the circle's
            // (0,100) to (0,200), but keeps radii 10 and 5.
            arc.transform(twice, TransformMode.POSITION_ONLY, false, false);
            circle.transform(twice, TransformMode.POSITION_ONLY, false, false);
            assertPoint(new Point2d(-200, 0), arc.getCenter());
            assertEquals(10, arc.getRadius(), EPS);
            assertPoint(new Point2d(0, 200), circle.getCenter());
            assertEquals(5, circle.getRadius(), EPS);
            // Without a mode, the same scale also doubles the radii, to 20 and 10.
            arc.transform(twice, null, false, false);
            circle.transform(twice, null, false, false);
            assertEquals(20, arc.getRadius(), EPS);
            assertEquals(10, circle.getRadius(), EPS);
            return null;
        });
    }

    @Test
    void infoShowsLengthsAndPositionsInThePreferredUnitAndTheUcs() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            double mm = Unit.MM.convertFrom(1);
            // A 30-by-40 mm line, so its length is 50 mm.
            LineShape line = new LineShape(doc.getLineStyle(), new Point2d(10 * mm, 20 * mm), new Point2d(40 * mm, 60 * mm));
            doc.insertNewShape("Insert Line", line);
            // the default UCS has its origin 297 mm down, with y upwards, in mm
            DecimalFormat f = new DecimalFormat(doc.m_PreferencesDialog.getDisplayFormat().stringValue());
            // The short info gives the length in the display format the preferences hold.
            assertEquals("L " + f.format(50) + " mm", line.getInfo(doc, false));
            String info = line.getInfo(doc, true);
            assertTrue(info.startsWith("Line\nLayer  " + doc.getCurrentLayer().getName() + "\n"), info);
            // Point [0] in the UCS: x stays 10, and y becomes 297 - 20 = 277.
            assertTrue(info.contains("\n[0] " + f.format(10) + " , " + f.format(277) + "\n"), info);
            return null;
        });
    }
}
