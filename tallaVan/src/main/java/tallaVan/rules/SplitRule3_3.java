/*
 * Cuts the first picked arc where it meets the second picked arc. The intersection is the one
 * nearest the first arc's pick, and that pick decides which side is kept.
 */
package tallaVan.rules;

import geomath.ShapeMath;

import jApp.Point2d;

import tallaVan.e2.ArcShape;

public class SplitRule3_3 extends SplitRule3
{
public SplitRule3_3(boolean split)
	{
	super(split);
	}

public void solve(boolean first)
	{
	ArcShape spliting=solver.getArgArc(SHAPE,"pick split arc",details1);

	ArcShape arc=solver.getArgArc(SHAPE,"pick splitting arc",details2);
	solver.argsDone();

	Point2d intersection=ShapeMath.calculateIntersection(details1.point,spliting,arc);
	// Without an intersection, the rule returns before touching either arc.
	if(intersection==null) return;

	splitArc(first,spliting,intersection,details1.point);	
	}
}
