/*
 * Rotates the current selection about the centre of its extents, following a drag from the chosen
 * handle to the cursor point. The handle is set first through setStretchHandle. applyLockXY
 * records the Shift state, and solve reads it to snap the angle. The rotation is built in the
 * document's user coordinate system and mapped back to world coordinates.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.ArgTypes;
import tallaVan.commands.SelectionCommand;
import tallaVan.e2.CoordinateSystem;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

public class RotateSelectionRule extends TransformRule implements ArgTypes
	{

	private SelectionCommand.HandleType m_Handle;
	
	/**
	 * The handle whose location gives the drag's start angle; solve needs it set beforehand.
	 */
	public void setStretchHandle(SelectionCommand.HandleType handle)
		{
		m_Handle = handle;
		}

	/**
	 * Records whether Shift is held for the next solve. It returns the point only while Shift is
	 * down, otherwise null.
	 */
	public Point2d applyLockXY(InputEvent e,Point2d p)
		{
		shiftDown=e.isShiftDown();
		if (shiftDown) return p;
		return null;
		}

	/**
	 * Working values from the last solve: centre and handle in world coordinates, the handle's
	 * angle, the extents centre in user coordinates, and the Shift flag.
	 */
	Point2d pc;
	Point2d p1;
	double startAngle;
	double originx, originy;
	boolean shiftDown;

	public void solve(boolean first)
		{
		Point2d P3 = solver.getArgPoint2d("to point");
		solver.argsDone();
		Rectangle2d r = m_Document.m_SelectionInfo.m_Extents;
		// With no selection extents there is nothing to rotate about, so the rule stops.
		if (r == null) return;

		// Midpoint of the extents, e.g. x from 0 to 4 gives 2. It is taken before conversion, so
		// it stays in user coordinates for the transform below.
		originx = 0.5*(r.x1 + r.x2);
		originy = 0.5*(r.y1 + r.y2);

		CoordinateSystem ucsToWCS = m_Document.getCoordinateSystem();
		pc = ucsToWCS.toWCS(new Point2d(originx,originy));
		p1 = ucsToWCS.toWCS(m_Document.m_SelectionInfo.getHandleLocation(m_Handle));
		startAngle = GeoMath.angle(pc, p1);

		double currentAngle = GeoMath.angle(pc,P3);
		// The angle swept from the handle to the cursor, negated. With Shift, 22° becomes
		// round(1.47)·15 = 15°.
		double deltaAngle = -GeoMath.arcAngle(startAngle, currentAngle, true);
		
		// if shift is pressed - snapping in 15° increments
		if (shiftDown) 
			deltaAngle = Math.toRadians(Math.round(Math.toDegrees(deltaAngle)/15) * 15);

		// rotate about the selection center in UCS, then back to WCS
        Transform2d r_UCS = (Transform2d)Transform2d.getScaleInstance(1, 1);
        // Each preConcatenate applies after what is already there. So points go to user space,
        // move the centre to the origin, rotate, move back, then return to world space.
        r_UCS.preConcatenate(m_Document.getCoordinateSystem().getToUCSTransform());
        r_UCS.preConcatenate(Transform2d.getTranslateInstance(-originx, -originy));
        r_UCS.preConcatenate(Transform2d.getRotateInstance(deltaAngle));
        r_UCS.preConcatenate(Transform2d.getTranslateInstance(originx, originy));
        r_UCS.preConcatenate(m_Document.getCoordinateSystem().getToWCSTransform());
		
		if (!setTransformX(true, false, r_UCS))
			return;

		if (!first)
			{
			applyTransform(false);
			m_Document.markDirty(Application.I18N("TALLAVAN_ROTATE_SELECTION"));
			// After applying, it fires the solver's select action with this rule as source.
			m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this,0,null));
			}
		}
	}
