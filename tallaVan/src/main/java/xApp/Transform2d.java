/*
 * Extends AffineTransform so that its inverse and factory methods return Transform2d objects. It
 * maps Point2d values by passing them through Point2D.Double. For a non-invertible transform, both
 * inverse methods return null instead of throwing.
 */
package xApp;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * method in AffineTransform don't return the Type it's called with
 * this one does.
 */
public final class Transform2d extends AffineTransform implements Serializable  {
	static final long serialVersionUID =1L;			
	
	public Transform2d() {
	}
	public Transform2d(AffineTransform Trans) {
		super(Trans);
	}
	/**
	 * Returns null when the determinant is zero, so callers must check the result.
	 */
	public Transform2d getInverse() {
		try {
			AffineTransform t=super.createInverse();
			return new Transform2d(t);
		} catch (NoninvertibleTransformException e) {
			return null;
		}
	}	
	@Override
	public AffineTransform createInverse() {
		try {
			AffineTransform t=super.createInverse();
			return new Transform2d(t);
		} catch (NoninvertibleTransformException e) {
			return null;
		}
	}	
	public Point2d transform(Point2d p) {
		// With a null destination, the library allocates the result point, and its coordinates are
		// then copied into a new Point2d.
		return new Point2d(super.transform(new Point2D.Double(p.x,p.y), null) );
	}

	public Point2d transform(Point2d p,Point2d dest) {
		// Computing into a temporary first lets dest be the same object as p.
		Point2d p2=transform(p);
		if (dest==null)
			return p2;
		dest.x=p2.x;
		dest.y=p2.y;		
		return dest;
	}
	public void transform(Point2d[] src,int srcOffset,Point2d[] dest,int dstOffset,int numPts) {
		for (int i=0;i<numPts;i++) {
			Point2d src_pnt=src[i+srcOffset];
			Point2d dst_pnt=dest[i+dstOffset];
			// Empty destination slots get new points, so dest needs the right length but no preset
			// entries.
			if (dst_pnt==null) {
				dst_pnt=new Point2d();
				dest[i+dstOffset]=dst_pnt;
			}			
			transform(src_pnt, dst_pnt);
		}
	}
	/**
	 * Hides the AffineTransform factory, so the result is a Transform2d that can be cast back to
	 * one; e.g. scale (2,3) maps (1,1) to (2,3).
	 */
	public static AffineTransform getScaleInstance(double sx, double sy) {
		AffineTransform t=new Transform2d();
		t.setToScale( sx, sy);
		return t;
	}
	public static AffineTransform getTranslateInstance(double tx, double ty) {
		AffineTransform t=new Transform2d();
		t.setToTranslation(tx, ty);
		return t;
	}
	public static AffineTransform getRotateInstance(double theta) {
		AffineTransform t=new Transform2d();
		t.setToRotation(theta);		
		return t;
	}
	public static AffineTransform getRotateInstance(double theta, double x, double y) {
		AffineTransform t=new Transform2d();
		t.setToRotation(theta,x,y);		
		return t;
	}
}
