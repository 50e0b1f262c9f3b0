/*
 * Legacy polyline with arrows. Deserialization normalizes older data by moving two separate
 * endpoint fields into the point array. Conversion passes the points, the closed flag and the
 * converted arrows to the e2 line, with the style looked up by name.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.io.IOException;
import java.io.ObjectInputStream;

public final class LineShape extends ArrowedShape 
{	
	static final long serialVersionUID = 1L;

	private Point2d m_Point1 = null;
	private Point2d m_Point2 = null;
	private Point2d[] m_Points;
	private boolean m_IsClosed = false;
	private boolean m_IsSpline;
	
	private transient double m_Length; 
	

	public tallaVan.e2.LineShape converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog pbd)
	{
		tallaVan.e2.LineStyle ls = space.getLineStyle(m_LineStyle.m_Name);
		
		tallaVan.e2.Arrow a1 = m_Arrow1 != null ? m_Arrow1.converToNewElements() : null;
		tallaVan.e2.Arrow a2 = m_Arrow2 != null ? m_Arrow2.converToNewElements() : null;
		
		return new tallaVan.e2.LineShape(ls, m_Points, m_IsClosed, a1, a2);
	
	}
	

	private void readObject(ObjectInputStream in) throws IOException
	{

		try
		{
			in.defaultReadObject();
			
			// Older data may have no array, so start from an empty one before appending.
			if(m_Points==null) m_Points = new Point2d[0];
			
			//older lines store their points in m_Point1 and m_Point2, move them into m_Points

			if(m_Point1!=null)
			{
				// Appends at the end: from an empty array, point 1 lands at index 0 and point 2 at
				// index 1.
				internalAddPoint(m_Points.length, m_Point1);
				m_Point1 = null;
			}
			if(m_Point2!=null)
			{
				internalAddPoint(m_Points.length, m_Point2);
				m_Point2 = null;
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Inserts p at index by copying into an array one longer; index must lie from 0 to the current
	 * length. Example: [a,b] with c at 1 gives [a,c,b].
	 */
	private void internalAddPoint(int index, Point2d p)
	{
		Point2d[] pnts = new Point2d[m_Points.length+1];

		for(int ii = 0;ii<index;ii++)
			pnts[ii] = m_Points[ii];
		for(int ii = index;ii<m_Points.length;ii++)
			pnts[ii+1] = m_Points[ii];
		
		pnts[index] = p;
		
		m_Points = pnts;
	}
	
}
