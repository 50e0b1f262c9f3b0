/*
 * Shared base for rectangle rules. Subclasses build four corners in user coordinates, and
 * doRectangle converts them to world coordinates, appends them to the LineShape in line and closes
 * the path. paint draws that shape whenever one exists.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

public class RectRule extends InsertShapeRule implements ArgTypes {

	protected LineShape line;

	@Override
	public void paint (Graphics2D g2)
	{
		if (line != null) line.paint (g2, m_Document.getAsNewContext(), null);
	}
	
	/**
	 * Precondition: line must already hold a fresh LineShape, since the corners are appended to
	 * it; the subclasses create it in solve before calling this.
	 */
	public void doRectangle(boolean preview, Point2d ucsP1, Point2d ucsP2, Point2d ucsP3, Point2d ucsP4)
	{
		CoordinateSystem cs = m_Document.getCoordinateSystem();
		ucsP1 = cs.toWCS(ucsP1);
		ucsP2 = cs.toWCS(ucsP2);
		ucsP3 = cs.toWCS(ucsP3);
		ucsP4 = cs.toWCS(ucsP4);
		line.addPoint(ucsP1);
		line.addPoint(ucsP2);
		line.addPoint(ucsP3);
		line.addPoint(ucsP4);
		line.closePolyline();
		// In preview the closed polyline remains only in line, where paint shows it; otherwise it
		// is inserted into the document.
		if (!preview) m_Document.insertNewShape (Application.I18N("TALLAVAN_INSERT_RECTANGLE"),line);
	}
}
