/*
 * Picks a line and a circle, storing the picked segment as line, its index for trimming, and the
 * circle shape's geometric circle for FilletRule2.
 */
package tallaVan.rules;

import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.PrimitiveShape;

public class FilletRule2_1 extends FilletRule2
{	
    protected void getArgs()
      {shape1=(PrimitiveShape) solver.getArgLine(TANGENTTO,"pick  tangent line",details1);
	   shape2=(PrimitiveShape) solver.getArgCircle(TANGENTTO,"tangent circle",details2);
	   solver.argsDone();
       this.segment1=((LineShape)shape1).pickSegment(details1.point);
       this.line=((LineShape)shape1).getSegment(this.segment1);
       this.circle=((CircleShape)shape2).asGeoMathCircle();
      }
}
