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
 * Measures intersections as arc distances from the start of one arc, so results can be compared
 * with the click position along that same arc.
 */
public class ArcIntersector 
{
	public double getDistance() {return m_Distance;}
	private double m_Distance;
        
         public LinkedList<Double> findIntersections(Point2d clickPoint, 
            ArcShape targetShape, Iterator shapeIterator, boolean withEnds)
	/* Does NOT do hit testing against nearest target.
	   Just gets a sorted list of intersections with ALL targets */
	{
		/*
		 * Record the distance around the arc to the click point, then use
		 * GeoMath.arcDistance() to compute the arc distance for all intersections,
		 * start point and end point.
		 */
		double arcAngle = targetShape.getAngle();
		double arcExtent = targetShape.getArcAngle();
		// The click's arc distance is stored for getDistance(); callers compare it against the
		// sorted list that is returned.
		m_Distance = GeoMath.arcDistance(
			arcAngle, arcExtent, GeoMath.angle(targetShape.getCenter(), clickPoint));		
		LinkedList<Double> intersections = new LinkedList<Double>();
		Point2d targetCenter = targetShape.getCenter();
		double targetRadius = targetShape.getRadius();
		
		/* if requested, add intersections at arc ends */
		if (withEnds) /* add linear distances around arc */
		{
			// Start and end are given as 0 and the absolute extent, so a negative (clockwise)
			// extent still yields a nonnegative end distance.
			intersections.add(0.0);
			intersections.add(Math.abs(arcExtent));
		}
		// Other shapes are intersected with the full circle; points outside the arc's span are
		// then dropped with arcContains.
		GeoMath.Circle targetCircle = new GeoMath.Circle(targetCenter, targetRadius);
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
				for (int i = 0; i < segmentCount; i++)
				{
					GeoMath.Line segment = targetx.getSegment(i);
					Point2d[] points = GeoMath.intersect(targetCircle, segment);
					if (points != null) 
						for (int pt = 0; pt < points.length; pt++)
						{
							Point2d point = points[pt];
							double distance = GeoMath.angle(targetCenter, points[pt]);
							// A point must lie on both this arc's span and the finite segment,
							// since the circle-line solve covers the infinite line.
							if (GeoMath.arcContains(arcAngle, arcExtent, distance)
									&& segment.contains(point))
								intersections.add(GeoMath.arcDistance(
									arcAngle, arcExtent, distance));
						}
				}
			}
			/*
			 * Try intersection with an arc.
			 */
			if (shape instanceof ArcShape)
			{
				ArcShape targetx = (ArcShape) shape;
				Point2d[] points = GeoMath.intersect(targetCircle,
						targetx.asGeoMathCircle());
				if (points != null)
					for (int pt = 0; pt < points.length; pt++)
					{
						double distance = GeoMath.angle(targetCenter, points[pt]);
						// An arc target must contain the point too, otherwise crossings on the
						// unused part of its circle would count.
						if (GeoMath.arcContains(arcAngle, arcExtent, distance)
								&& GeoMath.arcContains(targetx.getCenter(),
										targetx.getAngle(), targetx.getArcAngle(),
										points[pt]))
							intersections.add(GeoMath.arcDistance(
								arcAngle, arcExtent, distance));
					}
			}
			/*
			 * Try intersection with a circle.
			 */
			if (shape instanceof CircleShape)
			{
				CircleShape targetx = (CircleShape) shape;
				Point2d[] points = GeoMath.intersect(targetCircle,
						targetx.asGeoMathCircle());
				if (points != null)
					for (int pt = 0; pt < points.length; pt++)
					{
						Point2d point = points[pt];
						double distance = GeoMath.angle(targetCenter, points[pt]);
						// A circle target needs no span test of its own, only this arc's span.
						if (GeoMath.arcContains(arcAngle, arcExtent, distance))
							intersections.add(GeoMath.arcDistance(
									arcAngle, arcExtent, distance));
					}
			}
		}
		/* sort distance values */
		Collections.sort(intersections);				
		/* return sorted list */
		return intersections;
	}
}
