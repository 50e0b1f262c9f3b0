package tallaVan.rules;

import jApp.Point2d;

import java.awt.event.ActionEvent;

// this rule is executed when data is dropped onto a view
public class DropRule extends PasteRule1
{
   @Override
   public void pasteIt(Point2d[] p, boolean preview, boolean newTransaction)
   {
      super.pasteIt(p, preview, newTransaction);
      // Only a drop that is not a new transaction switches back to the select action afterwards.
      if (!newTransaction) m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this, 0, null));
   }
}
