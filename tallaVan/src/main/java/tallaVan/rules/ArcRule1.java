/*
 * Inserts an arc from a center, a point that sets the radius, a start angle and a sweep angle.
 * Before argsDone it builds a feedback circle once the center and the point are known.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;

// Center, point on arc, start angle and delta angle
public class ArcRule1 extends InsertShapeRule implements ArgTypes {

    public void solve(boolean runOnly) {

        newShape = null;
        Point2d c, g;
        double a, r, sa;

        c = solver.getArgPoint2d("enter center point");
        g = solver.getArgPoint2d("point on arc");
        sa = solver.getArgAngle("start angle");
        a = solver.getArgDeltaAngle("arc angle");

        // Preview only; this circle is replaced by the real ArcShape after argsDone.
        if (c != null && g != null)
            newShape = new CircleShape(m_Document.m_FeebackLine, c, g);

        solver.argsDone();

        // The radius is the distance from the center to the picked point, so that point need not
        // lie at the start angle.
        r = g.distance(c);
        newShape = new ArcShape(m_Document.getLineStyle());
        ((ArcShape) newShape).set(c, r, sa, a);

        if (!runOnly)
            m_Document.insertNewShape(Application.I18N("TALLAVAN_INSERT_ARC"), newShape);
    }
}
