package tallaVan.e2;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONReader;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.io.IOException;

/**
 * A Layer is an group of Shapes that are typically controlled as a unit
 */
public class Layer implements Cloneable, JSONSerializable, com.tallavan.elements.Layer
{
    /**
	 * Serializable class
	 */
	static final long serialVersionUID = 1L;




	/**
	 * Write layer properties to a draft document
	 *
	 * @param w
	 *            the writer to write to
	 */
	@Override
	public void write( DraftDocumentWriter w)
			throws IOException
	{
		w.object();

		w.key("type").value("layer");
		w.key("vid").value(1.0);

		w.key("name").value(m_Name);
		w.key("visible").value(m_Visible);
		w.key("pickable").value(m_Pickable);
		w.key("locked").value(m_Locked);
		w.key("printable").value(m_Printable);
		w.key("usecolor").value(m_UseColor);
		w.key("color").value(m_Color);

		w.endObject();
	}

	/**
	 * Parse one property from a draft document
	 *
	 * @param nm
	 *            the property name
	 * @param r
	 *            the reader to parse from
	 * @return true if the property was recognized
	 */
	@Override
	public boolean parse(String nm, DraftDocumentReader r)
			throws IOException
	{
		if ( "vid".equals(nm))
		{
			r.parseLong();
		}
		else if( "name".equals(nm))
		{
			m_Name = r.parseString();
		}
		else if( "visible".equals(nm))
		{
			m_Visible = r.parseBoolean();
		}
		else if( "pickable".equals(nm))
		{
			m_Pickable = r.parseBoolean();
		}
		else if( "locked".equals(nm))
		{
			m_Locked = r.parseBoolean();
		}
		else if( "printable".equals(nm))
		{
			m_Printable = r.parseBoolean();
		}
		else if( "usecolor".equals(nm))
		{
			m_UseColor = r.parseBoolean();
		}
		else if ("color".equals(nm))
		{
			m_Color = r.parseColor();
		}
		else
		{
			return false;
		}

		return true;
	}

	/**
	 * The ShapeSpace we reside in
	 */

	private ShapeSpace m_Space;

	/**
	 * True if the layer is visible
	 */

	public boolean m_Visible = true;

	/**
	 * The layer color, if any
	 */

	private Color m_Color = Color.GREEN;

	/**
	 * True to color the layer objects with the layer color, false for black
	 */

	private boolean m_UseColor = true;

	/**
	 * True if the layer is printable
	 */

	private boolean m_Printable = true;

	/**
	 * True if the shapes in the layer are locked
	 */

	private boolean m_Locked = false;


	/**
	 * True if the shapes in the layer are snappable
	 */

	private boolean m_Pickable = true;

	/**
	 * The name of the layer
	 */

	private String m_Name = "Layer_1";

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param ss
	 */

	public Layer(String name, ShapeSpace ss)
	{
		m_Space = ss;

		m_Name = name;

		// Picks a default colour in rotation; the counter starts from the clock so the first
		// colour varies per run, and abs keeps the index non-negative after int overflow.
		m_Color = m_DefaultColors[Math.abs(m_ColorCount++)
				% m_DefaultColors.length];

		// Registered last, so the space's listeners see the layer's name and colour.
		m_Space.addLayer(this);
	}

	/**
	 * Constructor
	 *
	 * @param nm
	 * @param sp
	 * @param fn
	 */

	public Layer(String nm, ShapeSpace sp,
			JSONReader fn) throws Exception
	{
	}

	/**
	 * Create a new layer with the same properties as another one and add it to the space
	 * 
	 * @param lyr
	 *            the layer to copy the properties from
	 * @param space
	 *            the space that the new layer will be added to
	 */

	public Layer(Layer lyr, ShapeSpace space)
	{
		m_Space = space;

		m_Visible = lyr.m_Visible;
		m_Color = lyr.m_Color;
		m_UseColor = lyr.m_UseColor;
		m_Printable = lyr.m_Printable;
		m_Name = lyr.m_Name;
		m_Locked = lyr.m_Locked;
		m_Pickable = lyr.m_Pickable;

		// The new layer always starts out visible.

		m_Visible = true;

		// Registered last, so the space's listeners see the copied fields.
		m_Space.addLayer(this);
	}

	/**
	 * Get a name for the layer
	 * 
	 */

	@Override
	public String toString()
	{
		return m_Name;
	}

	/**
	 * Construct empty
	 */

	public Layer()
	{
	}

	/**
	 * Clone this layer but with a null space ref.
	 * 
	 * @return the clone
	 */

	@Override
	public Object clone()
	{
		try
		{
			Layer ret = (Layer) super.clone();

			// A clone belongs to no space until beInSpace is called.
			ret.m_Space = null;

			return ret;
		}
		catch (CloneNotSupportedException e)
		{
		}

		// Reached only if the superclass refuses cloning, which this class does not do since it
		// implements Cloneable.
		return null;
	}

	/**
	 * Place ourselves in a specific ShapeSpace.
	 * 
	 * @param ss
	 *            the ShapeSpace
	 */

	public void beInSpace(ShapeSpace ss)
	{
		m_Space = ss;
		// Each call registers the layer again; whether a repeat call adds a duplicate depends on
		// addLayer.
		m_Space.addLayer(this);
	}

	/**
	 * Get the name
	 * 
	 * @return
	 */

	public final String getName()
	{
		return m_Name;
	}

	/**
	 * Get the color
	 * 
	 * @return
	 */

	public final Color getColor()
	{
		return m_Color;
	}

	/**
	 * Get the state of the use color flag
	 * 
	 * @return
	 */

	public final boolean getUseColor()
	{
		return m_UseColor;
	}

	/**
	 * Get the visibility
	 * 
	 * @return true if the layer is visible
	 */

	public final boolean isVisible()
	{
		return m_Visible;
	}

	/**
	 * Get the printable state
	 * 
	 * @return true if the layer is printable
	 */

	public final boolean isPrintable()
	{
		return m_Printable;
	}

	/**
	 * Get the locked state
	 * 
	 * @return true if the layer is locked
	 */

	public final boolean isLocked()
	{
		return m_Locked;
	}

	/**
	 * Get the snappable state
	 * 
	 * @return true if the layer shapes are snappable
	 */

	public final boolean isSnappable()
	{
		return m_Pickable;
	}

	/**
	 * Set the name
	 * 
	 * @param v
	 */

	public void setName(String v)
	{
		m_Name = v;
	}

	/**
	 * Set the color
	 * 
	 * @param v
	 */

	public void setColor(Color v)
	{
		m_Color = v;
	}

	/**
	 * Set the use color flag
	 * 
	 * @param v
	 */

	public void setUseColor(boolean v)
	{
		m_UseColor = v;
	}

	/**
	 * Set the visibilty
	 * 
	 * @param v
	 *            true if the layer is visible
	 */

	public void setVisible(boolean v)
	{
		m_Visible = v;
	}

	/**
	 * Set the printable state
	 * 
	 * @param v
	 *            true if the layer is printable
	 */

	public void setPrintable(boolean v)
	{
		m_Printable = v;
	}

	/**
	 * Set the locked state
	 * 
	 * @param v
	 *            true if the layer is locked
	 */

	public void setLocked(boolean v)
	{
		m_Locked = v;
	}

	/**
	 * Set the snappable state
	 * 
	 * @param v
	 *            true if the layer shapes are snappable
	 */

	public void setPickable(boolean v)
	{
		m_Pickable = v;
	}

	/**
	 * Colors for default usage
	 */

	private static int m_ColorCount = (int) System.currentTimeMillis();

	private static Color[] m_DefaultColors =
	{
		Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA,
		Color.ORANGE, Color.PINK, Color.YELLOW
	};

}
