/*
 * Holds one pending shape for insertion rules: subclasses set newShape, paint previews it, and
 * insertShapes adds it to the document.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.e2.DraftShape;

import java.awt.Graphics2D;

/**
 * Base class for shape insertion rules.
 * 
 *  */
public class InsertShapeRule extends DraftRule 
			implements ArgTypes {

	protected DraftShape newShape;

	public InsertShapeRule() {
		super();
	}

	public void init() {
		super.init();
		newShape = null;
	}

	public void paint(Graphics2D g) {
		if (newShape != null)
			newShape.paint(g,getAsNewContext(),null);
	}

	protected void insertShapes(String text) {
		if (newShape != null) {
			m_Document.insertNewShape(null, newShape);
		}
		// Cleared and marked dirty even when no shape was pending, so the text is recorded either
		// way.
		newShape = null;
		m_Document.markDirty(text);
	}

}
