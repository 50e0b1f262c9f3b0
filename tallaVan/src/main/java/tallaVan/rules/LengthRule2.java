/*
 * Dimensions one picked segment of a line horizontally or vertically: details.segment, filled by
 * the pick, selects the segment whose end points are measured, and insertion happens only when the
 * call is not tentative.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class LengthRule2 extends LengthRule {

	public void solve(boolean tentative) {

		RuleArgDetails details = new RuleArgDetails();
		LineShape line = solver.getArgLine(SHAPE, "pick line to dim", details);
		Point2d textPos = solver.getArgPoint2d("enter dim text pos");
		solver.argsDone();

		GeoMath.Line l=line.getSegment(details.segment); 
		newShape = createOrthoMeasurement(m_Document, l.getP1(),l.getP2(),textPos);

		if (!tentative)	insertShapes();
	}

}
