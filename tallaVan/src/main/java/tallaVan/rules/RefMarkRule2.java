/*
 * Inserts one reference mark at an entered length along a picked segment of a line shape.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;
import tallaVan.e2.ReferenceMark;

public class RefMarkRule2 extends InsertShapeRule   
{

	@Override
	public void solve(boolean preview)
	{
		Point2d ref;
		RuleArgDetails details = new RuleArgDetails();
		LineShape line = solver.getArgLine(SHAPE, "pick line", details);
		double a = solver.getArgLength("enter length from line start");
		solver.argsDone();
		GeoMath.Line l = line.getSegment(details.segment);
		// split receives the segment ends, the picked point recorded in details and the length;
		// the second returned point, p[1], becomes the mark position.
		Point2d[] p = GeoMath.split(l.getP1(), l.getP2(), details.point, a);
		ref = p[1];

		// The target layer and the temporary flag are read from the guide-parameters dialog at the
		// moment of insertion, and preview inserts nothing.
		if (!preview) m_Document.insertNewShape (
				Application.I18N("TALLAVAN_INSERT_REFERENCE_MARK"),
				m_Document.m_GuideParametersDialog.getInsertLayer(),
				new ReferenceMark(ref, m_Document.m_GuideParametersDialog.getCreateTempRefMarks()),
				false,
				true);
	}
}
