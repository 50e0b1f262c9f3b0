/*
 * Places reference marks at equal angular steps around a center. The mode chosen at construction
 * decides how the center, radius, start angle, step angle and count are obtained: from entered
 * points, a picked arc or circle, or entered angles. Every handled mode ends in the same loop,
 * which fills points with the center followed by n marks and hands them to insertPoints.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DraftArgument;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;

public class RefMarkArcnRule extends InsertRefMarkRule
{

	/**
	 * solve handles the values 0 to 5.
	 */
	private int mode;

	public RefMarkArcnRule (int mode)
	{
		this.mode=mode;
	}

	/**
	 * Brings an angle to within one turn of zero, so the result lies in [-2π, 2π]; for example 7π
	 * goes to 5π, then 3π, then π. A result below 1e-6 in size becomes a full 2π, so a start and
	 * end that coincide sweep a complete circle instead of nothing.
	 */
	private double modAngle (double a)
	{
		double x=2*Math.PI;
		while (a>x) a-=x;
		while (a<-x) a+=x;
		if (Math.abs(a) < 1e-6) 
		  a=(2*Math.PI);
		return a;
	}

	@Override
	public void solve(boolean preview)
	{
		boolean inv;
		Point2d a, e, c = null;
		DraftArgument arg;
		double angle1=0.0, angle2=0.0, radius=0.0;
		// n is the number of marks; each mode from 0 to 5 overwrites this default.
		int n = 20;
		switch (mode)
		{
			// Mittelpunkt, Start- und Endpunkt
			case 0:
				// Divisions plus one gives the point count, as in the other modes.
				n = solver.getArgNumberOf("no of divisions") + 1;
			    c = solver.getArgPoint2d("enter center point");
			    a = solver.getArgPoint2d("start point");
				arg = solver.getArg(POINT2D, "end point");
			    solver.argsDone();
				e = (Point2d)arg.getValue();
				radius = c.distance(a);
				angle1 = GeoMath.angle(c, a);
				// inv chooses the sweep direction from start to end, and modAngle turns a zero
				// sweep into a full circle.
				inv = getOption("clockwise", this);
				angle2 = modAngle(GeoMath.arcAngle(angle1, GeoMath.angle(c,e), inv));
				// With divide on, the sweep is split so that n marks span it end to end, with step
				// = sweep/(n−1); for example π/2 with 3 divisions gives n=4 and a step of π/6.
				// Without divide the sweep itself becomes the step between marks.
				if (getOption("divide", this)) angle2 /= (n-1);
				break;	

			// vorhandener Bogen
			case 1:
			    ArcShape as = solver.getArgArc(SHAPE, "pick arc", null);
			    solver.argsDone();
			    c = as.getCenter();
			    radius = as.getRadius();
			    angle1 = as.getAngle();
			    // The arc's own start angle and sweep are used here, so the marks follow the
			    // picked arc.
			    angle2 = as.getArcAngle();
				n = solver.getArgNumberOf("no of divisions") + 1;
				if (getOption("divide", this)) angle2 /= (n-1);
				break;

			// vorhandener Kreis ab Startpunkt
			case 2:
			    CircleShape circ = solver.getArgCircle(SHAPE, "pick circle", null);
				a = solver.getArgPoint2d("start point");
				n = solver.getArgNumberOf("no of divisions") + 1;
			    solver.argsDone();
			    c = circ.getCenter();
			    radius = circ.getRadius();
			    angle1 = GeoMath.angle(c, a);
				// A full turn split into n−1 steps puts the last mark back on the first; for
				// example 4 divisions give n=5, a step of π/2 and marks at 0, π/2, π, 3π/2 and 2π.
				angle2=2*Math.PI;
				if (getOption("divide", this)) angle2 /= (n-1);
				break;

			// Mittelpunkt, Punkt auf Bogen, Start- und Bogenwinkel
			case 3:
				c = solver.getArgPoint2d("enter center point");
				e = solver.getArgPoint2d("point on arc");
				// In this mode the start and sweep are entered angles, and the point on the arc
				// supplies only the radius.
				angle1 = solver.getArgAngle("start angle");
				angle2 = solver.getArgDeltaAngle("arc angle");
				n = solver.getArgNumberOf("no of divisions") + 1;
			    solver.argsDone();
				if (getOption("divide", this)) angle2 /= (n-1);
				radius = e.distance(c);
				break;

			// Mittelpunkt, Startpunkt und Bogenwinkel
			case 4:
				c = solver.getArgPoint2d("enter center point");
			    a = solver.getArgPoint2d("start point");
			    angle2 = solver.getArgDeltaAngle("arc angle");
			    n = solver.getArgNumberOf("no of divisions") + 1;
			    solver.argsDone();
				if (getOption("divide", this)) angle2 /= (n-1);
				double angle = GeoMath.angle(c, a);
				angle1 = angle;
				radius = a.distance(c);
				break;

			// Kreisteilung
				
			case 5:
			    c = solver.getArgPoint2d("enter center point");
			    a = solver.getArgPoint2d("start point");
		    	double a3 = 2*Math.PI;
			    n = solver.getArgNumberOf("no of divisions") + 1;
			    solver.argsDone();
		    	// This mode always divides the full turn, whatever the divide option says, so the
		    	// last mark coincides with the first.
		    	angle2 = a3/(n-1);
		    	angle1 = GeoMath.angle(c, a);
		    	radius = a.distance(c);
				break;

			default:
				break;

		}

		// Punkte erzeugen;
		points = new Point2d[n+1];
		// points[0] holds the center, so the array has n+1 entries, with the marks at indices 1 to
		// n.
		points[0] = c;
		for (int i=0; i<n; i++)
		{
			// Mark i lies at angle1 + i·angle2 in radians, so the first mark sits exactly at the
			// start angle.
			double x = angle1 + (i*angle2);
		    Point2d p2 = new Point2d( Math.cos(x)*radius, Math.sin(x)*radius);
		    points[i+1] = c.add(p2);
		}
		insertPoints (preview);
	}
}
