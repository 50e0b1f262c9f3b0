package jApp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A menu action with an optional accelerator key. When bound to a selection it is enabled
 * only while the selection is not empty.
 */

public abstract class MenuAction extends AbstractAction  {
	
	/**
	 * Only the first shortcut key is used; any further keys are ignored.
	 */
	public MenuAction(String name, KeyStroke... shortCutKey) {
		super(name);
		// A null icon is set on every action so menu items line up whether or not they have a real
		// icon.
		putValue(SMALL_ICON, Application.getNullIcon());
		if (shortCutKey != null && shortCutKey.length > 0)
		    putValue(ACCELERATOR_KEY, shortCutKey[0]);
	}

	public MenuAction(Selection selection, String name, KeyStroke... shortCutKey) {
		this(name, shortCutKey);
		// The enabled state changes only on a selection change event, not at construction.
		selection.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				setEnabled(!selection.isEmpty());				
			}
		});
	}

	/**
	 * Subclasses implement the argument-free form; the event is dropped.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		actionPerformed();
	}

	public abstract void actionPerformed();
}
