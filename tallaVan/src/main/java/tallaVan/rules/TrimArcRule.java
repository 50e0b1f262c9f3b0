/*
 * Removes the clicked part of an arc between its crossings with other shapes. solve collects
 * visible leaf shapes whose extents overlap the arc. ArcIntersector gives offsets along the arc,
 * and the span around the click is found. The arc is then replaced by up to two arcs: one from the
 * start to the last crossing before the click, and one from the first crossing after it to the
 * end. A preview solve changes nothing.
 */
package tallaVan.rules;

import geomath.ArcIntersector;
import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TrimArcRule extends InsertShapeRule
{
  private ArcShape m_Arc;
  private LinkedList<DraftShape> m_Candidates = new LinkedList<DraftShape>();
  private Point2d m_ClickPt;

  /**
   * Only leaf shapes are tested, the arc itself is excluded and shapes on hidden layers are
   * skipped.
   */
  public void findIntersectingShapes(DraftShape node)
  {
    if (node instanceof ShapeGroup)
    { ShapeGroup group = (ShapeGroup)node;
      Iterator it = group.iterator();

      while (it.hasNext())
        findIntersectingShapes((DraftShape)it.next());
    }
    else
    { if (node.intersectsExtents(m_Arc) && node != m_Arc && node.getLayer().isVisible())
        m_Candidates.add(node);
    }
  }

  public void solve(boolean clone)
  {
    RuleArgDetails details = new RuleArgDetails();
    m_Arc = (ArcShape)solver.getArgValue(ARC | SHAPE, "pick arc to trim", details);
    solver.argsDone();

    if (clone)
      return;

    m_ClickPt = details.point;
    // The list is cleared so candidates from an earlier solve do not carry over.
    m_Candidates.clear();
    findIntersectingShapes(m_Document.m_ShapeSpace.getRootGroup());

    Point2d center = m_Arc.getCenter();
    double radius = m_Arc.getRadius();
    double startAngle = m_Arc.getAngle();
    double arcAngle = m_Arc.getArcAngle();
    double clickAngle = GeoMath.angle(m_Arc.getCenter(), m_ClickPt);

    // The click offset is compared with the intersection offsets below, so both are taken as
    // distances along the arc from its start.
    double clickOffset = GeoMath.arcDistance(startAngle, arcAngle, clickAngle);
    // signum gives -1, 0 or 1, which turns the unsigned offsets into angles in the arc's sweep
    // direction.
    double direction = Math.signum(arcAngle);

    List<Double> spanList = new ArcIntersector().findIntersections(m_ClickPt, m_Arc, m_Candidates.iterator(), false);

    // With no crossings, the arc is left untouched.
    if (spanList.size() == 0)
      return;

    int i = 0;

    // i stops at the first crossing past the click. For example, offsets [20, 50] with a click at
    // 35 give i = 1, which keeps 0..20 and 50..end.
    while(i < spanList.size())
    { if (clickOffset < spanList.get(i))
        break;

      i++;
    }

    // if i < spanList.size() this means a new shape is required after the user selected part. Else on the arc end or selection outside the arc.
    if (i < spanList.size())
    { ArcShape arc = new ArcShape(m_Arc);
      arc.setLayer(m_Arc.getLayer());
      // For example, start 0, sweep 90 and offset 50 give an arc starting at 50 with sweep 40.
      double aoffset = spanList.get(i) * direction;
      arc.set(center, radius, startAngle + aoffset, arcAngle - aoffset);
      m_Document.getShapeSpace().insertAfter(arc, m_Arc);
    }

    if (i > 0)
    { ArcShape arc = new ArcShape(m_Arc);
      arc.setLayer(m_Arc.getLayer());
      // This piece runs from the original start up to the last crossing before the click.
      arc.set(center, radius, startAngle, spanList.get(i-1) * direction);
      m_Document.getShapeSpace().insertAfter(arc, m_Arc);
    }

    // The original arc is removed only after the remaining pieces have been inserted after it.
    m_Document.getShapeSpace().remove(m_Arc);
    m_Document.markDirty("Trim Arc");
  }
}
