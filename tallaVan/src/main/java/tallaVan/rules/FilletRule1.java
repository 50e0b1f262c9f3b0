/*
 * Fillet between two picked line segments. The midpoint of the two pick points steers
 * GeoMath.fillet, whose result supplies the centre and the two end points passed to fillet.set.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;
import tallaVan.e2.PrimitiveShape;

public class FilletRule1 extends FilletRule implements ArgTypes
{

	public void solve(boolean preview)
	  {shape1=(PrimitiveShape) solver.getArgLine(TANGENTTO,"pick first tangent line",details1);
	   shape2=(PrimitiveShape) solver.getArgLine(TANGENTTO,"second tangent line",details2);
	   solver.argsDone();
      Point2d midpnt1=details1.point;
	  Point2d midpnt2=details2.point;	
      Point2d midpnt=new Point2d((midpnt1.x+midpnt2.x)/2.0,(midpnt1.y+midpnt2.y)/2.0);
      double rad=m_Document.m_FilletParametersDialog.getFilletRadius();
      
      
      segment1=((LineShape)shape1).pickSegment(details1.point);
      segment2=((LineShape)shape2).pickSegment(details2.point);
      Point2d[] center=GeoMath.fillet(((LineShape)shape1).getSegment(segment1), ((LineShape)shape2).getSegment(segment2), midpnt, rad);
      // A null result means no fillet was found, and nothing is inserted.
      if (center!=null) 
	  { double	sang= -GeoMath.angle(center[0], center[1]), 
          		eang= -GeoMath.angle(center[0],center[2]);
	    // The angles are negated, and eang is wrapped above sang so the difference is the sweep.
	    // For example, sang=3.0 and eang=1.0 give eang≈7.28 and a sweep ≈4.28, so the flag is
	    // true.
	    if (eang<sang) eang+=2*Math.PI;
	    this.fillet=newFillet();
        fillet.set(center[0],center[1],center[2],eang-sang>Math.PI);
	        this.complete(preview);
	    }
  	}
}
