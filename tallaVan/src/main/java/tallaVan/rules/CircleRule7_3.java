/*
 * Builds a circle tangent to one line and two arcs. The solver first collects the picked line and
 * the two arcs, each with its own pick details. Then the picked line segment, each pick point, and
 * each arc's centre and radius go to the inherited tangent-circle solver. The result is either
 * previewed or inserted through createTangetCircle.
 */
package tallaVan.rules;

import geomath.GeoMath;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.LineShape;

// circle tangent to a line and two arcs
public class CircleRule7_3 extends CircleRule7 implements ArgTypes 
{
   public CircleRule7_3( boolean asGuide)
   {
      super(asGuide);
   }
   
   @Override
   public void solve(boolean preview)
   {
      RuleArgDetails details1=new RuleArgDetails();
      LineShape line1=solver.getArgLine(TANGENTTO, "pick  tangent line", details1);
      
      RuleArgDetails details2=new RuleArgDetails();
      ArcShape arc1=solver.getArgArc(TANGENTTO, "tangent arc",details2);
      
      RuleArgDetails details3=new RuleArgDetails();
      ArcShape arc2=solver.getArgArc(TANGENTTO, "tangent arc",details3);
      
      solver.argsDone();
      
      // details1.segment, filled in by getArgLine, chooses which segment of the line shape is
      // used, so only that segment constrains the circle.
      GeoMath.Line l=line1.getSegment(details1.segment);
      
      createTangetCircle
      (
         preview, 
         solveTangentToTwoCirclesAndLine(details1.point,l,
            details2.point, arc1.getCenter(), arc1.getRadius(), 
            details3.point, arc2.getCenter(), arc2.getRadius())
      );
   }
}
