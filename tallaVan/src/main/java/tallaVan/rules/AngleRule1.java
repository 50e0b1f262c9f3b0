/*
 * Builds an angle dimension from a picked center point, a start point, an end point and a text
 * position. The start angle is the direction from the center to the start point, and the sweep
 * reaches the direction of the end point in the turning sense set by the "clockwise" option. The
 * shape is inserted only when runOnly is false.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;

// Pick center, start and end point
public class AngleRule1 extends InsertDimensionRule {

    public void solve(boolean runOnly) {

        newShape = null;
        Point2d c, a, b, t;

        c = solver.getArgPoint2d("enter center point");
        a = solver.getArgPoint2d("start point");
        b = solver.getArgPoint2d("end point");
        t = solver.getArgPoint2d("dim text pos");
        solver.argsDone();

        double a1 = GeoMath.angle(c, a);
        double a2 = GeoMath.arcAngle(a1, GeoMath.angle(c, b), getOption("clockwise", this));
        newShape = DimEngine.createArcDim(m_Document, c, a1, a2, a, b, t, 0);
        if (!runOnly)
            insertShapes();
    }
}
