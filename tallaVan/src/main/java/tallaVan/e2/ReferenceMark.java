/*
 * A non-printing point marker: it keeps a single position and draws an icon there at a fixed pixel
 * size, whatever the zoom. It has no geometric Shape and a null line style, so flattening gives no
 * lines and explode leaves it as it is. Its bounds are a 2-unit square around the position, and
 * its outline is a tiny square. It can be saved as XML and read or written as a JSON object of
 * type point.
 */
package tallaVan.e2;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.ColoredImage;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.icons.Icons;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.PrintWriter;

public final class ReferenceMark  extends PrimitiveShape 
{
    static final long serialVersionUID = 2L;
	private Point2d m_Position=new Point2d();
	private boolean m_Temporary=false;
  	private static AffineTransform m_UnityMatirx=new AffineTransform();
	private static ColoredImage m_Icon = new ColoredImage(Icons.class.getResourceAsStream("refmarkicon.gif"));


		
	public void writeXMLoutput(PrintWriter p,String o)
	{
		p.print(o+"<refmark");
		// Nested content is indented three spaces more than the opening tag.
		o+="   ";
		super.writeXMLoutput(p,o);
		p.print(" temporary='"+m_Temporary+"'");
		p.println(">");
		super.writeXMLoutput_Point2d(p,o,"position",m_Position);
		p.println(o+"</refmark>");
	}

	


    public ReferenceMark()
    {
    	super();
    }

	public boolean isTemp()
	{
		return m_Temporary;
	}

	public Point2d getPoint()
	{
		return m_Position;
	}
	public Point2d getCenter(Point2d c)
	{
		return m_Position;
	}
	
	public ReferenceMark(Point2d p,boolean temp)
	{
		// Passes a null line style, which the base integrity check keeps null for this class.
		super(null);
		// Copies the given point so later changes to the caller's point do not move the mark.
		m_Position=new Point2d(p);
		m_Printable=false;
		m_Temporary=temp;
		shapeChanged();
	}
		
	public Point2d getPos()
	{
	    return m_Position;
	}

    public void paint2(Graphics2D g,RenderContext rc) 
    {
    	if (rc.m_Printing)
    	 return;
    	
		// Maps the position to device space with the current transform and then draws with an
		// identity transform. This keeps the icon the same pixel size at any zoom; its top-left
		// corner is 8 pixels up and left of the point. The saved transform is put back afterwards.
		AffineTransform m_Transform=g.getTransform();    
	    	
        Point2D p=m_Transform.transform(
  		  new Point2D.Double(m_Position.x,m_Position.y),null);
  		  
		g.setTransform(m_UnityMatirx);

		g.drawImage(m_Icon.getImage(),
		  Transform2d.getTranslateInstance(p.getX()-8.0,
		                                   p.getY()-8.0),null);
		
		g.setTransform(m_Transform);
    }
    
    public void shapeChanged()
    {
		super.shapeChanged();
		// Bounds are a square of half-width 1 around the position; a mark at (10,5) spans (9,4) to
		// (11,6).
		double d=1;
		m_MinX=m_Position.x-d;
		m_MaxX=m_Position.x+d;

		m_MinY=m_Position.y-d;
		m_MaxY=m_Position.y+d;
	}
    
	public void setHandles(Point2d h[],int mode)
	{
		aboutToChange();

		// A negative mode selects handle 0; both handles are the same position.
		if (mode<0)
		 mode=0;
        m_Position=new Point2d(h[mode]);

		shapeChanged();
		hasChanged();
	}
	

	public Point2d [] getHandles()
	{
		// Both slots hold the mark's own position object rather than copies.
		Point2d [] h=new Point2d[2];
		h[0]=m_Position;
		h[1]=m_Position;
		return h;
	}

	public Point2d snapToPoint(SnapMode mode,Point2d screen,
	    CoordinateSystem gcs,boolean act,ColoredImage code[])
    {
    	// Snaps to the mark's position, converted to the user coordinate system, whatever the mode
    	// or screen point.
    	return gcs.toUCS(m_Position);
    }
  
	public Rectangle2d getExtents(Transform2d tt,boolean id)
	{
		// The extents are the transformed point itself, a rectangle of zero width and height,
		// built from its two corners.
		Point2d m=tt.transform(m_Position,null);

		double m_MinX=m.x;
		double m_MinY=m.y;
		double m_MaxX=m.x;
		double m_MaxY=m.y;
		
		double x=Math.min(m_MinX,m_MaxX);
		double y=Math.min(m_MinY,m_MaxY);
		double dx=Math.max(m_MinX,m_MaxX)-x;
		double dy=Math.max(m_MinY,m_MaxY)-y;
		
		return new Rectangle2d(x,y,x+dx,y+dy);
		
	}
	
	public String getName()
	{
	    return "Ref Point";
	}
	
	public void transform(Transform2d m,TransformMode mode,boolean snapMode,boolean fly)
	{
		// When fly is true, the aboutToChange and hasChanged bracket is skipped.
		if (!fly)
		 aboutToChange();

		m_Position=m.transform(m_Position);
	 	shapeChanged();			
	 		
		if (!fly)
		 hasChanged();
	}

	public String getInfo(tallaVanDocument d,boolean full)
	{
		if (full)
		{
		    String p=super.getInfo(d,full);
		    return p+
			"Position "+formatPosition(d,m_Position)+"\n";
		 } else
		 {
		  return "P "+formatPosition(d,m_Position)+"\n";
		 }
	}	
	
	public Shape getShape()
	{
		return null;
	}

	public Shape getOutline()
	{
		// Gives outline-based code a square of side 0.002 centred on the position, since getShape
		// returns null.
		double t=0.001;
		double t2=2*t;
		return new Rectangle2D.Double(m_Position.x-t,m_Position.y-t,t2,t2);
	}


	/** Parses one attribute; returns true if it was handled. */
	public boolean parse(String N,DraftDocumentReader r) throws IOException
    {
		// Base-class attributes are tried first; the remaining keys match those written by write.
		boolean result=super.parse(N,r);
		if (result)
		{
		}
		else if ("vid".equals(N))
		{
			// The stored version number is read and discarded.
			r.parseLong();
			result=true;
		}
		else if ("layer".equals(N))
		{
			m_Layer=r.parseLayerRef();
			result=true;
		}
		else if ("point".equals(N))
		{
			m_Position=r.parsePoint2d();
			result=true;
		}
		else if ("istemp".equals(N))
		{
			m_Temporary=r.parseBoolean();
			result=true;
		}
		return result;
    }

	/** Write entity details as a json object. */
	public void write(DraftDocumentWriter w) throws IOException
    {
		// Writes only the type, version, layer, position and temporary flag.
		w.object();
			w.key("type").value("point");
			w.key("vid").value(2.0);
			w.key("layer").value(m_Layer);
			w.key("point").value(m_Position);
			w.key("istemp").value(m_Temporary);
		w.endObject();
    }

	
}
