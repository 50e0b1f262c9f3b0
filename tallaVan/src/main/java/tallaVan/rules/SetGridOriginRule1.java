/*
 * Sets the grid's origin and angle from two picked points, an origin and a direction point. It
 * previews the origin icon while picking. The change is recorded for undo and marks the document
 * changed.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftView;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.Grid;

import java.awt.Graphics2D;

public class SetGridOriginRule1 extends InsertShapeRule implements ArgTypes
{
private Point2d origin;
private double angle;

/**
 * Draws the origin icon only once an origin has been entered.
 */
public void paint(Graphics2D g2,DocumentView dw)
	{
	if(origin!=null)
		CoordinateSystem.paintOriginIcon(g2, (DraftView)dw, null, origin, angle, true);
	}
public void solve(boolean first)
	{
	origin=solver.getArgPoint2d("enter origin point");
	Point2d p2=solver.getArgPoint2d("direction point");
	
	solver.argsDone();
	// The angle is taken from the origin to the direction point, negated before it is stored and
	// painted.
	angle=-GeoMath.angle(origin, p2);

	if(!first)
		{
		Grid o=m_Document.getGrid();
		// Without a grid there is nothing to move, so the rule ends quietly.
		if (o==null)
			{
			return;
			}

		// The change is bracketed by aboutToChange and hasChanged so the undoer can capture the
		// grid before and after.
		m_Document.getShapeSpace().getUndoer().aboutToChange(o);
		o.setOrigin(origin,angle);
		m_Document.getShapeSpace().getUndoer().hasChanged(o);
		m_Document.markDirty(Application.I18N("TALLAVAN_SET_GRID_ORIGIN"));
		}
	}
}
