/*
 * Opens the first picked circle into an arc where it meets the second circle. The intersection is
 * the one nearest the first pick.
 */
package tallaVan.rules;

import geomath.ShapeMath;

import jApp.Point2d;

import tallaVan.e2.CircleShape;

public class SplitRule3_4 extends SplitRule3
{
public SplitRule3_4(boolean split)
	{
	super(split);
	}

public void solve(boolean first)
	{
	CircleShape end1=solver.getArgCircle(SHAPE,"pick split circle",details1);

	CircleShape circle=solver.getArgCircle(SHAPE,"splitting circle",details2);
	solver.argsDone();

	Point2d intersection=ShapeMath.calculateIntersection(details1.point,end1,circle);
	// If the circles do not meet near the pick, nothing is changed.
	if(intersection==null) return;

	splitCircle(first,end1,intersection,details1);	
	}
}
