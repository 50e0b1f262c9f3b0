package tallaVan;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jApp.Application;
import jApp.Document;
import jApp.Point2d;
import jApp.Unit;
import jApp.utils.GlobalEventHook;
import tallaVan.e2.LineShape;

/**
 * Starts tallaVan once per test run as its main method does, in a fresh home folder, and answers
 * the message dialogs it shows (the expiry warning of every document, among others), keeping
 * their texts so tests can read them.
 */
public final class TestSession
{
    private static tallaVanApplication s_Application;
    private static File s_Home;
    /**
     * This list is synchronized because the answerer thread adds to it while tests take from it.
     */
    private static final List<String> s_Messages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Only the answerer thread touches this set. It works by identity, so each pane is answered
     * once whatever equals does.
     */
    private static final Set<JOptionPane> s_Answered = Collections.newSetFromMap(new IdentityHashMap<JOptionPane, Boolean>());
    /**
     * It is volatile because tests write it and the answerer thread reads it.
     */
    private static volatile int s_Answer = JOptionPane.NO_OPTION;

    private TestSession()
    {
    }

    /**
     * The started application, with the new document that start-up opens.
     */
    public static synchronized tallaVanApplication application() throws Exception
    {
        // The synchronized method makes the start happen once even when tests call it from several
        // threads.
        if (s_Application == null)
        {
            // user.home is set before the application exists, so everything it reads or installs
            // under home goes to the temporary folder.
            s_Home = Files.createTempDirectory("tallaVan-home").toFile();
            System.setProperty("user.home", s_Home.getPath());
            // The answerer runs before start-up, since a dialog shown during start would otherwise
            // block it.
            startDialogAnswerer();
            GlobalEventHook.init();
            Application.loadStrings(tallaVanApplication.class.getResourceAsStream("strings.properties"));
            s_Application = new tallaVanApplication(new String[] { "-nofileassociations" });
            s_Application.run();
            // This waits until the events queued by start-up have run.
            onEventThread(() -> null);
        }
        return s_Application;
    }

    public static File home() throws Exception
    {
        application();
        return s_Home;
    }

    /**
     * A new document, made by the application's file type registry as File > New does.
     */
    public static tallaVanDocument newDocument() throws Exception
    {
        tallaVanApplication app = application();
        return onEventThread(() -> (tallaVanDocument) app.openNewDocument(".jdwg"));
    }

    /**
     * A document read from a file, as File > Open does.
     */
    public static tallaVanDocument openDocument(File file, boolean isTemplate) throws Exception
    {
        tallaVanApplication app = application();
        return onEventThread(() -> (tallaVanDocument) app.openOldDocument(file.getPath(), isTemplate));
    }

    /**
     * Runs the task on the event thread and returns its result; on that thread it runs at once.
     */
    public static <T> T onEventThread(Callable<T> task) throws Exception
    {
        // On the event thread invokeAndWait would throw, so the task runs directly.
        if (SwingUtilities.isEventDispatchThread())
            return task.call();
        // These arrays carry the result and the exception out of the lambda. A checked exception
        // is rethrown as itself on the caller's thread, not wrapped.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result[0] = task.call();
            }
            catch (Exception e)
            {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
        return (T) result[0];
    }

    /** A point given in millimetres, in world units. */
    public static Point2d mm(double x, double y)
    {
        return new Point2d(Unit.MM.convertFrom(x), Unit.MM.convertFrom(y));
    }

    /** A line between two points (mm) in the current line style, inserted as the line tool does. */
    public static LineShape line(tallaVanDocument doc, double x1, double y1, double x2, double y2)
    {
        LineShape l = new LineShape(doc.getLineStyle());
        l.addPoint(mm(x1, y1));
        l.addPoint(mm(x2, y2));
        doc.insertNewShape("line", l);
        return l;
    }

    /**
     * The texts of the message dialogs answered so far; the list is cleared.
     */
    public static List<String> takeMessages()
    {
        // The list is locked across copy and clear so that no message added in between is lost.
        synchronized (s_Messages)
        {
            List<String> copy = new LinkedList<String>(s_Messages);
            s_Messages.clear();
            return copy;
        }
    }

    /**
     * The button that later option panes are answered with (NO_OPTION at first).
     */
    public static void setAnswer(int answer)
    {
        s_Answer = answer;
    }

    /**
     * Closes each option pane that opens, as a user pressing its default button would.
     */
    private static void startDialogAnswerer()
    {
        Thread answerer = new Thread(() -> {
            while (true)
            {
                try
                {
                    for (Window w : Window.getWindows())
                    {
                        if (w instanceof JDialog && w.isShowing()
                            && ((JDialog) w).getContentPane().getComponentCount() > 0
                            && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                        {
                            JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                            // Panes showing a progress bar are never answered.
                            if (pane.getMessage() instanceof Object[]
                                && java.util.Arrays.stream((Object[]) pane.getMessage()).anyMatch(o -> o instanceof javax.swing.JProgressBar))
                                continue;
                            // Dispose runs later on the event thread, so an answered dialog can
                            // still be showing next round. The set keeps it from being answered
                            // twice.
                            if (!s_Answered.add(pane))
                                continue;
                            // The answer is read once, so the recorded message and the value set
                            // stay together even if setAnswer runs meanwhile.
                            int answer = s_Answer;
                            s_Messages.add(((JDialog) w).getTitle() + ": " + pane.getMessage());
                            // The value is set before dispose, so the code that showed the pane
                            // finds the answer when the dialog goes.
                            SwingUtilities.invokeLater(() -> {
                                pane.setValue(Integer.valueOf(answer));
                                w.dispose();
                            });
                        }
                    }
                }
                catch (RuntimeException e)
                {
                    // a window that changes while it is looked at is looked at again next round
                }
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the thread.
                    return;
                }
            }
        }, "dialog answerer");
        // It is a daemon so the endless loop does not keep the JVM alive after the tests.
        answerer.setDaemon(true);
        answerer.start();
    }
}
