/*
 * Legacy line style with dashes, color, name and width. The color and stroke caches are transient,
 * and conversion passes only the name, width, dashes and color.
 */
package tallaVan.elements;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.Serializable;

public final class LineStyle implements Serializable
{
	static final long serialVersionUID = 3L;

	private double[] m_Dashes;

	private Color m_Color;

	public	String			m_Name;

	private double			m_Width;

	transient private Color			m_ColorCache;
	
	transient private BasicStroke	m_StrokeCache;

	/**
	 * Static, so the setting is shared by every style.
	 */
	public static boolean m_OnepixelWidth = false;

	
	public tallaVan.e2.LineStyle convertToNewElements()
	{
		return new tallaVan.e2.LineStyle(m_Name,m_Width,m_Dashes,m_Color);
	}
	
	public String getName() {return m_Name;}


	
}
