package jApp;

import java.awt.Graphics2D;

// A display item that can be painted
public interface Paintable {
	/**
	 * Variants for normal, selected and highlighted display.
	 */
	void paint(Graphics2D g);
	void paintSelected(Graphics2D g);
	void paintHilited(Graphics2D g);
}
