/*
 * Copies the selection to the clipboard relative to a picked reference point. It then clears the
 * selection and fires the paste-one action.
 */
package tallaVan.rules;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.ShapeTransferHandler;

import java.awt.event.ActionEvent;

public class CopyRule1 extends DraftRule implements ArgTypes
{
   private Point2d referencePoint; // coords of the reference point

   @Override
   public void solve(boolean preview)
   {
      referencePoint=solver.getArgPoint2d("enter reference pos");
      solver.argsDone();

      if (!preview)
      {
         // The translation moves the reference point to the origin, and the scale prepended after
         // it divides by the coordinate-system scale. For example, with scale 2 and reference
         // (10,5), the point (14,5) becomes (4,0) and then (2,0).
         Transform2d t=TransformFactory.getTranslateInstance(-referencePoint.x, -referencePoint.y);
         double scale=1d/m_Document.getCoordinateSystem().getScale();
         t.preConcatenate(TransformFactory.getScaleInstance(scale, scale));

         ShapeTransferHandler sth=(ShapeTransferHandler) m_Document.getDataTransferHandler();
         m_Document.getClipboard().setContents(sth.createTransferable(t), null);
         m_Document.getSelection().clear();
         m_Document.markDirty("Copy");
         // Fired last, after the clipboard contents are set and the selection cleared.
         m_Document.m_RuleSolver.m_PasteOneAction.actionPerformed(new ActionEvent(this, 0, ""));
      }
   }
}
