/*
 * Dimensions a picked arc's full diameter, placing the text at an entered point that is first
 * passed through orthogonalize.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DraftArgument;
import tallaVan.e2.ArcShape;

// solve whole arc
public class DiameterRule2b extends DiameterRule
{
   @Override
   public void solve(boolean preview)
   {
      ArcShape c=solver.getArgArc(SHAPE, "pick arc", null);
      DraftArgument arg1=solver.getArg(POINT2D, "enter dim text pos");
      solver.argsDone();

      Point2d pd=(Point2d)arg1.getValue();
      Point2d c0=c.getCenter();

      Point2d orto=orthogonalize(pd, c0);

      // now find the diameter line
      Point2d v=orto.substract(c0);
      // Rotating v by 90 degrees makes p1–p2 perpendicular to the centre-to-text direction. For
      // example, v=(0,3) and radius 2 give v2=(-2,0), so p1=c0+(-2,0) and p2=c0+(2,0).
      Point2d v1=new Point2d(-v.y,v.x);
      Point2d v2=GeoMath.unitVector(v1, c.getRadius());
      Point2d p1=c0.add(v2);
      Point2d p2=c0.substract(v2);

      newShape=createDiameter(p1,p2,arg1);

      if (!preview) insertShapes();
   }
}
