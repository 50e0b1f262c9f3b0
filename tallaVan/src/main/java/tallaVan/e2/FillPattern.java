package tallaVan.e2;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.IOException;

/**
 * Base for fill patterns that are painted into shapes and written into draft documents through a
 * lookup table.
 */
public abstract class FillPattern implements Cloneable {
    
    static final long serialVersionUID = 1L;

    /**
     * Configures the Pattern to be drawn in UCS of the given ShapeSpace
     *
     * @param mspace
     */
    public abstract void beInSpace(ShapeSpace mspace);

    /**
     * Fills shape with the pattern
     *
     * @param g the rendering device
     * @param shape the shape to fill the pattern in
     * @param rc the render context
     */
    public abstract void paint(Graphics2D g, Shape shape, RenderContext rc);

    /**
     * @return the Pattern name
     */
    public abstract String getName();

    /**
     * Writes this Pattern into a Json DraftDocumentWriter
     *
     * @param swt the DraftDocumentWriter
     * @throws IOException
     */
    public abstract void write(DraftDocumentWriter swt) throws IOException;

    /**
     * Registers this Pattern with the given writer
     *
     * @param swt the DraftDocumentWriter
     */
    public void updateLUTs(DraftDocumentWriter swt) {
        // Registers the pattern so the writer can refer to it rather than inline it.
        swt.put(this);
    }

    /**
     * Equivalent to getName();
     *
     * @return the Pattern name
     */
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public Object clone() {
        // Cloneable is implemented, so the catch should not run; null is only returned if it does.
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return null;
    }

    /**
     * used to clear all caches, so the next repaint() will construct new ones
     */
    public void clearAllCaches() {
    }
}
