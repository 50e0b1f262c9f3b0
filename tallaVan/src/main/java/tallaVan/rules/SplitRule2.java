/*
 * Cuts a picked line segment at an entered point. The length is measured from the segment end
 * nearer the pick. On a split, the second piece becomes a new line.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class SplitRule2 extends SplitRule
{
public SplitRule2(boolean split)
	{
	super(split);
	}

public void solve(boolean first)
	{
	RuleArgDetails details=new RuleArgDetails();
	LineShape line=solver.getArgLine(SHAPE,"pick split line",details);
	
	Point2d p=solver.getArgPoint2d("enter split point");
	solver.argsDone();

	GeoMath.Line seg=line.getSegment(details.segment);
	Point2d end1=seg.getP1(), end2=seg.getP2();
	Point2d pickPoint=details.point;

	// Side 1 means the pick was nearer end1. For example, 2 from end1 and 8 from end2 gives side
	// 1, and the distance is then measured from end1 to the split point.
	int side= pickPoint.distance(end1)<pickPoint.distance(end2)?1:2;
	double dist=(side==1)?end1.distance(p):end2.distance(p);
	Point2d[] left_right=GeoMath.split(end1,end2,p,dist,side);
	
	if (!first)
		{
		// The picked line receives points 0 and 1. When splitting, a new line from point 1 to
		// point 2 holds the rest.
		line.addPoint(left_right[0]);
		line.addPoint(left_right[1]);
		if(split) {
			LineShape line2=new LineShape(line.getLineStyle());
			line2.addPoint(left_right[1]);
			line2.addPoint(left_right[2]);
			m_Document.insertNewShape(Application.I18N("TALLAVAN_SPLIT"),line2);
			} else {
				m_Document.markDirty("Split");
			}
		}
	}
}
