/*
 * Dimensions the straight distance between two entered points along their own direction and, when
 * the call is not tentative, inserts it with the undo text "Insert Dimension".
 */
package tallaVan.rules;

import jApp.Point2d;

public class LengthRule4 extends LengthRule {

	public void solve(boolean tentative) {

		Point2d p1 = solver.getArgPoint2d("enter start point");
		Point2d p2 = solver.getArgPoint2d("end point");
		Point2d textPos = solver.getArgPoint2d("dim text pos");
		solver.argsDone();

		newShape = createAlignedMeasurement(m_Document,p1,p2,textPos);
		
		if (!tentative)	insertShapes("Insert Dimension");
	}

}
