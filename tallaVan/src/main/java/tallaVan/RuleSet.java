/*
 * A named DraftAction holding a list of DraftRule objects. Triggering it loads those rules into
 * the document's rule solver, resets the solver's arguments, runs the subclass hook, then
 * auto-clicks and refocuses. reActivate repeats the same sequence.
 */
package tallaVan;

import jApp.DocumentView;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

public class RuleSet extends DraftAction
{
	// Data Members -----------------------------------------------------------
	private tallaVanDocument m_Document;

	protected DraftRuleSolver solver;

	private boolean m_ClearSelection;

	private LinkedList rules = new LinkedList();

	private Object details;

	// Operations -------------------------------------------------------------
	public void getOptions()
	{

	}

	public void addRightClickItems(JPopupMenu menu)
	{

	}

	public Object getDetails()
	{
		return this.details;
	}

	public void addRulex(DraftRule rule)
	{
		this.rules.add(rule);
	}

	public RuleSet(tallaVanDocument doc, String name, boolean clearSelection)
	{
		super("",name,null);
		this.m_Document=doc;
		this.m_ClearSelection=clearSelection;
		// The solver is read once here, so a later replacement of the document's solver is not
		// seen.
		this.solver=doc.m_RuleSolver;


	}

	public void reset()
	{
		// empty for overrides

	}

	public void onAction()
	{
		if (m_ClearSelection && !m_Document.getSelection().isEmpty())
		{

			m_Document.getSelection().clear();
			m_Document.getSelection().fireSelectionChangedEvent();
		}

		// Must come before the rules are added, because the loop below stops as soon as this set
		// is no longer active.
		solver.setActiveRuleSet(this);
		solver.clearRules();

		Iterator i=rules.iterator();

		// A rule whose init refuses (locked selection) switches to another rule set; adding stops.
		while (i.hasNext() && solver.getActiveRuleSet() == this)
		{
			solver.addRule((DraftRule)i.next());

		}

		// Argument clearing is bracketed by begin and end calls, and doOnAction runs only after
		// the rules and arguments are in place.
		solver.beginChangeArguments();
		solver.clearArgs();

		solver.endChangeArguments();
		doOnAction();
		doAutoClick();
		solver.refocus();
	}

	public void doAutoClick()
	{
		solver.doAutoClick();
	}

	public void doOnAction()
	{
		// empty for overrides

	}

	public void reActivate()
	{
		onAction();
	}

	public boolean setCursor(DocumentView view)
	{
		return false;
	}
}
