/*
 * Keeps selected items in insertion order without duplicates and paints them as hatched outlines.
 * The whole-selection paint works in device pixels: it maps each outline through the current
 * transform, fills it with the black hatch, and draws one dashed rectangle around the union of
 * their bounds. The per-item paint fills with the black or white hatch according to the selected
 * flag. getSelected and restoreSelection copy items out and back in through iterator and add.
 */
package jApp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class SimpleSelection<T extends Selectable> 
       extends AbstractSelection<T> 
{
  
  private LinkedList<Selectable> m_Selected;
  /**
   * Zero width gives the thinnest line the device can draw; the dash pattern is 2 on, 2 off.
   */
  private static BasicStroke  m_OutlineStroke = new BasicStroke(0, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0, new float[]{2, 2}, 0 );

  public SimpleSelection()
  {
    m_Selected = new LinkedList<Selectable>();
  }
  
  @Override
  public void addItemsToRightClick(JPopupMenu popupMenu)
  {
  }
  
  
  
  public boolean isEmpty()
  {
    if (m_Selected.size() == 0)
      return true;
    return false;
  }
  
  public int size() 
  { 
    return m_Selected.size(); 
  }
  
  @Override
  public void add(Selectable x)
  {
    // Duplicates are found with equals in a linear scan, so add is O(n) and an item already
    // present keeps its place.
    if (m_Selected.contains(x))
      return;
    m_Selected.add(x);
  }
  
  @Override
  public void remove(Selectable x)
  {
    m_Selected.remove(x);
  }
  
  @Override
  public boolean contains(Selectable x)
  {
    return m_Selected.contains(x);
  }
 
  @Override
  public void clear()
  {
    m_Selected.clear();
  }
  

  @SuppressWarnings("all")
  public ListIterator iterator() 
  { 
    // The iterator walks the live list, so removing through it removes from the selection.
    return m_Selected.listIterator();  
  }
  
  public Selectable get(int index)
  {
    return m_Selected.get(index);
  }
  
  protected void setOutlineStroke(Graphics2D g)
  {
    g.setColor(Color.BLACK);
    g.setStroke(m_OutlineStroke);
   }
 
  @Override
  public void paint(Graphics2D g)
  {
    Rectangle2D r = null;

    AffineTransform tm = g.getTransform();
    // An identity transform keeps the hatch and the dashed rectangle in pixels rather than scaled
    // with the view; the original transform is restored at the end.
    g.setTransform(new AffineTransform());
    for(Selectable obj : m_Selected)
    {
      Shape ol = tm.createTransformedShape(obj.getOutline());
      Rectangle2D olb = ol.getBounds2D();
      if (r == null)
        r = olb;
      else
        Rectangle2D.union(r, olb, r);
      g.setPaint(getHatchPaint());
      g.fill(ol);
    }
    // An empty selection draws nothing.
    if (r != null)
    {
      setOutlineStroke(g);
      g.draw(r);
    }
    g.setTransform(tm);
  }
  
  @Override
  public void paint(Graphics2D g, AffineTransform tf, T obj, boolean selected)
  {
    
      // Applies tf on top of g's current transform, which is left unchanged.
      Shape ol = tf.createTransformedShape(obj.getOutline());
      g.setPaint(selected?getHatchPaint():getEraseHatchPaint());
      g.fill(ol);
  }
  
  protected Paint getHatchPaint()
  {
    return GraphicUtils.BLACK_HATCH_PAINT;
  }
  
  protected Paint getEraseHatchPaint()
  {
    return GraphicUtils.WHITE_HATCH_PAINT;
  }

  
  public void  restoreSelection(List<T> list)
  {
    // Clearing first and re-adding through add drops any duplicates in list.
    clear();
    for(T obj : list)
    {
      add(obj);
    }
  }
  
  public List<T>  getSelected()
  {
    LinkedList<T>  list = new LinkedList<>();
    for(T obj: this)
    {
      list.add(obj);
    }
    return list;
  }

}
