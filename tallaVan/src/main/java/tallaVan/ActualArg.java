/*
 * Argument subtype adding no state; its package-private constructor passes kind, value and
 * tentative flag up.
 */
package tallaVan;

public class ActualArg
	extends Argument
{
	ActualArg( int k, Object v, boolean t )
	{
		super( k, v, t );
	}
}
