/*
 * Converts a legacy arc to the e2 arc, looking up its line style by name in the target space. Each
 * arrow that is present is converted.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.io.Serializable;

public class ArcShape extends ArrowedShape implements Serializable
{	
	static final long serialVersionUID = 1L;
	private Point2d m_Center = new Point2d();
	private double	m_StartAngle;
	private double	m_ArcAngle;
	private double	m_Radius;
	
	public tallaVan.e2.ArcShape converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog pbd)
	{
		tallaVan.e2.LineStyle ls = space.getLineStyle(m_LineStyle.m_Name);
		// A missing arrow stays null in the new arc rather than being replaced by a default.
		tallaVan.e2.Arrow a1 = m_Arrow1 != null ? m_Arrow1.converToNewElements() : null;
		tallaVan.e2.Arrow a2 = m_Arrow2 != null ? m_Arrow2.converToNewElements() : null;
		
		var o = new tallaVan.e2.ArcShape(ls, m_Center, m_StartAngle, m_ArcAngle, m_Radius, a1, a2);
		
		return o;
	}
}
