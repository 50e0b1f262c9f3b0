/*
 * Horizontal guide, at angle 0 in the user coordinate system, through one entered point.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;

public class GuideRule1 extends GuideRule implements ArgTypes
{	  
    public void solve(boolean preview)
    { Point2d p1=solver.getArgPoint2d("enter ref point");
      solver.argsDone();
      this.insertGuide(p1,0.0,preview);  
    }
}
