/*
 * An item that supplies its outline, paints itself, and adds its own right-click menu entries.
 */
package jApp;

import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.JPopupMenu;

public interface Selectable 
{
  
  public Shape  getOutline();
  public void   paint(Graphics2D g);
  public void   addItemsToRightClick(Document doc, JPopupMenu popupMenu);
  
}
