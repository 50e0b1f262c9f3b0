package jApp;

// Interface for objects that can be kept in an ordered list

public interface Ordered {

	/**
	 * Returns true when this object sorts before s.
	 */
	boolean lessthan(Ordered s);
}
