package tallaVan;

import java.util.LinkedList;

/**
 * Formal arguments are created lazily, so a rule with none has a null list.
 */
public class Rule {
	protected DraftRuleSolver solver;

	protected LinkedList<DraftArgument> formalArguments;

	protected void addFormalArg(DraftArgument arg) {
		if (formalArguments == null) {
			formalArguments = new LinkedList<DraftArgument>();
		}
		formalArguments.add(arg);
	}

	public void init() {
	}

	public void solve(boolean reset) {
	}

	public String toString() {
		// Prints an empty list if no argument was ever added, because the list is still null.
		return "Rule:" + (formalArguments == null ? "[]" : formalArguments.toString());
	}

	public boolean hasFormalArguments() {
		// True once any argument has been added, even if the list is later emptied.
		return formalArguments != null;
	}

	public LinkedList<DraftArgument> getArgumens() {
		return formalArguments;
	}
}
