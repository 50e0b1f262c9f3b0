/*
 * ShapeMath finds where draft shapes cross: straight or polyline shapes, arcs and circles.
 * calculateIntersections returns every crossing of two shapes, and calculateIntersection with a
 * link point returns the one nearest that point. Both first reorder the pair so a LineShape comes
 * first and an arc comes before a circle, then pass it to a private overload for that pair of
 * kinds. Pairs that match no overload fall back to intersecting the shapes' asLineSegments()
 * lists. Arcs are handled as their whole circles through asGeoMathCircle, so these methods do not
 * check an arc's angular extent. All members are static and keep no state.
 */
package geomath;

import jApp.Point2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

import java.util.LinkedList;

public class ShapeMath 
{
	/**
	 * Try to intersect a line and a line.
	 * @return Point of intersection.
	 */
	private static Point2d calculateIntersection(
		LineShape targetShape, 
		Point2d e_targetShape, 
		LineShape ghostShape, 
		Point2d e_ghostShape)
	{
		// Both segments are chosen with the same link point, since the public caller passes
		// linkPoint for each.
		GeoMath.Line targetx = targetShape.getSegment(e_targetShape);
		GeoMath.Line ghost = ghostShape.getSegment(e_ghostShape);
		Point2d[] points = GeoMath.intersect(targetx, ghost);
		// Only the first point is kept, and null means the two segments gave no intersection.
		if (points != null) return points[0];
		else return null;
	}
	
	/**
	 * Every segment of each shape is used, so later segments of a polyline are tested as well.
	 */
	private static Point2d[] calculateIntersection(
			LineShape targetShape, 
			LineShape ghostShape)
	{
		// The list overload returns an empty array rather than null when nothing is found.
		Point2d[] points = ShapeMath.calculateIntersection(
			targetShape.asLineSegments(), ghostShape.asLineSegments());
		// The empty result is turned into null so callers can test for null, as they do with the
		// curve overloads.
		return points.length == 0 ? null : points;
	}
		
	
	/**
	 * Every segment of the line shape is intersected with the circle.
	 */
	private static Point2d[] calculateIntersection(LineShape ghostShape, GeoMath.Circle circle)
	{
		LinkedList<Point2d> list = new LinkedList<Point2d>();
		// Points are gathered from every segment in order, and no per-segment containment test is
		// made here.
		for (GeoMath.Line ghost : ghostShape.asLineSegments())
		{
			Point2d[] points = GeoMath.intersect(ghost, circle);
			if (points != null)
				for (Point2d p : points)
					list.add(p);
		}
		// Null rather than an empty array signals that no segment met the circle.
		return list.isEmpty() ? null : list.toArray(new Point2d[0]);
	}
	
	/**
	 * Try to intersect a line and an arc.
	 * @return Point of intersection.
	 */
	private static Point2d calculateIntersection(Point2d e_targetShape, LineShape ghostShape, ArcShape targetShape)
	{
		// The link point picks the segment, and GeoMath.findNearest then chooses whichever circle
		// crossing lies closest to that point.
		GeoMath.Line ghost = ghostShape.getSegment(e_targetShape);
		Point2d[] points = GeoMath.intersect(ghost, targetShape.asGeoMathCircle());
		if (points != null)
			return GeoMath.findNearest(e_targetShape, points);
		return null;
	}
	
	private static Point2d[] calculateIntersection(
			LineShape ghostShape, 
			ArcShape targetShape)
		{
			// The arc is widened to its full circle, so crossings outside its sweep are returned
			// too.
			return calculateIntersection(ghostShape, targetShape.asGeoMathCircle());
		}
	
	/**
	 * Try to intersect a line and an circle.
	 * @return Point of intersection.
	 */
	private static Point2d calculateIntersection(Point2d e_targetShape, LineShape ghostShape, CircleShape targetShape)
	{
		GeoMath.Line ghost = ghostShape.getSegment(e_targetShape);
		Point2d[] points = GeoMath.intersect(ghost, targetShape.asGeoMathCircle());
		if (points != null)
			return GeoMath.findNearest(e_targetShape, points);
		return null;
	}

	private static Point2d[] calculateIntersection(
			LineShape ghostShape, 
			CircleShape targetShape)
		{
			return calculateIntersection(ghostShape, targetShape.asGeoMathCircle());
		}
	
	/**
	 * Try to intersect an arc and an arc.
	 * @return Point of intersection.
	 */
	private static Point2d calculateIntersection(Point2d e_targetShape, ArcShape ghostShape, ArcShape targetShape)
	{
		// When the circles cross twice, the link point decides which crossing is returned.
		Point2d[] points = GeoMath.intersect(ghostShape.asGeoMathCircle(), targetShape.asGeoMathCircle());
		if (points != null)
			return GeoMath.findNearest(e_targetShape, points);
		return null;
	}

	private static Point2d[] calculateIntersection(
			ArcShape ghostShape, 
			ArcShape targetShape)
		{
			// Both arcs become full circles, so this returns the raw circle-circle result
			// unchanged, which may be null.
			return GeoMath.intersect(ghostShape.asGeoMathCircle(), targetShape.asGeoMathCircle());
		}
	
	
	/**
	 * Try to intersect an arc and a circle.
	 * @return Point of intersection.
	 */
	private static Point2d calculateIntersection(Point2d e_targetShape, ArcShape ghostShape, CircleShape targetShape)
	{
		// The arc is treated as its whole circle, so the nearest of the circle crossings is
		// chosen.
		Point2d[] points = GeoMath.intersect(ghostShape.asGeoMathCircle(), targetShape.asGeoMathCircle());
		if (points != null)
			return GeoMath.findNearest(e_targetShape, points);
		return null;
	}

	private static Point2d[] calculateIntersection(
			ArcShape ghostShape, 
			CircleShape targetShape)
		{
			return GeoMath.intersect(ghostShape.asGeoMathCircle(), targetShape.asGeoMathCircle());
		}
	
	
	/**
	 * Try to intersect a circle and a circle.
	 * @return Point of intersection.
	 */
	private static Point2d calculateIntersection(Point2d e_targetShape, CircleShape ghostShape, CircleShape targetShape)
	{
		// findNearest only runs when GeoMath.intersect gave a non-null result.
		Point2d[] points = GeoMath.intersect(ghostShape.asGeoMathCircle(), targetShape.asGeoMathCircle());
		if (points != null)
			return GeoMath.findNearest(e_targetShape, points);
		return null;
	}

	private static Point2d[] calculateIntersection(
			CircleShape ghostShape, 
			CircleShape targetShape)
		{
			return GeoMath.intersect(ghostShape.asGeoMathCircle(), targetShape.asGeoMathCircle());
		}
	
	
	/**
	 * Every target segment is tested against every ghost segment, and the first point of each hit
	 * is compared by distance to the click point.
	 */
	public static Point2d calculateIntersection(
			Point2d clickPoint,
			LinkedList<GeoMath.Line> targetShape,
			LinkedList<GeoMath.Line> ghostShape)
	{
		Point2d p = null;
		double dis=0;
		for (GeoMath.Line lineTarget : targetShape)
		{
			for (GeoMath.Line lineGhost : ghostShape)
			{
				Point2d[] points = GeoMath.intersect(lineTarget, lineGhost);
				if(points != null)
				{
					double distance = clickPoint.distance(points[0]);
					// The first hit sets dis, so dis starts at 0 with no effect. With a click at
					// (0,0), a hit at (3,4) gives distance 5 and a later hit at (1,0) gives 1, so
					// (1,0) is kept.
					if (p==null)
					{
						dis = distance;
						p = points[0];
					}
					else if (distance < dis)
					{
						dis = distance;
						p = points[0];
					}
				}
			}
		}
		
		// Null when no pair of segments met.
		return p;
	}

	public static Point2d[] calculateIntersections(
		DraftShape shape0,
		DraftShape shape1)
	/* Returns ALL intersections between two geometries in a simple array.
	   If the geometries are too complex for the curve solutions, falls back
	   to the linear solution on their line segments. */
	{
		// A line in the second slot is swapped forward. (Circle, Line) becomes (Line, Circle), and
		// (Arc, Line) becomes (Line, Arc).
		if (shape1 instanceof LineShape)
		{
			DraftShape shape2 = shape0;
			shape0 = shape1;
			shape1 = shape2;
		}
		// After the first swap, a non-line shape followed by an arc is swapped, so (Circle, Arc)
		// becomes (Arc, Circle). (Arc, Arc) is swapped too, which leaves the pair the same.
		if (!(shape0 instanceof LineShape) && (shape1 instanceof ArcShape)) 
		{
			DraftShape shape2 = shape0;
			shape0 = shape1;
			shape1 = shape2;
		}
		// Line-line, line-arc and line-circle pairs return here, and each can return null.
		if (shape0 instanceof LineShape)
		{
			if (shape1 instanceof LineShape)
			   return ShapeMath.calculateIntersection(
				(LineShape)shape0, (LineShape)shape1);
			if (shape1 instanceof ArcShape)
			   return ShapeMath.calculateIntersection(
				(LineShape)shape0, (ArcShape)shape1);
			if (shape1 instanceof CircleShape)
			   return ShapeMath.calculateIntersection(
				(LineShape)shape0, (CircleShape)shape1);
		}
		if (shape0 instanceof ArcShape)
		{
			if (shape1 instanceof ArcShape)
			   return ShapeMath.calculateIntersection(
				(ArcShape)shape0, (ArcShape)shape1);
			if (shape1 instanceof CircleShape)
			   return ShapeMath.calculateIntersection(
				(ArcShape)shape0, (CircleShape)shape1);
		}
		if (shape0 instanceof CircleShape)
		{
			if (shape1 instanceof CircleShape)
			   return ShapeMath.calculateIntersection(
				(CircleShape)shape0, (CircleShape)shape1);
		}
		// This is reached by shape types with no curve overload. It returns an empty array, not
		// null, when no segments meet.
		return ShapeMath.calculateIntersection(shape0.asLineSegments(), shape1.asLineSegments());
	}
	
	/**
	 * Returns the point of intersection between two shapes nearest the link point.
	 */
	public static Point2d calculateIntersection(
		Point2d linkPoint, 
		DraftShape targetShape,
		DraftShape ghostShape)
	{
		/*
		 * Re-orient line-arc and arc-circle so we have a uniform
		 * way to deal with them.
		 */
		if (ghostShape instanceof LineShape )
		{
			// This is the same reordering as in calculateIntersections, so the dispatch below only
			// needs to handle one order of each pair.
			DraftShape reverseShape = targetShape;
			targetShape = ghostShape;
			ghostShape = reverseShape;
		}
		
		if (targetShape instanceof LineShape  == false && ghostShape instanceof ArcShape)
		{
			DraftShape reverseShape = targetShape;
			targetShape = ghostShape;
			ghostShape = reverseShape;
		}
		
		if (targetShape instanceof LineShape)
		{
			if (ghostShape instanceof LineShape)
				return ShapeMath.calculateIntersection(
					(LineShape)targetShape, linkPoint, 
					(LineShape)ghostShape, linkPoint);
			else if (ghostShape instanceof ArcShape)
				return ShapeMath.calculateIntersection(linkPoint, (LineShape)targetShape,
					(ArcShape)ghostShape);
			else if (ghostShape instanceof CircleShape)
				return ShapeMath.calculateIntersection(linkPoint, (LineShape)targetShape,
					(CircleShape)ghostShape);
		}
		else if (targetShape instanceof ArcShape)
		{
			if (ghostShape instanceof ArcShape)
				return ShapeMath.calculateIntersection(linkPoint, (ArcShape)targetShape,
					(ArcShape)ghostShape);
			else if (ghostShape instanceof CircleShape)
				return ShapeMath.calculateIntersection(linkPoint, (ArcShape)targetShape,
					(CircleShape)ghostShape);
		}
		else if (targetShape instanceof CircleShape && ghostShape instanceof CircleShape)
			return ShapeMath.calculateIntersection(linkPoint, (CircleShape)targetShape,
				(CircleShape)ghostShape);
		
		// The fallback uses the nearest-point loop over all segment pairs of the two shapes.
		return ShapeMath.calculateIntersection(linkPoint, targetShape.asLineSegments(),
			ghostShape.asLineSegments());
	}
	
	
	public static Point2d[] calculateIntersection(
		LinkedList<GeoMath.Line> E1,
		LinkedList<GeoMath.Line> E2)
	{
		 Double d=null;
		 Point2d p=null;
		
		LinkedList<Point2d> list = new LinkedList<Point2d>();
		for (GeoMath.Line E : E1)
		{
			for (GeoMath.Line eg : E2)
			{
				// intersectx is used here, and only the first point of each hit pair is collected.
				// The array length is at most E1.size() times E2.size().
				Point2d[] points0 = GeoMath.intersectx(E, eg);
				if (points0 != null )
				{
					list.add(points0[0]);
				}
			}

		}
		
		return list.toArray(new Point2d[0]);
	}
	
	public static Point2d calculateIntersection(
		Point2d clickPoint,
		LinkedList<GeoMath.Line> lines)
	{
		Point2d p = null;
		double dis=0;
		for (GeoMath.Line line0 : lines)
		{
			for (GeoMath.Line line1 : lines)
			{
				// Every line is tested against every line in the same list, including itself, and
				// each unordered pair is tested twice.
				Point2d[] points = GeoMath.intersectx(line0, line1);
				if(points != null)
				{
					double distance = clickPoint.distance(points[0]);
					if (p==null)
					{
						dis = distance;
						p = points[0];
					}
					else if (distance < dis)
					{
						dis = distance;
						p = points[0];
					}
				}
			}
		}
		
		return p;
	}

	//obsolete
	//does NOT detect intersections at segment endpoints
	public static Point2d calculateIntersectionOBSOLETE (
		Point2d clickPoint,
		LineShape lineShape)
	{
		int N = lineShape.getPointCount();
		// Fewer than three points gives no intersection to look for.
		if (N < 3) return null;
			// For a closed path N is raised by one, so each loop below covers one more edge index.
			if (lineShape.isClosedPath()) N++;
			// N*N slots always suffice, since at most (N-1)*(N-1) pairs are stored.
			Point2d[] iPoints =  new Point2d[N*N];
			int I=0;
			
			for (int i=0;i<N-1;i++)
			{
			  GeoMath.Line edge0 = new GeoMath.Line(lineShape.getPoint(i),
								lineShape.getPoint((i+1)%N));
			  for (int j=0;j<N-1;j++)
			  {
				 GeoMath.Line edge1 = new GeoMath.Line(lineShape.getPoint(j),
								lineShape.getPoint((j+1)%N));
				 Point2d[] points0 = GeoMath.intersect(edge0, edge1);
				 
				if (points0 != null)
				{
					/* skip intersections at the endpoints of edge1 */
					double minPd = Math.min(points0[0].distance(edge1.getP1()), points0[0].distance(edge1.getP2()))/edge1.length();
					// The endpoint distance is divided by edge1's length, so the cutoff scales
					// with the edge. With edge1 of length 10, a hit 1e-9 from P1 gives minPd 1e-10
					// and is skipped, as is the vertex shared with the next edge.
					if (minPd < 1e-9) continue;
					
					iPoints[I] = points0[0];
					I++;
				}
			  }
			}
			Point2d p = null;
			double dis=0;
			for (int d=0; d<I;d++)
			{
				double distance = clickPoint.distance(iPoints[d]);
				if (p==null )
				{
					dis = distance;
					p = iPoints[d];
				}
				else if (distance < dis)
				{
					dis = distance;
					p = iPoints[d];
				}
			}
			
     	    return p;
			
	}
}
