/*
 * Adds a line style, null by default, and a printable flag to shapes.
 */
package tallaVan.elements;

import java.io.Serializable;

public class PrimitiveShape extends DraftShape implements Serializable
{
	static final long serialVersionUID = 1L;
	
	protected LineStyle m_LineStyle = null;
	protected boolean m_Printable = true;

}
