/*
 * Coordinate dimensioning: the first confirmed point becomes the origin and the second the
 * direction point. Each later point then gets a length dimension from the origin along that
 * direction.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.Point2d;

import tallaVan.DimEngine;

public class CoordinateDimRule extends InsertDimensionRule
{
   /**
    * Counts confirmed points. restartCoordinateDimensioning sets it back to 0, so the next point
    * starts a new origin.
    */
   private int cnt=0;
   Point2d origin;
   Point2d dir;
   
   public void restartCoordinateDimensioning()
   {
      cnt=0;
   }
   @Override
   public void solve(boolean preview)
   {
      newShape=null;
      Point2d pd=solver.getArgPoint2d("enter point");
      solver.argsDone();
      
      // A dimension exists only once origin and dir are both set, that is when cnt is 2 or more,
      // so the first two points produce none.
      if (cnt>=2) newShape=DimEngine.createLenDim(m_Document, origin, dir, pd);
      if (!preview)
      {
         cnt++;
         if (cnt==1) origin=pd;
         else
         if (cnt==2) dir=pd;

         if (newShape!=null) m_Document.insertNewShape(Application.I18N("TALLAVAN_INSERT_DIMENSION"), 
            m_Document.m_DimParametersDialog.getInsertLayer(), newShape, false, true);
      }
   }
}
