package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class LineRule8 extends InsertLineRule implements ArgTypes
{

public LineRule8()
{ }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { RuleArgDetails details = new RuleArgDetails();
    LineShape s;
    Point2d delta, p1, p2, p4;
    double dist, dist1, dist2;

    s = solver.getArgLine(PARALLEL, "pick parallel line", details);
    dist=solver.getArgLength("distance");
    p4  =solver.getArgPoint2d("cue point");
    solver.argsDone();

    // Only the picked segment of a multi-segment line is offset, not the whole shape.
    GeoMath.Line L2d = s.getSegment(details.segment);

    // 1) make a unit vector orthogonal to the line
    // 2) multiply it by `dist'
    // 3) check both offsets to see which of them is closer to the cue `p4'
    // 4) add shortest as line offset

    p1= L2d.getP1();
    // This vector is orthogonal to the segment direction; unitVector then scales it to length
    // dist.
    p2= GeoMath.orthoVector(L2d.getP2().substract(p1));
    dist2=dist;
    delta=GeoMath.unitVector(p2, dist2);
    // Both sides are tried from P1 alone, and the sign whose offset point lies nearer the cue
    // point wins. A tie picks the negated side.
    dist1=p4.distance(p1.add(delta));
    dist2=p4.distance(p1.add(delta.negate()));
    if(dist1 < dist2) p2 = delta; else p2 = delta.negate();

    newShape = new LineShape(m_Document.getLineStyle());
    ((LineShape)newShape).addPoint(L2d.getP1().add(p2));
    ((LineShape)newShape).addPoint(L2d.getP2().add(p2));
    insertLine(newShape, preview);
  }
}
