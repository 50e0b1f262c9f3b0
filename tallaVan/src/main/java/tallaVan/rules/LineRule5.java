/*
 * Draws a line from a start point tangent to a circle that a subclass supplies through getArgs. Of
 * the tangent points, the one nearest the picked point in details is used, so where the user picks
 * chooses between the two tangents.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class LineRule5 extends InsertLineRule implements ArgTypes {

	private LineShape line;
	protected GeoMath.Circle c;
	protected Point2d p1;
	protected RuleArgDetails details = new RuleArgDetails();
	
	/**
	 * Empty here; subclasses read the arguments and fill p1, c and details before solve uses them.
	 */
	protected void getArgs() {
		
	}
	
	public void solve(boolean tentative) {
		getArgs();

		// The start point is passed as a circle of radius zero, so the tangents run from that
		// point.
		Point2d[] pf = GeoMath.tangent(new GeoMath.Circle(p1.x,p1.y,0), p1,c,details.point);
		Point2d p2=GeoMath.findNearest(details.point,pf);

		if (p1 != null && p2 != null) {
			newShape = new LineShape(m_Document.getLineStyle());
			((LineShape) newShape).addPoint(p1);
			((LineShape) newShape).addPoint(p2);
			insertLine(newShape, tentative);
		}
	}
}
