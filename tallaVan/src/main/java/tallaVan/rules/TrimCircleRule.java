/*
 * Replaces a picked circle with the arc left after cutting out the stretch of circle around the
 * click, between two neighbouring intersection angles. solve gets the circle and click point from
 * the solver. On a committed pass it walks the shape tree with findIntersectingShapes to fill
 * m_Candidates, then passes those candidates to CircleIntersector, which returns a list of angles.
 * The fields hold state shared by solve and the walk, so the candidate list is cleared before each
 * walk.
 */
package tallaVan.rules;

import geomath.CircleIntersector;
import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Trims a circle at the picked point in between intersecting shapes, resulting in a new arc
 */
public class TrimCircleRule extends InsertShapeRule {
    private CircleShape m_Circle;
    private LinkedList<DraftShape> m_Candidates = new LinkedList<>();
    private Point2d m_ClickPt;

    /**
     * Recurses into groups and collects leaf shapes that pass the extent test against m_Circle,
     * skipping the circle itself and shapes on hidden layers. The extent test does not mean a
     * candidate actually crosses the circle; the intersector decides that.
     */
    public void findIntersectingShapes(DraftShape shape) {
        if (shape instanceof ShapeGroup) {
            for (DraftShape i : (ShapeGroup) shape) {
                findIntersectingShapes(i);
            }
        } else {
            if (shape.intersectsExtents(m_Circle)) {
                if (shape != m_Circle && shape.getLayer().isVisible()) {
                    m_Candidates.add(shape);
                }
            }
        }
    }

    @Override
    public void solve(boolean preview) {
        RuleArgDetails rad1 = new RuleArgDetails();
        m_Circle = (CircleShape) solver.getArgValue(CIRCLE | SHAPE, "pick circle to trim", rad1);
        solver.argsDone();

        // A preview pass only gathers the argument and leaves the document alone.
        if (!preview) {
            m_ClickPt = rad1.point;
            m_Candidates.clear();
            findIntersectingShapes(m_Document.m_ShapeSpace.getRootGroup());

            final Point2d c = m_Circle.getCenter();
            final double r = m_Circle.getRadius();
            // The click's angle about the centre decides which gap between intersections gets cut
            // away.
            final double a = GeoMath.angle(m_Circle.getCenter(), m_ClickPt);

            CircleIntersector cl = new CircleIntersector();
            List l = cl.findIntersections(m_ClickPt, m_Circle, m_Candidates.iterator());
            // With no intersections nothing changes, and the circle stays in place.
            if (l.size() == 0) {
                return;
            }
            if (l.size() > 1) {
                int i;
                // find the pair of intersection angles enclosing the click angle
                for (i = 0; i < l.size(); i++) {
                    double a1 = ((Double) l.get(i)).doubleValue();
                    double a2 = ((Double) l.get((i + 1) % l.size()))
                            .doubleValue();
                    // Lifts a2 above a1 so a gap that crosses zero still forms an increasing
                    // range.
                    while (a2 < a1) {
                        a2 += 2 * Math.PI;
                    }
                    double aa = a;
                    // Lifts a copy of the click angle to at least a1, so it can be compared inside
                    // the same turn.
                    while (aa < a1) {
                        aa += 2 * Math.PI;
                    }
                    if (a1 <= aa && aa <= a2) {
                        break;
                    }
                }

                // i equals the size only when no gap held the click; then no arc is built, but the
                // circle is still removed below.
                if (i < l.size()) {
                    // keep the arc running from the next intersection around to the current one
                    double a1 = ((Double) l.get(((i + 1) % l.size())))
                            .doubleValue();
                    double a2 = ((Double) l.get(i)).doubleValue();

                    // For the example, the arc starts at l[0]=1.0 and sweeps 4.0−1.0=3.0, so the
                    // stretch from 4.0 to 7.28 containing the click is dropped. The loop keeps the
                    // sweep non-negative.
                    double as = a2 - a1;
                    while (as < 0) {
                        as += 2 * Math.PI;
                    }
                    ArcShape arc = new ArcShape(m_Circle.getLineStyle(), c, a1, as, r, null, null);
                    arc.setLayer(m_Circle.getLayer());
                    // The arc is inserted next to the circle before the circle is removed, so it
                    // takes the circle's place.
                    m_Document.getShapeSpace().insertAfter(arc, m_Circle);
                }
            }
            // This is reached with one or more intersections. With a single intersection no arc
            // was built, so the circle is simply removed.
            m_Document.getShapeSpace().remove(m_Circle);
            m_Document.markDirty(Application.I18N("TALLAVAN_TRIM_CIRCLE"));
        }
    }
}
