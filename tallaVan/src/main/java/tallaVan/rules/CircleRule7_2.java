/*
 * Collects one tangent line, one tangent circle and one tangent arc, then passes each pick point
 * with the line segment, the circle and the arc's center and radius to the shared eight-mode
 * solver, which inserts the best-fitting circle unless previewing.
 */
package tallaVan.rules;

import geomath.GeoMath;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

//======================================================================================================================
public class CircleRule7_2 extends CircleRule7 implements ArgTypes
{
  //--------------------------------------------------------------------------------------------------------------------
	public CircleRule7_2(boolean asGuide) { super(asGuide); };
  //--------------------------------------------------------------------------------------------------------------------
	@Override
public void solve(boolean preview)
  {
    RuleArgDetails ard0 = new RuleArgDetails();
	  LineShape tl = solver.getArgLine(TANGENTTO, "pick  tangent line", ard0);

    RuleArgDetails ard1 = new RuleArgDetails();
	  CircleShape c1 = solver.getArgCircle(TANGENTTO, "tangent circle", ard1);

    RuleArgDetails ard2 = new RuleArgDetails();
	  // Only the arc's center and radius are passed, so the solver treats the arc as its full
	  // circle.
	  ArcShape a1 =  solver.getArgArc(TANGENTTO, "tangent arc", ard2);
	  solver.argsDone();

	  // The segment index stored by the line pick selects the part of a polyline that is treated
	  // as the tangent line.
	  GeoMath.Line l1 = tl.getSegment(ard0.segment);
	  createTangetCircle(preview, solveTangentToTwoCirclesAndLine(ard0.point, l1, ard1.point, c1.getCenter(), c1.getRadius(),
    				ard2.point, a1.getCenter(), a1.getRadius()));
	}
  //--------------------------------------------------------------------------------------------------------------------
}
//======================================================================================================================
