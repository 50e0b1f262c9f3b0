/*
 * Fits the selected background image to the drawing by mapping two reference points on the image
 * onto two drawing points. It uses a translate, rotate, uniform scale and translate sequence. The
 * work runs only outside preview, and the transforms sit between aboutToChange and hasChanged on
 * the undoer.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.e2.BackGroundImage;

/**
 *  Reposition BackGroundImage
 */
public class RepoBackGroundRule extends InsertShapeRule implements ArgTypes {

	@Override
	public void solve(boolean preview)
	{
		Point2d ip1 = solver.getArgPoint2d("enter back ground ref point 1");
		Point2d ip2 = solver.getArgPoint2d("ref point ");
		Point2d sp1 = solver.getArgPoint2d("drawing ref point 1");
		Point2d sp2 = solver.getArgPoint2d("ref point 2");
		solver.argsDone();
		if (!preview) {
				BackGroundImage s = m_Document.m_BackgroundImagesDialog.selectedBackGroundImage;
				m_Document.getShapeSpace().getUndoer().aboutToChange(s);
				// Reposition
				double ds = sp1.distance(sp2);
				double di = ip1.distance(ip2);
				// sf is the drawing distance divided by the image distance; for example image
				// points 10 apart and drawing points 25 apart give 2.5. If the two image points
				// coincide, di is zero and sf becomes infinite or NaN.
				double sf = ds/di;
				double ai = GeoMath.angle(ip1,ip2);
				double as = GeoMath.angle(sp1,sp2);
				// The rotation is the difference between the drawing line's direction and the
				// image line's direction, so the image's reference line turns parallel to the
				// drawing's.
				double angle = as-ai;

				// Transformation anwenden
				s.transform(TransformFactory.getTranslateInstance(new Point2d(0.0,0.0).substract(ip1)));
				s.transform(TransformFactory.getRotateInstance(angle));
				s.transform(TransformFactory.getScaleInstance(sf,sf));
				s.transform(TransformFactory.getTranslateInstance(sp1));
				m_Document.getShapeSpace().getUndoer().hasChanged(s);
				m_Document.markDirty("Reposition Back Ground Image");
		}
	}
}
