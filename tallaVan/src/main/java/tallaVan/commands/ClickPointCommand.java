/*
 * Supplies a clicked point as the command's result: it is returned as-is, or snapped to the
 * document grid. The mode is fixed when the command is built and is echoed in the guide text.
 */
package tallaVan.commands;

import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.tallaVanDocument;

import java.awt.event.MouseEvent;

public class ClickPointCommand extends SnapCommand
{
	@Override
	public String getGuideText()
	{
		return (snapToGrid ? "click grid point to snap to" : "click anywhere");
	}
//##############################
	private boolean snapToGrid;
	
	
	public ClickPointCommand(tallaVanDocument doc, boolean snapToGrid, String commandName, String iconName)
	{
		super(doc, commandName, iconName);
		this.snapToGrid = snapToGrid;
	}


	/**
	 * @see tallaVan.commands.SnapCommand#snapIt(Point2d, MouseEvent, ColoredImage[])
	 */
	@Override
	protected	Point2d	snapIt(Point2d inputPoint,  MouseEvent event, ColoredImage worldSnapImages[])
	{
		// The grid snap is given the coordinate system's current scale along with the raw point.
		if(snapToGrid)
			return getDocument().getGrid().snap(inputPoint, m_Document.getCoordinateSystem().getScale());
		else
			return inputPoint;
	}
	
}
