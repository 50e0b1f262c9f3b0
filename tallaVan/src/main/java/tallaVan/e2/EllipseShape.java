/*
 * Models an ellipse as a centre point plus two radius vectors measured from it, and turns that
 * into a Java2D outline, editing handles, snap points and JSON. getShape builds the outline by
 * mapping a unit circle through scale, shear, rotation and translation. cacheIt strokes that
 * outline with the line style, and addPath appends it to a caller's path. The mutators (set,
 * setHandles, transform and the property accessors) replace the points and then call shapeChanged.
 * write and parse use the same key names, so a written ellipse can be read back.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.ColoredImage;
import tallaVan.PropertiesPanel;
import tallaVan.commands.SnapMode;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;

public final class EllipseShape extends PrimitiveShape implements AreaBoundaryInterface, JSONSerializable {

    static final long serialVersionUID = 1L;

    /**
     * Absolute centre position; both radius vectors are offsets from it, so handles and snap
     * points are m_Center plus or minus a vector.
     */
    private Point2d m_Center = new Point2d();
    /**
     * First radius vector. The outline is the set of points centre + a·cos t + b·sin t, so a and b
     * are conjugate semi-diameters and need not be perpendicular.
     */
    private Point2d m_RadiusA = new Point2d();
    private Point2d m_RadiusB = new Point2d();

    public EllipseShape() {
    }

    @Override
    public void validateAfterConversion() {
        super.validateAfterConversion();
        validate(m_Center);
        validate(m_RadiusA);
        validate(m_RadiusB);
    }

    /**
     * Stores the given objects as they are, without copying, so later changes to those objects
     * change this ellipse. The replacement is bracketed by aboutToChange and hasChanged.
     */
    public void set(Point2d center, Point2d radiusa, Point2d radiusb) {
        aboutToChange();
        m_Center = center;
        m_RadiusA = radiusa;
        m_RadiusB = radiusb;
        shapeChanged();
        hasChanged();
    }

    @Override
    public boolean parse(String keyword, DraftDocumentReader reader) throws IOException {
        // Reads one keyword's value into the matching field, using the keys that write emits; the
        // vid value is read and discarded.
        boolean handled = true;
        if ("vid".equals(keyword)) {
            reader.parseLong();
        } else if ("layer".equals(keyword)) {
            m_Layer = reader.parseLayerRef();
        } else if ("linestyle".equals(keyword)) {
            m_LineStyle = reader.parseLineStyleRef();
        } else if ("center".equals(keyword)) {
            m_Center = reader.parsePoint2d();
        } else if ("radiusa".equals(keyword)) {
            m_RadiusA = reader.parsePoint2d();
        } else if ("radiusb".equals(keyword)) {
            m_RadiusB = reader.parsePoint2d();
        } else if ("arc".equals(keyword)) {
            handled = false;
        }
        return handled;
    }

    /**
     * Approximates centre + ra·cos t + rb·sin t with 64 chords, starting at t = 0 and stepping by
     * sweep/64. Instead of calling cos and sin for every point, (x, y) is rotated by the fixed
     * step each pass using the angle-addition formulas. The loop visits 65 points. Because i
     * starts at -1, the first pass only records the start point and each later pass closes one
     * chord. For a sweep of 2π the step is π/32, and the last point returns to centre + ra.
     */
    public static GeoMath.Line[] ellipseAsLineSegments(Point2d center, Point2d ra, Point2d rb, double startAngleRadians, double sweepAngleRadians) {
        int segmentCount = 64;
        GeoMath.Line[] array = new GeoMath.Line[segmentCount];
        Point2d point, last = null;
        int i = -1;
        Point2d dir = null;
        double x = 1.0;
        double y = 0.0;
        double dx = Math.cos(sweepAngleRadians / (double) segmentCount);
        double dy = Math.sin(sweepAngleRadians / (double) segmentCount);
        do {
            point = (center.add(ra.scale(x))).add(rb.scale(y));
            double tmp = (x * dx) - (y * dy);
            y = (x * dy) + (y * dx);
            x = tmp;
            if (i >= 0) {
                array[i] = new GeoMath.Line(last, point);
            }
            last = point;
        } while (++i < segmentCount);
        return array;
    }

    @Override
    public void validate(ShapeSpace mspace) {
        super.validate(mspace);
        Assert.VALIDATE(m_Center);
    }

    @Override
    public String getInfo(tallaVanDocument doc, boolean full) {
        // The full form lists the centre, then each radius length and twice that length as a
        // diameter, one per line after the superclass text. The short form is "R", the two radius
        // lengths separated by " / ", then the unit name.
        if (full) {
            StringBuilder buf = new StringBuilder();
            buf.append(super.getInfo(doc, full));
            buf.append("Center  ").append(formatPosition(doc, m_Center)).append("\n");
            buf.append("Radius A ").append(formatLength(doc, m_RadiusA.length())).append("\n");
            buf.append("Diameter A  ").append(formatLength(doc, 2 * m_RadiusA.length())).append("\n");
            buf.append("Radius B ").append(formatLength(doc, m_RadiusB.length())).append("\n");
            buf.append("Diameter B  ").append(formatLength(doc, 2 * m_RadiusB.length())).append("\n");
            return buf.toString();
        } else {
            return "R " + formatLength(doc, m_RadiusA.length()) + " / "
                    + formatLength(doc, m_RadiusB.length()) + " "
                    + getUnitName(doc);
        }
    }

    @Override
    public Object clone() {
        // Replaces the copied point references with new Point2d copies, so changes to the clone's
        // points do not reach this shape.
        EllipseShape clone = (EllipseShape) super.clone();
        clone.m_Center = new Point2d(m_Center);
        clone.m_RadiusA = new Point2d(m_RadiusA);
        clone.m_RadiusB = new Point2d(m_RadiusB);
        return clone;
    }

    public Point2d getCenter() {
        return m_Center;
    }

    public EllipseShape(LineStyle lstyle) {
        super(lstyle);
        shapeChanged();
    }

    public EllipseShape(LineStyle lstyle, Point2d centre, Point2d radiusa, Point2d radiusb) {
        super(lstyle);
        m_Center = centre;
        m_RadiusA = radiusa;
        m_RadiusB = radiusb;
        shapeChanged();
    }

    @Override
    public Point2d[] getHandles(CoordinateSystem cs) {
        // The handle order is fixed and matched by setHandles: 0 is the centre, 1 and 2 are the
        // tips of a and b, and 3 and 4 are the opposite tips. Handle 0 is the live field object;
        // the other handles are new points.
        Point2d[] snaps = new Point2d[5];
        snaps[0] = m_Center;
        snaps[1] = m_Center.add(m_RadiusA);
        snaps[2] = m_Center.add(m_RadiusB);
        snaps[3] = m_Center.substract(m_RadiusA);
        snaps[4] = m_Center.substract(m_RadiusB);
        return snaps;
    }

    @Override
    public Point2d snapToPoint(SnapMode snap, Point2d position, CoordinateSystem cs, boolean precise, ColoredImage img[]) {
        Point2d[] pts;

        // Candidates are converted to the user coordinate system before the one nearest to
        // position is chosen. Only centre and end snapping are handled; any other mode throws.
        switch (snap) {
            case SNAP_TO_CENTER: {
                pts = new Point2d[1];
                pts[0] = cs.toUCS(m_Center);
            }
            break;
            case SNAP_TO_END: {
                pts = new Point2d[4];
                pts[0] = cs.toUCS(m_Center.add(m_RadiusA));
                pts[1] = cs.toUCS(m_Center.add(m_RadiusB));
                pts[2] = cs.toUCS(m_Center.substract(m_RadiusA));
                pts[3] = cs.toUCS(m_Center.substract(m_RadiusB));
            }
            break;
            default:
                throw new RuntimeException("UNIMPLEMENTED SnapMode");
        }

        return GeoMath.findNearest(position, pts);
    }

    @Override
    public void setHandles(Point2d[] snaps, int index) {
        aboutToChange();
        // Positive tips store handle − centre and opposite tips store centre − handle, so dragging
        // either end of an axis rewrites the same vector while the centre stays fixed. For
        // example, centre (1,1) with handle 3 dragged to (-3,1) gives a = (4,0). Index -1 moves
        // the centre like index 0.
        switch (index) {
            case 0:
                m_Center = snaps[0];
                break;
            case 1:
                m_RadiusA = snaps[1].substract(m_Center);
                break;
            case 2:
                m_RadiusB = snaps[2].substract(m_Center);
                break;
            case 3:
                m_RadiusA = m_Center.substract(snaps[3]);
                break;
            case 4:
                m_RadiusB = m_Center.substract(snaps[4]);
                break;
            case -1:
                m_Center = snaps[0];
                break;
            default:
                break;
        }
        hasChanged();
        shapeChanged();
    }

    @Override
    public Shape getShape() {
        // Maps the unit circle so that (1,0) lands on centre + a. (0,1) lands on centre + b when b
        // lies on the positive side of a, and on centre − b otherwise; either way the result is
        // the same curve. For a = (3,0), b = (0,2) and centre (1,1) there is no rotation or shear
        // and the scale is (3,2), giving a 6 by 4 ellipse around (1,1).
        double r, ax, ay;
        ax = m_RadiusA.x;
        ay = m_RadiusA.y;
        r = m_RadiusA.length();
        if (r == 0.0) {
            r = Double.MIN_NORMAL;
        }
        // ax and ay become the unit direction of a. A zero length is replaced by the smallest
        // normal double to avoid dividing by zero, and a non-finite result falls back to the x
        // axis.
        ax /= r;
        ay /= r;
        if (Double.isInfinite(ax) || Double.isNaN(ax) || Double.isInfinite(ay) || Double.isNaN(ay)) {
            ax = 1.0;
            ay = 0.0;
        }
        // at1 rotates the x axis onto a. at2 is its transpose, the inverse rotation, which
        // expresses b in a frame where a lies along x.
        AffineTransform at1 = new AffineTransform(ax, ay, -ay, ax, 0, 0);
        AffineTransform at2 = new AffineTransform(ax, -ay, ay, ax, 0, 0);

        // at2 transforms radius_b in-ellipse
        r = m_RadiusA.length();
        Point2D dst = at2.transform(m_RadiusB.asPoint2D(), null);
        // In that frame, b's y is its height off the a axis, and x/y is the shear that slides the
        // circle's top point onto b. abs keeps the scale positive; when b lies below a, this only
        // reverses the direction in which the curve is traced.
        ay = Math.abs(dst.getY());
        ax = dst.getX() / dst.getY();

        // Clamping keeps both scale factors nonzero and finite. A non-finite shear, which arises
        // when b is parallel to a, becomes 0.
        if (r == 0 || Double.isInfinite(r) || Double.isNaN(r)) {
            r = Double.MIN_NORMAL;
        }
        if (ay == 0 || Double.isInfinite(ay) || Double.isNaN(ay)) {
            ay = Double.MIN_NORMAL;
        }
        if (Double.isInfinite(ax) || Double.isNaN(ax)) {
            ax = 0;
        }

        Shape src = new Ellipse2D.Double(-1, -1, 2, 2);
        AffineTransform at = new AffineTransform();

        // preConcatenate applies each new step after the earlier ones, so points are scaled first,
        // then sheared, rotated and translated last.
        at.preConcatenate(AffineTransform.getScaleInstance(r, ay));
        at.preConcatenate(AffineTransform.getShearInstance(ax, 0));
        at.preConcatenate(at1);
        at.preConcatenate(AffineTransform.getTranslateInstance(m_Center.x, m_Center.y));

        // The transformed path is copied into a GeneralPath because an Ellipse2D can only describe
        // an axis-aligned ellipse.
        final GeneralPath clone = new GeneralPath();
        final PathIterator src1 = src.getPathIterator(at);
        clone.append(src1, false);
        return clone;
    }

    @Override
    protected void cacheIt() {
        // The cache holds the line style's stroked version of the outline, so it depends on both
        // the points and m_LineStyle.
        m_ShapeCache = m_LineStyle.createStrokedShape(getShape());
    }

    @Override
    public String getName() {
        return "Ellipse";
    }

    @Override
    public boolean isClosedPath() {
        return true;
    }

    @Override
    public Point2d getPathEnd(int end) {
        return null;
    }

    @Override
    public void addPath(GeneralPath gp, int end) {
        gp.append(getShape(), false);
    }

    public Point2d getCenter(Point2d dst) {
        return m_Center;
    }

    @Override
    public void transform(Transform2d t, TransformMode mode, boolean allowSplitting, boolean globalTransform) {
        if (!globalTransform) {
            aboutToChange();
        }
        Point2d oldCenter = m_Center;
        m_Center = t.transform(m_Center);
        m_RadiusA = t.transform(oldCenter.add(m_RadiusA)).substract(m_Center);
        m_RadiusB = t.transform(oldCenter.add(m_RadiusB)).substract(m_Center);
        shapeChanged();
        if (!globalTransform) {
            hasChanged();
        }
    }

    @Override
    public void write(DraftDocumentWriter writer) throws IOException {
        writer.object();
        writer.key("type").value("ellipse");
        writer.key("vid").value(1.0);
        writer.key("layer").value(m_Layer);
        writer.key("linestyle").value(m_LineStyle);
        writer.key("center").value(m_Center);
        writer.key("radiusa").value(m_RadiusA);
        writer.key("radiusb").value(m_RadiusB);
        writer.endObject();
    }

    @Override
    public void initPropertyEditor(tallaVanDocument doc, PropertiesPanel editor) {

        editor.addLabel("Ellipsoid");

        // Each accessor routes its edit through set, so every edit goes through the same change
        // calls. X and Y edit the centre; aX/aY and bX/bY edit the radius vectors as offsets (dX,
        // dY).
        ShapeProperty.Accessor acc = new ShapeProperty.Accessor() {

            @Override
            public Object getValue() {
                return m_Center;
            }

            @Override
            public void setValue(Object value) {
                set((Point2d) value, m_RadiusA, m_RadiusB);
            }
        };

        editor.addEntryField("X", acc, ShapeProperty.PropertyType.X);
        editor.addEntryField("Y", acc, ShapeProperty.PropertyType.Y);

        acc = new ShapeProperty.Accessor() {

            @Override
            public Object getValue() {
                return m_RadiusA;
            }

            @Override
            public void setValue(Object value) {
                set(m_Center, (Point2d) value, m_RadiusB);
            }
        };

        editor.addEntryField("aX", acc, ShapeProperty.PropertyType.dX);
        editor.addEntryField("aY", acc, ShapeProperty.PropertyType.dY);

        acc = new ShapeProperty.Accessor() {

            @Override
            public Object getValue() {
                return m_RadiusB;
            }

            @Override
            public void setValue(Object value) {
                set(m_Center, m_RadiusA, (Point2d) value);
            }
        };

        editor.addEntryField("bX", acc, ShapeProperty.PropertyType.dX);
        editor.addEntryField("bY", acc, ShapeProperty.PropertyType.dY);
    }
}
