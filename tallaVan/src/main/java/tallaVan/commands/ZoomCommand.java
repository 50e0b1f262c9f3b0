/*
 * Zooms and pans a document view with the mouse. A press records the anchor. Dragging then pans
 * the view when Shift is held, or else draws a selection box. Release zooms onto the box, or by a
 * fixed step for a tiny box, whose direction depends on Alt. updateALT refreshes the mode and
 * cursor from the modifier keys on mouse events, and one-shot mode ends the command after one
 * zoom.
 */
package tallaVan.commands;

import jApp.Command;
import jApp.Document;
import jApp.DocumentView;
import jApp.PartFactory;
import jApp.Point2d;

import tallaVan.DraftCommand;
import tallaVan.DraftView;
import tallaVan.e2.LineStyle;
import tallaVan.icons.Icons;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JToggleButton;

public class ZoomCommand extends Command {
    static Cursor panCursor = PartFactory.loadCursor(Icons.class,"hand.gif", new Point(4, 4));
    static Cursor zoomInCursor = PartFactory.loadCursor(Icons.class,"zoom_in_cursor.gif", new Point(4, 4));
    static Cursor zoomOutCursor = PartFactory.loadCursor(Icons.class,"zoom_out_cursor.gif", new Point(4, 4));
    private boolean zoomIn = false;
    private boolean pan = false;
    /**
     * anchor and corner are the drag's start and current points in panel graphics coordinates;
     * last is the previous point while panning.
     */
    private Point anchor = new Point();
    private Point corner = new Point();
    private Point last = new Point();
    private boolean oneShotMode;
    private JToggleButton button;
    /**
     * Set to null by terminate and after a finished zoom; paint checks for null before drawing.
     */
    private Rectangle2D.Double selectionBox = new Rectangle2D.Double();
	
    @Override
    	public void init() {super.init();}
	
    @Override
    	public void paint(Graphics2D g2, DocumentView view) {
        super.paint(g2, view);
        LineStyle.setBoxBorderPen(g2);
        if (selectionBox != null)
            g2.draw(selectionBox);
    }
	
	public void setOneShotMode(boolean one){ oneShotMode = one;}
	public boolean inOneShotMode(){ return oneShotMode;}
	
	public ZoomCommand(JToggleButton button, Document document) {
		super(document);
            this.button = button;
	}
	
	@Override
	public void terminate() {
		super.terminate();
		// Deselects the toolbar button tied to this command, if there is one.
		if (button != null)
			button.setSelected(false);
		selectionBox = null;
	}
	
	public void setCursor(DocumentView view){
		// In pan mode the cursor is left unchanged.
		if(pan) return;
		if (zoomIn)
			view.setCursor(zoomInCursor);
		else
			view.setCursor(zoomOutCursor);
	}
	
	private void updateALT(MouseEvent e){
		// Alt switches to zooming out and Shift to panning; Shift takes precedence for the cursor.
		zoomIn = !DraftCommand.isAltDown();
		pan = DraftCommand.isShiftDown();
		Cursor cursor = null;
		if(pan)
			cursor = panCursor;
		else if (zoomIn)
			cursor = zoomInCursor;
		else
			cursor = zoomOutCursor;
		((DraftView)e.getSource()).setCursor(cursor);
	}
	
	public void mouseMoved(MouseEvent e){
		updateALT(e);
	}
	
	public void mousePressed(MouseEvent e) {
		updateALT(e);
		DocumentView view = (DocumentView) e.getSource();
		anchor = view.toPanelGraphicsCoordinates(e.getPoint());
		// corner and last start at the anchor, so a click without a drag sees an empty box.
		corner = anchor;
                last = anchor;
	}

	public void mouseReleased(MouseEvent e) {
            // A pan has already moved the view while dragging, so release does nothing more.
            if (pan)
                return;
            updateALT(e);
            DraftView view = (DraftView) e.getSource();
            Point2d a = view.viewToWorld(anchor);
            Point2d c = view.viewToWorld(corner);

            if (a != null && c != null) {
                double dx = Math.abs(anchor.x - corner.x);
                double dy = Math.abs(anchor.y - corner.y);
                // The factor fits the box to the view with a 10-pixel margin and takes the smaller
                // axis ratio: a 790×590 view and a 200×100 box give 800/200 = 4 and 600/100 = 6,
                // so 4.
                double zoomX = (view.getWidth() + 10) / dx;
                double zoomY = (view.getHeight() + 10) / dy;
                double zoom = (zoomX < zoomY) ? zoomX : zoomY;
                // a very small box (e.g. a plain click) zooms by a fixed step instead
                if (zoom > 50) {
                    // A plain click has dx and dy of 0, so both ratios are infinite and also take
                    // this branch; outside this step the box zoom ignores Alt.
                    zoom = (zoomIn) ? Math.sqrt(2) : 1 / Math.sqrt(2);
                }
                // Centres the view on the box midpoint in world coordinates and applies the factor
                // to the current zoom, keeping the rotation.
                view.setView(
                        new Point2d((a.x + c.x) / 2, (a.y + c.y) / 2), zoom * view.getZoom(),
                        view.getRotation());
            }
            if (oneShotMode) {
                endThis();
            } else {
                selectionBox = null;
            }
	}

	public void mouseDragged(MouseEvent e) {
        		
            if (pan) {
                if (last != null) {
                    DraftView view = (DraftView) e.getSource();
                    Point2d a = view.viewToWorld(last);
                    // Moves the centre by the world distance between the previous and current
                    // mouse point, so the drawing follows the mouse.
                    Point2d c = view.viewToWorld(e.getPoint());
                    view.setView(
                            view.getCenter().add(a.substract(c)), view.getZoom(), view.getRotation());
                }
                last = e.getPoint();
                return;
            }
			
            DocumentView view = (DocumentView) e.getSource();
            corner = view.toPanelGraphicsCoordinates(e.getPoint());
            int x0 = corner.x - anchor.x;
            int y0 = corner.y - anchor.y;
            int x = anchor.x;
            int y = anchor.y;
            // Normalises the box so its width and height are non-negative whichever way the drag
            // goes.
            if (x0 < 0) {
                x = corner.x;
                x0 = -x0;
            }
            if (y0 < 0) {
                y = corner.y;
                y0 = -y0;
            }
            selectionBox = new Rectangle2D.Double(x, y, x0, y0);
            updateFeedback();
	}
}
