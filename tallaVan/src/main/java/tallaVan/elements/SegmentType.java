package tallaVan.elements;

/**
 * Legacy segment roles, kept under this name so that old object streams can still be read.
 */
public enum SegmentType
{
	/**
	 * Object streams store enum constants by name, not by position, so renaming a constant stops
	 * old streams from reading.
	 */
	CONTROL_POINT,
	LINEAR_SEGMENT,
	QUADRATIC_SEGMENT,
	CUBIC_SEGMENT,
	SPLINE_SEGMENT
}
