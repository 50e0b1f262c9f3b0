/*
 * Places a text shape at a picked base point. When the rule is built with angle support, it also
 * asks for a baseline angle and rotates the text's position about the base point. In
 * enter-text-first mode, every solve, including previews, builds the primitive from the editor's
 * current text so that paint can show it. Otherwise the primitive is built only on the final solve
 * and the editor is opened on it. The final solve inserts the shape and clears the reference.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.e2.TextPrimitive;
import tallaVan.e2.TransformMode;

import java.awt.Graphics2D;

import javax.swing.SwingUtilities;

public class TextRule1 extends DraftRule implements ArgTypes
{
  private Point2d m_Position;
  private double m_Angle;
  private boolean m_AngleMode;
  private TextPrimitive m_NewTextPrimitive;

  /**
   * The edit call is queued to the Swing event thread with invokeLater rather than run inside
   * solve.
   */
  private void openEditor(final TextPrimitive text)
  {
    SwingUtilities.invokeLater
    (
      new Runnable()
      { public void run()
        { m_Document.m_TextEditor.edit(text);
        }
      }
    );
  }

  public TextRule1(boolean angleSupported)
  {
    m_AngleMode = angleSupported;
  }

  public void solve(boolean clone)
  { m_Position = solver.getArgPoint2d("enter base point");

    if (m_AngleMode)
    { m_Angle = solver.getArgAngle("baseline angle");
    }

    solver.argsDone();

    if (ConfigParameters.enterTextFirstMode())
    {
      m_NewTextPrimitive = new TextPrimitive(m_Position, m_Document.m_TextEditor.getTextPrimitive());

      // Because POSITION_ONLY is used, the base point is the pivot of the rotation.
      if (m_AngleMode)
        m_NewTextPrimitive.transform(TransformFactory.getRotateInstance(m_Angle, m_Position),TransformMode.POSITION_ONLY,true,false);
    }

    if (!clone)
    {
      // The primitive is still null here only when enter-text-first mode is off, so only that mode
      // opens the editor.
      if (m_NewTextPrimitive == null)
      {
        m_NewTextPrimitive = new TextPrimitive(m_Position, m_Document.m_TextEditor.getTextPrimitive());

        if (m_AngleMode)
          m_NewTextPrimitive.transform(TransformFactory.getRotateInstance(m_Angle, m_Position),TransformMode.POSITION_ONLY,true,false);

        openEditor(m_NewTextPrimitive);
      }

      m_Document.insertNewShape("Insert Text", m_NewTextPrimitive);
      // Clearing the reference means the next solve starts a fresh primitive and paint stops
      // drawing the inserted one.
      m_NewTextPrimitive = null;
    }
  }

  @Override
  public void paint(Graphics2D g2d, DocumentView viewer)
  { if (ConfigParameters.enterTextFirstMode())
    {
      if (m_NewTextPrimitive != null)
        m_NewTextPrimitive.paint(g2d, m_Document.getAsNewContext(), null);
    }
  }
}
