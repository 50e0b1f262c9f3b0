/*
 * Inserts a text shape at a picked point, using content from the text editor. It opens the editor
 * on the new shape, then rotates its position about that point by the entered line angle. Previews
 * build the primitive but draw nothing.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.e2.TextPrimitive;
import tallaVan.e2.TransformMode;

import java.awt.Graphics2D;

public class TextRule2 extends DraftRule implements ArgTypes
{
  private Point2d p;
  TextPrimitive text;

  public void solve(boolean clone)
  {
    p = solver.getArgPoint2d("enter base point");
    double angle = solver.getArgAngle("line angle");

    solver.argsDone();

    text = new TextPrimitive(p, m_Document.m_TextEditor.getTextPrimitive());


    if (!clone)
    {
      m_Document.insertNewShape("Insert text", text);
      m_Document.m_TextEditor.edit(text);
      // The position is reset to p before the rotation, so the rotation always starts from the
      // picked base point.
      text.setPosition(p);
      Transform2d x = TransformFactory.getRotateInstance(angle,p);
      text.transform(x,TransformMode.POSITION_ONLY,true,false);
    }
  }

  @Override
  public void paint(Graphics2D g2d, DocumentView viewer)
  {

  }
}
