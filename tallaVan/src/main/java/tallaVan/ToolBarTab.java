/*
 * Provides a titled panel whose added components go into an inner vertical JToolBar laid out by
 * BetterGridLayout in a given number of columns. Vertical glue under the toolbar keeps the toolbar
 * at the top of the panel.
 */
package tallaVan;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ToolBarTab extends JPanel
{ private JToolBar actualcontainer;
  private String title;

  /**
   * Sends callers' components into the inner toolbar rather than this panel, so the constructor's
   * super.add calls are the only way children reach the panel itself.
   */
  public Component add(Component c)
   { actualcontainer.add(c);
     return this;
   }

  public ToolBarTab(String title, int ncolumns, boolean borderPainted)
   { this.title = title;
     actualcontainer = new JToolBar();
     actualcontainer.setRollover(borderPainted);
     actualcontainer.setOrientation(SwingConstants.VERTICAL);
     actualcontainer.setAlignmentY(Component.TOP_ALIGNMENT);
     actualcontainer.setAlignmentX(Component.LEFT_ALIGNMENT);
     actualcontainer.setBorder(null);
     actualcontainer.setLayout(new BetterGridLayout(ncolumns));
     setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
     super.add(actualcontainer);
     // The glue takes up any extra height, so the toolbar is not stretched down the panel.
     super.add(Box.createVerticalGlue());
   }

  public String getTitle()
   { return title; }
}
