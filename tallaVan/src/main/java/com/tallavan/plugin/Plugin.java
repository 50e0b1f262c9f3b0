/*
 * Base class for plugins: onInit gives a subclass its name and document proxy, and the document
 * helpers all delegate to that proxy, so onInit must run first. Named variables are created on
 * first request and watched so that later changes mark the document dirty. addMenuAction puts one
 * shared Swing action into the tool menu of each of the document's windows, and triggering it
 * calls onAct. onAct, onLoad and onCreateWindow do nothing unless a subclass overrides them.
 */
package com.tallavan.plugin;

import com.tallavan.elements.Application;
import com.tallavan.elements.Document;
import com.tallavan.elements.Element;
import com.tallavan.elements.Layer;
import com.tallavan.elements.Line;
import com.tallavan.elements.LineStyle;
import com.tallavan.math2d.Point2d;
import com.tallavan.plugin.proxies.DocumentProxy;
import com.tallavan.uikit.NumericVariable;
import com.tallavan.uikit.SimpleVariable;
import com.tallavan.uikit.Variable;
import com.tallavan.uikit.VariableObserver;

import jApp.DocumentWindow;

import tallaVan.DraftWindow;
import tallaVan.tallaVanApplication;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

public class Plugin {

    private DocumentProxy m_Document;
    private String m_Name;
    /**
     * Variables by name; only getVariable(name, value) adds entries, and nothing removes them.
     */
    private HashMap<String, Variable> m_Variables = new HashMap<String, Variable>();

    /**
     * Returns a new list, so changing it leaves the map alone; the order follows HashMap iteration
     * and is unspecified.
     */
    public List<String> getVariableNames() {
        List<String> names = new LinkedList<String>();
        names.addAll(m_Variables.keySet());
        return names;
    }

    /**
     * Returns null when no variable of that name has been created.
     */
    public Variable getVariable(String name) {
        return m_Variables.get(name);
    }

    /**
     * value only seeds a new variable: a Number gives a NumericVariable, anything else a
     * SimpleVariable. Once a name exists, later values are ignored: getVariable("w", 2) followed
     * by getVariable("w", 5) returns the variable first created with 2.
     */
    public Variable getVariable(String name, Object value) {
        Variable v = m_Variables.get(name);
        if (v == null) {
            v = value instanceof Number ? new NumericVariable((Number) value) : new SimpleVariable(value);
            m_Variables.put(name, v);
            // Any later change to a plugin variable marks the document dirty; the call addObserver
            // makes at once does not. This relies on onInit having set m_Document.
            v.addObserver(new VariableObserver() {
                private boolean m_Added;

                public void valueChanged(Variable variable) {
                    if (m_Added)
                        m_Document.markDirty();
                    m_Added = true;
                }

            });
        }
        return v;
    }

    public Variable getVariable(String name, Number value) {
        // The cast selects the Object overload; without it this call would resolve to this same
        // method and recurse.
        return getVariable(name, (Object) value);
    }

    public String getName() {
        return m_Name;
    }

    public void onInit(String name, Document document) {
        m_Name = name;
        // The document must be a DocumentProxy, or the cast throws ClassCastException.
        m_Document = (DocumentProxy) document;
    }

    public Application getApplication() {
        return tallaVanApplication.getApplication().getApplicationProxy();
    }

    public Document getDocument() {
        return m_Document;
    }

    public Action addMenuAction(String actionText) {
        // Uses an empty tooltip; the other two-argument form and the group form use "Plugin "
        // followed by the action text.
        return addMenuAction(MenuGroup.PLUGINS, actionText, "");
    }

    public Action addMenuAction(String actionText, String tootTip) {
        return addMenuAction(MenuGroup.PLUGINS, actionText, "Plugin " + actionText);
    }

    public Action addMenuAction(MenuGroup group, String actionText) {
        return addMenuAction(group, actionText, "Plugin " + actionText);
    }

    /**
     * Only windows open at the time of the call get an item. Every item shares the one returned
     * action, so enabling or disabling it affects all of them.
     */
    public Action addMenuAction(MenuGroup group, String actionText, String tootTip) {
        Action action = new AbstractAction(actionText) {
            {
                putValue(javax.swing.Action.SMALL_ICON, jApp.Application.getNullIcon());
            }

            public void actionPerformed(ActionEvent e) {
                // Any Throwable from onAct is printed to stderr and not rethrown, so a failing
                // plugin does not propagate out of the action event.
                try {
                    onAct();
                } catch (Throwable t) {
                    System.err.println("Pluging '" + getName() + "' onAct() threw an exception " + t);
                    t.printStackTrace();
                }
            }
        };

        LinkedList<DocumentWindow> windows = (LinkedList<DocumentWindow>) (LinkedList) m_Document.getDocument().getWindows();
        for (DocumentWindow w : windows) {
            // Each window of the document must be a DraftWindow, or this cast throws.
            DraftWindow window = (DraftWindow) w;
            final JMenuItem mi = new JMenuItem();

            mi.setAction(action);
            // A null tooltip leaves the item's tooltip as the action sets it.
            if (tootTip != null)
                mi.setToolTipText(tootTip);
            window.addToToolMenu(mi);
        }
        return action;
    }

    public enum MenuGroup {
        PLUGINS
    };

    /**
     * Called by every menu item that addMenuAction creates; it does nothing unless overridden.
     */
    public void onAct() {
    }

    public void onLoad() {
    }

    public void onCreateWindow() {
    }

    
    /**
     * These helpers forward to the document proxy and need onInit to have run.
     */
    public LineStyle newLineStyle(String name, double width, double[] pattern, Color color) {
        return m_Document.newLineStyle(name, width, pattern, color);
    }

    public Line newLineElement(LineStyle style, Point2d... points) {
        return m_Document.newLineElement(style, points);
    }

    public Line newLineElement(LineStyle style, boolean closed, Point2d... points) {
        return m_Document.newLineElement(style, closed, points);
    }

    public void addElement(Element e) {
        m_Document.addElement(e);
    }

    public void addElement(Layer layer, Element e) {
        m_Document.addElement(layer, e);
    }

    public Layer getLayer(String name) {
        return m_Document.getLayer(name);
    }

    public Layer getCurrentLayer() {
        return m_Document.getCurrentLayer();
    }
    public LineStyle getLineStyle(String name) {
        return m_Document.getLineStyle(name);
    }

    public LineStyle getCurrentLineStyle() {
        return m_Document.getCurrentLineStyle();
    }
    
    public void markDirty(String tag) {
        m_Document.markDirty(tag);
    }


}
