/*
 * Supplies LineRule6 with two picked arcs, each converted to a GeoMath circle for the tangent
 * computation, while the pick details keep where each arc was clicked.
 */
package tallaVan.rules;

import tallaVan.e2.ArcShape;

public class LineRule6_3 extends LineRule6
{

public LineRule6_3()
{ }

//--------------------------------------------------------------------------

protected void getArgs()
  { ArcShape s, s2;

    s = solver.getArgArc(TANGENTTO, "pick first tangential arc", details1);
    s2 = solver.getArgArc(TANGENTTO, "second tangential arc", details2);
    solver.argsDone();

    c1 = s.asGeoMathCircle();
    c2 = s2.asGeoMathCircle();
  }
}
