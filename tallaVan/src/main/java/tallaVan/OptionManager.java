/*
 * Collects options that drawing tools declare by asking for their values, and builds toolbar
 * panels of toggle buttons for them. The first getBooleanOption or getOption call for a name and
 * caller registers the option and resets m_Agent, which each panel from newOptionPanel is bound to
 * through a Connector. A panel's stateChanged rebuilds its buttons from m_Options. Each option's
 * value lives in a Variable in m_Variables that its buttons share.
 */
package tallaVan;

import jApp.Connector;
import jApp.JRadioButtonConnector;
import jApp.MiniBorder;
import jApp.PartFactory;
import jApp.Variable;
import jApp.utils.GlobalEventHook;

import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Dynamic object used to manage utility panel for drawig tool options
 */
public class OptionManager {
    
    /**
     * Values survive disableOptions, which clears only m_Options, so an option declared again gets
     * its earlier value back.
     */
    public HashMap<OptionSpecifier, Variable> m_Variables = new HashMap<OptionSpecifier, Variable>();
    public LinkedList<OptionSpecifier> m_Options = new LinkedList<OptionSpecifier>();
    private Variable m_Agent = new Variable();
    private Object[] m_BooleanValues = {true, false};
    
    /**
     * Creates the Variable on first lookup; defValue is ignored once one exists.
     */
    private Variable getVariable(OptionSpecifier spec, Object defValue) {
        if(!m_Variables.containsKey(spec)) {
            m_Variables.put(spec, new Variable(defValue));
        }
        return m_Variables.get(spec);
    }
    
    /**
     * Use to declare button type option.
     */
    public boolean getBooleanOption(String name, Object caller) {
            // Matching ignores the value array, so a later call with other values for the same
            // name and caller keeps the first array in m_Options.
            OptionSpecifier spec = new OptionSpecifier(name, caller, m_BooleanValues);
            if(!m_Options.contains(spec)) {
                m_Options.add(spec);
                m_Agent.setValue(null);
            }
            // A new boolean option starts as true, the first entry of m_BooleanValues.
            return getVariable(spec, m_BooleanValues[0]).booleanValue();
    }


    public Object getOption(String name, Object caller, Object[] defaults) {
            OptionSpecifier spec = new OptionSpecifier(name, caller, defaults);
            if(!m_Options.contains(spec)) {
                m_Options.add(spec);
                m_Agent.setValue(null);
            }
            // defaults[0] is the starting value, so defaults must not be empty.
            return getVariable(spec, defaults[0]).getValue();
    }

    
    /**
     * Two specifiers are equal when their names are equal and they hold the very same caller
     * object; a null name or caller makes hashCode throw.
     */
    private final static class OptionSpecifier {
        String m_OptionName;
        Object[] m_OptionValues;
        Object m_Client;
        OptionSpecifier(String optionName, Object client, Object[] optionValues) {
            m_OptionName = optionName;
            m_Client = client;
            m_OptionValues = optionValues;
        }
        public boolean equals(Object object) {
            return 
                object != null && object instanceof OptionSpecifier && 
                m_OptionName.equals(((OptionSpecifier) object).m_OptionName) &&
                m_Client == ((OptionSpecifier)object).m_Client;
        }
        public int hashCode() {
            return( 
                m_OptionName.hashCode() + 
                m_Client.hashCode()
                );
        }
    }

    
    abstract class OptionPanel extends JToolBar implements ChangeListener {
        public OptionPanel() {
            super(jApp.Application.I18N("TALLAVAN_OPTIONS"), JToolBar.VERTICAL);
            setLayout(new GridLayout(0, 2));
        }
    }

    /**
     * Adds one toggle button per option value, in registration order, all buttons of an option
     * bound to its Variable; icon and tooltip use the key name_value, e.g. option snap with value
     * true loads snap_true.gif.
     */
    private void addButtons(JComponent target) {
        Iterator<OptionSpecifier> iter = m_Options.iterator();
        while(iter.hasNext()) {
            OptionSpecifier spec = iter.next();
            Variable var = getVariable(spec, spec.m_OptionValues[0]);
            for(Object value: spec.m_OptionValues) {
                    JToggleButton button = new JToggleButton();
                    button.setFocusable(false);
                    button.setBorder(MiniBorder.getInstance());
                    target.add(button);
                    String key = spec.m_OptionName+"_"+value;
                    button.setIcon(PartFactory.loadIcon(key+".gif"));
                    button.setToolTipText(ToolTips.getToolTip(key));                    
                    new JRadioButtonConnector(button, var, value);
            }
        }
        target.revalidate();
    }

    /** Vytvari stavovy panel podle vyzadavek jednotlivych prikazu.
     */
    public JComponent newOptionPanel(int orientation) {
        JComponent panel = new OptionPanel() {
            public void stateChanged(ChangeEvent eventObject) {
                this.removeAll();
                addButtons(this);
            }
        };
        panel.setAlignmentX(0);
        new Connector(panel, m_Agent);
        panel.setAlignmentY(0);
        return panel;
    }
    
    /**
     * Flips the first registered option; any ClassCastException from the flip is caught, which
     * also skips the posted event.
     */
    public void toggleOption() {
        if(!m_Options.isEmpty())
            try {
                Variable var = getVariable(m_Options.getFirst(), null);
                var.setValue(!var.booleanValue());
                GlobalEventHook.postMouseNotMovedEvent();
            } catch (ClassCastException ex) { }
    }
    
    /**
     * Resets m_Agent only when options were registered, so an already empty list gives no rebuild
     * signal.
     */
    public void disableOptions() {
        if(!m_Options.isEmpty()) {
            m_Options.clear();
            m_Agent.setValue(null);
        }
    }
}
