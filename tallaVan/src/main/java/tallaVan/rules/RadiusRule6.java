/*
 * Dimensions an arc's radius along the line from its center toward the text position, passing the
 * two diameter ends straight to DimEngine without projecting them.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.e2.ArcShape;

public class RadiusRule6 extends RadiusRule {

	// ------------------------------------------------------------------------------
	// Radiusbemaßung eines Bogens in Richtung der Textposition.
	// ------------------------------------------------------------------------------
	@Override
	public void solve(boolean preview) 
	{ 
		ArcShape s = solver.getArgArc (13, "pick arc", null);
		Point2d p = solver.getArgPoint2d("enter dim text pos");
		solver.argsDone();
		
		Point2d c = s.getCenter();
		p = orthogonalize(p,c);
		c = p.substract(c);
		// The offset keeps the center-to-text direction without turning it, so c1 and c2 lie on
		// the line through the center and the text point; the arc's start and sweep are not used.
		c = GeoMath.unitVector(new Point2d(c.x, c.y), s.getRadius());
		Point2d c1 = s.getCenter().add(c);
		Point2d c2 = s.getCenter().substract(c);
		
 		// The same two points serve as dimension points and as anchors, and the orthogonalized p
 		// places the text.
 		newShape = DimEngine.createRadiusDim (m_Document,c1,c2,c1,c2,p);
		if (!preview) insertShapes(); 
	}

}
