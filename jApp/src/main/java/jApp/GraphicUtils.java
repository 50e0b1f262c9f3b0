package jApp;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * Shared paints: thin diagonal hatches on a transparent ground, laid over the drawing to mark
 * selected objects (black) or objects a click would deselect (white).
 */
public class GraphicUtils {

    public static final Paint BLACK_HATCH_PAINT = createHatch(Color.black);
    public static final Paint WHITE_HATCH_PAINT = createHatch(Color.white);

    private static Paint createHatch(Color color) {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        // Sets pixels (0,3), (1,2), (2,1) and (3,0); tiled every 4 pixels they join into unbroken
        // diagonal lines.
        for (int i = 0; i < 4; i++)
            image.setRGB(i, 3 - i, color.getRGB());
        return new TexturePaint(image, new Rectangle(0, 0, 4, 4));
    }
}
