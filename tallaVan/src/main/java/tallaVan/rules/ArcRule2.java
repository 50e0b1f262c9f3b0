/*
 * Inserts an arc from a center, a start point and an end point. While input is still arriving it
 * shows a feedback circle through the start point and a radius line that follows the newest point.
 * The constructor flag and the "clockwise" option together set the turning sense.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftArgument;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

//Center, start point and end point
public class ArcRule2 extends InsertShapeRule implements ArgTypes {

    int cnt;
    /**
     * Combined with the "clockwise" option by exclusive or in solve.
     */
    private boolean cw;
    private LineShape radius = null;

    /**
     * The base painting is drawn first, then the radius feedback line on top of it.
     */
    public void paint(Graphics2D g) {

        super.paint(g);

        if (radius != null)
            radius.paint(g, m_Document.getAsNewContext(), null);
    }

    public ArcRule2(boolean clockwise) {
        cw = clockwise;
    }

    public void solve(boolean runOnly) {

        Point2d c, p1, p2;
        DraftArgument pt2;

        c = solver.getArgPoint2d("enter center point");
        p1 = solver.getArgPoint2d("start point");
        pt2 = solver.getArg(POINT2D, "end point");

        // Cleared on every solve, so a stale line is not painted once its points are gone.
        radius = null;
        if (c != null) {
            if (p1 != null) {
                newShape = new CircleShape(m_Document.m_FeebackLine, c, p1);
                radius = new LineShape(m_Document.m_FeebackLine);
                radius.addPoint(c);
                radius.addPoint(p1);
            }
            // Once an end point argument exists, the radius line is rebuilt to point at it instead
            // of at the start point.
            if (pt2 != null) {
                radius = new LineShape(m_Document.m_FeebackLine);
                radius.addPoint(c);
                radius.addPoint((Point2d) pt2.getValue());
            }
        }

        solver.argsDone();

        p2 = (Point2d) pt2.getValue();
        // The direction flag !(cw ^ option) is true when both agree: cw=true with the option on
        // gives true, and cw=false with the option on gives false.
        newShape = new ArcShape(m_Document.getLineStyle());
        ((ArcShape) newShape).set(c, p1, p2, !(cw ^ getOption("clockwise", this)));
        if (!runOnly)
            m_Document.insertNewShape("Insert Arc", newShape);
    }
}
