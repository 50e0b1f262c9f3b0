/*
 * Rotates the selection about an entered centre by an entered angle. The document changes only on
 * a pass with first set to false.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;

public class RotateRule2 extends TransformRule implements ArgTypes
{
private Point2d center,point;
public void solve(boolean first)
	{
	center=solver.getArgPoint2d("enter rotation center");
	
	double delta=solver.getArgDeltaAngle("rotation angle");

	solver.argsDone();
	
	Transform2d t=TransformFactory.getRotateInstance(delta,center.x,center.y);

	// A false result stops the rule before the selection is touched.
	if(!setTransformX(true,false,t)) return;

	if(!first)
		{
		applyTransform(false);
		m_Document.markDirty(Application.I18N("TALLAVAN_ROTATE_SELECTION"));
		}
	}

}
