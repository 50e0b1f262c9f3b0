package jApp;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;

/**
 * Ties a toggle button to a Variable: a click writes selectedValue or deselectedValue, and the
 * button shows selected while the variable equals selectedValue.
 */
public class JToggleButtonConnector extends Connector {

    private final AbstractButton m_Button;
    private final Variable m_Var;
    private final Object m_SelectedValue;

    public JToggleButtonConnector(JToggleButton button, Variable v, Object selectedValue, Object deselectedValue) {
        this((AbstractButton) button, v, selectedValue, deselectedValue);
    }

    JToggleButtonConnector(AbstractButton button, Variable v, Object selectedValue, Object deselectedValue) {
        super(button, v);
        m_Button = button;
        m_Var = v;
        m_SelectedValue = selectedValue;
        update();
        button.addActionListener(e -> {
            v.setValue(button.isSelected() ? selectedValue : deselectedValue);
            // Also needed while not yet connected, e.g. a radio button clicked again.
            update();
        });
    }

    private void update() {
        m_Button.setSelected(PartFactory.valueEquals(m_Var, m_SelectedValue));
    }

    public void stateChanged(ChangeEvent e) {
        update();
        super.stateChanged(e);
    }

    /**
     * Changes made while disconnected were not heard, so the button is synced again.
     */
    protected void connect() {
        super.connect();
        update();
    }
}
