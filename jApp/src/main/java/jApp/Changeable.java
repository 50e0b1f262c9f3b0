/*
 * Keeps ChangeListeners in the order added and sends each a ChangeEvent whose source is this
 * object, both when the listener is added and on every fireChangeEvent.
 */
package jApp;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Changeable {

    private LinkedList m_Listeners = new LinkedList();

    public void addChangeListener(ChangeListener lsnr) {
        // Add
        m_Listeners.add(lsnr);
        // Fire
        ChangeEvent evt = new ChangeEvent(this);
        // The immediate call lets a new listener sync to the current state.
        lsnr.stateChanged(evt);
    }

    public void removeChangeListener(ChangeListener lsnr) {
        // A listener added twice is called twice per fire, and one remove drops only one of its
        // entries.
        m_Listeners.remove(lsnr);
    }

    public void fireChangeEvent() {
        ChangeEvent evt = new ChangeEvent(this);
        ListIterator i = m_Listeners.listIterator();
        while (i.hasNext()) {
            ChangeListener l = (ChangeListener)i.next();
            l.stateChanged(evt);
        }
    }

}
