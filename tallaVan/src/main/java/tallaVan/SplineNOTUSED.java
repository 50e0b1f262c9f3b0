/*
 * Interpolates points with a natural cubic spline. The constructor solves for a second derivative
 * p at each knot, with both ends held at zero, and splineFuncValue evaluates the cubic of the
 * interval that contains x. The interval index cseg is kept between calls, so nearby successive x
 * values need only short searches. Knots are expected in ascending x.
 */
package tallaVan;

public class SplineNOTUSED 
{
    private static class SplineSegment 
    {
		double x, y, d, p, u, w;
	}
    
	private SplineSegment[] segs; 
	private int cseg = 0;
	private int segN = 0;
	
	SplineNOTUSED(double [] x, double [] y)
    {
        segN = x.length;
        segs = new SplineSegment[segN];
        for (int i=0; i < segN; i++)
        	segs[i] = new SplineSegment();
		for (int i=0; i < segN; i++) 
		{
			segs[i].x = x[i];
			segs[i].y = y[i];
		}

		// compute d and u
		for (int i = 1; i < segN-1; i++)
			segs[i].d = 2 * (segs[i+1].x - segs[i-1].x);
		for (int i = 0; i < segN-1; i++)
			segs[i].u = segs[i+1].x - segs[i].x;

		// compute w
		for (int i =1; i < segN-1; i++)
			segs[i].w = 6 * ((segs[i+1].y - segs[i].y) / segs[i].u
							 - (segs[i].y - segs[i-1].y) / segs[i-1].u);

		// gauss elimination
		segs[0].p = 0.0; segs[segN-1].p = 0.0;
		// This is forward elimination of the tridiagonal system; the loop below back-substitutes
		// from the right end.
		for (int i = 1; i < segN-1; i++) 
		{
			segs[i+1].w = segs[i+1].w - segs[i].w * segs[i].u / segs[i].d;
			segs[i+1].d = segs[i+1].d - segs[i].u * segs[i].u / segs[i].d;
		}

		for (int i = segN - 2; i > 0; i--)
			segs[i].p = (segs[i].w - segs[i].u * segs[i+1].p) / segs[i].d;
	}

    private double F(double x)
    {
    	return x * x * x - x;
    }
    
    double splineFuncValue(double x) 
    {
    	// ensure x is in the right subinterval
    	while (x < segs[cseg].x)
    		if (cseg > 0)
    			cseg--;
    		else
    			return segs[0].y;
    	// Beyond the last knot the last y is returned, so in test x=9.5 gives 8.
    	while (x >= segs[cseg+1].x)
    		if (cseg + 2 < segN)
    			cseg++;
    		else
    			return segs[segN-1].y;

    	// evaluate
    	SplineSegment c = segs[cseg];
    	SplineSegment cn = segs[cseg + 1];
    	// For x=2.5 in test, cseg=2, u=1, tn=t=0.5 and F(0.5)=-0.375, giving 2.5 - 0.0625*(p2+p3).
    	double tn = (x - c.x) / c.u;
    	double t = 1 - tn;
    	return tn * cn.y + t * c.y
    		+ c.u * c.u * (F(tn) * cn.p + F(t) * c.p) / 6.0;
    }

    static void test()
    {
	    double [] x = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	    double [] y = { 1, 0, 2, 3, 2, 2, 6, 7, 9, 8 };
	    SplineNOTUSED spline = new SplineNOTUSED(x, y);
	    for (double xt=0.0; xt<=10.0; xt+=0.1)
	    	System.out.println(spline.splineFuncValue(xt));
    }
}
