package jApp;

import java.io.File;

/**
 * Utilities for dealing with relative file paths vs. absolute file paths. 
 */
public class PathUtils {

	/**
	 * A relative path f is resolved against the directory of file path r. Example: "b.txt" with
	 * "/x/y/a.doc" gives "/x/y/b.txt". r must contain a separator.
	 */
	public static String convertToAbsolute(String f, String r) {
		if (new File(f).isAbsolute())
			return f; 
		String t;
		t = r.substring(0, r.lastIndexOf(File.separator)) + File.separator + f;
		return t;
	}
	
	public static String converToRelative(String f, String r) {
		f = convertToAbsolute(f, r);
		String s = "";
		int i;
		// The common prefix only advances while r still has a separator at or after that position.
		for (i = 0; i < f.length() && i < r.length() && f.charAt(i) == r.charAt(i) && r.indexOf(File.separator, i) >= 0; i++) {};
		// The prefix ends just after the last separator both share, so a partly matching name stays whole.
		i = r.lastIndexOf(File.separator, i - 1) + 1;
		int j = i;
		// Adds one ".." for each separator left in r after the common prefix.
		while ((j = r.indexOf(File.separator, j) + 1) > 0)
			s += ".." + File.separator;
		s += f.substring(i);
		return s;
	}
}
