/*
 * Snaps a clicked point to the end of the picked shape or, with Alt held, to the midpoint between
 * the two intersections with other snappable shapes that lie on either side of the cursor on that
 * shape. snapIt picks a shape, lets the shape compute its end point in user coordinates and
 * converts the result back to world coordinates. findIntersectionMidPoint may then replace that
 * point. Lines, arcs and circles each have their own branch there; any other shape type yields no
 * midpoint, so the end point stays.
 */
package tallaVan.commands;

import geomath.ArcIntersector;
import geomath.CircleIntersector;
import geomath.LineIntersection;
import geomath.LineIntersector;

import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.tallaVanDocument;

import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

public class SnapEndCommand extends SnapCommand {

    @Override
    public String getGuideText() {
        return "click shape to snap to end of";
    }

    public SnapEndCommand(tallaVanDocument document) {
        super(document, "", "snapEnd");
    }

    /**
     * Returns null when the shape is not a line, arc or circle, or when no two neighbouring
     * intersections bracket the cursor.
     */
    private Point2d findIntersectionMidPoint(Point2d pw, DraftShape ds) {

        Point2d midPoint = null;
        Object first = null;
        Object second = null;

        // Limits the candidate shapes to those on snappable layers, using the document's snap
        // group mode as the pick mode.
        PickIterator pi = new PickIterator(m_Document, m_Document.m_SnapGroupMode.intValue()) {
            @Override
            public boolean isPickable(Layer layer) {
                return layer.isSnappable();
            }
        };

        if (ds instanceof LineShape) {
            LineShape ls = (LineShape) ds;
            LineIntersector li = new LineIntersector();
            LinkedList intersections = li.findIntersections(pw, ls, pi.iterator(), true);

            LineIntersection lastI = null;
            // The intersector's distance for the cursor position is compared with each
            // intersection's distance. The first consecutive pair with lastI below it and thisI
            // above it marks the stretch the cursor lies in, and the midpoint is the plain average
            // of their two points.
            double angle1 = li.getDistance();
            Iterator i = intersections.iterator();

            while (i.hasNext()) {
                LineIntersection thisI = (LineIntersection) i.next();

                if (lastI != null && (lastI.getDistance() < angle1 && angle1 < thisI.getDistance())) {
                    Point2d p1 = lastI.getIntersection();
                    Point2d p2 = thisI.getIntersection();
                    midPoint = new Point2d(0.5 * (p1.x + p2.x), 0.5 * (p1.y + p2.y));
                    break;
                } else {
                    lastI = thisI;
                }
            }
        }

        if (ds instanceof ArcShape) {
            ArcShape as = (ArcShape) ds;
            ArcIntersector ai = new ArcIntersector();
            LinkedList intersections = ai.findIntersections(pw, as, pi.iterator(), true);

            Double lastI = null;
            double angle1 = ai.getDistance();
            Iterator i = intersections.iterator();

            while (i.hasNext()) {
                Double thisI = (Double) i.next();

                if (lastI != null && (lastI < angle1 && angle1 < thisI)) {
                    // The averaged value is measured along the arc's sweep, so it is multiplied by
                    // the sweep sign and offset by the start angle. For example, lastI 0.2, thisI
                    // 0.6, a negative arc angle and start angle 1.0 give 0.4 * -1 + 1.0 = 0.6 rad,
                    // and the point lies r from the center in that direction.
                    double angle = 0.5 * (lastI + thisI) * Math.signum(as.getArcAngle()) + as.getAngle();
                    Point2d c = as.getCenter();
                    double r = as.getRadius();
                    midPoint = new Point2d(c.x + r * Math.cos(angle), c.y + r * Math.sin(angle));
                    break;
                } else {
                    lastI = thisI;
                }
            }
        }

        if (ds instanceof CircleShape) {
            CircleShape cs = (CircleShape) ds;
            CircleIntersector ci = new CircleIntersector();
            LinkedList intersections = ci.findIntersections(pw, cs, pi.iterator());

            Double lastI = null;
            double angle1 = ci.getDistance();

            //??? Verbesserungsbedarf
            done:
            {
                // Treats the intersection angles as a ring: each one is paired with the next, and
                // the last with the first. angle3 and the cursor angle are lifted by whole turns
                // until they are not below angle2, so the gap across angle zero is found too. With
                // angles 1.0 and 5.0 and cursor 0.5, the pair (5.0, 1.0+2π≈7.28) holds the lifted
                // cursor 0.5+2π≈6.78, giving a midpoint angle of about 6.14.
                for (int j = 0; j < intersections.size(); j++) {
                    double angle2 = (Double) intersections.get(j);
                    double angle3 = (Double) intersections.get((j + 1) % intersections.size());

                    while (angle3 < angle2) {
                        angle3 += 2 * Math.PI;
                    }

                    double cursorAngle = angle1;
                    while (cursorAngle < angle2) {
                        cursorAngle += 2 * Math.PI;
                    }
                    if (angle2 <= cursorAngle && cursorAngle <= angle3) {
                        double angle = 0.5 * (angle2 + angle3);
                        Point2d c = cs.getCenter();
                        double r = cs.getRadius();
                        midPoint = new Point2d(c.x + r * Math.cos(angle), c.y + r * Math.sin(angle));
                        break done;
                    }
                }

                // Reached only when the ring search found no gap; it repeats the linear check used
                // for arcs, without the wrap. An empty list skips both loops and leaves the result
                // null.
                Iterator i = intersections.iterator();

                while (i.hasNext()) {
                    Double thisI = (Double) i.next();

                    if (lastI != null && (lastI < angle1 && angle1 < thisI)) {
                        double angle = 0.5 * (lastI + thisI);
                        Point2d c = cs.getCenter();
                        double r = cs.getRadius();
                        midPoint = new Point2d(c.x + r * Math.cos(angle), c.y + r * Math.sin(angle));
                        break;
                    } else {
                        lastI = thisI;
                    }
                }
            }
        }
        return midPoint;
    }

    @Override
    protected Point2d snapIt(Point2d pw, double d, MouseEvent e, ColoredImage[] metrics) {

        DraftShape s = pickShapes(e);
        if (s != null) {
            CoordinateSystem cs = m_Document.getCoordinateSystem();
            boolean selected = getDocument().getSelection().contains(s);
            // The shape snaps in user coordinates, so the world point is converted into the
            // coordinate system's user space and the result back to world space; the selection
            // state and the metrics array are passed along.
            Point2d snapped = cs.toWCS(s.snapToPoint(SnapMode.SNAP_TO_END, cs.toUCS(pw), cs, selected, metrics));

            // alt pressed => use midpoint between neighbouring intersections instead of end of shape
            if (e.isAltDown()) {
                Point2d p = findIntersectionMidPoint(pw, s);

                if (p != null) {
                    snapped = p;
                    // Shows the alternate snap icon so a midpoint snap can be told apart from an
                    // end snap.
                    metrics[0] = SnapCommand.m_SnapIconA;
                }
            }
            return snapped;
        }
        // With no shape under the mouse the point is returned unsnapped.
        return pw;
    }
}
