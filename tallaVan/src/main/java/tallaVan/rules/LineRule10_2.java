/*
 * Draws from the start point toward a picked circle's centre, ending on the circle at the crossing
 * nearest the start point, so the line meets the circle at a right angle.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

/**
 * draw a line from given point perpendicular extended to a circle
 * 
 */
public class LineRule10_2 extends InsertLineRule implements ArgTypes {

	public void solve(boolean tentative) {

		Point2d p1 = solver.getArgPoint2d("enter start point");
		CircleShape circle = solver.getArgCircle(ORTHOGONALTO,
				"extend to circle", details);
		solver.argsDone();

		
		
		GeoMath.Line l0=new GeoMath.Line(p1,circle.getCenter());
		Point2d[] pf=GeoMath.intersect(l0, circle.asGeoMathCircle());

		if ( pf!=null ) {
			// Centre (0,0), radius 2 and start (0,6) give crossings (0,2) and (0,-2); (0,2) is the
			// nearer one and becomes the end.
			Point2d p2=GeoMath.findNearest(p1, pf);
			newShape = new LineShape(m_Document.getLineStyle());
			((LineShape) newShape).addPoint(p1);
			((LineShape) newShape).addPoint(p2);
			insertLine(newShape, tentative);
		}
	}


}
