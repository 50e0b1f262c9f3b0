/*
 * Combo box model that lists the line style names from the document's shape space and keeps the
 * selection as a string in a Variable. Listeners are registered directly on the underlying list
 * model, so the combo box sees that list's changes. The selected item is read back from the
 * Variable, so outside changes to it show up.
 */
package tallaVan;

import jApp.Variable;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class LineStyleComboBoxModel implements ComboBoxModel
	{
		public void addListDataListener(ListDataListener l)
		{
			m_ListModel.addListDataListener(l);
		}

		public void removeListDataListener(ListDataListener l)
		{
			m_ListModel.removeListDataListener(l);
		}

		/**
		 * The size and elements both come from m_ListModel, the document's line style names.
		 */
		public int getSize()
		{
			return m_ListModel.getSize();
		}

		public Object getElementAt(int index)
		{
			return m_ListModel.getElementAt(index);
		}

		public Object getSelectedItem()
		{
			return m_SelectedItemVariable.stringValue();
		}

		public void setSelectedItem(Object anItem)
		{
			// Items must be Strings; any other type fails this cast.
			String s = (String) anItem;

			m_SelectedItemVariable.setValue(s);
		}

		private ListModel m_ListModel;
		private Variable m_SelectedItemVariable;
		private tallaVanDocument m_Document;


		public LineStyleComboBoxModel(tallaVanDocument doc, Variable selectedItemVariable)
		{
			super();
			m_Document = doc;
			m_SelectedItemVariable = selectedItemVariable;
			m_ListModel = m_Document.getShapeSpace().getLineStyleListModel();
		}
	}
