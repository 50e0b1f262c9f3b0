/*
 * Inserts an arc from a center, a start point, an end point and a separately entered radius. The
 * points set only the start angle and the end direction. A feedback circle and radius line follow
 * the points as they are entered.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftArgument;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

// Center, start point and end point and radius
public class ArcRule5 extends InsertShapeRule implements ArgTypes {

    private boolean cw;
    private LineShape radius = null;

    public void paint(Graphics2D g) {

        super.paint(g);

        if (radius != null)
            radius.paint(g, m_Document.getAsNewContext(), null);
    }

    public ArcRule5(boolean clockwise) {
        cw = clockwise;
    }

    public void solve(boolean runOnly) {

        Point2d c, p1, p2;
        DraftArgument a_p2;
        double r;

        c = solver.getArgPoint2d("enter center point");
        p1 = solver.getArgPoint2d("start point");
        a_p2 = solver.getArg(POINT2D, "end point");
        // The entered radius is used as is, so the arc need not pass through the picked points.
        r = solver.getArgRadius("radius");

        radius = null;
        if (c != null) {
            if (p1 != null) {
                newShape = new CircleShape(m_Document.m_FeebackLine, c, p1);
                radius = new LineShape(m_Document.m_FeebackLine);
                radius.addPoint(c);
                radius.addPoint(p1);
            }
            if (a_p2 != null) {
                radius = new LineShape(m_Document.m_FeebackLine);
                radius.addPoint(c);
                radius.addPoint((Point2d) a_p2.getValue());
            }
        }

        solver.argsDone();

        // The end point is read from the argument object because the preview code above needed the
        // argument itself, not only its value.
        p2 = (Point2d) a_p2.getValue();
        newShape = new ArcShape(m_Document.getLineStyle());
        // The start angle is the direction from the center to p1; the sweep runs to the direction
        // of p2 in the sense given by !(cw ^ option), which is true when the flag and the option
        // agree.
        double a = GeoMath.angle(c, p1);
        double arcAngle = GeoMath.arcAngle(a, GeoMath.angle(c, p2), !(cw ^ getOption("clockwise", this)));
        ((ArcShape) newShape).set(c, r, a, arcAngle);

        if (!runOnly)
            m_Document.insertNewShape(Application.I18N("TALLAVAN_INSERT_ARC"), newShape);
    }
}
