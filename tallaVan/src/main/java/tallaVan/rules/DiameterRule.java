package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.DraftArgument;
import tallaVan.DraftCommand;
import tallaVan.e2.ShapeGroup;

// geom construction
public class DiameterRule extends InsertDimensionRule
{
   /**
    * The dimension line runs parallel to p1-p2 through the text point; its ends lie on the
    * perpendiculars through p1 and p2, and the arrows point at p1 and p2.
    */
   protected ShapeGroup createDiameter(Point2d p1,Point2d p2, DraftArgument arg)
   {
      Point2d pt=(Point2d)arg.getValue();
      double dx=p2.x-p1.x;
      double dy=p2.y-p1.y;
      // (px,py) is (dx,dy) turned by 90 degrees; for dx=3, dy=0 it becomes (0,3).
      double px=-dy;
      double py=dx;

      // perpendiculars through both ends, cut by a parallel through the text pos
      GeoMath.Line l1=new GeoMath.Line(p1,px,py);
      GeoMath.Line l2=new GeoMath.Line(p2,px,py);
      GeoMath.Line l3=new GeoMath.Line(pt,dx,dy);
      Point2d[] D1=GeoMath.intersect(l1, l3);
      Point2d[] D2=GeoMath.intersect(l2, l3);
      
      // alt-down places the text at the start side
      Point2d pos;
      if (DraftCommand.isAltDown()) pos=D1[0]; else 
         pos=D2[0]; 
      ShapeGroup sg1=DimEngine.createDiameterDim
      (
            m_Document,
            D1[0],   // start line point
            D2[0],   // end line point
            p1,      // start arrow point
            p2,
            pos      // text position
      );

      return sg1;
   }
}
