/*
 * Places a guide tangent to a circle at one of eight candidate points. The candidate chosen is the
 * one nearest a reference point.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;

public class GuideRule5 extends GuideRule implements ArgTypes
{	
 protected void addTangentialGuide(Point2d ref_pnt,Point2d center,double rad,boolean preview)
  {
   CoordinateSystem cs=m_Document.getCoordinateSystem();
   ref_pnt=cs.toUCS(ref_pnt); 
   Point2d ts=cs.toUCS(center);
   Point2d te=cs.toUCS(center.add(new Point2d(0.0,rad)));
   // The radius is remeasured in UCS so that a scaled system still puts the candidates on the
   // circle.
   rad=te.distance(ts);
   Point2d pnt[]= new Point2d[8];
   double ang[]= new double[8];
   int num;
   // candidate tangent points every 45 degrees around the circle
   for (int i=0;i<8;i++)
   { ang[i] = (double)i*Math.PI*2.0/8.0;
     // Each point sits 90° ahead of ang[i], so the tangent there runs along ang[i]. For i=0 this
     // is the top point with a horizontal guide.
     double a=ang[i]+Math.PI/2.0;
     pnt[i]=new Point2d(ts.x+rad*Math.cos(a),ts.y+rad*Math.sin(a));	
   }
   num=GeoMath.findNearestIndex(ref_pnt,pnt);
   // The point goes back to WCS because insertGuide converts it to UCS again.
   this.insertGuide(cs.toWCS(pnt[num]),ang[num],preview);
  }
}
