/*
 * Fillet between a line and a circle or arc, whose line and circle fields are filled by the
 * subclasses' getArgs before solving with the radius stored by init.
 */
package tallaVan.rules;

import geomath.GeoMath;
import geomath.GeoMath.Circle;
import geomath.GeoMath.Line;

import jApp.Point2d;

import tallaVan.ArgTypes;

public class FilletRule2 extends FilletRule implements ArgTypes
{	protected Line line;
    protected Circle circle;
    public void solve(boolean preview)
      {
    	getArgs();
        Point2d midpnt1=details1.point;
        Point2d midpnt2=details2.point;	
        Point2d midpnt=new Point2d((midpnt1.x+midpnt2.x)/2.0,(midpnt1.y+midpnt2.y)/2.0);
    	
        Point2d[] center=GeoMath.fillet(line,circle,midpnt,radius);
	    if (center!=null) 
	     { double	sang= GeoMath.angle(center[0],center[1]), 
         			eang= GeoMath.angle(center[0],center[2]);
	       // The angles are not negated here, and the flag is true when the wrapped sweep is below
	       // π.
	       if (eang<sang) eang+=2*Math.PI;
	       this.fillet=newFillet();
           fillet.set(center[0],center[1],center[2],eang-sang<Math.PI);
	       complete(preview);
	     }
   	  }
    
     
}
