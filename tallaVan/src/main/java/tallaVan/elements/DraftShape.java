/*
 * Base legacy shape holding bounds, a layer and an owning space. Its conversion returns null, so
 * each convertible subclass overrides it. countElements counts each shape as one.
 */
package tallaVan.elements;

import jApp.ProgressDialog;

import java.io.Serializable;

public class DraftShape implements Serializable
{
	static final long serialVersionUID = 1L;    

	public long countElements() {return 1L;}
		
	private boolean m_Selected;

	protected double m_MinX;
	protected double m_MinY;
	protected double m_MaxX;
	protected double m_MaxY;
	protected Layer m_Layer;
	
	public tallaVan.e2.DraftShape converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog pbd)
	{
		return null;
	}

	public void fixSpaceRefs(ShapeSpace n_Space)
	{
		// Replaces the owning space only when the reference differs, logging the old and new
		// values.
		if(n_Space != m_Space)
		{
			System.out.println("fixing space ref, was " + m_Space + " now " + n_Space);
			m_Space = n_Space;
		}
	}
	
	
	protected ShapeSpace m_Space;
	private static transient String m_DebugData;

	static public interface Visitor 
	{
		public boolean visit(DraftShape s);
	}
}
