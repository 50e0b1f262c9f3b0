/*
 * A named solid colour fill, named "New Solid" by default, that converts by passing its name and
 * colour to tallaVan.e2.SolidFill.
 */
package tallaVan.elements;

import java.awt.Color;
import java.io.Serializable;

public class SolidFill extends FillPattern implements Serializable {
	static final long	serialVersionUID	= (long) 1;

	public String		m_Name			= "New Solid";
	public Color		m_Color;

	public tallaVan.e2.SolidFill convertToNewElements() {
		return new tallaVan.e2.SolidFill(m_Name, m_Color);
	}
	public String getName() {
		return m_Name;
	}
}
