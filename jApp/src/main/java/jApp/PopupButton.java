/*
 * Toggle button standing in for a group of actions: it shows the icon of the active one and runs
 * it when clicked, while all its actions sit as small buttons in a popup opened by holding the
 * button or by the platform's popup gesture. Picking a popup button makes its action active. The
 * button's enabled state follows the active action through a listener moved with each change of
 * active action, and an attached dialog opens on double-click.
 */
package jApp;

import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.Timer;

/**
 * This toggle button displays an icon representing the last or a default selected member of a popup
 * menu. Implements a tool-bar style grouping of associated members where only one of the possible
 * items is currently active/defined by the icon of this button. Appropriate to limit access to an
 * additional dialog that presents a more complete collection of possible selections.
 */

public class PopupButton extends JToggleButton {
	
	private JPopupMenu m_PopupMenu;			// The popup menu
	private Action m_ActiveAction;			// The active action 
	private JPanel m_Box;					// Container of popup actions
	/**
	 * Counts added actions; the second one creates the popup and redraws the icon with the
	 * triangle mark.
	 */
	private int m_Items = 0;
	private ModalDialog m_Dialog;			// Optional dialog bound to this action
	/**
	 * Records whether the popup now showing came from the hold timer; release only hides popups
	 * that did not.
	 */
	private boolean m_TrigFromTimer = false;
	private Hashtable m_Tooltips = new Hashtable(10);
	
	// Shows the popup when the button is held down long enough
	final Timer m_Timer = new Timer(300, new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// Fires once after 300 ms of holding; stopping here keeps the repeating timer from
			// reopening the popup.
			m_Timer.stop();
			showPopup(true);
		}
	});
	// Follows the enabled state of the active action
	private PropertyChangeListener pcl;

	private void showPopup(boolean fromTimer) {
		if (m_PopupMenu == null) return;
		m_TrigFromTimer = fromTimer;
		if (!m_PopupMenu.isVisible() && m_PopupMenu != null)
			m_PopupMenu.show(this, getSize().width, getSize().height/2);	
	}

	public PopupButton() {
		this((JPopupMenu)null);
		setRequestFocusEnabled(false);
		setFocusable(false);
	}

	public PopupButton(Icon icon) {
		this((JPopupMenu)null);
		setIcon(icon);
		setRequestFocusEnabled(false);
		setFocusable(false);
	}

	public PopupButton(JPopupMenu menu) {
		this(menu, 0);
		setFocusable(false);
		setRequestFocusEnabled(false);
	}
	
	public PopupButton(JPopupMenu menu, int columns) {
		setFocusable(false);
		setRequestFocusEnabled(false);
		m_Box = PartFactory.createHorizontalBox();
		// With columns, GridLayout(0, columns) fills rows of that width and adds rows as needed.
		if (columns > 0) {
			m_Box.setLayout(new GridLayout(0, columns));
		}
		super.setEnabled(false);
		m_PopupMenu = menu;
		setMargin(new Insets(0,0,0,0));
		pcl = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("enabled")) {
					setEnabled((Boolean)evt.getNewValue());
				}
			}
		};
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_ActiveAction != null && m_ActiveAction.isEnabled())
					m_ActiveAction.actionPerformed(e);
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				m_Timer.start();
				if (e.isPopupTrigger())
					showPopup(false);
            }
			public void mouseReleased(MouseEvent e) {
				m_Timer.stop();
				if (e.isPopupTrigger())
					showPopup(false);
				else if (!m_TrigFromTimer && m_PopupMenu != null)
					m_PopupMenu.setVisible(false);
            }
		});
	}

	private static ImageIcon tinyTriangle = PartFactory.loadIcon(PopupButton.class,"tinytria.gif");
	private static ImageIcon triDot = PartFactory.loadIcon(PopupButton.class,"tridot.gif");
			
	private void configureIcon(Action action) {
		if (action == null) return;
		Icon icon = (Icon)action.getValue(Action.SMALL_ICON);
		// The copy has the action icon's own size, so the action must carry a SMALL_ICON.
		int w = icon.getIconWidth(); 
		int h = icon.getIconHeight();
		BufferedImage ni = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics g = ni.getGraphics();
		int x = Math.max((20 - icon.getIconWidth()) / 2, 0);
		x = 0;
		icon.paintIcon(this, g, x, 0);
		// Bottom-right triangle when a popup exists; bottom-left mark when a dialog is attached,
		// placed using the triangle's height.
		if (m_PopupMenu != null)
			g.drawImage(tinyTriangle.getImage(), w-tinyTriangle.getIconWidth(), h-tinyTriangle.getIconHeight(), null);	
		if (m_Dialog != null)
			g.drawImage(triDot.getImage(), 0, h-tinyTriangle.getIconHeight(), null);	
		setIcon(new ImageIcon(ni));
	}
	
	private void configureFromAction(Action action) {
		configureIcon(action);
		
		// Picking the already active action only redraws the icon; tooltip and listener stay as
		// they are.
		if (action == m_ActiveAction)
			return;
		
		String tooltip = (String)m_Tooltips.get(action);
		if (tooltip != null)
			setToolTipText(tooltip);
	
		// The enabled listener moves from the old active action to the new one, so only the shown
		// action drives this button.
		if (m_ActiveAction != null)
			m_ActiveAction.removePropertyChangeListener(pcl);
		
		m_ActiveAction = action;
		m_ActiveAction.addPropertyChangeListener(pcl);
		
		setEnabled(action.isEnabled());		
	}
	
	public Action getAction() { return m_ActiveAction; }
	
	public void setSelected(boolean selected) {
		if (isEnabled())
			super.setSelected(selected);
		else
			super.setSelected(false);
	}
	
	/**
	 * Once an action is active, its enabled flag overrides the button's own.
	 */
	public boolean isEnabled() { 
		if (m_ActiveAction != null)
			return m_ActiveAction.isEnabled();
		return super.isEnabled();
	}

 	public void add(final Action action, String tooltip) {

  		m_Items++;
  		
		final JButton item = new ToolBarButton();

		if (tooltip != null)
			m_Tooltips.put(action, tooltip);
		// The first action added becomes active and sets the icon, tooltip and enabled state.
		if (m_ActiveAction == null) {
			configureFromAction(action);
		}

 		if (m_Items > 1 && m_PopupMenu == null) {
 			m_PopupMenu = new JPopupMenu();
 			m_PopupMenu.add(m_Box);
 		}
 		
		// At the second item the popup exists, so redrawing adds the triangle mark to the icon.
		if (m_Items == 2) {
			configureIcon(m_ActiveAction);
		}
		
		item.setAction(action);
		
		// Besides running its action, each popup item makes that action the active one and hides
		// the popup.
		item.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				configureFromAction(action);
				m_PopupMenu.setVisible(false);
			}
		});
		item.setMargin(new Insets(2,2,2,2));
		m_Box.add(item);
		
		if (tooltip != null)
			item.setToolTipText(tooltip);
	}
	
	public void attachDialog(final ModalDialog dialog) {
		m_Dialog = dialog;
		configureIcon(m_ActiveAction);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A press with two or more clicks stops the hold timer and hides any popup before
				// the dialog opens.
				if (e.getClickCount() >= 2) {
					if (dialog != null) {
						m_Timer.stop();
						if (m_PopupMenu != null)
							m_PopupMenu.setVisible(false);
						if (dialog != null)
							dialog.showDialog();
					}
				}
			}
		});
	}
}
