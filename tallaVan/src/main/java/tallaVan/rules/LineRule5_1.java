package tallaVan.rules;

import tallaVan.e2.CircleShape;

/**
 * draw one or two lines from given point tangential to a given circle
 */
public class LineRule5_1 extends LineRule5 {

	/**
	 * Takes the tangent target from a picked circle.
	 */
	protected void getArgs() {
		p1 = solver.getArgPoint2d("enter start point");
		CircleShape circle = solver.getArgCircle(TANGENTTO,
					"tangential circle", details);
		solver.argsDone();
				
		c=circle.asGeoMathCircle();
	}

}
