/*
 * Dimensions a circle's radius along the line from its center toward the text position. It calls
 * DimEngine directly, without createRadius, so the anchors are not projected onto square lines.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.e2.CircleShape;

public class RadiusRule4 extends RadiusRule {

	// ------------------------------------------------------------------------------
	// Radiusbemaßung eines Kreises in Richtung der Textposition.
	// ------------------------------------------------------------------------------
	@Override
	public void solve(boolean preview) 
	{ 
		CircleShape s = solver.getArgCircle (13, "pick circle", null);
		Point2d p = solver.getArgPoint2d("enter dim text pos");
		solver.argsDone();
		
		Point2d c = s.getCenter();
		p = orthogonalize (p,c);
		c = p.substract(c);
		// The offset is not turned, unlike the crosswise variant, so c1 and c2 are the diameter
		// ends on the line through the center and the text point.
		c = GeoMath.unitVector(new Point2d(c.x, c.y), s.getRadius());
		Point2d c1 = s.getCenter().add(c);
		Point2d c2 = s.getCenter().substract(c);
		
 		// The two diameter ends serve both as dimension points and as anchors, and the
 		// orthogonalized p is the text position.
 		newShape = DimEngine.createRadiusDim(m_Document, c1, c2, c1, c2, p);
		if (!preview) insertShapes(); 
	}

}
