/*
 * Makes the circle inscribed in the triangle formed by three picked lines. solve intersects the
 * lines in pairs to get the corners, intersects two angle bisectors built by halfer to find the
 * center, and takes the radius as the center's distance to the third line. A NullPointerException
 * from a missing intersection, such as with parallel lines, is caught, and nothing is inserted.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

//======================================================================================================================
public class CircleRule3 extends CircleRule implements ArgTypes
{
  //--------------------------------------------------------------------------------------------------------------------
	public CircleRule3(boolean asGuide) { super(asGuide); }
  //--------------------------------------------------------------------------------------------------------------------
  @Override
public void solve(boolean preview)
	{
	  LineShape l1 = solver.getArgLine(TANGENTTO,"pick first tangent line", details1);
	  LineShape l2 = solver.getArgLine(TANGENTTO,"second tangent line", details2);
	  LineShape l3 = solver.getArgLine(TANGENTTO,"third tangent line", details3);
	  solver.argsDone();

    try
    {
  	// Each pick point selects the segment of its polyline that is used as the tangent line.
  	GeoMath.Line gm_l1 = l1.getSegment(details1.point);
  	GeoMath.Line gm_l2 = l2.getSegment(details2.point);
  	GeoMath.Line gm_l3 = l3.getSegment(details3.point);

  	Point2d d12 = GeoMath.intersect(gm_l1, gm_l2)[0];
  	Point2d d13 = GeoMath.intersect(gm_l1, gm_l3)[0];
  	Point2d d23 = GeoMath.intersect(gm_l2, gm_l3)[0];

  	GeoMath.Line hd1 = halfer(d12, d13, d23);
  	GeoMath.Line hd2 = halfer(d13, d12, d23);

  	//center of circle
  	Point2d cp = GeoMath.intersect(hd1, hd2)[0];
    double radius = GeoMath.distance(gm_l3, cp);  	//radius of circle
    CircleShape circle = new CircleShape(m_Document.getLineStyle());
    circle.set(cp, cp.add(new Point2d(radius, 0)));

    newShape = circle;

    if (!preview) insertShape(circle);
  	}
    catch (NullPointerException npx) {}
	}
  //--------------------------------------------------------------------------------------------------------------------
  private GeoMath.Line halfer(Point2d vertex, Point2d s1, Point2d s2)
  {
  	// Adding two unit vectors gives a direction along the angle bisector. With vertex (0,0), s1
  	// (1,0) and s2 (0,1), the sum is (-1,-1), which lies on the line y = x.
  	Point2d v1 = GeoMath.unitVector(vertex.substract(s1));
  	Point2d v2 = GeoMath.unitVector(vertex.substract(s2));

  	Point2d v = v1.add(v2);

  	return new GeoMath.Line( vertex, v.x, v.y);
  }
  //--------------------------------------------------------------------------------------------------------------------
}
//======================================================================================================================
