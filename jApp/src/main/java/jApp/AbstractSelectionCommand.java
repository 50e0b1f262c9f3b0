/*
 * Turns left-button mouse input on a document view into selection changes, handle clicks and
 * drags. A press first hit-tests the handles of the current selection, then the document's
 * objects, and on empty space starts a box selection. The box's candidates are recomputed on each
 * drag and applied to the selection on release. Dragging past the hit threshold calls the drag
 * hooks, and leaving the view during a drag hands it to the data transfer handler. Press and
 * release also keep a click count that cycles from 1 to 3 on repeated clicks of a selected object.
 */
package jApp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.event.ChangeListener;

public abstract class AbstractSelectionCommand<T extends Document> extends Command<T> implements ChangeListener {

    private MouseEvent m_MousePressedEvent;
    private DocumentView m_DragView;
    private Rectangle m_SelectionBox;
    /**
     * Objects whose transformed outline lies wholly inside the current selection box; filled while
     * box dragging, used by paint and on release, then cleared.
     */
    private LinkedList<Selectable> m_Candidates = new LinkedList();
    private boolean m_BoxSelect = false;
    private Selectable m_PickedObject = null;
    /**
     * Set on press when the clicked object was already selected and is the last one clicked (or
     * none was), so the release steps the click count instead of resetting it.
     */
    private boolean m_NudgeClickCount = false;
    private Selectable m_LastClicked = null;
    private Object m_PickedHandle;
    private boolean m_Dragging = false;
    private boolean m_ButtonDown = false;
    /**
     * Pixel tolerance for hit tests, and the distance the mouse must move from the press point
     * before a drag starts.
     */
    private int m_ThreshHold = 2;
    private int m_ClickCount = 0;
    /**
     * Width 0 gives the thinnest line, dashed two units on, two off.
     */
    private static BasicStroke m_SelectionBoxStroke = new BasicStroke(0, /*WIDTH*/
            BasicStroke.CAP_ROUND, /*CAP*/
            BasicStroke.JOIN_ROUND, /*JOIN*/
            0.0f, /*miter limit*/
            new float[]{2, 2}, /*dash*/
            0); /*Phase*/

    public AbstractSelectionCommand(T document) {
        super(document);
    }

    public AbstractSelectionCommand(T document, String name) {
        super(document, name);
    }

    public AbstractSelectionCommand(T document, Icon icon) {
        super(document, icon);
    }

    public AbstractSelectionCommand(T document, String name, Icon icon) {
        super(document, name, icon);
    }

    protected Selection<? extends Selectable> getSelection() {
        return getDocument().getSelection();
    }

    protected Object getPickedObject() {
        return m_PickedObject;
    }

    protected Object getPickedHandle() {
        return m_PickedHandle;
    }

    /**
     * Clears pick and box state but keeps the click count, the button flag and the last press
     * event.
     */
    @Override
    public void init() {
        super.init();
        m_PickedObject = null;
        m_PickedHandle = null;
        m_DragView = null;
        m_SelectionBox = null;
        m_Candidates.clear();
        m_NudgeClickCount = false;
        m_LastClicked = null;
    }

    public int getClickCount() {
        return m_ClickCount;
    }

    public void setHitTestThreshold(int threshold) {
        m_ThreshHold = threshold;
    }

    public int getHitTestThreshold() {
        return m_ThreshHold;
    }

    protected void setBoxSelectLineStyle(Graphics2D g) {
        g.setColor(Color.black);
        g.setStroke(m_SelectionBoxStroke);
    }

    public void paint(Graphics2D g, DocumentView view) {
        super.paint(g, view); // Paint template

        // Drawing happens under an identity transform, so highlights, the box (in panel
        // coordinates) and handles are placed in device space through tf; the original transform
        // is restored at the end.
        Transform2d tf = new Transform2d(g.getTransform());
        g.setTransform(new AffineTransform());
        g.setPaint(getHatchPaint());
        Selection selection = getSelection();
        for (Selectable obj : m_Candidates) {
            // The last argument is false only when Shift was held at the press and the candidate
            // is already selected, that is, for objects the release would deselect.
            selection.paint(g, tf, obj, !m_MousePressedEvent.isShiftDown() || !selection.contains(obj));
        }
        if (view == m_DragView) {
            if (m_SelectionBox != null) {
                setBoxSelectLineStyle(g);
                g.draw(m_SelectionBox);
            }
        }
        paintHandles(g, tf, null);
        g.setTransform(tf);
    }
    // Support

    protected Object pickHandles(Point p, DocumentView view) {
        // Both results are reset first, so after an empty selection or a miss getPickedObject and
        // getPickedHandle return null.
        m_PickedObject = null;
        m_PickedHandle = null;
        if (getSelection().isEmpty()) {
            return null;
        }
        // The detector uses an identity transform while handles are painted with the view
        // transform, so the press point is tested in view pixels; the base paintHandles draws
        // nothing, so without an override no handle is picked.
        HitDetector hitTest = new HitDetector(p, m_ThreshHold, new Transform2d());
        Graphics2D g = hitTest.getGraphics();
        Transform2d tf = view.getViewTransform2();
        paintHandles(g, tf, hitTest);
        m_PickedObject = (Selectable) hitTest.getHitObject();
        m_PickedHandle = hitTest.getHitHandle();
        return m_PickedHandle;
    }

    private void pickObject(MouseEvent e) {
        Selectable picked = null;
        DocumentView view = (DocumentView) e.getSource();
        HitDetector hitTest = view.getHitTest(e.getPoint(), m_ThreshHold);
        Graphics2D graphics = hitTest.getGraphics();
        // Every object is painted into the hit detector and picked is replaced on each hit, so
        // among overlapping objects the last one in iteration order wins.
        for (Selectable obj : getIterator()) {
            obj.paint(graphics);
            if (hitTest.hitDetected()) {
                picked = obj;
            }
        }
        m_PickedObject = picked;
    }

    /**
     * Without Shift the selection is replaced by the candidates; with Shift each candidate is
     * toggled. It fires no event itself: mouseReleased fires one afterwards and clears the
     * candidates only after this call.
     */
    private void changeBoxSelection(MouseEvent e) {
        boolean changed = false;
        Selection<Selectable> selection = getDocument().getSelection();
        if (!e.isShiftDown()) {
            selection.clear();
            changed = true;
        }
        if (m_Candidates.size() > 0) {
            for (Selectable obj : m_Candidates) {
                if (selection.contains(obj)) {
                    selection.remove(obj);
                } else {
                    selection.add(obj);
                }
            }
            changed = true;
            m_ClickCount = 1; // Box-selected objects do not count toward a triple click
            return;
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Only the left button starts selection work; the flag also makes later drags and releases
        // of other buttons skip selection handling.
        m_ButtonDown = e.getButton() == MouseEvent.BUTTON1;
        if (!m_ButtonDown) {
            return;
        }
        // A second or later click of a quick series goes to doubleClicked and leaves the selection
        // and drag state untouched.
        if (e.getClickCount() > 1) {
            doubleClicked(e);
            return;
        }
        m_DragView = (DocumentView) e.getSource();
        m_MousePressedEvent = e;
        m_PickedObject = null;
        m_PickedHandle = null;
        m_SelectionBox = null;
        m_BoxSelect = false;
        m_Dragging = false;
        // A hit on a handle of the selection takes priority over object picking and leaves the
        // selection unchanged.
        if (pickHandles(e.getPoint(), (DocumentView) e.getSource()) != null) {
            handleClicked(e, m_PickedObject, m_PickedHandle);
        } else {
            Selection selection = getSelection();
            pickObject(e);
            m_Candidates.clear();
            m_NudgeClickCount = false;
            if (m_PickedObject == null) {
                m_BoxSelect = true;
            } else {
                // Nudging needs the object to be selected before this press; a Shift click that
                // deselects it cancels the nudge below.
                if (selection.contains(m_PickedObject)) {
                    if (m_LastClicked == m_PickedObject || m_LastClicked == null) {
                        m_NudgeClickCount = true;
                    }
                }
                if (e.isShiftDown()) {
                    if (selection.contains(m_PickedObject)) {
                        selection.remove(m_PickedObject);
                        m_NudgeClickCount = false;
                    } else {
                        selection.add(m_PickedObject);
                    }
                } else {
                    // A plain click on an object already in a multiple selection keeps the whole
                    // selection rather than reducing it to this object; clicking an unselected
                    // object replaces the selection.
                    if (!selection.contains(m_PickedObject)) {
                        selection.clear();
                    }
                    selection.add(m_PickedObject);
                }
                selection.fireSelectionChangedEvent();
                updateFeedback();
            }
            // Box selects and fresh picks reset the count to 1 at press time.
            if (!m_NudgeClickCount) {
                m_ClickCount = 1;
            }
            m_LastClicked = m_PickedObject;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Example: the first click on an unselected object gives 1; clicking it again while
        // selected gives 2, then 3, and a fourth click wraps 4 back to 1. This runs before the
        // button check, so other buttons' releases also change the count.
        if (m_NudgeClickCount) {
            m_ClickCount++;
        } else {
            m_ClickCount = 1;
        }
        if (m_ClickCount > 3) {
            m_ClickCount = 1;
        }
        if (!m_ButtonDown) {
            return;
        }
        // Applied with the press event, whose Shift state decides between replacing and toggling.
        if (m_BoxSelect) {
            changeBoxSelection(m_MousePressedEvent);
        }
        m_DragView = null;
        m_Candidates.clear();
        // Only drags that stayed inside the view reach dragEnd(true); an export clears m_Dragging
        // before calling this method.
        if (m_Dragging) {
            dragEnd(true);
        }
        m_BoxSelect = false;
        m_Dragging = false;
        getDocument().getSelection().fireSelectionChangedEvent();
        updateFeedback();
    }

    private boolean inView(MouseEvent e) {
        int t = 8;
        DocumentView view = getView();
        if (view == null) {
            return true;
        }
        // With t = 8 the rectangle spans from -8 to the view's width horizontally and from -8 to
        // its height vertically; with no view every point counts as inside.
        Rectangle rx = new Rectangle(-t, -t, getView().getWidth() + t, getView().getHeight() + t);
        return rx.contains(e.getPoint());
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!m_ButtonDown) {
            return;
        }
        if (m_BoxSelect) {
            boxSelection(e);
            updateFeedback();
        } else if (m_Dragging || e.getPoint().distance(m_MousePressedEvent.getPoint()) > m_ThreshHold) {
            if (!inView(e)) {
                if (m_Dragging) { // and outside the view then send to OS and stop
                    // m_Dragging is cleared before mouseReleased so the release does not also call
                    // dragEnd(true); the release then resets box and candidate state and fires a
                    // selection event.
                    m_Dragging = false;
                    dragExport(m_MousePressedEvent);
                    dragEnd(false);
                    mouseReleased(e);
                }
            } else {
                // dragStart runs once per drag, before the first dragPerformed.
                if (!m_Dragging) {
                    m_Dragging = true;
                    dragStart(e);
                }
                dragPerformed(e);
            }
        }
    }

    /**
     * Gets the data transfer handler for the current view and starts a platform drag from the
     * given event; nothing happens when the view has none.
     */
    protected void dragExport(MouseEvent e) {
        DataTransferHandler dth = DataTransferHandler.getDataTransferHandler(getView());
        if (dth != null) {
            dth.startDrag(e);
        }
    }

    protected void dragStart(MouseEvent e) {
    }

    protected void dragEnd(boolean succesful) {
    }

    protected void dragPerformed(MouseEvent e) {
    }

    private void boxSelection(MouseEvent e) {
        m_DragView = (DocumentView) e.getSource();
        // Both corners are converted to panel graphics coordinates, the space paint draws the box
        // in; e.g. anchor (10,10) and corner (4,20) give x 4, y 10, width 6, height 10.
        Point corner = m_DragView.toPanelGraphicsCoordinates(e.getPoint());
        Point anchor = m_DragView.toPanelGraphicsCoordinates(m_MousePressedEvent.getPoint());
        int x = Math.min(anchor.x, corner.x);
        int y = Math.min(anchor.y, corner.y);
        int w = Math.abs(anchor.x - corner.x);
        int h = Math.abs(anchor.y - corner.y);
        m_SelectionBox = new Rectangle(x, y, w, h);
        m_Candidates.clear();
        Transform2d vtm = m_DragView.getViewTransform();
        for (Selectable obj : getIterator()) {
            Shape outline = obj.getOutline();
            // Objects without an outline are never box selected; the others must lie wholly inside
            // the box after the view transform, so a partial overlap is not enough.
            if (outline != null) {
                Shape r = vtm.createTransformedShape(obj.getOutline());
                if (m_SelectionBox.contains(r.getBounds2D())) {
                    m_Candidates.add(obj);
                }
            }
        }
    }

    public void doubleClicked(MouseEvent e) {
    }

    public MouseEvent getMousePressedEvent() {
        return m_MousePressedEvent;
    }

    protected Paint getHatchPaint() {
        return GraphicUtils.BLACK_HATCH_PAINT;
    }

    // Subclass commands will need to override several of these
    // using the default selection class provided by AbstractDocument
    // creates a generics management headache
    // Template
    protected abstract Iterable<? extends Selectable> getIterator();

    /**
     * Called on a press over a handle, with the object and handle found by pickHandles.
     */
    protected void handleClicked(MouseEvent e, Object object, Object handle) {}

    /**
     * pickHandles passes its detector here and then reads the hit object and handle from it, so
     * overrides report handle hits through it; paint passes null.
     */
    protected void paintHandles(Graphics2D g, Transform2d tf, HitDetector hit) {}
}
