package jApp;

/**
 * Implemented by objects that are notified when their state has been restored.
 **/

public interface UndoableInterface
{
	/**
	 * Called after the state has been restored.
	 **/
	public void stateRestored ();
}
