/*
 * Supplies the entries and drawing for a combo box that lists the document's coordinate systems,
 * and builds the panel that holds it. Entries are read from the LinkedList in the document's
 * coordinate-systems variable. Choosing one calls document.setCoordinateSystem.
 * PartFactory.addComboBoxUpdater links the model to that variable.
 */
package tallaVan;

import jApp.PartFactory;

import tallaVan.e2.CoordinateSystem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class UCSComboBox extends PartFactory.ComboBoxModel
{ tallaVanDocument document;
  public UCSComboBox(tallaVanDocument doc)
   { document=doc; }

  /**
   * Expects the variable's value to be a LinkedList of CoordinateSystem objects, and adds them in
   * list order; any other type fails with a ClassCastException.
   */
  public void addAllElements(DefaultComboBoxModel model)
   { ListIterator li=((LinkedList)document.getCoordinateSystemsVariable().getValue()).listIterator();
     while (li.hasNext())
      { model.addElement((CoordinateSystem)li.next());
      }
   }
  public Dimension getPreferredSize()
   { return new Dimension(120,18); }

  /**
   * Draws only the system's name, the same way in the open list and in the closed box, whatever
   * the selection state.
   */
  public void paint(Graphics2D gr, Component comp, Object element, boolean inlist, boolean selected)
   { drawString(gr, comp, ((CoordinateSystem)element).getName());
   }
  static JPanel createComboBox(final tallaVanDocument document)
   { UCSComboBox theModel = new UCSComboBox(document);
     PartFactory.ComponentPanel p = PartFactory.createComboBox(null, null, theModel, new AbstractAction()
      { public void actionPerformed(ActionEvent evnt)
         { JComboBox cb = (JComboBox)(evnt.getSource());
           Object o = cb.getSelectedItem();
           // A null selection, as with an empty list, is ignored rather than passed to the
           // document.
           if (o != null) document.setCoordinateSystem((CoordinateSystem)o);
         }
      }, null);
     p.getComponent().setToolTipText(ToolTips.getToolTip("selectucs"));
     PartFactory.addComboBoxUpdater(document.getCoordinateSystemsVariable(), theModel);
     return p;
   }
}
