/*
 * Draws a one-pixel outline on a button only while it is pressed (dark gray, even if also
 * selected) or selected (red); other components get no outline, but every component keeps a
 * 2-pixel inset on each side.
 */
package jApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.Border;

public class MiniBorder implements Border {

	private static MiniBorder m_Border;
	
	public static MiniBorder getInstance() {
		if (m_Border == null)
			m_Border = new MiniBorder();
		return m_Border;
	}
	
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		boolean selected = false;
		boolean pressed = false;
		if (c instanceof AbstractButton) {
			AbstractButton b = (AbstractButton)c;
			ButtonModel m = b.getModel();
            selected = m.isSelected();
            pressed = m.isPressed();
		} 
		if (selected | pressed) {
			if (pressed)
					g.setColor(Color.darkGray);
			else
				g.setColor(Color.red);
			// One is taken from width and height so the right and bottom edges land inside the
			// component's area.
			g.drawRect(x, y, width-1, height-1);
		}
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(2,2,2,2);
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}
}
