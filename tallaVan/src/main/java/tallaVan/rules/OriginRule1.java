/*
 * Sets a new user origin and X-axis rotation from an entered point and angle.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;

public class OriginRule1 extends OriginRule implements ArgTypes
{

public OriginRule1()
{ }

//--------------------------------------------------------------------------


public void solve(boolean preview)
  {
    origin=solver.getArgPoint2d("enter new origin");
    // The entered angle is negated, so both the icon and setRotation receive its opposite sign.
    angle =-solver.getArgAngle("X-axis angle");
    solver.argsDone();

    if(!preview)
      { CoordinateSystem coordinate_system = m_Document.getCoordinateSystem();
        coordinate_system.setOrigin(origin);
        coordinate_system.setRotation(angle);
      }
  }
}
