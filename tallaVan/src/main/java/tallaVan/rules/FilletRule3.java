/*
 * Fillet between two circles or arcs. Subclasses fill circle1 and circle2 in getArgs, and the pick
 * midpoint selects among the solutions.
 */
package tallaVan.rules;

import geomath.GeoMath;
import geomath.GeoMath.Circle;

import jApp.Point2d;

import tallaVan.ArgTypes;

public abstract class FilletRule3 extends FilletRule implements ArgTypes
{	
    protected Circle circle1,circle2;
	public void solve(boolean preview)
	  {
       getArgs();
      
       Point2d midpnt1=details1.point;
       Point2d midpnt2=details2.point;	
       Point2d midpnt=new Point2d((midpnt1.x+midpnt2.x)/2.0,(midpnt1.y+midpnt2.y)/2.0);
	
       Point2d[] center=GeoMath.fillet(circle1,circle2,midpnt,radius);
       // A null result means no fillet of this radius was found, so nothing is inserted.
       if (center!=null) 
	  { double	sang= GeoMath.angle(center[0],center[1]), 
          		eang= GeoMath.angle(center[0],center[2]);
	    if (eang<sang) eang+=2*Math.PI;
	    this.fillet=newFillet();
        fillet.set(center[0],center[1],center[2],eang-sang<Math.PI);
	    complete(preview);
	  }
	}
}
