package geomath;

import jApp.Point2d;

/**
 * Holds one hit on a polyline: the segment index, the point, and its cumulative distance from the
 * polyline start.
 */
public class LineIntersection
{
	public int getSegment() {return m_Segment;}
	int m_Segment;
	public Point2d getIntersection() {return m_Intersection;}
	Point2d m_Intersection;
	public double getDistance() {return m_Distance;}
	double m_Distance;
	/**
	 * Constructor.
	 * @param segment Segment number where intersection occurs.
	 * @param intersection Intersection point.
	 * @param distance Distance to the intersection along the line.
	 */
	public LineIntersection(int segment, Point2d intersection, double distance)
	{
		m_Segment = segment;
		m_Intersection = intersection;
		m_Distance = distance;
	}

	/**
	 * A comparator that compares two {@link LineIntersection} objects by their distance along 
	 * the line to the intersection.
	 */
	static class Comparator implements java.util.Comparator<LineIntersection>
	{
		public int compare(LineIntersection intersection0, LineIntersection intersection1)
		{
			double b = intersection0.getDistance();
			double a = intersection1.getDistance();
			double diff = b - a;
			// Sorts by distance in ascending order; equal distances compare as 0, so a stable sort
			// keeps their insertion order.
			return (diff < 0) ? -1 : (diff > 0) ? 1 : 0;
		}
	}
}
