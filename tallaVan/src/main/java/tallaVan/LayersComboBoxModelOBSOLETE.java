package tallaVan;

import jApp.Variable;

import tallaVan.e2.Layer;

import java.util.LinkedList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A combo box model whose elements are the names of all the layers in a drawing and
 * the special string <b>&lt;current layer&gt;</b>, which refers to the drawing's
 * current layer.
 *
 * <p>
 * The <code>Variable</code> passed in to the constructor contains the
 * layer name to be selected. This class is a <code>ChangeListener</code>
 * of that <code>Variable</code> so it automatically sets the currently
 * displayed string on a change of state of the <code>Variable</code>.
 * </p>
 *
 */
public class LayersComboBoxModelOBSOLETE extends DefaultComboBoxModel implements ChangeListener {
	/**
	 * The drawing's list of all layers
	 */
	private Variable layers;
	/**
	 * The <code>Variable</code> holding the selected layer name
	 */
	private Variable variable;
	private tallaVanDocument document;
	private final String currentLayerString = "<current layer>";
	/**
	 * A flag to detect recursive calls to the <code>stateChanged</code> method
	 */
	private boolean updating = false;

	/**
	 * Both variables are listened to immediately, but the list stays empty until the layers
	 * variable fires its first change.
	 */
	public LayersComboBoxModelOBSOLETE(tallaVanDocument _document, Variable _layers, Variable _variable) {
		document = _document;
		layers = _layers;
		variable = _variable;
		layers.addChangeListener(this);
		variable.addChangeListener(this);
	}

	// Rebuild the list when the layers change, follow the variable when it changes
	public void stateChanged(ChangeEvent e) {
		// setSelectedItem writes to the variable, which fires stateChanged again; this flag stops
		// that re-entry.
		if (updating) return;
		updating = true;
		// Set current layer item or string variable
		if (e.getSource() == layers) {
			// The previous selection is restored after the rebuild, but only if a layer with that
			// name still exists.
			Object s = getSelectedItem();
			removeAllElements();
			addElement(currentLayerString);
			for( Layer l : (LinkedList<Layer>) layers.getValue() ) {
				addElement(l.getName());
				if (l.getName().equals(s)) setSelectedItem(s);
			}
		}
		if (e.getSource() == variable)
			setSelectedItem((String)variable.getValue());
		updating = false;
	}

	// each time the selected item is changed, update the string variable
	public void setSelectedItem(Object object) {
		super.setSelectedItem(object);
		// Every selection is written to the variable, including the one made when the layers are
		// rebuilt.
		variable.setValue(object);
	}

	public Layer getSelectedLayer() {
		String s = (String)getSelectedItem();
		// This is a reference comparison, so it only matches the field's own string; for any other
		// string, no name matches and the search falls through to the current layer.
		if (s != currentLayerString) {
			for (Layer l : (LinkedList<Layer>) layers.getValue()) {
				if (l.getName().equals(s)) return l;
			}
		}
		// Also reached when no layer carries the selected name.
		return document.getCurrentLayer();
	}
}
