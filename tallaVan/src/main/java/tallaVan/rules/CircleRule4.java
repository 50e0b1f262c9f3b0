/*
 * Makes the circle through three entered points: it solves for the circumcenter relative to the
 * first point, rejects collinear points and non-finite results, and inserts the circle when not
 * previewing.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;

//======================================================================================================================
public class CircleRule4 extends CircleRule implements ArgTypes
{
	//--------------------------------------------------------------------------------------------------------------------
	public CircleRule4(boolean asGuide) { super(asGuide); }
	//--------------------------------------------------------------------------------------------------------------------
	@Override
public void solve(boolean preview)
	{
		Point2d p1 = solver.getArgPoint2d("enter first point");
		Point2d p2 = solver.getArgPoint2d("second point");
		Point2d p3 = solver.getArgPoint2d("third point on circle");
		solver.argsDone();

	  try
	  {
		Point2d r1 = p2.substract(p1);
		Point2d r2 = p3.substract(p1);

		// znam is half the cross product of r1 and r2, the signed triangle area; zero means the
		// points are collinear or coincide, and no circle exists.
		double znam = 0.5 * (r1.x*r2.y - r2.x*r1.y);
		if (znam==0)return;

		double l2 = p2.substract(p1).length();
		double l3 = p3.substract(p1).length();

		// Center = p1 + (r2.y*|r1|^2 - r1.y*|r2|^2, r1.x*|r2|^2 - r2.x*|r1|^2) / (4*znam). For p1
		// (0,0), p2 (2,0) and p3 (0,2), znam = 2 and the center is (1,1).
		double x = p1.x + 1. / (4. * znam) * ( r2.y * l2 * l2 - r1.y * l3 * l3);
		if (Double.isNaN(x) || Double.isInfinite(x)) return;
		double y = p1.y + 1. / (4. * znam) * ( r1.x * l3 * l3 - r2.x * l2 * l2);
		if (Double.isNaN(y) || Double.isInfinite(y)) return;
	  Point2d center = new Point2d(x,y);

	  x = center.x - p1.x;
		y = center.y - p1.y;
		// The radius is the distance from the center to p1, which is sqrt(2) in the example above.
		double r2_err = x*x+y*y;
		if (r2_err < 0) return;
		double r = Math.sqrt(r2_err);
		if (Double.isNaN(r) || Double.isInfinite(r)) return;

		CircleShape circle = new CircleShape(m_Document.getLineStyle());
		circle.set(center, center.add(new Point2d(r,0)));

		newShape = circle;

		if (!preview) insertShape(circle);
	  }
	  catch (NullPointerException npx) { System.out.println(npx);	}
	}
  //--------------------------------------------------------------------------------------------------------------------
}
//======================================================================================================================
