/*
 * Makes a circle from a center point and a point on the circle: a preview only builds newShape,
 * while a final solve also inserts it through insertShape.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;

//======================================================================================================================
public class CircleRule1 extends CircleRule implements ArgTypes
{
  Point2d center;
  double radius;
  //--------------------------------------------------------------------------------------------------------------------
  public CircleRule1(boolean asGuide) { super(asGuide); }
  //--------------------------------------------------------------------------------------------------------------------
	@Override
public void solve(boolean preview)
	{
		// newShape is cleared before the arguments are read, so nothing from an earlier call stays
		// in it until the new circle is built.
		newShape = null;
		center = solver.getArgPoint2d("enter center point");
		Point2d point = solver.getArgPoint2d("point on circle");
		solver.argsDone();

		// The radius is kept in a field, while the circle itself is built from the center and the
		// point; center (0,0) and point (3,4) give radius 5.
		radius = center.distance(point);

    newShape = new CircleShape(m_Document.getLineStyle());
    ((CircleShape)newShape).set(center, point);

		if (!preview) insertShape((CircleShape)newShape);
	}
  //--------------------------------------------------------------------------------------------------------------------
}
//======================================================================================================================
