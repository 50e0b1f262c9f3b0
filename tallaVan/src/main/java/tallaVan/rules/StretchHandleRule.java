/*
 * Moves one handle of one shape to a picked point. initStretch records the shape and handle index
 * and resets the offset and cached handles. solve reads the handle positions once per stretch and
 * takes the dragged handle as the base point. For line and arc shapes it can snap the target onto
 * the segment or circle. It then stores the offset from the base point. paint draws a highlighted
 * clone with that offset applied, and a non-clone solve applies the offset to the shape itself and
 * marks the document dirty.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.Func;
import tallaVan.RenderContext;
import tallaVan.e2.ArcShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

public class StretchHandleRule extends DraftRule implements ArgTypes
{
  private DraftShape m_Shape;
  private int m_HandleNo;

  private Point2d m_Delta = new Point2d();
  private Point2d m_BasePoint;
  private Point2d m_Handles[];

  /**
   * Setting m_Handles to null makes the next solve re-read handle positions from the new shape.
   */
  public void initStretch(DraftShape shape, int handleNo)
  {
    m_Shape = shape;
    m_HandleNo = handleNo;
    m_Delta = new Point2d();
    m_Handles = null;
  }

  public void paint(Graphics2D g2d, DocumentView viewer)
  {
    super.paint(g2d, viewer);

    if (m_Shape != null)
    {
      DraftShape g = (DraftShape)m_Shape.clone();
      applyTransform(g);
      g.paint(g2d, RenderContext.AS_HILITED, null);
    }
  }

  /**
   * Works on a copy of the cached handles, so m_Handles keeps the original positions and each
   * solve measures from the same base. solve must have filled m_Handles before this runs. An index
   * past the last handle leaves target unchanged.
   */
  protected void applyTransform(DraftShape target)
  {
    Point2d points[] = new Point2d[m_Handles.length];
    System.arraycopy(m_Handles, 0, points, 0, m_Handles.length);

    if (m_HandleNo < points.length)
    {
      points[m_HandleNo] = Func.move(m_Handles[m_HandleNo], m_Delta);
      target.setHandles(points, m_HandleNo);
    }
  }

  public void solve(boolean clone)
  {
    if (m_Handles == null)
      m_Handles = m_Shape.getHandles(m_Document.getCoordinateSystem());

    m_BasePoint = m_Handles[m_HandleNo];
    // constrain starts false because 1 == 0 is false; only line and arc shapes can turn it on.
    final int notUnconstrained = 1;
    boolean constrain = notUnconstrained == 0;


    if (m_Shape instanceof LineShape || m_Shape instanceof ArcShape)
    {
      // For these shapes constraining is the default, and the "unconstrained" option turns it off.
      constrain = !getOption("unconstrained", this);
    }


    Point2d to = solver.getArgPoint2d("to point");

    solver.argsDone();


    if (constrain)
    { if (m_Shape instanceof LineShape)
      {
        LineShape shape = (LineShape)m_Shape;
        // The handle number modulo the segment count picks the segment, e.g. handle 5 on a
        // 4-segment shape uses segment 1.
        GeoMath.Line segment = shape.getSegment(m_HandleNo % shape.getSegmentCount());
        // The vector (y2-y1, -(x2-x1)) is the segment direction turned a quarter turn, so its
        // intersection with the segment is the point on the segment closest to the picked point.
        GeoMath.Line perp = new GeoMath.Line(to, segment.y2 - segment.y1, -(segment.x2 - segment.x1));
        Point2d points[] = GeoMath.intersect(segment, perp);

        // If no intersection is returned, the picked point is used unconstrained.
        if (points != null)
          to = points[0];
      }

      if (m_Shape instanceof ArcShape)
      { GeoMath.Circle circle = ((ArcShape)m_Shape).asGeoMathCircle();
        // A line through the picked point and the centre meets the circle on both sides, and the
        // nearer hit is the point's projection onto the circle.
        Point2d points[] = GeoMath.intersect(circle, new GeoMath.Line(to, circle.getCenter()));
        Point2d nearest = GeoMath.findNearest(to, points);
        if (nearest != null)
          to = nearest;
      }

    }

    // The delta is always taken from the original handle position, so repeated solves during a
    // drag do not add up.
    m_Delta = Func.delta(m_BasePoint, to);
    
    if (!clone)
    { applyTransform(m_Shape);

      m_Document.markDirty(Application.I18N("TALLAVAN_STRETCH_SELECTION"));
    }
  }
}
