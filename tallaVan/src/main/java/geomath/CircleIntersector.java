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
 * Measures intersections by their angle about this circle's centre, with no fixed start point, so
 * no ends are added.
 */
public class CircleIntersector 
{
	public double getDistance() {return m_Distance;}
	private double m_Distance;
        
         public LinkedList<Double> findIntersections(Point2d clickPoint, 
            CircleShape targetShape, Iterator shapeIterator)
	/* Does NOT do hit testing against nearest target.
	   Just gets a sorted list of intersections with ALL targets */
	{
		LinkedList<Double> intersections = new LinkedList<Double>();
		Point2d targetCenter = targetShape.getCenter();
		double targetRadius = targetShape.getRadius();
		GeoMath.Circle targetCircle = new GeoMath.Circle(targetCenter, targetRadius);
		/* store basic distance of click point around circle */
		m_Distance = GeoMath.angle(targetShape.getCenter(), clickPoint);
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
							// Only the segment test applies, because every point on the circle
							// already lies on this shape.
							if (segment.contains(point))
								intersections.add(distance);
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
						// Filters out crossings on the part of the arc target's circle that the
						// arc does not cover.
						if (GeoMath.arcContains(targetx.getCenter(), targetx.getAngle(), 
							targetx.getArcAngle(), points[pt]))
							intersections.add(distance);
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
						// Every circle-circle point is kept; a tangent point may be returned once
						// or twice, depending on GeoMath.intersect.
						intersections.add(GeoMath.angle(targetCenter, points[pt]));
					}
			}
		}
		/* sort distance values */
		Collections.sort(intersections);				
		/* return sorted list */
		return intersections;
	}
}
