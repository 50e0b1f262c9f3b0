/*
 * Snaps to the intersection of two shapes chosen one after the other. handleMouse runs a two-state
 * sequence: a click picks the first shape, the next move enters the second state, and a click
 * there picks the second shape. Once both shapes give an intersection, the next move resets the
 * command. Every event adds a snap argument to the solver: the intersection when one exists,
 * otherwise the mouse position.
 */
package tallaVan.commands;

import geomath.ShapeMath;

import jApp.DocumentView;
import jApp.HitDetector;
import jApp.Point2d;

import tallaVan.DraftArgument;
import tallaVan.RenderContext;
import tallaVan.e2.DraftShape;
import tallaVan.tallaVanDocument;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.Iterator;

public class SnapVIntersectionCommand extends SnapCommand {

    @Override
    public String getGuideText() {
        return "click two shapes to snap to intersection of";
    }

    public SnapVIntersectionCommand(tallaVanDocument document) {
        super(document, "", "snapVIntersection");
    }

    protected Point2d snapIt(Point2d pw, double delta, MouseEvent e) {
        return null;
    }
    private DraftShape shape1;
    private DraftShape shape2;
    /**
     * 0 while waiting for the first shape, 1 while waiting for the second.
     */
    private int state;

    @Override
    public void init() {
        super.init();
        shape1 = null;
        shape2 = null;
        state = 0;
    }

    @Override
    public void paint2(Graphics2D g2, DocumentView view) {
        super.paint2(g2, view);

        if (view.hasMouse()) {
            if (shape1 != null) {
                shape1.paint(g2, RenderContext.AS_HILITED, null);
            }
            if (shape2 != null) {
                shape2.paint(g2, RenderContext.AS_HILITED, null);
            }
        }
    }

    /**
     * Paints every document shape into a hit-test graphics around the mouse and returns the last
     * one hit in iteration order, or null.
     */
    private DraftShape pickem(MouseEvent e) {

        DraftShape s = null;
        DocumentView dv = (DocumentView) e.getSource();
        HitDetector hitTest = dv.getHitTest(e.getPoint(), 2);
        Graphics2D hg = hitTest.getGraphics();

        for (Iterator I = getDocument().iterator(); I.hasNext();) {

            DraftShape ds = (DraftShape) I.next();
            ds.paint(hg, RenderContext.AS_NORMAL, null);

            if (hitTest.hitDetected()) {
                s = ds;
            }
        }

        return s;
    }

    protected Point2d snapIt(MouseEvent e, boolean recommended) {
        return null;
    }

    @Override
    protected void handleMouse(MouseEvent e, boolean clicked) {
        // Argument changes are bracketed by begin and end calls on the solver.
        m_Solver.beginChangeArguments();
        DraftShape s0 = pickem(e);

        Point2d pw = null;

        // Schnittpunkt der beiden gewählten Formen
        if (shape1 != null && shape2 != null) {
            // Uses the shapes stored by earlier events, so a click that picks shape2 does not
            // yield its intersection in the same call.
            pw = ShapeMath.calculateIntersection(toWorldPoint(e), shape1, shape2);
        }

        switch (state) {
            case 0:
                if (clicked) {
                    shape1 = s0;
                } else if (shape1 != null) {
                    state = 1;
                }
                break;
            case 1:
                if (clicked) {
                    shape2 = s0;
                } else if (pw != null) {
                    init();
                }
                break;
        }

        if (pw != null) {
            snapPoint = pw;
        } else {
            // Without an intersection the raw world point is added as a clicked argument.
            clicked = true;
            snapPoint = toWorldPoint(e);
        }

        addArg(new DraftArgument("", this, 1, snapPoint, clicked));
        m_Solver.endChangeArguments();
    }
}
