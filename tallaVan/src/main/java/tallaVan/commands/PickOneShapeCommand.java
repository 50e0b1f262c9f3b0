package tallaVan.commands;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftArgument;
import tallaVan.PickRecord;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.tallaVanDocument;

import java.awt.event.MouseEvent;

/**
	Command to pick the location on the screen and argument type. Only one type of shape may be accepted.
	This shape becomes the "owner" of the pick.
	 
 */
public abstract class PickOneShapeCommand extends PickShapesCommand implements ArgTypes
{
	int	type = 0;
	int	shapes = 0;
	int	cnt;
		
	@Override
	public int getArgType() 
	{
		// Because + binds before |, this yields type plus the line bit, ORed with the other bits.
		// Example: type 9 with 0x200 gives 521.
		return type + (shapes & 0x200) | (shapes & 0x400) | (shapes & 0x800) | (shapes & 0x100);
	}
//##############################	
	
	public PickOneShapeCommand(tallaVanDocument doc, int type, int shapes, String commandName, String iconName)
	{
		super(doc, commandName, iconName);
		this.type = type;
		this.shapes = shapes;
	}


	
	@Override
	protected void handleMouse(MouseEvent event, boolean e3)
	{
		// Begin modification of the rule
		tallaVanDocument doc = getDocument();
		// Every path below must reach endChangeArguments so the begin/end pair stays balanced.
		doc.m_RuleSolver.beginChangeArguments();
		
		DraftShape shape = pickShapes(event);
		if(shape != null)
		{
			Point2d point = toWorldPoint(event);
			// segment stays 0 for any shape that is not a line.
			int dimType = 0, segment = 0;

			if((shapes & 0x200)!= 0 && shape instanceof LineShape)
			{
				dimType = 512;
				segment = ((LineShape)shape).pickSegment(point);
			}

			if((shapes & 0x400)!= 0 && shape instanceof ArcShape)
				dimType = 1024;

			// When several masks match, the later checks win, so a circle that is also an ArcShape
			// gets 2048.
			if((shapes & 0x800)!= 0 && shape instanceof CircleShape)
				dimType = 2048;

			// 256 is the generic shape code, used when the shape matches none of the accepted
			// bits.
			if(dimType == 0)
				dimType = 256;

			// The argument code is type + dimType. Example: type 10 on a line gives 522. If the
			// solver rejects that code, the highlight is cleared.
			if(m_Solver.getEnabled(type + dimType))
				addArg(new DraftArgument("", this, type + dimType, new PickRecord(null, shape, segment, point), e3));
			else
				rejectPick();
		}
		else
		{	
			removeTentativeArg();
			
			// Clicking empty space offers a plain point argument, code 1, if the solver allows it.
			if(m_Solver.getEnabled(1))
				addArg(new DraftArgument("", this, 1, toWorldPoint(event), e3));
		}

		// End modification of the rule set
		doc.m_RuleSolver.endChangeArguments();
	}

}
