/*
 * Vertical floatable toolbar that puts added components into named tabs. While there is one tab it
 * sits directly in the toolbar; adding a second moves the first into a JTabbedPane together with
 * the new one. add places components in the most recently created tab, creating a Std tab first if
 * none exists.
 */
package tallaVan;

import tallaVan.dialogs.ConfigParameters;

import java.awt.Component;
import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class PagedToolBar extends JToolBar {

    private tallaVanDocument document;
    private JTabbedPane tabbedPane;
    private ToolBarTab latestTab;
    private int tabs = 0;
    private int defaultCols;
    private HashMap tabss = new HashMap(); 

    private ToolBarTab createTab(tallaVanDocument document, String name, int cols) {
        document.getPreferences();
        ToolBarTab target = new ToolBarTab(name, cols, ConfigParameters.m_UseMouseRollOverEffect.booleanValue());
        tabss.put(name, target);
        return target;
    }
    
    /**
     * A missing tab is created with two columns and becomes the latest tab, so later add calls
     * also go into it.
     */
    public ToolBarTab getTab(String name) {
        if(!tabss.containsKey(name)) {
            addTab(name, 2);
        }
        return (ToolBarTab) tabss.get(name);
    }

    public PagedToolBar(tallaVanDocument document, String name, boolean advanced) {
        super(name, JToolBar.VERTICAL);
        setFocusable(false);
        this.document = document;
        this.setAlignmentY(0);
        this.setAlignmentX(0);
        this.document.getPreferences();
        setRollover(ConfigParameters.m_UseMouseRollOverEffect.booleanValue());
        setFloatable(true);
        defaultCols = advanced ? 2 : 1;
        this.document.addToolBar(name, this);
    }
    
    private Component getParent(Component component) {
        System.out.println("CLASS "+component.getClass().getName());        
        if(component.getParent() != null && !(component instanceof Frame)) {
            return getParent(component.getParent());
        }
        return component;
    }

    /**
     * Returns the toolbar, not the added component.
     */
    public Component add(Component a) {
        if(tabs == 0) {
            addTab("Std", defaultCols);
        }
        latestTab.add(a);
        return this;
    }

    public void addTab(String name, int cols) {
        ToolBarTab target = createTab(document, name, cols);
        if(tabs == 0) {
            super.add(target);
        }
        // Adding the first tab to the pane takes it out of the toolbar, as a Swing component has
        // only one parent; e.g. tabs A then B give a pane holding A and B.
        if(tabs == 1) {
            tabbedPane = new JTabbedPane();
            tabbedPane.setFocusable(false);
            tabbedPane.addTab(latestTab.getTitle(), latestTab);
            super.add(tabbedPane);
                
        }
        if(tabs > 0) {
            tabbedPane.addTab(name, target);
        }
        tabs++;
        latestTab = target;
    }
}
