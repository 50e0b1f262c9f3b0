/*
 * Inserts a closed regular polygon from a center, a start vertex and a division count.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

public class PolygonRule extends InsertShapeRule implements ArgTypes
{

public PolygonRule()
{ }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { Point2d center, startpoint, pp;
    Point2d[] outline1;
    double radius, angle, step;
    int divs, i;

    newShape = null;

    center     = solver.getArgPoint2d("center point");
    startpoint = solver.getArgPoint2d("start point");
    divs       = solver.getArgNumberOf("no of divisions") + 1;
    solver.argsDone();

    // divs is one more than the entered count, so step is 2π over that count and the loop adds
    // count+1 points; for example, 4 gives step π/2 and vertices at 0, 90, 180, 270 and 360
    // degrees from the start.
    step  = 2.0*Math.PI/(divs-1);
    angle = GeoMath.angle(center, startpoint);
    radius= startpoint.distance(center);

    outline1 = new Point2d[divs];

    newShape = new LineShape(m_Document.getLineStyle());
    ((LineShape)newShape).setClosedPath(true);

    for(i=0; i < divs; i++)
      { pp = new Point2d(radius*Math.cos(angle+i*step),
                         radius*Math.sin(angle+i*step));
        ((LineShape)newShape).addPoint(center.add(pp));
      }

    if(!preview)
      { m_Document.insertNewShape(Application.I18N("TALLAVAN_INSERT_POLYGON"),
                                  newShape);
      }
  }
}
