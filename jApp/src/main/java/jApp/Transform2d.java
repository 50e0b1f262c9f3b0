/*
 * An AffineTransform that returns its own type and the Point2d class. Inverses come back as
 * Transform2d, or null instead of an exception, and the transform overloads convert AWT points,
 * Point2d values and rectangles. The static factories hide AffineTransform's own, so calls through
 * this class yield Transform2d objects typed as AffineTransform.
 */
package jApp;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.Serializable;

public final class Transform2d extends AffineTransform implements Serializable
{
	static final long serialVersionUID = 1L;

	public Transform2d ()
	{
		super();
	}

	public Transform2d (final double[] m)
	{
		super(m);
	}

	public Transform2d (final AffineTransform transform)
	{
		super(transform);
	}

	/**
	 * Returns null for a singular matrix, such as a scale by 0, so callers must check for null.
	 */
	public Transform2d getInverse ()
	{
		try
		{
			AffineTransform t = super.createInverse();
			return new Transform2d(t);
		} catch (NoninvertibleTransformException e)
		{
			return null;
		}
	}

	@Override
	public AffineTransform createInverse ()
	{
		try
		{
			AffineTransform t = super.createInverse();
			return new Transform2d(t);
		} catch (NoninvertibleTransformException e)
		{
			return null;
		}
	}

	/**
	 * Maps only the two stored corners. A 90-degree rotation sends (0,0) and (2,1) to (0,0) and
	 * (-1,2), and the result is built from those two images alone.
	 */
	public Rectangle2d transform (final Rectangle2d r)
	{
		return new Rectangle2d(this.transform(new Point2d(r.x1, r.y1)),
				this.transform(new Point2d(r.x2, r.y2)));
	}

	public Point2d transform (final Point2d p)
	{
		return new Point2d(super.transform(
				new Point2D.Double(p.x, p.y), null));
	}

	public Point2d transform (final Point2D p)
	{
		return new Point2d(super.transform(
				new Point2D.Double(p.getX(), p.getY()), null));
	}

	public Point2d transform (final Point p)
	{
		return new Point2d(super.transform(
				new Point2D.Double(p.x, p.y), null));
	}

	/**
	 * With a null d, a new point is returned; otherwise d is overwritten and returned.
	 */
	public Point2d transform (final Point2d s, final Point2d d)
	{
		Point2d t = transform(s);
		if (d == null)
		{
			return t;
		}
		d.x = t.x;
		d.y = t.y;
		return d;
	}

	/**
	 * Maps n points starting at s[sb] into d starting at d[db], creating a Point2d for each null
	 * destination slot.
	 */
	public void transform (final Point2d[] s, final int sb, final Point2d[] d, final int db, final int n)
	{
		for (int i = 0; i < n; i++)
		{
			Point2d sp = s[i + sb];
			Point2d dp = d[i + db];
			if (dp == null)
			{
				dp = new Point2d();
				d[i + db] = dp;
			}
			this.transform(sp, dp);
		}
	}

	public static AffineTransform getScaleInstance (final double sx, final double sy)
	{
		Transform2d t = new Transform2d();
		t.setToScale(sx, sy);
		return t;
	}

	public static AffineTransform getTranslateInstance (final double dx, final double dy)
	{
		Transform2d t = new Transform2d();
		t.setToTranslation(dx, dy);
		return t;
	}

	public static AffineTransform getRotateInstance (final double theta)
	{
		Transform2d t = new Transform2d();
		t.setToRotation(theta);
		return t;
	}

	public static AffineTransform getRotateInstance (final double theta, final double x, final double y)
	{
		Transform2d t = new Transform2d();
		t.setToRotation(theta, x, y);
		return t;
	}
}
