/*
 * Dimensions a circle's radius with both anchors at the center plus and minus a vector that stands
 * square to the center-to-text direction.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DraftArgument;
import tallaVan.e2.CircleShape;

public class RadiusRule2 extends RadiusRule {

	// ------------------------------------------------------------------------------
	// Radiusbemaßung eines Kreises quer zur Textposition.
	// ------------------------------------------------------------------------------
	@Override
	public void solve(boolean preview) 
	{ 
		CircleShape s = solver.getArgCircle (13, "pick circle", null);
		DraftArgument a = solver.getArg(POINT2D, "enter dim text pos");
		solver.argsDone();
		// The orthogonalized text position sets only the direction here; createRadius still
		// receives the raw argument a.
		Point2d p =orthogonalize ((Point2d) a.getValue(),s.getCenter());
		Point2d c = s.getCenter();
		p=p.substract(c);
		// (-p.y, p.x) is the center-to-text vector turned by 90°; for example (0,5) becomes
		// (-5,0). The anchors c+p and c−p therefore lie on opposite sides of the center, across
		// the text direction.
		p=GeoMath.unitVector(new Point2d(-p.y,p.x),s.getRadius());
		
		newShape = createRadius(c.add(p), c.substract(p), a);
		if (!preview) this.insertShapes(); 
	}

}
