/*
 * Enables an action while the document's selection holds anything and disables it when the
 * selection empties, by listening for selection changes.
 */
package tallaVan;

import jApp.Document;
import jApp.Selection;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Kontroluje stav akce. Akce je povolena pokud existuji vybrane objekty.
 * 
 */
class OnSelectedEnabler implements ChangeListener {
    
    private Selection selection; 
    private Action action;
    
    /**
     * Sets no initial state; the action changes only on the first selection change.
     */
    public OnSelectedEnabler(Action action, Document document) {
        this.action = action;
        selection = document.getSelection();
        selection.addChangeListener(this);
    }
    
    public void stateChanged(ChangeEvent e) {
        action.setEnabled(!selection.isEmpty());
    }
}
