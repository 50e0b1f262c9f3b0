/*
 * Pastes copies using a start and an end point, with counts, prerotation and mode taken from the
 * paste parameters dialog and mode bit 0x20 set.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;

public class PasteRule4 extends PasteRule1 implements ArgTypes
{

public PasteRule4()
{ }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { Point2d p[];

    m_Prerotation = m_Document.m_PasteParametersDialog.getPreRotation();
    m_PasteN = m_Document.m_PasteParametersDialog.getPasteN();
    m_PasteM = m_Document.m_PasteParametersDialog.getPasteM();
                                                             // clear mode bits 0x68
    m_PasteMode = m_Document.m_PasteParametersDialog.getPasteMode() & ~0x68;
    m_PasteMode |= 0x20;
    m_NM = m_PasteN; // no of instances
    // Only two points are used, so PasteTransform gets a two-element array here instead of the
    // three used by PasteRule2, PasteRule3 and PasteRule5.
    p = new Point2d[2];
    p[0] = solver.getArgPoint2d("start point");
    p[1] = solver.getArgPoint2d("end point");
    solver.argsDone();

    pasteIt(p, false, preview);
  }

}
