/*
 * Builds a rectangle aligned with the user coordinate system from one corner and a horizontal and
 * a vertical size.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.LineShape;

public class RectRule1 extends RectRule implements ArgTypes {

	// ------------------------------------------------------------------------------
	// Erzeuge Rechteck aus Eckpunkt und Abmessungen
	// ------------------------------------------------------------------------------
	@Override
	public void solve(boolean preview)
	{
		// Ref-Punkt
		Point2d ref = solver.getArgPoint2d("enter corner point");
		// Bemaßung
		double l =  solver.getArgHorizontal("horizontal size");
		double h = solver.getArgVertical("vertical size");
		solver.argsDone();

		// Argumente ermittelt
		
		line=new LineShape(m_Document.getLineStyle());
		
		// The corner and sizes are taken into user coordinates so that the edges follow the
		// current coordinate axes; doRectangle converts the corners back to world coordinates.
		CoordinateSystem cs = m_Document.getCoordinateSystem();
		ref = cs.toUCS(ref);
		l = cs.toUCSx(l);
		h = cs.toUCSy(h);
		// Corners run ref, then ref+l, ref+l+h and ref+h; for example ref (1,1), l=4, h=2 gives
		// (1,1), (5,1), (5,3), (1,3). Negative sizes mirror the rectangle across ref.
		doRectangle(
				preview,
				ref,
				ref.add(new Point2d(l,0.0)),
				ref.add(new Point2d(l,h)),
				ref.add(new Point2d(0.0,h)));
	}
}
