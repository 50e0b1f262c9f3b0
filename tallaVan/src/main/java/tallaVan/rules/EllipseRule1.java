/*
 * Builds an ellipse from a centre and two axis points. While points are entered, a feedback circle
 * through the first axis point is shown. After argsDone the ellipse, in the document line style,
 * replaces that circle.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;
import tallaVan.e2.EllipseShape;

public class EllipseRule1 extends EllipseRule implements ArgTypes
{
   public EllipseRule1(boolean asGuide)
   {
      super(asGuide);
   }

   @Override
   public void solve(boolean preview)
   {
      newShape=null;

      // step1 define circle
      Point2d p1=solver.getArgPoint2d("enter center point");
      Point2d p2=solver.getArgPoint2d("point on circumference and axis A");
      Point2d p3=solver.getArgPoint2d("point on circumference and axis B");

      newShape=new CircleShape(m_Document.m_FeebackLine,p1,p2);

      solver.argsDone();

      // The axes are vectors relative to the centre. For example, centre (1,1), A at (4,1) and B
      // at (1,3) give axes (3,0) and (0,2).
      newShape=new EllipseShape(m_Document.getLineStyle(),p1,p2.substract(p1),p3.substract(p1));

      if (!preview) insertShape((EllipseShape)newShape);
   }
}
