package tallaVan;

import jApp.Point2d;

import java.awt.geom.GeneralPath;

/**
 * A shape that AreaEngine can chain into the boundary of an area. Ends are numbered 1 and 2.
 */
public interface AreaBoundaryInterface
{
	/**
	 * When true, addPath is called with end 0 and getPathEnd does not apply.
	 */
	public boolean isClosedPath();

	/**
	 * End 1 or end 2 of an open path.
	 */
	public Point2d getPathEnd(int end);

	/**
	 * Appends this boundary to p: end 0 for a closed path, otherwise lineTo's from the given end
	 * to the other one.
	 */
	public void addPath(GeneralPath p, int end);
}
