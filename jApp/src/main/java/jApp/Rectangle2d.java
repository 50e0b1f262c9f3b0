/*
 * Axis-aligned rectangle of doubles kept as a minimum corner (x1, y1) and a maximum corner (x2,
 * y2), converted to and from java.awt Rectangle2D.Double and grown by union with points or
 * rectangles. The corner constructors sort their inputs, so x1 <= x2 and y1 <= y2. A rectangle is
 * empty only when a minimum exceeds its maximum, and union builds a new rectangle where this one
 * must grow.
 */
package jApp;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

  public class Rectangle2d  implements Serializable
  {
    static final long serialVersionUID = 1;
    public double x1;
    public double y1;
    public double x2;
    public double y2;

    public Point2d getP1()  { return new Point2d(x1, y1); }
    public Point2d getP2()  { return new Point2d(x2, y2); }

    public Rectangle2d (Rectangle2d r)
    {
      x1 = r.x1;
      y1 = r.y1;
      x2 = r.x2;
      y2 = r.y2;
    }
    
    public Rectangle2D.Double asRectangle2D()
    {
      // An empty rectangle keeps its origin but gets zero size, so Rectangle2D never receives a
      // negative width.
      if (empty())
        return new Rectangle2D.Double(x1, y1, 0, 0);
      return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
    }

    public Rectangle2d (Rectangle2D r) 
    {
      x1 = r.getX();
      y1 = r.getY();
      // A Rectangle2D with negative width yields x2 below x1, so the result counts as empty.
      x2 = x1 + r.getWidth();
      y2 = y1 + r.getHeight();
    }
    
    /**
     * Holds no point: x2 and y2 lie just below x1 and y1, so the size stays zero, until a union
     * adds one.
     */
    public Rectangle2d ()
    {
      // With x1 and y1 left at 0, x1 > x2 holds, so empty() returns true.
      x2 = y2 = -Double.MIN_VALUE;
    }
    public Rectangle2d (double x1, double y1, double x2, double y2)
    {
      this.x1 = Math.min(x1, x2);
      this.y1 = Math.min(y1, y2);
      this.x2 = Math.max(x1, x2);
      this.y2 = Math.max(y1, y2);
    }

    public Rectangle2d (Point2d p1, Point2d p2)
    {
      x1 = Math.min(p1.x, p2.x);
      y1 = Math.min(p1.y, p2.y);
      x2 = Math.max(p1.x, p2.x);
      y2 = Math.max(p1.y, p2.y);
    }
    
    @Override
    public String toString()
    {
      return "[ "+(new Point2d(x1, y1))+" , "+(new Point2d(x2, y2))+" ]";
    }

    public boolean empty()
    {
      // Equal bounds are not empty: a single point gives a zero-size rectangle that still counts.
      if (x1 > x2 || y1 > y2)
        return true;
      return false;
    }

    public double getX()
    {
      return x1;
    }
    
    public double getY()
    {
      return y1;
    }
    
    public double getWidth()
    {
      return x2 - x1;
    }
    
    public double getHeight()
    {
      return  y2 - y1;
    }
    
    public Rectangle2d union (double x, double y)
    {
      // From an empty rectangle the result is just the point, so the placeholder corners never
      // stretch the box.
      if (empty())
        return new Rectangle2d(x, y, x, y);
      return new Rectangle2d( Math.min(x1, x), 
                              Math.min(y1, y), 
                              Math.max(x2, x), 
                              Math.max(y2, y) 
                            );
    }

    public Rectangle2d union (Point2d p)
    {
      double x = p.x; 
      double y = p.y;
      if (empty())
        return new Rectangle2d(x, y, x, y);
      return new Rectangle2d( Math.min(x1, x), 
                              Math.min(y1, y), 
                              Math.max(x2, x), 
                              Math.max(y2, y) 
                            );
    }

    public Rectangle2d union (Rectangle2d r)
    {
      // Null or empty operands are skipped, and the other rectangle is returned itself, not
      // copied.
      if (r == null)
        return this;
      if (empty())
        return r;
      if (r.empty())
        return this;
      return new Rectangle2d( Math.min(x1, r.x1), 
                              Math.min(y1, r.y1), 
                              Math.max(x2, r.x2), 
                              Math.max(y2, r.y2) 
                            );
    }

  }
