/*
 * A combo box model over an existing list model, plus a factory for the fill-pattern combo box.
 * The model keeps its own selected item but hands size, elements and listeners to the wrapped list
 * model. createComboBox wires the box so a user choice sets the document's fill pattern and runs
 * the hatch action. A Connector on the document's fill-pattern variable pushes later changes back
 * into the box.
 */
package tallaVan;

import jApp.Connector;

import tallaVan.e2.FillPattern;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListDataListener;

public class FillPatternComboBox implements ComboBoxModel {
    /**
     * Held only here; setting it fires no list-data events and does not touch the wrapped model.
     */
    private Object selectedItem;

    private ListModel listModel;

    public void setSelectedItem(Object anItem) {
        selectedItem = anItem;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public Object getElementAt(int index) {
        return listModel.getElementAt(index);
    }

    public int getSize() {
        return listModel.getSize();
    }

    public void addListDataListener(ListDataListener l) {
        listModel.addListDataListener(l);
    }

    public void removeListDataListener(ListDataListener l) {
        listModel.removeListDataListener(l);
    }

    public FillPatternComboBox(ListModel lm) {
        listModel = lm;
    }

    public void stateChanged(ChangeEvent e) {
    }

    static JComponent createComboBox(final tallaVanDocument document) {

        // A null selection is ignored, so the document's fill pattern is never set to null from
        // here.
        Action action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                Object o = ((JComboBox) e.getSource()).getSelectedItem();
                if (o != null) {
                    document.setSelectedFillPattern((FillPattern) o);
                }
            }
        };
        final JComboBox lscb = new JComboBox(
                new FillPatternComboBox(document.m_FillPatternsDialog.getListModel()));
        lscb.setMaximumRowCount(30);
        // Every action event reaches both this listener and the action installed by setAction
        // below.
        lscb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                document.m_RuleSolver.m_HatchAction.actionPerformed(e);
            }
        });
        lscb.setRenderer(new FillPatternCellRenderer());
        lscb.setAction(action);
        lscb.setToolTipText(ToolTips.getToolTip("hatchstyle"));
        // The Connector is not stored. Its stateChanged copies the document's current fill pattern
        // into the box's model.
        new Connector(lscb, document.getSelectFillPatternVariable()) {
            public void stateChanged(ChangeEvent e) {
                lscb.getModel().setSelectedItem(document.getSelectedFillPattern());
            }
        };

        // Fixes the width at 250 while keeping the default height.
        lscb.setPreferredSize(new Dimension(250, lscb.getPreferredSize().height));
        lscb.setSelectedItem(document.getSelectedFillPattern());
        return lscb;
    }
}
