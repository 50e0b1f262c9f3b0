package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

/** Asks for a sequence of points and inserts a line from the previous point
    to each newly entered point.
*/

public class PolyLineRule2 extends InsertShapeRule implements ArgTypes
{
/**
 * Holds the last confirmed point; null means the next input starts a new chain.
 */
private Point2d p1 = null;

public void restart()
  { p1 = null;
  }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { Point2d p2;
    String s;

    newShape = null;

    if(p1 == null) s="enter start point";
    else s="enter next point";
    p2 = solver.getArgPoint2d(s);
    solver.argsDone();

    // The first point only sets p1, and a line appears from the second point on.
    if(p1 != null && p2 != null)
      { newShape = new LineShape(m_Document.getLineStyle());
        ((LineShape)newShape).addPoint(p1);
        ((LineShape)newShape).addPoint(p2);
        if(!preview)
          m_Document.insertNewShape("Insert line", newShape);
      }

    // p1 moves forward only on a real input, so the preview keeps the last fixed point.
    if(!preview) p1 = p2;
  }
}
