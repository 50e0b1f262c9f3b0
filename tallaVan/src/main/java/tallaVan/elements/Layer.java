/*
 * Legacy layer with a name, color and flags for visibility, color use, printing, locking and
 * picking. Conversion creates an e2 layer in the given space and copies each value across through
 * setters.
 */
package tallaVan.elements;

import java.awt.Color;
import java.io.Serializable;

public class Layer implements Serializable
{
	static final long serialVersionUID = 1L;
	
	public boolean m_Visible = true;
	private Color m_Color = Color.GREEN;
	private boolean m_UseColor = true;
	private boolean m_Printable = true;
	private boolean m_Locked = false;
	private boolean m_Pickable = true;
	
	public String m_Name = "Layer_1";

	private ShapeSpace m_Space;
	
	public tallaVan.e2.Layer converToNewElements(tallaVan.e2.ShapeSpace fs)
	{
		var l = new tallaVan.e2.Layer(m_Name, fs);
		l.setVisible(m_Visible);
		l.setColor(m_Color);
		l.setUseColor(m_UseColor);
		l.setPrintable(m_Printable);
		l.setLocked(m_Locked);
		l.setPickable(m_Pickable);
		
		return l;
	}
	
	public Object getName()
	{
		return m_Name;
	}
}
