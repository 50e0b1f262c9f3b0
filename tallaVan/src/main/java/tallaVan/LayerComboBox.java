/*
 * Fills a combo box with the document's Layer objects in shape-space order and draws each entry as
 * the layer's name, colored by that layer.
 */
package tallaVan;

import jApp.PartFactory;

import tallaVan.e2.Layer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ListIterator;

import javax.swing.DefaultComboBoxModel;

public class LayerComboBox extends PartFactory.ComboBoxModel {
	tallaVanDocument document;
	public LayerComboBox(tallaVanDocument _document)
	{
		document = _document;
	}
	public void addAllElements(DefaultComboBoxModel m) {
		for(ListIterator i=document.getShapeSpace().getLayers().listIterator();i.hasNext();)
			m.addElement((Layer)i.next());
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(120,18);
	}
	
	public void paint(Graphics2D g, Component c, Object v, boolean isSelected, boolean cellHasFocus) {
		 Dimension dim = c.getSize();

		 g.setColor(c.getBackground());
		 g.fillRect(0,0,dim.width,dim.height);
		 
		 Layer l = (Layer)v;
		 String text = l.getName();
		 FontRenderContext frc = g.getFontRenderContext();
		 LineMetrics lm = c.getFont().getLineMetrics(text,frc);
		 
		 
		 double x = (double)4;
		 // Places the text baseline near the vertical middle: height 18 and ascent 12 give y = (18
		 // + 12) / 2 - 1 = 14.
		 double y = (dim.height + lm.getAscent())/2.0 - 1.0;
		 
		 Color fg = c.getForeground();
		 // The layer's color is used when its use-color flag is set, but an invisible layer is
		 // drawn light gray, overriding it.
		 if (l.getUseColor())
			 fg = l.getColor();
		 if (!l.isVisible())
			 fg = Color.lightGray;
			 
		 
		 g.setColor(fg);
		 g.drawString( text, (float)x, (float)y ); // Draw text at x, y
	
	}

}
