/*
 * Rotates the selection about a centre point by the angle swept from a start point to an end point
 * around that centre.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;

public class RotateRule1 extends TransformRule implements ArgTypes
{
	private Point2d center, start, end;

	public void solve(boolean first)
	{
		center = solver.getArgPoint2d("enter rotation center");
		start = solver.getArgPoint2d("start point");
		end = solver.getArgPoint2d("end point");
		solver.argsDone();
		double alpha = GeoMath.angle(center, start);
		double angle = GeoMath.angle(center, end);

		// The sweep goes from the start direction to the end direction, both measured from the
		// centre.
		double delta = GeoMath.arcAngle(alpha, angle, false);

		Transform2d t = TransformFactory.getRotateInstance(delta, center.x, center.y);

		// If the transform is refused, nothing is applied. On the first pass only the transform is
		// set; later passes apply it and mark the document changed.
		if (!setTransformX(true, false, t))
			return;
		if (!first)
		{
			applyTransform(false);
			m_Document.markDirty(Application.I18N("TALLAVAN_ROTATE_SELECTION"));
		}
	}
}
