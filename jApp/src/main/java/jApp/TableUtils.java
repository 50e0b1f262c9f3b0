/*
 * Static helpers that install cell editors and renderers on JTable columns for booleans, colours,
 * formatted doubles and combo-box choices, plus two routines that size columns and set the table's
 * preferred viewport width. Each setUp method builds an editor, and for most columns a renderer,
 * and attaches them to the given TableColumn. The check-box and combo-box editors write the chosen
 * value straight into the table from their action listeners instead of waiting for editing to
 * stop. Typed numbers pass through FormattedDocument, which refuses any edit whose resulting text
 * its Format cannot parse.
 */
package jApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TableUtils
{
	/**
	 * Remembers the table, row and column of the cell it was last handed, so each click on the box
	 * stores the new Boolean in that cell at once.
	 */
	private static class CheckBoxEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
	{
		private JCheckBox m_CheckBox;
		private JTable m_Table;
		private int m_Row;
		private int m_Column;

		public CheckBoxEditor (final JCheckBox x)
		{
			m_CheckBox = x;
			x.addActionListener(this);
		}

		@Override
		public void actionPerformed (final ActionEvent e)
		{
			boolean selected = m_CheckBox.isSelected();
			// Before the first getTableCellEditorComponent call, m_Table is null, so clicks then
			// change no table.
			if (m_Table != null)
			{
				m_Table.setValueAt(selected, m_Row, m_Column);
			}
		}

		@Override
		public Object getCellEditorValue ()
		{
			return m_CheckBox.isSelected();
		}

		@Override
		public Component getTableCellEditorComponent (
				final JTable table, final Object value, final boolean isSelected, final int row, final int column)
		{
			m_Table = table;
			m_Row = row;
			m_Column = column;
			// Only Boolean.TRUE checks the box; null, false or any other value leaves it
			// unchecked.
			m_CheckBox.setSelected(Boolean.TRUE.equals(value));
			return m_CheckBox;
		}
	}

	/**
	 * A DefaultCellEditor whose constructors give the editing component a black one-pixel line
	 * border.
	 */
	public static class DefaultCellEditor2 extends DefaultCellEditor
	{

		public DefaultCellEditor2 (final JTextField textField)
		{
			super(textField);
			textField.setBorder(new LineBorder(Color.black));
		}

		public DefaultCellEditor2 (final JCheckBox checkBox)
		{
			super(checkBox);
			checkBox.setBorder(new LineBorder(Color.black));
		}

		public DefaultCellEditor2 (final JComboBox comboBox)
		{
			super(comboBox);
			comboBox.setBorder(new LineBorder(Color.black));
		}
	}

	/**
	 * Returns the same instance for every cell, holding only the colour of the cell being drawn at
	 * that moment.
	 */
	private static class ColorRenderer extends JComponent implements TableCellRenderer
	{

		Border m_UnselectedBorder = null;
		Border m_SelectedBorder = null;
		boolean m_IsBordered = true;

		Color m_Color;

		public ColorRenderer (final boolean isBordered)
		{
			m_IsBordered = isBordered;
			setOpaque(false);
		}

		@Override
		public void paint (final Graphics g)
		{
			super.paint(g);
			Dimension d = getSize();
			// A null cell value leaves only the default component painting.
			if (m_Color == null)
			{
				return;
			}
			g.setColor(m_Color);
			// The rectangle is inset 3 pixels on every side, so a 60x20 cell gets a 54x14
			// rectangle at (3, 3).
			g.fillRect(3, 3, d.width - 6, d.height - 6);

		}

		@Override
		public Component getTableCellRendererComponent (
				final JTable table, final Object color,
				final boolean isSelected, final boolean hasFocus, final int row, final int column)
		{
			// The cast requires the column's values to be Color or null; any other type throws
			// ClassCastException.
			m_Color = (Color) color;

			return this;
		}

	}

	/**
	 * Edits through a button. The chosen colour is held in m_CurrentColor, which the chooser
	 * dialog from setUpColorEditor updates and getCellEditorValue hands to the table.
	 */
	private static class ColorEditor extends DefaultCellEditor2
	{

		Color m_CurrentColor = null;

		public ColorEditor (final JButton b)
		{
			super(new JCheckBox()); // Unfortunately, the constructor
			// expects a check box, combo box,
			// or text field.
			editorComponent = b;
			setClickCountToStart(2); // This is usually 1 or 2.

			// Must do this so that editing stops when appropriate.
			b.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed (final ActionEvent e)
				{
					// Stopping the edit makes the table read getCellEditorValue, which is
					// m_CurrentColor, and store it in the cell.
					fireEditingStopped();
				}
			});
		}

		@Override
		protected void fireEditingStopped ()
		{
			super.fireEditingStopped();
		}

		@Override
		public Object getCellEditorValue ()
		{
			return m_CurrentColor;
		}

		@Override
		public Component getTableCellEditorComponent (
				final JTable table, final Object value, final boolean isSelected, final int row, final int column)
		{
			((JButton) editorComponent).setText(String.valueOf(value));
			// The button from setUpColorEditor ignores the text set just before this line. The
			// cast again requires a Color or null value.
			m_CurrentColor = (Color) value;
			return editorComponent;
		}
	}

	static class DoubleRenderer extends DefaultTableCellRenderer
	{

		NumberFormat m_Format;

		/**
		 * Right-aligns the text and formats it with a DecimalFormat built from the pattern, so the
		 * pattern "0.00" shows 3.14159 as "3.14".
		 */
		public DoubleRenderer (final String pattern)
		{
		    setHorizontalAlignment(SwingUtilities.RIGHT);
			m_Format = new DecimalFormat(pattern);
		}

		@Override
		public void setValue (final Object value)
		{
			// A null cell shows as empty text, because DecimalFormat would reject a null that is
			// not a Number.
			setText((value == null) ? "" : m_Format.format(value));
		}
	}

	public static TableCellRenderer createNumberRenderer (final String pattern)
	{
		return new DoubleRenderer(pattern);
	}

	/**
	 * Cells render as plain text, for example "true", while editing uses the bordered check box.
	 */
	public static void setUpBooleanEditor (final TableColumn column)
	{
		JCheckBox checkBox = new JCheckBox("HUUHAA");
		column.setCellEditor(new DefaultCellEditor2(checkBox));
		column.setCellRenderer(new DefaultTableCellRenderer());

	}

	/**
	 * Double-clicking a cell starts the button editor. A click on the button then opens one modal
	 * chooser dialog, which is created here once and reused for every edit.
	 */
	public static void setUpColorEditor (final TableColumn column)
	{
		final JButton button = new JButton("")
		{
			// Swallows the text that ColorEditor sets from the cell value, so only the background
			// colour shows.
			@Override
			public void setText (final String s)
			{
				// Button never shows text -- only color.
			}
		};
		final ColorEditor colorEditor = new ColorEditor(button);

		column.setCellEditor(colorEditor);
		column.setCellRenderer(new ColorRenderer(true));

		// First, set up the button that brings up the dialog.
		button.setBackground(Color.white);
		button.setBorderPainted(false);
		button.setMargin(new Insets(0, 0, 0, 0));

		// Now create an instance of the dialog that we'll use whenever needed.
		final JColorChooser colorChooser = new JColorChooser();

		// OK button listener
		ActionListener okListener = new ActionListener()
		{
			@Override
			public void actionPerformed (final ActionEvent e)
			{
				// OK copies the chosen colour into the editor. Cancel has no handler, so it keeps
				// the colour the edit started with.
				colorEditor.m_CurrentColor = colorChooser.getColor();
			}
		};

		// Set up the dialog that the button brings up.
		final JDialog dialog = JColorChooser.createDialog(button,
				"Pick a Color", true, // modal
				colorChooser, okListener, null); // no CANCEL button handler

		// Listener with dialog
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed (final ActionEvent e)
			{
				// Shows the cell's colour on the button and preselects it in the chooser.
				// setVisible blocks until the modal dialog closes.
				button.setBackground(colorEditor.m_CurrentColor);
				colorChooser.setColor(colorEditor.m_CurrentColor);
				dialog.setVisible(true);
			}
		});

	}

	/**
	 * Applies an edit only when the resulting text still parses with m_Format. Otherwise it beeps,
	 * logs to stderr and leaves the text unchanged.
	 */
	private static class FormattedDocument extends PlainDocument
	{
		private Format m_Format;

		public FormattedDocument (final Format f)
		{
			m_Format = f;
		}

		public Format getFormat ()
		{
			return m_Format;
		}

		@Override
		public void insertString (final int offs, final String str, final AttributeSet a)
				throws BadLocationException
		{
			String currentText = getText(0, getLength());
			String beforeOffset = currentText.substring(0, offs);
			String afterOffset = currentText.substring(offs, currentText.length());
			String proposedResult = beforeOffset + str + afterOffset;

			try
			{
				// parseObject(String) only needs a parsable beginning. With a number format,
				// typing "a" after "12" gives "12a", which is accepted, while typing "a" before it
				// gives "a12", which is refused.
				m_Format.parseObject(proposedResult);
				super.insertString(offs, str, a);
			} catch (ParseException e)
			{
				Toolkit.getDefaultToolkit().beep();
				System.err.println("insertString: could not parse: "
						+ proposedResult);
			}
		}

		@Override
		public void remove (final int offs, final int len) throws BadLocationException
		{
			String currentText = getText(0, getLength());
			String beforeOffset = currentText.substring(0, offs);
			String afterOffset = currentText.substring(len + offs, currentText.length());
			String proposedResult = beforeOffset + afterOffset;

			try
			{
				// An empty result is allowed without parsing, so the field can be cleared.
				// JTextField.setText removes the old text before inserting the new, which relies
				// on this.
				if (proposedResult.length() != 0)
				{
					m_Format.parseObject(proposedResult);
				}
				super.remove(offs, len);
			} catch (ParseException e)
			{
				Toolkit.getDefaultToolkit().beep();
				System.err.println("remove: could not parse: " + proposedResult);
			}
		}
	}

	/**
	 * Its document is a FormattedDocument using the same NumberFormat, so typed text must parse,
	 * and getValue reads it back with that format.
	 */
	public static class DecimalField extends JTextField
	{
		private NumberFormat m_Format;

		public DecimalField (final double value, final int columns, final NumberFormat f)
		{
			super(columns);
			setDocument(new FormattedDocument(f));
			m_Format = f;
			// The document and m_Format are set first, because setValue formats through m_Format
			// and inserts through the new document.
			setValue(value);
			setHorizontalAlignment(SwingUtilities.RIGHT);
		}

		public double getValue ()
		{
			double retVal = 0.0;

			try
			{
				// When parsing fails, for example on empty text, the method beeps, logs and
				// returns 0.0.
				retVal = m_Format.parse(getText()).doubleValue();
			} catch (ParseException e)
			{
				Toolkit.getDefaultToolkit().beep();
				System.err.println("getValue: could not parse: " + getText());
			}
			return retVal;
		}

		public void setValue (final double value)
		{
			setText(m_Format.format(value));
		}
	}

	/**
	 * The editor uses the default-locale NumberFormat, and the pattern only shapes the renderer.
	 * With pattern "0.00" in an English locale, a cell can show "1.50" yet edit as "1.5". The
	 * editor returns a Double and starts editing on a single click.
	 */
	public static void setUpDoubleEditor (final TableColumn column, final String format)
	{
		final DecimalField df = new DecimalField(0.0, 5, NumberFormat.getInstance());

		DefaultCellEditor2 de = new DefaultCellEditor2(df)
		{
			@Override
			public Object getCellEditorValue ()
			{
				return new Double(df.getValue());
			}
		};
		de.setClickCountToStart(1);
		column.setCellEditor(de);
		column.setCellRenderer(TableUtils.createNumberRenderer(format));
	}

	/**
	 * Like CheckBoxEditor, it writes each selection straight into the cell it was last given.
	 */
	private static class ComboBoxEditor extends DefaultCellEditor2 implements ActionListener
	{
		private JComboBox combobox;
		private JTable table;
		private int row, column;

		public ComboBoxEditor (final JComboBox x)
		{
			super(x);
			combobox = x;
			x.addActionListener(this);
		}

		@Override
		public void actionPerformed (final ActionEvent e)
		{
			Object value = combobox.getSelectedItem();
			if (table != null)
			{
				table.setValueAt(value, row, column);
			}
		}

		@Override
		public Component getTableCellEditorComponent (
				final JTable table, final Object value, final boolean isSelected, final int row, final int column)
		{
			// With table cleared, any action event fired by loading the cell's value below finds
			// no table, so that value is not written back.
			this.table = null;
			// The model takes the cell's value even when no item is the same object, as dash arrays read from a file are not.
			combobox.getModel().setSelectedItem(value);
			this.table = table;
			this.row = row;
			this.column = column;
			return combobox;
		}
	}

	/**
	 * Installs only the editor; the column keeps whatever renderer it had.
	 */
	public static void setUpCheckBox (final TableColumn column, final JCheckBox cb)
	{
		final TableCellEditor cbe = new CheckBoxEditor(cb);
		column.setCellEditor(cbe);
		cb.getModel();
	}

	public static void setUpComboBox (final TableColumn column, final JComboBox cb)
	{
		DefaultCellEditor2 cbe = new ComboBoxEditor(cb);
		cbe.setClickCountToStart(1); // needs to be 1 for edit trapping
		column.setCellEditor(cbe);
		Object model = cb.getModel();
		// The check runs after the editor is installed, so a failing call leaves the new editor
		// with the old renderer.
		if (!(model instanceof TableCellRenderer))
		{
			throw new IllegalArgumentException();
		}
		column.setCellRenderer((TableCellRenderer) model);
	}

	/**
	 * Sets each column to its minimum width and makes the viewport width the sum of those minimums
	 * plus 8 pixels per column, so three columns of minimum 15 give 69. The viewport height is
	 * kept.
	 */
	public static void minimizeWidths (final JTable table)
	{
		TableColumn column = null;
		Component comp = null;
		int w = 0;
		int wtotal = 0;

		for (int i = 0; i < table.getColumnCount(); i++)
		{
			column = table.getColumnModel().getColumn(i);
			w = column.getMinWidth();
			column.setWidth(column.getMinWidth());
			wtotal += w + 8;
		}

		Dimension d = table.getPreferredScrollableViewportSize ();
		d.width = wtotal;
		table.setPreferredScrollableViewportSize(d);
	}

	public static void optimizeWidths (final JTable table)
	{
		TableColumn column = null;
		Component comp = null;
		int w = 0;
		int wtotal = 0;

		for (int i = 0; i < table.getColumnCount(); i++)
		{
			column = table.getColumnModel().getColumn(i);
			comp = table.getTableHeader().getDefaultRenderer()
					.getTableCellRendererComponent(null, column.getHeaderValue(),
							false, false, 0, 0);
			// Only the header is measured, rendered with a null table. Widths grow to fit the
			// header but never shrink, so a current width of 75 and a header needing 90 gives 90
			// and adds 98 to the total.
			w = Math.max(column.getWidth(), (int) comp.getPreferredSize().width);
			column.setPreferredWidth(w);
			wtotal += w + 8;
		}

		Dimension d = table.getPreferredScrollableViewportSize ();
		d.width = wtotal;
		table.setPreferredScrollableViewportSize(d);
	}

}
