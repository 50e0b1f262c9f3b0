/*
 * Dimensions a picked line segment as a diameter, with the dimension text placed at a second
 * entered point.
 */
package tallaVan.rules;

import geomath.GeoMath;

import tallaVan.DraftArgument;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

// solve whole segment
public class DiameterRule1 extends DiameterRule
{
   @Override
   public void solve(boolean preview)
   {
      RuleArgDetails details1=new RuleArgDetails();
      LineShape l1=solver.getArgLine(SHAPE, "pick line", details1);
      DraftArgument arg1=solver.getArg(POINT2D, "enter dim text pos");
      solver.argsDone();

      // Only the segment named by details1.segment is measured, not the whole line shape. newShape
      // is also built during preview so it can be shown.
      GeoMath.Line segment=l1.getSegment(details1.segment);
      newShape=createDiameter(segment.getP1(),segment.getP2(),arg1);

      if (!preview) insertShapes();
   }
}
