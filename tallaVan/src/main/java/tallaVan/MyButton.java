/*
 * Toggle button that takes its tooltip from a DraftAction and clears its selected state after each
 * action, so it acts like a push button.
 */
package tallaVan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MyButton extends JToggleButton implements ChangeListener {
    public void setAction(Action a) {
        super.setAction(a);

        Action tool;
        tool = a;
        // Only a DraftAction supplies a tooltip; any other Action leaves the tooltip unchanged.
        if (tool instanceof DraftAction)
            setToolTipText(((DraftAction) tool).getToolTipText());

        addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Deselecting after each click keeps the toggle from staying pressed.
                        MyButton.this.setSelected(false);
                    }
                }
        );
    }

    /**
     * Empty.
     */
    public void stateChanged(ChangeEvent e) {

    }
}
