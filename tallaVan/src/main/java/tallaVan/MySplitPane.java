/*
 * Package-private JSplitPane that passes the orientation and both components straight to the
 * superclass constructor.
 */
package tallaVan;

import java.awt.Component;

import javax.swing.JSplitPane;

class MySplitPane extends JSplitPane
{
	MySplitPane(int o, Component c1, Component c2)
	{
		super(o, c1, c2);
	}
}
