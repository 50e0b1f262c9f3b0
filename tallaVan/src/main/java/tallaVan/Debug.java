/*
 * Walks the styled document's element tree depth first, on construction and on each paint() call,
 * and prints the text of every leaf run to standard output.
 */
package tallaVan;

import jApp.Point2d;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class Debug {
	
	private StyledDocument document;
	private double width, height, baseLine;
	/**
	 * Offsets of the most recently visited run, overwritten at each leaf.
	 */
	int start, end;

	public Point2d getSize() {return new Point2d(width, height);}
	
	public Debug(StyledDocument document) {
		this.document = document;
		paint();
	}
	
	public double getWidth() {return width;}
	public double getHeight() {return height;}
	public double getBaseLine() {return baseLine;}


	
	public void paint() {
		paint(document.getDefaultRootElement());
	}

	/**
	 * Recurses into every child of a branch in order, so runs print in document order; a null
	 * element ends that branch.
	 */
	private void paint(Element element) {
		if (element == null)
			return;
		if (element.isLeaf()) {
			paintOneRun(element);
		} else {
			int N = element.getElementCount();
			for (int i = 0; i < N; i++)
				paint(element.getElement(i));
		}
	}

	
	private void paintOneRun(Element r) {
		String text = "";
		start = r.getStartOffset();
		end = r.getEndOffset();
		try {
			// The end offset is exclusive, so end - start is the run length; on a bad location the
			// run prints as empty quotes.
			text = document.getText(start, end - start);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		AttributeSet a = r.getAttributes();
		StyleContext.getDefaultStyleContext().getFont(a);
		System.out.println("RUN: '" + text + "'");
	}

}
