/*
 * Registers or unregisters the application's file associations with the desktop, picking Windows
 * or Linux steps from the os.name property. register validates its arguments and stores them in
 * fields that every later step reads, so it must run first. On Windows each association becomes a
 * chain of REG commands under HKCR. On Linux the class writes a .desktop file, a shared-mime-info
 * XML file and per-type icons and passes them to xdg-utils commands. If the legacy GNOME
 * directories exist, it also stages .mime, .keys and .applications files through one temporary
 * file that sudo copies into place.
 */
package jApp.jdic;

import jApp.jdic.xdgutils.XDGUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.ImageIcon;

public class AssociationService {
  private String         f_ApplicationID;
  private String         f_ApplicationName;
  private String         f_Description;
  private Class          f_MainClass;
  private String         f_JVMOptions;
  private Class          f_ResourceClass;
  private String         f_ApplicationDir;
  /**
   * This is iterated separately by several steps, so it must yield the same associations every
   * time it is iterated.
   */
  private Iterable<Association>    f_Associations;
  private boolean        f_Install;
  private boolean        f_SystemInstall;
  private String         f_RootPassword=null;
  /**
   * Both strings are set in linuxInstall before any xdg command is built. Each is either empty or
   * ends with a space, so it can be concatenated straight into a command line.
   */
  private String         f_SudoStr=null;
  private String         f_XDGModeStr=null;
  private Shell          f_Shell=new Shell();

  static class FileAssociationException extends Exception {
    FileAssociationException(String message) {
      super(message);
    }
  };

  /**
   * Produces backslash-escaped quotes, e.g. abc becomes \"abc\". This lets a path sit inside a REG
   * /d value that is itself wrapped in quotes.
   */
  private String quotedQuote(String str) {
    return "\\\"" + str + "\\\"";
  }

  private String quote(String str) {
    return "\"" + str + "\"";
  }

  /**
   * Returns the absolute path of the first class path entry. For example, a class path of
   * "app/x.jar:lib/y.jar" on Linux gives the absolute form of "app/x.jar". A single entry with no
   * separator is used whole.
   */
  private String getCodeBase() {
    String codeBase = System.getProperty("java.class.path");
    int i = codeBase.indexOf(File.pathSeparator);
    return (new File(codeBase.substring(0,i<0?codeBase.length():i))).getAbsolutePath();
  }

  /**
   * Cuts at the last file separator, e.g. "/opt/app/x.jar" gives "/opt/app". If there is no
   * separator, the input is returned unchanged.
   */
  private String getAppDir(String codeBase) {
    int i = codeBase.lastIndexOf(File.separator);
    return codeBase.substring(0,i<0?codeBase.length():i);
  }
  
  /**
   * For a system install, uses $GNOMEDIR/share, or /usr/share/gnome when GNOMEDIR is unset. For a
   * user install, uses ~/.gnome regardless of GNOMEDIR.
   */
  private String getGnomeDir() {
    String gnomedir = System.getenv("GNOMEDIR");
    if (f_SystemInstall) {
      if (gnomedir != null) {
        gnomedir = gnomedir + "/share";
      } else {
        gnomedir = "/usr/share/gnome";
      }
    } else {
      gnomedir = System.getProperty("user.home") + "/.gnome";
    }
    return gnomedir;
  }

  /**
   * Runs the command through Shell.sudoExecute, which prefixes "sudo -S" and feeds the root
   * password (possibly null) on stdin. With fail set, a non-zero exit code throws and includes the
   * full command line. Otherwise it returns whether the exit code was zero.
   */
  private boolean sudo(String cmd, boolean fail) throws Exception {
    f_Shell.sudoExecute(cmd, null, f_RootPassword);
    if (fail && f_Shell.getExitCode() != 0) {
      throw new Exception("sudo failure, exit code " + 
                          f_Shell.getExitCode() + 
                          ", command line: " + 
                          f_Shell.getCommand());
    }
    if (f_Shell.getExitCode() == 0) {
      return true;
    }
    return false;
  }

  /**
   * Resource names resolve the way Class.getResourceAsStream does, relative to clss's package
   * unless they start with "/". Data is copied in 10 KB chunks and both streams are always closed.
   * If several IOExceptions occur, the last one recorded (a close failure after a write failure)
   * is the one rethrown.
   */
  public static void copyResourceToFile(Class clss, String resource, File toFile) throws IOException {
    InputStream input = clss.getResourceAsStream(resource);
    if (input == null) throw new IllegalArgumentException("Could not get resource " + 
                                                          resource + 
                                                          " from class " + 
                                                          clss.getName());
    OutputStream output = null;
    IOException ioe = null;
    try {
      output = new FileOutputStream(toFile);
      byte[] b = new byte[10240];
      int n;
      while ((n=input.read(b)) > 0) {
        output.write(b,0,n);
      }      
    } catch (IOException e) {
      ioe = e;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          ioe = e;
        }
      }
      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
          ioe = e;
        }
      }
      if (ioe != null) {
        throw ioe;
      }
    }
  }
  
  /**
   * Writes <appDir>/<appID>.xml in shared-mime-info format, with one mime-type element per
   * association that has a MIME type. The file is written in both modes because xdg-mime uninstall
   * is also given this file.
   */
  void installDotXML() throws Exception {
    System.getProperty("user.home");
    
    File dotXMLFile = new File(f_ApplicationDir + File.separator + f_ApplicationID + ".xml");
    PrintStream out = new PrintStream(new FileOutputStream(dotXMLFile));

    out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    out.println("<mime-info xmlns='http://www.freedesktop.org/standards/shared-mime-info'> ");
    for (Association t : f_Associations) {
      if (t.getMimeType() == null) continue;
      out.println("  <mime-type type=\"" + t.getMimeType() + "\">");
      out.println("    <comment>" + t.getDescription() + "</comment>");
      String magic = t.getMagicPattern();
      // The magic pattern must already be a complete XML fragment, because it is printed without
      // any escaping or wrapping.
      if (magic != null) {
        out.println(magic);
      }
      // The glob matches any name ending in the extension, e.g. ".foo" gives pattern "*.foo".
      out.println("    <glob pattern=\"*" + t.getExtension() + "\"/>");
      out.println("  </mime-type>");
    }
    out.println("</mime-info>");
    out.close();

    if (f_Install) {
      // With a user install this builds "xdg-mime install --mode user --novendor
      // /opt/app/myapp.xml". The trailing space in the mode string separates it from the next
      // token.
      XDGUtils.execute(f_Shell, 
                       f_SudoStr, 
                       "xdg-mime install --mode " + 
                       f_XDGModeStr + 
                       "--novendor " + 
                       dotXMLFile.getAbsolutePath(), 
                       f_RootPassword);
    } else {
      XDGUtils.execute(f_Shell, 
                       f_SudoStr, 
                       "xdg-mime uninstall --mode " + 
                       f_XDGModeStr + 
                       dotXMLFile.getAbsolutePath(), 
                       f_RootPassword);
    }
  }

  /**
   * For a jar code base at /opt/app/x.jar this yields: java <options> -jar "/opt/app/x.jar" -open
   * %F. Otherwise it runs the main class against the whole class path.
   */
  private String getLinuxLaunchCmd() {
    String codeBase = getCodeBase();
    String cmd = "";
    if (codeBase.endsWith(".jar")) {
      cmd = "java " + f_JVMOptions + " -jar " + quote(codeBase); 
    } else {
      cmd = "java " + f_JVMOptions + " -cp " + quote(System.getProperty("java.class.path")) + " " + f_MainClass.getCanonicalName(); 
    }
    // "-open" tells the launched application that the following arguments are files to open.
    cmd = cmd + " -open";
    // %F is replaced by the list of files to open
    cmd = cmd + " %F";
    return cmd;
  }

  /**
   * Joins the non-null MIME types with semicolons, e.g. "text/x-a;text/x-b", as the .desktop
   * MimeType key and the GNOME mime_types entry expect.
   */
  private String getMimeTypesString() {
    String mimetypes = "";
    for (Association t : f_Associations) {
      if (t.getMimeType() == null) continue;
      if (mimetypes.length() > 0) mimetypes += ";" + t.getMimeType(); else mimetypes = t.getMimeType();
    }
    return mimetypes;
  }

  /**
   * Copies the application icon resource "<appID>-app.png" into the application directory so the
   * Icon key can point at a real file. It then writes <appID>.desktop and registers or unregisters
   * it with both the menu and the desktop icon tools. Returns the Exec command it wrote.
   */
  private String installDotDesktop() throws Exception {
    String execCmd = getLinuxLaunchCmd();

    // copy the icon file to a specific location - f_ApplicationDir

    String iconFileName = f_ApplicationID + "-app" + ".png";
    File iconFile = new File(f_ApplicationDir + "/" + iconFileName);
    copyResourceToFile(f_ResourceClass, iconFileName, iconFile);
    
    // make the .desktop file

    File dotDesktopFile = new File(f_ApplicationDir + File.separator + f_ApplicationID + ".desktop");
    PrintStream out = new PrintStream(new FileOutputStream(dotDesktopFile));
    out.println("[Desktop Entry]");
    out.println(" Version=1.0");
    out.println(" Type=Application");
    out.println(" Name=" + f_ApplicationName);
    out.println(" Comment=" + f_Description);
    out.println(" Exec=" + execCmd);
    out.println(" Icon=" + iconFile.getAbsolutePath());
    out.println(" MimeType=" + getMimeTypesString());
    out.close();

    // Menu and desktop icon entries are handled by separate xdg tools, so each mode issues two
    // commands against the same .desktop file.
    if (f_Install) {
      XDGUtils.execute(f_Shell, 
                       f_SudoStr, 
                       "xdg-desktop-menu install --novendor " + 
                       dotDesktopFile.getAbsolutePath(), 
                       f_RootPassword);
      XDGUtils.execute(f_Shell, 
                       f_SudoStr, 
                       "xdg-desktop-icon install --novendor " + 
                       dotDesktopFile.getAbsolutePath(), 
                       f_RootPassword);
    } else {
      XDGUtils.execute(f_Shell, 
                       f_SudoStr, 
                       "xdg-desktop-menu uninstall " + 
                       dotDesktopFile.getAbsolutePath(), 
                       f_RootPassword);
      XDGUtils.execute(f_Shell, 
                       f_SudoStr, 
                       "xdg-desktop-icon uninstall " + 
                       dotDesktopFile.getAbsolutePath(), 
                       f_RootPassword);
    }
    return execCmd;
  }

  /**
   * For each association with a MIME type, copies its document icon out of the resources and
   * registers or unregisters it as a mimetypes icon under the name xdg-icon-resource expects.
   */
  private void installMimeIcons() throws Exception {
    for (Association t : f_Associations) {
      if (t.getMimeType() == null) continue;
      // copy the icon file to a specific location - f_ApplicationDir
      String iconSrcName = f_ApplicationID + "-doc-" + t.getExtension().substring(1) + ".png";
      File iconFile = new File(f_ApplicationDir + File.separator + iconSrcName);
      copyResourceToFile(f_ResourceClass, iconSrcName, iconFile);

      // Icon names replace the slash, e.g. "application/x-foo" becomes "application-x-foo".
      String mimeName = t.getMimeType().replace("/","-");
      ImageIcon icon = new ImageIcon(f_ResourceClass.getResource(iconSrcName));

      // The size is read from the image itself, e.g. a 48-pixel-wide PNG gives "--size 48 ". The
      // trailing space separates it from the path that follows.
      String iconSize = Integer.toString(icon.getIconWidth()) + " ";
      if (f_Install) {
        // xdg-icon-resource install --size 64 myapp.png myapp
        XDGUtils.execute(f_Shell, 
                         f_SudoStr, 
                         "xdg-icon-resource install " + 
                         "--novendor --context mimetypes " + 
                         "--size " + 
                         iconSize + 
                         iconFile.getAbsolutePath() + " " + 
                         mimeName, 
                         f_RootPassword);
      } else {
        XDGUtils.execute(f_Shell, 
                         f_SudoStr, 
                         "xdg-icon-resource uninstall " + 
                         "--context mimetypes " + 
                         "--size " + 
                         iconSize + 
                         iconFile.getAbsolutePath() + " " + 
                         mimeName, 
                         f_RootPassword);
      } 
    }
  }

  /**
   * Writes the legacy GNOME .mime format: each MIME type on its own line followed by a
   * tab-indented "ext:" line, e.g. "ext: foo". The file is then moved into <gnomedir>/mime-info.
   */
  private void installDotMimeFile(String gnomedir) throws Exception {
    File tempFile = getTempFile();
    PrintStream out = new PrintStream(new FileOutputStream(tempFile));

    for (Association t : f_Associations) {
      out.println(t.getMimeType());
      out.print("\text:");
      // substring(1) drops the dot that Association requires.
      if (t.getExtension() != null) {
        out.print(" " + t.getExtension().substring(1));
      }
      out.println();
    }
    out.println();
    out.close();

    File installFile = new File(gnomedir + "/mime-info/" + f_ApplicationID + ".mime");
    installTempFile(tempFile, installFile);        
  }

  /**
   * Every legacy GNOME step stages through this one path. installTempFile deletes it afterwards,
   * so the steps must run one after another.
   */
  private File getTempFile() {
    return (new File(f_ApplicationDir + "/temporary-installation-file"));
  }

  /**
   * Staged files are written as the current user, then copied by sudo because the GNOME target may
   * be root-owned. Any non-zero exit code throws.
   */
  private void installTempFile(File tempFile, File installFile) throws Exception {
    sudo("cp " + tempFile.getAbsolutePath() + " " + installFile.getAbsolutePath(), true);
    sudo("rm " + tempFile.getAbsolutePath(), true);
  }

  /**
   * Installs the application icon into <gnomedir>/pixmaps and returns the installed location for
   * use in the .keys file.
   */
  private File installGnomeIcon(String gnomedir) throws Exception {
    String iconName = f_ApplicationID + "-app" + ".png";
    File tempFile = getTempFile();
    File installIconFile = new File(gnomedir + "/pixmaps/" + iconName);
    copyResourceToFile(f_ResourceClass, iconName, tempFile);
    installTempFile(tempFile, installIconFile);
    return installIconFile;
  }

  private void installDotKeysFile(String gnomedir) throws Exception {
    // The icon goes in first because each .keys entry references its installed path.
    // installGnomeIcon also empties the shared temp path before this method reuses it.
    File iconFile = installGnomeIcon(gnomedir);
    File tempFile = getTempFile();
    PrintStream out = new PrintStream(new FileOutputStream(tempFile));
    for (Association t : f_Associations) {
      if (t.getMimeType() != null) {
        out.println(t.getMimeType());
        out.println("\tdescription=" + f_Description);
        out.println("\ticon_filename=" + iconFile.getAbsolutePath());
        out.println("\tdefault_action_type=application");
        out.println("\tdefault_application_id=" + f_ApplicationID);
        out.println("\tshort_list_application_user_additions="  + f_ApplicationID);
        out.println();
      }
    }
    out.close();
    File installFile = new File(gnomedir + "/mime-info/" + f_ApplicationID + ".keys");
    installTempFile(tempFile, installFile);
  }

  /**
   * Writes the legacy .applications entry that ties the application ID to the launch command and
   * the semicolon-joined MIME types.
   */
  private void installDotApplicationsFile(String gnomedir) throws Exception {
    String execCmd = getLinuxLaunchCmd();
    File tempFile = getTempFile();
    PrintStream out = new PrintStream(new FileOutputStream(tempFile));
    out.println(f_ApplicationID);
    out.println("\tcommand=" + execCmd);
    out.println("\tname=" +f_ApplicationName);
    out.println("\tcan_open_multiple_files=false");
    out.println("\tmime_types=" + getMimeTypesString());
    out.println();
    out.close();
    File installFile = new File(gnomedir + "/application-info/" + f_ApplicationID + ".applications");
    installTempFile(tempFile, installFile);
  }

  /**
   * Requires all four legacy GNOME subdirectories. It reports the first missing one and stops
   * checking at that point.
   */
  private boolean checkGnome(String gnomedir) {
    // check if the old style gnome environment is present
    File f = new File(gnomedir + "/application-registry");
    if (!f.exists()) { System.out.println("missing: " + f.getAbsolutePath()); return false; }
    f = new File(gnomedir + "/application-info");
    if (!f.exists()) { System.out.println("missing: " + f.getAbsolutePath()); return false; }
    f = new File(gnomedir + "/mime-info");
    if (!f.exists()) { System.out.println("missing: " + f.getAbsolutePath()); return false; }
    f = new File(gnomedir + "/pixmaps");
    if (!f.exists()) { System.out.println("missing: " + f.getAbsolutePath()); return false; }
    return true;
  }

  /**
   * Runs the xdg-utils steps in both install and uninstall modes. The legacy GNOME files are only
   * ever copied into place, never removed.
   */
  void linuxInstall() throws Exception {
    try {
      System.out.println("linux install...");
      // Sets the mode and sudo prefix that every xdg command below concatenates. These must be set
      // before the first install step runs.
      f_XDGModeStr = f_SystemInstall ? "system " : "user ";
      f_SudoStr = f_RootPassword != null ? "sudo -S " : "";
      installDotDesktop();
      installDotXML();
      installMimeIcons();
      String gnomedir = getGnomeDir();
      if (checkGnome(gnomedir)) {
        installDotMimeFile(gnomedir);
        installDotKeysFile(gnomedir);
        installDotApplicationsFile(gnomedir);
      } else {
        System.out.println("gnome (old style) installation not performed");
      }
    } finally {
      // "sudo -K" discards sudo's cached credentials. It sits in finally so this happens even when
      // a step throws.
      if (f_RootPassword != null) {
        sudo("-K", true);
      }
    }
  }

  /**
   * Each association maps its extension to the key "<appID>-doc-<ext>", e.g. ".foo" becomes
   * "myapp-doc-foo". In install mode a description, an icon and an open command are then added to
   * that key. In uninstall mode both keys are deleted.
   */
  private void windowsInstall() throws Exception {
    String codeBase = getCodeBase();
    String appDir = f_ApplicationDir;
    String regKey = f_ApplicationID;
    for (Association t : f_Associations) {
      String typeRegKey = regKey + "-doc-" + t.getExtension().substring(1);
      String docIconResource = typeRegKey + ".ico";
      String docIconPath = appDir + File.separator + docIconResource;
      if (f_Install) {
        copyResourceToFile(f_ResourceClass, docIconResource, new File(docIconPath));
        // map the extension to the document type key
        f_Shell.execute("REG ADD HKCR\\" + t.getExtension() + 
                        " /f /v \"\" /t REG_SZ /d " + typeRegKey, 
                        null);
        // Each REG ADD runs only if the previous one exited with zero. A failed step keeps its
        // non-zero exit code, which the check after the branch turns into an exception.
        if (f_Shell.getExitCode() == 0) {
          // document type description
          f_Shell.execute("REG ADD HKCR\\" + typeRegKey + 
                          " /f /v \"\" /t REG_SZ /d " + quote(t.getDescription()), 
                          null);
        }
        if (f_Shell.getExitCode() == 0) {
          // document type icon
          f_Shell.execute("REG ADD HKCR\\" + 
                          typeRegKey + 
                          "\\DefaultIcon /f /v \"\" /t REG_SZ /d " + 
                          quote(docIconPath), 
                          null);
        }
        if (f_Shell.getExitCode() == 0) {
          String runCmd = "";
          // An .exe code base is launched directly. A jar is launched with java -jar, and anything
          // else is launched by main class on the full class path.
          if (codeBase.endsWith(".exe")) {
            runCmd = quotedQuote(codeBase);
          } else if (codeBase.endsWith(".jar")) {
            runCmd = "java " + f_JVMOptions + " -jar " + quotedQuote(codeBase);
          } else {
            runCmd = "java " + f_JVMOptions + " -cp " + quotedQuote(System.getProperty("java.class.path")) + " " + f_MainClass.getCanonicalName();
          }
          // Windows replaces %1 with the opened document's path. The quotedQuote call keeps paths
          // containing spaces together.
          runCmd = runCmd + " -open";
          // command used to open the document
          f_Shell.execute("REG ADD HKCR\\" + typeRegKey + 
                          "\\shell\\open\\command /f /v \"\" /t REG_SZ /d \"" + 
                          runCmd + 
                          " " + 
                          quotedQuote("%1"), 
                          null);
        }
      } else {
        // The type key is deleted first. The extension key is removed only if that deletion
        // succeeded.
        f_Shell.execute("REG DELETE HKCR\\" + typeRegKey + " /f", null);
        if (f_Shell.getExitCode() == 0) {
          f_Shell.execute("REG DELETE HKCR\\" + t.getExtension() + " /f", null);
        }
      }

      // Checks the last command run for this association, so failure stops the loop before any
      // later associations are processed.
      if (f_Shell.getExitCode() != 0) {
        throw new FileAssociationException("Editing registry failed");
      }
    }
  }

  private void assertNotNull(String name, Object arg) {
    if (arg == null) throw new IllegalArgumentException("Argument '" + name + "' must not be null.");
  }

  /**
   * Performs installation or removal as chosen by install. jvmOptions must be non-null even if it
   * is empty, and associations must contain at least one entry. A null rootPassword means sudo is
   * used only for the legacy GNOME copies, without a password.
   */
  public void register(boolean install, boolean systemInstall, String rootPassword, 
                       Class mainClass, String jvmOptions, Class resourceClass, 
                       String applicationID, String name, String description, 
                       String applicationDir, Iterable<Association> associations) throws Exception {

    assertNotNull("mainClass", mainClass);
    assertNotNull("jvmoptions", jvmOptions);
    assertNotNull("resourceClass", resourceClass);
    assertNotNull("applicationID", applicationID);
    assertNotNull("applicationName", name);
    assertNotNull("description", description);
    assertNotNull("associations", associations);
    assertNotNull("applicationDir", applicationDir);
    if (!(new File(applicationDir).exists())) {
      throw new IllegalArgumentException("Argument applicationDir='" + 
                                         applicationDir + 
                                         "' which doens not exist.");
    }
    // Only the first element is checked here, which creates a fresh iterator; the install steps
    // iterate again from the start.
    if (!associations.iterator().hasNext()) {
      throw new IllegalArgumentException("Argument 'associations' cannot be empty.");
    }

    f_Install        = install;
    f_SystemInstall  = systemInstall;
    f_RootPassword   = rootPassword;
    f_MainClass      = mainClass;
    f_JVMOptions     = jvmOptions;
    f_ResourceClass  = resourceClass;
    f_ApplicationID   = applicationID;
    f_ApplicationName = name;
    f_Description    = description;
    f_Associations   = associations;
    f_ApplicationDir = applicationDir;

    // Matching is by substring, e.g. "Windows 10" selects the registry path. Any other OS name
    // does nothing.
    String osname = System.getProperty("os.name").toLowerCase();
    if (osname.indexOf("window") >= 0) {
      windowsInstall();
    }
    if (osname.indexOf("linux") >= 0) {
      linuxInstall();
    }
  }
};
