/*
 * Makes a circle of a typed radius tangent to two picked lines. It hands the picked segments, the
 * midpoint of the two picks and the radius to GeoMath.fillet, and builds the circle from the first
 * two points fillet returns. A NullPointerException is printed, and no circle is inserted.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

//======================================================================================================================
public class CircleRule5 extends CircleRule  implements ArgTypes
{
  //--------------------------------------------------------------------------------------------------------------------
	public CircleRule5(boolean asGuide) { super(asGuide); };
  //--------------------------------------------------------------------------------------------------------------------
  @Override
public void solve(boolean preview)
	{
  	RuleArgDetails ra1 = new RuleArgDetails();
  	RuleArgDetails ra2 = new RuleArgDetails();
	  LineShape l1 = solver.getArgLine(TANGENTTO,"pick first tangent line", ra1);
	  LineShape l2 = solver.getArgLine(TANGENTTO,"second tangent line", ra2);
	  double radius = solver.getArgRadius("radius");
	  solver.argsDone();

    try
    {
      Point2d pick1 = ra1.point;
      Point2d pick2 = ra2.point;
      // The midpoint of the two picks steers fillet toward the corner the user clicked in; picks
      // at (0,2) and (4,0) give (2,1).
      Point2d pick = new Point2d( (pick2.x + pick1.x) / 2, (pick2.y + pick1.y)/2); 	//midle cursor point

    	// The first returned point is used as the center and the second as a point on the circle,
    	// because set takes a center and a point.
    	Point2d[] center_tangents = GeoMath.fillet( l1.getSegment(ra1.point), l2.getSegment(ra2.point), pick, radius);

      CircleShape circle = new CircleShape(m_Document.getLineStyle());
      circle.set(center_tangents[0], center_tangents[1]);

      newShape = circle;

      if (!preview) insertShape(circle);
  	}
    catch (NullPointerException npx)
  	{
  	  System.out.println(npx);
  	}
	}
  //--------------------------------------------------------------------------------------------------------------------
}
//======================================================================================================================
