/*
 * Static builders that each start from an identity Transform2d and set it to one scale,
 * translation or rotation, returning the concrete type. Angles are in radians, and the Point2d
 * overloads use the point's x and y as the offset or pivot.
 */
package jApp;

public final class TransformFactory
{

	public static Transform2d getScaleInstance (final double sx, final double sy)
	{
		Transform2d t = new Transform2d();
		t.setToScale(sx, sy);
		return t;
	}

	public static Transform2d getTranslateInstance (final double dx, final double dy)
	{
		Transform2d t = new Transform2d();
		t.setToTranslation(dx, dy);
		return t;
	}

	public static Transform2d getTranslateInstance (final Point2d p)
	{
		Transform2d t = new Transform2d();
		t.setToTranslation(p.x, p.y);
		return t;
	}

	public static Transform2d getRotateInstance (final double theta)
	{
		Transform2d t = new Transform2d();
		t.setToRotation(theta);
		return t;
	}

	public static Transform2d getRotateInstance (final double theta, final double x, final double y)
	{
		Transform2d t = new Transform2d();
		t.setToRotation(theta, x, y);
		return t;
	}

	public static Transform2d getRotateInstance (final double theta, final Point2d p)
	{
		Transform2d t = new Transform2d();
		t.setToRotation(theta, p.x, p.y);
		return t;
	}
}
