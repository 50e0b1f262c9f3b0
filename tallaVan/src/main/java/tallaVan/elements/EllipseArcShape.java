/*
 * Converts a legacy elliptical arc to the e2 form from its center, start and arc angles and two
 * radius vectors. The line style is resolved by name in the target space.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.io.Serializable;

public final class EllipseArcShape extends PrimitiveShape implements Serializable
{	
	static final long serialVersionUID = 1L;
	
	private Point2d m_Center = new Point2d();
	private Point2d m_RadiusA  = new Point2d();
	private Point2d m_RadiusB = new Point2d();
	private double 	m_ArcAngle;
	private double 	m_StartAngle;
	
	public tallaVan.e2.EllipseArcShape converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog pbd)
	{
		tallaVan.e2.LineStyle ls = space.getLineStyle(m_LineStyle.m_Name);
		// The start angle comes before the arc angle here, the reverse of the field order.
		var o = new tallaVan.e2.EllipseArcShape(ls, m_Center, m_StartAngle, m_ArcAngle, m_RadiusA, m_RadiusB);
		
		return o;
	}
	
	
	
}
