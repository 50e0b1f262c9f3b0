/*
 * Base selection that keeps a list of Swing change listeners and, when fireSelectionChangedEvent
 * is called, sends each of them a ChangeEvent whose source is this selection.
 */
package jApp;

import java.util.LinkedList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractSelection<T> implements Selection<T>
{
    private LinkedList<ChangeListener> m_Listeners = new LinkedList<ChangeListener>();

    public AbstractSelection()
    {
    }

    public void fireSelectionChangedEvent()
    {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : m_Listeners)
        {
            listener.stateChanged(event);
        }
    }

    public void addChangeListener(ChangeListener x)
    {
        m_Listeners.add(x);
        // Only the newly added listener gets this immediate event; adding the same listener twice
        // is allowed and doubles its notifications.
        x.stateChanged(new ChangeEvent(this));
    }

    public void removeChangeListener(ChangeListener x)
    {
        m_Listeners.remove(x);
    }
}
