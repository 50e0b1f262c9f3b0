/*
 * Dimensions a picked arc by its length: the sweep is made positive, both end points are computed
 * from the centre and radius, and r*da is passed as the measured value.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.e2.ArcShape;

public class LengthRule5 extends InsertDimensionRule {
	
	public void solve(boolean tentative) {

		newShape = null;

		Point2d textPos = solver.getArgPoint2d("enter dim text pos");
		ArcShape arc  = solver.getArgArc(SHAPE, "pick arc",null);
		solver.argsDone();

		Point2d center = arc.getCenter();
		double a0 = arc.getAngle();
		double da = arc.getArcAngle();
		// A negative sweep is flipped so that a0 is the start and da is positive; e.g. a0=1,
		// da=-0.5 becomes a0=0.5, da=0.5, which covers the same arc.
		if ( da<0 )	{
			a0+=da;
			da=-da;
		}
		double r=arc.getRadius();
		
		Point2d p0=center.add(GeoMath.vector(a0,r));
		Point2d p1=center.add(GeoMath.vector(a0+da,r));
		
		
		newShape=DimEngine.createArcDim(m_Document,center,a0,da,p0,p1,textPos,r*da);

		if (!tentative)	insertShapes();
	}

}
