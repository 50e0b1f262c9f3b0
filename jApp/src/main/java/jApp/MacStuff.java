/*
 * Connects platform desktop events to the application: about and preferences run the application's
 * matching menu actions when they exist, quit asks it to exit, and files the system asks to open
 * or print go through its document-opening call. The constructor does all the wiring, then builds
 * a File menu from the application's new and open items and puts it on the splash frame if one
 * exists.
 */
package jApp;

import java.awt.Desktop;
import java.awt.desktop.SystemEventListener;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Installs the desktop handlers for about, preferences, quit, open and print, and gives the
 * splash window a File menu.
 */

public class MacStuff {

	public MacStuff(Application app) {
		Desktop desktop = Desktop.getDesktop();
		desktop.setAboutHandler(e-> {
			if (app.getAboutMenuAction() != null)
				app.getAboutMenuAction().actionPerformed(new ActionEvent(app, 0, null));
		});
		desktop.setPreferencesHandler(e -> {
			if (app.getPreferencesMenuAction() != null)
				app.getPreferencesMenuAction().actionPerformed(new ActionEvent(app, 0, null));
		});
		desktop.setQuitHandler((e, r) -> app.tryExit());
		desktop.setOpenFileHandler(e -> {
			for (File file : e.getFiles()) {
				try {
					// Each file opens by canonical path; a failure is logged and the loop moves on
					// to the next file.
					app.tryOpenOldDocument(file.getCanonicalPath(), false);
				} catch (Exception ex) {
					System.err.println("Open file '" + file.getAbsolutePath() + "' failed.");
					ex.printStackTrace(System.err);
				}
			}			
		});
		desktop.setPrintFileHandler(e -> {
			for (File file : e.getFiles()) {
				try {
					Document doc = app.tryOpenOldDocument(file.getCanonicalPath(), false);
					doc.tryPrint(doc.getDocumentPrinter(), false, false);
					doc.tryClose();
				} catch (Exception ex) {
					System.err.println("Print file '" + file.getAbsolutePath() + "' failed.");
					ex.printStackTrace(System.err);
				}
			}			
		});
		desktop.addAppEventListener(new SystemEventListener() {});
		JMenuBar menubar = new JMenuBar();
		JMenu fileMenu= new JMenu("File");
		app.addNewItemsToFileMenu(fileMenu);
		app.addOpenItemsToFileMenu(fileMenu);
		menubar.add(fileMenu);
		JFrame splash = SplashScreen.getSplash(); 
		if (splash != null)
			splash.setJMenuBar(menubar);
	}
}
