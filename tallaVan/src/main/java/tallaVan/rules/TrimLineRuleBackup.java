/*
 * Trims a picked polyline by computing the cut points itself instead of using LineIntersector. It
 * projects the click onto the nearest segment, then walks backward and forward along the line. At
 * each step findClosestIntersection tests the stretch against the candidates until each direction
 * finds a cut. Depending on which side of each cut the click lies, and on m_Alt, it builds a head,
 * middle and tail piece. The original line is then removed. m_ClickPt and m_Candidates must be set
 * before findClosestIntersection runs.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.ShapeGroup;

import java.util.LinkedList;

/**
 * Trims a line to the picked point in between intersecting shapes 
 */
public class TrimLineRuleBackup extends InsertShapeRule {
    private LineShape m_TrimLine;
    private LinkedList<DraftShape> m_Candidates = new LinkedList<>();
    private Point2d m_ClickPt;
    private boolean m_Alt;

    /**
     * Unlike the other trim rules, this walk does not filter by layer visibility, so shapes on
     * hidden layers can cut the line.
     */
    public void findIntersectingShapes(DraftShape shape) {
        if (shape instanceof ShapeGroup) {
            for (DraftShape i : (ShapeGroup) shape) {
                findIntersectingShapes(i);
            }
        } else {
            if (shape.intersectsExtents(m_TrimLine)) {
                if (shape != m_TrimLine) {
                    m_Candidates.add(shape);
                }
            }
        }
    }

    /**
     * Returns the intersection nearest m_ClickPt between the probe line and any LineShape segment,
     * ArcShape or CircleShape among the candidates, or null if there is none; other shape types
     * are ignored. Each point must lie on the probe and on the candidate's extent.
     */
    public Point2d findClosestIntersection(GeoMath.Line line) {
        Point2d result = null;
        double distance = Double.MAX_VALUE;
        for (DraftShape shape : m_Candidates) {
            if (shape instanceof LineShape) {
                LineShape candidate = (LineShape) shape;
                int segmentCount = candidate.getSegmentCount();

                for (int i = 0; i < segmentCount; i++) {
                    GeoMath.Line segment = candidate.getSegment(i);
                    Point2d[] points = GeoMath.intersect(line, segment);
                    if (points != null) {
                        for (int j = 0; j < points.length; j++) {
                            Point2d pt = points[j];

                            if (line.contains(pt) && segment.contains(pt)) {
                                double d = m_ClickPt.distance(pt);
                                if (d < distance) {
                                    distance = d;
                                    result = points[j];
                                }
                            }
                        }
                    }
                }
            }
            // An arc is intersected as its full circle, then filtered to points within its angular
            // span.
            if (shape instanceof ArcShape) {
                ArcShape arc = (ArcShape) shape;
                Point2d[] points =
                        GeoMath.intersect(line, arc.asGeoMathCircle());
                if (points != null) {
                    for (int j = 0; j < points.length; j++) {
                        Point2d pt = points[j];

                        if (line.contains(pt) && GeoMath
                                .arcContains(arc.getCenter(), arc.getAngle(),
                                        arc.getArcAngle(), pt)) {
                            double d = m_ClickPt.distance(pt);
                            if (d < distance) {
                                distance = d;
                                result = points[j];
                            }
                        }
                    }
                }
            }
            // A full circle needs no span test, only the check that the point lies on the probe.
            if (shape instanceof CircleShape) {
                CircleShape arc = (CircleShape) shape;
                Point2d[] points =
                        GeoMath.intersect(line, arc.asGeoMathCircle());
                if (points != null) {
                    for (int j = 0; j < points.length; j++) {
                        Point2d pt = points[j];
                        if (line.contains(pt)) {
                            double d = m_ClickPt.distance(pt);
                            if (d < distance) {
                                distance = d;
                                result = points[j];
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void solve(boolean preview) {
        RuleArgDetails rad1 = new RuleArgDetails();
        m_TrimLine = (LineShape) solver.getArgValue(LINE | SHAPE, "pick line to trim", rad1);
        solver.argsDone();

        if (preview) {
            return;
        }

        m_ClickPt = rad1.point;
        m_Candidates.clear();
        findIntersectingShapes(m_Document.m_ShapeSpace.getRootGroup());

        // Both counts come from getSegmentCount. numPoints bounds the forward walk, whose i+1
        // lookup reaches one past the last segment index.
        int segmentCount = m_TrimLine.getSegmentCount();
        int numPoints = m_TrimLine.getSegmentCount();

        // this code just finds the closest point on the line to the
        // current m_ClickPt, and it's the first step in this rule
        int closestSegmentIndex = -1;
        Point2d closestClickPtOnLine = null;
        double distance = Double.MAX_VALUE;
        // Finds the segment nearest the click. A line with no segments leaves the index at -1, and
        // the rule returns below.
        for (int i = 0; i < segmentCount; i++) {
            GeoMath.Line segment = m_TrimLine.getSegment(i);
            double d = segment.distance(m_ClickPt);
            if (d < distance) {
                distance = d;
                closestSegmentIndex = i;
            }
        }
        if (closestSegmentIndex < 0) {
            return;
        }
        GeoMath.Line segment = m_TrimLine.getSegment(closestSegmentIndex);
        // (−dy, dx) is the segment's direction rotated a quarter turn. The line through the click
        // in that direction meets the segment at the foot of the perpendicular.
        GeoMath.Line perp = new GeoMath.Line(m_ClickPt, -(segment.y2 - segment.y1),
                (segment.x2 - segment.x1));
        closestClickPtOnLine = GeoMath.intersect(segment, perp)[0];

        // this code checks on either side of the current m_ClickPt to find
        // where the shape gets cut
        Point2d a1 = null;
        GeoMath.Line l1;
        int a1i = -1;
        Point2d i1 = closestClickPtOnLine;
        // The backward walk probes from the current point to the vertex from getSegmentPoint(i).
        // On a miss it moves the probe start to that vertex and steps back one segment. a1i
        // records the segment where the cut was found.
        for (int i = closestSegmentIndex; i >= 0; i--) {
            // each segment till we find something
            Point2d end = m_TrimLine.getSegmentPoint(i);
            l1 = new GeoMath.Line(i1, end);
            a1 = findClosestIntersection(l1);
            if (a1 != null) {
                a1i = i;
                break;
            }
            i1 = end;
        }

        Point2d a2 = null;
        GeoMath.Line l2;
        Point2d i2;
        int a2i = -1;
        i2 = closestClickPtOnLine;
        // The forward walk mirrors the backward one, probing toward getSegmentPoint(i+1). a2i
        // records the segment holding the forward cut.
        for (int i = closestSegmentIndex; i < numPoints; i++) {
            Point2d end = m_TrimLine.getSegmentPoint(i + 1);
            l2 = new GeoMath.Line(i2, end);
            a2 = findClosestIntersection(l2);
            if (a2 != null) {
                a2i = i;
                break;
            }
            i2 = end;
        }
        if ((a1 == null) && (a2 == null)) {
            return;
        }

        // When only one direction finds a cut, both cut points are set to it, so the pieces below
        // share a single cut.
        if ((a1 == null) && (a2 != null)) {
            a1 = a2;
            a1i = a2i;
        } else if ((a2 == null) && (a1 != null)) {
            a2 = a1;
            a2i = a1i;
        }

        // gap is false when the two cuts coincide within 1e-6, which is always the case after the
        // mirroring above.
        boolean gap = !(a1.distance(a2) < 0.000001);

        // going to master shape's point to check which side of the line
        // that point falls on, and then it will be split
        Point2d p = m_TrimLine.getPoint(a1i);
        l1 = new GeoMath.Line(a1, -(a1.y - p.y), a1.x - p.x);
        if (m_Alt != (l1.side(m_ClickPt) != l1.side(p))) {
            LineShape line = new LineShape(m_TrimLine);
            for (int i = 0; i <= a1i; i++) {
                line.addPoint(m_TrimLine.getPoint(i));
            }
            line.addPoint(a1);

            m_Document.getShapeSpace().insertAfter(line, m_TrimLine);
        }

        // The middle piece between the two cuts is built only when they differ and m_Alt is set.
        if (gap && m_Alt) {
            LineShape line = new LineShape(m_TrimLine);
            line.addPoint(a1);
            for (int i = a1i; i < a2i; i++) {
                line.addPoint(m_TrimLine.getPoint(i + 1));
            }
            line.addPoint(a2);

            m_Document.getShapeSpace().insertAfter(line, m_TrimLine);
        }

        // The same side test at the forward cut uses vertex a2i+1. The tail runs from a2 through
        // vertices a2i+1 up to index segmentCount.
        p = m_TrimLine.getPoint(a2i + 1);
        l2 = new GeoMath.Line(a2, -(a2.y - p.y), a2.x - p.x);
        if (m_Alt != (l2.side(m_ClickPt) != l2.side(p))) {
            LineShape line = new LineShape(m_TrimLine);
            line.addPoint(a2);
            numPoints = m_TrimLine.getSegmentCount();
            for (int i = a2i + 1; i <= numPoints; i++) {
                line.addPoint(m_TrimLine.getPoint(i));
            }

            m_Document.getShapeSpace().insertAfter(line, m_TrimLine);
        }

        // The original is removed whatever pieces were built, so when no side test passes, the
        // line simply disappears.
        m_Document.getShapeSpace().remove(m_TrimLine);
        m_Document.markDirty(Application.I18N("TALLAVAN_TRIM_LINE"));
    }
}
