/*
 * Moves the selection by the vector from the start point, given earlier through setStartPoint, to
 * the entered point. When the mouse is well outside the view, it also hands the drag to the view's
 * transfer handler.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.DataTransferHandler;
import jApp.DocumentView;
import jApp.DocumentWindow;
import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.DraftCommand;
import tallaVan.Func;
import tallaVan.ShapeTransferHandler;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

public class DragRule extends TransformRule implements ArgTypes
{
   // launch a transfer 
   boolean launched;
   
   // start point
   Point2d p0;
   
   @Override
   public void init()
   {
      super.init();
      // Cleared on each init. It is set only once a drag-and-drop has been started.
      launched=false;
   }

   public void setStartPoint(Point2d p)
   {
      p0=p;
   }
   
   //-------------------------------------------------------------------
   private void launchDragAndDrop(Point2d p0, DocumentView dv, MouseEvent e)
   {
      ShapeTransferHandler sth=(ShapeTransferHandler)DataTransferHandler.getDataTransferHandler(dv);
      if (sth==null) return;
      sth.setTransferOrigin(p0);
      sth.startDrag(e);
      launched=true;
      m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this, 0, null));
   }

   @Override
   public void solve(boolean preview)
   {
      // reference point
      Point2d p1=solver.getArgPoint2d("to point");
      solver.argsDone();

      // if cursor is outside main view then do drag and drop 
      DocumentWindow dw=m_Document.getActiveWindow();
      if (dw!=null)
      {
         DocumentView dv=dw.getMouseView();
         if (dv!=null)
         {
            MouseEvent e=dv.getLastMouseEvent();
            // The view bounds are widened by M pixels on every side. For a 400x300 view, x from
            // -32 up to but excluding 432 and y from -32 up to but excluding 332 count as inside.
            final int M=32;
            Rectangle r=new Rectangle(-M,-M,dv.getWidth()+2*M,dv.getHeight()+2*M);
            if (!r.contains(e.getPoint()))  launchDragAndDrop(p0,dv,e);
         }
      }

      Point2d pt=Func.delta(p0,p1);
      // When setTransformX returns false, solve stops here and nothing is applied or marked dirty.
      if (!setTransformX(true,false,TransformFactory.getTranslateInstance(pt.x,pt.y))) return;

      if (!preview)
      {
         // Whether Alt is held is passed to applyTransform. After that the document is marked
         // dirty and control goes back to the select action.
         applyTransform(DraftCommand.isAltDown());
         m_Document.markDirty(Application.I18N("TALLAVAN_DRAG_SELECTION"));
         m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this, 0, null));
      }
   }

}
