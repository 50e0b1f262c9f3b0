/*
 * Legacy background image record; the loaded image is transient, so conversion passes only the
 * file name, transform and visibility.
 */
package tallaVan.elements;

import jApp.Transform2d;

import java.awt.Image;
import java.io.Serializable;

public class BackGroundImage implements Serializable
{
	static final long serialVersionUID = 1L;
	
	private String m_FileName = "";
	private boolean m_Visible = true;
	private Transform2d m_Transform = new Transform2d();
	private transient Image m_Image = null;

	public tallaVan.e2.BackGroundImage convertToNewElements()
	{
		return new tallaVan.e2.BackGroundImage(m_FileName, m_Transform, m_Visible);
	}
	
	
}
