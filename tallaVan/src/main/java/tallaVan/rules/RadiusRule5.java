/*
 * Dimensions an arc's radius the same way as the crosswise circle case, with anchors at the center
 * plus and minus a vector square to the center-to-text direction.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DraftArgument;
import tallaVan.e2.ArcShape;

public class RadiusRule5 extends RadiusRule {

	// ------------------------------------------------------------------------------
	// Radiusbemaßung eines Bogens quer zur Textposition.
	// ------------------------------------------------------------------------------
	@Override
	public void solve(boolean preview) 
	{ 
		ArcShape s = solver.getArgArc (13, "pick arc", null);
		DraftArgument a = solver.getArg(POINT2D, "enter dim text pos");
		solver.argsDone();
		
		Point2d p = (Point2d) a.getValue();
		Point2d c = s.getCenter();
		p = orthogonalize (p,c);
		p = p.substract(c);
		// (-p.y, p.x) turns the center-to-text vector by 90°; for example (3,0) becomes (0,3). The
		// anchors are placed on the arc's full circle, and the arc's angle range is not checked.
		p = GeoMath.unitVector(new Point2d(-p.y,p.x), s.getRadius());
		
		newShape = createRadius(c.add(p), c.substract(p),a);
		if (!preview) this.insertShapes(); 
	}

}
