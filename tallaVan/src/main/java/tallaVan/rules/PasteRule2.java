/*
 * Pastes copies around a center between a start and an end point. Prerotation, counts and mode
 * come from the paste parameters dialog, and the clockwise option sets the direction.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;

public class PasteRule2 extends PasteRule1 implements ArgTypes
{

public PasteRule2()
{ }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { Point2d p[];

    m_Prerotation = m_Document.m_PasteParametersDialog.getPreRotation();
    m_PasteN = m_Document.m_PasteParametersDialog.getPasteN();
    m_PasteM = m_Document.m_PasteParametersDialog.getPasteM();
                                                             // clear mode bits 0x68
    m_PasteMode = m_Document.m_PasteParametersDialog.getPasteMode() & ~0x68;
    m_PasteMode |= 8;
    m_NM = m_PasteN; // no of instances for rotation cases
    p = new Point2d[3];
    p[0] = solver.getArgPoint2d("enter center");
    p[1] = solver.getArgPoint2d("start point");
    p[2] = solver.getArgPoint2d("end point");
    solver.argsDone();
    pasteIt(p, getOption("clockwise", this),preview);
  }

}
