/*
 * Pick-one-shape command with type 11. A picked line gives argument type 523, and any other shape
 * gives 267.
 */
package tallaVan.commands;

import tallaVan.tallaVanDocument;

public class OrthogonalToCommand extends PickOneShapeCommand
{
	@Override
	public String getGuideText()
	{
	 	return "click shape to orthogonalize to";
	}
//##############################	
	public OrthogonalToCommand(tallaVanDocument doc)
	{
		super(doc, 11, 0x200 | 0x400 | 0x800, "", "orthoTo");
	}

}
