/*
 * Dimensions a radius along one picked segment of a line shape, using the segment's two endpoints
 * as the anchors passed to createRadius.
 */
package tallaVan.rules;

import geomath.GeoMath;

import tallaVan.DraftArgument;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class RadiusRule1 extends RadiusRule {

	// ------------------------------------------------------------------------------
	// Radiusbemaßung über ein Liniensegment.
	// ------------------------------------------------------------------------------
	@Override
	public void solve(boolean preview) 
	{ 
		RuleArgDetails details = new RuleArgDetails();
		// details.segment, read after argsDone, selects which segment of the picked line supplies
		// the anchors.
		LineShape s = solver.getArgLine (13, "pick line (radius)", details);
		DraftArgument a = solver.getArg(POINT2D, "enter dim text pos");
		solver.argsDone();
		GeoMath.Line l = s.getSegment(details.segment);
		newShape = createRadius(l.getP1(), l.getP2(), a);
		// In preview the dimension is only built into newShape and is not inserted.
		if (!preview) insertShapes(); 
	}

}
