/*
 * Converts a legacy circle to the e2 circle from its center and radius. The line style is looked
 * up by name in the target space.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.io.Serializable;

public final class CircleShape extends PrimitiveShape implements Serializable
{	
	static final long serialVersionUID = 1L;
	private Point2d m_Center = new Point2d();
	/**
	 * Not passed on by the conversion below.
	 */
	private Point2d m_RadiusPoint = new Point2d();
	private double m_Radius;

	public tallaVan.e2.CircleShape converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog pbd)
	{
		tallaVan.e2.LineStyle ls = space.getLineStyle(m_LineStyle.m_Name);
		var o = new tallaVan.e2.CircleShape(ls, m_Center, m_Radius);
		
		return o;
	}
	
	
	
}
