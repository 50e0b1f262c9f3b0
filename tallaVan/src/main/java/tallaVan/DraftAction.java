/*
 * A Swing action that carries its own tool tip text and forwards activation to the onAction hook,
 * which does nothing unless overridden.
 */
package tallaVan;

import tallaVan.icons.Icons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class DraftAction extends AbstractAction {

	private String tooltip;

	public void setToolTip(String toolTip) {
		this.tooltip = toolTip;
	}

	public void setIcon(ImageIcon icon) {

	}

	public DraftAction(String name) {
		super(name);

	}

	public DraftAction(String name, ImageIcon icon) {

	}

	public DraftAction(String name, ImageIcon icon, String toolTip) {
		super(name, icon);
		this.tooltip = toolTip;
	}

	public DraftAction(String name, String iconRadix, String toolTip) {
		// The icon is the class resource named iconRadix plus .gif, found relative to Icons.clss.
		// The tool tip falls back from the given text to the ToolTips entry for iconRadix, then to
		// a message naming the missing key.
		super(name, new ImageIcon(Icons.clss.getResource(iconRadix + ".gif")));
		this.tooltip = toolTip;
		if (this.tooltip == null)
			this.tooltip = ToolTips.getToolTip(iconRadix);

		if (this.tooltip == null)
			this.tooltip = "Missing tool tip, key='" + iconRadix + "'";
	}

	public void actionPerformed(ActionEvent e) {
		onAction();

	}

	public void onAction() {

	}

	public String getToolTipText() {
		return tooltip;
	}

}
