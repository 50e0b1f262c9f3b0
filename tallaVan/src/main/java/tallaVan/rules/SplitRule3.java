/*
 * Shared machinery for cutting a line, arc or circle where it meets another picked shape.
 * Subclasses pick two shapes into details1 and details2 and find an intersection near a pick
 * point. They then call splitLine, splitArc or splitCircle on the shape to be cut. Each of these
 * sets the cross markers on every pass and edits the document only when first is false. On a
 * split, the helpers make a new shape or line for the second piece; on a trim, they cut the picked
 * shape down.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

public class SplitRule3 extends SplitRule
{
/**
 * Filled by the solver with pick point, segment index and pick order for each of the two shapes.
 */
protected RuleArgDetails details1, details2;

protected SplitRule3(boolean split)
	{
	super(split);
	details1=new RuleArgDetails();
	details2=new RuleArgDetails();

	}

/**
 * Returns the pick point of whichever shape was picked at the given order, or null if neither was.
 */
protected Point2d getPickPoint(int orderNo)
	{
	if(details1.orderNo==orderNo) return details1.point;
	else if(details2.orderNo==orderNo) return details2.point;
	return null;
	}

/**
 * Replaces the circle with an arc starting at the intersection angle and sweeping 2π. The circle
 * is opened at that point rather than cut in two.
 */
public void splitCircle(boolean first,CircleShape circle, Point2d intersection,RuleArgDetails details1)
	{
	Point2d deletePoint=details1.point;

	setFeedback(intersection,null);
	if(!first)
		{
		ArcShape shape2=new ArcShape(circle.getLineStyle());
		double arcAngle=GeoMath.angle(circle.getCenter(), intersection);
		shape2.set(circle.getCenter(), circle.getRadius(), arcAngle, 2*Math.PI);
		m_Document.remove(circle);
		m_Document.insertNewShape(Application.I18N("TALLAVAN_SPLIT"),shape2);
		}
	}

public void splitLine(boolean first, LineShape line, int i, Point2d p, Point2d p2)
	{
		GeoMath.Line seg=line.getSegment(i);
		Point2d end1=seg.getP1(), end2=seg.getP2();
		Point2d deletePoint=p;
		
		// A line through the knife point, square to the segment, divides the segment's two halves.
		GeoMath.Line ortho=GeoMath.orthoLine(p,end2.substract(end1));

		// If end1 lies on the same side as the pick p2, the half kept is chosen as side 2;
		// otherwise side 1.
		int side=(ortho.side(end1)==ortho.side(p2))?2:1;
	
		double dist=(side==1)? end1.distance(p):end2.distance(p);
	
		Point2d[] left_right=GeoMath.split(end1,end2,deletePoint,dist,side);

		setFeedback(left_right[1],left_right[2]);
		if(!first&&split)
			{
			// The path is cut only at the knife point: the points past it go to a second line, and a
			// closed path instead opens there, with both ends at the knife point.
			LineShape line2=new LineShape(line.getLineStyle());
			// For a closed path, line1 and line2 are the same object, so one line is built. With
			// points 0..3 and i=1, it gets: knife, 2, 3, 0, 1, knife.
			LineShape line1=line.isClosedPath()?line2:new LineShape(line.getLineStyle());
			line2.addPoint(left_right[1]);
			for(int k=i+1;k<line.getPointCount();k++) line2.addPoint(line.getPoint(k));
			for(int k=0;k<=i;k++) line1.addPoint(line.getPoint(k));
			line1.addPoint(left_right[1]);
			// New lines are inserted after the original before it is removed, so they take its
			// place in the order.
			m_Document.insertAfter(line2,line,null);
			if(line1!=line2) m_Document.insertAfter(line1,line,null);
			m_Document.remove(line);
			m_Document.markDirty("Split");
			}
		else if(!first)
			{
			// On a trim, the line is broken into segments. Segment i, offset by the returned
			// index, is set to points 0 to 1, and the segments are rebuilt into the document.
			LineAssembler assem=new LineAssembler();
			int ind=assem.disassemble(line);
			seg=assem.getSegment(ind+i);
			seg.setP1(left_right[0]);
			seg.setP2(left_right[1]);
				assem.reassemble(m_Document);
				m_Document.markDirty("Split");
			}
	}
/**
 * Cuts an arc at the intersection and keeps the part on the picked side. On a split, the rest
 * becomes a second arc.
 */
protected void splitArc(boolean first,ArcShape shape1, Point2d intersection, Point2d deletePoint)
	{
	Point2d center=shape1.getCenter();
	double radius=shape1.getRadius();
	double start=shape1.getAngle(), arcangle=shape1.getArcAngle();

	double deleteAngle=GeoMath.angle(center,intersection); // knife angle

	// Sweep from the arc start to the knife, wrapped by 2π in the arc's direction. For example,
	// start 300°, sweep +120°, knife 30° gives -270 + 360 = 90°, leaving 30° past the knife.
	double startAngle=deleteAngle-start;
	if((arcangle>0&&deleteAngle<start)||(arcangle<0&&deleteAngle>start)) startAngle+=(arcangle>0)?2*Math.PI:-2*Math.PI;
	double arcAngle=arcangle-startAngle; // rest of the arc past the knife

	double startPoint=start; // first part
	double endPoint=start+startAngle; // second part
	double startPoint2=start;
	double endPoint2=start+arcangle; // end of original arc

	GeoMath.Line cLine=new GeoMath.Line(center,intersection);

	// keep the part on the picked side of the knife
	if(cLine.side(intersection.add(GeoMath.tangent_vector(intersection.substract(center),arcangle)))!=cLine.side(deletePoint))
		{
		// After the swap, the current arc runs from the knife to the original end. The second part
		// runs from the original start to the knife.
		double tmp=startPoint;
		startPoint=endPoint;
		endPoint=tmp;

		tmp=startAngle;
		startAngle=arcAngle;
		arcAngle=tmp;

		endPoint2=startPoint2;
		}

	// The second marker sits on the circle at endPoint2: the original end, or the start if the
	// parts were swapped.
	setFeedback(intersection,center.add(GeoMath.vector(endPoint2,radius)));
	if(!first)
		{
		// The current arc is reset in place, so the picked shape keeps its identity in the
		// document.
		shape1.set(center, radius, startPoint, startAngle); // adjust current shape
		if(split)
			{
			ArcShape shape2=new ArcShape(shape1.getLineStyle());
			shape2.set(center,radius,endPoint,arcAngle);
			m_Document.insertNewShape(Application.I18N("TALLAVAN_SPLIT"),shape2);
			}
		else
			m_Document.markDirty("Trim");
		}
	}
protected void arcSplitByArc(boolean first,ArcShape shape1, ArcShape shape2)
	{
		
	}

protected void arcSplitByCircle(boolean first,ArcShape arc, CircleShape circle)
	{
	
	}

protected void circleSplitByLine(boolean first, CircleShape circle, LineShape line)
	{
	
	}

protected void circleSplitByArc(boolean first,CircleShape circle, ArcShape arc)
	{
	
	}
protected void circleSplitByCircle(boolean first,CircleShape circle1, CircleShape circle2)
	{
	
	}
}
