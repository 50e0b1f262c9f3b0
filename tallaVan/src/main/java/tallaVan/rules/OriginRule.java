/*
 * Base for rules that relocate the user coordinate system: subclasses fill origin and angle in
 * solve, and paint draws the origin icon there with the document's handedness.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.DraftView;
import tallaVan.e2.CoordinateSystem;

import java.awt.Graphics2D;

public class OriginRule extends DraftRule implements ArgTypes
{
/**
 * Stays null until a subclass's solve sets it, so paint draws nothing before then.
 */
protected Point2d origin;
protected double angle;

public OriginRule()
{
}

//--------------------------------------------------------------------------

public void paint(Graphics2D g, DocumentView view)
  { if(origin != null)
      { CoordinateSystem coordinate_system = m_Document.getCoordinateSystem();
        CoordinateSystem.paintOriginIcon(g, (DraftView)view, null, origin, angle,
                        coordinate_system.getHandedness()==CoordinateSystem.RIGHT_HANDED);
      }
  }
}
