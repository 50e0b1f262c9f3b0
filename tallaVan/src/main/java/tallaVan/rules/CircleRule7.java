/*
 * Shared solver for circles tangent to a line and two round shapes.
 * solveTangentToTwoCirclesAndLine moves the line onto the x axis, asks solveCircleCenter for a
 * candidate for each of eight sign modes, and maps each candidate back. It scores each candidate
 * by how far the user's three pick points lie from its tangent points, using the two
 * tangentPointDistance overloads, and returns the lowest score. Subclasses gather the picks and
 * pass the result to createTangetCircle.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;

//======================================================================================================================
public class CircleRule7 extends CircleRule implements ArgTypes
{
	//--------------------------------------------------------------------------------------------------------------------
	public CircleRule7(boolean asGuide) { super(asGuide); };
	//--------------------------------------------------------------------------------------------------------------------
	public static Point2d solveCircleCenter(Point2d c1, double r1, Point2d c2, double r2, int mode)
  {
		double x, y, sign1 = 0, sign3;
    // Bit 0 flips the sign of r1, bit 1 flips r2 and bit 2 flips the square root, so modes 0 to 7
    // cover every combination.
    if ((mode & 1) != 0)   r1 = -r1;
    if ((mode & 2) != 0)   r2 = -r2;
    if ((mode & 4) != 0)   sign3 = -2;  else  sign3 = 2;
		// The formula works in the frame where the tangent line is the x axis, with c1 as the
		// reference point.
		x = c1.x;
		y = c1.y;
		// u is c2's horizontal offset from c1, and v is c2's height above the line.
		double u = c2.x - c1.x;     double v = c2.y;
		double r1_2 = r1*r1;        double r1_3 = r1_2*r1;
		double r2_2 = r2*r2;        double r2_3 = r2_2*r2;
    double sign1_3 = sign1*sign1*sign1;
    double u_2 = u*u;         double u_3 = u_2*u;
    double y_2 = y*y;          double y_3 = y_2*y;
    double v_2 = v*v;          double v_3 = v_2*v;
		// y is overwritten with the solved horizontal offset from c1, and the return adds c1.x
		// back. A negative radicand makes Math.sqrt return NaN.
		y = 1/(2*(v+r2-y-r1)) * (-2*u*y-2*u*r1+sign3*Math.sqrt(2*v*r1_2*r2-2*y_2*v_2+v_3*y+v_3*r1-y*r1_2*v-y*r1_2*r2-2*y*v_2*r1+2*y*r2_2*r1+r1*y_2*v+r1*y_2*r2+r2*u_2*y+r2*v_2*y+r2*u_2*r1-r2_3*y+2*r1_2*r2_2-r2_3*r1+y_3*v+y_3*r2-r1_3*v-r1_3*r2+v*u_2*y+v*u_2*r1-v*r2_2*y-v*r2_2*r1-2*v*y_2*r2+r2*v_2*r1));
	  return new  Point2d(y + x, (y*y + y_2 - r1_2) / (2 * (r1   + c1.y)));
  }
//----------------------------------------------------------------------------------------------------------------------
	public double tangentPointDistance(Point2d p0, Point2d center, double radius, Point2d cp1, Point2d cp2)
  {
		// The candidate's tangent point on the line is the foot of the perpendicular from its
		// center, found by intersecting the chord line with a perpendicular through the center.
		GeoMath.Line l1 = new GeoMath.Line(cp1,cp2);//create line cord

		//create perpendiculary line
		GeoMath.Line ortho_l1 = new GeoMath.Line(center, center.add(GeoMath.orthoVector(cp2.substract(cp1))));

		Point2d []cp = GeoMath.intersect(l1, ortho_l1);//find ortho line and cord intersect
		// If the intersection fails, the exception is caught and Double.MAX_VALUE is returned,
		// which ranks the candidate last.
		double dist = Double.MAX_VALUE;
		try
		{
				dist = Math.min(dist, p0.distance(cp[0]));
		}
		catch(Exception e){};

  	return dist ;
	}
//----------------------------------------------------------------------------------------------------------------------
	public double tangentPointDistance(Point2d p0, Point2d center, double radius, Point2d proj, double projRadius)
  {
		// The line from the candidate center toward the other circle's center meets the candidate
		// circle at two points, and the tangent point is one of them.
		GeoMath.Line l1 = new GeoMath.Line(center, proj);
		GeoMath.Circle c1 = new GeoMath.Circle(center.x,center.y, radius);
		Point2d []cp = GeoMath.intersect(l1,c1);
		double  dist = Double.MAX_VALUE;

		try
		{
		// The nearer of the two crossings counts, and a failed intersection leaves
		// Double.MAX_VALUE.
		dist = Math.min(dist, p0.distance(cp[0]));
		dist = Math.min(dist, p0.distance(cp[1]));
		}
		catch (Exception ex) { }
  	return dist ;
	}
//----------------------------------------------------------------------------------------------------------------------
	public GeoMath.Circle solveTangentToTwoCirclesAndLine(Point2d p0, GeoMath.Line l1, Point2d p1, Point2d c1, double r1, Point2d p2, Point2d c2, double r2)
  {
		Point2d cp1 = l1.getP1();
		Point2d cp2 = l1.getP2();

		 //translate to origin and rotate to horizontal
		Transform2d t1 = TransformFactory.getTranslateInstance(-cp1.x, -cp1.y);
 	  // The translation puts cp1 at the origin before the rotation, so the line lies on the x axis
 	  // and the radius of a circle tangent to it is |y| of its center.
 	  t1.preConcatenate(        TransformFactory.getRotateInstance(-GeoMath.angle(cp1, cp2)));//rotation line

		//for all eight modes (sign of each radius, sign of the root)
	  double []error1 = new double[8];    Point2d [] center1 = new Point2d[8]; double [] radius1 = new double[8];;
    for (int i=0; i<8; i++)
    {
    	// The radii are passed unchanged, because a translation followed by a rotation keeps
    	// lengths.
    	Point2d ttc = solveCircleCenter(t1.transform(c1), r1, t1.transform(c2), r2, i);
	    //create inverse trasform to change back center point coordinates
			Transform2d t = (Transform2d)t1.createInverse();
			double tr = Math.abs(ttc.y);
			Point2d tc = t.transform(ttc);
			center1[i] = tc;
    	radius1[i] = tr;
			// The score sums the distances from the three picks to the candidate's tangent points,
			// so the pick positions choose among the eight solutions.
			error1[i] = tangentPointDistance(p0, tc, tr, cp1, cp2) +
		    	    tangentPointDistance(p1, tc, tr, c1, r1) +
			    	    tangentPointDistance(p2, tc, tr, c2, r2);
    }

		int index1 = -1;

		// The first index is taken to start, and a later one replaces it only with a strictly
		// smaller score.
		for (int i=0; i<8; i++)
		{
			if (index1 < 0)
				index1 = i;
			else
			if (error1[i] < error1[index1])   index1 = i;
		}

    return new GeoMath.Circle(center1[index1].x,center1[index1].y, radius1[index1]);
	}
  //--------------------------------------------------------------------------------------------------------------------
	protected void createTangetCircle(boolean preview, GeoMath.Circle solution)
  {
    CircleShape circle = new CircleShape(m_Document.getLineStyle());
    // The circle is built from its center and the point one radius to the right.
    circle.set(solution.getCenter(), solution.getCenter().add(new Point2d(solution.getRadius(), 0)));

    newShape = circle;

    if (!preview) insertShape(circle);
	}
  //--------------------------------------------------------------------------------------------------------------------
}
//======================================================================================================================
