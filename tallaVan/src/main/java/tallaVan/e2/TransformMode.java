/*
 * Lists the ways a transform can be applied; only one mode, position only, is defined.
 */
package tallaVan.e2;

public enum TransformMode 
{
	POSITION_ONLY
}
