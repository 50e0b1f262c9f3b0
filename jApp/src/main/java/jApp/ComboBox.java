package jApp;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
  * ComboBox is a JComboBox connected to two Variables: one holds the selected item, the other
  * holds the list of items shown in the popup.
  *
  * @see Connector
  */
public class ComboBox extends JComboBox implements ChangeListener {

    private Variable m_SelectedVariable;
    private Variable m_ListVariable;
    private DefaultComboBoxModel m_Model;
    private boolean m_IsSystemAction;

    /**
      * Create a ComboBox.
      * @param selected variable holding current user selection
      * @param list variable holding a List - elements for combobox
      */
    public ComboBox(Variable selected, Variable list) {
        m_SelectedVariable = selected;
        m_ListVariable = list;

        new Connector(this, m_SelectedVariable);
        new Connector(this, m_ListVariable);

        // Extend default maximum rows
        setMaximumRowCount(1000);

        // Set model
        m_Model = new DefaultComboBoxModel() {
            public void setSelectedItem(Object x) {
                super.setSelectedItem(x);
                // The identity check avoids writing back a value the variable already holds, which
                // would otherwise echo the change through the connectors.
                if (m_SelectedVariable.getValue() != x) m_SelectedVariable.setValue(x);
             }
         };
        setModel(m_Model);
     }

    /**
      * ChangeListener.
      */
    public void stateChanged(ChangeEvent ce) {
        // Disable listeners
        ActionListener[] listeners = getActionListeners();
        // Action listeners are detached so programmatic model changes below do not reach them as
        // user actions.
        for (ActionListener lsnr: listeners)
            removeActionListener(lsnr);

        // Update
        if (ce.getSource() == m_SelectedVariable) {
            Object value = m_SelectedVariable.getValue();
            if (value != null && !value.equals(m_Model.getSelectedItem())) m_Model.setSelectedItem(value);
         }

        // Update
        if (ce.getSource() == m_ListVariable) {
            List list = (List)m_ListVariable.getValue();
            Object selected = m_Model.getSelectedItem();
            boolean hasIt = false;
            // Clearing the model also clears its selection, which is why the old selection is
            // saved first.
            m_Model.removeAllElements();
            Iterator i = list.iterator();
            while (i.hasNext()) {
                Object item = i.next();
                if (item.toString().equals(selected)) hasIt = true;
                // The model holds each item's string form. The selection is restored only if an
                // item's string form equals the old selection.
                m_Model.addElement(item.toString());
             }
            if (hasIt) m_Model.setSelectedItem(selected);
         }

        // Enable listeners
        for (ActionListener lsnr: listeners)
            addActionListener(lsnr);
     }
}
