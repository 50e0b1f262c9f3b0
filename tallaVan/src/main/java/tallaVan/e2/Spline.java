/*
 * Keeps an editable drawing path as an ordered array of Segment points. Each point's type says how
 * the path goes on from it: a straight line, a quadratic or cubic Bézier whose next one or two
 * CONTROL_POINT entries are its handles, or a Catmull-Rom run. getShape walks the array to build a
 * GeneralPath and, while doing so, recomputes the transient length that getInfo reports; cacheIt
 * strokes that path and places the arrows. Public edits are wrapped in aboutToChange/hasChanged
 * and followed by shapeChanged. Dragging a point goes through addjustHandle, which keeps the
 * Bézier handles lined up, and write and parse use the same JSON keys.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.ColoredImage;
import tallaVan.PropertiesPanel;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.QuadCurve2D;
import java.io.IOException;
import java.io.PrintWriter;

public final class Spline extends ArrowedShape implements AreaBoundaryInterface {

	static final long serialVersionUID = 1L;

	/**
	 * Ordered path points. A QUADRATIC_SEGMENT entry expects one CONTROL_POINT after it and a
	 * CUBIC_SEGMENT entry expects two; the curve's end point comes after those.
	 */
	private Segment[] m_Segments;
	private boolean m_IsClosed = false;
	
	/**
	 * Recomputed from zero on every getShape call, so cacheIt and addPath refresh it too; getInfo
	 * shows whatever the last call left here.
	 */
	private transient double m_Length;
	
	/**
	 * Leaves m_Segments null until parse reads a "segments" key.
	 */
	public Spline() {}

	@Override
	public void validateAfterConversion() {
		super.validateAfterConversion();
		// Runs after the superclass checks and covers every point, control points included.
		for(var s : m_Segments) {
			validate(s.x);
			validate(s.y);
		}
	}
	
	public Spline(LineStyle ls, Segment[] segments, boolean isClosed, Arrow arrow1, Arrow arrow2) {
		super(ls);
		m_Arrow1 = arrow1;
		m_Arrow2 = arrow2;
		m_IsClosed = isClosed;
		m_Segments = segments;
		shapeChanged();
	}

	/**
	 * Appends one Catmull-Rom run starting at pointIx and returns the index of its end point, or
	 * segCount when the run reaches the last point, so getShape resumes there and draws that end
	 * point's own stretch. The run takes every consecutive SPLINE_SEGMENT plus the first point
	 * of another type, which becomes its end point.
	 */
	private int cacheLineSplineSegment(GeneralPath gp, int pointIx, int segCount) {
		int endIx = pointIx;
		while(endIx < segCount) {
			if (m_Segments[endIx++].type != SegmentType.SPLINE_SEGMENT) break;
		}
				
		// The curve closes only when this run covers every point. Example: 5 SPLINE_SEGMENT points
		// starting at 0 give endIx 5, and 5 - 0 == 5, so it closes when m_IsClosed is set.
		boolean closed = m_IsClosed && ((endIx - pointIx) == segCount);
		
		double points[] = new double[2 * (endIx - pointIx)];
		
		for(int i = 0, p = pointIx; i < points.length; p++) {
			points[i++] = m_Segments[p].x;
			points[i++] = m_Segments[p].y;
		}
		
		
		double[] spline = CatmullRomSpline2D.generate(points, 100, closed);
		
		for(int j = 0; j < spline.length;) {
			gp.lineTo((float)spline[j++], (float)spline[j++]);
			// Once two generated points have been emitted (j >= 4), the chord between the last two
			// is added to m_Length.
			if (j >= 4) {
				double l = 
					Math.sqrt(Math.pow(spline[j-4] - spline[j-2], 2.0) + Math.pow(spline[j-3] - spline[j-1], 2.0));
				m_Length += l;
			}
		}
		// Trace: types SPLINE, SPLINE, LINEAR with segCount 3 leave endIx at 3 after the
		// post-increment; point 2 is not a spline point, so 2 is returned and getShape draws that
		// point's own stretch next.
		return (m_Segments[endIx - 1].type != SegmentType.SPLINE_SEGMENT) ? endIx - 1 : endIx;
	}
	
	@Override
	protected void cacheIt() {
		
		// The start arrow is aimed using the first two points and the end arrow using the last
		// two, so a path with an arrow needs at least two points.
		if (m_Arrow1 != null) {
			var i0 = 0;
			m_Arrow1.cacheIt(m_Segments[i0].x, m_Segments[i0].y, m_Segments[1].x, m_Segments[i0+1].y);
		}
		
		if (m_Arrow2 != null) {
			var l = m_Segments.length - 1;
			m_Arrow2.cacheIt(m_Segments[l].x, m_Segments[l].y, 
				             m_Segments[l-1].x, m_Segments[l-1].y);
		}
		
		// The cached shape is the outline of the stroked path, so getShape's length update also
		// runs here.
		m_ShapeCache = this.m_LineStyle.createStrokedShape(getShape());
	}
	
	@Override
	public void paint2(Graphics2D g2D, RenderContext rh) {
		super.paint2(g2D, rh);
		
		LineStyle.setBoxBorderPen(g2D);
		
		// When the shape is selected, a handle line is drawn from each Bézier start point to the
		// points just before and after it.
		if (rh.m_Selected) {
			int segCount = m_Segments.length;
			for(int i = 0; i < segCount; i++) {
				
				var st = m_Segments[i].type;
				if (st == SegmentType.QUADRATIC_SEGMENT || st == SegmentType.CUBIC_SEGMENT) {
					var s1 = m_Segments[i];
					
					// On an open path the first point has no point before it and the last has none
					// after it; on a closed path wrap joins the ends.
					if ((i > 0) || this.m_IsClosed) {
					
						var s0 = m_Segments[wrap(i - 1)];
						
						g2D.draw(new Line2D.Double(s1.x, s1.y, s0.x, s0.y));
					}
					if ((i < segCount - 1) || this.m_IsClosed) {
						var s3 = m_Segments[wrap(i + 1)];
						g2D.draw(new Line2D.Double(s1.x, s1.y, s3.x, s3.y));
					}
				}
			}
		}
	}
	
	public void closePolyline() {
		m_IsClosed = true;

		// Starts from the last entry and moves back to the last point that is not a control point.
		var i = m_Segments.length - 1;
		// while there are control points towards the end of the array, skip them
		while ((i >= 0) && (m_Segments[i].type == SegmentType.CONTROL_POINT )) --i;
		
		// keep all points if the last curve segment has all its control points,
		// otherwise drop that incomplete segment
		if (m_Segments[i].type == SegmentType.CUBIC_SEGMENT) {
			// Example: types LINEAR, CUBIC, CP, CP leave i at 1 and 3 - 1 == 2, so all 4 points
			// stay; with only one CP, i stays 1 and the cubic start and its handle are dropped.
			if ((m_Segments.length - 1 - i) == 2) i = m_Segments.length;
		} else if (m_Segments[i].type == SegmentType.QUADRATIC_SEGMENT) {
			if ((m_Segments.length - 1 - i) == 1) i = m_Segments.length;  
		} else {
			i = m_Segments.length;
		}

		// Keeps the first i points; i equals the full length when nothing needs to be cut.
		Segment[] ns = new Segment[i];
		for(i = 0; i < ns.length; ++i) ns[i] = m_Segments[i]; 
		m_Segments = ns;
		// A zero move of the new last point, now that wrap treats the path as closed, realigns its
		// handles against the first point.
		addjustHandle(m_Segments.length-1, new Point2d());
		shapeChanged();
	}

	
	@Override
	public Object clone() {
		// Each Segment is rebuilt, so editing the clone's points leaves this shape's points alone.
		Spline clone = (Spline) super.clone();
		
		clone.m_Segments = new Segment[this.m_Segments.length];
		for(int i = 0; i < clone.m_Segments.length; ++i) {
			clone.m_Segments[i] = new Segment(this.m_Segments[i]);
		}
		return clone;
	}
	
	/**
	 * index may run from 0 to the current length; entries from index onward shift up by one place.
	 */
	private void internalAddPoint(int index, Segment s) {
		Segment[] ns = new Segment[this.m_Segments.length + 1];
		for(int i = 0; i < index; ++i) ns[i] = this.m_Segments[i];
		for(int i = index; i < this.m_Segments.length; ++i) ns[i + 1] = this.m_Segments[i];
		ns[index] = s;
		m_Segments = ns;
	}
	
	public void insertPoint(int index, Segment s) {
		aboutToChange(this);
		internalAddPoint(index,s);
		shapeChanged();
		hasChanged(this);
	}
	
	public void addPoint(Point2d p, SegmentType type) {
		try {
			aboutToChange(this);
			
			// l is the index of the current last point; on an empty path it is -1 and the new
			// point keeps the requested type.
			int l = m_Segments.length - 1;

			if (l >= 0) { // FIXME: see if we may assume point 0 is never CPT
				// avoid case when bezier segments end up having all control points 
				if (m_Segments[l].type != SegmentType.CONTROL_POINT) {
					// The current last point takes the requested type unless it is a handle, so a
					// curve's handles are never turned into segment starts.
					m_Segments[l].type = type;
				}
				
				// The loop stops at index 0, so it finds the last point that is not a control
				// point, or point 0.
				int i = l;
				// while there are control points towards the end of the array, skip them
				while ((i > 0) && (m_Segments[i].type == SegmentType.CONTROL_POINT )) --i;
				
				// see how many control points there are and how many we need. If we 
				// still need points set new point type to be CONTROL_POINT
				var ncp = 0;
				if (m_Segments[i].type == SegmentType.QUADRATIC_SEGMENT) ncp = 1;
				if (m_Segments[i].type == SegmentType.CUBIC_SEGMENT) ncp = 2;
				// Example: a CUBIC_SEGMENT at i = 3 followed by one CP gives l = 4 and 4 - 3 = 1 <
				// 2, so the new point becomes a second handle; the add after that keeps its
				// requested type.
				if (l - i < ncp) type = SegmentType.CONTROL_POINT;
			}
			var s = new Segment(p, type);
			// Appending always puts the point at the end of the array.
			internalAddPoint(m_Segments.length, s);
			// now that a point has been added appropriately adjust the control handle
			if (type == SegmentType.CONTROL_POINT) 
				addjustHandle(m_Segments.length-1, new Point2d());
			// Any exception is printed and swallowed, so the caller is not told that the add
			// failed.
			shapeChanged();
			hasChanged(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void removePoint(int index) {
		// An index out of range is ignored without any change notification.
		if ((index < 0) || (index >= m_Segments.length)) return;
		aboutToChange(this);
		for(int i = index; i < m_Segments.length - 1; ++i) 
			m_Segments[i] = m_Segments[i+1];
		Segment[] segs = m_Segments;
		m_Segments = new Segment[segs.length-1];
		for(int i = 0; i < m_Segments.length; i++) m_Segments[i] = segs[i];
		shapeChanged();
		hasChanged(this);
	}
	
	public int getPointCount() {
		return m_Segments.length;
	}
	
	public Point2d getPoint(int index) {
		// Returns null for any index outside the array.
		if (index < 0) return null;
		if (index >= m_Segments.length) return null;
		return m_Segments[index].asPoint2d();
	}
	
	public void setPoint(int index, Segment p) {
		aboutToChange(this);
		// Builds a new array before writing into it, so an array obtained before the call stays
		// unchanged.
		var segs = new Segment[m_Segments.length];
		System.arraycopy(m_Segments, 0, segs, 0, segs.length);
		m_Segments = segs;
		m_Segments[index] = p;
		shapeChanged();
		hasChanged(this);
	}
	
	
	
	@Override
	public void validate(ShapeSpace space) {
		super.validate(space);
		
	}
	
	@Override
	public String getInfo(tallaVanDocument doc, boolean detailed) {
		if (detailed) {
			
			var sb = super.getInfo(doc, detailed);
			sb += "Length  " + formatLength(doc, m_Length) + "\n";
			// At most the first 20 points are listed.
			for(var i = 0; i < Math.min(20, m_Segments.length); ++i) {
				sb += "[" + i + "] " + formatPosition(doc, m_Segments[i].asPoint2d()) + "\n";
			}
			
			return sb;
			
		} else {
			return "L " + formatLength(doc, m_Length) + " " + getUnitName(doc);
		}
	}

	@Override
	public void writeXMLoutput(PrintWriter out, String prefix) {
	}


	@Override
	public Point2d getPathEnd(int end) 
	{
		// end == 1 selects the first point; any other value selects the last one.
		var s = (end == 1) ? m_Segments[0] : m_Segments[m_Segments.length - 1];
		return new Point2d(s.x, s.y);
	}


	@Override
	public void addPath(GeneralPath gp, int ign) 
	{
		
		// Copies every segment of getShape's path into gp as it is; the second argument is not
		// read.
		var pi = getShape().getPathIterator(null);
		var crds = new float[6];
		
		while(!pi.isDone()) {
			var verb = pi.currentSegment(crds);
			
			switch(verb) {
			case PathIterator.SEG_MOVETO:
				gp.moveTo(crds[0], crds[1]);
				break;
			case PathIterator.SEG_LINETO:
				gp.lineTo(crds[0], crds[1]);
				break;
			case PathIterator.SEG_QUADTO:
				gp.quadTo(crds[0], crds[1], crds[2], crds[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				gp.curveTo(crds[0], crds[1], crds[2], crds[3], crds[4], crds[5]);
				break;
			case PathIterator.SEG_CLOSE:
				gp.closePath();
				break;
			}
			
			pi.next();
		}
	}
	
	
	public Spline(LineStyle lineStyle) {
		super(lineStyle);
		m_Segments = new Segment[0];
		shapeChanged();
	}
	
	private int wrap(int index) {
		if (m_IsClosed == false) return index;
		// Example on a closed path of 5 points: wrap(7) = 2 and wrap(-1) = 4 - (0 % 5) = 4. On an
		// open path the index comes back unchanged and may be out of range.
		if (index >= 0) return index % m_Segments.length;
		var l = m_Segments.length;
		return (l - 1) - (((-index) - 1) % l);
	}
	
	private void moveHandle(int i, Point2d v) {
		if ((i < 0) || (i >= m_Segments.length)) return;
		// Replaces the Segment rather than editing it, keeping its type.
		m_Segments[i] = new Segment(m_Segments[i].asPoint2d().add(v), m_Segments[i].type);
	}
	
	private void alingHandleOBSOLETE(int fixedHandle, int step) {
		
		if (m_IsClosed == false) {
			if (((fixedHandle+step+step) < 0) || ((fixedHandle+step+step) >= m_Segments.length)) return;
		}
		
		if (m_Segments[fixedHandle + step].type == SegmentType.CONTROL_POINT) return;
		
		var fixedPt = m_Segments[fixedHandle + step].asPoint2d();
		var l = m_Segments[fixedHandle + step + step].asPoint2d().distance(fixedPt);
		var v = fixedPt.substract(m_Segments[fixedHandle].asPoint2d());
		v = v.scale(l/v.length());
		
		v = v.add(fixedPt);
		
		m_Segments[fixedHandle + step + step] = new Segment(v, m_Segments[fixedHandle + step + step].type);
		
	}

	
	private void intersect(int fixedHandle, int step, Point2d v) {
		
		if (m_IsClosed == false) {
			if (((fixedHandle+step+step) < 0) || ((fixedHandle+step+step) >= m_Segments.length)) return;
		}
		
		// For step +1 this is the moved point's own curve type; for step -1 it is the type of the
		// curve that ends at this point.
		var stype = segType(fixedHandle, step);
		if ((stype != SegmentType.CUBIC_SEGMENT) && (stype != SegmentType.QUADRATIC_SEGMENT)) return;
		
		var tmp1 = wrap(fixedHandle + step);
		var tmp2 = wrap(fixedHandle + step + step);
		
		// The neighbouring handle moves to where a line parallel to its old direction, shifted by
		// v, meets the line from that handle to the point beyond it. The handle keeps its
		// direction from the moved point and stays on its old line.
		var newPt = 
			GeoMath.intersect(
					new GeoMath.Line(
							m_Segments[fixedHandle].asPoint2d().add(v),
							m_Segments[tmp1].asPoint2d().add(v)), 
					new GeoMath.Line(
							m_Segments[tmp1].asPoint2d(), 
							m_Segments[tmp2].asPoint2d()));
		
		// If no intersection point is returned, the handle keeps its place.
		if (newPt != null) {
			m_Segments[tmp1] = new Segment(newPt[0], m_Segments[tmp1].type);
		}
	}

	private void intersect(int fixedHandle, int step) {
		
		if (m_IsClosed == false) {
			if (((fixedHandle+step+step+step) < 0) || ((fixedHandle+step+step+step) >= m_Segments.length)) return;
		}

		var tmp1 = wrap(fixedHandle + step);
		var tmp2 = wrap(fixedHandle + 2*step);
		
		// If the neighbour is also a control point, the dragged handle is a cubic's middle handle
		// and there is nothing to align.
		if (m_Segments[tmp1].type == SegmentType.CONTROL_POINT) return;
		
		// Only when a curve continues past the neighbouring end point is there an opposite handle
		// to align.
		var otype = segType(tmp1, step);
		if ((otype != SegmentType.CUBIC_SEGMENT) && (otype != SegmentType.QUADRATIC_SEGMENT)) return;
		
		var tmp3 = wrap(fixedHandle + 3*step);
		
		// The opposite handle moves to where the line through the dragged handle and the shared
		// end point meets its own line, so the two handles stay collinear through that end point.
		var newPt = GeoMath.intersect(
					new GeoMath.Line(m_Segments[fixedHandle].asPoint2d(), 
									 m_Segments[tmp1].asPoint2d()), 
					new GeoMath.Line(m_Segments[tmp2].asPoint2d(), 
									 m_Segments[tmp3].asPoint2d()));
		
		if (newPt != null) m_Segments[tmp2] = new Segment(newPt[0], m_Segments[tmp2].type);
	}
	
	
	private SegmentType segType(int h, int dir) {
		// Looking forward, the point's own type decides; looking back, the walk passes handles
		// until it reaches the start point of the preceding curve.
		if (dir > 0) return m_Segments[h].type;
		do { 
			h += dir; 
		} 
		while (m_Segments[wrap(h)].type == SegmentType.CONTROL_POINT);
		return m_Segments[wrap(h)].type;
	}
	
	public void addjustHandle(int handle, Point2d diff) {
		if (handle < 0) return;
		// For an end point the handles are realigned using the old positions and the point is
		// moved afterwards; for a control point it moves first so its new position drives the
		// opposite handle.
		if (m_Segments[handle].type  != SegmentType.CONTROL_POINT) {
			intersect(handle, -1, diff);
			intersect(handle,  1, diff);
			moveHandle(handle, diff);
		} else {
			moveHandle(handle, diff);
			intersect(handle, -1);
			intersect(handle,  1);
		}
	}

	
	@Override
	public void setHandles(Point2d[] transformedPoints, int handle) {
		aboutToChange(this);
		var segs = new Segment[m_Segments.length];
		System.arraycopy(m_Segments, 0, segs, 0, segs.length);
		m_Segments = segs;
		
		// A negative handle index only copies the array and sends the change notifications.
		if (handle < 0) ;
		else {
			// The offset is the target position minus the current one.
			addjustHandle(handle, transformedPoints[handle].substract(
				new Point2d(m_Segments[handle].x, m_Segments[handle].y)));
		}
		shapeChanged();
		hasChanged(this);
	}
	
	@Override
	public Point2d[] getHandles(CoordinateSystem cs) {
		var l  = m_Segments.length;
		if (l < 1) return new Point2d[0];
		// There is one handle per stored point, with the same index, which setHandles relies on.
		var handles = new Point2d[l];
		for(var i = 0; i < l; ++i) {
			handles[i] = m_Segments[i].asPoint2d();
		}
		return handles;
	}

	public static String getNameStatic() { return "Spline"; }
	@Override
	public String getName() { return getNameStatic(); }

	@Override
	public void transform(Transform2d t, TransformMode mirror, boolean copy, boolean ipp) {
        // With ipp true the caller handles the change notifications.
        if (ipp == false) aboutToChange(this);
        
        var segs = new Segment[this.m_Segments.length];
        for(var i = 0; i < this.m_Segments.length; ++i) {
        	segs[i] = new Segment(t.transform(m_Segments[i].asPoint2d()), m_Segments[i].type);
        }
        
        m_Segments = segs;

        shapeChanged();
        if (ipp == false) hasChanged(this);
    }
	
	
	@Override
    public boolean isClosedPath() { return m_IsClosed; }
	
    public Point2d getCenter(Point2d reference) { return null; }
    
	@Override
    public Point2d snapToPoint(SnapMode mode, Point2d referencePt, CoordinateSystem cs, boolean snapToAll, ColoredImage[] snapIndicator) {
	
		Point2d[] points = null;
		var ac = m_Segments.length;
		switch(mode) {
		case SNAP_TO_CENTER:
			// Midpoints of straight chords between neighbouring points, not of the curves.
			// Example: 3 points on an open path give 2 midpoints; on a closed path a third one is
			// added between points 2 and 0.
			var l = (this.isClosedPath()) ? ac : Math.max(ac - 1, 0);
			points = new Point2d[l];
			for(var i = 0; i < l; ++i) {
				var p1 = m_Segments[i % ac].asPoint2d();
				var p2 = m_Segments[(i + 1) % ac].asPoint2d();
				
				points[i] = cs.toUCS(new Point2d((p1.x + p2.x)/2.0, (p1.y+p2.y)/2.0));
			}
			break;
		case SNAP_TO_END:
			// Every stored point can be snapped to, control points included.
			points = new Point2d[ac];
			for(var i = 0; i < ac; ++i) {
					points[i] = cs.toUCS(m_Segments[i].asPoint2d());
			}
			break;
		default:
			// Only the centre and end modes are handled; any other mode throws.
			throw new RuntimeException("UNIMPLEMENTED SnapMode");
		}

		return GeoMath.findNearest(referencePt, points);
	}
    
    @Override
    public Shape getShape() {
		
    	// Control passes point to point: each case moves i to the index where the next stretch
    	// starts.
    	var gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, m_Segments.length);

		if (m_Segments.length > 0) {
			
	        int i = 0;
	        int startIndex = 0;
	        int l = m_Segments.length;
	        
	        // The path starts at the first point, whatever its type.
	        gp.moveTo((float) m_Segments[i].x, (float) m_Segments[i].y);
	        i = 0;
	        m_Length = 0.0;
			try {
		        while(i < l) {
		        	startIndex = i;
		        	switch (m_Segments[i].type) {
					case LINEAR_SEGMENT:
						++i;
						// Draws to the next point; on an open path a LINEAR_SEGMENT last point
						// indexes past the end and drops into the catch below.
						gp.lineTo((float)m_Segments[i].x, (float)m_Segments[i].y);
						m_Length += m_Segments[i-1].asPoint2d().distance(m_Segments[i].asPoint2d());
						break;
					case CONTROL_POINT:
						i++;
						break;
					case QUADRATIC_SEGMENT: 
						// Adds subdivide's result for the curve from i through its handle to the
						// end point, which on a closed path can wrap to point 0.
						m_Length += subdivide(null,new QuadCurve2D.Double(
							m_Segments[i+0].x, m_Segments[i+0].y,
							m_Segments[i+1].x, m_Segments[i+1].y,
							m_Segments[wrap(i+2)].x, m_Segments[wrap(i+2)].y));	
						// After a curve, i rests on its end point, which then starts the next
						// stretch; if that end point wrapped to 0, i reaches l and the loop stops.
						i++; 
						float cX = (float)m_Segments[i].x;
						float cY = (float)m_Segments[i].y;
						// consume the closing point of the quadbezier
						gp.quadTo(cX, cY, (float)m_Segments[wrap(++i)].x, (float)m_Segments[wrap(i)].y);
						break;
					case CUBIC_SEGMENT: 
						m_Length += subdivide(null,new CubicCurve2D.Double(
								m_Segments[i+0].x, m_Segments[i+0].y,
								m_Segments[i+1].x, m_Segments[i+1].y,
								m_Segments[i+2].x, m_Segments[i+2].y,
								m_Segments[wrap(i+3)].x, m_Segments[wrap(i+3)].y));	
						// Two handles at i+1 and i+2, with the end point at i+3.
						cX = (float)m_Segments[++i].x;
						cY = (float)m_Segments[i].y;
						float cX2 = (float)m_Segments[++i].x;
						float cY2 = (float)m_Segments[i].y;
						gp.curveTo(cX, cY, cX2, cY2, (float)m_Segments[wrap(++i)].x, (float)m_Segments[wrap(i)].y);
						break;
					case SPLINE_SEGMENT:
						// The Catmull-Rom run returns where its last point stands, or l when the
						// run reaches the end of the array.
						i = cacheLineSplineSegment(gp, i, l);
						break;
					}
		        }
			} catch (ArrayIndexOutOfBoundsException aio)
			{
				// An unfinished curve at the end of an open path has too few points; from the
				// start of that stretch, each remaining point is joined by a straight line
				// instead, and those lines add nothing to m_Length.
				for(int j = startIndex; j < m_Segments.length; j++) 
					gp.lineTo((float)m_Segments[j].x, (float)m_Segments[j].y);
			}

	        if (m_IsClosed) gp.closePath();
	        
		}
        
		return gp;
	}

	@Override
	public void write(DraftDocumentWriter writer) throws IOException {
		
		// The keys written here are the ones parse reads back.
		writer.object();
		writer.key("type").value("spline");
		writer.key("vid").value(1.0);
		
		writer.key("layer").value(m_Layer);
		writer.key("linestyle").value(m_LineStyle);
		writer.key("loop").value(m_IsClosed);
		writer.key("segments");
		writer.array();
		for(var i = 0; i < m_Segments.length; ++i) m_Segments[i].write(writer);
		writer.endArray();
		writeArrows(writer);
		writer.endObject();
	}

	@Override
	public boolean parse(String key, DraftDocumentReader jp) throws IOException 
	{
		var r = true;
		// The version value is read and thrown away.
		if ("vid".equals(key)) jp.parseLong();
		else if ("layer".equals(key)) m_Layer = jp.parseLayerRef();
			else if ("linestyle".equals(key)) m_LineStyle = jp.parseLineStyleRef();
				else if ("loop".equals(key)) m_IsClosed = jp.parseBoolean();
					else if ("segments".equals(key)) {
						jp.expect('[');
						while(jp.curChar() != ']') {
							var s = new Segment();
							if (s.parse(jp)) {
								// An object built with the no-arg constructor has no array yet;
								// each parsed segment grows the array by one.
								if (m_Segments == null) m_Segments = new Segment[0];
								var segs = new Segment[m_Segments.length + 1];
								System.arraycopy(m_Segments, 0, segs, 0, m_Segments.length);
								m_Segments = segs;
								m_Segments[m_Segments.length-1] = s;
							}
							// A segment whose parse returns false is skipped without stopping the
							// array.
							jp.expectCommaOr(']');
						}
						jp.expect(']');
					} else r = false;
		return r;
	}

	@Override
	public void initPropertyEditor(tallaVanDocument doc, PropertiesPanel pp) 
	{
		pp.addLabel(getName());
		// Changing the closed flag notifies listeners but does not call shapeChanged.
		pp.addCheckbox("Closed line", new ShapeProperty.Accessor() {
			@Override
			public Object getValue() { return m_IsClosed; }

			@Override
			public void setValue(Object newValue) { aboutToChange(Spline.this); m_IsClosed = (boolean)newValue; hasChanged(Spline.this); }
		}, ShapeProperty.PropertyType.B);
		
		for(var i = 0; i < m_Segments.length; ++i)
		{
			// A fresh final copy is taken for each point, so each accessor reads and writes its
			// own point.
			final var segIndex = i;
			var p = new ShapeProperty.Accessor() {

				@Override
				public Object getValue() 
				{
					return new Point2d(m_Segments[segIndex].x, m_Segments[segIndex].y);
				}

				@Override
				public void setValue(Object newValue) 
				{
					var p2d = (Point2d)newValue;
					// Keeps the point's type and goes through setPoint, so the change is notified.
					setPoint(segIndex, new Segment(p2d.x, p2d.y, m_Segments[segIndex].type));
				}
				
			};
			
			pp.addEntryField("X" + i, p, ShapeProperty.PropertyType.X);
			pp.addEntryField("Y" + i, p, ShapeProperty.PropertyType.Y);
		}
	}

	
	
}
