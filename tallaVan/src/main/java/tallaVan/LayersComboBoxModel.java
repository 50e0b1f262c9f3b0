package tallaVan;

import jApp.StringVariable;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * This class encapsulates the model for a <code>JComboBox</code>
 * to display the drawing's layers. It provides a special string
 * <b>&lt;current&gt;</b> which, when selected or specified as
 * the current value of a <code>StringVariable</code>, indicates
 * the current layer of the drawing is being specified.
 * 
 * Only minimal functionality is provided. You must also manually
 * create a <code>ListCellRenderer</code> to display the list of
 * layers nicely (including their colors and visibilities).
 *
 * The <code>StringVariable</code> used in the combo box may not be
 * replaced, so attached listeners will operate correctly.
 *
 */
public class LayersComboBoxModel extends AbstractListModel implements ComboBoxModel {
	/**
	 * String designating that the current layer should be used
	 */
	public static final String CURRENT_LAYER_STRING = "<current>";
	/**
	 * The list model of layers in a drawing
	 */
	private ListModel m_ListModel;
	/**
	 * The <code>StringVariable</code> holding the layer name
	 * that should be selected in the combo box
	 */
	private StringVariable m_SelectedItemVariable;
	/**
	 * If <b>true</b>, then a selection of '&lt;current&gt;' is added to
	 * the choices textually indicating, and replaced by, the current layer
	 * of the drawing
	 */
	private boolean m_AllowCurrent;
	/**
	 * The currently edited drawing
	 */
	private tallaVanDocument m_Document;

	/**
	 * Construct new combo box model to display the layers of a document
	 *
	 * @param doc the drawing being edited
	 * @param sv the string variable holding the name of the
	 * currently selected layer. It must be kept updated
	 * otherwise state can easily get crazy.
	 * NOTE: this string variable must not be changed in value inside a change event
	 * state changed method call
	 * @param allowCurrent true if the special layer <code>"&lt;current&gt;"</code>
	 * should be added to the top of the layer list.
	 */
	public LayersComboBoxModel(tallaVanDocument doc, StringVariable sv, boolean allowCurrent) {
		 m_Document = doc;
		// The layer list model is taken once, so it must stay the same model for as long as this
		// combo box model exists.
		m_ListModel = m_Document.getShapeSpace().getLayerListModel();
		m_SelectedItemVariable = sv;
		m_AllowCurrent = allowCurrent;
		// Whoever sets the variable, the combo box is told that the selection changed.
		sv.addChangeListener(e -> fireContentsChanged(this, -1, -1));
	}
	
	@Override
	public void addListDataListener(ListDataListener arg0) {
		// Listeners hear of selection changes from here and of layer changes from the layer list,
		// whose indexes lack the extra <current> row. With allowCurrent set, those are off by one.
		super.addListDataListener(arg0);
		m_ListModel.addListDataListener(arg0);
	}

	@Override
	public void removeListDataListener(ListDataListener arg0) {
		super.removeListDataListener(arg0);
		m_ListModel.removeListDataListener(arg0);
	}

	@Override
	public int getSize() {
		// With allowCurrent, the row count is one more than the number of layers, because of the
		// <current> row at index 0.
		return m_ListModel.getSize() + (m_AllowCurrent ? 1 : 0);
	}

	@Override
	public Object getElementAt(int index) {
		if (m_AllowCurrent) {
			// Every other index is shifted down by one to skip the <current> row.
			if (index==0) return CURRENT_LAYER_STRING;
			return m_ListModel.getElementAt(index-1);
		} else {
			return m_ListModel.getElementAt(index);
		}
	}

	@Override
	/**
	 * Return the currently selected <code>StringVariable</code>'s value
	 */
	public Object getSelectedItem() {
		// The selection always comes from the variable.
		return m_SelectedItemVariable.stringValue();
	}

	@Override
	/**
	 * Set the layer whose name is in item.
	 * This can be the special value <code>CURRENT_LAYER_STRING</code>
	 */
	public void setSelectedItem(Object arg0) {
		// Selected items must be Strings: either a layer name or CURRENT_LAYER_STRING.
		String s = (String)arg0;
		m_SelectedItemVariable.setValue(s);
	}
}
