/*
 * Swing component that paints a fill pattern over the background colour inside its border;
 * setPattern swaps the pattern and repaints.
 */
package tallaVan.dialogs;

import tallaVan.ColoredImage;
import tallaVan.RenderContext;
import tallaVan.e2.FillPattern;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class FillPatternPreviewPanel 
  extends JComponent
{
  private FillPattern pattern;
  
  public void setPattern(FillPattern aPattern)
  {
    pattern = aPattern;
    repaint();
  }
  
  public void paint(Graphics g) 
  {
    super.paint(g);
    Graphics2D graphics2D = (Graphics2D)g;
    if (pattern == null)
    {
      return;
    }
    getSize();
    Insets insets = getInsets();
    Rectangle2D rectangle = getBounds();
    // Moves the rectangle to the insets and shrinks it by them, giving the area inside the border
    // in local coordinates.
    rectangle.setRect(insets.left, 
      insets.top, 
      rectangle.getWidth() - insets.left - insets.right, rectangle.getHeight() - insets.top - insets.bottom);
    graphics2D.setColor(ColoredImage.getBackground());
    graphics2D.fill(rectangle);
    pattern.paint(graphics2D, rectangle, RenderContext.AS_NORMAL);
  }
  
}
