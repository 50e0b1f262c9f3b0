package tallaVan.rules;

import tallaVan.DraftRule;
import tallaVan.e2.PrimitiveShape;

import java.util.LinkedList;

/**
 * Base for hatch rules: holds the shapes picked so far.
 */
public class HatchRule extends DraftRule
{
	protected LinkedList<PrimitiveShape> shapes = new LinkedList<PrimitiveShape>();

	@Override
	public void init()
	  { super.init();
		// Empties the picked shapes each time the rule is initialized.
		shapes.clear();
	  }
}
