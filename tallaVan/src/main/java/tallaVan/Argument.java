/*
 * Holds one argument as a kind code from ArgTypes, a value, a tentative flag and an order number,
 * and orders arguments by kind alone through lessthan. toString gives the constant's name, with a
 * trailing asterisk when tentative, for debugging.
 */
package tallaVan;

import jApp.Ordered;

public class Argument
	implements  Ordered
{
	/*~ FOR DEBUGGING OUTPUT PORPOUSES */
	public String toString()
	{
		String name = "";

		// Only single codes match; a combined value such as LINE|LENGTH (516), like NONE, yields
		// an empty name.
		switch ( kind )
		{
			case ArgTypes.POINT2D:
				name = "POINT2D";
				break;

			case ArgTypes.RADIUS:
				name = "RADIUS";
				break;

			case ArgTypes.DIAMETER:
				name = "DIAMETER";
				break;

			case ArgTypes.LENGTH:
				name = "LENGTH";
				break;

			case ArgTypes.VERTICAL:
				name = "VERTICAL";
				break;

			case ArgTypes.HORIZONTAL:
				name = "HORIZONTAL";
				break;

			case ArgTypes.ANGLE:
				name = "ANGLE";
				break;

			case ArgTypes.DANGLE:
				name = "DANGLE";
				break;

			case ArgTypes.PARALLEL:
				name = "PARALLEL";
				break;

			case ArgTypes.EXTENDSTO:
				name = "EXTENDSTO";
				break;

			case ArgTypes.ORTHOGONALTO:
				name = "ORTHOGONALTO";
				break;

			case ArgTypes.TANGENTTO:
				name = "TANGENTTO";
				break;

			case ArgTypes.SHAPE:
				name = "SHAPE";
				break;

			case ArgTypes.NUMBEROF:
				name = "NUMBEROF";
				break;

			case ArgTypes.LINE:
				name = "LINE";
				break;

			case ArgTypes.ARC:
				name = "ARC";
				break;

			case ArgTypes.CIRCLE:
				name = "CIRCLE";
				break;

			case ArgTypes.PERCENTAGE:
				name = "PERCENTAGE";
				break;

			case ArgTypes.OTHER:
				name = "OTHER";
				break;
			
			case ArgTypes.NONE:
				break;
		}
		
		if ( tentative )
			name += "*";

		return name;
	}


	protected	int	    kind;
	protected	boolean	tentative;
	/**
	 * Stays 0 until setArgNo is called; the constructor does not set it.
	 */
	protected	int     orderNo;
	protected	Object  value;

	/*~ boolean isTentative()
	*/
	public final boolean isTentative()
	{
		return tentative;
	}

	/*~Constructors
	*/
	public Argument( int k, Object v, boolean t )
	{
		kind = k;
		value = v;
		tentative = t;
	}

	/*~ boolean lessthan( Ordered me )
	*/
	public final boolean lessthan( Ordered me )
	{
		// Compares kind codes only, so of two arguments with equal kinds neither is less than the
		// other; the parameter must be an Argument or the cast throws.
		return ( kind < ( (Argument)me ).kind );
	}


	/*~ int getKind()
	*/
	public final int getKind()
	{
		return kind;
	}


	/*~ Object getValue()
	*/
	public final Object getValue()
	{
		return value;
	}


	/*~ int getArgNo()
	*/
	public final int getArgNo()
	{
		return orderNo;
	}


	/*~ void setArgNo( int index )
	*/
	public final void setArgNo( int index )
	{
		orderNo = index;
	}


}
