/*
 * Arc first, circle second. Only the arc's full circle reaches GeoMath.fillet, not its angular
 * span.
 */
package tallaVan.rules;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.PrimitiveShape;

public class FilletRule3_2 extends FilletRule3
{	
    protected void getArgs()
     {
       shape1=(PrimitiveShape) solver.getArgArc(TANGENTTO,"pick tangent arc",details1);
 	   shape2=(PrimitiveShape) solver.getArgCircle(TANGENTTO,"pick tangent circle",details2);
	   solver.argsDone();
	   circle1=((ArcShape)shape1).asGeoMathCircle();
       circle2=((CircleShape)shape2).asGeoMathCircle();
	 }
}
