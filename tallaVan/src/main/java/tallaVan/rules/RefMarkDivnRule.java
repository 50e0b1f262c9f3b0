/*
 * Places n reference marks in a row, starting at the first point and stepping toward the second.
 */
package tallaVan.rules;

import jApp.Point2d;

public class RefMarkDivnRule extends InsertRefMarkRule  
{

	@Override
	public void solve(boolean preview)
	{
		// argumente besorgen
		Point2d a = solver.getArgPoint2d("first point");
		Point2d b = solver.getArgPoint2d("second point");
		int n = solver.getArgNumberOf("no of points");
		boolean divide = getOption("divide", this);
		solver.argsDone();

		// Punkte erzeugen
		points = new Point2d[n];
		Point2d step = b.substract(a);
		// With divide on, the n marks span a to b with step (b−a)/(n−1); for example a (0,0), b
		// (6,0), n=4 give x = 0, 2, 4, 6. Without divide each step is the full b−a, so the marks
		// go on past b.
		if (divide) step=step.scale(1.0/(n-1));
		for (int i=0; i<n; i++)
			points[i] = a.add(step.scale(i));

		insertPoints (preview);
	}
}
