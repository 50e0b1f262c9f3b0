/*
 * Collects one tangent line and two tangent circles, then passes each pick point with the line
 * segment and each circle's center and radius to the shared eight-mode solver, which inserts the
 * best-fitting circle unless previewing.
 */
package tallaVan.rules;

import geomath.GeoMath;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

//======================================================================================================================
public class CircleRule7_1 extends CircleRule7 implements ArgTypes
{
	//--------------------------------------------------------------------------------------------------------------------
	public CircleRule7_1(boolean asGuide) { super(asGuide); };
	//--------------------------------------------------------------------------------------------------------------------
	@Override
public void solve(boolean preview)
  {
    RuleArgDetails ard0 = new RuleArgDetails();
    LineShape tl = solver.getArgLine(TANGENTTO, "pick  tangent line", ard0);

    RuleArgDetails ard1 = new RuleArgDetails();
    CircleShape c1 = solver.getArgCircle(TANGENTTO, "tangent circle", ard1);

    RuleArgDetails ard2 = new RuleArgDetails();
    CircleShape c2 =  solver.getArgCircle(TANGENTTO, "tangent circle", ard2);
    solver.argsDone();

		// The segment index stored by the line pick selects the part of a polyline that is treated
		// as the tangent line.
		GeoMath.Line l1 = tl.getSegment(ard0.segment);

	  // The pick points are passed with each shape so the solver can choose, among the eight
	  // candidates, the circle whose tangent points lie nearest to where the user clicked.
	  createTangetCircle(preview, solveTangentToTwoCirclesAndLine(ard0.point, l1,
	  																														ard1.point, c1.getCenter(), c1.getRadius(),
	  																														ard2.point, c2.getCenter(), c2.getRadius()));
	}
  //--------------------------------------------------------------------------------------------------------------------
}
//======================================================================================================================
