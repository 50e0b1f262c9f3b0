/*
 * Base for rules that scale the selection uniformly about a fixed point. rescale builds the
 * transform and passes it to the TransformRule machinery, and paint highlights the reference shape
 * that a subclass stores in selectedShape.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.RenderContext;
import tallaVan.e2.PrimitiveShape;

import java.awt.Graphics2D;

public class RescaleRule extends TransformRule implements ArgTypes {

	protected PrimitiveShape selectedShape;

	@Override
	public void paint (Graphics2D g2)
	{
		if (selectedShape != null) selectedShape.paint (g2, RenderContext.AS_HILITED, null);
	}

	protected void rescale(Point2d pos, double nl, boolean preview)
	{
		// Each preConcatenate factor acts after the earlier ones, so a point is moved by −pos,
		// then scaled, then moved by +pos, which leaves pos fixed; for example pos (2,0) and
		// factor 3 take (3,0) to (1,0), then (3,0), then (5,0).
		Transform2d t = TransformFactory.getTranslateInstance(-pos.x, -pos.y);
		t.preConcatenate(TransformFactory.getScaleInstance(nl,nl));
		t.preConcatenate(TransformFactory.getTranslateInstance(pos.x,pos.y));
		// Transformation vom User zulassen
		if (setTransformX(true, false, t))
		{
			// innerhalb der layer transformieren und undoable machen
			if (!preview)
			{
				applyTransform(false);
				m_Document.markDirty(Application.I18N("TALLAVAN_RESCALE_SELECTION"));
			}
		}
	}
}
