/*
 * Builds an elliptical arc from five points: centre, a point on axis A, a point on axis B, a start
 * angle point and an end angle point. While points are entered, newShape shows a feedback circle,
 * then a full ellipse. The radius field holds a line from the centre to the latest angle point,
 * which paint draws on top of the base drawing. After argsDone the final arc replaces the feedback
 * shape.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.Func;
import tallaVan.e2.CircleShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

public class EllipseArcRule1 extends EllipseArcRule implements ArgTypes
{
   private LineShape radius; // feedback

   public EllipseArcRule1(boolean asGuide)
   {
      super(asGuide);
   }

   @Override
   public void paint(Graphics2D g)
   {
      super.paint(g);
      if (radius!=null) radius.paint(g,m_Document.getAsNewContext(),null);
   }

   @Override
   public void solve(boolean preview)
   {
      newShape=null;

      Point2d p1=solver.getArgPoint2d("enter center point");
      Point2d p2=solver.getArgPoint2d("point on circumference and axis A");
      Point2d p3=solver.getArgPoint2d("point on circumference and axis B");
      Point2d p4=solver.getArgPoint2d("start angle point");
      Point2d p5=solver.getArgPoint2d("end angle point");

      // Reset on every solve, so only the line to the latest angle point is shown. The p5 block
      // replaces the p4 line.
      radius=null;
      if (p1!=null)
      {
         if (p2!=null) // creation of radius
         {
            newShape=new CircleShape(m_Document.m_FeebackLine,p1,p2);
         }
         if (p3!=null) // creation of radius
         {
            newShape=new EllipseShape(m_Document.m_FeebackLine,p1,p2.substract(p1),p3.substract(p1));
         }
         if (p4!=null) // creation of angle radius
         {
            radius=new LineShape(m_Document.m_FeebackLine);
            radius.addPoint(p1);
            radius.addPoint(p4);
         }
         if (p5!=null) // creation of angle radius
         {
            radius=new LineShape(m_Document.m_FeebackLine);
            radius.addPoint(p1);
            radius.addPoint(p5);
         }
      }

      solver.argsDone();
      // The clockwise option chooses the direction in which the sweep is measured.
      boolean cw=getOption("clockwise", this);

      Point2d r1=p2.substract(p1);
      Point2d r2=p3.substract(p1);
      // Both angle points are mapped into the ellipse's own space before their angles are taken. r
      // becomes the start angle, and d becomes the sweep from r in the chosen direction,
      // normalized by modAngle.
      double r=GeoMath.angle(EllipseArcShape.transformToEllipseSpace(p1, r1, r2, p4));
      double d=GeoMath.angle(EllipseArcShape.transformToEllipseSpace(p1, r1, r2, p5));

      d=Func.modAngle(GeoMath.arcAngle(r, d, cw));

      // The final arc uses the document line style, not the feedback style.
      newShape=new EllipseArcShape(m_Document.getLineStyle(),p1,r1,r2,r,d);

      if (!preview) insertShape((EllipseArcShape)newShape);
   }
}
