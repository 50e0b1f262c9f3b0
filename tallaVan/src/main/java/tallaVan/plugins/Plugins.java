/*
 * Reads plugins.xml from the plugins folder under the application directory and turns its tags
 * into rule set buttons on existing toolbars. A SAX handler sends each start tag to one load
 * method. Those methods pass the current toolbar, tab, rule set button and rule set to each other
 * through fields, so tags must nest as toolbar, tab, rulebutton, ruleset, rule. Loading runs once
 * from the constructor and again on each call to loadPlugins().
 */
package tallaVan.plugins;

import jApp.PopupButton;

import tallaVan.DraftRule;
import tallaVan.DraftWindow;
import tallaVan.PagedToolBar;
import tallaVan.RuleSet;
import tallaVan.ToolBarTab;
import tallaVan.tallaVanDocument;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * helper class that reads plugins folder and builds extra
 * toolbars and rules from plugin meta data.
 */
public class Plugins {

    private Object lastPage;
    private tallaVanDocument document;
    private DraftWindow window;
    private PagedToolBar toolbar;
    private ToolBarTab tab;
    /**
     * Set by tryLoadPlugins before parsing starts; loadRuleSet resolves relative icon paths
     * against it.
     */
    private File pluginHome;

    // while processing toolbar elements...
    private RuleSet ruleSet;
    /**
     * Button made by the most recent rulebutton tag; every later ruleset tag is added to it, so a
     * ruleset tag needs a rulebutton before it.
     */
    private PopupButton ruleSetButton;

    /**
     * document and window are stored before loading because the SAX callbacks read them during
     * tryLoadPlugins.
     */
    public Plugins(tallaVanDocument document, DraftWindow window) {
        this.document = document;
        this.window = window;

        tryLoadPlugins();
    }

    /**
     * Returns null for every input, so loadRule passes null on to addRulex.
     */
    public Object compile(String rule) {
        return null;
    }

    // lists the files found in the plugins folder
    public void loadPlugins2() {

        // Builds the same plugins path as tryLoadPlugins and creates the folder if it is missing;
        // listFiles returns null when the path is not a readable directory, hence the check.
        File pDir = new File(document.getApplication().getApplicationDirName() + "/plugins");
        pDir.mkdirs();

        File[] files = pDir.listFiles();
        if (files != null)
            for (int i = 0; i < files.length; i++)
            	System.out.println(files[i].getName());
    }

    // SAX call backs
    public void loadPlugins(Attributes a) {
        System.out.println("plugins");
    }

    /**
     * A missing name falls back to "Draw", and so does a name with no matching toolbar; the result
     * is the toolbar that later tab tags look up.
     */
    public void loadToolbar(Attributes a) {
        String name = a.getValue("name");
        System.out.println("  toolbar name=\"" + name + "\"");

        if (name == null)
            name = "Draw";
        toolbar = document.getToolBar(name);
        if (toolbar == null) {
            System.out.println("no tool bar with name '" + name + "', defaulting to 'Draw'");
            toolbar = document.getToolBar("Draw");
        }
    }

    /**
     * A missing name defaults to "Std"; the tab is taken from the toolbar chosen by the last
     * toolbar tag.
     */
    public void loadTab(Attributes a) {
        String name = a.getValue("name");
        if (name == null)
            name = "Std";
        System.out.println("   tab name=\"" + name + "\"");
        tab = toolbar.getTab(name);
    }

    public void loadRuleButton(Attributes a) {
        System.out.println("    rulebutton");

        String name = a.getValue("name");
        if (name == null)
            name = "Plugin";

        // Creates a new button in the current tab; the ruleset tags that follow are added to it.
        ruleSetButton = window.newRuleSetButton(tab, null, 2);
    }

    public void loadRuleSet(Attributes a) {
        String icon = a.getValue("icon");
        // A relative icon such as "a.png" becomes an absolute path under the plugins folder.
        if (icon != null)
            icon = new File(pluginHome, icon).getAbsolutePath();

        String tooltip = a.getValue("tooltip");
        if (tooltip == null) tooltip = "<no tooltip specified>";
        System.out.println("     ruleset icon=\"" + icon + "\" tooltip=\"" + tooltip + "\"");

        ruleSet = new RuleSet(document, "null", true);

        // set icon and tooltip for whole ruleset button.
        if (tooltip != null)
            ruleSet.setToolTip(tooltip);

        Icon ruleSetIcon = icon != null ? new ImageIcon(icon) : null;
        // ImageIcon reports a width and height of -1 when the image could not be loaded, so a bad
        // path leaves the rule set without an icon instead of failing.
        if (ruleSetIcon != null && ruleSetIcon.getIconWidth() > 0 && ruleSetIcon.getIconHeight() > 0)
            ruleSet.putValue(AbstractAction.SMALL_ICON, ruleSetIcon);

        ruleSetButton.add(ruleSet, ruleSet.getToolTipText());
    }

    public void loadRule(Attributes a) {
        String clazz = a.getValue("class");
        System.out.println("      rule class=\"" + clazz + "\"");

        if (clazz != null) {
            DraftRule rule = (DraftRule) compile(clazz); // loading of classes not implemented yet...
            ruleSet.addRulex(rule);
        }
    }

    /**
     * Every exception is printed and swallowed, so a malformed file never aborts construction;
     * when plugins.xml does not exist nothing is added.
     */
    private void tryLoadPlugins() {
        try {

            pluginHome = new File(document.getApplication().getApplicationDirName() + "/plugins");
            pluginHome.mkdirs();
            System.out.println("Trying to load plugins from '" + pluginHome + "'...");

            String fileName = pluginHome + "/plugins.xml";
            File file = new File(fileName);

            if (file.exists()) {
                SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
                XMLReader reader = parser.getXMLReader();
                // do not resolve external entities
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setContentHandler(new DefaultHandler() {
                    public void startElement(String uri, String localName, String qName, Attributes a) {
                        // Matches on the qualified tag name; unknown tags are only reported and do
                        // not change the current state.
                        if (qName.equals("plugins"))
                            loadPlugins(a);
                        else if (qName.equals("toolbar"))
                            loadToolbar(a);
                        else if (qName.equals("tab"))
                            loadTab(a);
                        else if (qName.equals("rulebutton"))
                            loadRuleButton(a);
                        else if (qName.equals("ruleset"))
                            loadRuleSet(a);
                        else if (qName.equals("rule"))
                            loadRule(a);
                        else
                            System.out.println("Unrecognized tag '" + qName + "' in '" + fileName + "'.");

                    }
                });
                // InputStreamReader with no charset decodes the file in the platform default
                // encoding.
                reader.parse(new InputSource(new BufferedReader(new InputStreamReader(new FileInputStream(file)))));

            }
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
    }

    /**
     * Each call parses the file again, so it creates another set of buttons.
     */
    public void loadPlugins() {

        tryLoadPlugins();
    }

    /**
     * Compiles one fixed source file with the system Java compiler and prints each diagnostic; if
     * no compiler is available, the null result causes an exception that the catch prints.
     */
    public static void main(String[] args) {

        System.out.println("Testing Java 6 compiler API");

        try {
            JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
            DiagnosticListener listener = new DiagnosticListener() {
                public void report(Diagnostic dia) {
                    System.out.println("huuhaa 2 " + dia);
                }
            };

            StandardJavaFileManager fileManager = compiler.getStandardFileManager(listener, Locale.ENGLISH, Charset.defaultCharset());

            // now: quite a lot of voodoo to get list of java source units...
            File f = new File("./src/tallaVan/plugins/Koe.java");
            LinkedList<File> files = new LinkedList<File>();
            files.add(f);

            // Null writer, options and class names select the compiler defaults; call() runs the
            // compilation.
            compiler.getTask(null, fileManager, listener, null, null, fileManager.getJavaFileObjectsFromFiles(files)).call();
            fileManager.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
