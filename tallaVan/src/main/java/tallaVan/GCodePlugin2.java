package tallaVan;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.TextPrimitive;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.io.File;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.text.DefaultStyledDocument;

public class GCodePlugin2 {

	double m_TorchOnDelay;
	double m_TorchUpVelo;
	double m_TorchDownVelo;
	double m_LineEndTolerance;
	String m_CoordinateFormat;
	String m_Prologue;

	/** split each axis to N cells */
	private static int N = 100; 

	tallaVanDocument m_Document;

	private Extents m_Extents;
	
	private double m_ToolDiameter = 1.25;

	/** used tool number that is inserted into G-codes */
	private int m_ToolNumber = 1;

	private double m_MinimumRadius = 2;

	private double m_Feedrate = 1.25;

	private double m_UnitSize = 1;

	private boolean m_InsertPause;

	private boolean m_OutputSpindleControl = true;

	private boolean m_OutputComments = true;

	/** look up table of segments by the cell of their end points */
	private LinkedList<Segment> [] LUT = new LinkedList [N*N];

	private boolean m_TorchON;

	private PrintWriter m_Output;

	private int m_LineNo = 0;

	private boolean m_InsertLineNumbers  = true;

	private double m_TorchUp = 3;

	private double m_TorchDown = 1.5;

	private double m_PathTolerance = 1;

	private boolean m_OutputToolCompensation = true;

	int cnt = 0;


	/** type or shape that can be converted to cutting paths */
	enum SegmentType { LINE, ARC, CIRCLE; }




	static class Extents {
		/** for floating point comparisions */
		double m_LineEndTolerance;
		/**
		 * Starts inverted so the first include sets both min and max. include only widens the
		 * bounds.
		 */
		double m_MinX = Double.MAX_VALUE;
		double m_MaxX = -Double.MAX_VALUE;
		double m_MinY = Double.MAX_VALUE;
		double m_MaxY = -Double.MAX_VALUE;

		public Extents(double lineEndTolerance) {
			m_LineEndTolerance = lineEndTolerance;
		}

		public void reset() {
			m_MinX = Double.MAX_VALUE;
			m_MaxX = -Double.MAX_VALUE;
			m_MinY = Double.MAX_VALUE;
			m_MaxY = -Double.MAX_VALUE;
		}
		public void include(Extents t) {
			if (t.m_MinX < m_MinX) m_MinX = t.m_MinX;
			if (t.m_MinY < m_MinY) m_MinY = t.m_MinY;
			if (t.m_MaxX > m_MaxX) m_MaxX = t.m_MaxX;
			if (t.m_MaxY > m_MaxY) m_MaxY = t.m_MaxY;
		}
		public void include(Point2d p)
		{
			double x =  p.x;
			if (x<m_MinX) m_MinX=x;
			if (x>m_MaxX) m_MaxX=x;
			double y =  p.y;
			if (y<m_MinY) m_MinY=y;
			if (y>m_MaxY) m_MaxY=y;
		}

		/** check if boundaries of given objects overlap */
		public boolean dontOverlap(Extents t) {
			// True only when the boxes are apart by more than the tolerance on some axis. Touching
			// boxes count as overlapping.
			if (m_MaxX+m_LineEndTolerance < t.m_MinX) return true;
			if (m_MaxY+m_LineEndTolerance < t.m_MinY) return true;
			if (t.m_MaxX+m_LineEndTolerance < m_MinX) return true;
			if (t.m_MaxY+m_LineEndTolerance < m_MinY) return true;
			return false;
		}
		/** check if point is inside of boundaries */
		public boolean contains(Point2d p) {
			double x =  p.x;
			double y =  p.y;
			if (x < m_MinX) return false;
			if (y < m_MinY) return false;
			if (x > m_MaxX) return false;
			if (y > m_MaxY) return false;
			return true;
		}
	}




	/**
	 * A single cutting element (line, arc or circle) converted
	 * from the source shapes.
	 */
	static class Segment extends Extents {
		public static int m_IDs = 1;
		
		int m_ID = m_IDs++;


		SegmentType m_Type;

		/** used for LINE segments, otherwise null */
		GeoMath.Line m_Line;

		/** used for ARC and CIRCLE segments, otherwise null */
		GeoMath.Circle m_Circle;

		double m_StartAngle;

		double m_ArcAngle;

		/** entry point for CNC machine (depends on the direction) */
		Point2d m_EndPoint1;
		/** exit point for CNC machine (depends on the direction) */
		Point2d m_EndPoint2;
		/** indicates that this segment has been used */
		boolean m_Connected;
		/**
		 * Some small segments are too small to drawn, these are marked with this
		 * to avoid operations on these segments
		 */
		boolean m_ZeroSegment;

		public Segment(Point2d p1, Point2d p2, double lineEndTolerance) {
			super(lineEndTolerance);
			m_Type = SegmentType.LINE;
			m_Line = new GeoMath.Line(p1, p2);
			updateCache();
		}

		public Segment(Point2d c, double r, double startAngle, double arcAngle, double lineEndTolerance) {
			super(lineEndTolerance);

			m_Type = SegmentType.ARC;
			m_StartAngle = startAngle;
			m_ArcAngle = arcAngle;
			m_Circle = new GeoMath.Circle(c.x, c.y, r);
			updateCache();
		}

		public Segment(Point2d c, double r, double lineEndTolerance) {
			super(lineEndTolerance);
			m_Type = SegmentType.CIRCLE;
			m_Circle = new GeoMath.Circle(c.x, c.y, r);
			updateCache();
		}

		public String toString() {
			if (m_Type==SegmentType.LINE) return "LINE "+m_ID+" "+ m_EndPoint1+" "+m_EndPoint2;
			if (m_Type==SegmentType.ARC) return "ARC "+m_ID+" "+m_EndPoint1+" "+m_EndPoint2;
			if (m_Type==SegmentType.CIRCLE) return "CIRCLE "+m_ID+" "+m_EndPoint1+" "+m_EndPoint2;
			return null;
		}

		
		/** Update min/max extents and first/last points */
		public void updateCache()
		{
			if (m_Type==SegmentType.LINE)
			{
				m_EndPoint1 = m_Line.getP1();
				m_EndPoint2 = m_Line.getP2();
				
				include (m_EndPoint1);
				include (m_EndPoint2);
			}
			else if (m_Type==SegmentType.ARC) 
			{
				double r = m_Circle.getRadius();
				Point2d c = m_Circle.getCenter();
				
				double angle =  m_StartAngle;
				m_EndPoint1 = new Point2d(c.x + r*Math.cos(angle), c.y + r*Math.sin(angle));
				angle =  m_StartAngle + m_ArcAngle;
				m_EndPoint2 = new Point2d(c.x + r*Math.cos(angle), c.y + r*Math.sin(angle));
				
				include (m_EndPoint1);
				include (m_EndPoint2);
				// Adds the axis extremes the arc passes, so the bounds cover its bulge. An arc
				// from -45 to 45 degrees with r 1 at the origin reaches (1,0), so MaxX is 1, not
				// 0.707.
				for (int i=0;i<4;i++)
				{
					angle = (i*Math.PI/2);
					if (GeoMath.arcContains(m_StartAngle, m_ArcAngle, angle))
					{
						angle =  i*Math.PI/2;
						include (new Point2d(c.x + r*Math.cos(angle), c.y + r*Math.sin(angle)));
					}
				}
			}
			else if (m_Type==SegmentType.CIRCLE)
			{
				for (int i=0;i<4;i++)
				{
					double r = m_Circle.getRadius();
					Point2d c = m_Circle.getCenter();
					double angle =  i*Math.PI/2;
					include (new Point2d(c.x + r*Math.cos(angle), c.y + r*Math.sin(angle)));
				}
			}
		}

		/**
		 * Return first or last point of the segment. Do not return point from third
		 * creator function ie center of circle.
		 * 
		 * @param last_point if true then last point is returned
		 * @return end point for this segment
		 * @exception IllegalArgumentException on other than LINE/ARC
		 */
		public Point2d getEndPoint(boolean last_point) {
			if (m_Type==SegmentType.LINE || m_Type==SegmentType.ARC) 
				return last_point ? m_EndPoint2 : m_EndPoint1;
			throw new IllegalArgumentException("only LINE/ARC supported, got  "+m_Type);
		}

		/**
		 * Return the exit unit vector from the end of this segment
		 * @return unit vector that represent the tangent at the END of the segment
		 * @exception IllegalArgumentException on other than LINE/ARC 
		 */
		public Point2d getExitVector() {
			if (m_Type==SegmentType.LINE) return GeoMath.unitVector(getEndPoint(true).substract(getEndPoint(false)));
			if (m_Type==SegmentType.ARC)
			{
				double x2 = Math.cos(m_StartAngle + m_ArcAngle );
				double y2 = Math.sin(m_StartAngle + m_ArcAngle );
				// The tangent is perpendicular to the radius: (-sin, cos) for a positive arc
				// angle. At angle 0 that is (0,1), and the negative direction gives (0,-1).
				if (m_ArcAngle>0) return new Point2d(-y2, x2);
				return new Point2d(y2, -x2);
			}
			throw new IllegalArgumentException("only PieceType.LINE supported, got "+m_Type);
		}

		/**
		 * Return the entry unit vector to the start of this segment
		 *
		 * @return unit vector that represent the tangent at the beginning of the segment
		 * @exception IllegalArgumentException on other than LINE/ARC 
		 */
		public Point2d getEntryVector() {
			if (m_Type==SegmentType.LINE) return GeoMath.unitVector(m_Line.getP2().substract(m_Line.getP1()));
			if (m_Type==SegmentType.ARC)
			{
				double x2 = Math.cos(m_StartAngle);
				double y2 = Math.sin(m_StartAngle);
				if (m_ArcAngle>0) return new Point2d(-y2, x2);
				return new Point2d(y2, -x2);
			}
			throw new IllegalArgumentException("only PieceType.LINE/ARC supported, got "+m_Type);
		}

		/** Swap the direction of this segment  */
		public void swap() {
			// swap entry point with exit point
			Point2d t = m_EndPoint1;
			m_EndPoint1 = m_EndPoint2;
			m_EndPoint2 = t;

			if (m_Type==SegmentType.LINE)
			{
				double tmp = m_Line.x1;
				m_Line.x1=m_Line.x2;
				m_Line.x2=tmp;
				tmp = m_Line.y1;
				m_Line.y1=m_Line.y2;
				m_Line.y2=tmp;
			}
			else if (m_Type==SegmentType.ARC) 
			{
				// Start 0 with arc pi/2 becomes start pi/2 with arc -pi/2, covering the same
				// points in reverse.
				m_StartAngle = m_StartAngle+m_ArcAngle;
				m_ArcAngle = -m_ArcAngle;
			}
			else 
				throw new IllegalArgumentException("only PieceType.LINE/ARC supported, got "+m_Type);
		}

		/**
		 * Check if this segment connects to @param segment. If so then
		 * swap if needed (if connection to wrong point).
		 * 
		 * @param segment is considered to be connected if the end point coordinates are equal
		 * @param first_point denotes which end point of this segment is checked
		 * @return true if segment connects to other
		 */
		public boolean connectsTo(Segment segment, boolean first_point) 
		{
			// if connecting to itself then give false (a short straight segment)
			if (this==segment) return false;

			Point2d my_end_point = getEndPoint(first_point);

			// If the other segment meets with its matching end, it is swapped in place, so this
			// call can change the argument.
			if (equal(my_end_point, segment.getEndPoint(!first_point), m_LineEndTolerance)) 
				return true;

			if (equal(my_end_point, segment.getEndPoint(first_point), m_LineEndTolerance))
			{
				// other segment runs in the opposite direction
				segment.swap();
				return true;
			}
			return false;
		}		
	}



	static class Path extends Extents {
		private static int m_IDs = 1;
		int m_ID = m_IDs++;
		LinkedList<Segment> m_Path = new LinkedList<Segment>();

		/** indicates a 1st segment of the loop in path */
		int m_LoopStart=0;
		/** indicates a last segment of the loop in path */
		int m_LoopEnd=-1;
		/**
		 * The nesting is count of paths surrounding this path.
		 */
		int m_Nesting=0;
		/** true if the loop of this path runs clockwise */
		boolean m_CW;

		/** Indicates that no more child elements are accepted */
		boolean m_Final;

		/** Paths inside of this */
		LinkedList<Path> m_Children = new LinkedList<Path>();

		/** Enclosing (parent) path */
		Path m_Parent;


		public void output(LinkedList<Path> o) {
			// Children are added before this path, so inner paths always precede the path
			// surrounding them in the output.
			for (int i=0;i<m_Children.size();i++) m_Children.get(i).output(o);
			o.add(this);	
		}

		public void sortByX(){
			
			// Orders by first-point x, and falls back to y when x values differ by less than the
			// tolerance. With tolerance 0.001, x 10.0 and 10.0004 are compared by y.
			final Comparator<Path> comparator = new Comparator<Path>() {
				@Override
				public int compare(Path p1, Path p2) {
					double x1 = p1.getFirstPoint().x;
					double y1 = p1.getFirstPoint().y;
					double x2 = p2.getFirstPoint().x;
					double y2 = p2.getFirstPoint().y;


			        double d = x1 - x2;
			        if( Math.abs(d) < m_LineEndTolerance)
			        {
		        		d = y1 - y2;
		        		if( Math.abs(d) <m_LineEndTolerance) 
		        			return 0;
			        }
			        return (int)Math.signum(d);
				}
		};
		Collections.sort(this.m_Children, comparator);
		for (int i=0;i<m_Children.size();i++) m_Children.get(i).sortByX();

		}

		public String toString()
		{
			return "ID="+m_ID+(isLoop() ? "(L)" : "(NL)");
		}
		
		/**  Indicates that this element is closed path */
		public boolean isLoop( )
		{
			if (m_LoopEnd>=m_LoopStart) return true;
			return false;
		}

		public Path(double lineEndTolerance) {
			super(lineEndTolerance);
		}

		public void reverse() {
			System.out.println("REVERSE PATH "+this);
				
			
			LinkedList<Segment> old = m_Path;
			m_Path = new LinkedList<Segment>();
			for (Segment seg : old) {
				seg.swap();
				m_Path.addFirst(seg);
			}

		}

		/** return distance to closest */
		public double findClosest(Path[] tmp, Point2d p, double d) {
			// Among leaf paths not marked final, a deeper nesting wins first, then a loop over an
			// open path, then the shorter distance to p. tmp[0] carries the current best between
			// recursive calls.
			double r = d;

			if (m_Children.size()>0)
			{
				for (Path path : m_Children)
				{
					r = path.findClosest(tmp, p, r);
				}						
			}
			else
			{
				if (m_Final) return r;
				
				double d2 = getFirstPoint().distance(p);
				if (tmp[0]!=null) { 
					if (m_Nesting!=tmp[0].m_Nesting)
					{
						if (m_Nesting>tmp[0].m_Nesting) { tmp[0] = this; r= d2; }
						return r;
					}
					boolean l1 = isLoop();
					boolean l2 = tmp[0].isLoop(); 
					if (l1!=l2) {
						if (l1 && !l2) 
						{
							tmp[0] = this; r = d2;
						}
						return r;
					}
				}
				if (d2<r) {
					d = d2;
					tmp[0]=this; r = d2;
				}
			}
			return r;
		}

		public Path findClosest(Point2d p) {
			Path tmp[]  = new Path[1];
			findClosest(tmp, p, Double.MAX_VALUE);
			return tmp[0];
		}

		public void setNesting(int n) {
			m_Nesting = n;
			for (Path path : m_Children)
			{
				path.setNesting(n+1);
			}
		}

		public void dumpHierachy(int level)
		{

			for (int i=0;i<level;i++) System.out.print("    ");
			System.out.print("path "+m_ID+" nesting "+m_Nesting+" (");
			for (Segment seg : m_Path)
			{
				System.out.print(" "+seg.m_ID);
			}
			System.out.println(")");
			for (Path path : m_Children) path.dumpHierachy(level+1);
			
														
		}

		public Point2d optimize(LinkedList<Path> o, Point2d p) {
			LinkedList<Path> tmp = new LinkedList<Path>();

			tmp.addAll(m_Children);
			while (!tmp.isEmpty()) {
				double min = Double.MAX_VALUE;
				Path pat = null;
				for (Path path : tmp) {
					double d = p.distance(path.getFirstPoint());
					if (d<min) {
						min = d; pat = path;
					}
				}
				tmp.remove(pat);
				p = pat.getLastPoint();
				o.add(pat);
			}

			return p;

		}
		public  Point2d getFirstPoint() {
			return m_Path.getFirst().getEndPoint(false);
		}
		public  Point2d getLastPoint() {
			return m_Path.getLast().getEndPoint(true);

		}


		public Point2d flatten(LinkedList<Path> o, Point2d p) {
			LinkedList<Path> tmp = new LinkedList<Path>();
			for (Path child : m_Children) {
				p = child.flatten(o, p);
			}

			o.add(this);

			Point2d new_p = m_Path.getFirst().getEndPoint(false);
			new_p = m_Path.getLast().getEndPoint(true);
			return p;

		}



		/** Insert given path into the hierarchy below this path */
		public boolean insertToHierachy(Path child) {
			for (Path p : m_Children) { if (p.insertToHierachy(child)) return true; }

			if (this.contains(child)) {
				m_Children.add(child); child.m_Parent = this; 

				LinkedList<Path> t = new LinkedList<Path>();
				// The new child is itself in m_Children, but contains(Path) is false for itself,
				// so it is never moved under itself. Siblings whose first point it encloses move
				// beneath it.
				for (Path p : m_Children) {
					if (child.contains(p)) {



						child.m_Children.add(p); p.m_Parent = child;
						t.add(p);
					}
				}
				for (Path p : t) m_Children.remove(p);
				return true;
			}
			return false;
		}


		public boolean isPoint() {
			if (m_Path.size()!=1) return false;
			Segment s = m_Path.getFirst();
			if (s.m_Type!=SegmentType.LINE) return false;
			if ( s.m_Line.length()>0) return false;
			return true;
		}

		public void dump() {
			System.out.println("DUMP PATH "+m_ID);
			System.out.println("   m_MinX "+m_MinX+" m_MaxX "+m_MaxX);
			System.out.println("   m_MinY "+m_MinY+" m_MaxY "+m_MaxY);

			for (Segment seg : m_Path)
			{
				System.out.println("   "+seg);
			}
		}
		/**
		 * Mark the given segment range as the loop of this path and
		 * determine the orientation of the loop.
		 * 
		 * @param start index of first segment of the loop
		 * @param end index of last segment of the loop
		 */
		public void setLoop(int start, int end)
		{
			m_LoopStart = start;
			m_LoopEnd = end;

			// The two extra points at 1/3 and 2/3 of each arc make the polygon follow the arc's
			// bulge. A loop of one closed arc then still has nonzero area.
			LinkedList<Point2d> polygon = new LinkedList<Point2d>();
			Segment last=null;
			for (int i=m_LoopStart; i<=m_LoopEnd;i++)
			{
				last = m_Path.get(i);
					polygon.add(last.m_EndPoint1);
				
				
				if (last.m_Type == SegmentType.CIRCLE) {
					System.out.println("Unexpected semgent type "+last.m_Type);
				}
				if (last.m_Type == SegmentType.ARC) {
					polygon.add(last.m_Circle.getCenter().add(new Point2d(last.m_Circle.r*Math.cos(last.m_StartAngle + (1.0/3.0)*last.m_ArcAngle ),
							last.m_Circle.r*Math.sin(last.m_StartAngle + (1.0/3.0)*last.m_ArcAngle ))));
					polygon.add(last.m_Circle.getCenter().add(new Point2d(last.m_Circle.r*Math.cos(last.m_StartAngle + (2.0/3.0)*last.m_ArcAngle ),
							last.m_Circle.r*Math.sin(last.m_StartAngle + (2.0/3.0)*last.m_ArcAngle ))));
				}

			}
			polygon.add(last.m_EndPoint2);

			/**
			 * Define the shape orientation. If area results positive
			 *  value then polygon with be in CCW shape, if value is
			 *  negative then shape is CW
			 */
			double value = 0;
			// Shoelace sum, twice the signed area. The square (0,0),(1,0),(1,1),(0,1) gives 2, so
			// it is CCW and m_CW stays false. The closing point repeats the start and adds
			// nothing.
			final int n = polygon.size();
			for (int i = 0; i < n; ++i) {
				final int j = (i + 1) % n;
				value += polygon.get(i).x * polygon.get(j).y;
				value -= polygon.get(i).y * polygon.get(j).x;
			}
			m_CW = value<0;

		}
		
		public void add(Segment s ) { m_Path.add(s); include(s); }
		/**
		 * Puts the segment at the front of m_Path. connect() uses it while following a segment's
		 * start point.
		 */
		public void addLast(Segment s ) { m_Path.addFirst(s); include(s); }
		/**
		 * Appends to m_Path. connect() uses it while following a segment's end point.
		 */
		public void addFirst(Segment s ) { m_Path.addLast(s); include(s); }

		/**
		 * true if path is enclosed by THIS path. Checks only on
		 * first point if that is enclosed
		 */
		public boolean contains(Path child)
		{
			// Identity check needed by insertToHierachy, which tests a new child against a list
			// that already holds it.
			if (child==this) return false;
			return contains(child.m_Path.getFirst().getEndPoint(false));

		}


		/**
		 * Keeps a circle intersection only when it lies on the arc's side of its chord, comparing
		 * the sign of the projection onto the chord normal with the arc direction. It must also
		 * lie to the right of the query x.
		 */
		private static boolean test(double x1, Point2d p, Segment s)
		{
			Point2d p1 = p.substract(s.m_EndPoint1);
			Point2d p2 = s.m_EndPoint2.substract(s.m_EndPoint1);

			p2 = GeoMath.orthoVector(p2);

			// project
			double a =  p1.x*p2.x+p1.y*p2.y;

			if (Math.signum(s.m_ArcAngle) == Math.signum(a)) return false;

			return x1 < p.x;

		}

		/**
		 * Check if point is within the loop of this path. Uses ray
		 * casting because shape is not known to be convex. Lines are
		 * checked directly, arcs are intersected with the ray.
		 */
		public boolean contains(Point2d p) 
		{
			// Quick reject on the bounding box, without tolerance.
			if (!super.contains(p)) return false;

			double x = p.x;
			double y = p.y;

			// define ray with y = constant
			GeoMath.Line ray = new GeoMath.Line(x, y, 1.0f+x, y);

			// counter for odd and even count of elements
			int e = 0;
		
			int end = m_LoopEnd - m_LoopStart;

			int i=0;
			for (Segment seg : m_Path)							
			{
				if (i>=m_LoopStart && i<=m_LoopEnd)
				{
					if (seg.m_Type == SegmentType.LINE)
					{
						Point2d p1 = seg.getEndPoint(false);
						Point2d p2 = seg.getEndPoint(true);

						// The edge straddles the ray's y, half open so a shared vertex counts
						// once, and the crossing x lies right of the query point.
						if ((p2.y>y) !=(y< p1.y ) && (x < (p1.x - p2.x) * (y - p2.y) / (p1.y - p2.y) + p2.x)) 
							e++;


					}
					else if (seg.m_Type == SegmentType.ARC)
					{
						Point2d a[] = GeoMath.intersect(seg.m_Circle, ray);

						if (a!=null)
						{
							for (int j=0;j<a.length;j++)
							{
								if (test(x, a[j], seg))
									e++;
							}

						}
					}
					else 
						throw new IllegalArgumentException("Only LINE/ARC allowed here");	
				}
				i++;
				
			}
			// An odd crossing count means inside. Open paths have an empty loop range, so they
			// never contain a point.
			return (e & 1) == 1;
		}

	}

	private static class Group extends Extents {
		private static int m_IDs = 1;
		LinkedList<Path> m_Paths = new LinkedList<Path>();
		int m_ID = m_IDs++;

		public Group(double lineEndTolerance) {
			super(lineEndTolerance);
		}

		public void add(Path path) { m_Paths.add(path); include(path); }
		public void add(int i, Path path) { m_Paths.add(i, path); include(path); }
		public void addLast(Path path) { m_Paths.addLast(path); include(path); }
		public Path getLast() { return m_Paths.getLast(); }
		public Path getFirst() { return m_Paths.getFirst(); }
	}

	/**
	 * Maps a point to its LUT cell over the current m_Extents, with N cells per axis. With MinX 0,
	 * MaxX 50 and x 12.3 the column is (int)(100*12.3/50) = 24. With row 7 the index is 24+100*7 =
	 * 724. Points outside the extents are clamped to the border cells.
	 */
	private int index(Point2d p) {
		int x = (int)( N * (p.x - m_Extents.m_MinX) / (m_Extents.m_MaxX-m_Extents.m_MinX));
		if (x<0) x=0;
		if (x>=N) x=N-1;
		int y = (int)( N * (p.y - m_Extents.m_MinY) / (m_Extents.m_MaxY-m_Extents.m_MinY));
		if (y<0) y=0;
		if (y>=N) y=N-1;
		return x+N*y;
	}




	/**
	 * Convert primitive shapes to cutting segments.
	 * 
	 * @param tt mm/px, inch/px translations that are pre applied into coordinates
	 * @param shapes will be converted to segments
	 * @param a output is appended to this
	 * @param size holds the min and max values of source shapes
	 */
	private void formSegments(Transform2d tt, Iterable<DraftShape> shapes, LinkedList<Segment> a, Extents size)
	{
		// reset IDs
		Path.m_IDs = 0;
		for (DraftShape shape : shapes)
		{
			// bypass unvisible layers
			if (shape.getLayer() != null && !shape.getLayer().isVisible())
				continue;
			
			if (shape instanceof LineShape) {
				LineShape line = (LineShape) shape;
				int n = line.getPointCount();
				boolean closed = line.isClosedPath();
				n += closed ? 1 : 0;
				// A closed polyline adds one extra segment, wrapping to point 0. Four closed
				// points give four segments, the last from point 3 to point 0. Zero-length pieces
				// are skipped.
				for (int i=0; i< n-1; i++) {
					Point2d p1 = tt.transform(line.getPoint(i));
					Point2d p2 = tt.transform(line.getPoint((i+1)%line.getPointCount()));

					if (equal(p1, p2,m_LineEndTolerance)) {
						System.out.println("...ignoring null lenght line segment: "+p1+" "+p2);
						continue;
					}

					System.out.println("Adding line segment: "+p1+" "+p2);
					Segment s = new Segment(p1, p2,m_LineEndTolerance);
					size.include(s);
					if (a!=null)
						a.add(s);
				}
			} else if (shape instanceof ArcShape) {
				ArcShape arc = (ArcShape) shape;
				Point2d c = tt.transform(arc.getCenter());
				double r = arc.getRadius();
				double angle = arc.getAngle();
			
				Point2d p2 = tt.transform(arc.getCenter().add(new Point2d(r*Math.cos(angle), r*Math.sin(angle))));
				

				double ar = arc.getArcAngle();
				// The radius is recomputed after transforming, so the scale applies. The start
				// angle is also measured in transformed coordinates.
				r = c.distance(p2);

				// Skips arcs whose radius or arc length, |angle|*r, is below the tolerance.
				if (r<m_LineEndTolerance || Math.abs(ar)*r<m_LineEndTolerance) {
					System.out.println("...ignoring too small arg segment: r="+r+" arc "+(ar*180/Math.PI)+ " (deg)");
					continue;
				}

				// a mirroring transform reverses the arc direction
				Segment s = new Segment(c, r, GeoMath.angle(c, p2), (tt.getType() & AffineTransform.TYPE_FLIP) != 0 ? -ar : ar,m_LineEndTolerance);
				size.include(s);
				if (a!=null)
					a.add(s);
			} else if (shape instanceof CircleShape) {
				CircleShape circle = (CircleShape) shape;
				double r = circle.getRadius();
				double angle = 0;
				// The radius is taken from the transformed point at angle 0, so the scale applies.
				Point2d p2 = tt.transform(circle.getCenter().add(new Point2d(r*Math.cos(angle), r*Math.sin(angle))));
				Point2d c = tt.transform(circle.getCenter());
				
				r = c.distance(p2);
				
				
				Segment s = new Segment(c, r, m_LineEndTolerance);
				size.include(s);
				if (a!=null)
					a.add(s);
			} else if (shape instanceof ShapeGroup) {
				formSegments(tt, (ShapeGroup) shape, a, size);
			}
		}
	}

	private static boolean equal(Point2d p1, Point2d p2, double possible_error) { 
		double dx = Math.abs(p1.x-p2.x);
		double dy = Math.abs(p1.y-p2.y);
		return  (dx < possible_error) && (dy < possible_error);
	}
	private double dot(Point2d p1, Point2d p2) { return p1.x*p2.x+p1.y*p2.y; }


	/**
	 * Make paths by connecting segments to the given segment, either
	 * at its beginning or its end, as long as end points match.
	 * @param s segment where connecting starts
	 * @param end denotes which end point of the segment is followed
	 * @param a set of other segments
	 * @param path path where segments are connected
	 */
	private void connect(Segment s, boolean end, LinkedList<Segment> a, Path path) {

		while (s!=null) {
			// mark as used
			s.m_Connected = true;


			// get Nth point

			Point2d p = s.getEndPoint(end);

			LinkedList<Segment> l = new LinkedList<Segment>();

			// look for connecting
			LinkedList<Segment> aa = LUT[ index(p) ];
			if (aa!=null)
			{
				for (Segment s2 : aa) 
				{
					// discard same token 

					if (s2 == s || s2.m_Connected) continue;

					// An arc whose ends coincide is a closed arc from a split circle. It is
					// oriented to continue the current tangent and ends this walk, since it
					// returns to its own start.
					if (s2.m_Type==SegmentType.ARC && equal(s2.m_EndPoint1, s2.m_EndPoint2,m_LineEndTolerance))
					{
						if (equal(p, s2.m_EndPoint2, m_LineEndTolerance)) {
							if (dot(s.getExitVector(), s2.getEntryVector())<0)
								s2.swap();

							if (end)
								path.addFirst(s2);
							else
								path.addLast(s2);
							s2.m_Connected = true;
							return;
						}
					}
					// The candidate is swapped so that its matching end meets p from the side
					// being extended. After the swap, its free end is the one followed next.
					if (equal(p, s2.m_EndPoint1, m_LineEndTolerance))
					{
						if (!end)
							s2.swap();
						if (!l.contains(s2))
							l.add(s2);
					}
					else if (equal(p, s2.m_EndPoint2, m_LineEndTolerance))
					{
						if (end)
							s2.swap();
						if (!l.contains(s2))
							l.add(s2);
					}
				}
			}

			// continue the loop if a connection is found
			if (l.size()>0)
			{
				Segment next = l.get(0);

				// TODO: Check that test is correct
				if (l.size()>2)
				{
					System.out.println("WARNING four way connection detected");
					for (Segment t : l) System.out.println("   "+t);
				}
				if (l.size()==2)
				{
					Segment segment_a = l.get(0);
					Segment segment_b = l.get(1);

					// compare entry vectors to exit vector and
					// follow smaller angle between tangents
					Point2d v1 = s.getExitVector();
					Point2d v2 = segment_a.getEntryVector();
					Point2d v3= segment_b.getEntryVector();

					if (dot(v1,v2)>dot(v1,v3)) next = segment_a; else next = segment_b;
				}
				if (end) path.addFirst(next);
				else path.addLast(next);
				s = next;
			} 
			else 
			{
				s = null;
			}

		}  // end of loop

	}



	/** find a segment that has single connection or has none */
	private Segment findSinglyConnectedSegment(LinkedList<Segment> a)
	{
		for (Segment seg : a)
		{
			// first_point records neighbours at getEndPoint(true), and last_point records
			// neighbours at getEndPoint(false).
			boolean first_point = false;
			boolean last_point = false;

			// look for connecting
			Point2d p = seg.getEndPoint(true);

			LinkedList<Segment> aa = LUT[index(p)];
			if (aa!=null)
			{
				for (Segment seg2 : aa) 
				{	
					if (seg==seg2) {
						continue;
					}
					if (equal(p,seg2.m_EndPoint1, m_LineEndTolerance)) first_point = true;
					else if (equal(p,seg2.m_EndPoint2, m_LineEndTolerance)) first_point = true;

				}
			}

			p = seg.getEndPoint(false);
			aa = LUT[index(p)];
			if (aa!=null)
			{
				for (Segment seg2 : aa) 
				{	
					if (seg==seg2) {
						continue;
					}

					if (equal(p,seg2.m_EndPoint1, m_LineEndTolerance)) last_point = true;
					else if (equal(p,seg2.m_EndPoint2, m_LineEndTolerance)) last_point = true;

				}
			}

			// Picks the first unused segment with at least one free end, so open paths start at a
			// loose end instead of midway.
			if (!first_point || !last_point)
			{
				// not yet connected
				if (!seg.m_Connected) 
				{
					// make the unconnected end the start of the segment
					if (last_point) seg.swap();
					return seg;

				}
			}
		}
		// all segment has been used
		return null;
	}

	long T0;
	long T00;


	private long lapTime()
	{
		// Returns the milliseconds since the previous call and restarts the lap.
		long t = T0;
		T0 = System.currentTimeMillis();
		return T0-t;
	}

	/**
	 * Generate G-codes from the current selection and write them
	 * to the given file.
	 */
	public void generateGCodes(
			String origin,
			double min_radius,
			boolean insert_pause,
			double feedrate,
			int tool_no,
			String fname, 
			tallaVanDocument document, 
			boolean output_spindle_control,
			boolean output_comments, 
			double unit_size,
			boolean output_tool_compensation, 
			double torch_up, double torch_down,
			double torch_on_delay,
			double torch_up_velo,
			double torch_down_velo, 
			double line_end_tolerance, String coordinate_format, String m_Prologue, double PathTolerance
	) {
		
	

		m_TorchUp = torch_up;
		m_TorchDown = torch_down;
		
		

		m_OutputToolCompensation = output_tool_compensation;
		m_PathTolerance = PathTolerance;
		
		
		
		m_OutputSpindleControl = output_spindle_control;
		m_OutputComments = output_comments;
		m_MinimumRadius = min_radius;
		m_Feedrate = feedrate;
		m_ToolNumber = tool_no;
		m_InsertPause = insert_pause;
		m_UnitSize = unit_size;
		// min_radius is in mm like the other lengths; the segments it is compared with are in output units
		min_radius /= unit_size;
		m_TorchOnDelay = torch_on_delay;
		m_TorchUpVelo = torch_up_velo;
		m_TorchDownVelo = torch_down_velo;
		m_LineEndTolerance = line_end_tolerance;
		m_CoordinateFormat = coordinate_format;
		this.m_Prologue = m_Prologue;
		
		// IDs are static counters shared by all runs and are reset before each pass.
		Segment.m_IDs = 1;
		
		this.m_Document = document;
		System.out.println("GCodePlugin.run()");

		T00 =  T0 = System.currentTimeMillis();


		// Collect all segments to this list 
		LinkedList<Segment> a = new LinkedList<Segment>();

		CoordinateSystem ucs = m_Document.getCoordinateSystem();
		// 72 px per inch. With unit_size 1, 100 px is 100*25.4/72 = 35.28 mm.
		double px2mm = 25.4/m_UnitSize/72;
		Transform2d scale = new Transform2d();

		scale.preConcatenate(ucs.getToUCSTransform());
		scale.preConcatenate(Transform2d.getScaleInstance(px2mm, px2mm));


		System.out.println("Forming segments...");
		m_Extents = new Extents(m_LineEndTolerance);
		Segment.m_IDs = 0;
		// This first pass only measures the extents needed for the origin shift. A null list means
		// no segments are kept.
		formSegments(scale, m_Document.getSelection(), null, m_Extents);

		Point2d origin_delta = new Point2d(0,0);


		// reorder components for relative to correct corner
		if ("left_bottom".equals(origin))
		{
			// With MinX 12 and MinY -3 the shift is (-12, 3), moving the lower left corner to
			// (0,0). An unknown origin throws before any file is opened.
			origin_delta = new Point2d(-m_Extents.m_MinX, -m_Extents.m_MinY);
		}
		else if ("left_top".equals(origin))
		{
			origin_delta = new Point2d(-m_Extents.m_MinX, -m_Extents.m_MaxY);
		}
		else if ("right_bottom".equals(origin))
		{
			origin_delta = new Point2d(-m_Extents.m_MaxX, -m_Extents.m_MinY);
		}
		else if ("right_top".equals(origin))
		{
			origin_delta = new Point2d(-m_Extents.m_MaxX, -m_Extents.m_MaxY);
		}
		else if ("coordinate_system".equals(origin))
		{
			origin_delta = new Point2d(0, 0);
		}
		else throw new IllegalArgumentException("Origin specifier not recognized: "+origin);


		scale.preConcatenate(Transform2d.getTranslateInstance(origin_delta.x, origin_delta.y));

		m_Extents = new Extents(m_LineEndTolerance);
		Segment.m_IDs = 0;
		// The second pass builds the segments in final coordinates, and its extents are the ones
		// index() uses.
		formSegments(scale, m_Document.getSelection(), a, m_Extents);

		// small circles centered on a line end mark the start points of paths
		LinkedList<Segment> circles = new LinkedList<Segment>();

		// Only circles with radius up to min_radius whose centre exactly equals a line end count
		// as start markers. Such circles are removed from a and never cut.
		for (Segment segment1 : a )
		{
			if (segment1.m_Type != SegmentType.CIRCLE) continue;
			if (segment1.m_Circle.r > min_radius) continue;

			for (Segment segment2 : a)
			{
				if (segment2.m_Type != SegmentType.LINE) continue;
				if (segment1.dontOverlap(segment2)) continue;

				Point2d p = segment1.m_Circle.getCenter();
				if (p.equals(segment2.getEndPoint(false)) || p.equals(segment2.getEndPoint(true)))
				{
					circles.add(segment1); 
				}
			}
		}

		System.out.println("Number of start points found: "+ circles.size());
		for (Segment seg : circles) { a.remove(seg); }

		long t_forming = lapTime();



		// fix intersecting segments

		System.out.println("Splitting segments...");
		LinkedList<Segment> tmp = new LinkedList<Segment>();


		for (Segment segment1 : a )
			for (Segment segment2 : a)
			{
				if (segment1==segment2) continue;

				if (segment1.dontOverlap(segment2)) continue;

				if (segment1.m_Type == SegmentType.LINE)
				{
					switch(segment2.m_Type)
					{
					case LINE:				
					{
						Point2d [] intersection = GeoMath.intersect(segment1.m_Line, segment2.m_Line);
						if (intersection == null) continue;
						if (!segment1.m_Line.contains(intersection[0])) continue;
						if (!segment2.m_Line.contains(intersection[0])) continue;

						// Splits only a T junction: the intersection is at an end of segment1 but
						// not at an end of segment2. segment2 is replaced by two lines meeting at
						// that point. Only lines are split against lines or circles, never arcs.
						if ((equal(intersection[0], segment1.m_Line.getP1(), m_LineEndTolerance) || 
								equal(intersection[0], segment1.m_Line.getP2(), m_LineEndTolerance)) &&
								(!equal(intersection[0], segment2.m_Line.getP1(), m_LineEndTolerance) && 
										!equal(intersection[0], segment2.m_Line.getP2(), m_LineEndTolerance))) 
						{
							Segment split1 = segment2;
							// follow earlier splits of this line to the piece holding the point
							for (int k = 0; k + 2 < tmp.size(); k += 3)
							{
								if (tmp.get(k) != split1 || tmp.get(k + 2) == null) continue;
								split1 = tmp.get(k + 1).m_Line.contains(intersection[0]) ? tmp.get(k + 1) : tmp.get(k + 2);
							}
							if (equal(intersection[0], split1.m_Line.getP1(), m_LineEndTolerance) || 
									equal(intersection[0], split1.m_Line.getP2(), m_LineEndTolerance)) continue;
							Segment split2 = new  Segment(split1.m_Line.getP1(), intersection[0],m_LineEndTolerance);
							Segment split3 = new  Segment(intersection[0], split1.m_Line.getP2(),m_LineEndTolerance);
							tmp.add(split1);
							tmp.add(split2);
							tmp.add(split3);
						}

					}
					break;
					case CIRCLE: 
					{
						Point2d [] intersection = GeoMath.intersect(segment1.m_Line, segment2.m_Circle);
						if (intersection == null) continue;

						Point2d seg1 = null;
						// Keeps an intersection that lies on segment1 and coincides with one of
						// its ends.
						for (int i=0;i<intersection.length;i++)
						{
							if (segment1.m_Line.contains(intersection[i]))
							{
								if (equal(segment1.m_Line.getP1(), intersection[i], m_LineEndTolerance)) seg1 = intersection[i];
								if (equal(segment1.m_Line.getP2(), intersection[i], m_LineEndTolerance)) seg1 = intersection[i];
								// NOTE: does not to check matching on seg2
							}
						}
						if (seg1==null) continue;

						if (tmp.contains(segment2)) continue;
						Segment split1 = segment2;
						Point2d S = segment2.m_Circle.getCenter();
						// The circle becomes a closed arc starting at the touching point, so both
						// its ends coincide with the line end and can be connected. The third slot
						// stays null.
						Segment split2 = new  Segment(S, segment2.m_Circle.getRadius(), GeoMath.angle(S, seg1), 2*Math.PI,m_LineEndTolerance);

						tmp.add(split1);
						tmp.add(split2);
						tmp.add(null);
					}
					}
				}

			}
		System.out.println("Number of lines to split  found: "+ tmp.size());

		// tmp holds triples: the segment to drop, its first replacement, then a second replacement
		// or null. Every place that queues a split must add exactly three entries, or this loop
		// pairs the wrong items.
		while (!tmp.isEmpty()) {

			a.remove(tmp.removeFirst());
			a.add(tmp.removeFirst());
			Segment s = tmp.removeFirst();
			if (s!=null)
				a.add(s);
		}

		long t_splitting = lapTime();

		System.out.println("Splitting orphan cirlcles...");

		LinkedList<Segment> tmp2 = new LinkedList<Segment>();
		LinkedList<Segment> tmp3 = new LinkedList<Segment>();

		// Circles larger than min_radius become closed arcs starting at angle 0. Smaller ones are
		// removed here and later emitted as single points.
		for (Segment segment : a )
		{
			if (segment.m_Type == SegmentType.CIRCLE)
			{
				if (segment.m_Circle.getRadius() > min_radius)
				{
					Segment split1 = segment;
					Segment split2 = new Segment(segment.m_Circle.getCenter(), segment.m_Circle.getRadius(), 0, 2*Math.PI,m_LineEndTolerance);
					tmp2.add(split1); tmp2.add(split2);
				} else
					tmp3.add(segment);
			}


		}
		while (!tmp2.isEmpty()) {
			a.remove(tmp2.removeFirst());
			a.add(tmp2.removeFirst());
		}
		for (Segment s : tmp3)
		{
			a.remove(s);
		}


		lapTime();

		System.out.println("Forming lookup table...");

		// Each end point is registered in the cells of its 3x3 neighbourhood, shifted by the
		// tolerance. An end near a cell border is then still found from a point within tolerance
		// on the other side. Cells depend on m_Extents, so the table must be built after the
		// second formSegments pass.
		for (Segment segment : a )
		{
			for (int i = -1; i <= +1; i++)
				for (int j = -1; j <= +1; j++)
				{
					double x0 = i*m_LineEndTolerance;
					double y0 = j*m_LineEndTolerance;

					Point2d p = segment.getEndPoint(false);
					int ix = index(new Point2d(p.x+x0, p.y+y0));
					LinkedList<Segment> aa = LUT[ix];
					if (aa == null) LUT[ix] = aa = new LinkedList<Segment>();
					if (!aa.contains(segment))
						aa.add(segment);

					p = segment.getEndPoint(true);
					int ix2 = index(new Point2d(p.x+x0, p.y+y0));

					aa = LUT[ix2];
					if (aa == null) LUT[ix2] = aa = new LinkedList<Segment>();
					if (!aa.contains(segment))
						aa.add(segment);
				}

		}



		long t_lut=lapTime();


		// From here a holds only LINE and ARC segments. Circles were turned into closed arcs or
		// removed, and getEndPoint, swap and the tangent methods throw on CIRCLE.
		System.out.println("Forming paths...");
		// Store path in this list
		LinkedList<Path> paths = new LinkedList<Path>();

		// process loop
		while (!a.isEmpty())
		{
			// find segment that is not connected
			Segment segment = findSinglyConnectedSegment(a);

			// Every remaining segment has both ends connected, so it lies on a loop and any
			// segment can start it.
			if (segment==null)
			{
				// all segment has been used
				segment = a.getFirst();
			}

			a.remove(segment);

			// ignore stale elements
			if (segment.m_Connected) continue;


			// Now we know that at least one element is connected, initialize connector
			// to look for other elements
			Path path = new Path(m_LineEndTolerance);
			path.add(segment);

			// connect to itself From end to the beginning
			connect(segment, false, a, path);
			connect(segment, true, a, path);

			paths.add(path);

		}




		long t_paths = lapTime();

		System.out.println("Number paths formed: "+paths.size());



		// Paths ending on a start marker are reversed so they begin there. The match uses exact
		// equals, not the tolerance. This must run before loop detection, because setLoop stores
		// indices into the current m_Path order.
		while (!circles.isEmpty()) {

			Point2d s = circles.removeFirst().m_Circle.getCenter();

			for (Path path : paths)
			{
				if (path.getLastPoint().equals(s)) path.reverse();

			}
		}

		System.out.println("Detecting loops in paths...");
		nextPath:
		for (Path path : paths)
		{
			Segment segments[] = path.m_Path.toArray(new Segment[0]) ;

			// Records only the first pair i <= j where the start of segment i meets the end of
			// segment j. i == j covers a single closed arc.
			for (int i=0;i<segments.length;i++)
			{
				Point2d ii = segments[i].getEndPoint(false);
				for (int j=i;j<segments.length;j++)
				{
					Point2d jj = segments[j].getEndPoint(true);
					if (equal(ii, jj,m_LineEndTolerance))
					{
						path.setLoop(i,j);
						continue nextPath;
					}
				}
			}
		}

		long t_loops = lapTime();

		// small orphan circles are output as single points
		for (Segment segment : tmp3)
		{
			// A zero-length line marks the point. isPoint() recognises it and the path is never a
			// loop.
			Path path = new Path(m_LineEndTolerance);
			Point2d p = segment.m_Circle.getCenter();
			segment = new Segment(p, p, m_LineEndTolerance);
			path.add(segment);
			paths.add(path);
		}

		System.out.println("Perform nesting analyzes...");
		LinkedList<Path> nesting = new LinkedList<Path>();

		// The root accepts every path, so each path ends up under root or under the innermost loop
		// enclosing its first point.
		Path root = new Path(m_LineEndTolerance) {

			@Override
			public boolean contains(Path p) { return true; };
		};

		for (Path p : paths)
		{
			root.insertToHierachy(p);
		}

		// Starts at -1 so top-level paths get nesting 0, the paths directly inside them 1, and so
		// on.
		root.setNesting(-1);
		long t_nesting = lapTime();

		System.out.println("Minimizing moves...");
		Point2d p = new Point2d(0, 0);

		LinkedList<Path> aa = new LinkedList<Path>();

		root.sortByX();
		root.output(aa);

		long t_moves = lapTime();

		System.out.println("Generating cut paths...");
		System.out.printf(Locale.ENGLISH, "Execution times\n");
		System.out.printf(Locale.ENGLISH, "----------------------------\n");
		System.out.printf(Locale.ENGLISH, "Segment forming %7d msec\n", t_forming);
		System.out.printf(Locale.ENGLISH, "Splitting segs  %7d msec\n", t_splitting);
		System.out.printf(Locale.ENGLISH, "Forming lookup  %7d msec\n", t_lut);
		System.out.printf(Locale.ENGLISH, "Forming paths   %7d msec\n", t_paths);
		System.out.printf(Locale.ENGLISH, "Detectig loops  %7d msec\n", t_loops);
		System.out.printf(Locale.ENGLISH, "Nesting paths   %7d msec\n", t_nesting);
		System.out.printf(Locale.ENGLISH, "Minizing moves  %7d msec\n", t_moves);
		System.out.printf(Locale.ENGLISH, "----------------------------\n");
		System.out.printf(Locale.ENGLISH, "Total           %7d msec\n", (System.currentTimeMillis() - T00));

		outputGCode(fname, aa);
		System.out.println("Showing groups/paths...");
		double d = 2;

		Transform2d T = new Transform2d(scale);
		try {
			T.invert();
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}

	}

	void output(String cmd, String cmnt)
	{
		if (m_InsertLineNumbers)
		{
			// Numbers lines N00000, N00001, and so on across the whole file.
			m_Output.printf(Locale.ENGLISH, "N%05d ", m_LineNo++);
		}
		m_Output.println(cmd+(m_OutputComments? " ("+cmnt+")" : ""));
	}

	void outputPrologue()
	{
		String unit_name;
		// Exactly 1 selects mm. Any other unit size selects inch, and all lengths below are
		// divided by it.
		if (m_UnitSize==1)
		{
			output("G21", "mm units");
			unit_name = "mm";
		} else
		{
			output("G20", "inch units");
			unit_name  = "inch";
		}
		// With unit_size 25.4, a feedrate of 500 is written as 19.7.
		output(format("#1 = %.1f",  m_Feedrate /m_UnitSize), "Feedrate ["+unit_name+"/min]");
		
			
		output(format("#2 = %.3f",  m_PathTolerance /m_UnitSize), "Path tolerance ["+unit_name+"]");
		
		output(format("#3 = %.2f",  m_TorchDownVelo /m_UnitSize), "Torch down velocity ["+unit_name+"/min]");
		output(format("#4 = %.2f",  m_TorchUpVelo /m_UnitSize), "Torch up velocity ["+unit_name+"/min]");
		output(format("#5 = %.3f",  m_TorchOnDelay), "Torch ON delay [sec]");
		output(format("#6 = %.3f",  m_TorchUp /m_UnitSize), "Torch up Z  ["+unit_name+"]");
		output(format("#7 = %.3f",  m_TorchDown /m_UnitSize), "Torch down Z ["+unit_name+"]");

		output("G94", "units/min mode");
		output("G17", "XY plane");
		output(format("G40"), "Tool compensation off");
		output(format("T%d", m_ToolNumber), format("Select tool %d",m_ToolNumber ));
		// Forces the state to ON so that the following call sees a change and emits torch off and
		// torch up at program start.
		m_TorchON = true;

		// m_Prologue must be non-null. An empty string emits nothing.
		if (!m_Prologue.isEmpty())
		{
			output(m_Prologue, "Prologue");
		}
		outputSpindleOn(false, false);

	}


	void outputEpilogue()
	{
		output("M2", "End of program");
	}


	/**
	 * Replaces every "%f" with m_CoordinateFormat, then formats with Locale.ENGLISH for a '.'
	 * decimal point. With "%.3f", "G0 X%f Y%f" yields "G0 X12.500 Y3.000". "%.1f" is left
	 * untouched. m_CoordinateFormat must not contain "%f", or this loop never ends.
	 */
	String format(String format_str, Object ... args) 
	{
		int i;
		while ((i=format_str.indexOf("%f"))>=0)
		{
			format_str = format_str.substring(0,i)+m_CoordinateFormat+format_str.substring(i+2);
		}
		return String.format(Locale.ENGLISH, format_str, args);
	}

	void outputToolCompensation(double nesting)
	{
		if (!m_OutputToolCompensation) return;
		
		// Negative values select G41, positive G42, and zero emits nothing.
		if (nesting < 0) output(format("G41 D%d", m_ToolNumber), "Tool compensation left");
		if (nesting > 0) output(format("G42 D%d", m_ToolNumber), "Tool compensation right");
	}
	void outputPause()
	{
		output("M0", "Pause");
	}

	void outputSpindleOn(boolean m_ON, boolean point)
	{
		// Codes are emitted only on a state change, so repeated calls with the same state output
		// nothing.
		if (m_TorchON != m_ON)
		{
			if (m_ON) 
			{
				if (m_OutputSpindleControl)
				{
					output("M3", 	"Torch/spindle ON");
					output("G4 P#5"	, "Dwell / torch ON delay");
				}

				// points are not moved
				if (!point)
				{
					// A nonzero velocity moves Z with G1 at #3 in exact path mode, then restores
					// feedrate #1 and blending tolerance #2. Zero uses a rapid G0 instead.
					if (m_TorchDownVelo != 0)
					{
						output(format("F#3"), "Torch down velocity");
						output(format("G61"), "Exact path mode");	
						output(format("G1 Z#7"), "Torch down");
						output(format("F#1"), "Restore feedrate");
						output(format("G64 P#2", m_PathTolerance), "Restore path tolerance");
					} else
					{
						output(format("G0 Z#7"), "Torch down");
					}
				}
			}
			else
			{
				if (m_OutputSpindleControl)
					output("M5", "Torch/Spindle OFF");
				
				if (m_TorchUpVelo != 0)
				{
					output(format("F#4"), "Torch up velocity");
					output(format("G61"), "Exact path mode");	
					output(format("G1 Z#6"), "Torch up");
					output(format("F#1"), "Restore feedrate");
					output(format("G64 P#2", m_PathTolerance), "Restore path tolerance");
				} else
				{
					output(format("G0 Z#6"), "Torch up");
				}
				
				// Turn tool compensation off
				if (m_OutputToolCompensation) 	output(format("G40"), "Tool compensation off");
			}
			m_TorchON = m_ON;
		}

	}

	void outputRapidMoveToStart(Segment s, boolean point, double nesting)
	{
		Point2d p =  s.getEndPoint(false);
		output(format("G0 X%f Y%f",  p.x , p.y) , "Rapid move");
		// TODO: check if s.m_ZeroSegments causes tool compensation mismatch
		if ((nesting!=0) && !s.m_ZeroSegment && !point) 
		{ outputToolCompensation(nesting); }
		outputSpindleOn(true, point);
	}
	void outputLine(Segment s)
	{

		Point2d p = s.getEndPoint(true);
		output(format("G1 X%f Y%f",  p.x, p.y), "Linear cut");
	}

	void outputArc(Segment s)
	{
		Point2d p2 = s.getEndPoint(true);
		Point2d c = s.m_Circle.getCenter();
		Point2d c2 = c.substract(s.getEndPoint(false));
		output(format(((s.m_ArcAngle>0) ? "G3" : "G2") + " X%f Y%f I%f J%f", p2.x, p2.y, c2.x, c2.y), "Arc");

	}
	void outputCircle(Segment s)
	{

	}

	void outputSegment(Segment s)
	{

		if (s.m_Type == SegmentType.CIRCLE) { outputCircle(s); }
		else if (s.m_Type == SegmentType.LINE) { outputLine(s); }
		else if (s.m_Type == SegmentType.ARC) { outputArc(s); }
	}



	void outputGCode(String fname, List<Path> a)
	{

		try { m_Output = new PrintWriter(new File(fname));

		outputPrologue();

		for (Path path : a)
		{
			boolean ln = ((path.m_Nesting &1)==1);
			// Odd nesting inverts the loop direction. A CW loop at nesting 0 gives -diameter and
			// G41. A CW loop at nesting 1 gives +diameter and G42.
			double off = ((path.m_CW ^ ln )) ? - m_ToolDiameter : m_ToolDiameter;
			Segment prev = null;
			for (Segment s : path.m_Path)
			{
				if (prev == null) {
					// Only the first segment of a path triggers the rapid move, compensation and
					// torch on.
					outputRapidMoveToStart(s, path.isPoint(), off); 
					prev = s;
				}
				// Point paths get no cutting move, only the rapid move and torch on.
				if (!s.m_ZeroSegment && !path.isPoint())
					outputSegment(s);
			}
			outputSpindleOn(false, false);
			// A pause follows only paths at even nesting.
			if (path.m_Nesting%2==0 && m_InsertPause)
				outputPause();
		}
		outputEpilogue();

		m_Output.close();

		} catch (Exception e) { e.printStackTrace(); }

	}


	void labelSegmentEnds()
	{
		LinkedList<Segment> circles = new LinkedList<Segment>();
		int c = 0;
		for (Segment s : circles)
		{
			try {
				TextPrimitive shape = new TextPrimitive(s.getEndPoint(false));
				DefaultStyledDocument text = new DefaultStyledDocument();
				text.insertString(0, ""+c, null);
				shape.setStyledDocument(text);
			    m_Document.insertNewShape("HUUHAA", shape);
			    
			    shape = new TextPrimitive(s.getEndPoint(true));
				text = new DefaultStyledDocument();
				text.insertString(0, ""+(c+1), null);
				shape.setStyledDocument(text);
			    m_Document.insertNewShape("HUUHAA", shape);
			   
				c++;
			} catch (Exception e) { e.printStackTrace(); }
		}

	}

}
