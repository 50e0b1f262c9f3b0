/*
 * Draws a line between two entered points. Unless the freeangle option is on, the direction is
 * snapped to the nearest multiple of 45 degrees in the user coordinate system while the length is
 * kept. Both branches pass the line to insertLine, so an active polyline is continued.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.LineShape;

/**
 * two point lines with free angle option
 */
public class LineRule4 extends InsertLineRule implements ArgTypes {

    private Point2d p1;
    private Point2d p2;
    private LineShape line;

    public void ortholine( boolean tentative, Point2d p1, Point2d p2){
        CoordinateSystem ucs = m_Document.getCoordinateSystem();
        Point2d pp1 = ucs.toUCS(p1);
        Point2d pp2 = ucs.toUCS(p2);
        // Snapping happens in user coordinates, so the 45 degree steps follow a rotated system;
        // e.g. an angle of 0.9 rad gives 0.9/(π/4)≈1.15, rounded to 1, so a=π/4.
        double a = Math.rint(GeoMath.angle(pp1,pp2)/(Math.PI / 4)) * Math.PI / 4;
        double l = pp1.distance(pp2);
        pp2=new Point2d(pp1.x+Math.cos(a)*l,pp1.y+Math.sin(a)*l);

        // These assign the parameters, which hide the fields of the same name, so the fields keep
        // the unsnapped points.
        p1 = ucs.toWCS(pp1);
        p2 = ucs.toWCS(pp2);

        newShape = new LineShape(m_Document.getLineStyle());
        ((LineShape) newShape).addPoint(p1);
        ((LineShape) newShape).addPoint(p2);
        insertLine(newShape, tentative);
    }

    public void freeline( boolean tentative, Point2d p1, Point2d p2 ) {
        newShape = new LineShape(m_Document.getLineStyle());
        ((LineShape) newShape).addPoint(p1);
        ((LineShape) newShape).addPoint(p2);
        insertLine(newShape, tentative);
    }

    public void solve(boolean tentative) {

		newShape = null;
	
		p1 = solver.getArgPoint2d("enter start point");
		p2 = solver.getArgPoint2d("end point");
		solver.argsDone();

		if ( getOption( "freeangle", this) )    freeline(tentative,p1,p2);
		else                                    ortholine(tentative,p1,p2);
	}
}
