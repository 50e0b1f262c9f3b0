/*
 * Legacy path segment made of a coordinate and a type. Conversion maps each legacy type to the e2
 * constant of the same name.
 */
package tallaVan.elements;

import java.io.Serializable;

public final class Segment implements Serializable
{
	static final long serialVersionUID = 1L;

	double x;
	double y;
	SegmentType type;
	
	public tallaVan.e2.Segment converToNewElements()
	{
		tallaVan.e2.SegmentType t = null;
		// A null type throws a NullPointerException here; a constant not listed below leaves t
		// null.
		switch(type)
		{
		case CONTROL_POINT:
			t = tallaVan.e2.SegmentType.CONTROL_POINT;
			break;
		case CUBIC_SEGMENT:
			t = tallaVan.e2.SegmentType.CUBIC_SEGMENT;
			break;
		case LINEAR_SEGMENT:
			t = tallaVan.e2.SegmentType.LINEAR_SEGMENT;
			break;
		case QUADRATIC_SEGMENT:
			t = tallaVan.e2.SegmentType.QUADRATIC_SEGMENT;
			break;
		case SPLINE_SEGMENT:
			t = tallaVan.e2.SegmentType.SPLINE_SEGMENT;
			break;		
		}
		return new tallaVan.e2.Segment(x, y, t);
	}
	
}
