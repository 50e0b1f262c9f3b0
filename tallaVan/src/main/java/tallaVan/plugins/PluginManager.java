/*
 * Discovers, compiles and loads plugins, then creates plugin instances for a document.
 * loadPluginClasses must run before instantiatePlugins. It gives each non-hidden subdirectory of
 * the plugins directory its own PluginClassLoader and registers that directory's files
 * recursively. It then compiles every .java file into the cache tree, registering the output, and
 * only after that asks each loader for its Plugin classes. The collected classes, plus two
 * built-in plugin classes, are held in m_PluginClasses, from which instantiatePlugins makes fresh
 * instances on each call.
 */
package tallaVan.plugins;

import com.tallavan.elements.Document;
import com.tallavan.plugin.Plugin;
import com.tallavan.plugins.example1.Example1;
import com.tallavan.plugins.gcodeplugin.GCodePlugin;

import tallaVan.tallaVanDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Finds plugins under ~/.tallaVan/plugins, compiles .java sources into ~/.tallaVan/pluginsclasscache,
 * and loads the classes with one PluginClassLoader per subdirectory.
 */
public class PluginManager
{
    /**
     * One loader per plugin subdirectory, filled by loadPluginClasses in directory-listing order.
     */
    private LinkedList<PluginClassLoader> m_Plugins;

    private String m_PluginsDir;

    private String m_CacheDir;

    /**
     * Plugin classes gathered across all loaders; each loadPluginClasses call appends to this list
     * and nothing clears it.
     */
    private LinkedList<Class> m_PluginClasses;

    public PluginManager()
    {
        m_PluginClasses = new LinkedList<Class>();
        m_Plugins = new LinkedList<PluginClassLoader>();
        String root = System.getProperty("user.home") + File.separator + ".tallaVan" + File.separator; 

        m_PluginsDir = root + "plugins" + File.separator;
        m_CacheDir =  root + "pluginsclasscache" + File.separator;

        // Creates the cache directory up front so compiled output has a parent tree; the plugins
        // directory itself is not created.
        new File(m_CacheDir).mkdirs();

    }

    private Plugin createPlugin()
    {
        return new Plugin()
        {
            @Override
            public void onLoad()
            {
                System.out.println("Load plugin " + getClass().getName());
            }
            
            public void onLoadDocument(Document d)
            {
                
            }
        };
    }

    private boolean compilePlugin(PluginClassLoader pl,String javaFile) throws NoClassDefFoundError
    {
        try
        {
            if (javaFile.endsWith(".java") == false)
                throw new IllegalArgumentException(".java file expected") ;
            System.out.print("compile: "+ javaFile + " : ");
            // Relative path of the source inside the plugin: "/h/.tallaVan/plugins/p1/a/B.java"
            // minus the plugins dir and root "p1/" gives "a/B.java", and the next line swaps the
            // five-char ".java" for ".class" to get "a/B.class". javaFile must lie under this
            // loader's directory for the substring to be right.
            String p = javaFile.substring(m_PluginsDir.length() + pl.getRootDir().length());

            p = p.substring(0,p.length() - 5) + ".class";
            File class_file = new File(m_CacheDir + pl.getRootDir() + p);
            File java_file = new File(javaFile);

            if (class_file.exists())
            {
            }

            // temporarily point java.home at a fixed JDK, when it is installed, while looking up the system compiler
            String javaHome = System.getProperty("java.home");
            String fixedHome = "/Library/Java/JavaVirtualMachines/jdk1.7.0_07.jdk/Contents/Home/jre";
            if (new File(fixedHome).isDirectory())
                System.setProperty("java.home",fixedHome);
            
 
            JavaCompiler compiler = 
               ToolProvider.getSystemJavaCompiler(); 

            System.setProperty("java.home",javaHome);
            
            // Without a compiler, as on a plain JRE, the source is skipped and false is returned.
            if (compiler == null)
            {
                System.out.println("no javac compiler found - install JDK manually");
                return false;
            }
            StandardJavaFileManager fileManager = 
                  compiler.getStandardFileManager(null, null, null);
            Iterable<? extends JavaFileObject> compilationUnits = 
                fileManager.getJavaFileObjects(javaFile);
            DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
            // Output goes to the cache dir plus the plugin root, and -d creates package
            // subdirectories beneath it, which is where the .class path computed above expects the
            // result.
            String outputPath = m_CacheDir + pl.getRootDir();
            new File(outputPath).mkdirs();
            List<String> arg_list = new ArrayList<String>();
            String classPath = System.getProperty("java.class.path");
            // The plugin's jars are appended to the host class path so the source can compile
            // against both; a null or empty host class path starts with the first jar.
            for (String pf : pl.getJars())
                classPath = ((classPath != null && classPath.isEmpty() == false) ? classPath + File.pathSeparator : "") + pf;
            arg_list.addAll(Arrays.asList(new String[]{"-classpath",classPath}));
            arg_list.addAll(Arrays.asList(new String[]{"-d",outputPath}));
            JavaCompiler.CompilationTask task = compiler.getTask(
                                                              null, 
                                                              fileManager, 
                                                              diagnostics, 
                                                              arg_list, null, 
                                                              compilationUnits);
            if (task.call())
            {
                System.out.println("OK");
                // Registering the output lets findPluginClasses load it through the cache prefix.
                // addClassFile throws if the file isn't at the expected path, e.g. when the
                // source's package does not match its folder, and the catch below turns that into
                // false.
                pl.addClassFile(outputPath + p);
            }
            else
            {
                // Compile errors are only printed and the method still returns true; false comes
                // only from a missing compiler or an exception.
                System.out.println("fail '" + javaFile + "' failed");
                for (Diagnostic<? extends JavaFileObject> m : diagnostics.getDiagnostics()) 
                {
                    System.out.println(m.getMessage(null));
                }
            }
            fileManager.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private String fileToClassName(String f)
    {
        if (f.endsWith(".class"))
            f = f.substring(0,f.length() - ".class".length());
        else
        if (f.endsWith(".java"))
            f = f.substring(0,f.length() - ".java".length());
        return f.replaceAll("\\" + File.separator, ".");
    }

    private String classToFileName(String cls)
    {
        return cls.replaceAll("\\." ,File.separator) + ".class";
    }

    public void scanForPluginClasses(PluginClassLoader pl,String root)
    {
        // list() returns null when root is not a readable directory, and the scan then just stops.
        String []lst = new File(root).list();
        if (lst == null)
            return;
        for (String f : lst)
        {
            // Names starting with a dot are skipped, for both files and folders.
            if (f.startsWith("."))
                continue;
            // root must end with a separator because names are appended directly; subdirectories
            // recurse with one added, and files with other extensions are ignored.
            String fullname = root + f; 
            if ((new File(fullname).isDirectory()) == true)
                scanForPluginClasses(pl,fullname + File.separator);
            else
            if (fullname.endsWith(".java"))
                pl.addJavaFile(fullname);
            else
            if (fullname.endsWith(".class"))
                pl.addClassFile(fullname);
            else
            if (fullname.endsWith(".jar"))
                pl.addJarFile(fullname);
        }
    }

    public LinkedList<Plugin> instantiatePlugins(tallaVanDocument d)
    {
        LinkedList<Plugin> plugins = new LinkedList<Plugin>();
        for (Class cls : m_PluginClasses)
        {
            try
            {
                // Requires an accessible no-argument constructor; a failure in construction,
                // onInit or onLoad is printed and that plugin is left out while the rest still
                // load.
                Plugin p = (Plugin)cls.newInstance();
                // onInit receives the class name and the document's proxy before onLoad runs.
                p.onInit( p.getClass().getName(), d.getDocumentProxy());
                p.onLoad();
                plugins.add(p);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return plugins;
    }

    public void loadPluginClasses()
    {
        System.out.println("Scan for plugins in '" + m_PluginsDir + "'");

        String []d = new File(m_PluginsDir).list();
        if (d != null)
        {
            for  (String f : d)
            {
                if (f.startsWith("."))
                    continue;
                String cd = m_PluginsDir + f;
                // Plain files directly in the plugins directory are ignored; only subdirectories
                // become plugins.
                if ((new File(cd)).isDirectory())
                {   
                    // --------------------------
                    // found potential plugin directory
                     try 
                     {
                         PluginClassLoader pl = new PluginClassLoader(m_PluginsDir,m_CacheDir,f + File.separator);
                         // The loader is added before scanning, so if the scan throws midway the
                         // plugin keeps whatever files were registered up to that point.
                         m_Plugins.add(pl);
                         
                         scanForPluginClasses(pl, m_PluginsDir +  f + File.separator);
                     }
                     catch (Exception e)
                     {
                         e.printStackTrace();    
                     }
                }
            }
        }

        // ---------------------
        // compile all plugins
        // ---------------------
        for (PluginClassLoader pl : m_Plugins)
            for (String javaFile : pl.getJavaFiles())
            {
                // All sources of all plugins are compiled before any class is loaded, so each
                // loader's class list is complete when findPluginClasses runs.
                compilePlugin(pl,javaFile);
            }

        // ---------------------
        // go through all plugin class loaders and try to load the plugin classes
        // ---------------------
        for (PluginClassLoader pl : m_Plugins)
            m_PluginClasses.addAll(pl.findPluginClasses());
        
        // These two classes come from the application's own class path and are added
        // unconditionally after the discovered ones.
        m_PluginClasses.add(Example1.class);
        m_PluginClasses.add(GCodePlugin.class);
        
    }
}
