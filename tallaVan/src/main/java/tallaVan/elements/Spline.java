/*
 * Stores a spline as an array of segments with a closed flag and two optional arrows, and converts
 * it into a tallaVan.e2.Spline.
 */
package tallaVan.elements;

import jApp.ProgressDialog;

import java.io.Serializable;

public final class Spline extends ArrowedShape implements Serializable {
	static final long		serialVersionUID	= 1L;
	private Segment[]		m_Segments;
	private boolean			m_IsClosed			= false;
	private transient double m_Length;

	public tallaVan.e2.Spline converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog pd) {
		// The line style is found by name in the target space, so that space's styles must be
		// loaded first. Segments convert in order into an array of the same length, and absent
		// arrows stay null.
		tallaVan.e2.LineStyle ls = space.getLineStyle(m_LineStyle.m_Name);
		tallaVan.e2.Arrow a1 = m_Arrow1 == null ? null : m_Arrow1.converToNewElements();
		tallaVan.e2.Arrow a2 = m_Arrow2 == null ? null : m_Arrow2.converToNewElements();
		tallaVan.e2.Segment[] segs = new tallaVan.e2.Segment[m_Segments.length];
		int i = 0;
		for (Segment seg : m_Segments)
			segs[i++] = seg.converToNewElements();
		return new tallaVan.e2.Spline(
			ls,
			segs,
			m_IsClosed,
			a1,
			a2);
	}
}
