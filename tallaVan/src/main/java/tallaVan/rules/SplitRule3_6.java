/*
 * Cuts the first picked line where it meets the second line, at the intersection nearest the
 * first-order pick. The first line's pick decides which side is kept.
 */
package tallaVan.rules;

import geomath.ShapeMath;

import jApp.Point2d;

import tallaVan.e2.LineShape;

public class SplitRule3_6 extends SplitRule3
{
public SplitRule3_6(boolean split)
	{
	super(split);
	}

public void solve(boolean first)
	{
	LineShape spliting=solver.getArgLine(SHAPE,"pick line split",details1);

	LineShape line=solver.getArgLine(SHAPE,"pick spliting",details2);
	solver.argsDone();

	Point2d intersection=ShapeMath.calculateIntersection(getPickPoint(1),spliting,line);
	// If the lines do not meet, no marker is set and nothing changes.
	if(intersection==null) return;

	splitLine(first,spliting,details1.segment,intersection,details1.point);
	
	}

}
