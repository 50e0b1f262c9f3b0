/*
 * Shows a progress dialog while a LongTask runs on its own thread, which it starts on the first
 * timer tick. The task reports its progress, notes and completion through the ProgressDialog
 * passed to it, and reads canceled() to learn of a cancel request. A Swing Timer polls these
 * fields on the event thread, copies them into the bar and label, and closes the dialog once the
 * thread has ended. The constructor shows the dialog, which JOptionPane creates as modal.
 */
package jApp;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class ProgressDialog {
	
	private int m_UpdatePeriod;
	private Thread m_WorkingThread;
	private JProgressBar m_ProgressBar;
	private boolean m_Indeterminate;
	private boolean m_Canceled = false;
	private JDialog m_Dialog;
	private long m_Progress;
	private Timer m_Timer;
	private JLabel m_NoteLabel = null;
	/**
	 * Volatile because the task thread writes it while timer ticks read and clear it.
	 */
	private volatile String m_NoteText = null;
	private boolean m_Started = false;
	private long m_Maximum;
	private Object m_Result;
	
	public void setResult(Object result) {
		m_Result = result;
	}
	
	public Object getResult() {
		return m_Result;
	}
	
	public JDialog getDialog() {
		return m_Dialog;
	}
	
	public void setMaxProgres(long max) {
		m_Maximum = max;
	}
	
	public void setProgress(long v) {
		// Any explicit progress value switches the bar out of indeterminate mode.
		m_Progress = v;
		m_Indeterminate = false;
	}
	
	public long getProgress() {
		return m_Progress;
	}
	
	public void setIndeterminate(boolean b) {
		m_Indeterminate = b;
	}
	
	public void setNote(String note) {
		m_NoteText = note;
	}
	
	private void updateProgress() {
		
		// The bar always uses a 0 to 10000 range. For example, progress 250 of a maximum of 1000
		// is set as 2500.
		final double N = 10000.0;

		m_ProgressBar.setMaximum((int)N);
		m_ProgressBar.setValue((int)(N*m_Progress/m_Maximum));
		m_ProgressBar.setIndeterminate(m_Indeterminate);
		
		if (m_NoteLabel != null && m_NoteText != null) {
			m_NoteLabel.setText(m_NoteText);
			// Clearing the text after copying it means the label changes only when a new note
			// arrives. Notes are shown only if a note was given to the constructor, because the
			// label exists only then.
			m_NoteText = null;
		}
		
		// The working thread is started only here, on the first timer tick.
		if (!m_Started) {
			m_Started = true;
			if (m_WorkingThread != null)
				m_WorkingThread.start();
		}

		// Closes the dialog once a started thread has finished.
		if (m_Started && m_WorkingThread != null && !m_WorkingThread.isAlive())
			close();
	}
	
	public ProgressDialog(Component parent, int updatePeriod, boolean hasCancel, boolean paintText, String message, String note, LongTask task) {
		
		m_UpdatePeriod = updatePeriod;
		if (task != null) {
			m_WorkingThread = new Thread(
				new Runnable() {
					public void run() {
						task.run(ProgressDialog.this);
					}
				}
			);
		
			// Runs the task at one priority level below the thread that builds the dialog.
			m_WorkingThread.setPriority(  m_WorkingThread.getPriority() -1 );
		}
		
		m_NoteText = note;
		
		Object[] cancelOption = new Object[1];

		if (hasCancel) {
			String cancelText = UIManager.getString("OptionPane.cancelButtonText");
			JButton cancelButton = new JButton(cancelText);

			cancelButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							// Only raises the flag; the work stops only if the task polls
							// canceled().
							m_Canceled = true; 
						}
					}
			);
			cancelOption[0] = cancelButton;
		} else cancelOption[0] = new JLabel();
		
		m_ProgressBar = new JProgressBar();
		m_ProgressBar.setMinimum(0);
		m_ProgressBar.setMaximum(100);
		m_ProgressBar.setValue(0);
		m_ProgressBar.setIndeterminate(true);
		
		m_ProgressBar.setStringPainted(paintText);
		m_ProgressBar.setString("");

		if (note != null)
			m_NoteLabel = new JLabel(note);
			
		JOptionPane pane = new JOptionPane(new Object[] { m_NoteLabel, m_ProgressBar },
				JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				null,
				cancelOption,
				null
		);

		// The timer is created only when updatePeriod is positive, and the task thread is started
		// only from its ticks.
		if (m_UpdatePeriod > 0) {
			m_Timer = new Timer(updatePeriod,
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						updateProgress();
					}
				}
			);
			m_Timer.start();
		}
		
		m_Dialog = pane.createDialog(parent, message);
		
		m_Dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		m_Dialog.addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						m_Canceled = true;
						// Closing the window requests a cancel. It hides the dialog right away
						// only if no task is running; otherwise the timer closes it when the
						// thread ends.
						if (m_WorkingThread == null || !m_WorkingThread.isAlive())
							close();
					}
				}
		);


		// Blocks here, because the dialog is modal, until something hides it.
		m_Dialog.setVisible(true);
	}
	
	public void setVisible(final boolean v) {
		if (m_Timer != null && !v)
			m_Timer.stop();
		// Hiding is posted to the event thread, so the task thread may call close. The timer stops
		// first so no further ticks update the bar.
		SwingUtilities.invokeLater( 
				new Runnable() {
					public void run() {
						m_Dialog.setVisible(v); 
					} 
				} );
	}
	
	public void close() {
		setVisible(false);
	}
	
	public boolean canceled() { return m_Canceled; }
	
	public static void testIt(Component frame) {
		// Demo task that cycles the progress and note until it is cancelled or ten million
		// iterations pass.
		new ProgressDialog(frame , 100, true, false, "Message", null,
			new LongTask() {
				public void run(ProgressDialog bpd) {
					// long loop
					boolean b = true;
					int i = 0;
					while (i < 10000000 && !bpd.canceled()) {
						++i;
						bpd.setProgress(i%1000);
						bpd.setNote("Note " + (i%1000));
					}
				}
			}
		);
	}

	// interfaces
	
	public static interface LongTask {
		public void run( ProgressDialog pd );
	}

}
