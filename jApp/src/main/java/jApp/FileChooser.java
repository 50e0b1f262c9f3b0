/*
 * Offers part of the JFileChooser calling style on top of an AWT FileDialog, returning
 * JFileChooser's approve and cancel constants. The chosen file and its directory are kept between
 * calls and used to seed the next dialog, so consecutive dialogs reopen where the user last was.
 */
package jApp;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileChooser {

	public static final int APPROVE_OPTION = JFileChooser.APPROVE_OPTION;
	public static final int CANCEL_OPTION = JFileChooser.CANCEL_OPTION;
	/**
	 * One dialog with no owner frame is reused for every call.
	 */
	private FileDialog m_FileDialog;
	private File m_SelectedFile;
	private File m_SelectedDirectory;
	private int m_FileSelectionMode = JFileChooser.FILES_ONLY;

	public FileChooser() {
		m_FileDialog = new FileDialog((Frame) null);
	}

	public void addChoosableFileFilter(FileFilter filter) {

	}

	public void setFileFilter(FileFilter filter) {

	}

	public FileFilter getFileFilter() {
		return null;
	}

	/**
	 * setVisible blocks until the dialog is dismissed. The call counts as approved only when both
	 * a directory and a file name come back; on cancel the earlier selection is kept.
	 */
	public int showOpenDialog(Component parent) {
	
		if (m_SelectedDirectory != null)
			m_FileDialog.setDirectory(m_SelectedDirectory.getAbsolutePath());

		m_FileDialog.setTitle("Open");
		m_FileDialog.setMode(FileDialog.LOAD);
		m_FileDialog.setVisible(true);
		
		if (m_FileDialog.getDirectory() != null
				&& m_FileDialog.getFile() != null) {
			// The file is built by joining the directory and file name strings directly.
			m_SelectedFile = new File(m_FileDialog.getDirectory()
					+ m_FileDialog.getFile());
			m_SelectedDirectory = new File(m_FileDialog.getDirectory());
			return JFileChooser.APPROVE_OPTION;
		} else {
			return JFileChooser.CANCEL_OPTION;
		}

	}

	/**
	 * Unlike the open dialog, this one also pre-fills the name of the previously selected file.
	 */
	public int showSaveDialog(Component parent) {

		if (m_SelectedDirectory != null)
			m_FileDialog.setDirectory(m_SelectedDirectory.getAbsolutePath());
		if (m_SelectedFile != null)
			m_FileDialog.setFile(m_SelectedFile.getName());

		m_FileDialog.setTitle("Save As");
		m_FileDialog.setMode(FileDialog.SAVE);
		m_FileDialog.setVisible(true);

		if (m_FileDialog.getDirectory() != null
				&& m_FileDialog.getFile() != null) {
			m_SelectedFile = new File(m_FileDialog.getDirectory()
					+ m_FileDialog.getFile());
			m_SelectedDirectory = new File(m_FileDialog.getDirectory());
			return JFileChooser.APPROVE_OPTION;
		} else {
			return JFileChooser.CANCEL_OPTION;
		}

	}

	public File getSelectedFile() {
		return m_SelectedFile;
	}

	/**
	 * Seeds the directory that the next dialog opens in.
	 */
	public void setCurrentDirectory(File dir) {
		m_SelectedDirectory = dir;
	}

	public void setCurrentFile(File file) {
		m_SelectedFile = file;
	}

	public void setFileSelectionMode(int mode) {
		m_FileSelectionMode = mode;
	}
	
	/**
	 * Opens one save dialog and ignores the result.
	 */
	public static void main(String ... args) {
		FileChooser chooser = new FileChooser();
		chooser.showSaveDialog(null);
		
	}
	
	/**
	 * Sets "*.txt" as the name pattern and a filter that accepts names ending in ".txt"; the match
	 * is case-sensitive, so "a.TXT" is rejected.
	 */
	void filterTextFiles() {
		m_FileDialog.setFile("*.txt");
		m_FileDialog.setFilenameFilter(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".txt");
			}
			
		});
		
	}

}
