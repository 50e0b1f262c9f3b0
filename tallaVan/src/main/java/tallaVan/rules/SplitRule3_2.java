/*
 * Splits whichever of a picked line and a picked circle was picked first, at their intersection
 * nearest that pick. A line is cut into pieces, while a circle is opened into an arc.
 */
package tallaVan.rules;

import geomath.ShapeMath;

import jApp.Point2d;

import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

public class SplitRule3_2 extends SplitRule3
{
public SplitRule3_2(boolean split)
	{
	super(split);
	}

public void solve(boolean first)
	{
	LineShape spliting=solver.getArgLine(SHAPE,"pick split line",details1);

	CircleShape circle=solver.getArgCircle(SHAPE,"splitting arc",details2);
	solver.argsDone();

	Point2d intersection=ShapeMath.calculateIntersection(getPickPoint(1),spliting,circle);
	// No intersection leaves everything as it was and sets no markers.
	if(intersection==null) return;

	if(details1.orderNo==1)
		splitLine(first,spliting,details1.segment,intersection,details1.point);
	else
		splitCircle(first, circle,intersection,details2);
	
	}

}
