/*
 * Guide through two entered points, running along their direction.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;

public class GuideRule4 extends GuideRule implements ArgTypes
{	
    public void solve(boolean preview)
    { 
      Point2d p1=solver.getArgPoint2d("enter first point");
      Point2d p2=solver.getArgPoint2d("second point");
      solver.argsDone();
      double a=GeoMath.angle(p1, p2);
      // insertGuide rotates in UCS, so the direction between the entered points is converted to a
      // UCS angle first.
      a=m_Document.getCoordinateSystem().toUCSa(a); 
      this.insertGuide(p1,a,preview);
    }
}
