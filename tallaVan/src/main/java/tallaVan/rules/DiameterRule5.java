/*
 * Dimensions a picked arc's diameter along the line from its centre toward the text point, which
 * is first passed through orthogonalize.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.e2.ArcShape;

// solve for the arc
public class DiameterRule5 extends DiameterRule
{

   @Override
   public void solve(boolean preview)
   {
      ArcShape c=solver.getArgArc(SHAPE, "pick arc", null);
      Point2d pd=solver.getArgPoint2d("enter dim text pos");
      solver.argsDone();

      Point2d c0=c.getCenter();

      Point2d orto=orthogonalize(pd, c0);

      // now find the diameter line
      Point2d v=orto.substract(c0);
      // v is not rotated here, so the diameter lies along the centre-to-text direction. For
      // example, centre (0,0), orto (5,0) and radius 2 give p1=(2,0) and p2=(-2,0).
      Point2d v1=new Point2d(v.x,v.y);
      Point2d v2=GeoMath.unitVector(v1, c.getRadius());
      Point2d p1=c0.add(v2);
      Point2d p2=c0.substract(v2);

      // The line ends and the arrow points coincide, and the text sits at orto instead of a
      // projected position.
      newShape=DimEngine.createDiameterDim
      (
         m_Document,
         p1,    // start line point
         p2,
         p1,    // start arrow point
         p2,
         orto     // text position
      );
      
      if (!preview) insertShapes();
   }
}
