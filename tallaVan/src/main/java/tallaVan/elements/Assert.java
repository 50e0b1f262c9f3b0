/*
 * Provides soft assertions. A failed check clears a shared static flag and prints a stack trace
 * instead of throwing. Callers reset the flag with clearOK, run their checks, then read getOK.
 */
package tallaVan.elements;

import jApp.Point2d;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public class Assert 
{
	static boolean ok;
	
	public static void clearOK()
	{
		ok = true;
	}
	
	public static boolean getOK()
	{
		return ok;
	}
	
	public static void ASSERT(boolean assertion)
	{
		if(assertion==false) 
		{
			ok = false;
			try 
			{
				// The exception is thrown and caught at once only to print a trace; execution
				// continues after a failure.
				throw new RuntimeException("Assert Failed");
			}catch(Exception r)
			{
				r.printStackTrace();
			}
		}
	}
		
	public static void VALIDATE(AffineTransform t)
	{
		// A transform that cannot be inverted counts as a failed assertion.
		try{t.createInverse();}catch(NoninvertibleTransformException r){ASSERT(false);}
	}
	
	public static void VALIDATE(double x)
	{
		ASSERT(!Double.isNaN(x));
		ASSERT(!Double.isInfinite(x));
	
	}

	public static void VALIDATE(Point2d p)
	{
		ASSERT(p!=null);
		VALIDATE(p.x);
		VALIDATE(p.y);
		
	}

}
