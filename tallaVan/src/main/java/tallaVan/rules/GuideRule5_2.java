/*
 * Tangent guide to a picked arc; only its centre and radius are passed, so candidates cover the
 * full circle.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;

public class GuideRule5_2 extends GuideRule5 implements ArgTypes
{	 public void solve(boolean preview)
  { RuleArgDetails details=new RuleArgDetails();
    ArcShape arc=solver.getArgArc(TANGENTTO,"pick tangential arc",details);
    solver.argsDone();
    this.addTangentialGuide(details.point, arc.getCenter(), arc.getRadius(), preview);
  }
}
