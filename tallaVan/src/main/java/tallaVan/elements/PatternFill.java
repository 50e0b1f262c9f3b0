/*
 * Legacy bitmap fill stored as an int array with pattern width, height, scale and origin.
 * Conversion passes these with the name to the e2 pattern fill; the transient paint is not carried
 * over.
 */
package tallaVan.elements;

import jApp.Point2d;

import java.awt.Paint;
import java.io.Serializable;

public class PatternFill extends FillPattern implements Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so a new pattern has no pixel data.
	 */
	private int[] m_Data = new int[0];
	private Point2d m_PatternOrigin = new Point2d();
	private double 	m_PatternScale;
	private int			m_PatternWidth;
	private int 		m_PatternHeight;
	public String 	m_Name = "New Pattern";
	private transient Paint m_Paint;
	
	public tallaVan.e2.FillPattern convertToNewElements()
		 {return new tallaVan.e2.PatternFill(m_Name, m_PatternScale, m_Data, m_PatternWidth, m_PatternHeight, m_PatternOrigin);}
	
	public String getName() {return m_Name;}

}
