/*
 * Snaps the pointer to the center of a clicked shape. The shape under the mouse is picked, the
 * position is passed to it in user coordinates, and the snapped point is converted back to world
 * coordinates.
 */
package tallaVan.commands;

import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.tallaVanDocument;

import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

public class SnapCenterCommand extends SnapCommand
{

	public String getGuideText()
	{
		return "click shape to snap to center of";
	}
	
	
	public SnapCenterCommand(tallaVanDocument doc)
	{
		super(doc, "", "snapCenter");
	}


	
	/**
	 * Flattens groups recursively and adds to result every non-group shape, other than src itself,
	 * whose extents intersect src. It returns the same list that was passed in.
	 */
	public LinkedList<DraftShape> findIntersectingShapes(LinkedList<DraftShape> result, DraftShape src, DraftShape test)
	{
		if (test instanceof ShapeGroup)
		{
			ShapeGroup group = (ShapeGroup) test;
			for (Iterator it = group.iterator(); it.hasNext(); ) 
			{
				DraftShape next = (DraftShape) it.next();
				findIntersectingShapes(result, src, next);
			}
		}
		else
		{
			if (test.intersectsExtents(src))
			{
				if (test != src)
				{
					result.add(test);
				}
			}
		}
		
		return result;
		
	}

	protected Point2d snapIt(Point2d position, double scale, MouseEvent e, ColoredImage [] result)
	{
		// If no shape is under the mouse, the position is returned unchanged.
		DraftShape chosen = pickShapes(e);

		if (chosen != null)
		{
			CoordinateSystem coordinateSystem = m_Document.getCoordinateSystem();
			// The flag passed to snapToPoint is true when the picked shape is already selected,
			// whatever the keyboard state.
			boolean shiftDown = getDocument().getSelection().contains(chosen);
			Point2d source = coordinateSystem.toUCS(position);
			Point2d snapIt = chosen.snapToPoint(SnapMode.SNAP_TO_CENTER, source, coordinateSystem, shiftDown, result);
			position = coordinateSystem.toWCS(snapIt);
		}
		
		
		return position;
	}

}
