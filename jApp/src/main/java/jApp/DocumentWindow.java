/*
 * Shows one document in a frame through an ordered list of views, and builds its menu bar from
 * overridable hook methods that fill the File, Edit, Window and Help menus. Window activation and
 * deactivation are reported to the application, which makes the document active and asks windows
 * to refresh their Window menus. updateWindowsMenu keeps one check box per listed window in this
 * frame's Window menu, and the cycle and maximize-all actions walk that same set. Closing the
 * frame never disposes it directly; close() hands the decision to the document.
 */
package jApp;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class DocumentWindow extends JFrame {
    private Document m_Document;
    /**
     * Views in the order they were added; causeRegen and updateFeedback visit them in this order.
     */
    private LinkedList<DocumentView> m_Views = new LinkedList<DocumentView>();
    private JMenuBar m_MenuBar;
    private boolean m_Activated = false;
    private JMenu m_RecentFilesMenu;
    private JMenu m_WindowsMenu;
    /**
     * Null until setMouseView is first called.
     */
    private DocumentView m_CurrentMouseView;
    private JMenu m_WindowMenu;
    /**
     * Number of items in the Window menu just after it is built, before any per-window check boxes
     * are appended; with the default items this counts two actions, a separator, the cycle action
     * and a separator, so 5.
     */
    private int m_WindowMenuSize;
    /**
     * Insertion-ordered, so a window keeps the menu position it got when first seen, and the cycle
     * action steps through windows in that order.
     */
    private LinkedHashMap<DocumentWindow, JCheckBoxMenuItem> m_WindowMenuItems = new LinkedHashMap<DocumentWindow, JCheckBoxMenuItem>();

    public Application getApplication() {
	return m_Document.getApplication();
    }
    
    void setMouseView(DocumentView v) {
	m_CurrentMouseView = v;
    }
    
    public DocumentView getMouseView() {
	return m_CurrentMouseView;
    }

    public boolean isActivated() {
	return m_Activated;
    }

    public Document getDocument() {
	return m_Document;
    }

    /**
     * The view gets its back-reference to this window before it joins the list.
     */
    public void addView(DocumentView view) {
	view.setWindow(this);
	m_Views.addLast(view);
    }

    /**
     * Clears the view's back-reference after removing it.
     */
    public void removeView(DocumentView view) {
	m_Views.remove(view);
	view.setWindow(null);
    }

    public void causeRegen() {
	for (DocumentView view : m_Views)
	    view.causeRegen();
    }

    public void updateFeedback() {
	for (DocumentView view : m_Views)
	    view.updateFeedback();
    }

    private void activateModalDialogs() {
	ModalDialog.getTopModalDialog();
    }

    /**
     * Only activation changes the application's active document; the Windows menu is refreshed in
     * both cases so check marks follow the focused window.
     */
    private void activate(boolean activate) {
	m_Activated = activate;
	if (activate) {
	    getApplication().setActiveDocument(m_Document);
	}
	getApplication().updateWindowsMenu();
    }

    /**
     * Centers first, then moves 20 pixels down and right from the active document's active window
     * if there is one; a window at (100, 50) places this one at (120, 70).
     */
    public void defaultPosition() {
	Application.centerWindow(this);
	Document doc = getApplication().getActiveDocument();
	if (doc != null) {
	    DocumentWindow wnd = doc.getActiveWindow();
	    if (wnd != null) {
		Point p = wnd.getBounds().getLocation();
		p.x += 20;
		p.y += 20;
		setLocation(p);
	    }
	}
    }

    /**
     * Menus are added as File, Edit, subclass menus, Window, Help. Storing the Window menu is what
     * lets updateWindowsMenu add entries; before this runs that method returns at once.
     */
    public JMenuBar createMenuBar() {
	JMenuBar menuBar = new JMenuBar();
	menuBar.add(createFileMenu());
	menuBar.add(createEditMenu());
	addMenusToMenuBar(menuBar);
	menuBar.add(m_WindowMenu = createWindowMenu());
	m_WindowMenuSize = m_WindowMenu.getItemCount();
	menuBar.add(createHelpMenu());
	return menuBar;
    }

    /**
     * Tries three resources in turn and uses the first one found: a per-file-type icon, then a
     * window icon, then the application icon. substring(1) drops the leading dot that FileType
     * always adds, so extension ".abc" looks for "<appid>-doc-abc.png". If none loads, the names
     * are printed and the default icon stays.
     */
    protected void setWindowIcon() {
	String appname = getApplication().getApplicationID();
	String filetype = m_Document.getFileType().getExtension().substring(1);

	String iconname1 = appname + "-doc-" + filetype + ".png";
	String iconname2 = appname + "-wnd" + ".gif";
	String iconname3 = appname + "-app" + ".png";

	// getResource resolves the names relative to the application class's package.
	Class source = getApplication().getClass();

	URL icon = source.getResource(iconname1);
	if (icon == null) {
	    icon = source.getResource(iconname2);
	}
	if (icon == null) {
	    icon = source.getResource(iconname3);
	}
	if (icon != null) {
	    Image image = (new ImageIcon(icon)).getImage();
	    setIconImage(image);
	} else {
	    System.err.println("Could not load from class '" + source
		    + "'  any of resources:");
	    System.err.println("   '" + iconname1 + "'");
	    System.err.println("   '" + iconname2 + "'");
	    System.err.println("   '" + iconname3 + "'");
	}

    }

    /**
     * Starts at (20, 20) or at a visible active window's screen location, then shifts 32 pixels
     * each way, so with no active window the request is (52, 52) before the application keeps it
     * on screen.
     */
    protected void initiallyPositionWindow() {
	Point location = new Point(20, 20);
	Frame activeWindow = m_Document.getApplication().getActiveWindow();
	if (activeWindow != null && activeWindow.isVisible())
	    location = activeWindow.getLocationOnScreen();
	location = new Point(location.x + 32, location.y + 32);
	setLocation(getApplication().ensureWindowOnScreen(location));
    }

    public DocumentWindow(Document document) {
	m_Document = document;
	initiallyPositionWindow();
	setWindowIcon();
	DocumentWindow me = this;
	// The close button does nothing by itself; the windowClosing handler below calls close(),
	// which lets the document refuse.
	setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		me.close();
	    }

	    public void windowActivated(WindowEvent e) {
		me.activate(true);
		me.activateModalDialogs();
		// When the clipboard is a ProxyClipboard, its flavor listeners are told to re-check on
		// every activation.
		if (m_Document.getClipboard() instanceof ProxyClipboard) {
		    ((ProxyClipboard) m_Document.getClipboard())
			    .fireFlavorsChanged();
		}
	    }

	    // Deactivation clears the flag and refreshes the menus but leaves the active document
	    // unchanged.
	    public void windowDeactivated(WindowEvent e) {
		me.activate(false);
	    }
	});
    }

    /**
     * On macOS the associations submenu and the exit item are left out; everything else follows
     * the order of the add calls.
     */
    protected JMenu createFileMenu() {
	JMenu fileMenu = Application.newMenu("File");
	getApplication().addNewItemsToFileMenu(fileMenu);
	getApplication().addOpenItemsToFileMenu(fileMenu);
	addCloseItemsToFileMenu(fileMenu);
	addSaveItemsToFileMenu(fileMenu);
	addPrintItemsToFileMenu(fileMenu);
	if (Application.isFileAssociationsEnabled()
		&& !Application.inMacOS())
	    addAssociationsToFileMenu(fileMenu);
	addOtherItemsToFileMenu(fileMenu);
	if (!Application.inMacOS()) {
	    fileMenu.add(new JSeparator());
	    fileMenu.add(m_Document.getExitAction());
	}

	return fileMenu;
    }

    protected void addCloseItemsToFileMenu(JMenu fileMenu) {
	fileMenu.add(new JSeparator());
	fileMenu.add(m_Document.getCloseAction());
    }

    protected void addSaveItemsToFileMenu(JMenu fileMenu) {
	fileMenu.add(new JSeparator());
	fileMenu.add(m_Document.getSaveAction());
	fileMenu.add(m_Document.getSaveAsAction());
	fileMenu.add(m_Document.getSaveCopyAction());
	fileMenu.add(m_Document.getRevertAction());
    }  
    
    protected void addPrintItemsToFileMenu(JMenu fileMenu) {
	fileMenu.add(new JSeparator());
	fileMenu.add(m_Document.getPrintAction());
    }

    protected void addAssociationsToFileMenu(JMenu fileMenu) {
	fileMenu.add(new JSeparator());
	JMenu associations = Application.newMenu("Associations");
	associations.setIcon(Application.getNullIcon());
	fileMenu.add(associations);

	// The true action installs the file associations and the false one removes them.
	Action install = getApplication().getRegisterFileAssociationsAction(true);
	Action uninstall = getApplication().getRegisterFileAssociationsAction(false);

	associations.add(install);
	associations.add(uninstall);
    }

    /**
     * Empty hook for subclasses; the same holds for the help, menu bar, restore and init hooks
     * below.
     */
    protected void addOtherItemsToFileMenu(JMenu fileMenu) {

    }

    protected JMenu createEditMenu() {
	JMenu editMenu = Application.newMenu("Edit");
	addUndoItemsToEditMenu(editMenu);
	addCopyPasteItemsToEditMenu(editMenu);
	addOtherItemsToEditMenu(editMenu);
	if (!Application.inMacOS()) {
	    // The preferences item appears only outside macOS and only when the application supplies
	    // an action.
	    if (getApplication().getPreferencesMenuAction() != null) {
		editMenu.add(new JSeparator());
		editMenu.add(getApplication().getPreferencesMenuAction());
	    }
	}
	return editMenu;
    }

    protected void addUndoItemsToEditMenu(JMenu editMenu) {
	editMenu.add(m_Document.getUndoAction());
	editMenu.add(m_Document.getRedoAction());
    }

    protected void addCopyPasteItemsToEditMenu(JMenu editMenu) {
	editMenu.add(new JSeparator());
	editMenu.add(m_Document.getCutAction());
	editMenu.add(m_Document.getCopyAction());
	editMenu.add(m_Document.getPasteAction());
    }

    protected void addOtherItemsToEditMenu(JMenu editMenu) {
	editMenu.add(new JSeparator());
	editMenu.add(m_Document.getDeleteAction());
    }

    protected JMenu createHelpMenu() {
	JMenu helpMenu = Application.newMenu("Help");
	addItemsToHelpMenu(helpMenu);
	if (!Application.inMacOS())
	    helpMenu.add(getApplication().getAboutMenuAction());
	return helpMenu;
    }

    protected JMenu createWindowMenu() {
	JMenu windowMenu = Application.newMenu("Window");
	addItemsToWindowMenu(windowMenu);
	return windowMenu;
    }

    protected void addItemsToHelpMenu(JMenu menu) {

    }

    /**
     * These fixed items always come before the per-window check boxes, which updateWindowsMenu
     * appends at the end.
     */
    protected void addItemsToWindowMenu(JMenu menu) {
	menu.add(this.getMaximizeAllAction());
	menu.add(this.getMaximizeWindowAction());
	menu.add(new JSeparator());
	menu.add(this.getNextWindowAction());
	menu.add(new JSeparator());
    }

    protected void addMenusToMenuBar(JMenuBar menubar) {

    }

    /**
     * Returns the document's verdict; any exception is reported and counts as not closed, so the
     * window stays open.
     */
    public boolean close() {
	try {
	    return m_Document.tryCloseWindow(this);
	} catch (Exception e) {
	    m_Document.reportException(e);
	    return false;
	}
    }

    /**
     * Hands out the internal list itself, so changes by callers change what this window iterates.
     */
    public LinkedList<DocumentView> getViews() {
	return m_Views;
    }

    /**
     * Showing a window dismisses the splash screen first.
     */
    public void setVisible(boolean b) {
	if (b) {
	    SplashScreen.closeSplash();
	}
	super.setVisible(b);
    }

    protected WindowState getWindowState() {
	return new WindowState(this, null);
    }

    /**
     * The list is the complete set of windows to show. New windows get a check box appended to the
     * end of the menu, entries for windows no longer listed are removed, then every entry is
     * refreshed: checked only for this window, and titled with a "*" prefix when its document is
     * dirty, so a dirty "a" shows as "*a".
     */
    void updateWindowsMenu(LinkedList<DocumentWindow> list) {
	if (m_WindowMenu == null)
	    return;
	for (final DocumentWindow window : list) {
	    if (!m_WindowMenuItems.containsKey(window)) {
		// Choosing the item brings that window to the front.
		final DocumentWindow activateWindow = window;
		JCheckBoxMenuItem item = new JCheckBoxMenuItem("",
			Application.getNullIcon());
		item.addActionListener(new ActionListener() {

		    @Override
		    public void actionPerformed(ActionEvent e) {
			activateWindow.toFront();
		    }

		});
		m_WindowMenu.add(item);
		m_WindowMenuItems.put(window, item);
	    }
	}

	// Removals are collected first because removing from the map while iterating its key set would
	// throw ConcurrentModificationException.
	LinkedList<DocumentWindow> removeList = new LinkedList<DocumentWindow>();

	for (DocumentWindow window : m_WindowMenuItems.keySet()) {
	    if (!list.contains(window)) {
		removeList.add(window);
	    }
	}

	for (DocumentWindow window : removeList) {
	    m_WindowMenu.remove(m_WindowMenuItems.get(window));
	    m_WindowMenuItems.remove(window);
	}

	for (DocumentWindow window : m_WindowMenuItems.keySet()) {
	    JCheckBoxMenuItem item = m_WindowMenuItems.get(window);
	    item.setState(window == this);
	    item.setText((window.getDocument().isDirty() ? "*" : "")
		    + window.getTitle());
	}
    }

    /**
     * Copies the menu's windows into an array, finds this window's index and brings the next one
     * forward, wrapping at the end: with three windows and this one at index 2, i becomes 3, which
     * is not below 3, so index 0 is used. With an empty map it does nothing; if this window is
     * missing, i stays 0 and the second window is chosen.
     */
    protected Action getNextWindowAction() {
	return new MenuAction(Application.I18N("MENU_ITEM_CYCLE_THROUGH_WINDOWS"),
		m_Document.getNextWindowShortcut()) {

	    @Override
	    public void actionPerformed() {
		int n = 0, i = 0;
		DocumentWindow[] windows = new DocumentWindow[DocumentWindow.this.m_WindowMenuItems
		        .keySet().size()];
		if (windows.length < 1)
		    return;
		for (DocumentWindow window : DocumentWindow.this.m_WindowMenuItems
		        .keySet()) {
		    if (window == DocumentWindow.this)
			i = n;
		    windows[n++] = window;
		}
		if (++i >= n)
		    i = 0;
		windows[i].toFront();
	    }

	};
    }

    /**
     * Maximizes every window that has an entry in this window's Window menu.
     */
    protected  Action getMaximizeAllAction() {
	return new MenuAction(Application.I18N("MENU_ITEM_MAXIMIZE_ALL"),
		null) {

	    @Override
	    public void actionPerformed() {
		DocumentWindow prev = null;
		for (DocumentWindow window : DocumentWindow.this.m_WindowMenuItems
		        .keySet()) {
		    window.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
	    }
	};
    }

    protected Action getMaximizeWindowAction() {
	return new MenuAction(Application.I18N("MENU_ITEM_MAXIMIZE"),
		null) {

	    @Override
	    public void actionPerformed() {
	    	DocumentWindow.this.setExtendedState(JFrame.MAXIMIZED_BOTH);
	    }
	};
    }

    protected void restoreWindow(WindowState state) {

    }

    public void initDocumentWindow() {

    }

    /**
     * Right-click items come from the document, not from this window.
     */
    public void addItemsToRightClick(JPopupMenu popupMenu) {
	getDocument().addItemsToRightClick(popupMenu);
    }
}
