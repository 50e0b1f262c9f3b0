/*
 * Legacy filled area made of a path and a fill pattern. Custom deserialization rebuilds the path
 * from a stream of segment records. Conversion hands the converted pattern and the path to the e2
 * area.
 */
package tallaVan.elements;

import jApp.ProgressDialog;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class HatchedArea extends PrimitiveShape implements Serializable
{
	static final long serialVersionUID = 1L;
	
	private GeneralPath m_Path;
	private FillPattern m_Pattern;
	
	public tallaVan.e2.HatchedArea converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog pbd)
	{
		var fp = m_Pattern.convertToNewElements();
		var o = new tallaVan.e2.HatchedArea(fp, m_Path); //should dis share the fp?
		
		return o;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// The stream holds, in order: the pattern object, the winding rule, then a list of
		// records. Each record starts with a nonzero int, and a zero int ends the list.
		m_Pattern = (FillPattern)in.readObject();
	
		// The int read here is the path's winding rule.
		m_Path = new GeneralPath(in.readInt());
		
		while(in.readInt()!=0)
		{
			int t = in.readInt();
			// Each record always carries six floats; segment types that need fewer ignore the
			// rest.
			float[] args = new float[6];
			for(int ii = 0;ii <6;ii++)
				args[ii] = in.readFloat();
			// An unknown segment type still has its floats read but adds nothing to the path.
			switch(t)
			{
				case PathIterator.SEG_MOVETO:
					m_Path.moveTo(args[0], args[1]);
					break;
				case PathIterator.SEG_LINETO:
					m_Path.lineTo(args[0], args[1]);
					break;
				case PathIterator.SEG_QUADTO:
					m_Path.quadTo(args[0], args[1], args[2], args[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					m_Path.curveTo(args[0], args[1], args[2], args[3], args[4], args[5]);
					break;
				case PathIterator.SEG_CLOSE:
					m_Path.closePath();
					break;
			}
		}
	}
	
	

}
