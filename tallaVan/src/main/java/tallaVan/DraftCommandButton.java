/*
 * A toggle button that takes its tool tip from a DraftCommand action and, as a listener on a
 * Variable, shows selected while that variable's value is its own action.
 */
package tallaVan;

import jApp.Variable;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DraftCommandButton extends JToggleButton implements ChangeListener
{
	public void setAction(Action a)
	{
		super.setAction(a);
		if (a instanceof DraftCommand)
			setToolTipText(((DraftCommand)a).getToolTipText());
	}

	public void stateChanged(ChangeEvent e)
	{
		setSelected(((Variable)e.getSource()).getValue() == getAction());
	}
}
