/*
 * Lets an object hand out and restore its state as an opaque Object.
 */
package jApp;

public interface CustomisedUndoableInterface
{
	Object getState();

	void setState(Object state);
}
