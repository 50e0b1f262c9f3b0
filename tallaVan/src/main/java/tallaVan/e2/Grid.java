/*
 * Describes a rotated, translated square grid. It draws dots at tick intervals across the visible
 * view and snaps points to the nearest cell corner. paint and snap both use the same
 * rotate-then-translate transform built from m_Origin and m_Rotation, so drawing and snapping
 * agree on the grid frame. The public fields are read and set directly by other code. write and
 * parse use matching keys, so a grid round-trips through JSON.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.DraftView;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public final class Grid implements Cloneable, JSONSerializable {

    static final long serialVersionUID = 1L;

    /**
     * Values for m_Kind; the chosen value is stored and serialized with the grid.
     */
    public static final int NORMAL = 0;
    public static final int ISO_LEFT = 1;
    public static final int ISO_RIGHT = 2;
    public static final int ISO_TOP = 3;

    public String m_Name = "New Grid";
    public Color m_Color = Color.red;
    public Point2d m_Origin = new Point2d(0, 0);
    public double m_Rotation = 0;
    /**
     * the size of a grid-cell's edge, in UCS of the associated ShapeSpace
     */
    public double m_Spacing = 2;
    /**
     * the amount of grid-cells that make a tick
     */
    public int m_Ticks = 5;
    /**
     * NORMAL, ISO_LEFT, ISO_RIGHT, ISO_TOP;
     */
    public int m_Kind = NORMAL;
    /**
     * When false, paint draws nothing and snap returns its input unchanged.
     */
    public boolean m_Visible = true;

    public void setOrigin(Point2d origin, double angleDegrees) {
        m_Origin = origin;
        m_Rotation = angleDegrees;
    }

    public Grid() {
    }

    public void setName(String name) {
        m_Name = name;
    }

    public Color getColor() {
        return m_Color;
    }

    @Override
    public String toString() {
        return m_Name;
    }

    public Grid(String name, int kind, Point2d origin, double angle_degrees, double spacing, int ticks, Color color) {
        this(name, kind, origin, angle_degrees,spacing, ticks, color, true);
    }
    
    public Grid(String name, int kind, Point2d origin, double angle_degrees, double spacing, int ticks, Color color, boolean visible) {
        m_Name = name;
        m_Color = color;
        m_Origin = origin;
        m_Rotation = angle_degrees;
        m_Spacing = spacing;
        m_Ticks = ticks;
        m_Kind = kind;
        m_Visible = visible;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * Rotates about (0,0) first and then translates by m_Origin, so grid point (0,0) lands on
     * m_Origin.
     */
    private Transform2d getGridTransform() {
        Transform2d t = TransformFactory.getRotateInstance(m_Rotation);
        t.preConcatenate(TransformFactory.getTranslateInstance(m_Origin.x, m_Origin.y));
        return t;
    }

    public void paint(Graphics2D g, DraftView view, double scale) {
        if (m_Visible == false) {
            return;
        }
        // The view rectangle is taken from pixels into document space and then into grid space, so
        // r1 becomes the visible area's bounding box in grid coordinates.
        final Transform2d tf = getGridTransform();
        final AffineTransform ftf = GeoMath.invert(tf);
        final Transform2d ctr = view.getInverseViewTransform2();

        final Dimension dim = view.getSize();
        Rectangle2D r1, r2;
        r1 = new Rectangle2D.Double(0, 0, dim.width, dim.height);
        r1 = GeoMath.getExtents(r1, ctr);
        r2 = GeoMath.getExtents(r1, ftf);
        r1 = r2;

        // Bounds are rounded outward to whole tick spacings. With spacing 2, ticks 5 and scale 1
        // the step is 10, so x from 23 to 47 becomes left 20, right 50 and w = 3.
        double spacing = m_Spacing * m_Ticks * scale;
        double left = Math.floor(r1.getMinX() / spacing) * spacing;
        double right = Math.ceil(r1.getMaxX() / spacing) * spacing;
        double top = Math.floor(r1.getMinY() / spacing) * spacing;
        double bottom = Math.ceil(r1.getMaxY() / spacing) * spacing;

        AffineTransform oldTransform = g.getTransform();
        g.transform(tf); // transforms current Graphics2D so it draws in WCS

        // grid points are placed in device space with an identity transform
        AffineTransform ttf = g.getTransform();
        g.setTransform(new AffineTransform());
        double length;
        Point2D p1, p2, p3;
        p1 = new Point2D.Double(left, top);
        p1 = ttf.transform(p1, null);
        p2 = new Point2D.Double(left + spacing, top);
        p2 = ttf.transform(p2, null);
        p3 = new Point2D.Double(left, top + spacing);
        p3 = ttf.transform(p3, null);

        // One corner and two step vectors in device pixels are enough to place every dot by
        // repeated addition, without transforming each dot.
        double ox = p1.getX();
        double oy = p1.getY();

        double ux = p2.getX() - ox;
        double uy = p2.getY() - oy;

        double vx = p3.getX() - ox;
        double vy = p3.getY() - oy;
        double x = ox;
        double y = oy;

        int w;
        w = (int) ((right - left) / spacing);
        int h;
        h = (int) ((bottom - top) / spacing);

        length = Math.sqrt(((ux * ux) + (uy * uy)));
        // thin out the points until they are at least 16 pixels apart
        while (length < 16) {
            // Doubling both steps and halving the counts keeps the dots on the same lattice while
            // covering about the same area. For example, a 5 px step becomes 20 px after two
            // passes and w = 12 drops to 3.
            ux *= 2.0;
            uy *= 2.0;
            vx *= 2.0;
            vy *= 2.0;

            w /= 2;
            h /= 2;
            length = Math.sqrt(((ux * ux) + (uy * uy)));
        }

        // Gap counts become dot counts, so w = 3 draws four columns, from left to right inclusive.
        w++;
        h++;
        g.setColor(m_Color);

        double xx, yy;
        for (int Y = 0; Y < h; Y++) {
            xx = x;
            yy = y;

            x += vx;
            y += vy;
            for (int X = 0; X < w; X++) {
                // Each dot is a 1×1 rectangle at truncated pixel coordinates. The row start has
                // already advanced by v before this inner loop walks along u.
                g.fillRect((int) xx, (int) yy, 1, 1);
                xx += ux;
                yy += uy;
            }
        }
        // Restores the caller's transform, which was replaced by the identity above.
        g.setTransform(oldTransform);
    }

    /**
     * finds the grid point nearest to given document point by using a
     * transformation matrix
     *
     * @param p a document point
     * @param scale factor applied to the grid spacing
     * @return the nearest grid point
     */
    public Point2d snap(Point2d p, double scale) {
        // Rounds to the nearest multiple of m_Spacing × scale in the grid frame without using
        // m_Ticks, so points snap to every cell corner, a finer lattice than the dots paint draws.
        // floor(x + half) rounds halves up: with spacing 2, x = 2.9 gives 2, x = 3 gives 4 and x =
        // 3.1 gives 4.
        if (m_Visible == false) {
            return p;
        }
        final Transform2d tf = getGridTransform();
        p = tf.getInverse().transform(p, null);
        double spacing = m_Spacing * scale;
        double hs = 0.5 * spacing;

        p = new Point2d(
                spacing * Math.floor((p.x + hs) / spacing), spacing * Math.floor((p.y + hs) / spacing));
        p = tf.transform(p, null);

        return p;
    }

    public String getName() {
        return m_Name;
    }

    @Override
    public void write(DraftDocumentWriter writer) throws IOException {
        // Keys match those read by parse; vid is written as 1.0, and parse reads it as a long and
        // drops it.
        writer.object();
        writer.key("type").value("grid");
        writer.key("vid").value(1.0);
        writer.key("name").value(m_Name);
        writer.key("color").value(m_Color);
        writer.key("origin").value(m_Origin);
        writer.key("rotation").value(m_Rotation);
        writer.key("spacing").value(m_Spacing);
        writer.key("ticks").value(m_Ticks);
        writer.key("kind").value(m_Kind);
        writer.key("visible").value(m_Visible);
        writer.endObject();
    }

    @Override
    public boolean parse(String keyword, DraftDocumentReader reader) throws IOException {
        // Unknown keys return false and leave every field unchanged.
        boolean handled = true;
        if ("vid".equals(keyword)) {
            reader.parseLong();
        } else if ("name".equals(keyword)) {
            m_Name = reader.parseString();
        } else if ("color".equals(keyword)) {
            m_Color = reader.parseColor();
        } else if ("origin".equals(keyword)) {
            m_Origin = reader.parsePoint2d();
        } else if ("rotation".equals(keyword)) {
            m_Rotation = reader.parseDouble();
        } else if ("spacing".equals(keyword)) {
            m_Spacing = reader.parseDouble();
        } else if ("ticks".equals(keyword)) {
            m_Ticks = reader.parseInt();
        } else if ("kind".equals(keyword)) {
            m_Kind = reader.parseInt();
        } else if ("visible".equals(keyword)) {
            m_Visible = reader.parseBoolean();
        } else {
            handled = false;
        }
        return handled;
    }

}
