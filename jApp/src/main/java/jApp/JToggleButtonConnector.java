package jApp;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

/**
 * Ties a toggle button to a Variable: a click writes selectedValue or deselectedValue, and the
 * button shows selected while the variable equals selectedValue.
 */
public class JToggleButtonConnector extends PartFactory.Sync {

    public JToggleButtonConnector(JToggleButton button, Variable v, Object selectedValue, Object deselectedValue) {
        this((AbstractButton) button, v, selectedValue, deselectedValue);
    }

    JToggleButtonConnector(AbstractButton button, Variable v, Object selectedValue, Object deselectedValue) {
        // Sync runs this at once and on each change, so the button shows the variable's state, not
        // just its own toggling.
        super(button, v, () -> button.setSelected(PartFactory.valueEquals(v, selectedValue)));
        button.addActionListener(e -> {
            // isSelected already holds the state after the click.
            v.setValue(button.isSelected() ? selectedValue : deselectedValue);
            // Also needed while not yet connected, e.g. a radio button clicked again.
            update();
        });
    }
}
