/*
 * Places one reference mark at the midpoint of two entered points.
 */
package tallaVan.rules;

import jApp.Point2d;

public class RefMarkDiv2 extends InsertRefMarkRule
{

	public RefMarkDiv2 ()
	{
	}

	@Override
	public void solve(boolean preview)
	{
		Point2d a = solver.getArgPoint2d("first point");
		Point2d b = solver.getArgPoint2d("second point");
		solver.argsDone();

		points = new Point2d[1];
		// Computes a + (b−a)/2; for example a (2,0) and b (6,4) give (4,2).
		points[0] = b.substract(a).scale(0.5).add(a);
		insertPoints (preview);
	}
}
