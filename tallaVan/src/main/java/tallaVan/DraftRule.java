/*
 * Rule subclass tied to a drafting document whose hooks are mostly empty. It forwards context
 * creation and boolean option lookup to m_Document, so that field must be set before those calls.
 * Its guide text is the tooltip looked up by its own class name, and view painting is routed to
 * the single-argument paint.
 */
package tallaVan;

import jApp.DocumentView;
import jApp.Point2d;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

public class DraftRule extends Rule implements ActionListener {

    protected tallaVanDocument m_Document;

    public void init() {
        super.init();
    }

    protected RenderContext getAsNewContext() {
        return m_Document.getAsNewContext();
    }

    public void restart() {
    }

    public Point2d applyLockXY(InputEvent ie, Point2d point) {
        return null;
    }

    /** 
     * Return current state of boolean option 
     */
    protected boolean getOption(String key, Object def) {
        return m_Document.m_OptionManager.getBooleanOption(key, def);
    }

    public String getGuideString() {
        return ToolTips.getToolTip(getClass().getName());
    }

    public void actionPerformed(ActionEvent e) {
    }

    protected void getArgs() {
    }

    /**
     * Drops the view, so subclasses only need to override paint(Graphics2D).
     */
    public void paint(Graphics2D g, DocumentView view) {
        paint(g);
    }

    public void paint(Graphics2D g) {
    }

    public void solve(boolean complete) {
    }

}
