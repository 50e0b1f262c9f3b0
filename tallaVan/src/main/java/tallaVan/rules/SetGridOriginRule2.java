/*
 * Sets the grid's origin from a picked point and its angle from an entered value. It previews the
 * origin icon until the final pass writes both to the grid under undo.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftView;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.Grid;

import java.awt.Graphics2D;

public class SetGridOriginRule2 extends InsertShapeRule implements ArgTypes
{
private Point2d origin;
private double angle;

public void paint(Graphics2D g2,DocumentView dw)
	{
	// The preview icon uses the angle entered so far, or the default zero before one is entered.
	if(origin!=null) CoordinateSystem.paintOriginIcon(g2, (DraftView)dw, null, origin, angle, true);
	}
public void solve(boolean first)
	{
	origin=solver.getArgPoint2d("enter origin point");
	angle=solver.getArgAngle("grid angle");
	
	solver.argsDone();

	if(!first)
		{
		Grid o=m_Document.getGrid();
		// No grid means no change and no dirty mark.
		if(o==null) return;
		// The undoer must see the grid before and after setOrigin for the step to be undoable.
		m_Document.getShapeSpace().getUndoer().aboutToChange(o);
		o.setOrigin(origin,angle);
		m_Document.getShapeSpace().getUndoer().hasChanged(o);
		m_Document.markDirty(Application.I18N("TALLAVAN_SET_GRID_ORIGIN"));
		}
	}
}
