package tallaVan.dialogs;

import jApp.Application;
import jApp.MultiFilter;

/**
 * File filter for the image files the program can load (fill patterns, background images).
 */
public class ImageFilter extends MultiFilter
{
  public ImageFilter()
  {
    // Extensions include the leading dot, and both .jpg and .jpeg are listed.
    super(Application.I18N("TALLAVAN_IMAGES"), new String[] { ".gif", ".jpg", ".jpeg", ".png" });
  }
}
