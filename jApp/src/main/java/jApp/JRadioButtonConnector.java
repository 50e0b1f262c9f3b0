package jApp;

import javax.swing.AbstractButton;

/**
 * Ties a button to one value of a Variable: a click writes the value, and the button shows
 * selected while the variable equals it. Buttons sharing a variable act as a radio group.
 */
public class JRadioButtonConnector extends JToggleButtonConnector {

    /**
     * Any AbstractButton is accepted through the package-private superclass constructor, so radio
     * and toggle buttons both work.
     */
    public JRadioButtonConnector(AbstractButton button, Variable v, Object value) {
        // A click on the selected button deselects it, writes the same value again and so stays
        // selected.
        super(button, v, value, value);
    }
}
