/*
 * Keeps one shared, static list of fill patterns and provides a modal dialog for adding, editing,
 * reordering and removing them, with a preview of the selected entry. readPatterns creates and
 * fills the list model, and the constructor needs that model to exist before it builds the JList.
 * readPatterns loads the structured ".patterns2" file when it exists; otherwise it tries a
 * Java-serialized ".patterns" file and converts each entry. Every add, move, edit or removal
 * changes the shared model at once. Closing with OK writes the model back through writePatterns,
 * and any other close rereads the file, which drops the session's changes.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.Document;
import jApp.ModalDialog;
import jApp.PartFactory;

import tallaVan.e2.FillPattern;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PatternFill;
import tallaVan.e2.SolidFill;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamConstants;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class FillPatternsDialog extends ModalDialog
{

	private JButton addSolidButton;
	private JButton addHatchButton;
	private JButton addPatternButton;
	private JButton editPtterButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JButton removePatternButton;
	@SuppressWarnings("rawtypes")
	private JList listComponent;
	@SuppressWarnings("rawtypes")
	private static DefaultListModel listModel;

	private FillPatternPreviewPanel previewPanel;

	private FillEditor patternEditor;

	@SuppressWarnings("rawtypes")
	public static DefaultListModel getFillPatterns()
	{
		return listModel;
	}

	/**
	 * The document argument is ignored; delegating to showDialog() keeps the save-or-revert step
	 * that follows the dialog.
	 */
	public void showDialog(tallaVanDocument document)
	{
		showDialog();
	}

	/**
	 * Setting the maximum width to Short.MAX_VALUE lets the vertical box stretch every button to
	 * the column's full width, so buttons with different labels line up; the height is left
	 * unchanged.
	 */
	private static JButton addjust(JButton button)
	{
		Dimension dim = new Dimension(button.getMaximumSize());
		dim.width = Short.MAX_VALUE;
		button.setMaximumSize(dim);
		return button;
	}

	/**
	 * Add and edit are always enabled, and edit does nothing without a selection. With 3 rows,
	 * index 0 disables only move up, and index 2 disables only move down. With index -1 (no
	 * selection), move up, move down and remove are all off.
	 */
	private void updateButtons(int index)
	{
		addSolidButton.setEnabled(true);
		addHatchButton.setEnabled(true);
		addPatternButton.setEnabled(true);

		editPtterButton.setEnabled(true);

		moveUpButton.setEnabled(index > 0);
		moveDownButton.setEnabled(index >= 0 && index < listComponent.getModel().getSize() - 1);

		removePatternButton.setEnabled(index >= 0);
	}

	@SuppressWarnings("unchecked")
	public void showEditDialog()
	{
		int index = listComponent.getSelectedIndex();
		if (index < 0)
			return;
		FillPattern old = (FillPattern) listModel.get(index);
		// A null result leaves the entry untouched.
		FillPattern updated = patternEditor.edit(old);
		if (updated != null)
		{
			listModel.set(index, updated);
			// Replacing a row does not change the selection, so the selection listener does not
			// fire and the preview has to be refreshed here.
			previewPanel.setPattern(updated);
		}
	}

	@SuppressWarnings("unchecked")
	public FillPatternsDialog(Document document)
	{
		super(document, "Fill Patterns...");

		PartFactory.Alligner alligner = new PartFactory.Alligner();
		JPanel horizontal = PartFactory.createHorizontalBox();
		previewPanel = new FillPatternPreviewPanel();

		Border border = BorderFactory.createTitledBorder(Application.I18N("TALLAVAN_PREVIEW"));
		Border border1 = BorderFactory.createLoweredBevelBorder();
		previewPanel.setBorder(BorderFactory.createCompoundBorder(border, border1));

		// The JList shows the static model directly, so edits made here are visible wherever
		// getFillPatterns is used.
		listComponent = new JList(getListModel());
		listComponent.putClientProperty("Quaqua.List.style", "striped");

		JScrollPane scrollPane = new JScrollPane(listComponent);
		border = BorderFactory.createLoweredBevelBorder();
		scrollPane.setBorder(border);

		// Create buttons
		JPanel verticalBox = PartFactory.createVerticalBox();

		verticalBox.add(addSolidButton = addjust(new JButton(Application.I18N("TALLAVAN_ADD_SOLID"))));
		verticalBox.add(addHatchButton = addjust(new JButton(Application.I18N("TALLAVAN_ADD_HATCH"))));
		verticalBox.add(addPatternButton = addjust(new JButton(Application.I18N("TALLAVAN_ADD_PATTERN"))));

		verticalBox.add(Box.createVerticalStrut(8));

		verticalBox.add(editPtterButton = addjust(new JButton(Application.I18N("TALLAVAN_EDIT"))));

		verticalBox.add(Box.createVerticalStrut(8));

		verticalBox.add(moveUpButton = addjust(new JButton(PartFactory.loadIcon(Application.class, "moveuparrow.gif"))));
		verticalBox.add(moveDownButton = addjust(new JButton(PartFactory.loadIcon(Application.class, "movedownarrow.gif"))));
		verticalBox.add(Box.createVerticalStrut(8));

		verticalBox.add(removePatternButton = addjust(new JButton(Application.I18N("TALLAVAN_REMOVE"))));

		Border b1 = previewPanel.getBorder();
		// Wraps the existing titled bevel border in an outer 8-pixel empty margin; the scroll pane
		// gets the same treatment below.
		previewPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8), b1));

		Border b2 = scrollPane.getBorder();
		scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8), b2));

		verticalBox.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		horizontal.add(previewPanel);
		horizontal.add(scrollPane);
		horizontal.add(verticalBox);

		JPanel vertical = PartFactory.createVerticalBox();

		Dimension d = verticalBox.getPreferredSize();
		// The preview and the list are both sized as squares whose side is the button column's
		// preferred height, so the three parts come out the same height.
		previewPanel.setPreferredSize(new Dimension(d.height, d.height));
		scrollPane.setPreferredSize(new Dimension(d.height, d.height));

		vertical.add(horizontal);

		vertical.add(ModalDialog.createOkCancelPanel(this));

		alligner.allign();

		setContent(vertical);

		// Keeps the button states and the preview in step with the selection; index -1 clears the
		// preview.
		listComponent.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				int index = listComponent.getSelectedIndex();
				updateButtons(index);
				previewPanel.setPattern(index < 0 ? null : (FillPattern) listModel.get(index));
			}
		});

		// The listener is registered first, so this initial selection fires it and sets the
		// buttons and preview. An empty list fires no event, and the buttons keep their default
		// enabled state.
		if (listComponent.getModel().getSize() > 0)
			listComponent.setSelectedIndex(0);

		addSolidButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Each add button appends a default entry and selects it, and the listener then
				// shows it in the preview.
				listModel.addElement(new SolidFill(Application.I18N("TALLAVAN_GREEN"), Color.GREEN));
				listComponent.setSelectedIndex(listModel.getSize() - 1);
			}
		});

		addHatchButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				listModel.addElement(new HatchPattern());
				listComponent.setSelectedIndex(listModel.getSize() - 1);
			}
		});

		addPatternButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				listModel.addElement(new PatternFill());
				listComponent.setSelectedIndex(listModel.getSize() - 1);
			}
		});

		listComponent.addMouseListener(new MouseAdapter()
		{

			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() > 1)
				{
					showEditDialog();
				}
			}
		});

		editPtterButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showEditDialog();
			}
		});

		moveUpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Swaps the selected row with the one above it, and the selection follows. Index
				// 2, for example, trades places with 1 and leaves 1 selected. This relies on
				// updateButtons disabling the button for row 0.
				int index = listComponent.getSelectedIndex();
				int indexOther = index - 1;
				Object tmp = listModel.get(index);
				listModel.set(index, listModel.get(indexOther));
				listModel.set(indexOther, tmp);
				listComponent.setSelectedIndex(indexOther);
			}
		});

		moveDownButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int index = listComponent.getSelectedIndex();
				int indexOther = index + 1;
				Object tmp = listModel.get(index);
				listModel.set(index, listModel.get(indexOther));
				listModel.set(indexOther, tmp);
				listComponent.setSelectedIndex(indexOther);
			}
		});

		removePatternButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Removing the selected row changes the selection, which fires the listener and
				// updates the buttons and preview.
				listModel.remove(listComponent.getSelectedIndex());
			}
		});

		// The cast requires the dialog's document to be a tallaVanDocument; any other Document
		// type throws ClassCastException here.
		patternEditor = new FillEditor((tallaVanDocument) document);
	}

	private static String getPatternFileName(Application app)
	{
		// The structured format uses this name with "2" appended; the plain name is used only for
		// the serialized fallback.
		return app.getApplicationFileNameBase() + ".patterns";
	}

	@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
	public static void readPatterns(Application app)
	{
		// The model is created on first use and cleared on later calls, so a reread replaces the
		// list instead of adding to it.
		if (listModel == null)
			listModel = new DefaultListModel();

		listModel.clear();

		String pFile = getPatternFileName(app) + "2";

		try
		{
			if (new File(pFile).exists())
			{
				FileInputStream in = new FileInputStream(pFile);
				DraftDocumentReader reader = new DraftDocumentReader(null, in);

				// The expected layout is one object holding a "linestyles" array followed by a
				// "fillstyles" array, in that order. A null element ends an array loop early.
				reader.expect('{');

				{
					if (!"linestyles".equals(reader.parseString()))
						throw new IOException("Expected 'linestyles'");

					reader.expect(':');
					reader.expect('[');
					while (reader.curChar() != ']')
					{
						// Line styles are only registered with reader.put and never go into the
						// list.
						LineStyle s = (LineStyle) reader.parseElement(LineStyle.class);
						if (s == null)
							break;
						reader.put(s);
						reader.expectCommaOr(']');
					}
					reader.expect(']');
					reader.expect(',');
				}
				{
					if (!"fillstyles".equals(reader.parseString()))
						throw new IOException("Expected 'fillstyles'");

					reader.expect(':');
					reader.expect('[');
					while (reader.curChar() != ']')
					{
						FillPattern s = (FillPattern) reader.parseElement(FillPattern.class);
						if (s == null)
							break;
						reader.put(s);
						// Fill patterns are registered with the reader and also appended to the
						// list in file order.
						listModel.addElement(s);
						reader.expectCommaOr(']');
					}
					reader.expect(']');
				}

				reader.expect('}');
			} else
			{
				pFile = getPatternFileName(app);
				// Fallback path. If the legacy file is missing, the constructor throws, the catch
				// below reports it, and the list stays empty.
				FileInputStream in = new FileInputStream(new File(pFile));
				int firstByte = in.read();
				in.close();

				// first byte of a Java serialization stream
				if (firstByte == ((ObjectStreamConstants.STREAM_MAGIC >> 8) & 0xFF))
				{
					ObjectInputStream in1 = new ObjectInputStream(new FileInputStream(new File(pFile)));
					// The legacy file holds a list of the older pattern type, and each entry is
					// converted with convertToNewElements as it is added.
					LinkedList<tallaVan.elements.FillPattern> patterns = (LinkedList<tallaVan.elements.FillPattern>) in1.readObject();

					listModel.clear();

					for (tallaVan.elements.FillPattern fp : patterns)
					{
						listModel.addElement(fp.convertToNewElements());
					}

					in1.close();
				}
			}
		} catch (Exception e)
		{
			System.out.println("Failed to read in patterns from file: " + pFile);
			System.out.println("...Exception " + e.getMessage());
		}
	}

	private static void writePatterns(Application app)
	{
		// Always writes the structured ".patterns2" file, so later reads take the first branch of
		// readPatterns.
		String pFile = getPatternFileName(app) + "2";

		try
		{
			FileOutputStream out = new FileOutputStream(pFile);
			DraftDocumentWriter writer = new DraftDocumentWriter(out);
			LinkedList<FillPattern> all = new LinkedList<FillPattern>();
			for (int i = 0; i < listModel.getSize(); i++)
				all.add((FillPattern) listModel.getElementAt(i));
			// Every pattern goes through updateLUTs on the writer before any output is produced.
			// The object then holds the line styles followed by the fill styles, the order
			// readPatterns expects.
			for (FillPattern p : all)
				p.updateLUTs(writer);
			writer.object();
			writer.writeLineStyles();
			writer.writeFillStyles();
			writer.endObject();
			writer.close();
		} catch (Exception e)
		{
			System.out.println("Failed to write in patterns into file: " + pFile);
			System.out.println("...Exception " + e.getMessage());
		}
	}

	public int showDialog()
	{
		// The superclass call blocks until the modal dialog closes, and only then is the return
		// value checked.
		super.showDialog();

		// OK saves the current model. Cancel or any other result reloads the file, undoing the
		// session's changes to the shared list.
		if (getReturnValue() == ModalDialog.OK_OPTION)
			writePatterns(getDocument().getApplication());
		else
			readPatterns(getDocument().getApplication());

		return getReturnValue();
	}

	@SuppressWarnings("rawtypes")
	public DefaultListModel getListModel()
	{
		return listModel;
	}
}
