/*
 * Entry point and top-level controller of the application. main reads flags, installs a global F12
 * key hook that opens the Java console, loads the built-in strings, then constructs and runs the
 * application. The constructor loads shortcuts, registration and plugin classes, then records the
 * instance returned by getApplication. setLookAndFeel applies the language file and look and feel,
 * then calls reconfigureAll. reconfigureAll pushes colour and line-width settings into the drawing
 * classes and refreshes every open document's windows and views. The splash and About pages are
 * built by filling placeholders in bundled HTML templates.
 */
package tallaVan;

import com.tallavan.plugin.proxies.ApplicationProxy;

import jApp.Application;
import jApp.Document;
import jApp.DocumentView;
import jApp.MenuAction;
import jApp.PartFactory;
import jApp.SplashScreen;
import jApp.utils.GlobalEventHook;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.dialogs.RegistrationDialog;
import tallaVan.dialogs.ShortcutsDialog;
import tallaVan.e2.LineStyle;
import tallaVan.icons.Icons;
import tallaVan.plugins.PluginManager;
import tallaVan.templates.Templates;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.ListIterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class tallaVanApplication extends Application
{ public static Application m_Application;

  static boolean noconsole=false;
  /**
   * Read by the constructor, so main must set it before constructing the application.
   */
  static boolean developmode=false;

  /**
   * Assigned as the constructor's last step, so getApplication returns null while plugins and
   * dialogs are still being set up.
   */
  private static tallaVanApplication m_TallaVanCAMApplication;

  private ApplicationProxy m_ApplicationProxy;
  private PluginManager m_PluginManager;
  /**
   * Created in the field initializer, which runs before the constructor body.
   */
  public ConfigParameters m_ConfigParameters=new ConfigParameters(this);
  public ShortcutsDialog m_ShortcutsDialog;
  public RegistrationDialog m_Registration;

  private JFileChooser m_FakeFileChooser;
  private JFileChooser m_RealFileChooser;
  private FileDialog m_FileDialog;

  public PluginManager getPluginManager()
   { return m_PluginManager;
   }

  public ApplicationProxy getApplicationProxy()
   { return m_ApplicationProxy;
   }

  public tallaVanApplication(String[] args)
   { super(args);
     ShortcutsDialog.load(this);
     m_Registration = new RegistrationDialog(this);
     // In develop mode, launch opens both the latest file and a new file.
     if (developmode) 
      { m_OnLaunchOpenLatestFile=true;
        m_OnLaunchOpenNewFile=true;
      }
     m_ApplicationProxy = new ApplicationProxy(this);
     m_PluginManager=new PluginManager();
     m_PluginManager.loadPluginClasses();
     m_TallaVanCAMApplication=this;
   } 

  public static tallaVanApplication getApplication()
   { return m_TallaVanCAMApplication;
   }

  /* read the input stream */
  public static String loadString(InputStream in)
   { StringBuffer sb=new StringBuffer();
     BufferedReader dis=null;
     try
      { dis = new BufferedReader(new InputStreamReader(in));
        String s=null;
        while ((s = dis.readLine()) != null)
         { sb.append(s);
           sb.append(System.getProperty("line.separator"));
         }
      }
     catch(FileNotFoundException fnfe)
      { return fnfe.toString();
      }
     catch(IOException ioe)
      { return ioe.toString();
      }
     finally { try { if (dis!=null) dis.close(); } catch(IOException ioe) { return ioe.toString(); } }
     return sb.toString();
   }

  /**
   * Replaces the first "<name>" placeholder in src with that system property; a missing property
   * shows as the text "null". On Windows each backslash is doubled, because replaceFirst treats a
   * backslash in the replacement as an escape, e.g. C:\jdk is passed as C:\\jdk and appears as
   * C:\jdk.
   */
  private static String insertProperty(String src, String s)
   { StringBuffer sb = new StringBuffer();
     sb.append(System.getProperty(s));
     String sep = System.getProperty("file.separator");
     if (sep.equals("\\"))
      { int i=0;
        // Stepping i by 2 skips both the original separator and the one just inserted, so the loop
        // does not double the same backslash again.
        while ((i = sb.indexOf(sep,i)) >= 0) { sb.insert(i,sep); i+=2; }
      }
     return src.replaceFirst("<"+s+">",sb.toString());
   }

  private JFrame setUpSplashAndAbout()
   { String serial;
     if (!m_Registration.checkRegistration())
      { serial = I18N("TALLAVAN_UNREGISTERED__BR__EVALUATION_COPY");
      }
     else
      { serial = RegistrationDialog.getRegisrationValue("whom");
      }  
     String expires = DateFormat.getDateInstance().format(RegistrationDialog.getExpires());
     ImageIcon icon = PartFactory.loadIcon("splash.gif");
     String bodystr = loadString(tallaVanApplication.class.getResourceAsStream("splashtemplate.html"));
     bodystr = bodystr.replaceFirst("<version>", getVersion());
     bodystr = bodystr.replaceFirst("<registered>", serial);
     bodystr = bodystr.replaceFirst("<expires>", expires);
     bodystr = bodystr.replaceFirst("<copyright>", getCopyright().replace("/", "<br>"));
     SplashScreen.flashSplash(1000, icon, bodystr, 150, 80);
     AboutScreen about = new AboutScreen(icon, bodystr, 150, 80);
     bodystr = loadString(tallaVanApplication.class.getResourceAsStream("license.html"));
     about.addPage(I18N("TALLAVAN_LICENSE"), bodystr);
     bodystr = loadString(tallaVanApplication.class.getResourceAsStream("infotemplate.html"));
     bodystr = insertProperty(bodystr, "java.class.path");
     bodystr = insertProperty(bodystr, "java.class.version");
     bodystr = insertProperty(bodystr, "java.home");
     bodystr = insertProperty(bodystr, "java.vendor");
     bodystr = insertProperty(bodystr, "java.version");
     bodystr = insertProperty(bodystr, "java.vm.version");
     bodystr = insertProperty(bodystr, "java.vm.vendor");
     bodystr = insertProperty(bodystr, "java.vm.name");
     // Free heap memory is converted with integer division, e.g. 524288 bytes shows as "512kB".
     bodystr = bodystr.replaceFirst("<freememory>",Long.toString(Runtime.getRuntime().freeMemory() / 1024)+"kB");
     about.addPage(I18N("TALLAVAN_SYS_INFO"), bodystr);
     return about;
   }

  protected void initApplication()
   {
   }

  protected void initialized()
   {
   }

  /**
   * A configured name is matched against the display names of the installed look-and-feels, and
   * the first match is applied. An unknown name leaves the current look and feel in place. With no
   * name configured, the system look and feel is used. Any failure only prints a message.
   */
  private void tryLookAndFeels()
   { // set the look and feel
     String lookfeel = ConfigParameters.m_LookAndFeel.stringValue();
     if (inMacOS())
      {
      } 
     try
      { if (!lookfeel.equals(""))
         { // --- we have have a look and feel in the config file
           UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
           for(int n = 0; n < info.length; n++) 
            { if (lookfeel.equals(info[n].getName()))
               { javax.swing.UIManager.setLookAndFeel(info[n].getClassName());
                 return;
               }
            }
           return; // leave the hard-wired look and feel
         }
        else // --- we have no look and feel in the config file
         { javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
           ConfigParameters.m_LookAndFeel.setValue(lookfeel);
         }
      } catch (Throwable t) { System.out.println(I18N("TALLAVAN_FAILED_TO_SET_LOOK_AND_FEEL")+lookfeel+"'"); }
   }

  /**
   * A language file such as <appdir>/languages/de.properties is loaded over the built-in strings
   * only if it exists. The look and feel, icon class and registration check follow. The shortcuts
   * dialog is built after the strings and look and feel are in place, and reconfigureAll comes
   * last.
   */
  protected void setLookAndFeel()
   { String language = ConfigParameters.m_Language.stringValue();
     String path = getApplicationDirName()+File.separator+"languages"+File.separator+language+".properties";
     File f = new File(path);
     if (f.exists())
      { // only load when it exists
        try
         { loadStrings(new FileInputStream(f)); 
         }
        catch(IOException ignore)
         { ignore.printStackTrace();
         }
      }
     tryLookAndFeels();
     PartFactory.setImageIconClass(Icons.class);
     m_Registration.checkRegistration();
     m_ShortcutsDialog = new ShortcutsDialog(this);
     reconfigureAll();
   }

  /**
   * The About window is built by a field initializer of the action, so the splash flashes once,
   * when the action is created. Each later menu choice only makes the same window visible.
   */
  public Action createAboutMenuAction()
   { return new MenuAction(String.format(I18N("MENU_ITEM_ABOUT"),getShortName()), new KeyStroke[0])
      { Frame aboutwindow = setUpSplashAndAbout();
        public void actionPerformed()
         { aboutwindow.setVisible(true);
         }
      };
   }

  public Action createPreferencesMenuAction()
   { return new MenuAction(I18N("MENU_ITEM_PREFERENCES"), new KeyStroke[0])
      { public void actionPerformed()
         { m_ConfigParameters.showDialog(null);
         }
      };
   }

  /**
   * Global settings are applied first, then each document's shape caches are cleared so glyphs are
   * redrawn with the new colours. Each window is then rebuilt and each view resized. An exception
   * stops the remaining steps and is printed. Every document is assumed to be a tallaVanDocument.
   */
  public void reconfigureAll()
   { try
      { ColoredImage.setUseInverseColor
         ( ConfigParameters.m_InvertColors.booleanValue()
         , (Color)ConfigParameters.m_ForegroundColor.getValue()
         , (Color)ConfigParameters.m_BackgroundColor.getValue()
         );
        LineStyle.setOnepixelWidth(ConfigParameters.m_IgnoreLineWidths.booleanValue());
        DraftView.setUseInverseColor(ConfigParameters.m_InvertColors.booleanValue());
        RenderContext.configColor((Color)(m_ConfigParameters.m_SelectedColor.getValue()),(Color)(m_ConfigParameters.m_HiliteColor.getValue()), null, null);
        Iterator dit = getDocuments().iterator();
        while (dit.hasNext())
         { tallaVanDocument doc = (tallaVanDocument)(dit.next());
           // cause a regeneration of shape glyphs
           doc.getShapeSpace().clearAllCaches();
           // re-create component windows
           ListIterator wit = doc.getWindows().listIterator();
           while (wit.hasNext())
            { DraftWindow window = (DraftWindow)(wit.next());
              window.reconfigWindow();
              // for each window: adjust component sizes
              ListIterator vit = window.getViews().listIterator();
              while (vit.hasNext())
               { DocumentView view = (DocumentView)(vit.next());
                 view.resize();
               }
            }
         }
      }
     catch (Exception ex) { ex.printStackTrace(); }
   }

  protected void installTemplates()
   { installFile(getApplicationFileNameBase()+".patterns", Templates.class.getResourceAsStream("tallaVan.patterns")); 
     installTemplate("ISO-A4.jdwg", Templates.class.getResourceAsStream("ISO-A4.jdwg")); 
     installTemplate("ISO-A3.jdwg", Templates.class.getResourceAsStream("ISO-A3.jdwg")); 
     installTemplate("ISO-A2.jdwg", Templates.class.getResourceAsStream("ISO-A2.jdwg")); 
     installTemplate("ISO-A1.jdwg", Templates.class.getResourceAsStream("ISO-A1.jdwg")); 
     installTemplate("ISO-A0.jdwg", Templates.class.getResourceAsStream("ISO-A0.jdwg")); 
     installTemplate(".performancetest.jdwg", Templates.class.getResourceAsStream("performancetest.jdwg")); 
     // Read once the patterns file is installed, so the first start has patterns too.
     FillPatternsDialog.readPatterns(this);
   }

  protected void openDocuments()
   { super.openDocuments();
   }

  /**
   * Sends System.out and System.err through JavaConsole streams built around the original streams,
   * so the output can be shown in the console window that F12 opens.
   */
  private static void createConsole()
   { PrintStream pso = JavaConsole.createOutStream(System.out);
     System.setOut(pso);
     PrintStream pse = JavaConsole.createErrStream(System.err);
     System.setErr(pse);
   }

  public static void main(String[] args) throws Exception
   { try
      { for (String a : args)
         { if ("-noconsole".equals(a))
            { noconsole=true; }
           if ("-developmode".equals(a))
            { developmode=true; }
         }
         noconsole=true;
        if (!noconsole) createConsole();
        // The hook is initialised before the key listener is added, so the listener is attached to
        // an initialised hook.
        GlobalEventHook.init();
        GlobalEventHook.addKeyListener(new KeyAdapter()
         { public void keyPressed(KeyEvent e) 
            { if (e.getKeyCode() == KeyEvent.VK_F12)  JavaConsole.openConsole(false,true,true);
            }
         });
        // Strings load before the application is constructed, so the constructor can use them.
        Application.loadStrings(tallaVanApplication.class.getResourceAsStream("strings.properties"));
        m_Application=new tallaVanApplication(args);
        // run is called only after construction has finished, so the singleton, plugins and
        // registration are in place.
        m_Application.run();
        GlobalEventHook.init();
      }
     catch (Throwable t) { t.printStackTrace(); }
   }

}
