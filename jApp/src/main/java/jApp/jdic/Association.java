/*
 * Immutable description of one file type the application handles: its extension, MIME type,
 * optional magic pattern, icon name and text description. The constructor checks these once, and
 * after that they are only read through the getters.
 */
package jApp.jdic;

public class Association {
  private String f_FileExtension;
  private String f_MagicPattern;
  private String f_MimeType;
  private String f_Description;
  private String f_Icon;

  public String getDescription() {return f_Description;}
  public String getMimeType() {return f_MimeType;}
  public String getMagicPattern() {return f_MagicPattern;}
  public String getExtension() {return f_FileExtension;}
  public String getIcon() {return f_Icon;}

  /**
   * The extension must include its leading dot, e.g. ".foo". mimeType, description and icon must
   * be non-null, or IllegalArgumentException is thrown. magic is the only argument that may be
   * null; AssociationService writes it verbatim into the shared-mime-info XML when it is present.
   */
  public Association(String extension, String mimeType, String magic, String icon, String description) {
    super();

    if (!extension.startsWith(".")) throw new IllegalArgumentException("File type extension ('" + 
                                                                       extension + 
                                                                       "')" +
                                                                       "should start with a '.'");
    if (mimeType == null) throw new IllegalArgumentException("Argument 'mimeType' must not be null");
    if (description == null) throw new IllegalArgumentException("Argument 'description' must not be null");
    if (icon == null) throw new IllegalArgumentException("Argument 'icon' must not be null");

    f_FileExtension = extension; 
    f_MimeType = mimeType;
    f_Description = description;
    f_MagicPattern = magic;
    f_Icon = icon;
  }

};
