/*
 * Rescales about a circle's centre so that the picked reference circle gets the entered radius.
 * Scaling is left to the inherited rescale call.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;

public class RescaleRule3 extends RescaleRule implements ArgTypes
{
public void solve(boolean undoWork)
	{
	CircleShape shape1=solver.getArgCircle(SHAPE, "pick reference circle", null);
	selectedShape=shape1;
	double dist=solver.getArgRadius("enter new radius");
	
	solver.argsDone();
	// A ratio of new to old radius, e.g. radius 4 and entry 2 give 0.5, which halves everything
	// about the centre.
	double factor=dist/shape1.getRadius();
	rescale(shape1.getCenter(), factor, undoWork);
	}

}
