/*
 * Wraps an iterator of DraftShape objects and yields only those whose isVisible is true, keeping
 * the next visible shape prefetched. The constructor finds the first one, each next call finds the
 * one after, and hasNext just checks for a waiting shape. The fields are protected so subclasses
 * can read that state.
 */
package tallaVan;

import tallaVan.e2.DraftShape;

import java.util.Iterator;

// ShapeIterator ------------------------------------------------------------

public class ShapeIterator implements Iterator {
	// Data Members -----------------------------------------------------------

	protected DraftShape nextShape;
	protected Iterator iterator;

	// Constructors -----------------------------------------------------------

	public ShapeIterator(Iterator iterator) {
		this.iterator = iterator;
		findNextShape();
	}  // ShapeIterator

	// Internal Operations ----------------------------------------------------

	private void findNextShape() {
		while (iterator.hasNext()) {
			nextShape = (DraftShape) iterator.next();
			if (nextShape.isVisible())
				return;
		}
		nextShape = null;
	}  // findNextShape

	// Iterator Interface -----------------------------------------------------

	public boolean hasNext() {
		return nextShape != null;
	}  // hasNext

	public Object next() {
		DraftShape theShape = nextShape;
		findNextShape();
		return theShape;
	}  // next

	public void remove() {
	}  // remove

}  // class ShapeIterator
