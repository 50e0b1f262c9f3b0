/*
 * Mirrors the selection across a picked line segment, keeping the originals when the duplicate
 * option is set; the transform is applied and the document marked dirty only on a final call.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class LineMirrorRule extends TransformRule  
	implements ArgTypes {

	public void solve(boolean tentative) {    

		RuleArgDetails details=new RuleArgDetails();
		LineShape line = solver.getArgLine(SHAPE, "pick mirror line",details);
		solver.argsDone();
		
		boolean duplicate=getOption("duplicate",this);
		
		GeoMath.Line L=line.getSegment(details.segment);
		Point2d pivot=L.getP1();
		double a=GeoMath.angle(pivot,L.getP2());
		
		// Reflection: move the pivot to the origin, rotate the mirror line onto the x axis, flip
		// y, then undo the rotation and the translation; each preConcatenate applies after the
		// steps before it.
		Transform2d tr=TransformFactory.getTranslateInstance(-pivot.x,-pivot.y);
		tr.preConcatenate(TransformFactory.getRotateInstance(-a));
		tr.preConcatenate(TransformFactory.getScaleInstance(1,-1));
		tr.preConcatenate(TransformFactory.getRotateInstance(a));
		tr.preConcatenate(TransformFactory.getTranslateInstance(pivot.x,pivot.y));
		
		if ( !setTransformX(true,false,tr)) return;
		
		
		if (!tentative)	{
			applyTransform(duplicate);
			m_Document.markDirty( Application.I18N("TALLAVAN_LINE_MIRROR_SELECTION") );
		}
	}
}
