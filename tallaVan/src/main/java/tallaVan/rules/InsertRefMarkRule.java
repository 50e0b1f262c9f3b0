/*
 * Shows reference mark positions held in points as icons while the rule is active, and on a final
 * call turns each position into a ReferenceMark shape in the document. init clears the positions,
 * paint draws them, and insertPoints commits them and marks the document dirty once with a
 * translated undo text.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.e2.ReferenceMark;
import tallaVan.icons.Icons;

import java.awt.Graphics2D;

public class InsertRefMarkRule extends InsertShapeRule {
	protected Point2d[] points;
	/**
	 * Loaded once for the class and shared by every instance.
	 */
	private static ColoredImage icon = new ColoredImage(Icons.class
			.getResourceAsStream("refmarkicon.gif"));

	public InsertRefMarkRule() {
		super();
	}

	public void init() {
		points = null;
	}

	public void paint(Graphics2D g, DocumentView dv) {
		if (points != null)
			for (int i = 0; i < points.length; i++)
				DocumentView.paintIcon(g, dv, points[i], icon.getImage(), -7, -7);
	}

	public void insertPoints(boolean tentative) {
		// Tentative calls and an empty point set insert nothing, so a preview never changes the
		// document.
		if ( tentative || points==null )return;
		for ( int i=0; i<points.length ; i++ )	{
		m_Document.insertNewShape(null,
				m_Document.m_GuideParametersDialog.getInsertLayer(),
				new ReferenceMark(points[i],
						m_Document.m_GuideParametersDialog.getCreateTempRefMarks()),
				false,
				true);
		}
		m_Document.markDirty(Application.I18N("TALLAVAN_INSERT_REFERENCE_POINTS"));
	}

}
