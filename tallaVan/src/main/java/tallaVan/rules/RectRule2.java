/*
 * Builds a rectangle aligned with the user coordinate system from two opposite corners.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.LineShape;

public class RectRule2 extends RectRule implements ArgTypes {

	// ------------------------------------------------------------------------------
	// Erzeuge Rechteck gegen einen Referenzpunkt an anderem Punkt
	// ------------------------------------------------------------------------------
	@Override
	public void solve(boolean preview)
	{
		// Ref-Punkt
		Point2d ref = solver.getArgPoint2d("enter corner point");
		// Gegenüberliegende Ecke
		Point2d o = solver.getArgPoint2d("oposite corner");
		solver.argsDone();

		// Argumente ermittelt
		
		line=new LineShape(m_Document.getLineStyle());
		// Both corners are converted to user coordinates first so that the other two corners can
		// be formed by swapping x and y along the current axes.
		CoordinateSystem cs = m_Document.getCoordinateSystem();
		ref = cs.toUCS(ref);
		o = cs.toUCS(o);
		// For example ref (0,0) and o (3,2) give the corners (0,0), (3,0), (3,2), (0,2), in order
		// around the rectangle.
		doRectangle(
				preview,
				ref,
				new Point2d(o.x, ref.y),
				o,
				new Point2d(ref.x, o.y));
	}
}
