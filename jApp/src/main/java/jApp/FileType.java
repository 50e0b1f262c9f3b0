/*
 * Describes one registered file type: an extension that always starts with a dot, the document
 * class that handles it, permission flags, a description and a MIME type. Flag tests use the bit
 * values defined in FileTypeRegistry, and a single Swing filter built in the constructor shows
 * directories and files whose names end with the extension.
 */
package jApp;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileType
{
  private String   m_FileExtension;
  private String   m_MimeType;
  private Class    m_HandlerClass;
  private int      m_Flags;
  private String   m_Desctiption;
  private FileFilter m_FileFilter;
  
  public String getDescription() { return m_Desctiption; }
  public String getMimeType() { return m_MimeType; }
  public int getFlags() { return m_Flags; }
  public Class getHandler() { return m_HandlerClass; }
  
  
  public FileType(String extension, Class handler, int flags, String perceivedName, String mimeType)
  {
    // "txt" and ".txt" both end up as ".txt".
    if (!(extension.startsWith(".")))
      extension = "." + extension;
    m_FileExtension = extension;
    m_MimeType = mimeType;
    m_HandlerClass = handler;
    m_Flags = flags;
    m_Desctiption = perceivedName;
    
    // Built once per type; its description reads like "*.txt".
    m_FileFilter = new FileFilter() {
	FileType m_FilterFileType = FileType.this;
	
	@Override
	public String getDescription()
	{
	  return ("*" + m_FileExtension);
	}

	@Override
	public boolean accept(File file)
	{
	  // Directories pass so a chooser can still navigate; the suffix test is case-sensitive.
	  if (file.isDirectory()) return true;
	  String name = file.getName();
	  if (name.endsWith(m_FileExtension))
	  {
	    return true;
	  }
	  return false;
	}
	
      };
  }
  
  /**
   * Each test checks one bit, so flags 5 (READ | NATIVE) make isNative and canRead true and
   * canWrite false.
   */
  public boolean isNative() { if ((m_Flags & FileTypeRegistry.NATIVE) != 0) return true; else return false; }
  public boolean canRead()  { if ((m_Flags & FileTypeRegistry.READ  ) != 0) return true; else return false; }
  public boolean canWrite() { if ((m_Flags & FileTypeRegistry.WRITE ) != 0) return true; else return false; } 
  
  public String getExtension() { return m_FileExtension; }
  
  public FileFilter getFileFilter()
  {
    return m_FileFilter;
  }
  
}
