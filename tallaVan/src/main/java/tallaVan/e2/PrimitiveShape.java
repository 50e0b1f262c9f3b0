/*
 * Base class for drawn shapes that carry a line style and a printable flag, painting a cached
 * java.awt Shape that subclasses rebuild in cacheIt. Any change goes through aboutToChange, then
 * shapeChanged, then hasChanged; shapeChanged drops and rebuilds the cache and resets the bounding
 * box from it. For exploding and measuring, the shape's path is flattened into straight GeoMath
 * lines: curves are split in half recursively until flat. The line style is checked against the
 * owning ShapeSpace on integrity checks and swapped for the space's own copy when the shape moves
 * into a space.
 */
package tallaVan.e2;

import geomath.GeoMath;

import tallaVan.RenderContext;
import tallaVan.ShapeInterface;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.PathIterator;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

public abstract class PrimitiveShape extends DraftShape
implements Cloneable, ShapeInterface
{
	
	static final long serialVersionUID = 1L;
	
    protected   LineStyle m_LineStyle=new LineStyle("");
	protected   boolean   m_Printable=true;
	/**
	 * Transient, so it is not serialized; it is rebuilt lazily by paint2 or eagerly by
	 * shapeChanged.
	 */
	protected transient Shape m_ShapeCache;
	  	/**
	  	 * Largest control-point distance from the chord, in drawing units, at which a curve piece
	  	 * is accepted as a straight line.
	  	 */
	  	private static final double flatness = .1;
	/**
	 * Default BasicStroke (width 1) shared by every instance to build outlines.
	 */
	private static BasicStroke  m_OutlineStroke=new BasicStroke();
	
	public PrimitiveShape()
	{
	}
	
	public void moveToSpace(ShapeSpace b)
	{
		super.moveToSpace(b);
	}
	
	public void updateLUTs(DraftDocumentWriter m_Writer)
	{
		super.updateLUTs(m_Writer);
		// Registers the line style with the writer as well as whatever the base class adds.
		m_Writer.put(m_LineStyle);
	}
	
    /**
     * Recursively halves the cubic until each piece is flatter than flatness, adding each piece's
     * chord to result when result is non-null, and returns the summed chord lengths as an
     * approximate curve length. For example, a cubic with collinear control points from (0,0) to
     * (3,4) is already flat, so it adds one line and returns 5.
     */
    public static double subdivide (LinkedList<GeoMath.Line> result,CubicCurve2D bez)
    {

    	double ret=0;

	   if (bez.getFlatness()<flatness)
	    {
	
		 /* Found a flat segment, render.
		  */
		if (result!=null)
			 result.add(new GeoMath.Line(bez.getX1(),bez.getY1(),bez.getX2(),bez.getY2()));
		
		double dx=bez.getX1()-bez.getX2();
		double dy=bez.getY1()-bez.getY2();
		ret +=  Math.sqrt(dx*dx+dy*dy);
	    } else
	    {
		
		 /* Subdivide the curve
		  */
		CubicCurve2D.Double left, right;
		
		left  = new CubicCurve2D.Double ();
		right = new CubicCurve2D.Double ();
		
		// Splits at the curve midpoint; the left half ends where the right begins, so the chords
		// join end to end.
		bez.subdivide (left, right);
		
		/* Render recursively the two halfs
		 */
		ret+=subdivide(result,left);
		ret+=subdivide(result,right);
	    }
	  return ret;
	}
    
    /**
     * Same flattening as the cubic version, for quadratic curves.
     */
    public static double subdivide (LinkedList<GeoMath.Line> result,QuadCurve2D bez)
    {
    	double ret=0;
    	
	   if (bez.getFlatness()<flatness)
	    {
		 /* Found a flat segment, render.
		  */
		if (result!=null)
			result.add(new GeoMath.Line(bez.getX1(),bez.getY1(),bez.getX2(),bez.getY2()));

		
		double dx=bez.getX1()-bez.getX2();
		double dy=bez.getY1()-bez.getY2();
		ret +=  Math.sqrt(dx*dx+dy*dy);
		
	    } 
	   else
	   {
		 /* Subdivide the curve
		  */
		QuadCurve2D.Double left, right;
		
		left  = new QuadCurve2D.Double ();
		right = new QuadCurve2D.Double ();
		
		bez.subdivide (left, right);
		
		/* Render recursively the two halfs
		 */
		ret+=subdivide(result,left);
		ret+=subdivide(result,right);
	   }
	   return ret;
    }
  	  
    /**
     * Walks the path and appends one line per LINETO and flattened pieces for each curve, tracking
     * the current point, which starts at (0,0). MOVETO only moves the current point, and CLOSE
     * adds no line and leaves the current point unchanged. result must not be null, because the
     * LINETO case adds to it directly.
     */
    public static void convertToLineSegments(LinkedList<GeoMath.Line> result,PathIterator iter)
    {
    	double m_LastX=0;
    	double m_LastY=0;
    	
		while (!iter.isDone())
		{
		    // A fresh array for each segment; currentSegment fills up to six values, three points
		    // for a cubic.
		    double coords[] = new double[6];
			switch (iter.currentSegment(coords))
			{
			case PathIterator.SEG_CUBICTO:
			{
				CubicCurve2D.Double bez = new CubicCurve2D.Double(m_LastX, m_LastY, 
						coords[0], coords[1], coords[2], coords[3], 
						coords[4], coords[5]);			    
				m_LastX=coords[4];
				m_LastY=coords[5];
				{
					subdivide(result,bez);
				}
				break;
			}
			case PathIterator.SEG_LINETO:
			{
				result.add(new GeoMath.Line(m_LastX, m_LastY, coords[0],coords[1]));
				m_LastX=coords[0];
				m_LastY=coords[1];
				break;
			}			    
			case PathIterator.SEG_QUADTO:
			{
				QuadCurve2D.Double bez = new QuadCurve2D.Double(m_LastX, m_LastY, 
						coords[0], coords[1], coords[2], coords[3]);			    
				m_LastX=coords[2];
				m_LastY=coords[3];
				{
					subdivide(result,bez);
				}
			}
			break;
			   
			case PathIterator.SEG_CLOSE:
			{
			}
			break;
			    
			case PathIterator.SEG_MOVETO:			    
			{
				m_LastX=coords[0];
				m_LastY=coords[1];
				break;
			}			    
			}
			iter.next();
		}
    }
    
    /**
     * Returns an empty list when getShape gives null.
     */
    public LinkedList<GeoMath.Line>        asLineSegments()
    {
    	LinkedList<GeoMath.Line> result=new LinkedList<GeoMath.Line>();
        Shape shape=getShape();
        if (shape!=null)
        {
         PathIterator iter =shape.getPathIterator(null);
         convertToLineSegments(result, iter);
        }
    	return result;
    }
    
	public boolean canExplode()
	{
		return true;
	}
	
	 /**
	  * Replaces this shape with a single LineShape in the same line style, whose points are the
	  * first line's start followed by every line's end, in path order. The new shape goes in right
	  * after this one, this one is removed, and the new shape is added to the selection.
	  */
	 public void  explode(tallaVanDocument doc)
	 {
		 LinkedList<GeoMath.Line> l=asLineSegments();
	     // With no segments there is nothing to replace, so the shape is left as it is.
	     if (l.isEmpty())
	    	 return;
	     int count=l.size()-1;
	     	     
		 LineShape ll=new LineShape(getLineStyle());	 
		 ll.addPoint(l.getFirst().getP1());
		 for (GeoMath.Line v:l)
			 ll.addPoint(v.getP2());
	
		doc.insertAfter(ll,this, null);
	    doc.remove(this);
	    doc.getSelection().add(ll);
	 }
	 
	public void checkAndFixIntegrity(ShapeSpace m_Space)
	{
		 super.checkAndFixIntegrity(m_Space);

		 // Reference marks are kept with a null style, hatched areas are left alone, and any other
		 // shape gets a style that belongs to the space.
		 if (this instanceof ReferenceMark)
		 {
			 if (m_LineStyle!=null)
			 {
				 System.out.println("Integrity (7) "+this+".m_LineStyle was "+
			 m_LineStyle+" fixed to null");
				 m_LineStyle=null;
			 }
		 } else if (this instanceof HatchedArea)
			 ;
		 else if (!m_Space.contains(m_LineStyle))
		 {
			 if (m_LineStyle==null)
			 {
			  m_LineStyle=new LineStyle("Lost Style");
			  System.out.println("Integrity (5) "+this+".m_LineStyle was null fixed to "+m_LineStyle);		 
			 } else
			 {
			 	// Swaps in the space's matching style rather than keeping a style the space does
			 	// not hold.
			 	m_LineStyle=m_Space.getLineStyle(m_LineStyle);
				 System.out.println("Integrity (6) "+this+".m_LineStyle was not in m_Space fixed by inserting line style");
			 }
		 }		
	}

	public void validate(ShapeSpace m_Space)
	{
		super.validate(m_Space);

		Assert.ASSERT(m_LineStyle!=null);
		if (m_Space!=null)
         Assert.ASSERT(m_Space.contains(m_LineStyle));
    }

	public void setPrintable(boolean p)
	{
		m_Printable=p;
	}

	/**
	 * Appends attributes to an element that the caller has opened; linestyle is left out when the
	 * style is null, as it is for reference marks.
	 */
	public void writeXMLoutput(PrintWriter p, String i)
	{
		super.writeXMLoutput(p,i);
		if (m_LineStyle!=null)
		  p.print(" linestyle='"+m_LineStyle.getName()+"'");

		p.print(" printable='"+m_Printable+"'");
	}

	/**
	 * Move item into a new space, taking the space's matching line style.
	 */
	public void beInSpace(ShapeSpace s,Layer l)
	{
		super.beInSpace(s,l);

		// Bracketed by aboutToChange and hasChanged so the style swap is recorded as a change.
		aboutToChange();
		m_LineStyle=s.getLineStyle(m_LineStyle);
		hasChanged();
	}

	public void popuplateRightClickMenu(tallaVanDocument doc,JPopupMenu m,Hashtable done)
	{
		super.popuplateRightClickMenu(doc,m,done);
		if (!done.contains(doc.m_LineStylesMenu))
		{
			// Records the line-styles menu in done, with this shape as its value, when adding it.
			done.put(doc.m_LineStylesMenu,this);
			m.add(doc.m_LineStylesMenu);
		}
	}

	public void shapeChanged()
	{
		super.shapeChanged();
		m_ShapeCache=null;

		// Rebuilds the cache first, because the bounds below are read from it; when cacheIt leaves
		// it null the old bounds stay. Bounds x=2, y=3, width 4, height 5 give min (2,3) and max
		// (6,8).
		cacheIt();
		
		if (m_ShapeCache!=null)
		{
		 Rectangle2D r=m_ShapeCache.getBounds2D();
		 m_MinX=r.getX();
		 m_MinY=r.getY();
		 m_MaxX=m_MinX+r.getWidth();
		 m_MaxY=m_MinY+r.getHeight();	
		}
	}
	
    protected PrimitiveShape(LineStyle l)
    {
        m_LineStyle=l;
    }

    public LineStyle getLineStyle()
    {
        return m_LineStyle;
    }
	
    public void setLineStyle(LineStyle l)
    {
    	aboutToChange();
        m_LineStyle = l;
        // shapeChanged rebuilds the cache and bounds, which may depend on the style.
        shapeChanged();
        hasChanged();
    }
    
    public Object clone()
    {
		PrimitiveShape copy=(PrimitiveShape)super.clone();
		// The copy must build its own cache instead of sharing this one's Shape.
		copy.m_ShapeCache=null;
    	return copy;
    }

	/**
	 * Rebuild the shape cache; subclasses override.
  	 */
	protected void cacheIt()
	{
	}
	
    protected void paint2(Graphics2D g,RenderContext rc) 
    {
    	// Non-printable shapes are skipped only while printing and still appear on screen.
    	if (rc.m_Printing&&!m_Printable)
		    return;
		
    	if (m_ShapeCache==null)
    	{
	    	cacheIt();
	    }
    	
		Color c = null;

		// Shapes that are not active are drawn in light gray instead of the context colour.
		if (rc.m_Active)
		 c = rc.m_Color;
		else
		 c = Color.lightGray;	

		if (rc.m_Hilite)
		 m_LineStyle.setHiliteStyle(g,c);
		else
		 m_LineStyle.configureGraphicsLineStyle(g);
		
		if (c != null)
		 g.setColor(c);

		if (m_ShapeCache!=null)
		{
		 // Outlines the cached shape in one-pixel mode or for a zero-width style; otherwise fills
		 // it.
		 if (LineStyle.m_OnepixelWidth||m_LineStyle.hasZeroWidth())
		  g.draw(m_ShapeCache);
		 else  	
		  g.fill(m_ShapeCache);
		}
    }
    
    public Point []intersect(PrimitiveShape target)
    {
    	return null;
    }

    public String getInfo(tallaVanDocument m_doc,boolean full)
    {
		if (full&&m_LineStyle!=null)
		{
			return super.getInfo(m_doc,full)+
			 "Style "+m_LineStyle.getName()+"\n";
		 } else
		 {
			 return super.getInfo(m_doc,full);
		 }
    }
    
	public Shape getOutline()
	{ 
		// Strokes the shape's path with the shared width-1 stroke to get an area around the line.
		return m_OutlineStroke.createStrokedShape(getShape());
	}
			 	
	public void clearAllCaches()
	{
		super.clearAllCaches();
		m_ShapeCache=null;
	}
}
