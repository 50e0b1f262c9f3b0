/*
 * Kinds of path point, each with a JSON name in Segment.
 */
package tallaVan.e2;

public enum SegmentType
{
    CONTROL_POINT ,
    LINEAR_SEGMENT , 
    QUADRATIC_SEGMENT , 
    CUBIC_SEGMENT , 
    SPLINE_SEGMENT;

	static final long serialVersionUID = 1L;
}
