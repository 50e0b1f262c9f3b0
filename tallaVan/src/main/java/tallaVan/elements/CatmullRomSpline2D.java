package tallaVan.elements;

/**
 * This class implements the Catmull-Rom spline-interpolation for two dimensional coordinates.<br>
 * <br>
 * The method generate() can be used to calculate the coordinates of the interpolation points from the original points.</br>
 * </p>
 */
public class CatmullRomSpline2D 
{
	/**
	 * Calculates the coordinates of the interpolation points.
	 * 
	 * @param original The x and y coordinates of the original points.
	 * @param insertedPoints The number of inserted points between a pair of existing points.
	 * @param close <code>true</code> if the last point should be identical with the first point.
	 * @return ordered coordinates: x[1],y[1],...,x[original.length/2]],y[original.length/2].<br>
	 *         The original points are in the result, too.
	 */
	public static double[] generate(final double[] original, final int insertedPoints, final boolean close) 
	{
		// Pads one ghost point at each end, plus one more when closed, so every segment has four
		// control points.
		final double[] points = new double[original.length + 4 + (close?2:0)];
		System.arraycopy(original, 0, points, 2, original.length);
		if (close) {
			// Closed: the ghost before the first point is the last point, and the first two points
			// follow the last, so the curve wraps around.
			points[0]					= points[points.length - 6];
			points[1]					= points[points.length - 5];
			points[points.length - 4] = points[2];
			points[points.length - 3] = points[3];
			points[points.length - 2] = points[4];
			points[points.length - 1] = points[5];
		}
		else 
		{
			// Open: the end points are repeated as ghosts, so the curve starts and ends on them.
			points[0] = points[2];
			points[1] = points[3];
			points[points.length - 2] = points[points.length - 4];
			points[points.length - 1] = points[points.length - 3];
		}
		final int pointSize = points.length / 2;
		// With 4 points, 20 inserted and close set, points has 14 entries, pointSize is 7, and res
		// holds (4*20+1)*2 = 162 doubles.
		final double[] res = new double[(((pointSize-3) * insertedPoints + 1)) *2 ];
		// At p=0 the blend gives weight 1 to the second control point, so this emits the first
		// original point.
		computeSegmentPoint(2, 0, points, res, 0);
		int off = 2;
		for (int ind = 2;ind < pointSize - 1;ind++) 
		{
			for (int add = 1;add <= insertedPoints;add++) 
			{
				// p runs from 1/n to 1, so each segment ends exactly on its next original point
				// and no point is emitted twice.
				computeSegmentPoint(ind, add / (double) insertedPoints, points, res, off);
				off += 2;
			}
		}
		return res;
	}

	private static void computeSegmentPoint(final int pos, final double p, final double[] points, final double[] res, final int off) {
		double x = 0;
		double y = 0;
		// Segment pos blends control points pos-2 to pos+1, and ind is the x offset of the first
		// one.
		int ind = (pos-2) * 2;
		for (int bi = -2;bi <= 1;bi++) {
			final double coef = blend(bi, p);
			x += coef * points[ind++];
			y += coef * points[ind++];
		}
		res[off + 0] = x;
		res[off + 1] = y;
	}

	private static double blend(final int ind, final double p) 
	{
		// Catmull-Rom basis weights for the four control points; they sum to 1 for any p.
		if (ind == -2)      return ((( -p + 2) * p - 1) * p) / 2;
		else if (ind == -1) return (((3 * p - 5) * p * p + 2)) / 2;
		else if (ind == 0)  return ((( -3 * p + 4) * p + 1) * p) / 2;
		else                return (((p - 1) * p * p)) / 2;
	}
	
	public static void main(String[] args)
	{
		final double[] points = { 1,1,2,2,3,2,4,0};
		final double[] spline = generate(points, 20, true);
		for(int ind = 0;ind < spline.length;ind++)
			System.out.print(spline[ind] + ((ind&1)==1?"\n":" "));
		
	}
}
