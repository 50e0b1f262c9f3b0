package jApp;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Hit testing by rendering: what is painted into getGraphics() lands in a small transparent image
 * covering the (2r+1) pixel square around p, and hitDetected() tells whether anything touched it.
 */
public class HitDetector
{
    private BufferedImage m_Image;
    private Graphics2D m_Graphics;
    private Object m_HitObject;
    private Object m_HitHandle;

    /**
     * @param p the point in view pixels
     * @param t the transform preset on the graphics (world to view, or identity)
     */
    public HitDetector(Point p, int r, Transform2d t)
    {
        m_Image = new BufferedImage(2 * r + 1, 2 * r + 1, BufferedImage.TYPE_INT_ARGB);
        m_Graphics = m_Image.createGraphics();
        // Moves view point p to pixel (r, r), the image centre; e.g. r=2 and p=(10,7) put (10,7)
        // at (2,2) of a 5x5 image.
        m_Graphics.translate(r - p.x, r - p.y);
        m_Graphics.transform(t);
    }

    public Graphics2D getGraphics()
    {
        return m_Graphics;
    }

    /**
     * True if anything was painted on the square since the last call; the square is cleared.
     */
    public boolean hitDetected()
    {
        for (int y = 0; y < m_Image.getHeight(); y++)
            for (int x = 0; x < m_Image.getWidth(); x++)
                if ((m_Image.getRGB(x, y) >>> 24) != 0)
                {
                    // Clearing lets each later paint be tested on its own.
                    Graphics2D g = m_Image.createGraphics();
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(0, 0, m_Image.getWidth(), m_Image.getHeight());
                    g.dispose();
                    return true;
                }
        return false;
    }

    /**
     * Called right after a handle is painted: on a hit, obj and handle are recorded.
     */
    public void hitDetect(Object obj, Object handle)
    {
        // A later hit overwrites an earlier one, so the last hit handle painted wins.
        if (hitDetected())
        {
            m_HitObject = obj;
            m_HitHandle = handle;
        }
    }

    public Object getHitObject()
    {
        return m_HitObject;
    }

    public Object getHitHandle()
    {
        return m_HitHandle;
    }
}
