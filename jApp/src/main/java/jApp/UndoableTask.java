/*
 * Base for a doable, undoable, redoable task holding before and after Selectable lists.
 */
package jApp;

import java.util.List;

abstract class UndoableTask
{
	List<Selectable> m_Before;
	List<Selectable> m_After;

	public abstract void doIt ();

	public abstract void undoIt ();

	public abstract void redoIt ();
}
