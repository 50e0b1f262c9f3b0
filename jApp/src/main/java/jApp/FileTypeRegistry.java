/*
 * Keeps registered file types in one static list, so every registry instance sees the same types
 * in registration order. Types can be looked up by handler class, turned into filters that also
 * check a permission flag, or used to create a document. Document creation finds the type by
 * extension suffix, then builds the handler class from that handler's native type.
 */
package jApp;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.filechooser.FileFilter;

public class FileTypeRegistry implements Iterable<FileType>
{
  /**
   * Bit flags meant to be ORed; the four-argument register call uses all three, which is 7.
   */
  public final static int READ   = 1;
  public final static int WRITE  = 2;
  public final static int NATIVE = 4;
  
  private static LinkedList<FileType> m_FileTypes = new LinkedList<FileType>();
  
  public FileType registerFileType(Class handler, String extension, String mimeType, String perceivedName)
  {
    return registerFileType(handler, extension, mimeType, perceivedName, READ | WRITE | NATIVE);
  }
  
  public FileType registerFileType(Class handler, String extension, String mimeType, String perceivedName, int flags)
  {
    FileType type = new FileType(extension,handler,flags,perceivedName,mimeType);   
    m_FileTypes.add(type);
    return type;
  }
  
  /**
   * Returns the extension of the first native type registered, or "" when there is none.
   */
  String getDefaultType()
  {
    for (FileType filetype : m_FileTypes)
    {
      if (filetype.isNative()) 
	return filetype.getExtension();
    }
    return "";
  }
  
  /**
   * type is matched by suffix, so a file name or a bare extension both work. The handler's first
   * native type is instantiated through its no-argument constructor and initialized with that
   * native type, not the matched one: if ".a" is native and ".b" is read-only for the same class,
   * "x.b" creates a document of type ".a". Clearing type means only the first matching extension
   * is tried. The result is null when nothing matches, the handler has no native type, or creation
   * fails.
   */
  Document createDocument(Application app, String type) throws ClassNotFoundException, InstantiationException, IllegalAccessException
  {
    for (FileType registered : m_FileTypes)
    {
      if (type.endsWith(registered.getExtension())) {
	type = "";
	for (FileType match : m_FileTypes)
	{
	  if (match.getHandler() == registered.getHandler()) 
	  {	
	    if (match.isNative())
	    {
	      try
	      {
		Document document = (Document)match.getHandler().newInstance();
	        document.initDocument(app, match);
		return document;
	      } catch (Exception e) {
		e.printStackTrace();
		return null;
	      }
	    }
	  }
	}
      }
    }
    return null;
  }

  /**
   * Holds the type for getDescription and getFileType; subclasses supply accept.
   */
  static abstract class FileTypeFileFilter extends FileFilter
  {
    private FileType m_FileType;
    public FileTypeFileFilter(FileType ft)
    {
      m_FileType = ft;
    }
    
    @Override
    public String getDescription()
    {
      return "*" + m_FileType.getExtension();
    }
    
    public FileType getFileType()
    {
      return m_FileType;
    }
  }
  
  /**
   * A file passes only if its name ends with the extension and the type has the given flag, so a
   * WRITE filter on a read-only type shows only directories.
   */
  public FileTypeFileFilter getFilterFor(final FileType ft, final int flag)
  {
    return new FileTypeFileFilter(ft) {
      
      public boolean accept(File file)
      {
	if (file.isDirectory()) return true;
	String name = file.getName();
	if (name.endsWith(ft.getExtension())) {
	  if ((ft.getFlags() & flag) != 0) return true;
	}
	return false;
      }
    };
  }
  
  /**
   * Matches the exact document class, not subclasses, and returns a new list.
   */
  public static Iterable<FileType> getFileTypes(Document document)
  {
    LinkedList<FileType> lst = new LinkedList<FileType>();
    Class documentClass = document.getClass();
    for (FileType fileType : m_FileTypes)
    {
      if (fileType.getHandler().equals(documentClass)) lst.add(fileType);
    }
    return lst; 
  }

  /**
   * Iterates the shared static list directly.
   */
  @Override
  public Iterator<FileType> iterator()
  {
    return m_FileTypes.iterator();
  }
}
