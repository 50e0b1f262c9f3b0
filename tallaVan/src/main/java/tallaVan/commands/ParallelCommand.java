/*
 * Pick-one-shape command with type 9 that accepts only lines. A line gives 521, and other shapes
 * give 265.
 */
package tallaVan.commands;

import tallaVan.tallaVanDocument;

public class ParallelCommand extends PickOneShapeCommand
{
	@Override
	public String getGuideText()
	{
	 	return "click shape to parallel with";
	}
//##############################	
	public ParallelCommand(tallaVanDocument doc)
	{
		super(doc, 9, 0x200, "", "para");
	}

}
