/*
 * Filters an iterator of DraftShape objects down to the selected ones by reading one shape ahead:
 * the constructor and each next call advance to the following selected shape, so hasNext only
 * checks whether one is waiting.
 */
package tallaVan;

import tallaVan.e2.DraftShape;

import java.util.Iterator;

// SelectionIterator --------------------------------------------------------

class SelectionIterator implements Iterator {
	// Data Members -----------------------------------------------------------

	private DraftShape nextShape;
	private Iterator iterator;

	// Constructors -----------------------------------------------------------

	public SelectionIterator(Iterator iterator) {
		this.iterator = iterator;
		findNextShape();
	}  // SelectionIterator

	// Internal Operations ----------------------------------------------------

	private void findNextShape() {
		while (iterator.hasNext()) {
			// Every underlying element must be a DraftShape or this cast fails.
			nextShape = (DraftShape) iterator.next();
			if (nextShape.isSelected()) return;
		}
		nextShape = null;
	}  // findNextShape

	// Iterator Interface -----------------------------------------------------

	public boolean hasNext() {
		return nextShape != null;
	}  // hasNext

	public Object next() {
		// Past the end this returns null rather than throwing.
		DraftShape theShape = nextShape;
		findNextShape();
		return theShape;
	}  // next

	public void remove() {
	}  // remove

}  // class SelectionIterator
