/*
 * Supplies LineRule6 with a picked arc as the first tangent curve and a picked circle as the
 * second, both handed to the tangent computation as GeoMath circles.
 */
package tallaVan.rules;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;

public class LineRule6_2 extends LineRule6
{

public LineRule6_2()
{ }

//--------------------------------------------------------------------------

protected void getArgs()
  { ArcShape s;
    CircleShape s2;

    s = solver.getArgArc(TANGENTTO,"pick tangential arc",details1);
    s2 = solver.getArgCircle(TANGENTTO,"tangential circle",details2);
    solver.argsDone();

    c1 = s.asGeoMathCircle();
    c2 = s2.asGeoMathCircle();
  }
}
