/*
 * Picks two circle shapes and converts each to a GeoMath circle for FilletRule3's solve.
 */
package tallaVan.rules;

import tallaVan.e2.CircleShape;
import tallaVan.e2.PrimitiveShape;

public class FilletRule3_1 extends FilletRule3
{	
    protected void getArgs()
       {
        shape1=(PrimitiveShape) solver.getArgCircle(TANGENTTO,"pick first tangent circle",details1);
 	    shape2=(PrimitiveShape) solver.getArgCircle(TANGENTTO,"second tangent circle",details2);
	    solver.argsDone();
	    circle1=((CircleShape)shape1).asGeoMathCircle();
        circle2=((CircleShape)shape2).asGeoMathCircle();
      }
      
}
