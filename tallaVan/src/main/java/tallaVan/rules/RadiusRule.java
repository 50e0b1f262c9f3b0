/*
 * Builds a two-point radius dimension from two anchor points and a text-position argument. The
 * subclasses below supply the anchors in their solve methods and call createRadius. Two lines, one
 * through each anchor and perpendicular to a→b, are cut by a line through the text position that
 * runs parallel to a→b.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.DraftArgument;
import tallaVan.DraftCommand;
import tallaVan.e2.ShapeGroup;

public class RadiusRule extends InsertDimensionRule {

	// ------------------------------------------------------------------------------
	// Projiziere args auf die Orthogonale, erzeuge 2-Punkte-Radius.
	// ------------------------------------------------------------------------------
	protected ShapeGroup createRadius(Point2d a, Point2d b, DraftArgument arg)
	{
		Point2d p = (Point2d) arg.getValue();
		
		// Orthogonale zur Symmetrieachse bestimmen
		double dX, dY;
		dX = b.x - a.x;
		dY = b.y - a.y;
		// The direction passed here, (-dY, dX), is a→b turned by 90°; for example a=(0,0) and
		// b=(4,0) give (0,4), so m1 and m2 stand square to the a–b axis.
		GeoMath.Line m1 = new GeoMath.Line(a, -dY, dX);
		GeoMath.Line m2 = new GeoMath.Line(b, -dY, dX);
		
		GeoMath.Line textLine = new GeoMath.Line(p, dX, dY);
		// Schnittpunkt Radius - Orthogonale
		Point2d p1 = GeoMath.intersect(m1,textLine)[0];
		// Schnittpunkt Diameter - Orthogonale
		Point2d p2 = GeoMath.intersect(m2,textLine)[0];
		
		// With Alt held the dimension's text point is p1, on the line through a; otherwise it is
		// p2, on the line through b. The raw text position read above is replaced in both cases.
		if (DraftCommand.isAltDown()) {
			p = p1;
		}
		else {
			p = p2;
		}
		
		// neue Shape erzeugen
    	return DimEngine.createRadiusDim (m_Document, p1, p2, a, b, p);
	}

}
