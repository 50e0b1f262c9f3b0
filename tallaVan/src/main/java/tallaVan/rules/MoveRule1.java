/*
 * Moves the current selection by the vector between two entered points. A preview only sets the
 * transform, while a committed move applies it, marks the document changed and fires the solver's
 * select action.
 */
package tallaVan.rules;

import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.Func;

import java.awt.event.ActionEvent;

public class MoveRule1 extends TransformRule implements ArgTypes
{

public MoveRule1()
{ }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { Point2d p1 = solver.getArgPoint2d("enter move from point");
    Point2d p2 = solver.getArgPoint2d("to point");
    solver.argsDone();

    Point2d delta = Func.delta(p1, p2);
    // When setTransformX returns false, solve ends here and nothing is applied.
    if(!setTransformX(true, false, TransformFactory.getTranslateInstance(delta.x, delta.y))) return;

    if(!preview)
      { applyTransform(false);
        m_Document.markDirty("Move Selection");
        m_Document.m_RuleSolver.m_SelectAction.actionPerformed(
                                 new ActionEvent(this, 0,null) );
      }
  }
}
