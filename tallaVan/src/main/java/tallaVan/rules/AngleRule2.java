/*
 * Dimensions the angle between two picked lines at the point where the picked segments cross, with
 * the text at a chosen point. The turning sense comes from the "clockwise" option, and nothing is
 * built when the lines do not cross.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.e2.LineShape;

// pick first line, second line
public class AngleRule2 extends InsertDimensionRule {

    public void solve(boolean runOnly) {

        newShape = null;
        Point2d t, crossing;
        LineShape line1, line2;

        line1 = solver.getArgLine(SHAPE, "pick first line", details1);
        line2 = solver.getArgLine(SHAPE, "second line", details2);
        t = solver.getArgPoint2d("enter dim text pos");
        solver.argsDone();

        GeoMath.Line l1 = line1.getSegment(details1.segment);
        GeoMath.Line l2 = line2.getSegment(details2.segment);
        // The first intersection is null for parallel segments, and the method returns early,
        // leaving newShape null.
        crossing = GeoMath.intersect(l1, l2)[0];
        if (crossing==null) return; // parallel lines

        // For each line, GeoMath.selectMax picks one endpoint using the text position; the chosen
        // endpoints set the two angle rays.
        Point2d a1 = GeoMath.selectMax(t, l1.getP1(), l1.getP2());
        Point2d a2 = GeoMath.selectMax(t, l2.getP1(), l2.getP2());

        double ang1 = GeoMath.angle(crossing, a1);
        double ang2 = GeoMath.arcAngle(ang1, GeoMath.angle(crossing, a2), getOption("clockwise", this));
        newShape = DimEngine.createArcDim(m_Document, crossing, ang1, ang2, a1, a2, t, 0);
        if (!runOnly)
            insertShapes();
    }
}
