/*
 * Moves the selection by horizontal and vertical distances entered in the user coordinate system.
 * They are converted to a world translation, then applied as in MoveRule1.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;

import java.awt.event.ActionEvent;

public class MoveRule2 extends TransformRule implements ArgTypes
{

public MoveRule2()
{ }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { double horizontal, vertical;
    Point2d offset, p;

    horizontal=solver.getArgHorizontal("horizontal move");
    vertical  =solver.getArgVertical("vertical move");
    solver.argsDone();

    CoordinateSystem coordinate_system = m_Document.getCoordinateSystem();
    offset = coordinate_system.toWCS(new Point2d(horizontal, vertical));
    p      = coordinate_system.toWCS(new Point2d(0.0, 0.0));
    // Subtracting the world image of (0,0) removes whatever constant offset toWCS adds, so the
    // entered values move the selection as a displacement rather than to a position.
    offset = offset.substract(p);
    if(!setTransformX(true, false, TransformFactory.getTranslateInstance(offset.x, offset.y))) return;

    if(!preview)
      { applyTransform(false);
        m_Document.markDirty(Application.I18N("TALLAVAN_MOVE_SELECTION"));
        m_Document.m_RuleSolver.m_SelectAction.actionPerformed(
                                 new ActionEvent(this, 0,null) );
      }
  }
}
