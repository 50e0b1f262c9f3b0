/*
 * Reads a start point, an end point and a text position, builds a horizontal or vertical length
 * dimension, and inserts it only when the call is not tentative.
 */
package tallaVan.rules;

import jApp.Point2d;

public class LengthRule1 extends LengthRule {
	
	public void solve(boolean tentative) {

		newShape = null;
		Point2d p0 = solver.getArgPoint2d("enter start point");
		Point2d p1 = solver.getArgPoint2d("end point");
		Point2d textPos = solver.getArgPoint2d("dim text pos");
		solver.argsDone();

		newShape=createOrthoMeasurement(m_Document,p0,p1,textPos);

		if (!tentative)
			insertShapes();
	}

	
}
