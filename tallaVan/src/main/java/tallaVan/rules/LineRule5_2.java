package tallaVan.rules;

import tallaVan.e2.ArcShape;

/**
 * draw one or two lines from given point tangential to a given arc
 */
public class LineRule5_2 extends LineRule5 {

	/**
	 * Takes the target circle from a picked arc.
	 */
	protected void getArgs() {

		p1 = solver.getArgPoint2d("enter start point");
		ArcShape arc = solver.getArgArc(TANGENTTO,
					"tangential arc", details);
		solver.argsDone();
				
		c=arc.asGeoMathCircle();
	}

}
