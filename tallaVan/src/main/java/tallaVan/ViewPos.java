/*
 * Holds the view's centre, rotation and zoom as plain values for the undo machinery. setViewPos
 * overwrites all four at once. stateRestored tells the owning DraftView that these values changed.
 */
package tallaVan;

import jApp.UndoableInterface;

/**
 * The state of the view (center, rotation, zoom) represented as UndoableInterface.
 */
class ViewPos implements UndoableInterface, Cloneable
{ private final DraftView draftView;
  /**
   * The defaults describe an unrotated view centred on the origin at zoom 1.
   */
  private double rotation = 0, centerx = 0, centery = 0, zoom = 1;

  ViewPos(DraftView draftView)
   { this.draftView = draftView; }

  public void stateRestored()
   { draftView.viewPosChanged(); }

  public void  setViewPos(double x, double y, double angle, double zoomfactor)
   { centerx = x;
     centery = y;
     rotation = angle;
     zoom = zoomfactor; 
   }
  /**
   * Makes a shallow copy, so the four numbers are copied and the DraftView reference is shared.
   * Since the class implements Cloneable, the null return is not reached.
   */
  protected Object clone()
   { try 
      { return super.clone(); }
     catch (CloneNotSupportedException oops)
      { } // not possible
     return null;
   }
  public double getZoom(){ return zoom; }
  public double getCenterX(){ return centerx; }
  public double getCenterY(){ return centery; }
  public double getRotation(){ return rotation; }
}
