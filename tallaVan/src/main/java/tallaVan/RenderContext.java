/*
 * Bundles the drawing options passed to shape painting: color, selected, active, highlight, layer,
 * printing, a region of interest and a minimum font size. Four shared presets are provided, and
 * configColor rewrites the colors of three of them in place, so every holder of a preset sees the
 * change.
 */
package tallaVan;

import jApp.Rectangle2d;

import tallaVan.e2.Layer;

import java.awt.Color;

public class RenderContext {
	// Constants --------------------------------------------------------------

	public static final RenderContext AS_SELECTED = new RenderContext(Color.red, true, true, true, null, false);
	public static final RenderContext AS_HILITED = new RenderContext(new Color(0xff, 0x80, 0x00), false, true, true,
			null, false);
	public static final RenderContext AS_NORMAL = new RenderContext(null, false, false, false, null, false);
	public static final RenderContext AS_NEW = new RenderContext(null, false, true, false, null, false);

	/**
	 * Both constructors end in the eight-argument one, which assigns every field, so these initial
	 * values are always replaced.
	 */
	public boolean m_Active = true;
	public Color m_Color = null;
	public boolean m_Hilite = true;
	public Layer m_Layer = null;
	public boolean m_Printing = false;
	public boolean m_Selected;

	public Rectangle2d m_RegionOfInterest;

	// Min size for a font to be displayed
	public int m_MinFontSize;

	// Constructors -----------------------------------------------------------

	public RenderContext(Color col, boolean sel, boolean act, boolean hil, Layer layer, boolean prt) {
		// Sets no region of interest and a minimum font size of 0.
		this(col, sel, act, hil, layer, prt, null, 0);
	}

	public RenderContext(Color col, boolean sel, boolean act, boolean hil, Layer layer, boolean prt,
			Rectangle2d regionOfInterest, int minFontSize) {
		m_Color = col;
		m_Active = act;
		m_Hilite = hil;
		m_Layer = layer;
		m_Printing = prt;
		m_Selected = sel;
		m_RegionOfInterest = regionOfInterest;
		m_MinFontSize = minFontSize;

	}  // RenderContext

	// Operations -------------------------------------------------------------

	public static void configColor(Color selColor, Color hiliteColor, Color gridColor, Color boundsColor) {
		// Colors pass through ColoredImage.colorTransform first; AS_NEW shares the selection
		// color, while AS_NORMAL keeps null.
		AS_SELECTED.m_Color = ColoredImage.colorTransform(selColor);
		AS_HILITED.m_Color = ColoredImage.colorTransform(hiliteColor);
		AS_NEW.m_Color = ColoredImage.colorTransform(selColor);
	}

}  // RenderContext
