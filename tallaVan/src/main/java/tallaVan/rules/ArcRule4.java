/*
 * Inserts an arc from a center, a radius, a start angle and a sweep angle. While input arrives it
 * previews a circle once the radius is positive and a radius line at the start angle.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

// Center, radius, start angle, delta-angle
public class ArcRule4 extends InsertShapeRule implements ArgTypes {

    private LineShape radius;

    public void paint(Graphics2D g) {

        super.paint(g);
        if (radius != null)
            radius.paint(g, m_Document.getAsNewContext(), null);
    }

    public void solve(boolean runOnly) {

        newShape = null;
        Point2d c;
        double a, r, sa;

        c = solver.getArgPoint2d("enter center point");
        r = solver.getArgRadius("radius");
        sa = solver.getArgAngle("start angle");
        a = solver.getArgDeltaAngle("arc angle");

        radius = null;
        if (c != null) {
            // A circle is previewed only for a positive radius, so zero or negative input shows
            // none.
            if (r > 0) {
                newShape = new CircleShape(m_Document.m_FeebackLine, c, r);
            }
            // The line is only shown for a start angle above 0, so exactly 0 shows no line; its
            // end is c + (cos sa, sin sa)·r, so r=2 and sa=π/2 give c+(0,2).
            if (sa > 0) {
                radius = new LineShape(m_Document.m_FeebackLine, c,
                        c.add(new Point2d(Math.cos(sa), Math.sin(sa)).scale(r)));
            }
        }

        solver.argsDone();

        newShape = new ArcShape(m_Document.getLineStyle());
        ((ArcShape) newShape).set(c, r, sa, a);
        if (!runOnly)
            m_Document.insertNewShape("Insert arc", newShape);
    }
}
