/*
 * Loads classes for one plugin directory child-first. A requested class is looked up as a file
 * under the plugin directory, then under the compile cache, then inside each registered jar, and
 * only if all of these miss is the request passed to the parent loader. Callers first register
 * absolute paths of the plugin's .class, .jar and .java files. findPluginClasses then turns each
 * registered class file and every class entry in the jars into a class name, loads it through this
 * loader and keeps those assignable to Plugin. Lookups join the base directory, root dir and
 * relative path by plain string concatenation, so the directory strings must end with a separator.
 */
package tallaVan.plugins;

import com.tallavan.plugin.Plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginClassLoader extends ClassLoader
{
    /**
     * Base directory holding all plugins; combined with m_RootDir it gives this plugin's source
     * directory.
     */
    private String m_PluginsDir;
    private String m_CacheDir;
    /**
     * This plugin's subdirectory, relative to both the plugins and the cache directory, e.g.
     * "p1/".
     */
    private String m_RootDir;
    /**
     * Registered absolute paths; jars are searched in this order, so the first jar that contains a
     * class wins.
     */
    private LinkedList<String> m_ClassFiles = new LinkedList<String>();
    private LinkedList<String> m_JarFiles = new LinkedList<String>();
    private LinkedList<String> m_JavaFiles = new LinkedList<String>();

    public PluginClassLoader(String pluginsDir,
                             String cacheDir,
                             String rootDir)
    {
        m_RootDir = rootDir;
        m_PluginsDir = pluginsDir;
        m_CacheDir = cacheDir;
    }

    public String getRootDir()
    {
        return m_RootDir;
    }

    public String[] getJars()
    {
        return m_JarFiles.toArray(new String[0]);
    }

    public String[] getJavaFiles()
    {
        return m_JavaFiles.toArray(new String[0]);
    }

    public String [] getClassFiles()
    {
        return m_ClassFiles.toArray(new String[0]);
    }

    /**
     * Rejects relative, missing or wrongly suffixed paths with IllegalArgumentException before
     * recording them; the class and java lists use the same checks.
     */
    public void addJarFile(String path)
    {
        System.out.println("addJarFile: " + path);
        if (new File(path).isAbsolute() == false)
            throw new IllegalArgumentException("absolute path expected'" + path + "'");
        if (new File(path).exists() == false)
            throw new IllegalArgumentException("file does not exist'" + path + "'");
        if (path.endsWith(".jar") == false)
            throw new IllegalArgumentException(".jar file expected'" + path + "'");
        m_JarFiles.add(path);
    }

    public void addClassFile(String path)
    {
        System.out.println("addClassFile: " + path);
        if (new File(path).isAbsolute() == false)
            throw new IllegalArgumentException("absolute path expected'" + path + "'");
        if (new File(path).exists() == false)
            throw new IllegalArgumentException("file does not exist '" + path + "'");
        if (path.endsWith(".class") == false)
            throw new IllegalArgumentException(".class file expected'" + path + "'");
        m_ClassFiles.add(path);
    }

    public void addJavaFile(String path)
    {
        System.out.println("addJavaFile: " + path);
        if (new File(path).isAbsolute() == false)
            throw new IllegalArgumentException("absolute path expected'" + path + "'");
        if (new File(path).exists() == false)
            throw new IllegalArgumentException("file does not exist '" + path + "'");
        if (path.endsWith(".java") == false)
            throw new IllegalArgumentException(".java file expected'" + path + "'");
        m_JavaFiles.add(path);
    }

    @Override
    protected Class loadClass(String name,boolean resolve)
                throws ClassNotFoundException 
    {

        // Returning an already defined class is required, because defining the same name twice in
        // one loader raises LinkageError.
        Class cls = findLoadedClass(name);
        if (cls == null)
        {
            // check the plugin's own class files and jars first
            cls = searchPluginFilesForClass(name);
            if (cls != null)
            {
                if (resolve)
                    resolveClass(cls);
                return cls;
            }
            return super.loadClass(name, resolve);
        }
        return cls;            
    }

    @Override
    public URL getResource(String name)
    {
        try
        {
            // Resources are looked up only in the plugin's source directory, not in the cache or
            // the jars; if the file is absent the parent is asked.
            File test = new File(m_PluginsDir + m_RootDir + name);
            if (test.exists() == false)
                return super.getResource(name);
            return test.toURI().toURL();
        }
        catch (Exception e)
        {
            // Any failure while building the URL yields null.
            e.printStackTrace();
        }
        return null;
    }

    private String classToFileName(String cls)
    {
        // Turns a class name into a relative path, e.g. a.b.C -> a/b/C.class.
        return cls.replace('.', '/') + ".class";
    }

    public Class searchPluginFilesForClass(String name)
    {
        InputStream inp = null;
        ZipFile archive = null;

        try
        {
            int len = 0;
            // The search order is plugin directory, then cache, then jars.
            String f = classToFileName(name);
            File file =  new File(m_PluginsDir + m_RootDir + f);
            if (file.exists())
            {
                // class file in the plugin directory?
                inp = new FileInputStream(file);
                len = (int)file.length();
            }
            else
            {
                // then the compile cache, then the plugin's jars
                file = new File(m_CacheDir + m_RootDir + f);
                if (file.exists())
                {
                    inp = new FileInputStream(file);
                    len = (int)file.length();
                }
                else
                {
                    ZipEntry entry = null;
                    for (String jarFile : m_JarFiles)
                    {
                        // Jars without the entry are closed at once; the archive holding the entry
                        // stays open until its stream has been read.
                        archive = new ZipFile(new File(jarFile));
                        entry = archive.getEntry(f);
                        if (entry != null)
                        {
                            inp = archive.getInputStream(entry);
                            // For a jar, len is the entry's recorded uncompressed size.
                            len = (int)entry.getSize(); 
                            break;
                        }
                        archive.close();
                        archive = null;
                    }
                }
            }
            if (inp != null)
            {
                byte []data = new byte[len];
                int done = 0;
                // read may return fewer bytes than requested, so it loops until len bytes are in
                // data.
                while(done < len)
                    done += inp.read(data,done,len - done); 
                inp.close();
                if (archive != null)
                    archive.close();
                // Defining the class in this loader means its own dependencies are also resolved
                // through loadClass here.
                return defineClass(name,data,0,data.length);
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            try
            {
                if (inp != null)
                    inp.close();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        // Null means the class was not found or an I/O error occurred, and loadClass then
        // delegates to the parent.
        return null;
    }

    private Class tryToLoadPlugin(String name)
    {
        Class cls;
        try
        {
            // try to load the class
            cls = loadClass(name);

            // Loading defines the class even when it isn't a plugin; only classes assignable to
            // Plugin are returned, and others give null.
            if (Plugin.class.isAssignableFrom(cls) == false)
            {
                return null;
            }
            System.out.println("load plugin: " + name);
            return cls;
        }
        catch (ClassNotFoundException cnf)
        {
            // A missing class or a missing dependency (NoClassDefFoundError) just skips this
            // candidate; other errors propagate to the caller.
            return null;
        }
        catch (NoClassDefFoundError cnf)
        {
            return null;
        }
    }

    private String fileToClassName(String file)
    {
        if (file.endsWith(".class") == false)
            throw new IllegalArgumentException(".class file expected'" + file + "'" );
        // Strips ".class" and turns separators into dots, quoting the separator for the regex so a
        // backslash also works; e.g. "a/b/C.class" becomes "a.b.C".
        return file.substring(0,file.length() -".class".length()).replaceAll("\\" + File.separator,".");
    }

    public LinkedList<Class> findPluginClasses()
    {
        LinkedList<Class> plugInClasses = new LinkedList<Class>();
        for (String clsFile : m_ClassFiles)
        {
            String p = null;
            String s = m_PluginsDir + m_RootDir;
            // Maps an absolute class file path back to a class name by removing the plugin or
            // cache prefix. With plugins dir "/h/.tallaVan/plugins/" and root "p1/",
            // "/h/.tallaVan/plugins/p1/a/B.class" becomes "a.B". Files outside both trees are
            // skipped.
            if (clsFile.startsWith(s))
                p = clsFile.substring(s.length());
            else
            {
                s = m_CacheDir + m_RootDir;
                if (clsFile.startsWith(s))
                    p = clsFile.substring(s.length());
            }
            if (p != null)
            {
                Class cls = tryToLoadPlugin(fileToClassName(p));
                if (cls != null)
                    plugInClasses.add(cls);
            }
        }
        for (String jarFile : m_JarFiles)
        {
            try
            {
                // Every class entry of each jar is loaded, so non-plugin classes in the jar are
                // defined in this loader too; a jar that can't be read is reported and skipped.
                ZipFile zip = new ZipFile(new File(jarFile));
                Enumeration zipEntries = zip.entries();
                while (zipEntries.hasMoreElements()) 
                {
                    ZipEntry entry = (ZipEntry)zipEntries.nextElement();
                    String name = entry.getName();
                    if (name.endsWith(".class") == false)
                        continue;
                    // Jar entry names always use '/', so the slashes are turned into dots.
                    Class cls = tryToLoadPlugin(name.substring(0,name.length() - ".class".length()).replace('/', '.'));
                    if (cls != null)
                        plugInClasses.add(cls);
                }
                zip.close();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        return plugInClasses;
    }
}
