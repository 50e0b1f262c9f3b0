/*
 * Links a Swing component to a list of ValueInterface variables and keeps the link live only while
 * the component is showing. Each construction registers the connector as the component's listener.
 * A shown, resized or moved event registers the connector as a change listener on every listed
 * variable, and a hidden event removes it again. Each change event goes first to the component if
 * it is a ChangeListener, then to the optional extra listener, and then sets the component's
 * enabled state from m_Variable.
 */
package jApp;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.LinkedList;
import java.util.ListIterator;

public class Connector implements javax.swing.event.ChangeListener, ComponentListener
{
    private boolean m_Connected = false;
    private LinkedList m_Variables = new LinkedList();
    private java.awt.Component m_Component;
    private javax.swing.event.ChangeListener m_Listener;
    protected ValueInterface m_Variable;
    public void stateChanged(javax.swing.event.ChangeEvent e)
    {
        if (m_Component instanceof javax.swing.event.ChangeListener) {((javax.swing.event.ChangeListener)m_Component).stateChanged(e);}
        if (m_Listener != null) {m_Listener.stateChanged(e);}
        // Enabling follows only m_Variable, the value given to the constructor, and not the other
        // listed variables.
        if ((m_Component != null) && (m_Variable != null))
            m_Component.setEnabled(m_Variable.isEnabled());
    }
    public Connector(java.awt.Component component)
    {
        this(component, null, null);
    }
    public Connector(java.awt.Component component, ValueInterface variable)
    {
        this(component, null, variable);
    }
    public Connector(java.awt.Component component, javax.swing.event.ChangeListener listener)
    {
        this(component, listener, null);
    }
    /**
     * The component must not be null, since it is registered with at once. The connector starts
     * disconnected and links to the variables only after the first shown, resized or moved event.
     */
    public Connector(java.awt.Component component, javax.swing.event.ChangeListener listener, ValueInterface value)
    {
        m_Component = component;
        m_Listener = listener;
        component.addComponentListener(this);
        m_Variable = value;
        if (value != null) {addChangeListener(value);}
    }
    /**
     * This only adds to the list; while connected, a newly added variable is not listened to until
     * the next connect.
     */
    public void addChangeListener(ValueInterface variable)
    {
        m_Variables.add(variable);
    }
    public void removeChangeListener(ValueInterface variable)
    {
        m_Variables.remove(variable);
    }
    protected void connect()
    {
        m_Connected = true;
        // The list may hold the same variable twice, in which case it is registered twice.
        ListIterator i = m_Variables.listIterator();
        while (i.hasNext())
            {((ValueInterface)i.next()).addChangeListener(this);}
    }
    protected void disconnect()
    {
        m_Connected = false;
        ListIterator i = m_Variables.listIterator();
        while (i.hasNext())
            {((ValueInterface)i.next()).removeChangeListener(this);}
    }
    public void componentHidden(ComponentEvent e)
    {
        if (m_Connected) {m_Connected = false; disconnect();}
    }
    public void componentShown(ComponentEvent e)
    {
        if (!m_Connected) {m_Connected = true; connect();}
    }
    public void componentResized(ComponentEvent e)
    {
        if (!m_Connected) {m_Connected = true; connect();}
    }
    public void componentMoved(ComponentEvent e)
    {
        if (!m_Connected) {m_Connected = true; connect();}
    }
}
