/*
 * File-chooser filter built from a description and a list of extensions that include the dot. A
 * null list accepts everything and is described as all files. Otherwise directories pass, a first
 * entry of "*" passes everything, and other files pass only when their lowercased text from the
 * last dot, ignoring a dot at the very start or end, equals an entry exactly.
 */
package jApp;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Class supports filtering of files based upon one or more file extensions.
 */

public class MultiFilter extends FileFilter {

	// Filter extensions (file extensions include the period)
	private String[] m_Extensions;
	
	private String m_Descriptions;
	
	public MultiFilter(String s, String[] e) {
		m_Extensions = e;
		m_Descriptions = s;
	}
	
	public String getDescription() {
		if (m_Extensions == null)
			return "All Files";
		String s = (m_Descriptions != null) ? m_Descriptions : "";
		s += " (";
		for (int i = 0; i < m_Extensions.length; i++) {
			if (i > 0)
				s += ";";
			if (i < m_Extensions.length)
				s += " ";
			// Every entry gets a leading space, so "Images" with .gif and .png reads "Images (
			// *.gif; *.png)".
			s += "*" + m_Extensions[i];
		}
		s += ")";
		return s;
	}

	/**
	 * Get the extension of a file.
	 */  
	private String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 &&  i < s.length() - 1) {
			ext = s.substring(i).toLowerCase();
		}
		return ext;
	}
	
	public boolean accept(File f) {
		if (m_Extensions == null)
			return true;
		if (f.isDirectory())
			return true;
		if (m_Extensions[0].equals("*"))
			return true;
		String e = getExtension(f);
		if (e == null)
			return false;
		for (int i = 0; i < m_Extensions.length; i++)
			if (e.equals(m_Extensions[i]))
				return true;
		return false;
	}
}
