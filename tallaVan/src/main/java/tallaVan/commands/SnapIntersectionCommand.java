/*
 * Snaps to an intersection of shapes under the mouse. snapIt collects the picked shapes. With two
 * or more it chooses one pair by index. With a single polyline it looks for one of its own
 * segments at the mouse to intersect with the rest. The chosen shapes stay in shape0 and shape1 so
 * paint2 can highlight them, and init clears them. notSimilar rejects pairs that are nearly
 * parallel lines or round shapes with almost the same center.
 */
package tallaVan.commands;

import geomath.GeoMath;
import geomath.ShapeMath;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.RenderContext;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.tallaVanDocument;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

public class SnapIntersectionCommand extends SnapCommand {

    @Override
    public String getGuideText() {
        return "click shape intersection to snap to";
    }

    public SnapIntersectionCommand(tallaVanDocument document) {
        super(document, "", "snapIntersection");
    }
    /**
     * shape1 and shape0 hold the pair from the last snap attempt; init and every snapIt call reset
     * them before use.
     */
    private DraftShape shape1;
    private DraftShape shape0;
    /**
     * Reused output buffer for getPair.
     */
    private Object[] m_Pair = new Object[2];

    @Override
    public void init() {
        super.init();
        shape1 = null;
        shape0 = null;
    }

    @Override
    public void paint2(Graphics2D g2, DocumentView view) {
        super.paint2(g2, view);

        // Highlights only while the mouse is over this view and a full pair exists.
        if (view.hasMouse()) {
            if (shape1 != null && shape0 != null) {
                shape1.paint(g2, RenderContext.AS_HILITED, null);
                shape0.paint(g2, RenderContext.AS_HILITED, null);
            }
        }
    }

    /**
     * True when the centers are farther apart than 0.1% of the smaller radius; with radii 10 and
     * 20 the centers must be more than 0.01 apart. The radii themselves are not compared, so
     * concentric shapes count as similar.
     */
    private boolean check(Point2d p1, Point2d p2, double r1, double r2) {
        return p1.distance(p2) > 0.001 * Math.min(r1, r2);
    }

    // Checkt, ob zwei Linien nicht parallel bzw. zwei Kreise/Bögen nicht deckungsgleich sind
    private boolean notSimilar(DraftShape s1, DraftShape s2, Point2d pw) {
        if (s1 == null) {
            return true;
        }

        // For two lines the cosine of the angle between their segments nearest pw is taken; an
        // absolute value of 0.999 or more, about 2.6 degrees or less, counts as parallel.
        if (s1 instanceof LineShape && s2 instanceof LineShape) {
            GeoMath.Line l1 = ((LineShape) s1).getSegment(pw);
            GeoMath.Line l2 = ((LineShape) s2).getSegment(pw);
            Point2d p1 = l1.getP1().substract(l1.getP2());
            Point2d p2 = l2.getP1().substract(l2.getP2());
            double par = ((p1.x * p2.x + p1.y * p2.y) / (p1.length() * p2.length()));
            return Math.abs(par) < 0.999;
        }

        if (s1 instanceof ArcShape) {
            if (s2 instanceof ArcShape) {
                ArcShape arc1 = (ArcShape) s1;
                ArcShape arc2 = (ArcShape) s2;
                return check(arc1.getCenter(), arc2.getCenter(), arc1.getRadius(), arc2.getRadius());
            }
            if (s2 instanceof CircleShape) {
                ArcShape arc1 = (ArcShape) s1;
                CircleShape circle2 = (CircleShape) s2;
                return check(arc1.getCenter(), circle2.getCenter(), arc1.getRadius(), circle2.getRadius());
            }
        }
        if (s1 instanceof CircleShape) {
            if (s2 instanceof ArcShape) {
                CircleShape circle1 = (CircleShape) s1;
                ArcShape arc2 = (ArcShape) s2;
                return check(circle1.getCenter(), arc2.getCenter(), circle1.getRadius(), arc2.getRadius());
            }
            if (s2 instanceof CircleShape) {
                CircleShape circle1 = (CircleShape) s1;
                CircleShape circle2 = (CircleShape) s2;
                return check(circle1.getCenter(), circle2.getCenter(), circle1.getRadius(), circle2.getRadius());
            }
        }
        // A null first shape and any other combination of types count as not similar.
        return true;
    }

    /**
     * Maps a running index onto the pair (r, k) with r < k, row by row. For four elements, indices
     * 0 to 5 give (0,1), (0,2), (0,3), (1,2), (1,3), (2,3). Index 4 passes one row of 3, leaving 1
     * in row 1, so k = 1 + 1 + 1 = 3. The index must be below noOfPairs(list.size()) and the list
     * must hold at least two elements for the loop to end.
     */
    public static void getPair(int index, LinkedList list, Object[] pair) {

        int r = 0;
        int k = 0;
        int n = list.size() - 1;

        while (index >= n) {
            index -= n;
            r++;
            n--;
        }
        k = r + index + 1;

        pair[0] = list.get(r);
        pair[1] = list.get(k);

    }

    /**
     * Count of unordered pairs from n items; n = 4 gives 6.
     */
    public static int noOfPairs(int n) {
        return n * (n - 1) / 2;
    }

    /**
     * Prints each pair index with its pair for a list built from the array; with one element there
     * are zero pairs, so nothing is printed.
     */
    public static void main(String[] args) {
        String[] a = new String[]{"A"};
        LinkedList list = new LinkedList();
        for (String s : a) {
            list.add(s);
        }
        String[] pair = new String[2];

        for (int i = 0; i < noOfPairs(list.size()); i++) {
            System.out.print("i " + i + " ");
            getPair(i, list, pair);
            System.out.println("pair " + pair[0] + " " + pair[1]);
        }

    }

    @Override
    protected Point2d snapIt(Point2d pw, double eps, MouseEvent e, ColoredImage[] metrics) {

        Point2d p = null;
        pickShapes(e);
        LinkedList list = getPickList();
        shape1 = null;
        shape0 = null;

        int n = list.size();

        if (n == 1) {
            shape0 = (DraftShape) list.get(0);
        } else if (n > 1) {
            // m_PickCount modulo the number of pairs selects one pair and keeps the index in range
            // for getPair.
            getPair(m_PickCount % noOfPairs(n), list, m_Pair);
            shape0 = (DraftShape) m_Pair[0];
            shape1 = (DraftShape) m_Pair[1];

        }

        // Schnitt eigener Segemente
        if (shape1 == null && shape0 instanceof LineShape) {
            LineShape ls = (LineShape) shape0;
            int no = ls.getPointCount();
            // A closed path gets one more rib, so the loop also builds the closing segment from
            // the last point back to the first through the modulo. Four closed points give
            // segments 0-1, 1-2, 2-3 and 3-0; four open points give only the first three.
            int ribs = no + (ls.isClosedPath() ? 1 : 0);
            for (int i = 0; i < ribs - 1; i++) {
                LineShape la = new LineShape(ls.getLineStyle());
                la.addPoint(ls.getPoint(i));
                la.addPoint(ls.getPoint((i + 1) % no));
                // Each segment is painted into the hit detector to test whether it lies under the
                // mouse. On a hit that is not parallel to the current shape0, the segment becomes
                // shape0 and the previous shape0 becomes shape1.
                la.paint(getHitDetector().getGraphics(), RenderContext.AS_NORMAL, null);
                if (getHitDetector().hitDetected() && notSimilar(shape0, la, pw)) {
                    shape1 = shape0;
                    shape0 = la;
                }
            }
        }

        if (shape1 != null && shape0 != null) {
            p = ShapeMath.calculateIntersection(toWorldPoint(e), shape1, shape0);
        }

        // A lone polyline with no hit segment is intersected with its own line segments instead.
        if (shape0 instanceof LineShape && shape1 == null) {
            LinkedList<GeoMath.Line> lines = shape0.asLineSegments();
            p = ShapeMath.calculateIntersection(toWorldPoint(e), lines);
        }

        if (p != null) {
            // Signals an intersection snap; without one the mouse point is returned unchanged.
            metrics[0] = m_SnapIconI;
        }

        return (p != null) ? p : pw;
    }
}
