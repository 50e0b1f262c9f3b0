/*
 * Builds length dimensions from two measured points and a text position by laying the dimension
 * line through textPos and projecting both points onto it.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.e2.ShapeGroup;
import tallaVan.tallaVanDocument;

public class LengthRule extends InsertDimensionRule {
	public static ShapeGroup createAlignedMeasurement(tallaVanDocument doc,Point2d p1,Point2d p2,Point2d textPos)	{
		// Aligned case: the dimension line is parallel to p1-p2 and the projections use the
		// perpendicular (dv.y,-dv.x); e.g. p1=(0,0), p2=(4,0), textPos=(2,3) gives feet (0,3) and
		// (4,3).
		Point2d dv=p1.substract(p2);
		GeoMath.Line textLine=new GeoMath.Line(textPos,dv.x,dv.y);
		
		GeoMath.Line l1=new GeoMath.Line(p1,dv.y,-dv.x);
		GeoMath.Line l2=new GeoMath.Line(p2,dv.y,-dv.x);
		
		return DimEngine.createLenDim(doc,GeoMath.intersect(l1,textLine)[0],
									GeoMath.intersect(l2,textLine)[0],
									p1,p2,textPos);
	}
	
	public static ShapeGroup createOrthoMeasurement(tallaVanDocument doc,Point2d p1,Point2d p2,Point2d textPos)	{
		double dx=0;
		double dy=0;
		
		// If textPos is farther from the midpoint vertically than horizontally, the dimension line
		// is horizontal; e.g. p1=(0,0), p2=(4,2), textPos=(2,5): 0 < 4, so dx=1, feet (0,5) and
		// (4,5).
		if ( Math.abs((p1.x+p2.x)/2-textPos.x) 
				< Math.abs((p1.y+p2.y)/2-textPos.y) ) dx=1; else dy=1;
		
		GeoMath.Line textLine=new GeoMath.Line(textPos,dx,dy);
		
		GeoMath.Line l1=new GeoMath.Line(p1,dy,dx);
		GeoMath.Line l2=new GeoMath.Line(p2,dy,dx);
		
		return DimEngine.createLenDim(doc,GeoMath.intersect(l1,textLine)[0],
									GeoMath.intersect(l2,textLine)[0],
									p1,p2,textPos);
	}

}
