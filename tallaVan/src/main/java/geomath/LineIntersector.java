package geomath;

import jApp.Point2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Measures every hit as a cumulative distance along a polyline, so hits on later segments sort
 * after earlier ones.
 */
public class LineIntersector 
{
	public Point2d getIntersection() {return m_Intersection;}
	public double getDistance() {return m_Distance;}
	private double m_Distance;
	private Point2d m_Intersection;

	public LinkedList<LineIntersection> findIntersections(Point2d clickPoint,
			LineShape myShape, Iterator shapeIterator, boolean withEnds)
	/* Records the click point's distance along the nearest segment and returns
	   ALL target intersections sorted by distance along the line. */
	{
		LinkedList<LineIntersection> intersections = new LinkedList<LineIntersection>();
		double minDistance = Double.MAX_VALUE;
		// A value of -1 stays when the polyline has no segments or no projection is found, so
		// callers can detect that case.
		m_Distance = -1;
		double distance = 0;
		if (withEnds)
			if (myShape.getPointCount()>0) 
			   intersections.add(new LineIntersection(0, myShape.getPoint(0), 0));
		/* search for line nearest the given click point */
		for (int i = 0; i < myShape.getSegmentCount(); i++)
		{

			GeoMath.Line segment = myShape.getSegment(i);
			/* get this segment's distance from clickPoint */
			double distanceToClickPoint = segment.distance(clickPoint);
			/* if its closest then record where the click point projects onto it */
			if (distanceToClickPoint < minDistance)
			{
				minDistance = distanceToClickPoint;
				/* intersect perpendicular click ray with segment */
				Point2d[] points = GeoMath.intersect(segment, new GeoMath.Line(clickPoint,
					-(segment.y2 - segment.y1), segment.x2 - segment.x1));
				if (points != null && points.length > 0)
				{
					m_Intersection = points[0];
					// Along-line distance adds the lengths of earlier segments to the offset
					// within this one. With segment lengths 3 and 4 and the foot 1 along segment
					// 2, the distance is 4.
					m_Distance = distance + segment.getP1().distance(m_Intersection);
				}
			}
			// This runs for every segment, not only the nearest, so the offset stays correct for
			// later ones.
			distance += segment.length();
			/* if requested, add segment end point as 'intersection' */
			if (withEnds)
			   intersections.add(new LineIntersection(i, segment.getP2(), distance));
		}
		/* iterate through target shapes */
		while (shapeIterator.hasNext())
		{
			/* get next target shape */
			DraftShape shape = (DraftShape)shapeIterator.next();
			/*
			 * Try intersection with line.
			 */
			if (shape instanceof LineShape)
			{
				LineShape targetx = (LineShape) shape;
				int segmentCount = targetx.getSegmentCount();
				// The penalty is restarted for each target shape and grows with each segment of
				// myShape, giving the same cumulative offset as above.
				double penalty = 0;
				for (int i = 0; i < myShape.getSegmentCount(); i++)
				{
					GeoMath.Line segment  = myShape.getSegment(i);
					for (int pt = 0; pt < segmentCount; pt++)
					{
						GeoMath.Line segment2 = targetx.getSegment(pt);
						Point2d[] points = GeoMath.intersect(segment, segment2);
						if (points != null)
							for (int ptx = 0; ptx < points.length; ptx++)
							{
								Point2d point = points[ptx];
								// Both segments must contain the point, because GeoMath.intersect
								// works on the infinite lines.
								if (segment.contains(point) && segment2.contains(point))
								   intersections.add(new LineIntersection(i, 
									  point, penalty+segment.getP1().distance(point))); 
							}
					}
					penalty += segment.length();	
				}	
			}
			/*
			 * Try intersection with an arc.
			 */
			if (shape instanceof ArcShape)
			{
				ArcShape targetx = (ArcShape) shape;
				GeoMath.Circle circle = targetx.asGeoMathCircle();
				double penalty = 0;
				for (int i = 0; i < myShape.getSegmentCount(); i++)
				{
					GeoMath.Line segment  = myShape.getSegment(i);
					Point2d[] points = GeoMath.intersect(segment, circle);
					if (points != null)
						for (int ptx = 0; ptx < points.length; ptx++)
						{
							Point2d point = points[ptx];
							if (segment.contains(point)
								&& GeoMath.arcContains(targetx.getCenter(),
									targetx.getAngle(), targetx.getArcAngle(),
									point))
								intersections.add(new LineIntersection(i, 
									point, penalty+segment.getP1().distance(point))); 
						}
					penalty += segment.length();	
				}
			}
			/*
			 * Try intersection with a circle.
			 */
			if (shape instanceof CircleShape)
			{
				CircleShape targetx = (CircleShape) shape;
				GeoMath.Circle circle = targetx.asGeoMathCircle();
				double penalty = 0;
				for (int i = 0; i < myShape.getSegmentCount(); i++)
				{
					GeoMath.Line segment = myShape.getSegment(i);
					Point2d[] points = GeoMath.intersect(segment, circle);
					if (points != null)
						for (int ptx = 0; ptx < points.length; ptx++)
						{
							Point2d point = points[ptx];
							if (segment.contains(point))
								intersections.add(new LineIntersection(i, 
									point, penalty+segment.getP1().distance(point))); 
						}
					penalty += segment.length();	
				}	
			}
		}
		/* sort by distance along the line */
		Collections.sort(intersections, new LineIntersection.Comparator());		
		return intersections;
	}
}
