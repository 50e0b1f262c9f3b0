/*
 * Both regenerate variants follow the same steps. They clear to the view background, combine the
 * graphics transform with the view's transform, and have the view draw only the document area that
 * getFullBounds computes from its bounds. They then restore the transform and stamp the elapsed
 * time and free/total heap in kilobytes in small grey text at the top left. The buffered variant
 * holds m_Lock for the whole pass, replaces the VolatileImage when it is missing, flagged,
 * incompatible or the wrong size, and clears m_NeedRegen only when no
 * ConcurrentModificationException occurred. requestRegen sets that flag, repaints directly when
 * there is no background thread, and wakes waiting threads.
 */
package jApp;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.ConcurrentModificationException;

import javax.swing.SwingUtilities;

// Regenerates the drawing of a DocumentView, either into a VolatileImage
// buffer or directly into a given Graphics2D.

class Regenerator implements Runnable
{
  // State
  private boolean reallocate  = false;
  
  private static Runtime m_Runtime = Runtime.getRuntime();
  /**
   * Starts true so the first pass draws. requestRegen sets it again, and a failed pass leaves it
   * true so the caller can retry.
   */
  private boolean         m_NeedRegen = true;
  private boolean         m_Reset    = false;
  private DocumentView    m_View;
  private VolatileImage   m_RegenBuffer;
  private Lock            m_Lock = new Lock();
  private Thread          m_Thread;
  private long            m_Time0;
  private boolean         m_Running = false;
  private static Font     m_SmallFont;
  
  // Construction
  Regenerator(DocumentView v, boolean background)
  {
    // The font is static, so each new Regenerator replaces the one shared by all instances.
    m_SmallFont = new Font("Helvetica", Font.PLAIN, 9);
    m_View = v;
    if (background)
    {
      m_Thread = new Thread(this, "Regenerator");
      // The thread runs one level below the creating thread's priority.
      int priority = m_Thread.getPriority() - 1;
      priority = Math.min(Thread.MAX_PRIORITY, priority);
      m_Thread.setPriority(priority);
      m_Thread.start();
    }
  }

  public synchronized void run()
  {
  }

  // Request regen, return when regeneration is started
  synchronized void requestRegen()
  {
    // With a background thread, waits in one-second slices until m_Running is true; an interrupt
    // is printed and the wait goes on.
    if (m_Thread != null)
    {
      while (!m_Running)
      {
        try
        {
          System.out.println("Waiting for regenerator to start");
          wait(1000);
        } catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
    }
    m_Time0 = System.nanoTime();
    m_NeedRegen = true;
    // Without a background thread the repaint is requested here, on the calling thread.
    if (m_Thread == null)
      requestRepaint();
    notifyAll();
  }

  boolean needRegen()
  {
    return m_NeedRegen;
  }
  private void waitRequest()
  {
    // Stay dormant until asked to work
    try
    {
      // Sleeps only when no request is pending. The caller must hold this object's monitor, as
      // wait requires.
      if (!m_NeedRegen)
        wait();
    } catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }
  
  private void requestRepaint()
  {
    // With a background thread the caller may be off the Swing event thread, so the repaint is
    // posted there; otherwise it is called in place.
    if (m_Thread != null)
    {
      SwingUtilities.invokeLater(
              new Runnable()
              {
                public void run()
                {
                  m_View.repaint();
                 }
              }
            );
    }
    else
      m_View.repaint();
  }

  // Do whatever necessary to generate the VolatileImage.
  // Return true means regen has been done.
  // Return false means regen failed and should be retried
  boolean regenerate()
  {
    boolean ok = true;

    // Held for the whole pass and released after the catch blocks, whether the draw finished or
    // threw an Exception.
    m_Lock.lockAndWait();
    try
    {
      long t0 = System.currentTimeMillis();
      Rectangle r = m_View.getBounds();
      // A view with zero width or height draws nothing, yet the pass still counts as a success and
      // clears the request.
      if (r.width > 0 && r.height > 0)
      {
        int w = r.width;
        int h = r.height;

        // Check for buffer allocation and validation
        boolean rc = m_RegenBuffer == null || reallocate;
        reallocate = false;
        if (!rc)
        {
          int x = m_RegenBuffer.validate(m_View.getGraphicsConfiguration());
          switch (x)
          {
          default:
          case VolatileImage.IMAGE_OK:
            break;
          case VolatileImage.IMAGE_RESTORED:
            break;
          case VolatileImage.IMAGE_INCOMPATIBLE:
            rc = true;
            break;
          }
        }
        // Size check. For example, a view resized from 800x500 to 800x600 makes rc true, and a new
        // 800x600 image is created.
        if (!rc)
          rc = m_RegenBuffer.getWidth() != w
                || m_RegenBuffer.getHeight() != h;
        if (rc)
        {
          m_RegenBuffer = m_View.createVolatileImage(w, h);
        }

        // Initialize buffer to the background color
        Graphics2D g = (Graphics2D) m_RegenBuffer.getGraphics();
        g.setColor(m_View.getViewBackground());
        // Fills twice the buffer size in each direction, starting from the buffer origin.
        g.fillRect(0, 0, m_RegenBuffer.getWidth() * 2, m_RegenBuffer.getHeight() * 2);
       
        // saved is the plain buffer transform, restored before the overlay text so the text is
        // placed in pixels.
        AffineTransform saved = g.getTransform();
        m_View.setViewCanvasHints(g);
        m_View.updateViewTransform();
        AffineTransform vt = m_View.getViewTransform();
        // The device transform comes first, then the view transform, so document coordinates given
        // to regen land on buffer pixels; getFullBounds inverts this same combined transform.
        AffineTransform vt2 = g.getTransform();
        vt2.concatenate(vt);
        g.setTransform(vt2);
        m_View.regen(g, getFullBounds(vt2, m_View));
        long t2 = System.currentTimeMillis();
        g.setTransform(saved);

        g.setFont(m_SmallFont);
        g.setColor(Color.GRAY);
        String txt = "redraw " + (t2 - t0) + " ms" + " / "
                + (m_Runtime.freeMemory() / 1024) + " / "
                + (m_Runtime.totalMemory() / 1024) + " kB"; 
        int s = 1;
        g.drawString(txt, 2 * s, 8 * s);
        
      }
    } catch (ConcurrentModificationException cme)
    {
      System.out.println("REGEN: ConcurrentModificationException");
      ok = false;
    } catch (Exception e)
    {
      e.printStackTrace();
      System.out.println("Regenerator Exception "+e.getMessage());
    }
    m_Lock.release();
    // If regen was done OK, clear the request
    m_NeedRegen = !ok;
    return ok;
  }

  Rectangle2D asRectangle2D(Rectangle r)
  {
    return new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }
  
  /**
   * Maps the view's bounds back through the inverse of t and returns the axis-aligned box around
   * the four corners, so a rotated transform still gives a box covering the whole view. Example: a
   * scale of 2 with bounds (0,0,800,600) gives corners (0,0), (400,0), (400,300) and (0,300), so
   * the result is min (0,0), max (400,300). Returns null when t cannot be inverted, for instance
   * with a zero scale.
   */
  Rectangle2d getFullBounds(AffineTransform t, DocumentView view)
  {
    try
    {
      Rectangle r = view.getBounds(); // t * viewpoint
      t = t.createInverse(); // (t * viewpoint)^-1 == viewpoint^-1 * t^-1
      Point2D p0 = t.transform(new Point2D.Double(r.getMinX(), r.getMinY()), null);
      Point2D p1 = t.transform(new Point2D.Double(r.getMaxX(), r.getMinY()), null);
      Point2D p2 = t.transform(new Point2D.Double(r.getMaxX(), r.getMaxY()), null);
      Point2D p3 = t.transform(new Point2D.Double(r.getMinX(), r.getMaxY()), null);

      double minX, minY, maxX, maxY;
      minX = Math.min(Math.min(p0.getX(), p1.getX()), Math.min(p2.getX(), p3.getX()));
      minY = Math.min(Math.min(p0.getY(), p1.getY()), Math.min(p2.getY(), p3.getY()));
      maxX = Math.max(Math.max(p0.getX(), p1.getX()), Math.max(p2.getX(), p3.getX()));
      maxY = Math.max(Math.max(p0.getY(), p1.getY()), Math.max(p2.getY(), p3.getY()));

      return new Rectangle2d(minX, minY, maxX, maxY);
    } catch (NoninvertibleTransformException e)
    {
      return null;
    }
  }

  void regenerate(Graphics2D g)
  {
    // Display quality settings for the rendering
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                       RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_RENDERING,
                       RenderingHints.VALUE_RENDER_SPEED);
    g.setRenderingHint(RenderingHints.KEY_DITHERING,
                       RenderingHints.VALUE_DITHER_DISABLE);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                       RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                       RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                       RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                       RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
    g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                       RenderingHints.VALUE_COLOR_RENDER_SPEED);
    g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                       RenderingHints.VALUE_STROKE_DEFAULT);

    long t0 = System.nanoTime();
    Rectangle r = m_View.getBounds();
    int h = r.height;
    int w = r.width;
    g.setBackground(m_View.getViewBackground());
    AffineTransform saved = g.getTransform();
    // Clears under an identity transform, so the cleared 2*w by 2*h area is in device pixels
    // whatever transform g arrived with.
    AffineTransform tt = new AffineTransform();
    tt.setToIdentity();
    g.setTransform(tt);
    g.clearRect(0, 0, 2*w, 2*h);
    g.setTransform(saved);
   
    m_View.updateViewTransform();
    AffineTransform vt = m_View.getViewTransform();
    // Same combination as the buffered path, built on whatever transform the caller's g already
    // carries.
    AffineTransform vt2 = g.getTransform();
    vt2.concatenate(vt);
    g.setTransform(vt2);
    m_View.regen(g, getFullBounds(vt2, m_View));
    
      
    long t2 = System.nanoTime();
    g.setTransform(saved);
    g.setFont(m_SmallFont);
    g.setColor(Color.GRAY);
    // Converts nanoseconds to milliseconds with one decimal: integer division by 100000 gives
    // tenths, then /10.0 gives ms. For example, 12,345,678 ns becomes 123 and then 12.3 ms.
    String txt = "redraw " + (t2 - t0)/100000/10.0 + " ms" + " / "
            + (m_Runtime.freeMemory() / 1024) + " / "
            + (m_Runtime.totalMemory() / 1024) + " kB"; 
    int s = 1;
    g.drawString(txt, 2 * s, 8 * s);
  }

}
