/*
 * Base class for rules that apply one transform to the whole selection. A subclass's solve stores
 * the transform and its uniscale and morph flags through setTransformX, then calls applyTransform
 * to make the result final. paint uses the same stored transform to draw transformed copies and
 * the feedback outline. traverse is the shared walk. It recurses into groups and converts circles
 * and arcs to ellipse shapes during a non-uniform morph. It then either transforms shapes in
 * place, when given no Graphics, or transforms and paints a clone. init clears this state and
 * rejects selections on locked layers.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Selection;
import jApp.Transform2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.RenderContext;
import tallaVan.ShapeSelection;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.TransformMode;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.Iterator;
import java.util.LinkedList;

abstract public class TransformRule extends DraftRule implements ArgTypes
{
  private DraftShape m_FeedbackShape;
  private DocumentView m_FeedbackView;
  private Area m_FeedbackArea;
  private Transform2d m_Transform;
  public boolean m_Uniscale;
  private boolean m_Morph;


  /**
   * Returns true in every case as shown, and it must run before paint or applyTransform can use
   * m_Transform.
   */
  protected boolean setTransformX(boolean uniscale, boolean reposition, Transform2d transform)
  {
    m_Morph = reposition;
    m_Uniscale = uniscale;

    m_Transform = transform;

    return true;
  }

  /**
   * With clone true, each shape is cloned, the clone is inserted and transformed, and the
   * originals stay put. With clone false, the selected shapes themselves are transformed.
   */
  protected void applyTransform(boolean clone)
  {
    Selection selection = m_Document.getSelection();

    // create a copy of the selection allowing changes to be made to it
    LinkedList<DraftShape> list = new LinkedList<DraftShape>();

    Iterator it = ((ShapeSelection)selection).listIterator();
    while(it.hasNext())
      list.add((DraftShape)it.next());

    it = list.listIterator();
    while(it.hasNext())
    {
      DraftShape shape = (DraftShape)it.next();

      if (clone)
      { shape = (DraftShape)shape.clone();
        m_Document.insertNewShape(null, shape);
      }

      traverse(shape, null);
    }

    selection.fireSelectionChangedEvent();
  }

  /**
   * The feedback area and key shape are recomputed only when the viewer changes, so repeated
   * paints in one view reuse them.
   */
  private void updateFeedbackStateVariables(DocumentView viewer)
  {
    if (m_FeedbackView != viewer)
    { m_FeedbackView = viewer;

      m_FeedbackArea = m_Document.getShapeSpace().getFeedbackArea(
          m_FeedbackView,
          m_Document.getSelection().listIterator());

      m_FeedbackShape = m_Document.getShapeSpace().getKeyShape();
    }
  }

  @Override
  public void init()
  { super.init();
    m_FeedbackView = null;
    m_FeedbackShape = null;
    m_FeedbackArea = null;
    m_Transform = null;
  
    ShapeSelection.ShapeLayerInfo info = m_Document.getSelection().getShapeInfo();

    // Shapes on locked layers cannot be moved, so the warning names the reason, e.g. "because they
    // are on locked and invisible layers." when the layers are also hidden.
    if (info.getLocked())
    {
      String message = "because they are on locked";

      if (info.getHidden())
        message += " and invisible";

      message += " layers.";
      m_Document.getApplication().showWarningMessage(
          "Selection contains shapes that cannot be moved\n"+message,"Move Shapes");

      // The selection is cleared and the select action is fired, so the rule does not go on with
      // shapes it cannot move.
      m_Document.getSelection().clear();
      m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this, 0, ""));               
    }
  }

  /**
   * ShapeSpace.replace takes the new shape first, so the arguments are swapped relative to this
   * method.
   */
  private void replace(DraftShape oldShape, DraftShape newShape)
  { m_Document.m_ShapeSpace.replace(newShape, oldShape);
  }

  private void traverse(DraftShape shape, Graphics2D g2d)
  {
    // Each child is transformed on its own, and then the group itself goes through the same
    // transform call below.
    if (shape.isGroup())
    { ShapeGroup group = (ShapeGroup)shape;

      for(DraftShape groupShape : group)
        traverse(groupShape, g2d);
    }

    // Unequal x and y scaling turns a circle into an ellipse, so when morphing, circles and arcs
    // become ellipse shapes. Both axes have length r, and arcs keep their start and sweep angles.
    if (!m_Uniscale)
    { if (shape instanceof CircleShape)
      { if (m_Morph)
        { CircleShape circleShape = (CircleShape)shape;
          double r = circleShape.getRadius();
          Point2d xaxis = new Point2d(r,0.0);
          Point2d yaxis = new Point2d(0.0,r);
          DraftShape newShape = new EllipseShape(circleShape.getLineStyle(), circleShape.getCenter(), xaxis, yaxis);

          // During a final apply the ellipse replaces the circle in the shape space; during
          // painting only the local copy changes.
          if (g2d == null)
            replace(shape, newShape);

          shape = newShape;
        }

      }
      else
      if (shape instanceof ArcShape && m_Morph)
      { ArcShape arcShape = (ArcShape)shape;
        double r = arcShape.getRadius();
        Point2d xaxis = new Point2d(r,0.0);
        Point2d yaxis = new Point2d(0.0,r);
        DraftShape newShape = new EllipseArcShape(arcShape.getLineStyle(), arcShape.getCenter(), xaxis, yaxis, arcShape.getAngle(), arcShape.getArcAngle());

        if (g2d == null)
          replace(shape, newShape);

        shape = newShape;
      }
    }

    // When painting, a clone is transformed, so the preview does not move the document's shape.
    if (g2d != null)
      shape = (DraftShape)shape.clone();

    // POSITION_ONLY is used only when both uniscale and morph are off; the last flag is true while
    // painting.
    shape.transform(
      m_Transform,
      (!m_Uniscale && !m_Morph)?TransformMode.POSITION_ONLY:null,
      false, g2d != null);

    if (g2d!=null)
      shape.paint(g2d, RenderContext.AS_NORMAL, null);
  }

  public void paint(Graphics2D g2d, DocumentView viewer)
  { // refresh the feedback area only for the view with mouse focus, or on first paint
    if (viewer.hasMouseFocus() || m_FeedbackView == null)
      updateFeedbackStateVariables(viewer);

    // does this rule have a live transform
    if (m_Transform == null)
      return;

    // render a copy of the transformed shapes
    Iterator it = m_Document.getSelection().iterator();
    while(it.hasNext())
      traverse((DraftShape)it.next(), g2d);

    // The outline is drawn in transformed space, and the saved transform is then restored so later
    // painting is unaffected.
    AffineTransform save = g2d.getTransform();
    g2d.transform(m_Transform);
    LineStyle.setBoxBorderPen(g2d);
    if (m_FeedbackArea != null)
      g2d.draw(m_FeedbackArea);
    g2d.setTransform(save);
  }	
}
