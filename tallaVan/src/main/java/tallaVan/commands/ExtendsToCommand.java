/*
 * Pick-one-shape command with type 10. A picked line yields argument type 522, an arc 1034 and a
 * circle 2058.
 */
package tallaVan.commands;

import tallaVan.tallaVanDocument;

public class ExtendsToCommand extends PickOneShapeCommand
{
	@Override
	public String getGuideText()
	{
	 	return "click shape to extend to";
	}
//##############################	
	public ExtendsToCommand(tallaVanDocument doc)
	{
		super(doc, 10, 0x200 | 0x400 | 0x800, "", "extendsTo");
	}

}
