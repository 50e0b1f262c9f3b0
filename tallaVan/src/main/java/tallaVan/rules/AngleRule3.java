/*
 * Dimensions the angle of a picked arc, using its center, start angle and sweep, with the text at
 * a chosen point.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.e2.ArcShape;

// pick arc
public class AngleRule3 extends InsertDimensionRule {

    public void solve(boolean runOnly) {

        newShape = null;
        Point2d t;
        ArcShape arc;

        t = solver.getArgPoint2d("enter dim text pos");
        arc = solver.getArgArc(SHAPE, "pick arc", null);
        solver.argsDone();

        Point2d c = arc.getCenter();
        double a1 = arc.getAngle(), a2 = arc.getArcAngle();
        // A negative sweep is turned into the same arc measured the other way: start 1.0 with
        // sweep -0.5 becomes start 0.5 with sweep 0.5.
        if (a2<0) { // change of coordinates if necesary
            a1 += a2;
            a2 = -a2;
        }
        double r = arc.getRadius();

        // The dimension endpoints lie on the arc, at the start angle and at start plus sweep.
        Point2d p1 = c.add(GeoMath.vector(a1, r));
        Point2d p2 = c.add(GeoMath.vector(a1+a2, r));
        newShape = DimEngine.createArcDim(m_Document, c, a1, a2, p1, p2, t, 0);
        if (!runOnly)
            insertShapes();
    }
}
