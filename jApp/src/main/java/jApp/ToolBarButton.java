/*
 * A JButton for toolbars that never takes focus and, on any property change, tags itself with
 * toolbar client properties. A fixed icon given with an action overrides every icon the action
 * sets. Text shows only for an action without a small icon and when no fixed icon is set. The
 * Command constructor keeps the button selected while its command is the document's active
 * command.
 */
package jApp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ToolBarButton extends JButton
{

	private Icon m_Icon;

	@Override
	public void setText (final String text)
	{
		// Without an action, all text is ignored.
		if (getAction() != null)
		{
			if (getAction().getValue(Action.SMALL_ICON) == null)
			{
				if (m_Icon == null)
				{
					super.setText(text);
				}
			}
		}
	}

	@Override
	public void setIcon (final Icon icon)
	{
		super.setIcon(m_Icon != null ? m_Icon : icon);
	}

	private void reconfigureButton ()
	{
		setIconTextGap(0);
		setFocusable(false);
		// Configure button to be new style
		putClientProperty("JButton.buttonType", "toolbar");

		// Flip button kind by client property.
		putClientProperty("Quaqua.Button.style", "toolBarTab");

	}

	private void commonInit ()
	{
		setFocusable(false);
		setRequestFocusEnabled(false);

		// Each property change reruns reconfigureButton. Its setters fire events only when a value
		// actually changes, so the rerun does not recurse without end.
		addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange (final PropertyChangeEvent e)
			{
				reconfigureButton();
			}
		});

	}

	public ToolBarButton (final ImageIcon icon)
	{
		super(icon);
		commonInit();
	}

	public ToolBarButton ()
	{
		super();
		commonInit();
	}

	public ToolBarButton (final Action action)
	{
		super();
		setAction(action);
		commonInit();
	}

	public ToolBarButton (final Action action, final Icon icon)
	{
		super();
		// m_Icon is set before setAction, so the icon and text the action pushes already pass
		// through the overrides with the fixed icon in place.
		m_Icon = icon;
		setAction(action);
		commonInit();
	}

	public ToolBarButton (final Command command)
	{
		super((Action) command);
		commonInit();
		final Document document = command.getDocument();

		document.getActiveCommandVariable().addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged (final ChangeEvent e)
			{
				setSelected(command.equals(document
						.getActiveCommandVariable().getValue()));
			}
		});

	}
}
