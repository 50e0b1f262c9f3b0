package com.tallavan.elements;

import com.tallavan.math2d.Point2d;

import java.awt.Color;

/**
 * An open drawing as plugins see it: its elements, selection, layers and line styles.
 */
public interface Document {

	Selection getSelection();

	/** The top-level elements. */
	Iterable<Element> getElements();

	/**
	 * Adds to the given layer rather than to the current one.
	 */
	void addElement(Layer layer, Element element);

	/** Adds the element to the current layer. */
	void addElement(Element element);

	/**
	 * closed makes the line closed. The overload below makes an open one.
	 */
	Line newLineElement(LineStyle lineStyle, boolean closed, Point2d... points);

	/** An open line. */
	Line newLineElement(LineStyle lineStyle, Point2d... points);

	LineStyle newLineStyle(String styleName, double width, double[] dashLengths, Color color);

	Layer newLayer(String layerName, Color color);

	/** Null if the document has no layer of that name. */
	Layer getLayer(String layerName);

	LineStyle getLineStyle(String lineStyleName);

	/**
	 * The layer that addElement(Element) adds new elements to.
	 */
	Layer getCurrentLayer();

	LineStyle getCurrentLineStyle();

	/** Marks the document changed, with description as the undo label. */
	void markDirty(String description);

}
