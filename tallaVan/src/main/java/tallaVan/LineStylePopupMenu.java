/*
 * Popup menu of check items, one per line style in the lineStyles Variable, rebuilt whenever that
 * Variable changes. Each item's icon paints a sample of its style, and choosing an item stores
 * that style's name in selectedLineStyle. Each item is tied to selectedLineStyle through a
 * Connector, and its state is checked when its style's name equals that Variable's value. The
 * menu's width stays at MENU_WIDTH.
 */
package tallaVan;

import jApp.Connector;
import jApp.Variable;

import tallaVan.e2.LineStyle;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LineStylePopupMenu extends JPopupMenu implements ChangeListener {
	private Variable lineStyles;
    private Variable selectedLineStyle;
    /**
     * Width of each item's sample icon and of the menu itself.
     */
    private static final int MENU_WIDTH=200;

	public void stateChanged(ChangeEvent event) {
		this.removeAll();

		LinkedList<LineStyle> ls = (LinkedList<LineStyle>) lineStyles.getValue();
		
		for (Iterator it = ls.iterator(); it.hasNext();) {
            // Final so the icon, the item and the action can all capture it.
            final LineStyle lineStyle = (LineStyle) it.next();
			Icon ic = new Icon() {
				
				public int getIconHeight() {
					return 18;
				}
				
				public int getIconWidth() {
					return MENU_WIDTH;
				}
				
				public void paintIcon(Component c, Graphics g, int x, int y) {
					// The sample fills the icon's MENU_WIDTH×18 area at the position Swing gives.
					lineStyle.drawSample((Graphics2D)g, new Rectangle(x, y, getIconWidth(), getIconHeight()), false);
				}
			};
			JCheckBoxMenuItem item = new JCheckBoxMenuItem() {
				// The check mark shows whether this item's style is the currently selected one;
				// the variable holds the style's name, as the pen buttons read it.
				public void stateChanged(ChangeEvent changeEvent) {
					this.setState(lineStyle.getName().equals(selectedLineStyle.getValue()));
				}
			};
			item.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent actionEvent) {
					// Stores the name, not the LineStyle object.
					selectedLineStyle.setValue(lineStyle.getName());
				}
			});
			item.setToolTipText(lineStyle.getName()); 
			item.setIcon(ic);
			new Connector(item,selectedLineStyle);
			this.add(item);
		}
		// Keeps the width at MENU_WIDTH and lets the height follow the current items.
		setPreferredSize(null);
		setPreferredSize(new Dimension(MENU_WIDTH, super.getPreferredSize().height));
	}

	public LineStylePopupMenu(Variable selectedLineStyle, Variable lineStyles) {
		this.lineStyles = lineStyles;
		this.selectedLineStyle = selectedLineStyle;
		// Builds the items once at construction.
		stateChanged(new ChangeEvent(this));
		new Connector(this, this.lineStyles).componentShown(null);
		// Fixes the width again after the initial build.
		setPreferredSize(new Dimension(MENU_WIDTH, super.getPreferredSize().height));
	}
}
