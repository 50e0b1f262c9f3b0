package tallaVan;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.IndexColorModel;
import java.io.InputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/** 
 *  Stores an image as defined by it's RGB components and applies a color conversion
 *  if necessary for drawing to screen.
 *  
 */
public final
class ColoredImage {

	/**
	 * Whether colors are inverted, set with setUseInverseColor
	 */
	private static boolean m_InvertColors;

	/**
	 * Foreground color, set with setUseInverseColor
	 */
	private static Color m_Foreground = Color.BLACK;

	/**
	 * Background color, set with setUseInverseColor
	 */

	private static Color m_Background = Color.WHITE;

	/**
	 * Stamp will be updated when the color settings are changed
	 */
	private static int m_StampCnt;

	/**
	 * Stamp that is used to detect changes in the color settings
	 */
	private int m_Stamp = -1;

	/**
	 * This is set originally and need not changed
	 */
	private BufferedImage m_OriginalImage;

	/**
	 * Transformed image is updated when necessary
	 */
	private BufferedImage m_TransformedImage;

	/** 
	 * Returns the transformed foreground color.
	 * Notice that every time you reset the color settings with "ColoredImage.setUseInverseColor"
	 * you need to query getForeground again
	 */
	public static Color getForeground() {
		// When inversion is on, each call builds a new Color, so compare colors with equals rather
		// than by reference.
		return colorTransform(m_Foreground);
	}
	
	/** 
	 * Returns the transformed background color.
	 * Notice that every time you reset the color settings with "ColoredImage.setUseInverseColor"
	 * you need to query getBackground again
	 */
	public static Color getBackground() {
		return colorTransform(m_Background);
	}

	
	/** 
	 * public constructor
	 * @param stream stream the image is read from
	 */
	public ColoredImage(InputStream stream) {
		try {
			m_OriginalImage = ImageIO.read(stream);
		} catch (Exception e) {
			throw new IllegalArgumentException("ImageIO.read() from given sream failed.", e);
		}
	}


	/** 
	 * Returns the image transformed according to the current color settings
	 * @return transformed image
	 */
	public BufferedImage getImage() {
		// The initial stamp of -1 never matches the counter, which starts at 0, so the first call
		// always builds the transformed image.
		if (m_Stamp != m_StampCnt) {
			// We have to update our stamp and re-create output image
			m_TransformedImage = colorTransform(m_OriginalImage);
			m_Stamp = m_StampCnt;
		}
		return m_TransformedImage;
	}

	
	public static void setUseInverseColor(boolean bUseInverseColors, Color aForeground, Color aBackground) {
		m_InvertColors = bUseInverseColors;
		m_Foreground = aForeground;
		m_Background = aBackground;
		// Bumping the counter invalidates the cached image of every instance; each one rebuilds
		// lazily on its next getImage call.
		m_StampCnt++;
	}


	/**
	 * perform a color transformation according to setUseInverseColor -method 
	 * 
	 * @param  c
	 * @return transformed Color
	 */
	public static Color colorTransform(Color c) {
	    if (m_InvertColors) {
			// The alpha is dropped and the result is opaque, e.g. (200, 30, 0) becomes (55, 225,
			// 255).
			return new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue());	
		} else {
			return c;
		}
	}


	/**
	 * perform a color transformation according to setUseInverseColor -method 
	 * 
	 * @param  image
	 * @return transformed image
	 */
	public static BufferedImage colorTransform(BufferedImage image) {
		ColorModel colorModel = image.getColorModel();
		if (colorModel instanceof IndexColorModel) {
			// Indexed color model. Do transformations on color map.
			IndexColorModel model = (IndexColorModel) image.getColorModel();
			int mapSize = model.getMapSize();
			byte[] newReds = new byte[mapSize];
			byte[] newGreens = new byte[mapSize];
			byte[] newBlues = new byte[mapSize];
			for (int i = 0; i < mapSize; i++) {
				Color color = new Color(model.getRed(i), model.getGreen(i), model.getBlue(i));

				// Color map indexes 0 and 1 are replaced by the background
				// and foreground colors.

				if (i == 0) {
					color = m_Background;
				}
				if (i == 1) {
					color = m_Foreground;
				}

				// Only entries 0 and 1 can be null, when null colors were passed in; such entries
				// keep the zeroed bytes, i.e. black.
				if (color != null) {
					color = colorTransform(color);
					newReds[i] = (byte) color.getRed();
					newGreens[i] = (byte) color.getGreen();
					newBlues[i] = (byte) color.getBlue();
				}
			}
			int transparentPixel = model.getTransparentPixel();
            // With 8 bits per pixel, the palette can hold at most 256 entries. The original
            // transparent index is kept.
            IndexColorModel transformedColorModel = new IndexColorModel(8, mapSize, newReds, newGreens,	newBlues, transparentPixel);
			// The original raster is reused, so pixel indexes are shared and only the palette
			// differs.
			return new BufferedImage(transformedColorModel, image.getRaster(), image.isAlphaPremultiplied(), new Hashtable());
		} else if (colorModel instanceof ComponentColorModel) {
			// Component color models are returned untransformed.
			return image;
		}
		// Any color model other than indexed or component yields null.
		return null;
	}
}
