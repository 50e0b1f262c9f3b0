package tallaVan.commands;

/**
 * What a shape snaps to: its ends, vertices, midpoints or quadrant points, or its centre.
 */
public enum SnapMode
{
	/**
	 * Covers ends, vertices, midpoints and quadrant points alike.
	 */
	SNAP_TO_END,
	SNAP_TO_CENTER
}
