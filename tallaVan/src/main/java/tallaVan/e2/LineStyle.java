/*
 * Describes a named pen (a color, a width and an optional dash pattern) and turns it into Java2D
 * drawing state. updateStrokeCache builds the stroke and the transformed color lazily and reuses
 * them until resetStyle, fix, setHiliteStyle or clearAllCaches drops them. Changes to width,
 * dashes or color therefore only show after the cache is cleared. Styles are read from and written
 * to the draft JSON format through parse and write. drawSample renders a style as a swatch with
 * its name for lists, and a static one-pixel mode replaces every width with zero when strokes are
 * built.
 */
package tallaVan.e2;

import jApp.DocumentView;

import tallaVan.ColoredImage;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONReader;
import tallaVan.json.JSONSerializable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.io.IOException;
import java.util.Arrays;

/**
	PEN

 */
public final class LineStyle implements Cloneable, JSONSerializable, com.tallavan.elements.LineStyle
{
	/**
	 * Written into the JSON as "vid" by write; parse reads the value and discards it.
	 */
	static final long serialVersionUID=3L;
	
/**
 * Alternating dash and gap lengths in drawing units. A null array or a single entry draws a solid
 * line, and the width-only constructors use one huge entry for that.
 */
private double[]	m_Dashes;
private Color		m_Color;
private String		m_Name;
private double		m_Width;

/**
 * updateStrokeCache builds these two together from the fields above. They are transient, so they
 * start null after deserialization and are rebuilt on first use.
 */
private transient Color		m_ColorCache;
private transient BasicStroke m_StrokeCache;

/**
 * Global switch read only when strokes are built; styles that already hold a cached stroke keep
 * their old width until their caches are cleared.
 */
public static boolean m_OnepixelWidth =false;
private static Stroke onePixelWide	   = new BasicStroke( 0.0f );
/**
 * Dash pattern used only by setBoxBorderPen.
 */
private static float[] dashes		   = { 3.0f, 6.0f };


public void beInSpace(ShapeSpace space)
{
	space.getLineStyle(this);
}

/**
 * Copies every persistent field of that into this style and drops both caches, printing a console
 * note for each field that appears to differ. The dash array is copied element by element so the
 * two styles do not share it afterwards; that must have a non-null color and name.
 */
public void fix(LineStyle that)
{
	m_StrokeCache =null;
	m_ColorCache  =null;
	if (that.m_Dashes!=null)
	{
		if (!that.m_Dashes.equals(m_Dashes )) System.out.println("fix dashes");
		m_Dashes = new double[ that.m_Dashes.length  ];

		for(int i=0; i<m_Dashes.length; i++) m_Dashes[i] = that.m_Dashes[i];
	}
	else	
	{
		m_Dashes = null;
	}
	if (! that.m_Color . equals(m_Color ))	System.out.println("fix color");
	this.  m_Color  = that.m_Color ;
	if (! that.m_Name  . equals( m_Name ))	System.out.println("fix name");
	this.m_Name     = that.m_Name;
	if (that.m_Width != m_Width)				System.out.println("fix width");
	this.m_Width    = that.m_Width;
	
}

/**
 * Outlines s with this style's stroke, building the cached stroke first if it is empty.
 */
public Shape createStrokedShape(Shape s)
{
	updateStrokeCache();
	return m_StrokeCache.createStrokedShape(s) ;

}


public void clearAllCaches()
{
	m_StrokeCache =null;
	m_ColorCache  =null;
}
public static void setOnepixelWidth(boolean mode)
{
		m_OnepixelWidth =mode;
}

/**
 * Checks what a usable style needs: name and color set, width strictly positive, and every dash
 * entry a valid positive number.
 */
public void validate()
{
	Assert.ASSERT(m_Name  != null);
	Assert.ASSERT(m_Color != null);
	Assert.ASSERT(m_Width >0);
	
	if (m_Dashes!=null)
	for(int i=0; i<m_Dashes.length; i++)
	{
			Assert.VALIDATE(m_Dashes[i]);
			Assert.ASSERT(m_Dashes[i] > 0);
	} 
}
/**
 * Clears the first 60 pixels of box (less if box is narrower) to the background and writes the
 * name just right of that area, vertically centred on its ascent. It then draws a horizontal line
 * in this style across the swatch.
 */
public void drawSample(Graphics2D g2, Rectangle box, boolean hilite)
{
	final int sample_width=60;
	
	String name = m_Name;
	int h = (int)box.getHeight();
	int w = (int)box.getWidth();
	
	Color oldcolor = g2.getColor(); 
	
	g2.setColor(ColoredImage.getBackground());
	g2.fillRect(box.x+1, box.y+1, Math.min(sample_width,w)-2, h-2);
	
	FontRenderContext frc = g2.getFontRenderContext();
	
	Font font = g2.getFont(); 
	
	if (name != null)
	{

		LineMetrics measure = font.getLineMetrics(name,frc);
	    double fx = box.getX() + sample_width+1+3;
	    double fy = box.getY() + ( h + measure.getAscent())/2.0-1;
	    
	    // Restores the caller's color for the label, since the background fill replaced it.
	    g2.setColor(oldcolor);
	    g2.drawString( name, (float) fx, (float) fy);
	}
	DocumentView.setQualityHints(g2);
	this.configureGraphicsLineStyle(g2);
	
	
	
	double line_y = box.getY() + 0.5*box.getHeight();
	double half_w = 0.5*m_Width;
	// The line ends are inset by 4 plus half the width so the round caps stay inside the swatch;
	// for box x 0, width 100 and a 2-unit pen the line runs from 5 to 55.
	double line_x0 = box.getX()          + half_w + 4;
	double line_x1 = box.getX()+Math.min(sample_width,w)- 4-half_w;
	
	g2.draw( new Line2D.Double(line_x0, line_y, line_x1, line_y) );
}

/**
 * Builds the stroke and the display color together, but only while the stroke cache is empty, so
 * clearing the stroke alone is enough to rebuild both.
 */
private			void updateStrokeCache()
{
	if (m_StrokeCache == null)
	{
		float[] dashes =null; 
		
		// a single dash entry means a solid line
		if (m_Dashes != null && m_Dashes.length > 1)
		{
			dashes = new float[m_Dashes.length];
			
			for(int i=0; i<m_Dashes.length; i++)
			{
				dashes[i] = (float) m_Dashes[i];
				
				// Odd entries are gaps. Each is lengthened by the width because round caps extend
				// every dash by half the width at both ends, which would otherwise eat that much
				// of the gap; width 2 and dashes {4, 3} give {4, 5}.
				if (( i&1)    == 1 ) dashes[i]+=(float) m_Width;
				
			}
		}

		float width = (float)m_Width;
		// Zero width makes BasicStroke draw the thinnest line the device can show.
		if ( m_OnepixelWidth )
			width =0;
		
		m_StrokeCache = new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0, dashes, 0 );
		m_ColorCache = ColoredImage.colorTransform(m_Color);
	}
}
/**
 * The color set here is the one passed through ColoredImage.colorTransform, not m_Color directly.
 */
public void configureGraphicsLineStyle(Graphics2D g2)
{
	updateStrokeCache();
	g2.setColor( m_ColorCache );
	g2.setStroke(m_StrokeCache );
}

/**
 * Sets a solid stroke of this style's width (zero in one-pixel mode) in the transformed hilite
 * color, ignoring dashes. It drops the stroke cache so the next configureGraphicsLineStyle
 * rebuilds stroke and color.
 */
public void setHiliteStyle(Graphics2D g2, Color hilite)
{	
	Color col =  ColoredImage.colorTransform(hilite);
	
	g2.setColor(col);

	double width = m_Width;
    
    if (m_OnepixelWidth) 
        width = 0.0;
    
    g2.setStroke(new BasicStroke((float)width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0, null, 0));

    m_StrokeCache = null;
	
}


/**
 * Starts a black, one-unit, solid style; the single Float.MAX_VALUE dash entry counts as solid.
 */
public LineStyle(String name)
{
	m_Name		= name;
	m_Color		= new Color(0,	0,	0);
	m_Width       = 1.0;
	m_Dashes      = new double[1]; m_Dashes[0] = Float.MAX_VALUE;
}

public LineStyle(double width)
{
	m_Name		= "Undefined";
	m_Color		= new Color(0,	0,	0);
	m_Width       = width;
	m_Dashes      = new double[1]; m_Dashes[0] = Float.MAX_VALUE;
}
/**
 * Keeps the given dashes array and color by reference, so later changes to the caller's array
 * reach this style once its cache is rebuilt.
 */
public LineStyle(String name, double width, double[] dashes, Color color)
{
	m_Name		  = name;
	m_Color		  = color;
	m_Width       = width;
	m_Dashes	  = dashes;
}

public LineStyle(String boxname, JSONReader x) throws Exception
{
	this();
}

/**
 * Replaces all four fields and drops the stroke cache, which also forces the color cache to be
 * rebuilt on next use.
 */
public void resetStyle(String name, double width, double[] dashes, Color color)
{
	m_Name		  = name;
	m_Color		  = color;
	m_Width       = width;

	m_Dashes	  = dashes;

	m_StrokeCache =null;
}
/**
 * Two styles are equal when color, width and dash lengths match; the name is ignored.
 */
@Override
public boolean equals(Object object)
{
	if (!(object instanceof LineStyle)) return false;
	LineStyle that = (LineStyle)object;

	if (!this.m_Color.equals (that.m_Color))	return false;
	if ( this.m_Width != that.m_Width)	return false;
	// The same array, or two null arrays, ends the comparison as equal.
	if ( this.m_Dashes == that.m_Dashes)	return true;
	if ( this.m_Dashes == null) return false;
	
	return Arrays.equals( m_Dashes, that.m_Dashes     );
}
public Color  getColor     (                              ){ return m_Color    ;}
public String getName      (                              ){ return m_Name     ;}
public double getWidth     (                              ){ return m_Width    ;}
public double[]  getDashes (                              ){ return m_Dashes;   }
public boolean hasZeroWidth(							  ){ return m_Width == 0.0; };

/**
 * Object.clone copies fields one for one, so the clone shares the dashes array and color with this
 * style. The stroke is cleared so the clone builds its own, while the color cache is carried over.
 */
@Override
public Object clone()
{
	try
	{
		LineStyle that = (LineStyle) super.clone();
		
		that.m_StrokeCache = null;
		
		return that;
	}
	catch (CloneNotSupportedException e)
	{
		System.out.println("Failed to clone"+getClass());
		return null;
	}
}

/**
 * Sets a zero-width stroke with square caps and the static 3-on, 6-off dash pattern, in the
 * current foreground color, for box borders.
 */
public static void setBoxBorderPen(
	Graphics2D	g2)
{
	Color border    = ColoredImage.getForeground();

	float width   = 0;

	g2.setStroke(new BasicStroke(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 0,
								 dashes, 0));
	g2.setColor(border);

}                          

public void setName(String string)
{
	m_Name = string;
}

public LineStyle()
{
}

/**
 * Emits the style as one JSON object tagged "linestyle". The dashes key is left out when the array
 * is null, so a style parsed into a new LineStyle() keeps null dashes and draws solid.
 */
@Override
	public void write(DraftDocumentWriter writer) throws IOException
	{
		writer.object();
			writer.key("type").value("linestyle");
			writer.key("vid").value((double) serialVersionUID);
			
			writer.key("name").  value(m_Name);
			writer.key("width"). value(m_Width);
			writer.key("color"). value(m_Color);
			
			if ( m_Dashes   != null )
			{
				writer.key("dashes") ;
					writer.array();
						for(int i=0; i<m_Dashes.length; i++)
							writer.value( m_Dashes[i] );
			    	writer.endArray();
			}
		writer.endObject();
	}


/**
 * Handles one key of a linestyle object and returns false for keys it does not know, such as
 * "type", leaving them to the caller; it does not clear the caches.
 */
@Override
	public boolean parse(String key, DraftDocumentReader reader) throws IOException
	{
		if ("vid".equals(key))
			reader.parseLong();
		else
		if ("name".equals(key))
			m_Name = reader.parseString();
		else
		if ("width".equals(key))
			m_Width = reader.parseDouble();
		else
		if ("color".equals(key))
			m_Color =	reader.parseColor();
		else
		if ("dashes".equals(key))	
			m_Dashes =	reader.parseDoubles();
		else
			return false;
		return true;
	}
@Override
public String toString()
{
	return m_Name;
}
}
