/*
 * Declares no members; classes can implement it only as a type.
 */
package jApp;

public interface RightClickHandler
{
}
