/*
 * Splits whichever of a picked arc and a picked circle came first, at their intersection nearest
 * that pick. An arc is cut in two or trimmed, while a circle is opened into an arc.
 */
package tallaVan.rules;

import geomath.ShapeMath;

import jApp.Point2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;

public class SplitRule3_5 extends SplitRule3
{
public SplitRule3_5(boolean split)
	{
	super(split);
	}

public void solve(boolean first)
	{
	ArcShape spliting=solver.getArgArc(SHAPE,"pick split arc",details1);

	CircleShape circle=solver.getArgCircle(SHAPE,"splitting circle",details2);
	solver.argsDone();

	Point2d intersection=ShapeMath.calculateIntersection(getPickPoint(1),spliting,circle);
	// A missing intersection ends the rule with no edit and no markers.
	if(intersection==null) return;

	if(details1.orderNo==1)
		splitArc(first,spliting,intersection,details1.point);
	else
		splitCircle(first, circle,intersection,details2);
	
	}
}
