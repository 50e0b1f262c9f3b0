/*
 * Picks a line and an arc. The arc's full circle feeds the solution, and the segment index is kept
 * so complete can trim the line.
 */
package tallaVan.rules;

import tallaVan.e2.ArcShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.PrimitiveShape;

public class FilletRule2_2 extends FilletRule2
{	
    public void getArgs()
      {shape1=(PrimitiveShape) solver.getArgLine(TANGENTTO,"pick tangent line",details1);
	   shape2=(PrimitiveShape) solver.getArgArc(TANGENTTO,"tangent arc",details2);
	   solver.argsDone();
       this.segment1=((LineShape)shape1).pickSegment(details1.point);
       this.line=((LineShape)shape1).getSegment(this.segment1);
       this.circle=((ArcShape)shape2).asGeoMathCircle();
	 }   
}
