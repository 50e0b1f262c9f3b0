/*
 * Scales the selection about the midpoint of a picked line segment so that this segment gets the
 * entered length.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class RescaleRule1 extends RescaleRule implements ArgTypes {

	// ------------------------------------------------------------------------------
	// Skaliere um die Mitte des Referenzsegments auf die neue Länge.
	// ------------------------------------------------------------------------------
	@Override
	public void solve(boolean preview) 
	{ 	
		RuleArgDetails deta = new RuleArgDetails();
		selectedShape = solver.getArgLine(SHAPE, "pick reference line", deta);
		double nl = solver.getArgLength("enter new length");
		solver.argsDone();
		GeoMath.Line l = ((LineShape)selectedShape).getSegment(deta.segment);
		Point2d p1 = l.getP1();
		Point2d p2 = l.getP2();
		// The entered length becomes a factor relative to the segment's current length; for
		// example a segment 4 long and a new length of 10 give 2.5. A zero-length segment gives a
		// zero divisor.
		nl = nl / p1.distance(p2);
		// Using the midpoint as the fixed point keeps the segment centered in place while it grows
		// or shrinks.
		rescale(new Point2d((p1.x+p2.x)/2,(p1.y+p2.y)/2), nl, preview);
	}

}
