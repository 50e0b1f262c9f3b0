/*
 * Draws from the start point toward the arc's centre and ends the line on the arc's circle; the
 * crossing nearest the start point is used, which keeps the line perpendicular to the circle.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;
import tallaVan.e2.LineShape;

/**
 * draw a line from given point perpendicular extended to an arc
 * 
 */
public class LineRule10_1 extends InsertLineRule implements ArgTypes {

	public void solve(boolean tentative) {

		Point2d p1 = solver.getArgPoint2d("enter start point");
		ArcShape arc = solver.getArgArc(ORTHOGONALTO,
				"extend to arc", details);
		solver.argsDone();

		
		
		GeoMath.Line l0=new GeoMath.Line(p1,arc.getCenter());
		Point2d[] pf=GeoMath.intersect(l0, arc.asGeoMathCircle());

		if ( pf!=null ) {
			// Centre (0,0), radius 5 and start (10,0) give crossings (5,0) and (-5,0); the nearest
			// is (5,0).
			Point2d p2=GeoMath.findNearest(p1, pf);
			newShape = new LineShape(m_Document.getLineStyle());
			((LineShape) newShape).addPoint(p1);
			((LineShape) newShape).addPoint(p2);
			insertLine(newShape, tentative);
		}
	}


}
