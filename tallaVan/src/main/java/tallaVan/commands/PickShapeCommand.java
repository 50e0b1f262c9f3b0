/*
 * Generic shape pick with type 13. A line gives 525, an arc 1037, a circle 2061, and anything else
 * 269.
 */
package tallaVan.commands;

import tallaVan.tallaVanDocument;

public class PickShapeCommand extends PickOneShapeCommand
{
	@Override
	public String getGuideText()
	{
	 	return "click shape to select";
	}
//##############################	
	public PickShapeCommand(tallaVanDocument doc)
	{
		super(doc, 13, 0x100 | 0x200 | 0x400 | 0x800, "", "pickshape");
	}

}
