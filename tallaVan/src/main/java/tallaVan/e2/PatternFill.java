/*
 * Fills shapes with a tiled bitmap, kept as row-major ARGB ints plus its width and height. The
 * pixels come from an image file, from another pattern, or from the draft JSON through parse, and
 * write stores the same fields. paint turns the pixels into a TexturePaint on first use and keeps
 * it for later calls, sizing each tile by m_PatternScale.
 */
package tallaVan.e2;

import jApp.Point2d;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;

public class PatternFill extends FillPattern implements Cloneable, JSONSerializable
{
	static final long serialVersionUID=1L;
/**
 * ARGB pixels, row by row; paint needs at least width times height entries.
 */
private	int[]		 m_Data = new int[0];
private	Point2d 	 m_PatternOrigin = new Point2d();
private	double 	 	 m_PatternScale;
private int          m_PatternWidth;
private int          m_PatternHeight;	
public	String 	 	 m_Name= "New Pattern";
/**
 * Built once by paint and reused afterwards; being transient, it is rebuilt after deserialization.
 */
private transient Paint		 m_Paint;
	
	@Override
	public void write(DraftDocumentWriter writer) throws IOException
	{
		writer.object();
			writer.key("type").value("pattern");
			writer.key("vid").value((double) serialVersionUID);
			
			writer.key("name"   ).value(m_Name);
			writer.key("origin" ).value(m_PatternOrigin);
			writer.key("scale"  ).value(m_PatternScale);
			writer.key("width"  ).value(m_PatternWidth);
			writer.key("height" ).value(m_PatternHeight);
			
				writer.key("data");
					writer.value(m_Data);
		writer.endObject();
	}
	@Override
	public boolean parse(String key, DraftDocumentReader reader) throws IOException
	{
		if ("vid".equals(key))
			reader.parseLong();
		else
		if ("name".equals(key))
			m_Name = reader.parseString();
		else
		if ("origin".equals(key))
		{
			m_PatternOrigin = reader.parsePoint2d();
		}
		else
		if ("scale".equals(key))
		{
			m_PatternScale = reader.parseDouble();
		}
		else
		if ("width".equals(key))
		{
			m_PatternWidth = reader.parseInt();
		}
		else
		if ("height".equals(key))
		{
			m_PatternHeight = reader.parseInt();
		}
		else
		if ("data".equals(key))	
		{
			m_Data = reader.parseInts();
		}
		else
			return false;
		return true;

	}
	@Override
	public String getName() { return m_Name; }
	public double getScale() { return m_PatternScale; }
/*---------------------------------------------------------------------------
	 Constructor.
---------------------------------------------------------------------------*/
public PatternFill(){};
/**
 * Keeps data and ref by reference; data must hold cols times rows pixels, row by row.
 */
public PatternFill(String name,double scale,int[]data, int cols, int rows, Point2d ref)
{
	m_Name  			= name;
	m_PatternScale  	= scale; 
	m_Data 				= data;
	m_PatternWidth  	= cols;
	m_PatternHeight 	= rows;
	m_PatternOrigin 	= ref;
};

/**
 * Loads the image through ImageIcon, which waits for the load to finish, and draws it into an ARGB
 * buffer so any source format comes out as ARGB ints. The pixels are then copied into m_Data with
 * a row stride of w, and the scale starts at 1.
 */
public PatternFill(String name, File file)
{
	/*-------------------------------------------------------------------------
		Load the image file into the pixel array, set defaults.
	-------------------------------------------------------------------------*/
	
	m_Name = name;
	ImageIcon icon    = new javax.swing.ImageIcon(file.getAbsolutePath());
	Image     image   = icon.getImage();
	
	int	w	= image. getWidth(null);
	int	h	= image.getHeight(null);

	BufferedImage bim	    = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

	Graphics2D g = bim.createGraphics();
	
	g.drawImage(image,0,0,null);
	
	m_PatternScale  = 1.0;
	m_PatternWidth  = w;
	m_PatternHeight = h;
	
	m_Data = new int[w*h];

	bim.getRGB(0, 0, w, h, m_Data, 0, w );
	
}; 

/**
 * Shares the pixel array and origin object with source by reference; only the name and scale
 * belong to this pattern.
 */
public PatternFill(String name,double scale,PatternFill source)
{
	m_Name  		 = name;
	m_PatternScale   = scale; 

	m_Data 			 = source.m_Data;
	m_PatternWidth  	 = source.m_PatternWidth;
	m_PatternHeight 	 = source.m_PatternHeight;
	m_PatternOrigin  = source.m_PatternOrigin;
};
public void beInSpace(ShapeSpace space)
{
}
public void paint(Graphics2D g2, Shape shape, RenderContext ctxt)
{
	int w = m_PatternWidth;
	int h = m_PatternHeight;
	// The size check avoids creating a BufferedImage with zero width or height, which it rejects;
	// with no pixels the shape is left unfilled.
	if (m_Paint==null && w>0 && h>0)
	{

		BufferedImage bim    	= new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		bim.createGraphics();
		double 		  scale =   m_PatternScale; 

		// The anchor rectangle sets the tile size in user space, so an 8 by 8 pattern at scale 2
		// repeats every 16 units, each pixel covering 2 by 2.
		Rectangle     r      	= new Rectangle  (0, 0, (int)((double)w*scale), (int)((double)h*scale) );
		
		bim.setRGB(0, 0, w, h, m_Data, 0, bim.getWidth() );
		
		m_Paint = new TexturePaint(bim, r);
	}
	if (m_Paint!=null)
	{
		// The pattern paint stays set on g2 after the fill.
		g2.setPaint        ( m_Paint                 );
		g2.fill(shape);
	}
	
}
@Override
public void updateLUTs(DraftDocumentWriter writer)
{
	super.updateLUTs(writer);
}
}
