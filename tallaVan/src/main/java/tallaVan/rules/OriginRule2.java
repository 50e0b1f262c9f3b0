/*
 * Sets a new user origin and X-axis rotation from two points, the second lying on the new X axis.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;

public class OriginRule2 extends OriginRule implements ArgTypes
{

public OriginRule2()
{ }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { Point2d p;

    origin=solver.getArgPoint2d("enter new origin");
    p     =solver.getArgPoint2d("point on X-axis");
    solver.argsDone();

    // Negated the same way as the entered angle in OriginRule1, so both rules give setRotation and
    // the icon the same sign convention.
    angle = -GeoMath.angle(origin, p);
    if(!preview)
      { CoordinateSystem coordinate_system = m_Document.getCoordinateSystem();
        coordinate_system.setOrigin(origin);
        coordinate_system.setRotation(angle);
      }
  }
}
