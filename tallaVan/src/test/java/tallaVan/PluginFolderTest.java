/*
 * Writes a plugin source into the plugins folder under the test home, has a fresh PluginManager
 * scan it, and swaps that manager into the application by reflection so that new documents get the
 * plugin. The test then follows the plugin through one document: its load-time variable, its Tools
 * menu item, a click that changes a variable, a save, and a reopen that must bring the value back.
 * The finally block puts the application's own manager back and deletes the source and class-cache
 * folders.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import com.tallavan.plugin.Plugin;

import jApp.Application;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.plugins.PluginClassLoader;
import tallaVan.plugins.PluginManager;

/**
 * A plugin source dropped into ~/.tallaVan/plugins: compiled and loaded by a PluginManager that
 * scans the folder as the application does at start, made for each document, given a Tools menu
 * item, and its variables saved with the document and read back.
 */
class PluginFolderTest
{
    /**
     * The three methods feed the checks below: onLoad makes PROBE_LOADED, onCreateWindow adds the
     * menu item the test clicks, and onAct replaces the 1.5 default of PROBE_CUT_DEPTH with 2.75.
     */
    private static final String SOURCE = String.join("\n",
        "package tsdkplugin;",
        "public class ProbePlugin extends com.tallavan.plugin.Plugin {",
        "    public void onLoad() { getVariable(\"PROBE_LOADED\", \"yes\"); }",
        "    public void onCreateWindow() { addMenuAction(\"Probe Plugin Action\"); }",
        "    public void onAct() { getVariable(\"PROBE_CUT_DEPTH\", 1.5).setValue(2.75); }",
        "}");

    /** The Tools menu item with the given text in the document's first window, or null. */
    static JMenuItem toolsMenuItem(tallaVanDocument doc, String text)
    {
        JMenuBar bar = doc.getWindows().get(0).getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
        {
            JMenu menu = bar.getMenu(i);
            // JMenuBar.getMenu gives null for an entry that is not a JMenu, hence the null check;
            // the Tools menu is matched by its localized title.
            if (menu != null && Application.I18N("TALLAVAN_TOOLS").equals(menu.getText()))
                for (int k = 0; k < menu.getItemCount(); k++)
                    if (menu.getItem(k) != null && text.equals(menu.getItem(k).getText()))
                        return menu.getItem(k);
        }
        return null;
    }

    @Test
    void pluginSourceInThePluginsFolderIsLoadedForEachDocument() throws Exception
    {
        tallaVanApplication app = TestSession.application();
        File dir = new File(TestSession.home(), ".tallaVan/plugins/tsdk");
        // The folder under tsdk matches the package declared in the source.
        File source = new File(dir, "tsdkplugin/ProbePlugin.java");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), SOURCE.getBytes("UTF-8"));
        File saved = new File(TestSession.home(), "plugin-test.jdwg");

        // the application scans the folder when it is made: a fresh manager scans it now
        PluginManager manager = new PluginManager();
        manager.loadPluginClasses();
        // The application's manager is private, so it is replaced through reflection and the old
        // one kept for the finally block.
        Field field = tallaVanApplication.class.getDeclaredField("m_PluginManager");
        field.setAccessible(true);
        Object appManager = field.get(app);
        field.set(app, manager);
        try
        {
            tallaVanDocument doc = TestSession.newDocument();
            Plugin plugin = doc.getPluginByClassName("tsdkplugin.ProbePlugin");
            assertNotNull(plugin, "compiled plugin not loaded (see the compile output above)");
            // A PluginClassLoader shows the class came from the scanned folder and not from the
            // test class path.
            assertInstanceOf(PluginClassLoader.class, plugin.getClass().getClassLoader());
            assertEquals("tsdkplugin.ProbePlugin", plugin.getName());
            assertSame(doc.getDocumentProxy(), plugin.getDocument());
            assertEquals("yes", plugin.getVariable("PROBE_LOADED").getValue());

            TestSession.onEventThread(() -> {
                JMenuItem item = toolsMenuItem(doc, "Probe Plugin Action");
                assertNotNull(item, "plugin action missing from the Tools menu");
                // The click has to run onAct, because the 2.75 checked after this task is set only
                // there.
                item.doClick();
                try (FileOutputStream out = new FileOutputStream(saved))
                {
                    new DraftDocumentWriter(out).write(doc);
                }
                return null;
            });
            assertEquals(2.75, plugin.getVariable("PROBE_CUT_DEPTH").getValue());

            // The reopened document has its own plugin instance, so 2.75 can only come from the
            // saved file and not from the 1.5 default.
            tallaVanDocument read = TestSession.openDocument(saved, false);
            Plugin readPlugin = read.getPluginByClassName("tsdkplugin.ProbePlugin");
            assertNotSame(plugin, readPlugin);
            assertEquals(2.75, readPlugin.getVariable("PROBE_CUT_DEPTH").getValue());
        }
        finally
        {
            field.set(app, appManager);
            for (File d : new File[] { dir, new File(TestSession.home(), ".tallaVan/pluginsclasscache/tsdk") })
                if (d.exists())
                    try (Stream<Path> files = Files.walk(d.toPath()))
                    {
                        // Reverse order visits each file before the folder holding it, since
                        // File.delete does not remove a non-empty folder.
                        files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                    }
        }
    }
}
