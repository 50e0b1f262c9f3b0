/*
 * Dimensions a radius between two freely entered points, which go straight to createRadius as
 * anchors together with the text-position argument.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftArgument;

public class RadiusRule3 extends RadiusRule {

	// ------------------------------------------------------------------------------
	// Radiusbemaßung zwischen zwei Punkten.
	// ------------------------------------------------------------------------------
	@Override
	public void solve(boolean preview) 
	{ 
		Point2d a1 = solver.getArgPoint2d("enter radius start pos");
		Point2d a2 = solver.getArgPoint2d("end pos");
		// The text position is kept as a DraftArgument because createRadius reads its value and
		// replaces it with a projected point.
		DraftArgument a = solver.getArg(POINT2D,"dim text pos");
		solver.argsDone();
		
		newShape = createRadius(a1, a2, a);
		if (!preview) insertShapes(); 
	}

}
