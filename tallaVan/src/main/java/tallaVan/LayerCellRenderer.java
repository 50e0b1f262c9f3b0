/*
 * Draws each list entry, a layer name, in that layer's colors. paint looks the name up in the
 * document's shape space, sets background and foreground (swapped when the entry is selected),
 * lets the base adapter draw the entry, and then outlines the cell in white.
 * getListCellRendererComponent also sets the list's tooltip to the entry at that index.
 */
package tallaVan;

import jApp.ListCellRendererAdapter;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.e2.Layer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.swing.JList;

public class LayerCellRenderer extends ListCellRendererAdapter {
	public tallaVanDocument m_Document;
	
	public LayerCellRenderer(tallaVanDocument doc) {
		m_Document = doc;
	}
	 
	@Override
	public void paint(Graphics2D g, Object o, boolean isSelected, boolean cellHasFocus, int index) {
		// The entry must be a String naming a layer; a name with no matching layer gets the
		// adapter's plain painting.
		Layer layer = m_Document.getShapeSpace().getLayer((String)o);
		if (layer != null) {
			Color bg = ColoredImage.colorTransform((Color)ConfigParameters.m_BackgroundColor.getValue());
			// Only the layer's own color passes through colorTransform; the configured foreground
			// is used as stored.
			Color fg = layer.getUseColor()
					? ColoredImage.colorTransform(layer.getColor()) 
							: (Color)ConfigParameters.m_ForegroundColor.getValue();
			
			setBackground(isSelected ? fg : bg);
			setForeground(isSelected ? bg : fg);
		
			super.paint(g, o, isSelected, cellHasFocus, index);
		
			Dimension d = getSize();
			g.setColor(Color.WHITE);
			g.drawRect(0, 0, d.width-1, d.height-1);
		}
		else
			super.paint(g, o, isSelected, cellHasFocus, index);
	}
	
	@Override
	   public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            
            if (index>=0) {
            	list.setToolTipText((String)list.getModel().getElementAt(index));
            }
            
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
       
        }   
}
