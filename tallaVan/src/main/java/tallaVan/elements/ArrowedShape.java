/*
 * Legacy shape base with two optional end arrows. Arrow stores half the width it is given, and its
 * conversion doubles that value again so the e2 Arrow receives the full width. Dash is an Arrow
 * subtype with the same data.
 */
package tallaVan.elements;

import java.awt.geom.GeneralPath;
import java.io.Serializable;

public class ArrowedShape extends PrimitiveShape implements Serializable
{
	static final long serialVersionUID = 1L;
	
	protected Arrow m_Arrow1;
	protected Arrow m_Arrow2;

	public static class Arrow implements Serializable
	{
		static final long serialVersionUID = 1L;

		public Arrow(double length, double width)
		{
			// Example: width 4.0 is stored as 2.0, and conversion passes 4.0 again.
			m_HalfWidth = width/2.0;
			m_Length =  length;
		}
	    public double 					m_HalfWidth; 
		public double 					m_Length;
	    /**
	     * Transient, so this path is not written when the arrow is serialized.
	     */
	    transient GeneralPath 	m_Arrow;
	    
	    public tallaVan.e2.Arrow converToNewElements() { return new tallaVan.e2.Arrow(m_Length, m_HalfWidth*2.0); };
	};

	public static class Dash extends Arrow implements Serializable
	{
		static final long serialVersionUID = 1L;

		public Dash(double length, double width) 
		{
			super(length, width);
		}

	}

	
	
}
