/*
 * Guide parallel to a picked line segment, at an entered distance, on the side of a cue point.
 */
package tallaVan.rules;

import geomath.GeoMath;
import geomath.GeoMath.Line;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class GuideRule6 extends GuideRule implements ArgTypes
{	
    public void solve(boolean preview)
    { RuleArgDetails details=new RuleArgDetails();
      LineShape line=solver.getArgLine(PARALLEL,"pick parallel line",details);
      double dist=solver.getArgLength("distance");
      Point2d ptest=solver.getArgPoint2d("cue point");
      solver.argsDone();
      Line segm=line.getSegment(details.segment);
      Point2d p1=segm.getP1();
      Point2d p2=segm.getP2();
      // The offset runs along the segment normal, built with GeoMath.unitVector and dist. Both
      // signs are tried, and the one landing nearer ptest is kept.
      Point2d dir=GeoMath.unitVector(GeoMath.orthoVector(p2.substract(p1)),dist);
      dir= ((ptest.distance(p1.add(dir))<ptest.distance(p1.add(dir.negate())))) ? dir : dir.negate();
      // The segment direction becomes a UCS angle for insertGuide, and the guide passes through p1
      // shifted by the offset.
      double ang=m_Document.getCoordinateSystem().toUCSa(GeoMath.angle(p1, p2));
	  this.insertGuide(p1.add(dir),ang,preview);  
    }
}
