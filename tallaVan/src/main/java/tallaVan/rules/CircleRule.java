/*
 * Shared base of the circle rules: it holds three pick-detail slots for subclasses and a flag,
 * fixed in the constructor, that decides how insertShape adds a finished circle to the document.
 */
package tallaVan.rules;

import jApp.Application;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.PrimitiveShape;

//======================================================================================================================
public class CircleRule extends InsertShapeRule implements ArgTypes
{
  /**
   * These slots receive the pick point when a subclass asks the solver for a line.
   */
  protected RuleArgDetails details1 = new RuleArgDetails();
  protected RuleArgDetails details2 = new RuleArgDetails();
  protected RuleArgDetails details3 = new RuleArgDetails();

  private boolean asGuide;
  //--------------------------------------------------------------------------------------------------------------------
	public CircleRule(boolean asGuide)
	{
		this.asGuide = asGuide;
	}
  //--------------------------------------------------------------------------------------------------------------------
protected void insertShape(PrimitiveShape shape)
  {
    // A guide circle takes the guide line style, is made non-printable and goes on the guide
    // dialog's insert layer with a translated label; any other circle is inserted with the plain
    // call.
    if (asGuide)
    {
      shape.setLineStyle(m_Document.m_GuideLine);
      shape.setPrintable(false);
      m_Document.insertNewShape(Application.I18N("TALLAVAN_INSERT_GUIDE_CIRLE"),    m_Document.m_GuideParametersDialog.getInsertLayer(), shape, true, true);
    }
    else m_Document.insertNewShape("Insert Cirle", shape);
  }
  //--------------------------------------------------------------------------------------------------------------------
}
//======================================================================================================================
