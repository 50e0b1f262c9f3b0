/*
 * Legacy reference mark at a position, optionally temporary. Conversion passes only these two
 * values, so no line style is looked up.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.io.Serializable;

public final class ReferenceMark extends PrimitiveShape implements Serializable
{	
	static final long serialVersionUID = 2L;
	
	private Point2d m_Position = new Point2d();
	private boolean m_Temporary = false;

	public tallaVan.e2.ReferenceMark converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog pbd)
	{
		return new tallaVan.e2.ReferenceMark(m_Position,m_Temporary);
	}
	
	
}
