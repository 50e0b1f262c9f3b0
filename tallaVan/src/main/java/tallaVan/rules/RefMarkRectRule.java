/*
 * Places reference marks at the four corners of a rectangle that is aligned with the user
 * coordinate system and given by two opposite corners.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.e2.CoordinateSystem;

public class RefMarkRectRule extends InsertRefMarkRule
{

	public RefMarkRectRule ()
	{
	}

	@Override
	public void solve(boolean preview)
	{
		Point2d a = solver.getArgPoint2d("first corner");
		Point2d b = solver.getArgPoint2d("second corner");
		solver.argsDone();
		CoordinateSystem cs = m_Document.getCoordinateSystem();
		// The corners are formed in user coordinates so that the rectangle follows the current
		// axes, then each is converted back to world coordinates; they run around the rectangle
		// starting from the first corner.
		a = cs.toUCS(a);
		b = cs.toUCS(b);
		points = new Point2d[4];
		points[0] = cs.toWCS(a);
		points[1] = cs.toWCS(new Point2d(b.x, a.y));
		points[2] = cs.toWCS(b);
		points[3] = cs.toWCS(new Point2d(a.x, b.y));
		insertPoints (preview);
	}
}
