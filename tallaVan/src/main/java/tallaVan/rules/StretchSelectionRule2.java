/*
 * Reads a percentage and turns it into a factor, e.g. 150 gives 1.5. solve returns without any
 * change when the factor is zero or negative or the selection has no extents. Otherwise it passes
 * the transform to TransformRule with uniscale on and morph off. A non-clone solve applies it,
 * marks the document dirty and fires the select action.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.ArgTypes;

import java.awt.event.ActionEvent;

// this rule stretches the selection evenly in X & Y
// about the centre of its extents
public class StretchSelectionRule2 extends TransformRule implements ArgTypes
{
  public void solve(boolean clone)
  { double scale = solver.getArgPercentage("scale") / 100.0;

    solver.argsDone();

    if (scale <= 0)
      return;

    Rectangle2d extents = m_Document.m_SelectionInfo.m_Extents;

    if (extents == null)
      return;

    // The midpoint of the extents is the fixed point, e.g. x extents from 2 to 8 give cx 5.
    double cx = (extents.x1 + extents.x2) * 0.5;
    double cy = (extents.y1 + extents.y2) * 0.5;

    Transform2d transform;
    // Each preConcatenate adds a step after the earlier ones: into user coordinates, centre to
    // origin, scale, centre back, and back to world coordinates.
    transform = (Transform2d)Transform2d.getScaleInstance(1, 1);
    transform.preConcatenate(m_Document.getCoordinateSystem().getToUCSTransform());
    transform.preConcatenate(Transform2d.getTranslateInstance(-cx, -cy));
    transform.preConcatenate(Transform2d.getScaleInstance(scale, scale));
    transform.preConcatenate(Transform2d.getTranslateInstance(cx, cy));
    transform.preConcatenate(m_Document.getCoordinateSystem().getToWCSTransform());

    if (!setTransformX(true, false, transform))
      return;

    if (!clone)
    { applyTransform(false);
      m_Document.markDirty(Application.I18N("TALLAVAN_STRETCH_SELECTION"));
      m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this, 0, null));
    }
  }
}
