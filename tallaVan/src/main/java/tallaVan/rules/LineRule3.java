/*
 * Builds a second line from the picked segment and the start point, intersects it with the
 * segment's line, and uses the first crossing as the end point of the new line.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

/**
 * draw a line from given point perpendicular extended to a line
 * 
 */
public class LineRule3 extends InsertLineRule implements ArgTypes {
		public void solve(boolean tentative) {
		
		Point2d p1 = solver.getArgPoint2d("enter start point");
		LineShape line= solver.getArgLine(ORTHOGONALTO,
					"orthogal to line", details);
		solver.argsDone();
		
				
		GeoMath.Line l1=line.getSegment(details.point);
		GeoMath.Line l2=new GeoMath.Line(l1,p1);
		Point2d[] pf=GeoMath.intersect(l1,l2);

		// The first crossing becomes the end, so the new line runs from the entered point to the
		// picked line.
		Point2d p2=pf[0];
		newShape = new LineShape(m_Document.getLineStyle());
		((LineShape) newShape).addPoint(p1);
		((LineShape) newShape).addPoint(p2);
		insertLine(newShape, tentative);
	}
			
}
