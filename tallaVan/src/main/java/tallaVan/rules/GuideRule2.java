/*
 * Vertical guide through one entered point, using π/2 in the user coordinate system.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;

public class GuideRule2 extends GuideRule implements ArgTypes
{	
    public void solve(boolean preview)
    { Point2d p1=solver.getArgPoint2d("enter ref point");
      double a=Math.PI/2.0;
      solver.argsDone();
      this.insertGuide(p1,a,preview);  
    }
}
