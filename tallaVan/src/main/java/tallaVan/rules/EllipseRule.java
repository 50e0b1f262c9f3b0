/*
 * Base for the ellipse rules. It holds three pick-detail slots and an asGuide flag, fixed at
 * construction, that decides how insertShape adds a shape.
 */
package tallaVan.rules;

import jApp.Application;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.PrimitiveShape;

public class EllipseRule extends InsertShapeRule implements ArgTypes
{
   protected RuleArgDetails details1=new RuleArgDetails();
   protected RuleArgDetails details2=new RuleArgDetails();
   protected RuleArgDetails details3=new RuleArgDetails();
   private boolean asGuide;

   public EllipseRule(boolean asGuide)
   {
      this.asGuide=asGuide;
   }

   protected void insertShape(PrimitiveShape s)
   {
      // A guide ellipse takes the guide line style and is made non-printable. It then goes onto
      // the guide dialog's insert layer; otherwise it is inserted with the plain two-argument
      // call.
      if (asGuide)
      {
         s.setLineStyle(m_Document.m_GuideLine);
         s.setPrintable(false);
         m_Document.insertNewShape("Insert Guide Ellipse", m_Document.m_GuideParametersDialog.getInsertLayer(), s, true,true);
      }
      else
      {
         m_Document.insertNewShape(Application.I18N("TALLAVAN_INSERT_ELLIPSE"), s);
      }
   }

}
