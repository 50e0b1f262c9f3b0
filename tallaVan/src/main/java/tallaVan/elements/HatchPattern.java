/*
 * Legacy hatch fill described by angle, spacing and origin. Unlike shapes, it converts its own
 * line style directly instead of looking one up in a space.
 */
package tallaVan.elements;

import jApp.Point2d;

import java.io.Serializable;

public class HatchPattern extends FillPattern implements Serializable
{
	static final long serialVersionUID = 1L;
	
	public LineStyle m_LineStyle;
	private double m_Angle;
	private double m_Spacing;
	private Point2d	m_Origin;
	private String m_Name = "New Hatch";
	
	

	public tallaVan.e2.FillPattern convertToNewElements()
	{
		// A null line style would throw a NullPointerException here.
		return new tallaVan.e2.HatchPattern(m_Name, m_Origin, m_Angle, m_Spacing, m_LineStyle.convertToNewElements());
	}

	public String getName() {return m_Name;}

}
