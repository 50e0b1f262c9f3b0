package tallaVan;

import java.awt.Color;

/**
 * Holds a colour and a flag, both fixed at construction. The Color is kept as given.
 */
public class ColorBooleanPair
{
	/*~ Data Members
	*/
	private Color m_Color;
	private boolean m_Boolean;


  	/*~ ColorBooleanPair( Color colour, boolean bool )
	*/
	public ColorBooleanPair( Color colour, boolean bool )
	{
		m_Color = colour;
		m_Boolean = bool;
	}


  	/*~ Color getColor()
	*/
	public Color getColor()
	{
		return m_Color;
	}


  	/*~ boolean getBoolean()
	*/
	public boolean getBoolean()
	{
		return m_Boolean;
	}
}
