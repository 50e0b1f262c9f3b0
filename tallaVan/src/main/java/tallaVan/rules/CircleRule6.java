/*
 * Makes a circle from the two ends of a diameter, and inserts it when not previewing.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;

//======================================================================================================================
public class CircleRule6 extends CircleRule implements ArgTypes
{
	//--------------------------------------------------------------------------------------------------------------------
	public CircleRule6(boolean asGuide) { super(asGuide); };
	//--------------------------------------------------------------------------------------------------------------------
	@Override
public void solve(boolean preview)
	{
		newShape = null;
  	Point2d pnt1   = solver.getArgPoint2d("enter end of diameter point");
  	Point2d pnt2   = solver.getArgPoint2d("other end of diameter");
    solver.argsDone();
		double radius = pnt1.distance(pnt2) /2;
		newShape = new CircleShape(m_Document.getLineStyle());
		// The midpoint of the diameter is the center, and pnt2 is passed as the point on the
		// circle; ends (0,0) and (4,2) give center (2,1) and radius sqrt(5).
		Point2d  cp = new Point2d((pnt1.x + pnt2.x ) /2 ,(pnt1.y + pnt2.y ) /2 );
		((CircleShape)newShape).set(cp, pnt2);

		if (!preview) insertShape((CircleShape)newShape);
	}
  //--------------------------------------------------------------------------------------------------------------------
}
//======================================================================================================================
