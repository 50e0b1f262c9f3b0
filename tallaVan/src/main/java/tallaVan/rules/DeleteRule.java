/*
 * Shared removal step used by the delete rules.
 */
package tallaVan.rules;

import jApp.Application;

import tallaVan.DraftRule;
import tallaVan.e2.DraftShape;

public class DeleteRule extends DraftRule
{
   protected void deleteShape(DraftShape s)
   {
      // A shape on a locked layer stays in place. The user gets a warning, and the document is
      // neither changed nor marked dirty.
      if (s.getLayer().isLocked())
      {
         m_Document.getApplication().showWarningMessage(Application.I18N("TALLAVAN_THE_SHAPE_IS_LOCKED"), Application.I18N("TALLAVAN_THE_SHAPE_IS_LOCKED_WT"));
         return;
      }

      m_Document.remove(s);
      m_Document.markDirty(Application.I18N("TALLAVAN_DELETE") + " " + s.getName());
   }
}
