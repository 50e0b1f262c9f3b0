/*
 * Works like PasteRule2, but derives the end point from the start point and an entered delta
 * angle, keeping the start radius; the dialog supplies counts, prerotation and mode.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;

public class PasteRule3 extends PasteRule2 implements ArgTypes
{

public PasteRule3()
{ }

//--------------------------------------------------------------------------

public void solve(boolean preview)
  { Point2d p[];
    double r, angle, angle1;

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
    angle1=solver.getArgDeltaAngle("delta angle");
    solver.argsDone();
    // The end point lies r from the center, turned by the delta angle from the start direction;
    // with center (0,0), start (10,0) and delta π/2, if GeoMath.angle gives 0 there, p[2] is about
    // (0,10).
    r = p[0].distance(p[1]);
    angle = GeoMath.angle(p[0], p[1]) + angle1;
    p[2] = new Point2d(p[0].x + r*Math.cos(angle),
                       p[0].y + r*Math.sin(angle));

    pasteIt(p, angle1 > 0.0,preview); // angle1 > 0 means clockwise
  }
}
