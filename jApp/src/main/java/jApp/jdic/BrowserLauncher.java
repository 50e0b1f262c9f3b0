package jApp.jdic;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import jApp.Application;

/**
 * Opens a URL in the user's web browser.
 */
public class BrowserLauncher {

    /**
     * Uses the desktop browser where Java supports it, else the platform's open command.
     */
    public static void displayURL(String url) throws Exception {
        // Desktop.isDesktopSupported is checked first because getDesktop throws when the platform
        // has no desktop support.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(new URI(url));
            return;
        }
        // Each array element is passed as one argument, so a URL with spaces or ampersands is not
        // split or interpreted by a shell.
        String[] command;
        if (Application.inMacOS())
            command = new String[] { "open", url };
        else if (Application.inWindows())
            command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
        else if (Application.inLinux())
            command = new String[] { "xdg-open", url };
        else
            throw new IOException("No browser known for this system");
        // Not through Shell: it waits for the command and kills it after a timeout, which could
        // take the browser down with it.
        Runtime.getRuntime().exec(command);
    }
}
