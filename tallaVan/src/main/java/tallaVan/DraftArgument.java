/*
 * Extends Argument with the command that produced it, a modifier mask and a description, and
 * renders its kind as a readable label.
 */
package tallaVan;

import jApp.Command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* Draft specific extension for Argument.
*/
public class DraftArgument extends Argument implements ActionListener, ArgTypes
{
	/**
	 * Stays 0 when built with the constructor that takes no modifiers.
	 */
	private int modifiers = 0;
	private Command source;
	private String description;

	public String getDescription() {return description;}

	public DraftArgument(String desc, Command src, int kind, Object val, int mod, boolean tentative)
	{
		super(kind, val, tentative);
		modifiers = mod;
		source = src;
		description = desc;

	}

	public DraftArgument(String desc, Command src, int kind, Object val, boolean tentative)
	{
		super(kind, val, tentative);
		source = src;
		description = desc;

	}

	/** Get argument source. */
	public Command getSource() {return source;}

	/** Get argument modifiers. */
	public int getModifiers() {return modifiers;}

	public void actionPerformed(ActionEvent ae)
	{

	}

	public String toString()
	{
		String name;
		// The low four bits pick the base name, then flag bits 0x200, 0x400 and 0x800 append LINE,
		// ARC and CIRCLE. Example: kind 0x201 masks to 1, giving "POINT2D " plus " LINE", and a
		// tentative argument ends with "?".
		switch (kind & 0xf)
		{
		case 1: name = "POINT2D "; break;
			case 5: name = "VERTICAL "; break;
			case 6: name = "HORIZONTAL "; break;
			case 9: name = "PARALLEL "; break;
			case 11: name = "ORTHOGONALTO "; break;
			case 10: name = "EXTENDSTO "; break;
			case 12: name = "TANGENTTO "; break;
			case 15: name = "PERCENTAGE "; break;
			case 3: name = "DIAMETER "; break;
			case 2: name = "RADIUS "; break;
			case 7: name = "ANGLE "; break;
			case 13: name = "SHAPE "; break;
			case 2048: name = "CIRCLE "; break;
			case 512: name = "LINE "; break;
			case 1024: name = "ARC "; break;
			default: name = "<?>"; break;
		}

		if (0 != (kind & 0x200))
			name += " LINE";
		if (0 != (kind & 0x400))
			name += " ARC";
		if (0 != (kind & 0x800))
			name += " CIRCLE";

		return name + (tentative ? "?" : "");
	}
}
