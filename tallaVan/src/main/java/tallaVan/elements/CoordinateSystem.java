/*
 * Legacy coordinate system with origin, rotation, handedness, name and paper and world unit
 * scales. Conversion passes all of these to the e2 coordinate system. The cached transforms are
 * transient and are not carried over.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.Unit;

import java.io.Serializable;

public final class CoordinateSystem implements Serializable
{
	static final long serialVersionUID = 1L;
	
	private Point2d	m_Origin = new Point2d();
	private	double	m_Rotation;
	/**
	 * Holds RIGHT_HANDED or LEFT_HANDED, and is passed on unchanged during conversion.
	 */
	public	int			m_Kind = RIGHT_HANDED;
	private	String	m_Name = "Paper CS";
	private	Unit		m_PaperUnit = Unit.MM;
	private	double	m_PaperDim = 1;
	private	Unit		m_WorldUnit = Unit.MM;
	private	double	M_WorldDim = 1;
	public	final static int RIGHT_HANDED = 0;
	public	final static int LEFT_HANDED = 1;
	
	private transient Transform2d toWCSMat;
	private transient Transform2d toUCSMat;

	public tallaVan.e2.CoordinateSystem convertToNewElements()
	{
		return new tallaVan.e2.CoordinateSystem(m_Origin, m_Rotation, m_Kind, m_Name, m_PaperUnit, m_PaperDim, m_WorldUnit, M_WorldDim);
	}
	
	public String getName()
	{
		return m_Name;
	}
	
}
