/*
 * Tangent guide to a picked circle; the pick location chooses which of the eight candidates is
 * used.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.CircleShape;

public class GuideRule5_1 extends GuideRule5 implements ArgTypes
{
	 public void solve(boolean preview)
	{ RuleArgDetails details=new RuleArgDetails();
	  CircleShape circ=solver.getArgCircle(TANGENTTO,"pick tangential circle",details);
      solver.argsDone();
	  this.addTangentialGuide(details.point,circ.getCenter(),circ.getRadius(), preview);
	}
}
