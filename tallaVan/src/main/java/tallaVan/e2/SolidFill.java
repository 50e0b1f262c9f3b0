/*
 * A fill pattern that paints a shape in one colour. It writes itself as a JSON object with type,
 * vid, name and color keys, and parse accepts those keys back one at a time.
 */
package tallaVan.e2;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.IOException;

/** A SolidFill holds a single Color
 **/
public class SolidFill extends FillPattern implements Cloneable, JSONSerializable
{ static final long serialVersionUID= 1;
	public SolidFill()
  {
  }
	public void write( DraftDocumentWriter out) throws IOException
	{ out.object();
		out.key( "type").value( "solid");
		// The vid is written here, but parse reads it as a long and discards it.
		out.key( "vid").value( 1.0);
		out.key( "name").value( m_Name);
		out.key( "color").value( m_Color);
		out.endObject();
	}
	/**
	 * Returns false for a key it does not know, so the caller can deal with that key.
	 */
	public boolean parse( String s, DraftDocumentReader in) throws IOException
	{ if ( "vid".equals( s))
		{ in.parseLong();
		  return true;
		}
	  if ( "name".equals( s))
		{ m_Name= in.parseString();
		  return true;
		}
	  if ( "color".equals( s))
		{ m_Color= in.parseColor();
		  return true;
		}
	  return false;
	}
  public String getName()
  { return m_Name; }
	public Color getColor()
  { return m_Color; }
	public SolidFill( String name, Color c)
	{	m_Name= name;
    m_Color= c;
	}
  public void beInSpace( ShapeSpace space)
  {}
  
  public void paint( Graphics2D g, Shape s, RenderContext c)
  { g.setColor( m_Color);
    g.fill( s);
  }
  public void updateLUTs( DraftDocumentWriter out)
  { super.updateLUTs( out);
  }
  /**
   * Used as the name when the no-argument constructor is used, in which case no colour is set.
   */
  public String m_Name= "New Solid";
  public Color m_Color;
}
