/*
 * Base class for a multi-document Swing application. A subclass passes the command line to the
 * constructor, which reads names, limits and document types from a resource bundle named after the
 * subclass. run() then finishes setup on the event thread: it loads the saved variables, sets the
 * look and feel, opens the launch documents and may offer file associations. Documents register
 * through addDocument and removeDocument; on platforms other than macOS, closing the last one
 * exits, which saves the variables to a file under the user's home directory. Static helpers cover
 * platform checks, translated strings, window placement and file locks held in one shared table.
 */
package jApp;

import jApp.jdic.Association;
import jApp.jdic.AssociationService;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

/**
 * Iterating an Application walks a copy of the open-document list, so a document may close and
 * remove itself while the loop is running.
 */
public class Application implements Iterable<Document> {
	 
	/**
	 * Maps each stream handed out by the two locking helpers to its file. It is static, so the
	 * check spans every Application in the JVM, and all access synchronizes on the table itself.
	 */
	private static Hashtable<Object, File> m_LockedFiles = new Hashtable<Object, File>();
	private static final String m_JAppVersion = "4.0.4";
	private ResourceBundle m_ResourceBundle;
	private FileChooser m_FileChooser;
    private LinkedList<Document> m_Documents = new LinkedList<Document>();
	private JFrame m_ApplicationWindow;
	private String m_ApplicationCopyright;
	private String m_ApplicationID;
	private String m_ApplicationShortName;
	private String m_ApplicationFullName;
	private String m_ApplicationDescription;
	private String m_ApplicationVersion;
	private Document m_ActiveDocument;
	/**
	 * Name-to-Variable table that is passed whole to Variable.readVariables at startup and to
	 * Variable.writeVariables on exit; the constructor puts the four built-in entries and
	 * addVariable puts more.
	 */
	private Hashtable m_Variables = new Hashtable();
	private Variable m_RecentFiles;
	private int m_MaxRecentFiles;
	private BooleanVariable m_UsePlatformLAF;
	private Variable m_CurrentDirectory;
	private BooleanVariable m_FirstRun;
	/**
	 * Set by the constructor and read again by openDocuments for the "-open" arguments.
	 */
	static String[] m_MainArgs;
	/**
	 * This and the next three are caches, where null means the platform check has not run yet.
	 */
	static Boolean m_MSWindows;
	static Boolean m_Linux;
	static Boolean m_MacOS;
	static Boolean m_IsAqua;

	/**
	 * Read once when the class loads; the shortcut helpers below build their key strokes from it.
	 */
	private static int m_MenuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	static boolean m_FileAssociationsEnabled;

	private FileTypeRegistry m_FileTypes = new FileTypeRegistry();

	private Document m_DefaultDocument;

	private Action m_AboutMenuAction;
	private Action m_PreferencesMenuAction;

	private String m_JVMOptions;

	private static boolean m_IsInRetinaMode;
	
	/**
	 * Both flags default to false on macOS and true elsewhere. A subclass may change them before
	 * run() executes openDocuments.
	 */
	protected static boolean m_OnLaunchOpenLatestFile = !Application.inMacOS();
	protected static boolean m_OnLaunchOpenNewFile = !Application.inMacOS();

	private static Translator m_Translator = new Translator();
	

	/**
	 * With the translator set to null through setStringTranslator, the key itself is returned, so
	 * the UI shows raw keys rather than failing.
	 */
	public static String I18N (String key) {
		if (m_Translator != null)
			return m_Translator.lookup(key);
		else
			return key;
	}

	public static void loadStrings (InputStream ins) {
		m_Translator.loadStrings(ins);
	}

	
	public static void setStringTranslator (Translator translator) {
		m_Translator = translator;
	}
	
	public static boolean isInRetinaMode() {
		return m_IsInRetinaMode;
	}

	/*****************************************************************************
	 * Get menu shortcut key (platform dependent)
	 *****************************************************************************/
    public static int getMenuShortcutKeyMask() {
        return m_MenuShortcutKeyMask;
    }
		
	/*****************************************************************************
	 * Get jApp version string
	 * @return A String
	 *****************************************************************************/
	public static String getjAppVersion() {
		return Application.m_JAppVersion;
	}

	/*****************************************************************************
	 * Get String Resource
	 * @param key
	 * @param defaultValue
	 * @return A String
	 * @throws IllegalArgumentException
	 *****************************************************************************/
	public String getResouceString(String key, String defaultValue) throws IllegalArgumentException {
		// Any failure, a missing key or a null bundle when loading failed in the constructor,
		// falls back to defaultValue. A message is logged only when a bundle exists. A null
		// default turns the failure into IllegalArgumentException. Example: with no
		// "jApp-max-resent-files" entry, the constructor gets "10".
		try {
			return m_ResourceBundle.getString(key);
		} catch (Exception e) {
			if (m_ResourceBundle != null)
				System.err.println("Could not get resource string for key='" + key + "'");
			if (defaultValue != null)
				return defaultValue;
			else
				throw new IllegalArgumentException("Could not get resource for key '" + key + "'");
		}
	}
	
	/*****************************************************************************
	 * Get resource bundle Version string
	 * @return A String
	 *****************************************************************************/
	public String getVersion() {
		return m_ApplicationVersion;
	}

	/*****************************************************************************
	 * Get resource bundle Copyright string
	 * @return A String
	 *****************************************************************************/
	public String getCopyright() {
		return m_ApplicationCopyright;
	}
	
	
	public ResourceBundle getBundle () {
		return m_ResourceBundle;
	}
	
	
	
	/**
	 * The previous document is deactivated before the new one is activated. Passing the current
	 * document deactivates and reactivates it. The argument must not be null.
	 */
	void setActiveDocument (Document document) {
		if (m_ActiveDocument != null)
			m_ActiveDocument.activate(false);
		m_ActiveDocument = document;
		m_ActiveDocument.activate(true);
	}

	public Document getActiveDocument () {
		return m_ActiveDocument;
	}
	
	public FileChooser getFileChooser () {
		if (m_FileChooser == null)
			m_FileChooser = new FileChooser();
		return m_FileChooser;
	}

	
	
	/**
	 * Stops at the first document that refuses to close and returns false. Documents closed before
	 * it stay closed. An exception is reported and also counts as a refusal.
	 */
	public boolean closeAllDocuments () {
		try {
			for (Document doc: this) {
				if (!doc.tryCloseDocument())
					return false;
			}
		} catch (Exception e) {
			reportException(e);
			return false;
		}
		return true;
	}

	/**
	 * Does nothing when any document refuses to close. Otherwise the window is hidden and the
	 * variables are saved before System.exit, because the exit would skip the save.
	 */
	public void exitApplication () {
		try {
			if (closeAllDocuments()) {
				if (m_ApplicationWindow != null)
					m_ApplicationWindow.setVisible(false);
				saveApplicationVariables();
				System.exit(0);
			}
		} catch (Exception e) {
			reportException(e);
		}
	}

	/**
	 * Unlike the Action overload below, menu may be null here, and the item gets getNullIcon(),
	 * which has no icon on macOS.
	 */
	public static JMenuItem newMenuItem (JMenu menu, String title, ActionListener that ) {
		JMenuItem item = new JMenuItem(title, getNullIcon());
		if (menu != null)
			menu.add(item);
		item.addActionListener(that);
		return item;
	}

	public static JMenuItem newMenuItem (JMenu menu, String title, Action action ) {
		JMenuItem item = new JMenuItem(title);
		menu.add(item);
		if (action != null)
			item.setAction(action);
		return item;
	}

	public static JMenu newMenu (String title ) {
		return new JMenu(title);
	}

	
					
	void addDocument (Document document) {
		m_Documents.addLast(document);
	}

	
	/**
	 * When the list becomes empty, the exit is deferred to a later event and the list is checked
	 * again. A document opened in the meantime, such as one opened just after closing the last,
	 * keeps the application running. On macOS the application never exits here.
	 */
	void removeDocument (Document document) {
		m_Documents.remove(document);
		if (m_Documents.isEmpty()) {
			SwingUtilities.invokeLater(new Runnable() { @Override
			public void run() {
				if (!Application.inMacOS()) {
					if (m_Documents.isEmpty())
						exitApplication();
		    	}
			}});
		}
	}

	
	/**
	 * Each "-open" makes the next argument a file to open. Example: "-open a.x b.x -open c.x"
	 * opens a.x and c.x and ignores b.x. Opening failures are only logged, so launch continues.
	 */
	protected void openDocuments () {
		
		boolean open = false;
		
		for (String filename: m_MainArgs) {
			if ("-open".equals(filename)) {
				open = true;
			} else if (open) {
				open = false;
				try {
					tryOpenOldDocument(filename, false);
				} catch (Exception e) {
					System.err.println(e);
				}
			}
		}

		// The recent list is cloned because a successful open calls addRecentFiles, which changes
		// that list. tryOpenOldDocument reports its own failures and returns null instead of
		// throwing, so the loop ends after the first entry that returns, and a null result falls
		// through to the new-document step.
		if (m_Documents.isEmpty()) {
			if  (Application.m_OnLaunchOpenLatestFile) {
				LinkedList<String> list = (LinkedList<String>)getRecentFilesList().clone();
				for (String filename: list) {
					try {
						m_DefaultDocument = tryOpenOldDocument(filename, false);
						break;
					} catch (Exception e) {
						e.printStackTrace(System.err);
						// Ignore exception so the next recently opened file gets a shot at opening
					}
				}
			}
			// The document created here is remembered. openOldDocument later closes it through
			// tryCloseDefaultDocument if it is still unmodified.
			if (m_DefaultDocument == null) {
				if  (Application.m_OnLaunchOpenNewFile)
					m_DefaultDocument = openNewDocument(m_FileTypes.getDefaultType());
			}
		}
		
	}

	
	/**
	 * Uses the persisted preference, so it must run after loadAppliactionVariables; run() keeps
	 * that order.
	 */
	protected void setLookAndFeel () {
		try {
			String name = m_UsePlatformLAF.getValue().equals(Boolean.TRUE) ?
					UIManager.getSystemLookAndFeelClassName() :
						UIManager.getCrossPlatformLookAndFeelClassName();
			UIManager.setLookAndFeel( name );
			JFrame.setDefaultLookAndFeelDecorated(true);
		} catch (Exception e) {
			reportException(e);
		}
	}
	

	/**
	 * The bundle name is the subclass's canonical name. A subclass foo.Editor therefore loads
	 * foo.Editor.properties or its locale variants. A missing bundle is only logged, and every
	 * lookup then takes its default.
	 */
	protected Application(String[] args) {
		
		m_MainArgs = args;

		m_FileAssociationsEnabled = true;
		
		for (String arg: m_MainArgs) {
			if ("-nofileassociations".equals(arg))
				m_FileAssociationsEnabled = false;
		}
		
		String bundle = getClass().getCanonicalName();
				
		try {
    		m_ResourceBundle = ResourceBundle.getBundle(bundle);
        } catch (Exception e) {
        	System.err.println(e.getMessage());
    		System.err.println("Could not get resoure bundle '" + bundle + "'");
        }
        
        m_ApplicationCopyright = getResouceString("jApp-copyright", "Copyright (c) Undefined");
		
        m_ApplicationID = getResouceString("jApp-application-ID","MyApp");
        m_ApplicationShortName = getResouceString("jApp-application-shortname",m_ApplicationID);
        m_ApplicationFullName = getResouceString("jApp-application-fullname",m_ApplicationID);
        m_ApplicationDescription = getResouceString("jApp-application-description",m_ApplicationID);
        // parseInt is not guarded, so a non-numeric value in the bundle makes the constructor
        // throw NumberFormatException.
        m_MaxRecentFiles = Integer.parseInt(getResouceString("jApp-max-resent-files", "10"));
        m_ApplicationVersion = getResouceString("jApp-application-version", "Undefined");
        m_JVMOptions = getResouceString("jApp-jvm-options", "");
        
        // These defaults stay in effect when the config file is missing or cannot be read.
        m_RecentFiles = new Variable(new LinkedList<String>());
        m_UsePlatformLAF = new BooleanVariable(true);
        m_FirstRun = new BooleanVariable(true);


        m_CurrentDirectory = new Variable(null);
        
        m_Variables.put("JAPP_RECENT_FILES", m_RecentFiles);
        m_Variables.put("JAPP_PLATFORM_LAF", m_UsePlatformLAF);
        m_Variables.put("JAPP_CURRENT_DIR", m_CurrentDirectory);
        m_Variables.put("JAPP_FIRST_RUN", m_FirstRun);

        // The platform hooks run in the constructor, before run() creates any Swing window, which
        // the macOS system properties need.
        if (inMacOS()) initMacOS();
        if (inLinux()) initLinux();
        if (inWindows()) initWindows();
        
        // Document types are numbered from 1. Example: with a count of 2, the keys read are
        // "jApp-document-1-extension" through "jApp-document-2-description". The four lookups pass
        // null defaults and sit outside the try, so a missing key throws out of the constructor.
        // Only class loading and registration failures are logged and skipped.
        int n = Integer.parseInt(getResouceString("jApp-application-doctypes","0"));
        for (int i = 0; i < n; i++) {
        	String basekey = "jApp-document-"+(i+1)+"-";
        	String extension = getResouceString(basekey+"extension", null);
        	String mimetype = getResouceString(basekey+"mimetype", null);
        	String classname = getResouceString(basekey+"class", null);
        	String description = getResouceString(basekey+"description", null);
        	try {
        		getClass();
        		Class clss = Class.forName(classname);

        		getFileTypeRegistry().registerFileType(clss, extension, mimetype, description);
        	} catch (Throwable e) {
        		
        		System.err.println("Failed to create class for name '" + classname +
        				" as specified in '" + basekey + " -class' property");
        	}
        	
        }
        
        
        // Replaces the Yes, No and Cancel labels of every JOptionPane with the translator's
        // current strings, so any string loading must happen before construction.
        UIManager.put("OptionPane.yesButtonText", I18N("BUTTON_YES"));
        UIManager.put("OptionPane.noButtonText", I18N("BUTTON_NO"));
        UIManager.put("OptionPane.cancelButtonText", I18N("BUTTON_CANCEL"));
	}
	
	
	
	/**
	 * These properties are set before any AWT or Swing window exists; properties set after menus
	 * are built may not take effect.
	 */
	protected void initMacOS() {
		// Take the menu bar off the jframe
		System.setProperty("com.apple.macos.useScreenMenuBar", "true");
        
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        
		System.setProperty("apple.awt.showGrowBox", "true");

		// take the grow box out of the main document area
		System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");
		
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "XXX");
		
	}

	protected void initLinux() {
	}

	protected void initWindows() {
	}


	
	private void setupHandleAppleEvents () {
		if (inMacOS()) {
			/**
			 * Use reflection pattern to implement Mac OS event handlers to
			 * keep the class from loading on unsupported platforms.
			 */
			try {
				// The MacStuff class needs a public constructor taking an Application. Any failure
				// is only printed, so the application still runs without the macOS handlers.
				Class clss = Class.forName("jApp.MacStuff");
				clss.getConstructor(Application.class).newInstance(this);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Closes the document opened at launch only while it is unmodified, so opening a file replaces
	 * an untouched empty document but never discards edits.
	 */
	private void tryCloseDefaultDocument () {
		if (m_DefaultDocument != null && !m_DefaultDocument.isDirty())
			m_DefaultDocument.tryClose();
	}



	protected boolean confirmIntegration () {
		if (
				showConfirmDialog(null,
						String.format(I18N("CONFIRM_INTEGRATION"),getShortName()),
						I18N("CONFIRM_INTEGRATION_WT"),JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION
		)
			return true;
		else
			return false;
	}
	

	/**
	 * Skipped when "-nofileassociations" was given, and always on macOS. The question is asked
	 * only while the first-run flag is true. Declining clears the flag, so the question is not
	 * asked again once the flag is saved on exit. Accepting clears it only if registration
	 * succeeds, so a failed attempt asks again on the next launch.
	 */
	protected void checkDesktopIntegration () {
		if (!m_FileAssociationsEnabled)
			return;
	
		if (inMacOS())
			return;
		
		if (m_FirstRun.booleanValue()) {
			if (confirmIntegration()) {
				getRegisterFileAssociationsAction(true).actionPerformed(new ActionEvent(this, 0, ""));
			} else {
				m_FirstRun.setValue(false);
			}
		}
	}

	
	/**
	 * The whole startup runs on the event dispatch thread. Its order matters: the variables must
	 * be loaded before the look and feel and the recent list are used. The retina flag and the
	 * menu actions must be set before any document is opened. The frame is created before
	 * openDocuments, so getActiveWindow already has a fallback when a document opens.
	 */
	public void run () {
		SwingUtilities.invokeLater(new Runnable() { @Override
		public void run() {
		
			initApplication();

			loadAppliactionVariables();
	        
			installTemplates();
	        
	        setLookAndFeel();
			
	        m_IsInRetinaMode = RetinaDetection.isInRetinaMode();
	        
	        m_AboutMenuAction = createAboutMenuAction();
	        m_PreferencesMenuAction = createPreferencesMenuAction();

        	m_ApplicationWindow = new JFrame();
			openDocuments();
			
			checkDesktopIntegration(); // Do we want to register as a desktop application

			initialized();
			
		    setupHandleAppleEvents();

		}});
		
	}


	protected void initialized() {
	}


	
	/**
	 * Falls back to the application frame when no document window is active. That frame is null
	 * before run() has created it.
	 */
	public Frame getActiveWindow () {
		if (m_ActiveDocument != null && m_ActiveDocument.getActiveWindow() != null)
			return m_ActiveDocument.getActiveWindow(); 
		else
			return m_ApplicationWindow;
	}
	
	
	
	/**
	 * The position counts as on screen only if a 16x16 square at it fits wholly inside at least
	 * one device's bounds. Otherwise it moves to 32,32 inside the bounds of the last device
	 * checked. Example: (5000,5000) with one 1920x1080 screen at 0,0 becomes (32,32).
	 */
	public Point ensureWindowOnScreen (Point location) {
		Point l = location;
		
		Rectangle w = new Rectangle(l, new Dimension(16,16));

		Toolkit.getDefaultToolkit().getScreenSize();

		GraphicsEnvironment ge = GraphicsEnvironment. getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();

		boolean ok = false;
		
		Rectangle r = null;
		
		for (int j = 0; j < gs.length; j++) { 
			GraphicsDevice gd = gs[j];
			r = gd.getDefaultConfiguration().getBounds();
			Rectangle i = r.intersection(w);
			
			ok |= i.getWidth() >= w.getWidth() && i.getHeight() >= w.getHeight();
			
		}
		
		if (!ok) {
			System.err.println("Window out of screens, adjusting position");
			l = new Point(r.x+32, r.y+32);
		}

		return l;
	}
	

	/**
	 * The window is centered horizontally and placed one third down the primary screen. Example:
	 * an 800x600 window on a 1920x1080 screen gets x=(1920-800)/2=560 and y=(1080-600)/3=160.
	 */
	public static void centerWindow(Window window) {
		Dimension screendim = window.getToolkit().getScreenSize();
		Rectangle screen = new Rectangle(0, 0, screendim.width, screendim.height);
		Dimension wnddim = window.getSize();
		int x = (screen.width - wnddim.width) / 2 + screen.x;
		int y = (screen.height - wnddim.height) / 3 + screen.y;
		window.setBounds(x, y, wnddim.width, wnddim.height); // Set the frame bounds
	}

		
	/**
	 * The left and top insets shift the origin, while the width and height subtract only the right
	 * and bottom insets. Example: a 1920x1080 screen with only a top inset of 22 gives bounds
	 * (0,22,1920,1080). A null insets value means no insets.
	 */
	public static void maximizeWindow(Window window, Insets insets) {
		Dimension screendim = window.getToolkit().getScreenSize();
		if (insets == null)
			insets = new Insets(0, 0, 0, 0);
		Rectangle screen = new Rectangle(insets.left, insets.top, screendim.width - insets.right, screendim.height - insets.bottom);
		window.setBounds(screen); // Set the frame bounds
	}

	

	/**
	 * Every dialog helper below goes through this method or showConfirmDialog, so a subclass can
	 * override the two to change how all messages are shown.
	 */
	public void showMessageDialog (Component component, Object message, String title, int type ) {
		JOptionPane.showMessageDialog(component, message, title, type);
	}

	public int showConfirmDialog (Component component, Object message, String title, int optionType ) {
		return JOptionPane.showConfirmDialog(component, message, title, optionType);
	}

	
	public void showInfoMessage (String message, String title) {
		showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
	}


	public void showErrorMessage (String message, String title) {
		showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	}


	public void showWarningMessage (String message, String title) {
		showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
	}


	/**
	 * The message joins the exception text, the simple class name and the first stack frame.
	 * Example: a NullPointerException with no message shows "NullPointerException " followed by
	 * the frame where it was thrown.
	 */
	public void reportException (Exception e) {
		e.printStackTrace();
		
		String msg = (e.getMessage() != null) ? e.getMessage() : "";
		
		msg += e.getClass().getSimpleName()+" ";
		
		msg += e.getStackTrace()[0].toString();
	
		showErrorMessage(msg, "Unexpected Exception...");
	}


	
	/**
	 * The document is registered before initialize, so it counts as open while its setup runs. On
	 * an exception the error is reported, and whatever was created, possibly null, stays
	 * registered and is returned.
	 */
	public Document openNewDocument(String type) {
		Document document = null;
		try {
			document = m_FileTypes.createDocument(this, type);
			addDocument(document);
			document.initialize();
			document.initNewDocument();
			document.postInitilize();
			document.openWindows();
		} catch (Exception e) {
			e.printStackTrace();
			reportException(e);
		}
		return document;
	}


	
	/**
	 * A null document from the registry means the filename matched no type, and nothing is opened.
	 * A FileBusyException unregisters the document quietly and returns null. Any other read
	 * failure is held until the finally block has opened the windows, recorded the file and closed
	 * the default document, and is then rethrown with the document still open.
	 */
	public Document openOldDocument(String filename, boolean isTemplate) throws Exception {
		Exception exception = null;
		Document document = null;
		document = m_FileTypes.createDocument(this, filename);
		if (document == null)
			return null;
		addDocument(document);
		document.initialize();
		File file = new File(filename);
		try {
			document.readFromFile(file);
		} catch (FileBusyException e) {
			m_Documents.remove(document);
			document = null;
			return document;
		} catch (Exception e) {
			exception = e;
		} finally {
			if (document != null) {
				document.postInitilize();
				document.openWindows();
				// A template is detached from its file and kept out of the recent list. Ordinary
				// files are recorded by absolute path.
				if (isTemplate) {
					document.detachFile();
				} else {
					addRecentFiles(file.getAbsolutePath());
				}
				tryCloseDefaultDocument();
			}
			if (exception != null)
				throw exception;
		}	
		return document;
	}
	
	
	/**
	 * Turns each failure into a user message and returns null. Callers only need to check for
	 * null.
	 */
	public Document tryOpenOldDocument(String file, boolean isTemplate) {
		try {
			return openOldDocument(file, isTemplate);
		} catch (FileBusyException fbe) {
			showInfoMessage(I18N("MESSAGE_FILE_IN_BUSY"),I18N("MESSAGE_FILE_IN_BUSY_WT"));
		} catch (FileNotFoundException fnfe) {
			showInfoMessage(I18N("MESSAGE_FILE_NOT_FOUND"),I18N("MESSAGE_FILE_NOT_FOUND_WT"));
		} catch (Exception e) {
			e.printStackTrace();
			
		    System.err.println("File : '"+file+"'");
			System.err.println("Exception message: " + e.getMessage());

			showErrorMessage(
					I18N("ERROR_READ_FAILED"),
					I18N("ERROR_READ_FAILED_WT")
			);
		}
		return null;
	}

	public Document tryOpenNewDocument() {
		return openNewDocument(m_FileTypes.getDefaultType());
	}


	/**
	 * Every readable type's filter is set on the chooser, and the first native type's filter is
	 * selected last. With no native readable type, the filter is set to null. The dialog repeats
	 * until a document opens, and Cancel returns null.
	 */
	public Document tryOpenOldDocument() {
		Document document = null;
		FileChooser fileChooser = getFileChooser();
		FileFilter first = null;
		for (FileType ft: getFileTypeRegistry()) {
			if (ft.canRead()) {
				FileFilter filter = ft.getFileFilter();
				fileChooser.setFileFilter(filter);
				if (first == null && ft.isNative())
					first = filter;
			}
		}
		fileChooser.setFileFilter(first);
		do { // Ask again until a document could be opened or the user cancels
			int returnVal = fileChooser.showOpenDialog(getActiveWindow());
			if(returnVal == FileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				String name = file.getName();
				String directory = file.getParent();
				String path = makepath(directory, name);
				// A name that does not exist gets the default type string appended before opening.
				// Example: "notes" becomes "notes" followed by that string.
				if (!file.exists())
					path += m_FileTypes.getDefaultType(); 
				document = tryOpenOldDocument(path, false);
			} else
				return null;
		} while (document == null);
		return document;
	}
	
	/**
	 * An empty directory returns the bare name. A null directory is not equal to "" and would be
	 * joined as the text "null".
	 */
	private static String makepath (String directory, String name) {
		if ("".equals(directory))
			return name;
		else
			return directory+File.separator+name;
	}

	/**
	 * Returns the live list, unlike iterator(), which returns a copy; callers must not close
	 * documents while looping over this one.
	 */
	public Iterable<Document> getDocuments () {
		return m_Documents;
	}


	protected void initApplication() {
	}
	
	/**
	 * Any chooser result other than 0 counts as a cancel. An existing exact name is returned
	 * first, then each extension is tried in order. Example: "report" with {".txt", ".csv"} tries
	 * report, report.txt, then report.csv, and returns null if none exists.
	 */
	public File getFileForReading (Frame window, String defaultname, String desciption, final String[] extensions) {
		File file = null;
      	
 		FileChooser fileChooser = getFileChooser();
 		
 		fileChooser.setFileFilter(new MultiFilter(desciption, extensions));
 		
 		int ret = fileChooser.showOpenDialog(window);
     	
 		if (ret != 0) // Indicate cancel
 			return null;
 		
    	String name = fileChooser.getSelectedFile().getName();
    	String dir = fileChooser.getSelectedFile().getParent();
    	
    	file = new File(dir, name);
    	
    	if (file.exists()) {
    		return file;
    	} else {
            int i;
            for (i = 0; i < extensions.length; i++) {
                file = new File(dir, name+extensions[i]);
                if (file.exists()) {
                	return file;
                }
            }
    	}
 	
    	return null;
	}
	
	/**
	 * Returns the JOptionPane result: YES_OPTION, NO_OPTION, CANCEL_OPTION, or CLOSED_OPTION when
	 * the dialog is closed. A null file is shown as "Untitled".
	 */
	public int confirmReplaceFile (Component component, File file, boolean canCancel) {
       String filename = "Untitled";
       if (file != null)
    	   filename = file.getName();
       return showConfirmDialog(component,
                String.format(I18N("CONFIRM_REPLACE"), filename),
                I18N("CONFIRM_REPLACE_WT"), JOptionPane.YES_NO_CANCEL_OPTION);       
	}
	
	/**
	 * Only an explicit Yes counts as permission to overwrite. No, Cancel and closing the dialog
	 * all return false.
	 */
	public boolean confirmReplaceFile (Component component, File file) {
       if (confirmReplaceFile(component, file, false) == JOptionPane.YES_OPTION)
    	   return true; // overwrite
       else
    	   return false;
	}
	
	
	/**
	 * The filter shows directories and files ending in the extension, so the user can browse
	 * folders.
	 */
	public File getFileForWriting (Frame window, String defaultname, final String extension) {
      	
	   FileChooser fileChooser = getFileChooser();
 		
	   fileChooser.setFileFilter(new FileFilter() { 
		   @Override
		   public String getDescription() {
			   return "*" + extension;
		   }
			
		   @Override
		   public boolean accept(File file) {
			   if (file.isDirectory())
				   return true;
			   String name = file.getName();
			   return name.endsWith(extension);
		   }
	   });
 		
	   while (true) {
		   
		   int ret = fileChooser.showSaveDialog(window);
     	
		   if (ret != 0) // Indicate cancel
			   return null;
 		
		   String name = fileChooser.getSelectedFile().getName();
		   String dir = fileChooser.getSelectedFile().getParent();
	    	
		   // Example: the name "draft" with extension ".txt" becomes "draft.txt". A name already
		   // ending in ".txt" is kept as is.
		   if (!name.endsWith(extension))
			   name = name + extension;
	    	
		   File file = new File(dir, name);
	    	
		   if (!file.exists())
			   return file;
	    	
		   // No reopens the save dialog and Cancel returns null. Closing the dialog gives
		   // CLOSED_OPTION, which matches no case, so the loop also shows the dialog again.
		   switch (confirmReplaceFile(window, file, true)) {
		   	case JOptionPane.YES_OPTION:
			   return file;
		   case JOptionPane.NO_OPTION:
			   continue;
		   case JOptionPane.CANCEL_OPTION:
			   return null;
		   }
	   }
	} 


	/**
	 * Edits the list stored in the recent-files variable in place, so the result is saved on exit.
	 * First, entries whose files no longer exist are removed. Then the file is moved or added to
	 * the front and the list is cut to the maximum. Example with a maximum of 3: adding c to
	 * [b,c,d] gives [c,b,d], and adding e then gives [e,c,b].
	 */
	void addRecentFiles (String file) {
	
		LinkedList<String> files = getRecentFilesList();
		
		LinkedList<String> remove = new LinkedList<String>();

		for (String name: files) {
			if (!new File(name).exists()) {
				remove.add(name);
			};
		}
		
		for (String name: remove) {
			files.remove(name);
		}
		
		if (files.contains(file))
			files.remove(file);

		files.addFirst(file);

		while (files.size() > m_MaxRecentFiles) {
			files.removeLast();
		}

	}

	
	public String getTemplateDirName () {
		return getApplicationDirName()+File.separator+"templates";
	}

	/**
	 * Creates the directory on every call. Example: the ID "MyApp" gives ~/.MyApp, and the config
	 * file becomes ~/.MyApp/MyApp.config.
	 */
	public String getApplicationDirName () {
		String userhome = System.getProperty("user.home");
		String apphome = userhome + File.separator + "." + getApplicationID();
		new File(apphome).mkdirs();
		return apphome;
	}
	
	public String getApplicationConfigFileName () {
		return getApplicationFileNameBase() + ".config";
	}

	public String getApplicationFileNameBase () {
		return getApplicationDirName() + File.separator +  getApplicationID();
	}
	
	/**
	 * A missing or unreadable file only logs a message and leaves the defaults set in the
	 * constructor.
	 */
	private void loadAppliactionVariables () {


		ObjectInputStream stream = null;

		String filename = getApplicationConfigFileName();
		
		try {
	        stream = new ObjectInputStream(new FileInputStream(filename));
	        Variable.readVariables(stream, m_Variables);
	        stream.close();
	        stream = null;
	    } catch (Exception e) {
			System.err.println("Failed to read "+" (file '"+filename+"') config info, using defaults.");
		} finally {
			if (stream != null) try { stream.close(); } catch (Exception e2) {}
		}
	}
	
	/**
	 * Called only from exitApplication. A write failure is logged, and the settings of this
	 * session are then lost.
	 */
	private void saveApplicationVariables () {

		ObjectOutputStream stream = null;
		
		
		String filename = getApplicationConfigFileName();
		
		try {
	        stream = new ObjectOutputStream(new FileOutputStream(filename));
	        Variable.writeVariables(stream, m_Variables);
	        stream.close();
	        stream = null;
	    } catch (Exception e) {
			System.err.println("Failed to write"+" (file '"+filename+"') config info.");
		} finally {
			if (stream != null) try { stream.close(); } catch (Exception e2) {}
		}
	}
	

	
	/**
	 * An entry with the same name replaces the earlier one, including any of the four built-in
	 * names.
	 */
	public Variable addVariable (String name, Variable var) {
		m_Variables.put(name, var);
		return var;
	}
	

	/**
	 * Returns the live list held by the variable, not a copy. Changes made by callers are what
	 * gets saved.
	 */
	LinkedList<String> getRecentFilesList () {
		return (LinkedList<String>)m_RecentFiles.getValue();
	}
	
	void tryExit () {
		exitApplication();
	}

	public void installTemplate (String name, InputStream src ) {
		installFile(getTemplateDirName()+File.separator+name, src);
	}
	
	
	
	/**
	 * The parent directory is the part before the last File.separator, so filename must contain
	 * one or substring throws. An existing file is never overwritten, so later user edits to an
	 * installed file survive. The data is copied in 10240-byte chunks.
	 */
	public void installFile (String filename, InputStream src) {
		
		FileOutputStream dst = null;
		
		try {
			File dir = new File(filename.substring(0, filename.lastIndexOf(File.separator)));
			if (!dir.exists()) {
				System.out.println("making dirs for path'"+dir.getAbsolutePath());
				dir.mkdirs();
			}
			
			File file = new File(filename);
			
			if (!file.exists()) {		
				
				System.out.println("writing file '"+file.getAbsolutePath()+"'");
			
				dst = new FileOutputStream(file);
				byte[] buffer = new byte[10240];
				int bytesCopied = 0;
				int count;
				while((count = src.read(buffer)) != -1) {
					dst.write(buffer,0,count);
					bytesCopied += count;
				}
				
				dst.close();
				src.close();
			}
		} catch (IOException e) {
			System.err.println("Installation of file \""+filename+"\" failed.");
			e.printStackTrace();
			try {
				if (dst != null)
					dst.close();
			} catch (IOException e1) {
			}
			try {
				src.close();
			} catch (IOException e1) {
			}
		}
	}


	protected void installTemplates() {
	}

    
    /**
     * The three checks match a case-insensitive substring of os.name and cache the result.
     * Example: "Mac OS X" lowercases to "mac os x", which contains "mac os".
     */
    public static boolean inMacOS () {
    	if (m_MacOS == null) {
    		String lcOSName = System.getProperty("os.name").toLowerCase();
    		m_MacOS = lcOSName.indexOf("mac os") >= 0;
    	}
    	return m_MacOS;
    }
    
    
    public static boolean inWindows () {
    	if (m_MSWindows == null) {
    		String lcOSName = System.getProperty("os.name").toLowerCase();
    		m_MSWindows = lcOSName.indexOf("windows") >= 0;
    	}
    	return m_MSWindows;
    }

    
    public static boolean inLinux () {
    	if (m_Linux == null) {
    		String lcOSName = System.getProperty("os.name").toLowerCase();
    		m_Linux = lcOSName.indexOf("linux") >= 0;
    	}
    	return m_Linux;
	}
    


    /**
     * The look-and-feel name is read on the first call on macOS and then cached. A call made
     * before setLookAndFeel keeps the earlier answer.
     */
    public static boolean isAqua () {
    	if (!inMacOS())
    		return false;
    	if (m_IsAqua == null)
    		m_IsAqua = UIManager.getLookAndFeel().getName().equals("Mac OS X Aqua");
    	return m_IsAqua;
    }
    

	public static KeyStroke getNewShortcut () {
		return KeyStroke.getKeyStroke(KeyEvent.VK_N, m_MenuShortcutKeyMask);
	}
	
	public static KeyStroke getOpenShortcut () {
		return KeyStroke.getKeyStroke(KeyEvent.VK_O, m_MenuShortcutKeyMask);
	}

	/**
	 * The actions are built with their shortcut mask plus N or O, for example Ctrl+N on Windows.
	 */
	protected Action getNewAction () {
		return new MenuAction(I18N("MENU_ITEM_NEW"),getNewShortcut()) { @Override
		public void actionPerformed () {
			tryOpenNewDocument();
		}};
	}

	protected Action getOpenAction () {
		return new MenuAction(I18N("MENU_ITEM_OPEN"),getOpenShortcut()) { @Override
		public void actionPerformed () {
			tryOpenOldDocument();
		}};
	}
	 
	public Action getAboutMenuAction() {
		return m_AboutMenuAction;
	}

	public Action getPreferencesMenuAction()  {
		return m_PreferencesMenuAction;
	}

	
	
	/**
	 * This and the next method are hooks that run() stores. The getters return whatever a
	 * subclass's override returns, null by default.
	 */
	public Action createAboutMenuAction() {
		return null;
	}	
	
	public Action createPreferencesMenuAction()  {
		return null;
	}
	
	/**
	 * All windows of all documents are collected first, and each document then gets the full list,
	 * so every document's Windows menu lists every open window.
	 */
	void updateWindowsMenu () {
		LinkedList<DocumentWindow> list = new LinkedList<DocumentWindow>();
		for (Document document: m_Documents) {
			for (DocumentWindow window: document.getWindows())
				list.add(window);
		}
		for (Document document: m_Documents) {
			document.updateWindowsMenu(list);
		}
	}
	
	
	public String getApplicationID() {
		return m_ApplicationID;
	}
	
	public String getShortName () {
		return m_ApplicationShortName;
	}

	public String getFullName () {
		return m_ApplicationFullName;
	}

	public String getDescription () {
		return m_ApplicationDescription;
	}

	
	public FileTypeRegistry getFileTypeRegistry () {
		return m_FileTypes;
	}
	
	public Iterable<FileType> getFileTypes (Document handler) {
		return FileTypeRegistry.getFileTypes(handler);
	}
	
	
	/**
	 * Only native file types become associations. The install flag and the application's class,
	 * JVM options, ID, names and directory are passed through to AssociationService.register.
	 */
	public void install (boolean install) throws Exception {

		AssociationService assocService = new AssociationService();  

		LinkedList<Association> associations = new LinkedList<Association>();
		
		for (FileType type: getFileTypeRegistry()) {
			if (type.isNative())
				associations.add(new Association(type.getExtension(), type.getMimeType(), null, "ICON", type.getDescription()));
		}
		
		assocService.register(
				install,
				false,
				null,
				getClass(),
				m_JVMOptions,
				getClass(),
				getApplicationID(),
				getShortName(),
				getDescription(),
				getApplicationDirName(),
				associations
		);

	}
	
	
	/**
	 * After either operation succeeds, the first-run flag is cleared so startup stops asking. On
	 * failure the exception type and message are shown, and on Windows a hint about running as
	 * administrator is added.
	 */
	protected Action getRegisterFileAssociationsAction (final boolean install) {

		Action action = new MenuAction ((install ? I18N("MENU_ITEM_REGISTER_FILE_ACCOCIATIONS") :  I18N("MENU_ITEM_UNREGISTER_FILE_ACCOCIATIONS"))+"...") {
			@Override
			public void actionPerformed() {        
				try {
					install(install);
					if (install) {
						showInfoMessage(I18N("MESSAGE_FILE_ASSOCIATIONS_REGISTERED"), I18N("MESSAGE_FILE_ASSOCIATIONS_WT"));
					} else {
						showInfoMessage(I18N("MESSAGE_FILE_ASSOCIATIONS_UNREGISTERED"), I18N("MESSAGE_FILE_ASSOCIATIONS_WT"));
					}
					m_FirstRun.setValue(false);
				} catch (Exception ex) {
					String adminTip = "";
					if (inWindows())
						adminTip = "\n\nTry running this application as Admin";
					showInfoMessage(
							I18N("MESSAGE_OPERATION_FAILED")+"\n\n"+
							"Exception: "+ex.getClass().getSimpleName()+"\n"+
							"Message: "+ex.getMessage()+
							adminTip
					, I18N("MESSAGE_FILE_ASSOCIATIONS_WT")
					);
				}
			}
		};

		return action;

	}


	public static ImageIcon getNullIcon () {
		if (Application.inMacOS())
			return null;
		// The icon is loaded from nullIcon.gif in the package resources next to this class. On
		// macOS no icon is used.
		return new ImageIcon(Application.class.getResource("nullIcon.gif"));
	}
	
	
	/**
	 * Returns null when the same file is already in the table or when the OS lock cannot be taken.
	 * The file is first opened in append mode so that it is not cut before the exclusive lock is
	 * held. It is then truncated only when append is false. The stream must go back through
	 * releaseOutputStream.
	 */
	public static FileOutputStream getLockedOutputStream(File file, boolean append) throws IOException {
		synchronized (m_LockedFiles) {
			if (m_LockedFiles.containsValue(file))
				return null;
	
			FileOutputStream stream = new FileOutputStream(file, true);
	
			if (stream.getChannel().tryLock(0, Long.MAX_VALUE, false) == null)
				return null;
	
			if (!append)
				stream.getChannel().truncate(0);
	
			m_LockedFiles.put(stream, file);
			
			return stream;
		}
	}
	
	
	/**
	 * Takes a shared OS lock, but the table check still refuses a second stream on the same file
	 * within this JVM, even for two readers.
	 */
	public static FileInputStream getlockedInputStream(File file) throws IOException {
		synchronized (m_LockedFiles) {
			if (m_LockedFiles.containsValue(file))
				return null;
	
			FileInputStream stream = new FileInputStream(file);
	
			if (stream.getChannel().tryLock(0, Long.MAX_VALUE, true) == null)
				return null;
	
			m_LockedFiles.put(stream, file);
			
			return stream;
		}
	}
	
		
	/**
	 * The stream is closed first, which also drops its channel lock. A stream that did not come
	 * from the locking helpers is still closed and then causes IllegalArgumentException.
	 */
	public static void releaseInputStream(FileInputStream stream) throws IOException {
		synchronized (m_LockedFiles) {
			stream.close();
			
			if (m_LockedFiles.containsKey(stream)) {
				m_LockedFiles.remove(stream);
			} else {
				throw new IllegalArgumentException("Attempt to release un-locked stream ");
			}
		}
	}
	
	public static void releaseOutputStream(FileOutputStream stream) throws IOException {
		synchronized (m_LockedFiles) {
			stream.close();
			
			if (m_LockedFiles.containsKey(stream)) {
				m_LockedFiles.remove(stream);
			} else {
				throw new IllegalArgumentException("Attempt to release un-locked stream ");
			}
		}
	}
	
	public void addItemsToRightClick( JPopupMenu popupMenu) {
	}

	
	public static boolean isFileAssociationsEnabled() {
		return m_FileAssociationsEnabled;
	}
	
 	/**
 	 * Uses Q on macOS and F4 elsewhere, combined with the platform shortcut mask. Example: Ctrl+F4
 	 * on Windows.
 	 */
 	public KeyStroke getExitShortcut() {
		return KeyStroke.getKeyStroke(inMacOS() ? KeyEvent.VK_Q : KeyEvent.VK_F4, getMenuShortcutKeyMask());
	} 


	@Override
	public Iterator<Document> iterator() {
		LinkedList<Document> docs = (LinkedList<Document>)m_Documents.clone();
		return docs.iterator();
	}


	/**
	 * Rebuilds the items from scratch each time. An item's text is the full path, and the shared
	 * listener opens the file named by the clicked item's text. A null menu builds a menu that is
	 * thrown away.
	 */
	void updateRecentFilesMenu (JMenu m_RecentFilesMenu) {
		
		if (m_RecentFilesMenu == null)
			m_RecentFilesMenu = new JMenu("");
		
		LinkedList rfs = getRecentFilesList();

		m_RecentFilesMenu.removeAll();

		ActionListener openListener = new ActionListener() { @Override
		public void actionPerformed (ActionEvent ae) {
			JMenuItem mi = (JMenuItem)ae.getSource();
			tryOpenOldDocument(mi.getText(), false);
		}};
		
		m_RecentFilesMenu.addActionListener(openListener);

		Iterator i = rfs.listIterator();
		while (i.hasNext()) {
			String f = (String)i.next();
			JMenuItem mi = new JMenuItem(f);
			m_RecentFilesMenu.add(mi);
			mi.addActionListener(openListener);
		}
		
		
	}


   /**
    * Refreshing on menuSelected means the submenu always shows the current recent list, including
    * files added since the menu was created.
    */
   protected JMenu createRecentFilesMenu () {
	   
		final JMenu t = Application.newMenu(I18N("MENU_ITEM_RECENT_DOCUMENTS"));
		t.setIcon(getNullIcon());
		t.addMenuListener(new MenuListener() {
			public void menuDeselected (MenuEvent e) {}
			public void menuCanceled (MenuEvent e) {}
			public void menuSelected (MenuEvent e) {
				updateRecentFilesMenu(t);
			}
		});
		
		return t;
	}
	
   
   protected void addOpenItemsToFileMenu(JMenu fileMenu) {
       fileMenu.add(getOpenAction());
       fileMenu.add(new JSeparator());
       fileMenu.add(createRecentFilesMenu());
   }


   /**
    * The template submenu is built once, from the directory contents at the time of the call, and
    * names starting with "." are skipped. Templates open through the template path, which detaches
    * them from their file.
    */
   protected void addNewItemsToFileMenu(JMenu fileMenu) {    

		// New action and template menu
		fileMenu.add(getNewAction());
		
		final File dir = new File(getTemplateDirName());
		
		if (dir.exists()) {
			String[] list = dir.list();
			if (list != null && list.length > 0) {
				final JMenu menu = new JMenu(I18N("MENU_ITEM_NEW_FROM_TEMPLATE"));
				menu.setIcon(getNullIcon());
				fileMenu.add(menu);

				for (int i = 0; i < list.length; i++) {
					final String name = list[i];
					if (name.startsWith(".")) {
						// silently ignore hidden files
					} else {
						final JMenuItem item = new JMenuItem(name);
						menu.add(item);
						item.addActionListener(new ActionListener() { @Override
						public void actionPerformed (ActionEvent event) {
							tryOpenOldDocument(dir.getAbsolutePath()+"/"+name, true);
						}}
						);
					}

				}
			}
		}

	}
		    
}
