/*
 * Combo-box model offering six dash patterns as raw double arrays. paint draws each one by
 * wrapping it in a temporary 0.5-wide black LineStyle and drawing a sample inset 2 pixels inside
 * the cell.
 */
package tallaVan;

import jApp.PartFactory;

import tallaVan.e2.LineStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.DefaultComboBoxModel;

public class DashComboBox extends PartFactory.ComboBoxModel {
  
  /**
   * A single-entry array, which the DXF exporter writes as a continuous linetype.
   */
  double solid[]         = { 1.0000000409184788E35 };
  double dash[]          = { 5, 1 };
  double dashdash[]      = { 5, 1, 5, 1 };
  double dashdot[]       = { 5, 1, 1, 1 };
  double dashdotdot[]    = { 5, 1, 1, 1, 1, 1 };
  double dashdashdotdot[]= { 5, 1, 5, 1, 1, 1, 1, 1 };
  
  /**
   * This array, not the field order above, sets the list order, so dashdot comes before dashdash.
   */
  double dashes[][] = {  solid, dash, dashdot, dashdotdot, dashdash, dashdashdotdot };

  public DashComboBox() {
  }

  public void addAllElements(DefaultComboBoxModel model) {
    for (int i=0; i<dashes.length; ++i) model.addElement(dashes[i]);
  }
  
  public Dimension getPreferredSize() {
    return new Dimension(80,18);
  }
    
  /** Paints an element of this model. */ 
  public void paint(Graphics2D g, Component c, Object obj, boolean selected, boolean focus) {
    double dash[] = (double[])obj;
    LineStyle ls = new LineStyle("",0.5,dash,Color.black);
    Dimension d = c.getSize();
    g.setColor(c.getForeground());
    ls.drawSample(g, new Rectangle(2,2,d.width-4,d.height-4), false);
  }
  
}
