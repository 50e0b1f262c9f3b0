/*
 * Rescales about an arc's centre so that the picked reference arc gets the entered radius. Scaling
 * is left to the inherited rescale call.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;

public class RescaleRule2 extends RescaleRule implements ArgTypes
{
public void solve(boolean undoWork)
	{
	ArcShape shape1=solver.getArgArc(SHAPE, "pick reference arc", null);
	selectedShape=shape1;
	double dist=solver.getArgRadius("enter new radius");
	
	solver.argsDone();
	// The factor is the new radius over the current one, e.g. radius 5 and entry 10 give 2. A zero
	// radius gives an infinite or NaN factor.
	double factor=dist/shape1.getRadius();
	rescale(shape1.getCenter(), factor, undoWork);
	}

}
