/*
 * Builds a line from an entered point in an entered direction to where it meets a picked line,
 * handing it to insertLine so an active polyline is extended.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

/**
 * draw a line from given point at given angle extended to a second line
 */
public class LineRule1 extends InsertLineRule implements ArgTypes {

	public void solve(boolean tentative) {

		Point2d p1 = solver.getArgPoint2d("enter start point");
		double a2 = solver.getArgAngle("line angle");
		LineShape line = solver.getArgLine(EXTENDSTO,
				"extend to line", details);
		solver.argsDone();

		// Direction is the unit vector of angle a2, so l1 is the ray's carrying line through p1.
		GeoMath.Line l1=new GeoMath.Line(p1,Math.cos(a2),Math.sin(a2));
		GeoMath.Line l2=line.getSegment(details.point);
		Point2d[] p2=GeoMath.intersect(l1,l2);
		// No line is made when intersect returns null.
		if ( p2!=null ) {
			newShape = new LineShape(m_Document.getLineStyle());
			((LineShape) newShape).addPoint(p1);
			((LineShape) newShape).addPoint(p2[0]);
			insertLine(newShape, tentative);
		}
	}

}
