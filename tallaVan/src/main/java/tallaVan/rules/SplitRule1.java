/*
 * Cuts a picked line segment at a given length along it. On a split, it inserts the piece before
 * the cut as a new line; on a trim, it keeps only the part after the cut.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class SplitRule1 extends SplitRule
{
public SplitRule1(boolean split)
	{
	super(split);
	}

public void solve(boolean first)
	{
	RuleArgDetails details=new RuleArgDetails();
	LineShape line=solver.getArgLine(SHAPE,"pick split line",details);
	
	double pos=solver.getArgLength("enter length from line start");
	solver.argsDone();

	// The segment is the one under the pick, as reported in details.
	GeoMath.Line seg=line.getSegment(details.segment);
	Point2d p2=seg.getP1(), p1=seg.getP2(),p=details.point;
	
	// The returned array is read at three indices. Entry 0 and entry 1 bound the first piece, and
	// entry 1 and entry 2 bound the second.
	Point2d[] left_right=GeoMath.split(p2,p1,p,pos);
	setFeedback(left_right[0],left_right[1]);

	if (!first)
		{
		// Points 1 and 2 are added to the picked line. When splitting, a new line from point 0 to
		// point 1 is inserted as the other piece.
		line.addPoint(left_right[1]);
		line.addPoint(left_right[2]);
		if(split) {
			LineShape line2 = new LineShape(line.getLineStyle());
			line2.addPoint(left_right[0]);
			line2.addPoint(left_right[1]);
			m_Document.insertNewShape(Application.I18N("TALLAVAN_SPLIT_LINE"),line2);
		} else {
			m_Document.markDirty("Trim");
		}
		}
	}
}
