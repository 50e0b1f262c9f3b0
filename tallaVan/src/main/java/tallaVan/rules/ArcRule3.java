/*
 * Inserts an arc from a center, a start point and a sweep angle. The radius and start angle come
 * from the start point, and a feedback circle and radius line are shown once both points exist.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

// Center, start pount, delta-angle
public class ArcRule3 extends InsertShapeRule implements ArgTypes {

    private LineShape radius;

    public void paint(Graphics2D g) {

        super.paint(g);

        if (radius != null)
            radius.paint(g, m_Document.getAsNewContext(), null);
    }

    public void solve(boolean runOnly) {

        newShape = null;
        Point2d c, g;
        double a;
        double r, sa;

        c = solver.getArgPoint2d("enter center point");
        g = solver.getArgPoint2d("start point");
        a = solver.getArgDeltaAngle("arc angle");

        // Reset each time so the radius line only shows while both points are known.
        radius = null;
        if (c != null && g != null) {
            newShape = new CircleShape(m_Document.m_FeebackLine, c, g);
            radius = new LineShape(m_Document.m_FeebackLine);
            radius.addPoint(c);
            radius.addPoint(g);
        }

        solver.argsDone();

        // Radius and start angle both come from the start point: center (0,0) and point (0,2) give
        // radius 2 at the angle of the positive y direction.
        r = c.distance(g);
        sa = GeoMath.angle(c, g);
        newShape = new ArcShape(m_Document.getLineStyle());
        ((ArcShape) newShape).set(c, r, sa, a);
        if (!runOnly)
            m_Document.insertNewShape(Application.I18N("TALLAVAN_INSERT_ARC"), newShape);
    }
}
