/*
 * Inserts a line tangent to two circles. Subclasses fill c1, c2 and the two pick details in
 * getArgs, and solve then keeps the tangent points nearest each pick point.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class LineRule6 extends InsertLineRule implements ArgTypes
{
protected RuleArgDetails details1, details2;
protected GeoMath.Circle c1, c2;

public LineRule6()
{ details1= new RuleArgDetails(); 
  details2= new RuleArgDetails();
}

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { Point2d p, q2, P1, P2;
    getArgs();
    p = details1.point;
    q2= details2.point;
    Point2d[] points = GeoMath.tangent(c1, p, c2, q2);
    // The pick points choose among the candidate tangent points, so clicking near a different side
    // of a circle selects a different tangent line.
    P1 = GeoMath.findNearest(p, points);
    P2 = GeoMath.findNearest(q2, points);

    if(P1 != null && P2 != null)
      { newShape = new LineShape(m_Document.getLineStyle());
        ((LineShape)newShape).addPoint(P1);
        ((LineShape)newShape).addPoint(P2);
        insertLine(newShape, preview);
      }
  }
}
