/*
 * Inserts one reference mark at an entered point, on the layer and with the temporary flag set in
 * the guide-parameters dialog; preview inserts nothing.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.e2.ReferenceMark;

public class RefMarkRule1 extends InsertShapeRule   
{

	@Override
	public void solve(boolean preview)
	{
		Point2d ref = solver.getArgPoint2d("enter ref mark pos");
		solver.argsDone();
		if (!preview) m_Document.insertNewShape (
				"Insert Reference Point",
				m_Document.m_GuideParametersDialog.getInsertLayer(),
				new ReferenceMark(ref, m_Document.m_GuideParametersDialog.getCreateTempRefMarks()),
				false,
				true);
	}
}
