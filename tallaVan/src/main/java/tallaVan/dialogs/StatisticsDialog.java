/*
 * Keeps a per-document edit-time log as StatisticsEntry2 records in the "EDIT_LOGS" variable and
 * shows it with a total. When logging is enabled, updateUsage appends a span from the last start
 * time to now. showDialog adds the running span, fills the log text and summary, shows the dialog
 * and then removes that temporary entry. The log can be copied to the system clipboard, or cleared
 * after confirmation.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Variable;

import tallaVan.tallaVanDocument;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class StatisticsDialog extends ModalDialog {
	public Variable m_EditLogs;
	/**
	 * Start of the span not yet logged; only updateUsage(true) moves it forward.
	 */
	private Calendar m_Time0 = Calendar.getInstance();
	private JTextArea m_LogTextArea;
	private JTextArea m_SummaryField;
	/**
	 * Static, so confirmClear uses the document of the most recently built dialog.
	 */
	private static tallaVanDocument m_Document;

	public void updateUsage(boolean update) {
		if (ConfigParameters.m_LoggingEnabled.booleanValue() == false) {
			return;
		}
		// The list is changed in place, so the new entry lands in the variable's value.
		@SuppressWarnings("unchecked")
		LinkedList<StatisticsEntry2> edits= (LinkedList<StatisticsEntry2>)	m_EditLogs.getValue();
		String user = System.getProperty("user.name");

		Calendar time0 = m_Time0;
		Calendar time1 = Calendar.getInstance();

		edits.add(new StatisticsEntry2(user, time0, time1));

		// With false the start stays put, so the next call logs a span again from the same start.
		if (update) {
			m_Time0 = time1;
		}
	}

	private boolean confirmClear() {
		return( JOptionPane.YES_OPTION == m_Document.showConfirmDialog("This will clear all Edit Log info.\n"
				+ "Undo is not available.\n"
				+ "Clear Edit Log?\n",
				"Confirm Clear...",
				JOptionPane.YES_NO_OPTION));
	}
	
	public StatisticsDialog(tallaVanDocument document) {
		super(document, Application.I18N("TALLAVAN_EDIT_LOG_ENTRIES"));

		m_Document = document;
		
		// Registers a fresh empty list on the document and keeps the Variable as the handle for
		// all later reads.
		m_Document.addVariable(null, "EDIT_LOGS", m_EditLogs = new Variable( new LinkedList<StatisticsEntry2>() ));

		m_LogTextArea = new JTextArea();
		m_SummaryField = new JTextArea();

		JScrollPane sp = new JScrollPane(m_LogTextArea);
		JPanel cp = PartFactory.createVerticalBox();
        
		sp.setPreferredSize(new Dimension(600, 400));
		cp.add(sp);

		JButton copyButton = new JButton("Copy To Clipboard");
		copyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				StringSelection stringSelection = new StringSelection (m_LogTextArea.getText());
				Clipboard clpbrd = Toolkit.getDefaultToolkit ().getSystemClipboard ();
				// The selection is passed as its own clipboard owner.
				clpbrd.setContents (stringSelection, stringSelection);
			}
		});

		JButton clearButton = new JButton(Application.I18N("TALLAVAN_CLEAR_LOG"));
		clearButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
		
				if (!confirmClear()) {
					return;
				}
				
				m_LogTextArea.setText("");
				m_SummaryField.setText("");
				// Runs only after confirmation; it clears both the shown text and the stored
				// entries.
				@SuppressWarnings("unchecked")
				LinkedList<StatisticsEntry2> edits= (LinkedList<StatisticsEntry2>)	m_EditLogs.getValue();
				edits.clear();
			}
		});

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});

		JPanel cp1 = PartFactory.createHorizontalBox();
		cp1.add(m_SummaryField);
		cp1.add(Box.createHorizontalStrut(20));
		cp1.add(Box.createHorizontalGlue()); // push apart
		cp1.add(clearButton);
		cp1.add(Box.createHorizontalStrut(40));
		cp1.add(copyButton);
		cp1.add(Box.createHorizontalStrut(20));
		cp1.add(closeButton);
		cp1.add(Box.createHorizontalStrut(20));

		cp.add(Box.createVerticalStrut(4));
		cp.add(cp1);
		cp.add(Box.createVerticalStrut(4));

		
		setContent(cp);
	}

	@SuppressWarnings("unchecked")
	public int showDialog() {
		// Read before updateUsage so the removal below matches whether an entry was actually
		// added.
		boolean added = ConfigParameters.m_LoggingEnabled.booleanValue();
		updateUsage(false);
		LinkedList<StatisticsEntry2> edits= (LinkedList<StatisticsEntry2>)	m_EditLogs.getValue();

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(out);

			int totalTimeInSec = 0;
			for (StatisticsEntry2 g: edits) {
				pw.println(g);
				// Each entry is cut to whole seconds before summing, so entries of 1.9 s and 2.9 s
				// add up to 3 s.
				totalTimeInSec += g.getDurationInMillis() /1000;
			}
			pw.close();

			out.flush();
			m_LogTextArea.setText(out.toString());

			// For 5430 s: 1 h, and (5430 % 3600)/60 = 30 min, shown as "1 h 30 min"; leftover
			// seconds are dropped and zero hours are not shown.
			int hours = totalTimeInSec / 3600;
			int min = (totalTimeInSec % 3600)/60;
			String summ = Application.I18N("TALLAVAN_TOTAL_EDIT_TIME") + ((hours != 0) ? (hours + " h ") : "")
							+ min + " min ";
			if (ConfigParameters.m_LoggingEnabled.booleanValue() == false) {
				summ += "(loggin disabled) ";
			}
			m_SummaryField.setText(summ);
			out.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Blocks until closed; the temporary entry stays in the list while the dialog is open.
		int result = super.showDialog();

		if (added && !edits.isEmpty()) {
			edits.removeLast(); // drop the entry added for this display
		}
		return result;
	}

	/**
	 * Java-serializable log record with a fixed serialVersionUID; convertToNewElements turns it
	 * into a StatisticsEntry2 with the same start and end times.
	 */
	public static class StatisticsEntry implements Serializable {
		static final long serialVersionUID = -5934136566278782686L;
		private int m_Version = 0;
		private String m_User = System.getProperty("user.name");
		private Calendar m_Start;
		private Calendar m_End;

		private static String SEPARATOR = "\t";
		/**
		 * The quoted tab is a literal separator between date and time, so each time fills two
		 * tab-separated columns.
		 */
		private static SimpleDateFormat m_Formater = new SimpleDateFormat(
				"yyyy.MM.dd" + "'" + SEPARATOR + "'" + "HH:mm:ss");

		private StatisticsEntry(String user, Calendar start, Calendar end) {
			m_Start = start;
			m_End = end;
		}

		public long getDurationInMillis() {
			return m_End.getTimeInMillis() - m_Start.getTimeInMillis();
		}

		public String toString() {
			return m_User + SEPARATOR + 
							m_Formater.format(m_Start.getTime()) + SEPARATOR + 
							m_Formater.format(m_End.getTime());
		}
		
		public StatisticsEntry2 convertToNewElements() {
			return (new StatisticsEntry2(m_User, m_Start, m_End));
		}
	}

}
