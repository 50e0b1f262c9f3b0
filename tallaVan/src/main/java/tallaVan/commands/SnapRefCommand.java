/*
 * Snaps to the nearest reference point: a handle of the picked shape, the coordinate origin or a
 * corner of the document rectangle. With no reference found it keeps the mouse point.
 */
package tallaVan.commands;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Rectangle2d;

import tallaVan.e2.DraftShape;
import tallaVan.tallaVanDocument;

import java.awt.event.MouseEvent;

public class SnapRefCommand extends SnapCommand {

    @Override
    public String getGuideText() {
        return "click Reference Point to snap to";
    }

    public SnapRefCommand(tallaVanDocument document) {
        super(document, "", "snapref");
    }

    protected Point2d snapIt(Point2d pw, double eps, MouseEvent e) {

        // Rechercheziel: Ref-Punkt eines div. Dokumentobjekte
        DraftShape s = pickShapes(e);
        double mindist = eps;
        Point2d pp = null;
        if (s != null) {
            Point2d[] handles = s.getHandles(getDocument().getCoordinateSystem());
            // Starts at index 1, so the first handle is never considered. The first handle checked
            // is taken whatever its distance, and later ones only when they are nearer.
            for (int i = 1; i < handles.length; i++) {
                if (pp == null || handles[i].distance(pw) < mindist) {
                    mindist = handles[i].distance(pw);
                    pp = handles[i];
                }
            }
        }

        // Rechercheziel: Bezugspunkt (Koordinatenursprung), Dokumentecken
        Point2d[] p = new Point2d[5];
        p[0] = m_Document.getCoordinateSystem().getOrigin();

        Rectangle2d r = m_Document.m_DocumentSizeDialog.getDocumentRect();

        p[1] = new Point2d(r.getX(), r.getY());
        p[2] = new Point2d(r.getX() + r.getWidth(), r.getY());
        p[3] = new Point2d(r.getX() + r.getWidth(), r.getY() + r.getHeight());
        p[4] = new Point2d(r.getX(), r.getY() + r.getHeight());

        // The nearest of the origin and the four corners wins only when it is closer than the best
        // handle, or closer than eps when no handle was found.
        Point2d bp = GeoMath.findNearest(pw, p);
        if (bp.distance(pw) < mindist) {
            pp = bp;
        }

        // keine ref. gefunden -> Punkt direkt übernehmen
        if (pp == null) {
            pp = pw;
        }
        return pp;
    }
}
