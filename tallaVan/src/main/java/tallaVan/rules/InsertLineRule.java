package tallaVan.rules;

import tallaVan.RuleArgDetails;
import tallaVan.RuleSet;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

/**
 * Base class for line insertions.
 */
/**
 * Utility methods for rules that create lines.
 * 
 * If the active rule set is a polyline creation rule set the new line is
 * appended to the end of the polyline, the polyline gets finished if a line is
 * inserted which end point is equal to the polyline's start point.
 * 
 * else the line is inserted as a new line in the drawing
 * 
 *  */
public class InsertLineRule extends InsertShapeRule {

	protected RuleArgDetails details = new RuleArgDetails();

	public InsertLineRule() {
		super();
	}

	/**
	 * The polyline is painted only once it has at least two points; before that the pending line
	 * shape is shown instead.
	 */
	public void paint(Graphics2D g) {
		RuleSet ruleset = solver.getActiveRuleSet();
		if (ruleset instanceof PolylineRuleSet) {
			PolylineRuleSet polylineRuleSet = (PolylineRuleSet) ruleset;
			if (polylineRuleSet.getPolyline() != null
					&& polylineRuleSet.getPointCount() >= 2)
				polylineRuleSet.paint(g);
			else
				super.paint(g);
		} else
			super.paint(g);
	}

	/**
	 * Inside a polyline rule set the segment only extends the rule set's polyline; otherwise it
	 * goes into the document as its own line, and only when not tentative.
	 */
	public void insertLine(DraftShape newShape, boolean tentative) {
		RuleSet ruleset = solver.getActiveRuleSet();
		LineShape newLine = (LineShape) newShape;
		if (ruleset instanceof PolylineRuleSet) {
			PolylineRuleSet polylineRuleSet = (PolylineRuleSet) ruleset;
			// The tentative flag is set for the rule set's own calls and always reset to false
			// afterwards, on both branches.
			polylineRuleSet.setTentative(tentative);
			DraftShape polyline = polylineRuleSet.getPolyline();
			// The first segment creates the polyline from both end points and inserts it into the
			// document once; a tentative first segment adds nothing, so the preview falls back to
			// this rule's own shape.
			if (polyline == null) {
				if (!tentative) {
					polylineRuleSet.createPolyline();
					polylineRuleSet.addPoint(newLine.getPoint(0));
					polylineRuleSet.addPoint(newLine.getPoint(1));
					polyline = polylineRuleSet.getPolyline();
					m_Document.insertNewShape("Insert " + polyline.getName(), polyline);
				}
			} else {
				// An end point equal to the polyline's first point closes it instead of adding a
				// duplicate point.
				if (polylineRuleSet.getPointCount() > 0
						&& polylineRuleSet.getPoint(0)
								.equals( newLine.getPoint(1)) )
					polylineRuleSet.endPolyline(true);
				else
					polylineRuleSet
							.addPoint(((LineShape) newShape).getPoint(1));
			}
			polylineRuleSet.setTentative(false);
		} else {
			if (!tentative) {
				m_Document.insertNewShape("Insert Line", newShape);
			}
		}
	}

}
