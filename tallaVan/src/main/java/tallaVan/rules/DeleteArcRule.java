/*
 * Lets the user pick an arc shape. Only a non-preview solve removes it, through deleteShape; a
 * preview just collects the pick.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;

public class DeleteArcRule extends DeleteRule implements ArgTypes
{
   @Override
   public void solve(boolean preview)
   {
      RuleArgDetails details1=new RuleArgDetails();
      solver.getArgValue(ARC | SHAPE, "arc to delete", details1);
      solver.argsDone();

      if (!preview) deleteShape(details1.shape);
   }
}
