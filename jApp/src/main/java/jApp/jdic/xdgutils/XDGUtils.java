/*
 * Runs a shell script through the given Shell and, on a nonzero exit code, retries with the script
 * resource copied into the user's home directory. Returns the string from the last execute call.
 */
package jApp.jdic.xdgutils;

import jApp.jdic.AssociationService;
import jApp.jdic.Shell;

import java.io.File;

public class XDGUtils {
	public static String execute(Shell scripts, String osprefix, String script, String stdin) throws Exception {
		String ret="";
		ret = scripts.execute(osprefix + "sh " + script,stdin);
		if(scripts.getExitCode()!=0) {
			// Fall back to a copy of the bundled script in the user's home directory
			String args = script;
			// The script string may carry arguments after its first space; only the part before it
			// names the resource, and the rest, leading space included, is appended again.
			int n = args.indexOf(" ");
			if(n<0)
				n = args.length();
			args = args.substring(n);
			script = script.substring(0,n);
			File scriptFile = new File(System.getProperty("user.home") + File.separator + script);
			// A file already present in the home directory is reused and kept; only a copy made
			// here is deleted after the retry.
			boolean copied = !scriptFile.exists();
			if (copied)
				AssociationService.copyResourceToFile(XDGUtils.class,script,scriptFile);
			ret = scripts.execute(osprefix + "sh " + scriptFile.getAbsolutePath() + args,stdin);
			if (copied) 
				scriptFile.delete();
		}
		return ret;
	}
}
