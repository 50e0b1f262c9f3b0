/*
 * Guide through an entered point at an entered angle, which insertGuide treats as a UCS angle.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;

public class GuideRule3 extends GuideRule implements ArgTypes
{	
    public void solve(boolean preview)
    { Point2d p1=solver.getArgPoint2d("enter ref point");
      double a=solver.getArgAngle("guide angle");
      solver.argsDone();
      this.insertGuide(p1,a,preview);  
    }
}
