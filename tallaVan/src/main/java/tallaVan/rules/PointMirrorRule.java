/*
 * Mirrors the selection through an entered point, keeping the original when the duplicate option
 * is set.
 */
package tallaVan.rules;

import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;

public class PointMirrorRule extends TransformRule implements ArgTypes
{

public PointMirrorRule()
{ }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { boolean duplicate;
    Point2d origin =solver.getArgPoint2d("enter mirror point");
    solver.argsDone();
    duplicate=getOption("duplicate", this);

    // A half turn about the point maps (x,y) to (2ox−x, 2oy−y), which is a point reflection; about
    // (1,1), the point (3,2) goes to (−1,0).
    if(!setTransformX(true, false, TransformFactory.getRotateInstance(Math.PI, origin.x, origin.y))) return;

    if(!preview)
      { applyTransform(duplicate);
        m_Document.markDirty("Point Mirror Selection");
      }
  }
}
