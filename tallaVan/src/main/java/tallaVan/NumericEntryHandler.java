/*
 * Builds a row of numeric entry fields (X, Y, dH, dV, R, A, dA, L, N, %) that feed drafting
 * arguments to a DraftRuleSolver. Every edit to any field re-parses all of them through
 * parseFields(true): the arguments from the previous pass are removed, and each enabled field
 * whose text evaluates becomes a new tentative DraftArgument. The Enter action re-parses with
 * tentative false, which keeps the arguments in the solver, and then clears the fields. The units,
 * coordinate system and relative flag are read again on each pass. createNumericEntryPanel must
 * run before enableFields or presetNUMBEROF, because it creates the fields they use.
 */
package tallaVan;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.JToggleButtonConnector;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Unit;

import tallaVan.e2.CoordinateSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class NumericEntryHandler 
	implements ActionListener, FocusListener, DocumentListener, ArgTypes 
{
	/**
	 * Text that presetNUMBEROF puts back into the N field; parseNUMBEROF replaces it with the last
	 * N value rounded to an integer.
	 */
	private String		lastNumberOf			= "8";
	/**
	 * Shared document variable toggled by the absolute/relative buttons; the relative field
	 * mirrors it.
	 */
	private BooleanVariable	relativeMode;
	private tallaVanDocument		document;
	private DraftRuleSolver		solver;
	/**
	 * Arguments added during live typing, kept so the next pass can take them back out of the
	 * solver before adding fresh ones.
	 */
	private LinkedList					tentativeArgs			= new LinkedList(); 
	private boolean				relative;
	/**
	 * Read only by obsolete_parseNumber; parseFields sets it again on every pass.
	 */
	private Format				format;
	private Action				enterAction;
	/**
	 * Stamped into each DraftArgument created during the current parseFields pass.
	 */
	private	boolean				tentative;
	/**
	 * Refreshed from preferences on each pass; lengths use unitIndex and angles use
	 * angleUnitIndex.
	 */
	private Unit				unitIndex, angleUnitIndex;
	private CoordinateSystem	ucs;

	/**
	 * createNumericEntryPanel replaces this with the caller's aligner before any field is
	 * constructed.
	 */
	private PartFactory.Alligner	valligner 			= new PartFactory.Alligner(false, true);
	private PartFactory.Alligner	halligner 			= new PartFactory.Alligner(true, false);
	JPanel						fieldPanel			= PartFactory.createHorizontalBox();
	/**
	 * Every NumericEntryField in creation order, used by clear.
	 */
	LinkedList					fields				= new LinkedList();

	NumericEntryField			m_X_field;
	NumericEntryField			m_Y_field;
	NumericEntryField			m_dH_field;
	NumericEntryField			m_dV_field;
	NumericEntryField			m_R_field;
	NumericEntryField			m_A_field;
	NumericEntryField			m_dA_field;
	NumericEntryField			m_L_field;
	NumericEntryField			m_N_field;
	NumericEntryField			m_Percent_field;


	public boolean isRelativeMode() { return relative; }


	/**
	 * Evaluates the field's full text as an expression in unit u; any failure propagates, and each
	 * caller swallows it so that field is simply skipped.
	 */
	private double parseNumber(NumericEntryField field, Unit u) throws Exception 
	{
		String s = field.numdoc.getText(0, field.numdoc.getLength());
		return document.m_NumericExpressionEvaluator.evaluate(s, u);
	}


	/**
	 * Commas become dots and a leading minus is applied by hand: "-1,5" becomes "1.5" parsed as a
	 * Double times -1, giving -1.5. Empty text throws from charAt(0).
	 */
	double obsolete_parseNumber(NumericEntryField field) throws Exception
	{
		String s	= field.numdoc.getText(0, field.numdoc.getLength()).replace(",", ".");
		ParsePosition p = new ParsePosition(0);
		double d =  1;
		if(s.charAt(p.getIndex()) == '-')
		{
			d = -1;
			p.setIndex(p.getIndex() + 1);
		}
		Object o = format.parseObject(s, p);
		if(o instanceof Long)
			return ((Long) o).doubleValue() * d;
		if(o instanceof Double)
			return ((Double) o).doubleValue() * d;
		throw new ParseException(s, p.getIndex());
	}


	public PlainDocument newPlainDocument()
	{
		PlainDocument doc	= new PlainDocument();
		doc.addDocumentListener(this);
		return doc;
	}


	private void parsePOINT2D()
	{
		if(!solver.getEnabled(1)) return;

		int		count	= 0;
		double	x		= 0, y = 0;

		// Each axis is parsed and locked independently, so an axis that is empty or fails to parse
		// stays 0; X "5" with Y empty gives count 1 and the point (5, 0).
		try {
			x	= parseNumber(m_X_field, unitIndex);
			solver.lockX(x);
			count++;
		}
		catch(Exception e){}

		try {
			y	= parseNumber(m_Y_field, unitIndex);
			solver.lockY(y);
			count++;
		}
		catch(Exception e)	{}

		// In relative mode the offset is added to the last point in UCS before converting back to
		// WCS: last (10, 2) plus (5, 3) gives (15, 5).
		if(count > 0)
		{
			Point2d last	= ucs.toUCS(solver.getLastPoint());
			Point2d np		= new Point2d(x, y);
			if(relative) 
				np			= last.add(np);
			addArg(new DraftArgument("", null, 1, ucs.toWCS(np), tentative));
		}
	}


	private void parseANGLE()
	{
		if(!solver.getEnabled(7)) return;
		try {
			// The sign flips for a right-handed UCS and the UCS rotation is added, so 30 with
			// rotation 90 in a right-handed system gives -30 + 90 = 60.
			double	a	= parseNumber(m_A_field, angleUnitIndex) * (ucs.isRightHanded() ? - 1 : 1); 
			double	l	= solver.getLastAngle() - ucs.getRotation();
			addArg(new DraftArgument("",null,7,new Double(a + ucs.getRotation()),tentative));
		}
		catch(Exception e){}
	}


	private void parseDANGLE()
	{
		if(!solver.getEnabled(8)) return;
		try {
			double	d	= parseNumber(m_dA_field, angleUnitIndex); 
			// Only the handedness sign is applied; unlike A, no UCS rotation is added to dA.
			int		s	= (ucs.isRightHanded() ? - 1 : 1); 
			Double	r	= new Double(d * s);
			addArg(new DraftArgument("",null,8, r, tentative));
		}
		catch(Exception e){}
	}


	private void parseRADIUS()
	{
		if(!solver.getEnabled(2)) return;
		try {
			// Radius and length are multiplied by the UCS scale, whereas dH and dV are passed
			// unscaled.
			double r = parseNumber(m_R_field, unitIndex) * ucs.getScale();
			addArg(new DraftArgument("",null,2, new Double(r), tentative));
		}
		catch(Exception e){}
	}


	private void parseNUMBEROF()
	{
		if(!solver.getEnabled(14)) return;
		try {
			// A null unit leaves the number as typed unless the text ends in a unit name.
			double	v	= parseNumber(m_N_field, null); 
			addArg(new DraftArgument("",null,14, new Double(v), tentative));
			// Rounded half up for the preset text, so 2.5 becomes "3".
			lastNumberOf	= Integer.toString((int) (v + 0.5));
		}
		catch(Exception e){}
	}


	private void parsePERCENT()
	{
		if(!solver.getEnabled(15)) return;
		try {
			double v = parseNumber(m_Percent_field, null); 
			addArg(new DraftArgument("",null,15, new Double(v), tentative));
		}
		catch(Exception e){}
	}


	private void parseLENGTH()
	{
		if(!solver.getEnabled(4)) return;
		try {
			double d	= parseNumber(m_L_field, unitIndex) * ucs.getScale();
			addArg(new DraftArgument("",null,4, new Double(d), tentative));
		}
		catch(Exception e){}
	}


	private void parseHORIZONTAL()
	{
		if(!solver.getEnabled(6)) return;
		try {
			double d	= parseNumber(m_dH_field, unitIndex);
			addArg(new DraftArgument("",null,6, new Double(d), tentative));
		}
		catch(Exception e){}
	}


	private void parseVERTICAL()
	{
		if(!solver.getEnabled(5)) return;
		try {
			double d	= parseNumber(m_dV_field, unitIndex);
			addArg(new DraftArgument("",null,5, new Double(d), tentative));
		}
		catch(Exception e){}
	}


	/**	Parse the text fields simulating a command input. 
	 * 	Add arguments to a command.
	 * */
	public void parseFields(boolean tentative)
	{
		// The whole pass is bracketed by begin/endChangeArguments, and the early return below also
		// closes the bracket.
		solver.beginChangeArguments();
	
		this.tentative	= tentative;
		relative		= relativeMode.booleanValue();
		format			= NumberFormat.getInstance(Locale.ENGLISH);
		// Old tentative arguments and axis locks are dropped first, so a field that has been
		// emptied leaves nothing behind.
		removeTentativeArgs();
		solver.unlockXY();

		if(document.m_PreferencesDialog == null) { solver.endChangeArguments(); return; }
		unitIndex		= document.m_PreferencesDialog.getPreferredUnit();
		angleUnitIndex	= document.m_PreferencesDialog.getPreferredAngleUnit();
		ucs				= document.getCoordinateSystem();

		// This call order is the order in which arguments reach the solver.
		parsePOINT2D();
		parseRADIUS();
		parseANGLE();
		parseLENGTH();
		parseDANGLE();
		parseHORIZONTAL();
		parseVERTICAL();
		parseNUMBEROF();
		parsePERCENT();

		solver.endChangeArguments();
	}


	/**
	 * Each field's document registers this handler, so any keystroke re-parses every field
	 * tentatively.
	 */
	public void insertUpdate(DocumentEvent e){ parseFields(true); }
	public void removeUpdate(DocumentEvent e){ parseFields(true); }
	public void changedUpdate(DocumentEvent e){ parseFields(true); }


	/**	Enable fields appropriate for selected Command
	 * 
	 */
	public void enableFields()
	{
		// X and Y share argument type 1 and are enabled together.
		boolean v	= solver.getEnabled(1);
		m_X_field.setEnabled(v);
		m_Y_field.setEnabled(v);
		m_dH_field.setEnabled(solver.getEnabled(6));
		m_dV_field.setEnabled(solver.getEnabled(5));
		m_R_field.setEnabled(solver.getEnabled(2));
		m_A_field.setEnabled(solver.getEnabled(7));
		m_dA_field.setEnabled(solver.getEnabled(8));
		m_L_field.setEnabled(solver.getEnabled(4));
		m_N_field.setEnabled(solver.getEnabled(14));
		m_Percent_field.setEnabled(solver.getEnabled(15));
	}


	/**	Create a toggle button of given style
	 * 
	 */
	public JToggleButton	createToggleButton(ImageIcon icon, BooleanVariable var, boolean value)
	{
		// Binds the button to var with value and !value; because it cannot take focus, clicking it
		// leaves focus in the text fields.
		JToggleButton	btn = new JToggleButton(icon);
		new JToggleButtonConnector(btn, var, new Boolean(value), new Boolean(!value));
		btn.setMargin(new Insets(2, 2, 2, 2));
		btn.putClientProperty("JButton.buttonType", "toolbar");
		btn.setFocusable(false);
		return btn;
	}


	/**	Create the numeric entry panel
	 *
	 *	@param valligner vertical alligner supplied by the caller
	 */
	public JPanel createNumericEntryPanel(tallaVanDocument document, PartFactory.Alligner valligner)
	{
		JPanel		tb	= PartFactory.createHorizontalBox();
		tb.setAlignmentY(0.5f);
		// Must be assigned before the fields below are built, because each NumericEntryField
		// constructor adds to valligner.
		this.valligner	= valligner;

		m_X_field	= new NumericEntryField("X", "X");
		m_Y_field	= new NumericEntryField("Y", "Y");
		m_dH_field	= new NumericEntryField("dH", "H");
		m_dV_field	= new NumericEntryField("dV", "V");
		m_R_field	= new NumericEntryField("R", "R");
		m_A_field	= new NumericEntryField("A", "A");
		m_dA_field	= new NumericEntryField("dA", "D");      
		m_L_field	= new NumericEntryField("L", "L");
        m_N_field	= new NumericEntryField("N", "N");
		m_Percent_field	= new NumericEntryField("%", "%");

		JToggleButton	btn;
		// Both buttons drive the same relativeMode variable, one with false (absolute) and one
		// with true (relative).
		btn			= PartFactory.createToggleButton(PartFactory.loadIcon("absolute.gif"), relativeMode, false);
		btn.putClientProperty("JButton.buttonType", "toolbar");
		btn.setToolTipText(ToolTips.getToolTip("absolute"));
		tb.add(btn);valligner.add(btn);halligner.add(btn);

		btn			= PartFactory.createToggleButton(PartFactory.loadIcon("relative.gif"), relativeMode, true);
		btn.putClientProperty("JButton.buttonType", "toolbar");
		btn.setToolTipText(ToolTips.getToolTip("relative"));
		tb.add(btn);valligner.add(btn);halligner.add(btn);

		tb.add(fieldPanel);

		// Takes out the tentative arguments and re-parses with tentative false, so the new
		// arguments stay in the solver. Clearing then fires removeUpdate, which re-enters
		// parseFields(true), all inside this outer bracket.
		enterAction	= new AbstractAction() {
				public void actionPerformed(ActionEvent e) 
				{
					solver.beginChangeArguments();
					solver.removeTentativeArgs();
					parseFields(false); 
					clear();
					solver.endChangeArguments();
				}};

		JButton	enterbtn	= new JButton(Application.I18N("TALLAVAN_ENTER"));
		enterbtn.putClientProperty("Quaqua.Button.style", "bevel");
		enterbtn.addActionListener(enterAction);
		tb.add(enterbtn);valligner.add(enterbtn);

		tb.add(Box.createHorizontalGlue());

		// Runs after all labels and buttons have been registered with halligner.
		halligner.allign();
		// Enter commits from anywhere in the window, not only when this panel has focus.
		tb.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke("ENTER"), enterAction);
		tb.getActionMap()
			.put(enterAction, enterAction);
		return tb;
	}


	/**	Constructor
	 */
	public NumericEntryHandler(tallaVanDocument document, DraftRuleSolver solver)
	{
		this.document	= document;
		this.solver		= solver;
		// Starts in relative mode (true).
		document.addVariable("NUMERIC_ENTRY_MODE_RELATIVE", 
			relativeMode = new BooleanVariable(true));
		// Keeps relative in sync when the buttons change between parses.
		relativeMode.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				relative	= relativeMode.booleanValue(); }});
	}


	public void actionPerformed(ActionEvent e) {}
	public void focusLost(FocusEvent e) {}
	public void focusGained(FocusEvent e) {}


	public void	clear()
	{
		ListIterator li	= fields.listIterator();
		while(li.hasNext())
			((NumericEntryField) li.next()).clear();
	}


	/**	Remove all traces of last arguments
	 *
	 */
	private void removeTentativeArgs()
	{
		// Removes each remembered tentative argument from the solver, then forgets them all.
		ListIterator		li	= tentativeArgs.listIterator();
		while(li.hasNext())
		{
			DraftArgument	da	= (DraftArgument) li.next();
			solver.removeActualArg(da);
		}
		tentativeArgs.clear();
	}


	/**	Add an argument to the solver, remembering it if tentative
	 *
	 */
	private void addArg(DraftArgument da)
	{
		// Only tentative arguments are remembered; committed ones are never taken back here.
		if(da.tentative) tentativeArgs.add(da);
		solver.addArg(da);
	}


	public void	presetNUMBEROF()
	{
		solver.beginChangeArguments();
		// setText already triggers a tentative parse through the listener; the explicit call below
		// parses once more inside the same bracket.
		m_N_field.field.setText(lastNumberOf);
		parseFields(true);
		solver.endChangeArguments();
	}


	/**
	 * An insert containing any letter is dropped whole, so "2mm" is rejected while digits,
	 * operators and symbols such as '°' are accepted.
	 */
	static class	DecimalNumberDocument extends PlainDocument
	{
		/* (non-Javadoc)
		 * @see javax.swing.text.AbstractDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
		 */
		public void insertString(int offs, String str, AttributeSet a)
				throws BadLocationException
		{
			for(int i=0; i<str.length(); i++)
				if(Character.isLetter(str.charAt(i)))
					return;
			super.insertString(offs, str, a);
		}
	}


	/**
	 * Marks the handler's own fields so the shortcut action can tell them apart from other text
	 * fields.
	 */
	static class	NField extends JTextField	
	{
		  public NField(PlainDocument document,String text, int columns)
		{
			super(document, text, columns);
		}
	}


	private class	NumericEntryField
	{
		PlainDocument	numdoc		= new DecimalNumberDocument();
		JTextField		field;


		NumericEntryField(String name, String key)
		{
			numdoc.addDocumentListener(NumericEntryHandler.this);
			field	= new NField(numdoc, "", 7);
			JLabel			l	= new JLabel(" " + name);
			l.setHorizontalAlignment(SwingConstants.RIGHT);
			field.setHorizontalAlignment(SwingConstants.RIGHT);
			Dimension	d	= new Dimension(field.getMinimumSize());
			// Minimum width fixed at 60 pixels; the height is kept.
			d.width	= 60;
			field.setMinimumSize(d);
			fieldPanel.add(l);
			fieldPanel.add(field);
			valligner.add(field);valligner.add(l);halligner.add(l);
			fields.add(this);

			// The shortcut key focuses this field and selects its text, unless focus is already in
			// a text field that is not an NField, so typing in other text fields is not taken
			// over.
			AbstractAction	caf	= new AbstractAction() {
				public void actionPerformed(ActionEvent e) 
				{
					Component	c	= KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
					if(c == null || !(c instanceof JTextField) || c instanceof NField)
					{
						field.requestFocusInWindow(); field.selectAll();
					}
				}};

			// The NumericEntryField instance itself is the action-map key, so each field's
			// shortcut stays distinct.
			fieldPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(key), this);
			fieldPanel.getActionMap().put(this, caf);
		}


		public void clear() 
		{
			try
			{
				// Removing the text fires removeUpdate, so the handler re-parses after each field
				// is cleared.
				numdoc.remove(0, numdoc.getLength());
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}


		public void setEnabled(boolean v)
		{
  // Disabled fields are painted light gray and enabled ones white.
  field.setBackground(v ? Color.white : Color.lightGray);
			field.setEnabled(v);
		}

	}

}
