/*
 * Looks up tooltip texts in the tallaVan.ToolTips resource bundle, returning a placeholder message
 * instead of throwing when a key is absent. It can also render every bundle entry as a PNG under
 * ./tooltips/, drawn as a pale yellow box with a black one-pixel frame.
 */
package tallaVan;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

public class ToolTips
{ static ResourceBundle tips = ResourceBundle.getBundle("tallaVan.ToolTips");

  static String getToolTip(String key)
   { if (tips == null) return "ResouceBundle failed to load.";
     try
      { return tips.getString(key);
      }
     catch (MissingResourceException e)
      { return "Missign text, key='"+key+"'";
      }
   }

  /**
   * Prints each key with its text to standard output and writes one image per entry. File names
   * come from the text, not the key, so two keys with the same text write the same file.
   */
  public static void writeOutToolTips()
   { Enumeration en = tips.getKeys();
     while (en.hasMoreElements())
      { String key = (String)en.nextElement();
        String tip = tips.getString(key);
        System.out.println(key+" "+tip);
        writeOutToolTip(tip);
      }
   }

  private static void writeOutToolTip(String tiptext)
   { int gutter = 1;
     int borderw = 1;
     int paddingw = 2;
     int textsize = 11;
     // Image height is borders plus padding plus font size, minus one: 1*2 + 2*2 + 11 - 1 = 16
     // pixels.
     int maxheight = borderw*2+paddingw*2+textsize-1;
     File f = new File("./tooltips/");
     f.mkdirs();
     // remove spaces and slashes in filenames
     String name = tiptext;
     while (name.indexOf(" ") >= 0)
      { name = name.replace(" ",""); }
     while (name.indexOf("/") >= 0)
      { name = name.replace("/",""); }
     String filename = f.getAbsolutePath()+File.separator+name+".png";
     java.awt.Font font = new java.awt.Font("Lucida Grande", Font.PLAIN, textsize);
     // determine size of text
     java.awt.Graphics2D calcg2 = (Graphics2D)(new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB)).getGraphics();
     DraftView.setQualityHints(calcg2);
     calcg2.setFont(font);
     // Width adds both borders, both paddings and the gutter to the text width, i.e. text width +
     // 7 pixels.
     int tiptextlen = calcg2.getFontMetrics().stringWidth(tiptext)+borderw*2+paddingw*2+gutter;
     // create an image capable of holding the text
     BufferedImage image = new BufferedImage(tiptextlen, maxheight, BufferedImage.TYPE_INT_ARGB);
     java.awt.Graphics2D g2 = (Graphics2D)(image.getGraphics());
     DraftView.setQualityHints(g2);
     // paint bacground
     g2.setColor(new Color(0xffffc1));
     g2.fillRect(0,0,tiptextlen,maxheight);
     // paint frame arount image
     g2.setColor(Color.black);
     // The frame is drawn one pixel in from the right and bottom edges because drawRect covers
     // width+1 by height+1 pixels.
     g2.drawRect(0,0,tiptextlen-1,maxheight-1);
     // paint the text
     g2.setFont(font);
     // The text starts at x = 1+2+1 = 4, and its baseline is at y = 1+2+11-2 = 12 within the
     // 16-pixel height.
     g2.drawString(tiptext, borderw+paddingw+gutter, borderw+paddingw+textsize-2);
     // write the filw
     try {ImageIO.write(image,"png",new File(filename));} catch (IOException ioe) { ioe.printStackTrace(); }
   }
}
