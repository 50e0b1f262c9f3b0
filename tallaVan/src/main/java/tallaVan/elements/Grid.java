/*
 * Legacy drawing grid holding name, color, origin, rotation, spacing, tick count, kind and
 * visibility. Conversion copies all of these to the e2 grid.
 */
package tallaVan.elements;

import jApp.Point2d;

import java.awt.Color;
import java.io.Serializable;

public final class Grid implements Serializable
{
	static final long serialVersionUID = 1L;
	
	public	final static int NORMAL = 0;
	public	final static int ISO_LEFT = 1;
	public	final static int ISO_RIGHT = 2;
	public	final static int ISO_TOP = 3;
	
	public	String	m_Name = "New Grid";
	public	Color		m_Color=Color.red;
	public	Point2d	m_Origin = new Point2d(0,0);
	public	double	m_Rotation = 0;
	public	double	m_Spacing = 2;
	public	int			m_Ticks = 5;
	/**
	 * Holds NORMAL or one of the ISO constants, and is passed to the e2 grid unchanged.
	 */
	public	int			m_Kind = NORMAL;
	public	boolean	m_Visible = true;

	public tallaVan.e2.Grid convertToNewElements()
	{
		return new tallaVan.e2.Grid(m_Name, m_Kind, m_Origin, m_Rotation, m_Spacing, m_Ticks, m_Color, m_Visible);
	}
	
	public String getName() {return m_Name;}

	
	
}
