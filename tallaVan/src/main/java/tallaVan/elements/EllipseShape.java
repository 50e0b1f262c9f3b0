/*
 * Legacy ellipse given by a center and two radius points. Conversion passes these to the e2
 * ellipse and resolves its line style by name in the given space.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.io.Serializable;

public final class EllipseShape extends PrimitiveShape implements Serializable
{	
	static final long serialVersionUID = 1L;
	
	private Point2d m_Center = new Point2d();
	private Point2d m_RadiusA		= new Point2d();
	private Point2d m_RadiusB		= new Point2d();

	public tallaVan.e2.EllipseShape converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog pbd)
	{
		tallaVan.e2.LineStyle ls = space.getLineStyle(m_LineStyle.m_Name);
		var o = new tallaVan.e2.EllipseShape(ls, m_Center, m_RadiusA, m_RadiusB);
		
		return o;
	}
	
	
}
