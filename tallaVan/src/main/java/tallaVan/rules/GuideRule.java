/*
 * Builds a non-printable guide line through a point at an angle measured in the user coordinate
 * system. The line is clipped to the document's world limits.
 */
package tallaVan.rules;

import geomath.GeoMath.Clipper;

import jApp.Application;
import jApp.Point2d;
import jApp.Rectangle2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.LineShape;
import tallaVan.e2.PrimitiveShape;

public class GuideRule extends InsertShapeRule implements ArgTypes
{
	
protected void insertGuide(Point2d ref_pnt,double guide_angle,boolean preview)
  {
	CoordinateSystem cs=m_Document.getCoordinateSystem();
	ref_pnt=cs.toUCS(ref_pnt); 
	// The half-length 10.0E4 rotated by guide_angle gives the offset to both ends. Angle 0 puts
	// the ends at ref_pnt ± (100000,0) in UCS.
	double tx,ty,xt=10.0E4,yt=0.0,s=Math.sin(guide_angle),c=Math.cos(guide_angle);
    Point2d p1,p2;
    tx=xt*c-yt*s;
    ty=xt*s+yt*c;
    p1=new Point2d(ref_pnt.x-tx,ref_pnt.y-ty);
    p2=new Point2d(ref_pnt.x+tx,ref_pnt.y+ty);
    p1=cs.toWCS(p1);
    p2=cs.toWCS(p2);
    
//  insert line element 
    Rectangle2d lim=m_Document.getWorldLimits();
    Point2d[] clipped=(new Clipper(lim.x1,lim.y1,lim.x2,lim.y2)).clip(p1,p2);
    // Fewer than two clipped points means the line misses the world area; nothing is built and
    // newShape keeps its previous value.
    if (clipped!=null && clipped.length>=2)
    {  newShape=new LineShape(m_Document.m_GuideLine);
	   ((LineShape)newShape).addPoint(clipped[0]);
	   ((LineShape)newShape).addPoint(clipped[1]);
       ((PrimitiveShape) newShape).setPrintable(false);
       // In preview the shape is only built, not inserted.
       if (!preview) m_Document.insertNewShape(Application.I18N("TALLAVAN_INSERT_GUIDE_LINE"),
    		                                   m_Document.m_GuideParametersDialog.getInsertLayer(), newShape, true, false);
    }
 }	
}
