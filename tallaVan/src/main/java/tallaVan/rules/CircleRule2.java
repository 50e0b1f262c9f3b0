/*
 * Makes a circle from a center point and a typed radius, and inserts it when not previewing.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;

//======================================================================================================================
public class CircleRule2 extends CircleRule implements ArgTypes
{
	Point2d center;
	double	radius;
  //--------------------------------------------------------------------------------------------------------------------
	public CircleRule2(boolean asGuide) { super(asGuide);};
  //--------------------------------------------------------------------------------------------------------------------
	@Override
public void solve(boolean preview)
  {
  	newShape = null;
  	center   = solver.getArgPoint2d("enter center point");
  	radius   = solver.getArgRadius ("radius");
    solver.argsDone();
  	// CircleShape.set takes a center and a point on the circle, so the radius becomes the point
  	// directly to the right of the center; center (2,1) with radius 3 passes (5,1).
  	newShape = new CircleShape(m_Document.getLineStyle());
  	((CircleShape)newShape).set(center, new Point2d(center.x+radius, center.y + 0));

  	if (!preview) insertShape((CircleShape)newShape);
  }
  //--------------------------------------------------------------------------------------------------------------------
}
//======================================================================================================================
