/*
 * Trims a picked polyline by removing the piece between the intersections on either side of the
 * click. solve collects candidate shapes with the same tree walk as the circle trim.
 * LineIntersector returns a list of LineIntersection entries, each with a segment index, a point
 * and a distance, and getDistance gives the click's own distance. The click's position among the
 * entries decides the pieces. An open line keeps up to two pieces, and a closed line keeps one
 * open piece that wraps around. New pieces are inserted after the original, which is then removed.
 */
package tallaVan.rules;

import geomath.LineIntersection;
import geomath.LineIntersector;

import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.ShapeGroup;

import java.util.LinkedList;

/**
 * Trims a line to the picked point in between intersecting shapes 
 */
public class TrimLineRule extends InsertShapeRule {
    private LineShape m_Line;
    private LinkedList<DraftShape> m_Candidates = new LinkedList<>();
    private Point2d m_ClickPt;

    /**
     * Collects leaf shapes whose extents meet m_Line, excluding the line itself and shapes on
     * hidden layers; groups are searched recursively.
     */
    public void findIntersectingShapes(DraftShape shape) {
        if (shape instanceof ShapeGroup) {
            for (DraftShape i : (ShapeGroup) shape) {
                findIntersectingShapes(i);
            }
        } else {
            if (shape.intersectsExtents(m_Line)) {
                if (shape != m_Line && shape.getLayer().isVisible()) {
                    m_Candidates.add(shape);
                }
            }
        }
    }

    @Override
    public void solve(boolean preview) {
        RuleArgDetails rad1 = new RuleArgDetails();
        m_Line = (LineShape) solver.getArgValue(LINE | SHAPE, "pick line to trim", rad1);
        solver.argsDone();

        if (!preview) {
            m_ClickPt = rad1.point;
            m_Candidates.clear();
            findIntersectingShapes(m_Document.m_ShapeSpace.getRootGroup());
            LineIntersector cl = new LineIntersector();

            LinkedList list = cl.findIntersections(m_ClickPt, m_Line,
                    m_Candidates.iterator(), false);
            if (list.size() == 0) {
                return;
            }
            // A negative click distance ends the rule with no change.
            if (cl.getDistance() < 0) {
                return;
            }
            // i becomes the first entry whose distance exceeds the click's, or the size if none
            // does. Example: distances [2,5,9] and click 6 give i=2, so entry 1 lies before the
            // cut and entry 2 after it. Click 1 gives i=0, and click 10 gives i=3.
            int i = 0;
            for (; i < list.size(); i++) {
                if (cl.getDistance() < ((LineIntersection) list.get(i))
                        .getDistance()) {
                    break;
                }
            }
            try {
                if (m_Line.isClosedPath()) {
                    LineShape line = new LineShape(m_Line);
                    line.setLayer(m_Line.getLayer());
                    line.setClosedPath(false);
                    // When the click is past every entry, start wraps to 0. When it is before
                    // every entry, end wraps to the last entry, so a closed line is cut between
                    // its last and first intersections.
                    int start = (i < list.size()) ? i : 0;
                    int end = (i > 0) ? i - 1 : list.size() - 1;

                    line.addPoint(((LineIntersection) list.get(start))
                            .getIntersection());

                    int startSegment = ((LineIntersection) list.get(start))
                            .getSegment();
                    int endSegment = ((LineIntersection) list.get(end))
                            .getSegment();
                    // The loop adds the end point of each segment from startSegment on, wrapping
                    // at the segment count, until it reaches endSegment. Example: 4 segments,
                    // start 1, end 3 adds the end points of segments 1 and 2. Because the test
                    // comes after the step, equal start and end segments walk the whole ring once.
                    int j = startSegment;
                    do {
                        line.addPoint(m_Line.getSegment(j).getP2());
                        j++;
                        if (j >= m_Line.getSegmentCount()) {
                            j = 0;
                        }
                    } while (j != endSegment);

                    line.addPoint(((LineIntersection) list.get(end)).getIntersection());

                    m_Document.getShapeSpace().insertAfter(line, m_Line);
                } else {
                    // The tail piece exists only when some intersection lies beyond the click. It
                    // runs from that intersection through the end points of its segment and every
                    // later segment.
                    if (i < list.size()) {
                        LineShape line = new LineShape(m_Line);
                        line.setLayer(m_Line.getLayer());
                        line.addPoint(((LineIntersection) list.get(i))
                                .getIntersection());

                        int j = ((LineIntersection) list.get(i)).getSegment();

                        for (; j < m_Line.getSegmentCount(); j++) {
                            line.addPoint(m_Line.getSegment(j).getP2());
                        }

                        m_Document.getShapeSpace().insertAfter(line, m_Line);
                    }

                    // The head piece exists only when some intersection lies before the click. It
                    // takes the start point of segments 0 through that intersection's segment,
                    // then ends at the intersection.
                    if (i > 0) {
                        LineShape line = new LineShape(m_Line);
                        line.setLayer(m_Line.getLayer());

                        int j = 0;
                        for (; j <= ((LineIntersection) list.get(i - 1))
                                .getSegment(); j++) {
                            line.addPoint(m_Line.getSegment(j).getP1());
                        }

                        line.addPoint(((LineIntersection) list.get(i - 1))
                                .getIntersection());
                        m_Document.getShapeSpace().insertAfter(line, m_Line);
                    }
                }

                // The original is removed only if every step above succeeded. If an exception is
                // caught, the original stays, possibly next to pieces already inserted.
                m_Document.getShapeSpace().remove(m_Line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The document is marked dirty even when an exception was caught.
            m_Document.markDirty("Trim Line");
        }
    }
}
