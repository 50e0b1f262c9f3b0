/*
 * Picks two arcs and reduces each to its full circle for the solution.
 */
package tallaVan.rules;

import tallaVan.e2.ArcShape;
import tallaVan.e2.PrimitiveShape;

public class FilletRule3_3 extends FilletRule3
{	
    protected void getArgs()
     {
	  shape1=(PrimitiveShape) solver.getArgArc(TANGENTTO,"pick first tangent arc",details1);
 	  shape2=(PrimitiveShape) solver.getArgArc(TANGENTTO,"second tangent arc",details2);
	  solver.argsDone();    
      circle1=((ArcShape)shape1).asGeoMathCircle();
      circle2=((ArcShape)shape2).asGeoMathCircle();
    }
    
}
