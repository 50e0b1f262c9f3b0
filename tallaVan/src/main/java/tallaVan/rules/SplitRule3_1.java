/*
 * Splits whichever of a picked line and a picked arc was picked first, at their intersection
 * nearest that first pick. When the line came first, the line is cut. Otherwise the arc is cut.
 */
package tallaVan.rules;

import geomath.ShapeMath;

import jApp.Point2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.LineShape;

public class SplitRule3_1 extends SplitRule3
{
public SplitRule3_1(boolean split)
	{
	super(split);
	}

public void solve(boolean first)
	{
	LineShape spliting=solver.getArgLine(SHAPE,"pick line split",details1);

	ArcShape arc=solver.getArgArc(SHAPE,"pick splitting arc",details2);
	solver.argsDone();

	Point2d intersection=ShapeMath.calculateIntersection(getPickPoint(1),spliting,arc);
	// With no intersection, the rule returns before any marker is set or shape changed.
	if(intersection==null) return;

	if(details1.orderNo==1)
		splitLine(first,spliting,details1.segment,intersection,details1.point);
	else
		splitArc(first,arc,intersection,details2.point);
	
	}
}
