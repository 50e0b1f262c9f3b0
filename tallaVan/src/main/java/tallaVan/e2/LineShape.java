/*
 * Holds an ordered array of vertices that forms a polyline, optionally closed back to its first
 * point, with optional arrows at either end. Public edits bracket their change with
 * aboutToChange/hasChanged and call shapeChanged so cached geometry can be rebuilt. Segment i
 * always runs from point i to point (i+1) mod n, so a closed path has one more segment than an
 * open one. getShape builds the drawable path and also recomputes m_Length, which getInfo reports.
 * The shape reads and writes itself as a JSON object and exposes closure and each point's
 * coordinates to a properties panel.
 */
package tallaVan.e2;

import com.tallavan.elements.Line;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.ColoredImage;
import tallaVan.PropertiesPanel;
import tallaVan.commands.SnapCommand;
import tallaVan.commands.SnapMode;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.GeneralPath;
import java.io.IOException;

/**
 * Stores a path made out of several points
 */
public final class LineShape extends ArrowedShape implements AreaBoundaryInterface, JSONSerializable,Line
    {
    	static final long serialVersionUID=1;
        /**
         * Several edits build a new array and swap it in, so a reference to the old array keeps
         * the old points.
         */
        private Point2d []m_Points;
        private boolean m_IsClosed=false;
        /**
         * Not serialized; set only as a side effect of getShape, so it is zero until that has run.
         */
        private transient double m_Length;
        
        /**
         * Sets the flag without the undo bookkeeping or shapeChanged call that closePolyline and
         * the property checkbox make.
         */
        public void setClosedPath(boolean isClosed)
        	{
        	m_IsClosed=isClosed;
        	}
        
        public LineShape()
			{}
        
        /**
         * Copies style, closure and arrows but starts with no points.
         */
        public LineShape(LineShape source)
        	{
        	this(source.m_LineStyle, new Point2d[0], source.m_IsClosed, source.m_Arrow1, source.m_Arrow2);
        	}
        
        public LineShape(LineStyle ls, Point2d []pts, boolean closed, Arrow arrow1, Arrow arrow2)
			{
			super(ls);
			// Copies the array itself, so later writes to the caller's array do not reach this
			// shape; the Point2d objects are shared.
			m_Points=new Point2d[pts.length];
			System.arraycopy(pts, 0, m_Points, 0, pts.length);
			m_IsClosed=closed;
			m_Arrow1=arrow1;
			m_Arrow2=arrow2;
			shapeChanged();
			}
        
        @Override
        public void explode(tallaVanDocument m)
			{
        	int n=m_Points.length;
			// f is the segment count: n-1 for an open path, n when closed. A closed triangle gives
			// 3 pieces: 0-1, 1-2 and 2-0 through the modulo below.
			int f=n-1+(m_IsClosed ? 1 : 0);
			for(int i=0;i<f;i++)
				{
				// Each piece takes only the line style; arrows are not carried over.
				LineShape n2=new LineShape(getLineStyle());
				n2.addPoint(m_Points[i]);
				n2.addPoint(m_Points[(i+1)%n]);
				m.insertAfter(n2, this, null);
				m.getSelection().add(n2);
				}
			// The original goes only after all pieces are inserted, since each insertAfter uses it
			// as the anchor.
			m.remove(this);
			}
        
        public void closePolyline()
        	{
        	m_IsClosed=true;
			shapeChanged();
        	}
        
        @Override
        public Object clone()
			{
            // Unlike the array constructor, the clone gets its own copies of every point.
            LineShape shape=(LineShape)super.clone();
			shape.m_Points=new Point2d[m_Points.length];
            for(int i=0;i<shape.m_Points.length;i++)
                 shape.m_Points[i]=new Point2d(m_Points[i]);
			return shape;
			}
        
        /**
         * k may range from 0 to the current length; k equal to the length appends. With [A,B,C],
         * k=1 and p the result is [A,p,B,C]. No undo or change hooks here; the public callers add
         * them.
         */
        private void internalAddPoint(int k, Point2d p1)
        	{
			Point2d []nx=new Point2d[m_Points.length+1];
			for(int i=0;i<k;i++)
				nx[i]=m_Points[i];
			for(int i=k;i<m_Points.length;i++)
				nx[i+1]=m_Points[i];
			nx[k]=p1;
			m_Points=nx;
        	}
        
        public void insertPoint(int k, Point2d p1)
			{
            aboutToChange();
            internalAddPoint(k,p1);
            shapeChanged();
            hasChanged();
			}

        public void addPoint(Point2d pt)
            {
            aboutToChange();
            internalAddPoint(m_Points.length, pt);
            shapeChanged();
            hasChanged();
            }

		public void removePoint(int k)
			{
            // Out-of-range indices are ignored silently.
            if(k<0 || k>=m_Points.length)
                return;
            aboutToChange();
            // Shifts later points down in place, then copies all but the last slot into a shorter
            // array.
            for(int i=k;i<m_Points.length-1;i++)
                m_Points[i]=m_Points[i+1];
            Point2d[] p=new Point2d[m_Points.length-1];
            for(int i=0;i<p.length;i++)
                  p[i]=m_Points[i];
            m_Points=p;
            shapeChanged();
            hasChanged();
			}
		
		public GeoMath.Line getSegment(int segmentNo)
			{
			// Only the upper bound is checked; the modulo wraps the closing segment of a closed
			// path to point 0.
			if(segmentNo>=getSegmentCount())
				return null;
			return new GeoMath.Line(m_Points[segmentNo],m_Points[(segmentNo+1)%m_Points.length]);
			}
		
		public Point2d getSegmentPoint(int index)
			{
			if(index < 0)
				return null;
			if(index < m_Points.length)
				return m_Points[index];
			// Index n maps back to the first point whatever the closed flag, so callers can walk
			// the end of a closing segment.
			if(index == m_Points.length)
				return m_Points[0];
			return null;
			}
		
		public int getPointCount()
			{
			return m_Points.length;
			}
		
		public int getSegmentCount()
			{
			// An empty open path yields -1.
			return m_Points.length + (m_IsClosed ? 0 : -1);
			}
		
		public Point2d getPoint(int k)
			{
            if(k<0) return null;
            if(k>=m_Points.length) return null;
			return m_Points[k];
			}
		
		public void setPoint(int k, Point2d p)
			{
            aboutToChange(this);
            // The copy is made before the write so the previous array keeps the old point; k
            // itself is not range-checked.
            Point2d []p2=new Point2d[m_Points.length];
            System.arraycopy(m_Points,0,p2,0,p2.length);
            m_Points=p2;
			m_Points[k]=p;
            shapeChanged();
            hasChanged(this);
			}
		
        @Override
        public void validate(ShapeSpace ss)
        	{
            super.validate(ss);
        	}
        
        @Override
		public String getInfo(tallaVanDocument m, boolean verbose)
			{
            // Short form is "L", the length and the unit name; the verbose form appends the length
            // and at most the first 20 points.
            if(!verbose)
            	return "L "+formatLength(m,m_Length)+" "+getUnitName(m);
            String inf=super.getInfo(m, verbose);
            inf+="Length  "+formatLength(m,m_Length)+"\n";
			for(int i=0;i<Math.min(20,m_Points.length);i++)
				{
				inf+="["+i+"] "+formatPosition(m,m_Points[i])+"\n";
				}
			return inf;
			}
		
		@Override
		public Point2d getPathEnd(int endNo)
			{
			// End 1 is the first point; any other value selects the last. An empty path throws.
			if(endNo==1)
		      	return m_Points[0];
			else
		       	return m_Points[m_Points.length - 1];
			}
		
		@Override
		public void addPath(GeneralPath gp, int ep)
			{
			boolean f=isClosedPath();
		   	int n=m_Points.length;
	    	// Open paths are emitted from end ep onward: ep==1 starts at the first point and runs
	    	// forward, any other value starts at index n-1 and runs backward.
	    	int i0=(ep==1 ? 0 : n-1);
		   	// A closed path emits one extra point so it returns to its starting vertex.
		   	int np=n+(f ? 1: 0);
		   	for(int ip=i0;ip<i0+np;ip++)
			   	{
		   		float x,y;
		   		// Closed paths always run forward from i0 and wrap. Open reversed paths map ip to
		   		// 2n-2-ip: with n=4, ip 3..6 gives indices 3, 2, 1, 0.
		   		int k=(ep==1 || isClosedPath() ? ip : 2*n-2-ip) % n;
		   		x=(float)m_Points[k].x;
		   		y=(float)m_Points[k].y;	
			   	// Only a closed path starts with moveTo; an open path's first point is a lineTo,
			   	// joining whatever gp already holds.
			   	if(f)
			   		gp.moveTo(x,y);
			   	else
			   		gp.lineTo(x,y);
		   		f=false;
			   	}
			}

		public LineShape(LineStyle lineStyle)
        {
            super(lineStyle);
            m_Points=new Point2d[0];
            shapeChanged();
        }
                      
        /**
         * Goes through addPoint, so each point also triggers the undo and change hooks.
         */
        public LineShape(LineStyle lineStyle,Point2d p1, Point2d p2)
            {
            this(lineStyle);
            addPoint(p1);
            addPoint(p2);
            }

        @Override
        public void setHandles(Point2d []h1,int activeHandle)
			{
            aboutToChange(this);
            Point2d []p2=new Point2d[m_Points.length];
            System.arraycopy(m_Points,0,p2,0,p2.length);
            m_Points=p2;
			// A negative active handle replaces every point, so h1 needs at least as many entries
			// as the path has points; otherwise only that one index is taken from h1.
			if(activeHandle<0)
				{
				for(int i=0;i<m_Points.length;i++)	
					m_Points[i]=h1[i];
				}
			else
				{
				Point2d p=h1[activeHandle];
				m_Points[activeHandle]=p;
				}
            
            hasChanged(this);
			shapeChanged();
			}

        @Override
        public Point2d[] getHandles(CoordinateSystem cs)
			{
			if(m_Points.length==0)
            	return new Point2d[0];
			// A new array, but it holds the same Point2d objects.
			Point2d []pts=new Point2d[m_Points.length];
            for(int i=0;i<m_Points.length;i++)
            	pts[i]=m_Points[i];
            return pts;
			}
            
        @Override
        public Rectangle2d getExtents(Transform2d ct, boolean includeWidth)
			{
			if(m_Points.length==0)
            	return new Rectangle2d();
            
    		Point2d ll=null,ur=null;

			for(int i=0;i<m_Points.length;i++)
				{
				Point2d p=ct.transform(m_Points[i],null);
				ll=GeoMath.min(ll,p);
				ur=GeoMath.max(ur,p);
				}
              	// Pads by half the stroke width: points (0,0) and (4,2) with width 2 give (-1,-1)
              	// to (5,3).
              	double w=(includeWidth ? m_LineStyle.getWidth()/2.0 : 0.0);
			return new Rectangle2d(ll.x-w,ll.y-w,ur.x+w,ur.y+w);
			}

        @Override
        protected void cacheIt()
        	{
            // Arrow 1 is oriented from the first two points and arrow 2 from the last two, so any
            // arrow needs at least two points.
            if(m_Arrow1!=null)
                m_Arrow1.cacheIt(m_Points[0].x,m_Points[0].y,m_Points[1].x,m_Points[1].y);
            if(m_Arrow2!=null)
                m_Arrow2.cacheIt(m_Points[m_Points.length-1].x,m_Points[m_Points.length-1].y,
            			m_Points[m_Points.length-2].x,m_Points[m_Points.length-2].y);
            if(m_LineStyle!=null)
            	m_ShapeCache=m_LineStyle.createStrokedShape(getShape());
        	}
        
        public static String getNameStatic()
            {
            return "Line";
            }

			@Override
			public String getName()
			{
			return getNameStatic();
			}

        @Override
        public void transform(Transform2d ct, TransformMode hint,boolean diag,boolean dynamicUpdate)
        	{
            // With dynamicUpdate the points still move but no undo step is recorded.
            if(!dynamicUpdate)
            	aboutToChange(this);
            
			Point2d []pp2=new Point2d[m_Points.length];
			for(int i=0;i<m_Points.length;i++)
				pp2[i]=ct.transform(m_Points[i]);
			m_Points=pp2;
            shapeChanged();
            
            if(!dynamicUpdate)
            	hasChanged(this);
            }

        @Override
        public boolean isClosedPath()
        	{
        	return m_IsClosed;
        	}

        /**
         * Returns the lowest index among equally near segments, or -1 when there are no segments.
         */
        public int pickSegment(Point2d pick)
			{
			int ns=m_Points.length;
			int nSegments=ns+(m_IsClosed ? 0 : -1);
			int nearest=-1;
			double md=0;
			for(int i=0;i<nSegments;i++)
				{
				GeoMath.Line l1=new GeoMath.Line(m_Points[i%ns], m_Points[(i+1)%ns]);
				double md2=GeoMath.distance(l1, pick);
				if(nearest<0 || md2<md)
					{
					nearest=i;
					md=md2;
					}
				}
			
			return nearest;
			}
        
		/**
		 * Nearest vertex by plain distance; -1 for an empty path.
		 */
		public int getPointIndex(Point2d p0)
			{
			int nearest=-1;
			double md=0;
			for(int i=0;i<m_Points.length;i++)
				{
				if(nearest<0 || m_Points[i].distance(p0)<md)
					{
					nearest=i;
					md=m_Points[i].distance(p0);
					}
				}
			return nearest;
			}

		public GeoMath.Line getSegment(Point2d p0)
			{
			// Expects at least one segment; an index of -1 would make the array access throw.
			int index=getSegmentIndex(p0);
			return new GeoMath.Line(m_Points[index],m_Points[(index+1)%m_Points.length]);
			}
		
		public int getSegmentIndex(Point2d pick)
			{
			int ns=m_Points.length;
			int nSegments=ns+(m_IsClosed ? 0 : -1);
			int nearest=-1;
			double md=0;
			for(int i=0;i<nSegments;i++)
				{
				GeoMath.Line l1=new GeoMath.Line(m_Points[i], m_Points[(i+1)%ns]);
				double md2=GeoMath.distance(l1, pick);
				if(nearest<0 || md2<md)
					{
					nearest=i;
					md=md2;
					}
				}
			
			return nearest;
			}
		/**
		 * Midpoint of the segment nearest p.
		 */
		public Point2d getCenter(Point2d p)
			{
			GeoMath.Line ln=getSegment(p);
			return new Point2d((ln.x1+ln.x2)/2,
					(ln.y1+ln.y2)/2);
			}

		@Override
        public Point2d snapToPoint(SnapMode sm, Point2d p, CoordinateSystem cs,boolean diagnostic, ColoredImage []overlay)
            {
            int n1=m_Points.length;
            // n segments and n1 vertices. An open 3-point path has n=2, so pc holds 5 candidates:
            // midpoints at 0 and 1, vertices at 2 to 4.
            int n=(isClosedPath() ? n1 : n1-1);
            Point2d []pc=null; 
            
            switch(sm)
            	{
            	case SNAP_TO_CENTER:
            	case SNAP_TO_END:
                    // segment midpoints first, then the vertices
                    pc=new Point2d[n+n1];
                    for(int i=0;i<n;i++)
                        {
                        Point2d p0=m_Points[i];
                        Point2d p1=m_Points[(i+1)%n1];
                        pc[i]=cs.toUCS(new Point2d((p0.x+p1.x)/2,(p0.y+p1.y)/2));
                        }
                    for(int i=0;i<n1;i++)
                    	pc[n+i]=cs.toUCS(m_Points[i]); 
                    int i1=GeoMath.findNearestIndex(p, pc);
                    // The chosen index decides the icon: below n it is a segment midpoint,
                    // otherwise a vertex. overlay must have at least one slot.
                    if(i1<n)
                    	overlay[0]=SnapCommand.m_SnapIconM;
                    else
                    	overlay[0]=SnapCommand.m_SnapIconV;
                    return pc[i1];
                default:
                    // Only center and end snapping are handled; any other mode throws.
                    throw new RuntimeException("UNIMPLEMENTED SnapMode");
            	}
            }
        
        @Override
        public Shape getShape()
            {
            // Even-odd winding; the point count is only a capacity hint.
            GeneralPath gp=new GeneralPath(GeneralPath.WIND_EVEN_ODD,m_Points.length);
            if(m_Points.length>0)
                {
                gp.moveTo(m_Points[0].x,m_Points[0].y);
                m_Length=0;
                for(int i=1;i<m_Points.length;i++)
                    {
                    gp.lineTo(m_Points[i].x,m_Points[i].y);
                    m_Length+=m_Points[i-1].distance(m_Points[i]);
                    }
                if(m_IsClosed)
                    { 
                    gp.closePath();
                    // A closed path adds the closing edge to the length: a unit square gives 4.
                    m_Length+=m_Points[m_Points.length-1].distance(m_Points[0]);
                    }
                }
            return gp;
            }
       

        @Override
        public boolean parse(String key, DraftDocumentReader parser) throws IOException
        	{
            // Keys the superclass handles are not examined here.
            boolean flag=super.parse(key, parser);
            if(flag)
            	return flag;
            if("vid".equals(key))
                {
                // The value is read only to advance the parser.
                parser.parseLong();
                flag=true;
                }            
            else if("layer".equals(key))
                {
                m_Layer=parser.parseLayerRef();
                flag=true;
                }
            else if("linestyle".equals(key))
                {
                m_LineStyle=parser.parseLineStyleRef();
                flag=true;
                }
            else if("loop".equals(key))
                {
                m_IsClosed=parser.parseBoolean();
                flag=true;
                }
            else if("handles".equals(key))
                {
                // Replaces the whole point array directly, without the change hooks.
                m_Points=parser.parsePoint2ds();
                flag=true;
                }
            // false tells the caller the key was not recognized.
            return flag;
        	}

		@Override
        public void write(DraftDocumentWriter dw) throws IOException
            {
            dw.object();
            dw.key("type").value("line");
            // parse reads this value back and discards it.
            dw.key("vid").value(1.0);
            dw.key("layer").value(m_Layer);
            dw.key("linestyle").value(m_LineStyle);
            dw.key("loop").value(m_IsClosed);
            dw.key("handles").value(m_Points);
            writeArrows(dw);
            dw.endObject();
            }
        
        @Override
        public void initPropertyEditor(tallaVanDocument m, PropertiesPanel ew)
			{
			ew.addLabel("Polyline");
			ShapeProperty.Accessor ax=new ShapeProperty.Accessor()
				{
				@Override
				public Object getValue()
					{
					return m_IsClosed;
					}
				@Override
				public void setValue(Object val)
					{
					// Toggling closure here records an undo step and refreshes the cached shape.
					aboutToChange(LineShape.this);
					m_IsClosed=((Boolean)val).booleanValue(); 
					shapeChanged();
					hasChanged(LineShape.this);
					}
				};
			ew.addCheckbox("Closed line", ax,ShapeProperty.PropertyType.B);

			// Each point gets X and Y fields that share one accessor, so edits go through setPoint
			// with its undo and change hooks.
			for(int i=0;i<m_Points.length;i++)
				{
				// The index is fixed when the panel is built, so each field stays bound to that
				// slot if points are later added or removed.
				final int ii=i;
				ShapeProperty.Accessor ax2=new ShapeProperty.Accessor()
					{
					@Override
					public Object getValue()
						{
						return m_Points[ii];
						}
					@Override
					public void setValue(Object val)
						{
						setPoint(ii, (Point2d)val); 
						}
					};
				
				FocusListener fl1=new FocusListener()
					{			
					@Override
					public void focusLost(FocusEvent e)
						{
						System.out.println("focusLost");
						}
					@Override
					public void focusGained(FocusEvent e)
						{
						System.out.println("focusGained");
						}                	
					};
					
				ew.addEntryField("X"+i,ax2,ShapeProperty.PropertyType.X);
				ew.addEntryField("Y"+i,ax2,ShapeProperty.PropertyType.Y);
				}
			}

    }
