/*
 * Inserts a line from an entered start point with an entered angle and length.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

public class LineRule7 extends InsertLineRule implements ArgTypes
{

public LineRule7()
{ }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { Point2d p1;
    double angle, len;

    p1 = solver.getArgPoint2d("enter start point");
    angle= solver.getArgAngle("line angle");
    len  = solver.getArgLength("line length");
    solver.argsDone();

    // The end point is p1 plus (len·cos angle, len·sin angle), with the angle fed straight to
    // Math.cos and Math.sin, so it is taken as radians; length 10 at π/2 ends 10 units along +y.
    newShape = new LineShape(m_Document.getLineStyle());
    ((LineShape)newShape).addPoint(p1);
    ((LineShape)newShape).addPoint(p1.add(new Point2d(len*Math.cos(angle), len*Math.sin(angle))));
    insertLine(newShape, preview);
  }
}
