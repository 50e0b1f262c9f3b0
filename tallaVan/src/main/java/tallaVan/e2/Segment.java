/*
 * A typed 2D point used as one element of a segmented path, stored in JSON as a three-element
 * array of type name, x and y. Parsing turns the name into a SegmentType, and writing turns it
 * back.
 */
package tallaVan.e2;

import jApp.Point2d;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.io.IOException;

public final class Segment
{
	static final long serialVersionUID = 1L;
	double x;
	double y;
	SegmentType type;

	public Segment(Segment s)
	{
		this.x=s.x;
		this.y=s.y;
		this.type=s.type;
	}
	
	public Segment(Point2d p,SegmentType type)
	{
		this.x=p.x;
		this.y=p.y;
		this.type=type;
	}
	
	public Segment(double x,double y,SegmentType type)
	{
		this.x=x;
		this.y=y;
		this.type=type;
	}
	
	public Point2d asPoint2d()
	{
		return new Point2d(x,y);
	}
	
	/**
	 * Leaves x and y at 0 and type null until parse fills them.
	 */
	public Segment()
	{
	}

	/** @return true if the segment type was recognised. */
	public boolean parse(DraftDocumentReader r) throws IOException
    {
		// Expects an array like ["cubic",1.5,2], which gives CUBIC_SEGMENT at (1.5,2).
		r.expect('[');				         						
		String N=r.parseString();
		r.expect(',');
		x=r.parseDouble();
		r.expect(',');
		y=r.parseDouble();
		r.expect(']');
		
		type=null;
		if ("point".equals(N))
			type=SegmentType.CONTROL_POINT ;
		else if ("cubic".equals(N))
			type=SegmentType.CUBIC_SEGMENT ;
		else if ("linear".equals(N))
			type=SegmentType.LINEAR_SEGMENT ;
		else if ("quadratic".equals(N))
			type=SegmentType.QUADRATIC_SEGMENT ;
		else if ("spline".equals(N))
			type=SegmentType.SPLINE_SEGMENT ;
			
		// An unknown name leaves type null and returns false, with x and y already read.
		if (type==null)
		{
			System.out.println("spline segment type '"+N+" ignoring");
			return false;
		}
		return true;
    }
	
	public void write(DraftDocumentWriter w) throws IOException
	{
		w.array();
		String S=null;
		switch (type)
		{
		case   CONTROL_POINT 		:S="point"; break;
		case   CUBIC_SEGMENT 		:S="cubic"; break;
		case   LINEAR_SEGMENT 		:S="linear"; break;
		case   QUADRATIC_SEGMENT 	:S="quadratic"; break;
		case   SPLINE_SEGMENT 		:S="spline"; break;
		default:
			// Reached only for a constant that has no JSON name above.
			throw new IllegalArgumentException("Bad Segment.type "+type);
		}
		w.value(S);
		w.value(x);
		w.value(y);
		w.endArray();
	}
}
