/*
 * Inserts a line between two entered points with its direction snapped to the nearest multiple of
 * 45 degrees, keeping the entered length. The snap happens in the document's user coordinate
 * system, and both points are converted back to world coordinates before insertion.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.LineShape;

public class LineRule9 extends InsertLineRule implements ArgTypes
{

public LineRule9()
{ }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { Point2d p1, p2, p1_prime, p2_prime;
    double angle, len;
    CoordinateSystem coordinate_system;

    p1 = solver.getArgPoint2d("enter start point");
    p2 = solver.getArgPoint2d("end point");
    solver.argsDone();

    coordinate_system= m_Document.getCoordinateSystem();

    // move points to ucs
    p1 = coordinate_system.toUCS(p1);
    p2 = coordinate_system.toUCS(p2);

    //compute the angle of the p1p2 vector
    angle = GeoMath.angle(p1, p2);

    //compute nearest multiple of 45 degree i.e. PI/4
    angle = Math.rint(angle/(Math.PI/4.0))*Math.PI/4.0;
    // Example: an angle of 1.0 rad divided by π/4 is about 1.27, rint gives 1, so the line runs at
    // exactly π/4; Math.rint rounds exact halves to the even multiple.
    double dy, dx;
    len= p1.distance(p2);
    dx = len * Math.cos(angle);  //p2 coordinates
    dy = len * Math.sin(angle);
    p2 = new Point2d(p1.x + dx, p1.y + dy);

    // move points back to wcs
    p1_prime = coordinate_system.toWCS(p1);
    p2_prime = coordinate_system.toWCS(p2);

    newShape = new LineShape(m_Document.getLineStyle());
    ((LineShape)newShape).addPoint(p1_prime);
    ((LineShape)newShape).addPoint(p2_prime);
    insertLine(newShape, preview);
  }

}
