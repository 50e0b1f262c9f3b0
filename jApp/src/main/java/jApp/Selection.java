/*
 * A set of selected items of type T that can be iterated and edited, painted as a whole or per
 * item under a given transform, and watched through change listeners. Its contents are copied out
 * with getSelected and put back with restoreSelection.
 */
package jApp;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;

public interface Selection<T> extends Iterable<T>
{
  public boolean isEmpty();
 
  public void  paint(Graphics2D g);
  
  public void paint(Graphics2D g, AffineTransform tf, T obj, boolean selected);
  
  public void  clear();
  
  public boolean contains(final T x);
  
  public void add(final T x);
 
  public void remove(final T x);
  
  public void addChangeListener(ChangeListener listener);
  
  public void removeChangeListener(ChangeListener listener);
  
  public void fireSelectionChangedEvent();
  
  public void addItemsToRightClick(JPopupMenu popupMenu);
  
  public abstract List<T>  getSelected();
  
  public abstract void  restoreSelection(List<T> list);

}
