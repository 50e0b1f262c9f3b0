/*
 * Supplies both tangent circles for LineRule6 by picking two circle shapes; the pick details
 * record where each circle was clicked, and that point later selects the tangent.
 */
package tallaVan.rules;

import tallaVan.e2.CircleShape;

public class LineRule6_1 extends LineRule6
{

public LineRule6_1()
{ }

//--------------------------------------------------------------------------

protected void getArgs()
  { CircleShape s, s2;

    s = solver.getArgCircle(TANGENTTO,"pick first tangential circle", details1);
    s2 = solver.getArgCircle(TANGENTTO,"second tangential circle", details2);
    solver.argsDone();

    c1 = s.asGeoMathCircle();
    c2 = s2.asGeoMathCircle();
  }
}
