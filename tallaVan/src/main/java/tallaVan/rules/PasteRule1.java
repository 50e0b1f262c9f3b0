/*
 * Pastes clipboard shapes as one or more transformed copies. A solve sets the copy count, mode and
 * points, then pasteIt builds a PasteTransform; previews keep only that transform, while a
 * committed paste imports the clipboard once per instance. paint draws each instance's feedback
 * under its instance transform, using data cached for the last view with mouse focus, and init
 * clears that cache.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.DocumentView;
import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.PasteTransform;
import tallaVan.RenderContext;
import tallaVan.ShapeTransferHandler;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ShapeSpace;

import java.awt.Graphics2D;
import java.awt.datatransfer.Transferable;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

public class PasteRule1 extends DraftRule implements ArgTypes
{
/**
 * Feedback cache holding the key shape, the outline area and the view they were computed for.
 */
private DraftShape m_FeedbackShape;
private DocumentView m_FeedbackView;
private Area m_FeedbackArea;
private ShapeSpace m_Clip;

protected PasteTransform m_PasteTransform;
protected int m_NM, m_PasteN, m_PasteM, m_PasteMode;
protected double m_Prerotation;

//--------------------------------------------------------------------------

public PasteRule1()
{
}

//--------------------------------------------------------------------------

private ShapeSpace getShapes()
  { Transferable t;

    // Any failure reading the clipboard, including a failed cast when it holds no shape data,
    // yields null, and a null result makes the feedback update do nothing.
    try
      { t = m_Document.getClipboard().getContents(null);
        return (ShapeSpace)t.getTransferData(ShapeTransferHandler.m_Flavor);
      }
    catch(Exception e) { return null; }
  }

//--------------------------------------------------------------------------

public void init()
  { super.init();

    m_FeedbackShape = null;
    m_FeedbackView = null;
    m_FeedbackArea = null;
    m_Clip = null;
    m_PasteTransform = null;
  }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { // reset the paste parameters to a single plain instance
    m_NM = m_PasteN = m_PasteM = 1;
    m_PasteMode = 0;
    m_Prerotation = 0.0;

    Point2d[] p = new Point2d[1];
    p[0] = solver.getArgPoint2d();
    solver.argsDone();
    pasteIt(p, false,preview);
  }

//---------------------------------------------------------------------------

public void pasteIt(Point2d[] p, boolean clockwise, boolean preview)
  { boolean toclipboard;
    Layer current_layer;
    ShapeTransferHandler h;
    Transform2d transform;

    // With the layer option set, importData gets a null layer instead of the current one.
    toclipboard = getOption("layer",this);
    m_PasteTransform = new PasteTransform(m_PasteN, m_PasteM, p,
                                          m_PasteMode, clockwise, m_Prerotation,
                                          m_Document.getCoordinateSystem().getScale());
    if(!preview)
      { current_layer = toclipboard?null:m_Document.getCurrentLayer();
        h = (ShapeTransferHandler)m_Document.getDataTransferHandler();
        m_Document.getSelection().clear();
        // The selection is cleared first, and each of the m_NM imports reads the clipboard again
        // under instance j's transform; for example, an m_NM of 6 imports six copies.
        for(int j = 0; j < m_NM; j++)
          { transform=m_PasteTransform.getInstanceTransform(j);
            h.importData(m_Document.getClipboard().getContents(null),
                         transform, current_layer);
          }
        m_Document.markDirty(Application.I18N("TALLAVAN_PASTE"));
      }
  }

//--------------------------------------------------------------------------

protected void updateFeedbackStateVariables(DocumentView view)
  { ShapeSpace shapes;

    shapes = getShapes();

    // Reloads only when painting a different view, so a clipboard change seen in the same view is
    // picked up only after init resets m_FeedbackView.
    if(m_FeedbackView!=view &&
       (shapes!= null))
      { m_FeedbackView = view;
        m_FeedbackArea = shapes.getFeedbackArea(view, shapes.listIterator());
        m_FeedbackShape = shapes.getKeyShape();
      }
  }

public void paint(Graphics2D g, DocumentView view)
  { AffineTransform transform;

    if (view.hasMouseFocus()) {
      updateFeedbackStateVariables(view);
    }

    if(m_PasteTransform != null)
      { for(int j = 0; j < m_NM; j++)
          { transform=g.getTransform();
            g.transform(m_PasteTransform.getInstanceTransform(j));

            if(m_FeedbackArea != null)
              { LineStyle.setBoxBorderPen(g);
                g.draw(m_FeedbackArea);
              }
            if(m_FeedbackShape != null)
              { m_FeedbackShape.paint(g,RenderContext.AS_HILITED,null);
              }
            g.setTransform(transform);
          }
      }
  }
}
