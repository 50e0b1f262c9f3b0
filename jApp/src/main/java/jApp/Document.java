/*
 * Keeps the state of one open document: its windows, undo history, selection, a table of named
 * variables saved with the file, the page format, and an output stream held on the bound file.
 * Construction only creates the selection. initDocument then supplies the application and file
 * type, and initialize builds the undoer, clipboard, transfer handler and menu actions, so it must
 * run after initDocument. Saving writes the variables, then subclass data, then the page format to
 * a temporary file and renames it over the target, and reading consumes the same order. Commands
 * form a stack: a temporary command suspends the current one until endCommand resumes it.
 */
package jApp;

import java.awt.Component;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class Document
{
    static public final boolean TRACK_RESPONCE=false;

    /**
     * SAVE writes only when dirty and reuses m_File when set; SAVE_AS always asks for a target and
     * rebinds the document to it; SAVE_COPY asks and writes but leaves m_File, the held stream and
     * the dirty state untouched.
     */
    protected static enum SaveOptions
    {
        SAVE, SAVE_AS, SAVE_COPY;
    }

    /**
     * Bound file, null while untitled; replaced by readFromFile (with a "(Damaged) " name on
     * failure), by save unless copying, by saveToFile, and cleared by detachFile.
     */
    public File m_File = null;

    private File m_LockedFile;
    /**
     * Opened on m_File after a successful read or save and held while the document stays bound;
     * being non-null is also what allows revert to be enabled.
     */
    private FileOutputStream m_Stream;
    private FileType m_FileType;

    /**
     * Window order matters: titles are numbered by it and tryCloseDocument removes from the front.
     */
    private LinkedList<DocumentWindow> m_Windows = new LinkedList<DocumentWindow>();

    /**
     * Last dirty state pushed to the actions, so dirtyChanged only touches actions and the windows
     * menu when the undoer's state actually flips.
     */
    private boolean m_WasDirty = false;
    private int m_LastRegen = -1;

    /**
     * Holds the current Command or null; written only by selectCommand and endCommand.
     */
    private Variable m_ActiveCommand = new Variable();

    /**
     * Must stay declared above the variable fields below: Java runs field initializers in textual
     * order, and those initializers call addVariable, which puts into this table.
     */
    private Hashtable m_Variables = new Hashtable();

    public Undoer m_Undoer;
    protected Selection m_Selection;

    protected PageFormat m_PageFormat = new PageFormat();

    /**
     * Suspended commands, the most recently suspended at the end, so endCommand pops from the end.
     */
    private LinkedList m_CommandStack = new LinkedList();

    /**
     * Name of the chosen print service, stored as a document variable so it is saved with the
     * file; tryPrint falls back to the default service when no service of this name is found.
     */
    protected final Variable m_SelectedPrintService = addVariable("XAPP_SELECTED_PRINT_SERVICE", new StringVariable(""));

    protected final Variable m_PrintRequestAttributes = addVariable("XAPP_PRINT_REQUEST_ATTRIBUTES",
            new Variable(new HashPrintRequestAttributeSet()));

    /**
     * Holds a LinkedList of WindowState, refreshed by storeWindowStates before each save and
     * replayed by openWindows.
     */
    protected final Variable m_WindowStates = addVariable("XAPP_WINDOW_STATES", new Variable(new LinkedList()));

    private Clipboard m_Clipboard;

    private Action m_NewAction;
    private Action m_OpenAction;
    private Action m_SaveAction;
    private Action m_SaveAsAction;
    private Action m_SaveCopyAction;
    private Action m_RevertAction;
    private Action m_CloseAction;
    private Action m_PrintAction;
    private Action m_ExitAction;

    private Action m_CopyAction;
    private Action m_CutAction;
    private Action m_PasteAction;
    private Action m_DeleteAction;

    private Action m_UndoAction;
    private Action m_RedoAction;

    private Application m_Application;
    private DataTransferHandler m_TransferHandler;

    public Application getApplication()
    {
        return m_Application;
    }

    /**
     * Probes the file by opening and at once releasing a locked output stream; a null stream or an
     * IOException counts as busy, shows the message and returns false.
     */
    protected boolean confirmWrite(File f)
    {
        try
        {
            FileOutputStream s = Application.getLockedOutputStream(f, true);
            if (s != null)
            {
                Application.releaseOutputStream(s);
                return true;
            }
        } catch (IOException ex)
        {
            ex.printStackTrace(System.err);
        }

        showInfoMessage("The selected file is in use.\nPlease choose an other one.", "File Busy...");

        return false;
    }

    /**
     * Release failures are only printed so the stream and file fields are reset anyway, leaving
     * the document untitled; titles change to "Untitled".
     */
    public void detachFile()
    {
        try
        {
            if (m_Stream != null)
                Application.releaseOutputStream(m_Stream);
        } catch (Exception ex)
        {
            ex.printStackTrace(System.err);
        }

        m_Stream = null;
        m_File = null;

        syncTitles();
    }

    /**
     * Dirtiness lives in the undoer, so clearing its history is what makes isDirty false; force is
     * passed so actions refresh even if m_WasDirty already matched.
     */
    public void markNotDirty()
    {
        m_Undoer.clear();
        dirtyChanged(true);
    }

    /**
     * Needs m_Undoer, m_Clipboard and m_Application in place: the exit action reads the
     * application, undo and redo come from the undoer, and the paste action listens on the
     * clipboard. Save and Revert start disabled until dirtyChanged enables them.
     */
    private void initStandardActions()
    {
        m_SaveAction = new MenuAction(Application.I18N("MENU_ITEM_SAVE"), getSaveShortcut())
        {
            public void actionPerformed()
            {
                trySave();
            }
        };
        m_SaveAction.setEnabled(false);

        m_SaveAsAction = new MenuAction(Application.I18N("MENU_ITEM_SAVE_AS"))
        {
            public void actionPerformed()
            {
                trySaveAs();
            }
        };

        m_SaveCopyAction = new MenuAction(Application.I18N("MENU_ITEM_SAVE_A_COPY"))
        {
            public void actionPerformed()
            {
                trySaveCopy();
            }
        };

        m_RevertAction = new MenuAction(Application.I18N("MENU_ITEM_REVERT"))
        {
            public void actionPerformed()
            {
                tryRevert();
            }
        };
        m_RevertAction.setEnabled(false);

        m_CloseAction = new MenuAction(Application.I18N("MENU_ITEM_CLOSE"), getCloseShortCut())
        {
            public void actionPerformed()
            {
                tryClose();
            }
        };

        m_PrintAction = new MenuAction(Application.I18N("MENU_ITEM_PRINT"), getPrintShortcut())
        {
            public void actionPerformed()
            {
                tryPrint(getDocumentPrinter(), true, true);
            }
        };

        // The label is "Quit" on macOS and "Exit" elsewhere; both run the application's exit path.
        m_ExitAction = new MenuAction(Application.inMacOS() ? Application.I18N("MENU_ITEM_QUIT") : Application
                .I18N("MENU_ITEM_EXIT"), getApplication().getExitShortcut())
        {
            public void actionPerformed()
            {
                getApplication().tryExit();
            }
        };

        m_CopyAction = createCopyAction();
        m_CutAction = createCutAction();
        m_PasteAction = createPasteAction();
        m_DeleteAction = createDeleteAction();

        m_UndoAction = m_Undoer.createUndoAction(Application.I18N("MENU_ITEM_UNDO"), Application.getNullIcon(),
                getUndoShortcut());

        m_RedoAction = m_Undoer.createRedoAction(Application.I18N("MENU_ITEM_REDO"), Application.getNullIcon(),
                getRedoShortcut());
    }

    public File getFile()
    {
        return m_File;
    }

    void activate(boolean cmd)
    {
    }

    public boolean isDirty()
    {
        return m_Undoer.isDirty();
    }

    public Variable getActiveCommandVariable()
    {
        return m_ActiveCommand;
    }

    public Selection getSelection()
    {
        return m_Selection;
    }

    /**
     * A null action name is turned into an empty string before it reaches the undoer.
     */
    public void markDirty(String actionName)
    {
        if (actionName == null)
            actionName = "";
        m_Undoer.markDirty(actionName);
    }

    public void execute(UndoableTask task)
    {
        m_Undoer.execute(task);
    }

    /**
     * Runs on every undoer change; with force false it acts only when the dirty state differs from
     * m_WasDirty. Revert needs both dirty and a held stream, so an untitled document can never
     * revert.
     */
    void dirtyChanged(boolean force)
    {
        if (m_Undoer.isDirty() != m_WasDirty || force)
        {
            m_WasDirty = m_Undoer.isDirty();
            m_SaveAction.setEnabled(m_WasDirty);
            m_RevertAction.setEnabled(m_WasDirty && m_Stream != null);
            getApplication().updateWindowsMenu();
        }

    }

    public void markDirty()
    {
        markDirty(null);
    }

    public void causeRegen()
    {
        for (DocumentWindow w : m_Windows)
            w.causeRegen();
    }

    /**
     * Returns the first activated window; if none is activated it returns the last window in the
     * list, and null only when there are no windows. Example: windows A and B, neither activated,
     * gives B.
     */
    public DocumentWindow getActiveWindow()
    {
        DocumentWindow w = null;
        for (ListIterator i = m_Windows.listIterator(); i.hasNext();)
        {
            w = (DocumentWindow) i.next();
            if (w.isActivated())
                return w;
        }
        return w;
    }

    public Command getCommand()
    {
        return (Command) m_ActiveCommand.getValue();
    }

    /**
     * Terminates the current command and resumes the most recently suspended one, which becomes
     * active without a new init; with an empty stack the active command becomes null.
     */
    void endCommand()
    {
        Command prev = getCommand();
        if (prev != null)
            prev.terminate();
        Command n = null;
        if (!m_CommandStack.isEmpty())
        {
            n = (Command) m_CommandStack.removeLast();
            n.resume();
        }
        m_ActiveCommand.setValue(n);
    }

    /**
     * With temp and an active command, the current command is pushed and suspended so endCommand
     * can return to it. Otherwise every stacked command is resumed and then terminated, followed
     * by the current one. init runs only when cmd is non-null and differs from the previous
     * command. Example: A active, select B temp gives stack [A]; select C temp gives [A, B];
     * endCommand then terminates C and resumes B.
     */
    public void selectCommand(Command cmd, boolean temp)
    {
        Command prevcmd = getCommand();
        if (!temp || prevcmd == null)
        {
            while (!m_CommandStack.isEmpty())
            {
                Command t = (Command) m_CommandStack.removeLast();
                t.resume();
                t.terminate();
            }
            if (prevcmd != null)
                prevcmd.terminate();
        } else
        {
            m_CommandStack.addLast(prevcmd);
            prevcmd.suspend();
        }
        m_ActiveCommand.setValue(cmd);
        if (cmd != null && cmd != prevcmd)
            cmd.init();
    }

    public void reportException(Exception ex)
    {
        m_Application.reportException(ex);
    }

    public void selectCommand(Command cmd)
    {
        selectCommand(cmd, false);
    }

    /**
     * The try methods route any exception to the application's reporter so the menu actions that
     * call them never throw.
     */
    void trySave()
    {
        try
        {
            save(SaveOptions.SAVE);
        } catch (Exception ex)
        {
            reportException(ex);
        }
    }

    void trySaveAs()
    {
        try
        {
            save(SaveOptions.SAVE_AS);
        } catch (Exception ex)
        {
            reportException(ex);
        }
    }

    void trySaveCopy()
    {
        try
        {
            save(SaveOptions.SAVE_COPY);
        } catch (Exception ex)
        {
            reportException(ex);
        }
    }

    void tryRevert()
    {
        try
        {
            tryRevertDocument();
        } catch (Exception ex)
        {
            reportException(ex);
        }
    }

    void tryClose()
    {
        try
        {
            tryCloseDocument();
        } catch (Exception ex)
        {
            reportException(ex);
        }
    }

    /**
     * Subclasses override this to supply the Printable that tryPrint hands to the print job and
     * preview.
     */
    public DocumentPrinter getDocumentPrinter()
    {
        return new DocumentPrinter();
    }

    public PreviewDialog createPreviewDialog(Document d)
    {
        return new PreviewDialog(this);
    }

    /**
     * All work runs inside a ProgressDialog long task: find the default service, list services
     * able to print a Printable, pick the stored or default service, optionally show the print
     * dialog and a preview, then submit the job and poll until a job event arrives.
     */
    protected void tryPrint(final DocumentPrinter printer, final boolean showDialog, final boolean withPreview)
    {
        new ProgressDialog(getActiveWindow(), 200, false, true, "Printing...", "", new ProgressDialog.LongTask()
        {
            public void run(ProgressDialog progress)
            {
                try
                {
                    progress.setNote(Application.I18N("MESSAGE_LOOKING_UP_PRINTERS"));
                    progress.setIndeterminate(true);

                    PrintService ds = null;
                    ds = PrintServiceLookup.lookupDefaultPrintService();
                    String dsn = ds != null ? ds.getName() : "";

                    DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
                    PrintRequestAttributeSet pras = (PrintRequestAttributeSet) m_PrintRequestAttributes.getValue();

                    PrintService[] pss;

                    pss = PrintServiceLookup.lookupPrintServices(flavor, new HashPrintRequestAttributeSet());
                    int cnt = 0;
                    // An empty lookup is retried; cnt reaches 101 before the break, so at most 101
                    // further lookups follow the first one, and pss may still be empty afterwards.
                    while (pss.length == 0)
                    {
                        System.out.println("retrying lookupPrintServices " + ++cnt);
                        pss = PrintServiceLookup.lookupPrintServices(flavor, new HashPrintRequestAttributeSet());
                        if (cnt > 100)
                            break;
                    }

                    String ssn = m_SelectedPrintService.stringValue();

                    LinkedList services = new LinkedList();
                    PrintService ss = null;
                    boolean matched = false;

                    // When several services share the stored name, the last one found is used.
                    for (int i = 0; i < pss.length; ++i)
                    {
                        services.add(pss[i].getName());
                        if (pss[i].getName().equals(ssn))
                        {
                            matched = true;
                            ss = pss[i];
                        }
                    }

                    // fall back to the default printer if the stored one is gone
                    if (!matched)
                    {
                        // The stored name becomes the default service's name, or an empty string
                        // when there is no default, in which case ss is null and nothing prints
                        // unless the dialog picks a service.
                        m_SelectedPrintService.setValue(dsn);
                        ss = ds;
                    }

                    if (showDialog)
                    {
                        progress.setNote(Application.I18N("MESSAGE_BRINGING_UP_PRINT_DIALOG"));
                        JDialog d = progress.getDialog();
                        // ServiceUI.printDialog returns null on cancel and updates pras in place,
                        // so attributes chosen here persist in m_PrintRequestAttributes; the
                        // dialog is placed up and to the left of the progress dialog.
                        ss = ServiceUI.printDialog(d.getGraphicsConfiguration(), d.getX() - 100, d.getY() - 50, pss, ss,
                                flavor, pras);
                    }

                    if (ss != null)
                    {
                        try
                        {
                            // Marking dirty makes the stored printer name and attributes an
                            // unsaved change, so they are written at the next save.
                            markDirty();
                            m_SelectedPrintService.setValue(ss.getName());

                            printer.setProgressDialog(progress);

                            if (withPreview)
                            {
                                progress.setNote(Application.I18N("MESSAGE_CREATING_PREVIEW"));

                                // A false result from the preview cancels printing; the return
                                // leaves the task without creating a job.
                                if (!createPreviewDialog(Document.this).showPreview(pras, ss,
                                        printer))
                                    return;
                            }

                            progress.setNote(Application.I18N("MESSAGE_CREATING_PRINT_JOB"));

                            DocPrintJob job = ss.createPrintJob();

                            DocAttributeSet das = new HashDocAttributeSet();

                            // SERVICE_FORMATTED.PRINTABLE requires the print data to be a
                            // java.awt.print.Printable, so the DocumentPrinter passed in must
                            // implement it or SimpleDoc throws IllegalArgumentException.
                            Doc doc = new SimpleDoc(printer, flavor, das);

                            // Every terminal job event, success or not, sets done so the polling
                            // loop below ends.
                            PrintJobAdapter listener = new PrintJobAdapter()
                            {
                                public void printDataTransferCompleted(PrintJobEvent e)
                                {
                                    done = true;
                                }

                                public void printJobCompleted(PrintJobEvent e)
                                {
                                    done = true;
                                }

                                public void printJobFailed(PrintJobEvent e)
                                {
                                    done = true;
                                }

                                public void printJobCanceled(PrintJobEvent e)
                                {
                                    done = true;
                                }

                                public void printJobNoMoreEvents(PrintJobEvent e)
                                {
                                    done = true;
                                }
                            };
                            job.addPrintJobListener(listener);

                            progress.setNote(Application.I18N("MESSAGE_PRINTING"));
                            job.print(doc, pras);

                            // wait until the print data has been handed over
                            while (!done)
                            {
                                try
                                {
                                    // Polls every 100 ms; interrupts are ignored, so the loop ends
                                    // only through a job event.
                                    Thread.currentThread().sleep(100);
                                } catch (InterruptedException e)
                                {
                                }
                            }

                        } catch (Exception ex)
                        {
                            // Failures after a service was chosen close the progress dialog and
                            // print the stack trace; nothing is rethrown to the caller.
                            progress.close();
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    progress.close();
                }
            }

            // Volatile because print job events may be delivered on a thread other than the one
            // running the polling loop.
            volatile boolean done;
        });
    }

    /**
     * The window is listed before initDocumentWindow and the menu bar are built, then the windows
     * menu and all titles are refreshed so numbering includes it.
     */
    protected void addWindow(DocumentWindow window)
    {
        m_Windows.add(window);
        window.initDocumentWindow();
        window.setJMenuBar(window.createMenuBar());
        m_Application.updateWindowsMenu();
        syncTitles();
    }

    /**
     * Remaining titles are renumbered; a single remaining window loses its " (n)" suffix.
     */
    protected void removeWindow(DocumentWindow window)
    {
        m_Windows.remove(window);

        syncTitles();
    }

    /**
     * Titles are the file name or "Untitled", with " (n)" appended only when more than one window
     * exists. Example: file plan.x shown in two windows gives "plan.x (1)" and "plan.x (2)"; one
     * window gives "plan.x".
     */
    private void syncTitles()
    {
        String epilog = "";
        String name = m_File != null ? m_File.getName() : "Untitled";
        int n = 0;
        for (ListIterator i = m_Windows.listIterator(); i.hasNext();)
        {
            DocumentWindow window = (DocumentWindow) i.next();
            n++;
            String prolog = "";
            if (m_Windows.size() > 1)
                prolog += " (" + n + ")";

            window.setTitle(epilog + name + prolog);
            getApplication().updateWindowsMenu();
        }
    }

    public final Undoer getUndoer()
    {
        return m_Undoer;
    }

    /**
     * Subclasses may override to supply their own Undoer; it is built from the selection created
     * in the constructor.
     */
    protected Undoer createUndoer()
    {
        return new Undoer(getSelection(), 10);
    }

    public FileType getFileType()
    {
        return m_FileType;
    }

    /**
     * createSelection is overridable and runs here, before any subclass field initializers, so an
     * override must not depend on subclass fields.
     */
    protected Document()
    {
        m_Selection = createSelection();
    }

    void initDocument(Application application, FileType ft)
    {

        m_Application = application;
        m_FileType = ft;
    }

    /**
     * The undoer comes first because the standard actions use it; the clipboard and transfer
     * handler precede the actions because paste listens on the clipboard. Each undoer change then
     * regenerates all windows and rechecks dirtiness.
     */
    protected void initialize()
    {
        m_Undoer = createUndoer();

        m_Clipboard = createClipboard();
        m_TransferHandler = createDataTransferHandler();

        initStandardActions();
        m_Undoer.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                causeRegen();
                dirtyChanged(false);

            }
        });
    }

    protected void postInitilize()
    {
        // for subclass override
    }

    protected void initNewDocument()
    {
    }

    protected void createWindows()
    {
        System.err.println("Document.createWindows() should be overriden.");
    }

    /**
     * Saved window states are replayed first; createWindows runs only if none produced a window.
     * Titles are synced before any window is shown.
     */
    protected void openWindows()
    {
        Object x = m_WindowStates.getValue();
        LinkedList<WindowState> l = (LinkedList<WindowState>) x;
        if (l != null)
        {
            for (WindowState ws : l)
                ws.restoreWindow(this);
        }

        if (m_Windows.isEmpty())
            createWindows();

        syncTitles();

        for (DocumentWindow window : m_Windows)
            window.setVisible(true);
    }

    /**
     * m_File is set before reading so subclass readers see the bound file. On a read failure it
     * becomes "(Damaged) " plus the name in the same directory, so a later save does not overwrite
     * the original, and the exception is rethrown. The input stream is released on every path;
     * only after success is an output stream held and the dirty state cleared. A null input stream
     * raises FileBusyException.
     */
    protected void readFromFile(File file) throws Exception
    {
        FileInputStream stream = Application.getlockedInputStream(file);
        if (stream != null)
        {
            m_File = file;
            try
            {
                readFromStream(stream);
            } catch (Exception ex)
            {
                m_File = new File(m_File.getParent() + File.separator + "(Damaged) " + m_File.getName());
                throw ex;
            } finally
            {
                Application.releaseInputStream(stream);
            }

            m_Stream = Application.getLockedOutputStream(file, true);
            markNotDirty();
        } else
        {
            throw new FileBusyException(file.getAbsolutePath());
        }
    }

    /**
     * Returns the same variable so field initializers can register and assign in one step; a
     * repeated name replaces the earlier table entry, and the optional list also receives it.
     */
    public final Variable addVariable(LinkedList list, String name, Variable variable)
    {
        if (list != null)
            list.add(variable);
        m_Variables.put(name, variable);
        return variable;
    }

    public final Variable addVariable(String name, Variable variable)
    {
        return addVariable(null, name, variable);
    }

    /**
     * The typed overloads only cast back so callers keep the concrete variable type.
     */
    public final LongVariable addVariable(String name, LongVariable variable)
    {
        return (LongVariable) addVariable(null, name, variable);
    }

    public final StringVariable addVariable(String name, StringVariable variable)
    {
        return (StringVariable) addVariable(null, name, variable);
    }

    public final DoubleVariable addVariable(String name, DoubleVariable variable)
    {
        return (DoubleVariable) addVariable(null, name, variable);
    }

    public final BooleanVariable addVariable(String name, BooleanVariable variable)
    {
        return (BooleanVariable) addVariable(null, name, variable);
    }

    protected void writeToStream(ObjectOutputStream stream) throws Exception
    {
        // for subclass override
    }

    protected void readFromStream(ObjectInputStream stream) throws Exception
    {
        // for subclass override
    }

    /**
     * Six doubles (paper size, then imageable x, y, width, height) followed by the orientation
     * int; readPageFormat must read them in exactly this order.
     */
    protected void writePageFormat(ObjectOutputStream fstream) throws Exception
    {
        Paper p = m_PageFormat.getPaper();
        fstream.writeDouble(p.getWidth());
        fstream.writeDouble(p.getHeight());
        fstream.writeDouble(p.getImageableX());
        fstream.writeDouble(p.getImageableY());
        fstream.writeDouble(p.getImageableWidth());
        fstream.writeDouble(p.getImageableHeight());
        fstream.writeInt(m_PageFormat.getOrientation());
    }

    /**
     * Any read error is printed and swallowed, so a stream that ends early leaves the document
     * open with its current or a partly filled format. m_PageFormat is replaced before the
     * orientation is read, so failing only there leaves the new paper with the default
     * orientation.
     */
    protected void readPageFormat(ObjectInputStream fstream) throws Exception
    {
        try
        {
            Paper p = new Paper();
            double w, h, x, y, iw, ih;
            w = fstream.readDouble();
            h = fstream.readDouble();
            p.setSize(w, h);

            x = fstream.readDouble();
            y = fstream.readDouble();
            iw = fstream.readDouble();
            ih = fstream.readDouble();

            p.setImageableArea(x, y, iw, ih);
            m_PageFormat = new PageFormat();
            m_PageFormat.setPaper(p);
            m_PageFormat.setOrientation(fstream.readInt());
        } catch (Exception e)
        {
            System.out.println(e.toString());
        }
    }

    /**
     * Returns the live table itself, so changes through the map affect what is saved.
     */
    public Map<String, Variable> getVariables()
    {
        return m_Variables;
    }

    /**
     * File layout: all variables, then subclass data, then the page format. The object stream is
     * flushed but not closed; the caller still owns and releases the file stream.
     */
    protected void writeToStream(FileOutputStream fstream) throws Exception
    {
        ObjectOutputStream stream = createObjectOutputStream(fstream);
        Variable.writeVariables(stream, m_Variables);
        writeToStream(stream);
        writePageFormat(stream);

        stream.flush();
    }

    /*
     * Wraps the file stream in an object stream; subclasses may override.
     */
    protected ObjectOutputStream createObjectOutputStream(FileOutputStream stream) throws IOException
    {
        return new ObjectOutputStream(stream);
    }

    /**
     * Must mirror writeToStream(FileOutputStream): variables, subclass data, page format, in that
     * order.
     */
    protected void readFromStream(FileInputStream fstream) throws Exception
    {
        ObjectInputStream stream = createObjectInputStream(fstream);
        Variable.readVariables(stream, m_Variables);
        readFromStream(stream);
        readPageFormat(stream);
    }

    /*
     * Wraps the file stream in an object stream; subclasses may override.
     */
    protected ObjectInputStream createObjectInputStream(FileInputStream stream) throws IOException
    {
        return new ObjectInputStream(stream);
    }

    /**
     * Returns the JOptionPane option; tryRevertDocument proceeds only on 0, the Yes button.
     */
    protected int confirmRevert() throws Exception
    {
        return showConfirmDialog(String.format(Application.I18N("CONFIRM_REVERT"), m_File.getName()), Application
                .I18N("CONFIRM_REVERT_WT"), JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * YES_NO_CANCEL results are 0 for save, 1 for discard, 2 for cancel and -1 when the dialog is
     * closed; tryCloseDocument treats the last two as cancel.
     */
    protected int confirmSave() throws Exception
    {
        String filename = "Untitled";
        if (m_File != null)
            filename = m_File.getName();

        return showConfirmDialog(String.format(Application.I18N("CONFIRM_SAVE"), filename), Application
                .I18N("CONFIRM_SAVE_WT"), JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Cuts the name at its last dot and appends the extension of the chooser's current file type,
     * also adopting that type. Example: "notes.txt" becomes "notes" plus that extension. The
     * current filter must be a FileTypeFileFilter or the cast throws.
     */
    private String fixFileNameExtension(String name, JFileChooser fs)
    {
        // replace any extension with the one of the selected file type
        FileType filetype = ((FileTypeRegistry.FileTypeFileFilter) fs.getFileFilter()).getFileType();
        int i = name.lastIndexOf(".");
        if (i >= 0)
            name = name.substring(0, i);

        name += filetype.getExtension();
        m_FileType = filetype;
        return name;
    }

    /**
     * Hook consulted after a target is chosen; returning false keeps the previous m_FileType,
     * though the chosen file is still returned.
     */
    protected boolean okToSaveToFile(File f, FileType ft)
    {
        return true;
    }

    /**
     * Windows whose state is null are left out of the saved list.
     */
    private void storeWindowStates()
    {
        LinkedList<WindowState> l = new LinkedList<WindowState>();
        for (DocumentWindow w : getWindows())
        {
            WindowState ws = w.getWindowState();
            if (ws != null)
                l.add(ws);

        }
        m_WindowStates.setValue(l);
    }

    /**
     * Directory remembered for the next save dialog, set only when a save went to a directory
     * other than the bound file's.
     */
    private File m_SaveToDirectory;

    /**
     * Each writable file type adds a filter, and the last one added ends up selected. The chosen
     * name's type is found by extension, the last matching type winning; with no match the
     * selected filter's type is used and its extension appended, so "plan" with an ".abc" filter
     * gives "plan.abc". An existing file that is busy or whose replacement is declined reopens the
     * dialog; cancelling returns null.
     */
    protected File getSaveToFile() throws Exception
    {
        FileChooser fileChooser = getApplication().getFileChooser();

        if (m_SaveToDirectory == null && m_File != null)
            fileChooser.setCurrentDirectory(m_File.getParentFile());
        else if (m_SaveToDirectory != null)
            fileChooser.setCurrentDirectory(m_SaveToDirectory);

        HashMap<FileFilter, FileType> ffmap = new HashMap<FileFilter, FileType>();
        Iterable<FileType> lst = getApplication().getFileTypes(this);
        for (FileType ft : lst)
        {
            if (ft.canWrite())
            {
                FileFilter ff = ft.getFileFilter();
                ffmap.put(ff, ft);
                fileChooser.setFileFilter(ff);
            }
        }

        File saveToFile = null;
        while (saveToFile == null)
        {
            int ret = fileChooser.showSaveDialog(null);
            if (ret == JFileChooser.APPROVE_OPTION)
            {
                String filename = fileChooser.getSelectedFile().getName();
                String directory = fileChooser.getSelectedFile().getParent();
                FileType fileType = null;
                for (FileType ft : lst)
                {
                    if (filename.endsWith(ft.getExtension()))
                        fileType = ft;
                }
                if (fileType == null)
                {
                    fileType = ffmap.get(fileChooser.getFileFilter());
                    filename += fileType.getExtension();
                }

                saveToFile = new File(directory, filename);
                if (saveToFile != null && saveToFile.exists())
                {
                    if (!confirmWrite(saveToFile) || !m_Application.confirmReplaceFile(getActiveWindow(), saveToFile))
                    {
                        saveToFile = null;
                    }
                }

                if (saveToFile != null && okToSaveToFile(saveToFile, fileType))
                    m_FileType = fileType;
            } else
                return null;
        }

        // The directory is remembered only when a file was already bound and the new target lies
        // elsewhere.
        if (m_File != null && saveToFile != null && !saveToFile.getParentFile().equals(m_File.getParentFile()))
            m_SaveToDirectory = saveToFile.getParentFile();

        return saveToFile;
    }

    /**
     * A plain SAVE on a clean document writes nothing and returns true. Window states are stored
     * first so the layout is saved with the data. Unless copying, m_File and the titles switch to
     * the new target before writing and stay switched if the write fails.
     */
    protected boolean save(SaveOptions saveMode) throws Exception
    {
        if (isDirty() || saveMode != SaveOptions.SAVE)
        {
            boolean asCopy = saveMode == SaveOptions.SAVE_COPY;

            storeWindowStates();

            String name = null;

            File saveToFile = m_File;
            if (m_File == null || saveMode != SaveOptions.SAVE)
            {
                saveToFile = getSaveToFile();
                if (saveToFile == null)
                    return false;
            }

            if (!asCopy)
            {
                m_File = saveToFile;
                syncTitles();
            }

            String directory = saveToFile.getParent();
            if (directory == null)
                directory = ".";
            // write to a temporary file first so the original stays intact on failure
            File tempFile = File.createTempFile(saveToFile.getName(), m_FileType.getExtension(), new File(directory));
            FileOutputStream tempStream = null;
            try
            {
                tempStream = Application.getLockedOutputStream(tempFile, false);
                try
                {
                    writeToStream(tempStream);

                } finally
                {
                    // The temporary stream is flushed and released even when writeToStream throws,
                    // so it is never left open.
                    tempStream.flush();
                    Application.releaseOutputStream(tempStream);
                }

                // The held stream is released and the old target deleted before the rename, since
                // renaming onto an existing or open file can fail on some platforms; a copy leaves
                // both alone.
                if (!asCopy)
                {
                    if (m_Stream != null)
                        Application.releaseOutputStream(m_Stream);
                    m_Stream = null;

                    if (saveToFile.exists() && !saveToFile.delete())
                        throw new Exception("Failed to delete '" + saveToFile.getAbsolutePath() + "'");
                }

                if (!tempFile.renameTo(saveToFile))
                    throw new Exception("Failed to rename '" + tempFile.getAbsolutePath() + "' to '"
                            + saveToFile.getAbsolutePath());

                if (!asCopy)
                {
                    // A fresh stream is held on the newly bound file and its path goes to the
                    // recent-files list.
                    m_Stream = Application.getLockedOutputStream(m_File, true);
                    m_Application.addRecentFiles(saveToFile.getAbsolutePath());
                }
            } catch (Exception ex)
            {
                // Any failure becomes one message naming the temporary file's path; that file is
                // left in place.
                ex.printStackTrace();
                throw new Exception("Saving the file failed.\n\nThe original file was left untouched.\n\nThe failed attempt can be found at:\n"
                        + tempFile.getAbsolutePath());
            }

            // A copy leaves the undo history and dirty state as they were, so the document still
            // counts as unsaved.
            if (!asCopy)
                markNotDirty();
        }
        return true;
    }

    /**
     * Closing the last window closes the whole document, which may be cancelled by the save
     * prompt; any other window is just hidden and removed.
     */
    public boolean tryCloseWindow(DocumentWindow documentWindow) throws Exception
    {
        if (m_Windows.size() == 1)
        {
            if (!tryCloseDocument())
                return false;
        }

        documentWindow.setVisible(false);
        removeWindow(documentWindow);

        return true;
    }

    /**
     * Only a Yes answer continues. The history is cleared first so the later close does not prompt
     * to save, and detaching releases the held stream before the application opens the file again.
     * This document is then closed and the freshly opened one takes its place.
     */
    public boolean tryRevertDocument() throws Exception
    {
        int confirm = confirmRevert();

        if (confirm != 0)
            return false;

        if (m_File == null || !m_File.exists() || m_Stream == null)
            throw new IllegalStateException("Document has nothing to revert to.");

        String file = m_File.getAbsolutePath();

        markNotDirty();

        detachFile();

        m_Application.openOldDocument(file, false);
        tryCloseDocument();

        return true;
    }

    /**
     * A dirty document prompts first: cancel or closing the dialog aborts, Yes saves and aborts if
     * the save is declined, No discards. Then windows are hidden and removed from the front until
     * none remain, the document is removed from the application and the held stream is released.
     */
    public boolean tryCloseDocument() throws Exception
    {
        if (isDirty())
        {

            Frame f = getActiveWindow();
            if (f != null)
                f.toFront();
            int res = confirmSave();
            if (res == 2 || res == -1)
                return false;

            if (res == 0 && !save(SaveOptions.SAVE))
                return false;
        }

        while (m_Windows.size() > 0)
        {
            DocumentWindow existing = (DocumentWindow) m_Windows.getFirst();
            existing.setVisible(false);
            removeWindow(existing);
        }

        getApplication().removeDocument(this);
        cleanUp();

        if (m_Stream != null)
            Application.releaseOutputStream(m_Stream);
        m_Stream = null;

        cleanUp();
        return true;
    }

    public void cleanUp()
    {
    }

    public LinkedList<DocumentWindow> getWindows()
    {
        return m_Windows;
    }

    public void updateFeedback()
    {
        for (DocumentWindow w : m_Windows)
            w.updateFeedback();
    }

    public Action getSaveAction()
    {
        return m_SaveAction;
    }

    public Action getSaveAsAction()
    {
        return m_SaveAsAction;
    }

    public Action getSaveCopyAction()
    {
        return m_SaveCopyAction;
    }

    public Action getRevertAction()
    {
        return m_RevertAction;
    }

    public Action getCloseAction()
    {
        return m_CloseAction;
    }

    public Action getPrintAction()
    {
        return m_PrintAction;
    }

    public Action getExitAction()
    {
        return m_ExitAction;
    }

    public Action getCopyAction()
    {
        return m_CopyAction;
    }

    public Action getCutAction()
    {
        return m_CutAction;
    }

    public Action getPasteAction()
    {
        return m_PasteAction;
    }

    public Action getDeleteAction()
    {
        return m_DeleteAction;
    }

    public Action getUndoAction()
    {
        return m_UndoAction;
    }

    public Action getRedoAction()
    {
        return m_RedoAction;
    }

    /**
     * Menu shortcut mask plus the less-than key.
     */
    public KeyStroke getNextWindowShortcut()
    {
        return KeyStroke.getKeyStroke(KeyEvent.VK_LESS, Application.getMenuShortcutKeyMask());
    }

    public KeyStroke getSaveShortcut()
    {
        return KeyStroke.getKeyStroke(KeyEvent.VK_S, Application.getMenuShortcutKeyMask());
    }

    public KeyStroke getCloseShortCut()
    {
        return KeyStroke.getKeyStroke(KeyEvent.VK_W, Application.getMenuShortcutKeyMask());
    }

    public KeyStroke getPrintShortcut()
    {
        return KeyStroke.getKeyStroke(KeyEvent.VK_P, Application.getMenuShortcutKeyMask());
    }

    public KeyStroke getUndoShortcut()
    {
        return KeyStroke.getKeyStroke(KeyEvent.VK_Z, Application.getMenuShortcutKeyMask());
    }

    public KeyStroke getRedoShortcut()
    {
        return KeyStroke.getKeyStroke(KeyEvent.VK_Y, Application.getMenuShortcutKeyMask());
    }

    public KeyStroke getCopyShortcut()
    {
        return KeyStroke.getKeyStroke(KeyEvent.VK_C, Application.getMenuShortcutKeyMask());
    }

    public KeyStroke getCutShortcut()
    {
        return KeyStroke.getKeyStroke(KeyEvent.VK_X, Application.getMenuShortcutKeyMask());
    }

    public KeyStroke getPasteShortcut()
    {
        return KeyStroke.getKeyStroke(KeyEvent.VK_V, Application.getMenuShortcutKeyMask());
    }

    /**
     * Delete uses Backspace on macOS and the Delete key elsewhere, with no modifier.
     */
    public KeyStroke getDeleteShortcut()
    {
        if (Application.inMacOS())
            return KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
        else
            return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
    }

    /**
     * Each window receives the same list so all windows menus show the same entries.
     */
    void updateWindowsMenu(LinkedList<DocumentWindow> windowsInMenu)
    {
        for (DocumentWindow window : windowsInMenu)
            window.updateWindowsMenu(windowsInMenu);
    }

    /**
     * Dialogs are parented by getParentComponentForDialogs, so overriding that one method moves
     * every dialog of the document.
     */
    public int showConfirmDialog(String message, String title, int optionType)
    {
        return m_Application.showConfirmDialog(getParentComponentForDialogs(), message, title, optionType);
    }

    public void showInfoMessage(String message, String title)
    {
        m_Application.showMessageDialog(getParentComponentForDialogs(), message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public void showErrorMessage(String message, String title)
    {
        m_Application.showMessageDialog(getParentComponentForDialogs(), message, title, JOptionPane.ERROR_MESSAGE);
    }

    public void showWarningMessage(String message, String title)
    {
        m_Application.showMessageDialog(getParentComponentForDialogs(), message, title, JOptionPane.WARNING_MESSAGE);
    }

    protected java.awt.Component getParentComponentForDialogs()
    {
        // by default, we show all dialogs centered on screen
        // but a document may override this
        // to show dialogs for a specific window
        return null;
    }

    public void addItemsToRightClick(JPopupMenu popupMenu)
    {
        getSelection().addItemsToRightClick(popupMenu);
        getApplication().addItemsToRightClick(popupMenu);
    }

    /**
     * Starts disabled and is enabled whenever a selection change leaves a non-empty selection; the
     * localized name is passed on to performCopy.
     */
    protected Action createCopyAction()
    {
        final String name = Application.I18N("MENU_ITEM_COPY");
        final Action action = new MenuAction(name, getCopyShortcut())
        {
            {
                setEnabled(false);
            }

            public void actionPerformed()
            {
                performCopy(name);
            }
        };
        getSelection().addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                action.setEnabled(!getSelection().isEmpty());
            }
        });
        return action;
    }

    protected Action createCutAction()
    {
        final String name = Application.I18N("MENU_ITEM_CUT");
        final Action action = new MenuAction(name, getCutShortcut())
        {
            {
                setEnabled(false);
            }

            public void actionPerformed()
            {
                performCut(name);
            }
        };
        getSelection().addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                action.setEnabled(!getSelection().isEmpty());
            }
        });
        return action;
    }

    /**
     * Starts disabled and follows clipboard flavor changes, enabled when canPaste accepts the
     * available flavors; nothing enables it before the first flavor event.
     */
    protected Action createPasteAction()
    {
        final String name = Application.I18N("MENU_ITEM_PASTE");
        final Action action = new MenuAction(name, getPasteShortcut())
        {
            {
                setEnabled(false);
            }

            public void actionPerformed()
            {
                performPaste(name);
            }
        };
        getClipboard().addFlavorListener(new FlavorListener()
        {
            public void flavorsChanged(FlavorEvent e)
            {
                action.setEnabled(canPaste(Document.this.getClipboard().getAvailableDataFlavors()));
            }
        });
        return action;
    }

    protected Action createDeleteAction()
    {
        final String name = Application.I18N("MENU_ITEM_DELETE");
        final Action action = new MenuAction(name, getDeleteShortcut())
        {
            {
                setEnabled(false);
            }

            public void actionPerformed()
            {
                performDelete(name);
            }
        };
        getSelection().addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                action.setEnabled(!getSelection().isEmpty());
            }
        });
        return action;
    }

    /**
     * Does nothing without a transfer handler, which is the default since
     * createDataTransferHandler returns null here.
     */
    public void performCopy(String actionName)
    {
        DataTransferHandler dth = getDataTransferHandler();
        if (dth != null)
        {
            getClipboard().setContents(dth.createTransferable(null, null), null);
        }
    }

    /**
     * Copies to the clipboard, then deletes with the same action name; performDelete does nothing
     * unless overridden.
     */
    public void performCut(String actionName)
    {
        DataTransferHandler dth = getDataTransferHandler();
        if (dth != null)
        {
            getClipboard().setContents(dth.createTransferable(null, null), null);
            performDelete(actionName);
        }
    }

    /**
     * The clipboard's contents are handed to the handler with null arguments.
     */
    public void performPaste(String actionName)
    {
        DataTransferHandler dth = getDataTransferHandler();
        if (dth != null)
        {
            try
            {
                dth.importData(getClipboard().getContents(null), null, null);
            } catch (IOException | UnsupportedFlavorException e)
            {
                // Nothing to do.
            }
        }
    }

    /**
     * Without a transfer handler paste is never enabled.
     */
    public boolean canPaste(DataFlavor[] availableFlavors)
    {
        DataTransferHandler dth = getDataTransferHandler();
        if (dth != null)
        {
            return dth.canImport(null, availableFlavors);
        } else
        {
            return false;
        }
    }

    protected void performDelete(String name)
    {

    }

    public Clipboard getClipboard()
    {
        return m_Clipboard;
    }

    protected Selection createSelection()
    {
        return new SimpleSelection<>();
    }

    public DataTransferHandler createDataTransferHandler()
    {
        return null;
    }

    public DataTransferHandler getDataTransferHandler()
    {
        return m_TransferHandler;
    }

    /**
     * Called once from initialize; the paste action's flavor listener is attached to whatever
     * clipboard this returns.
     */
    protected Clipboard createClipboard()
    {
        return new ProxyClipboard();
    }

    /**
     * Rebinds the document to source and performs a plain save, which writes only when the
     * document is dirty; a clean document just changes its bound file.
     */
    public void saveToFile(File source) throws Exception
    {
        m_File = source;
        save(SaveOptions.SAVE);

    }
}
