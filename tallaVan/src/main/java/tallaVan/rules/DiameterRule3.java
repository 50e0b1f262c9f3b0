package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftArgument;

// this method creates a diameter dim line from two points given
public class DiameterRule3 extends DiameterRule
{
   @Override
   public void solve(boolean preview)
   {
      Point2d p1=solver.getArgPoint2d("enter diam start point");
      Point2d p2=solver.getArgPoint2d("diam end point");
      DraftArgument arg1=solver.getArg(POINT2D, "dim text pos");
      solver.argsDone();

      // The text position argument also fixes where the dimension line is offset from p1-p2.
      newShape=createDiameter(p1, p2, arg1);

      if (!preview) insertShapes();
   }
}
