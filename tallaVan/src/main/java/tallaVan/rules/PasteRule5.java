/*
 * Pastes copies placed by a first point plus an x-axis point and a y-axis point, with counts,
 * prerotation and mode from the dialog and mode bit 0x40 set.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;

public class PasteRule5 extends PasteRule1 implements ArgTypes
{

public PasteRule5()
{ }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { Point2d p[];

    m_Prerotation = m_Document.m_PasteParametersDialog.getPreRotation();
    m_PasteN = m_Document.m_PasteParametersDialog.getPasteN();
    m_PasteM = m_Document.m_PasteParametersDialog.getPasteM();
                                                             // clear mode bits 0x68
    m_PasteMode = m_Document.m_PasteParametersDialog.getPasteMode() & ~0x68;
    m_PasteMode |= 0x40;
    // Unlike the other dialog-driven rules, both counts multiply here: N of 3 and M of 2 give six
    // pasted instances.
    m_NM = m_PasteN * m_PasteM;
    p = new Point2d[3];
    p[0] = solver.getArgPoint2d("first point");
    p[1] = solver.getArgPoint2d("x-axis point");
    p[2] = solver.getArgPoint2d("y-axis point");
    solver.argsDone();

    pasteIt(p, false,preview);
  }

}
