/*
 * Models a circle held as a center point and a radius, drawn as an Ellipse2D whose stroked outline
 * cacheIt stores. set and setHandles call aboutToChange, change the fields, then call shapeChanged
 * and hasChanged; transform does the same unless bRenderEditOnly is set. Handles and snap
 * candidates are worked out in the user system of a CoordinateSystem. write and parse move the
 * circle to and from a JSON "circle" object, and initPropertyEditor exposes X, Y and R fields that
 * edit through set.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.ColoredImage;
import tallaVan.PropertiesPanel;
import tallaVan.commands.SnapCommand;
import tallaVan.commands.SnapMode;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;

public final
    class CircleShape extends PrimitiveShape implements AreaBoundaryInterface
    {
        static final long serialVersionUID = 1;

        private Point2d m_Center = new Point2d();

        private double m_Radius;

        public
            CircleShape()
            {
            }

        public
            void validateAfterConversion()
            {
                super.validateAfterConversion();
                validate(m_Center);
                validate(m_Radius);
            }

        public
            CircleShape(CircleShape other)
            {
                // Passes the other circle's center object to the center-and-radius constructor,
                // which stores it as is, so both circles hold the same Point2d.
                this(other.m_LineStyle, other.m_Center, other.m_Radius);
            }

        public
            CircleShape(LineStyle lineStyle, Point2d center, Point2d edge)
            {
                super(lineStyle);
                m_Center = new Point2d(center);
                // The radius is the distance from center to edge: center (0,0) and edge (3,4) give
                // 5.
                m_Radius = center.distance(edge);
                shapeChanged();
            }

        public
            void validate(ShapeSpace space)
            {
                super.validate(space);
                Assert.VALIDATE(m_Center);
                Assert.VALIDATE(m_Radius);
                // A zero radius passes; a negative one marks the check as failed.
                Assert.ASSERT(m_Radius >= 0.0);
            }

        public
            String getInfo(tallaVanDocument doc, boolean inclDim)
            {
                String info;
                // The detailed form lists center, radius and diameter on separate lines after the
                // base info. The short form is a single "R" label with the formatted radius and
                // unit name.
                if (inclDim) {
                    info = super.getInfo(doc, inclDim) + "Center  " + formatPosition(doc, m_Center) + "\n"
                         + "Radius  " + formatLength(doc, m_Radius) + "\n"
                         + "Diameter  " + formatLength(doc, 2.0*m_Radius) + "\n";
                } else {
                    info = "R " + formatLength(doc, m_Radius) + " " + getUnitName(doc);
                }
                return info;
            }

        public
            Object clone()
            {
                CircleShape clone = (CircleShape)super.clone();
                // The center gets its own Point2d, so moving the clone does not move this circle.
                clone.m_Center = new Point2d(m_Center);
                return clone;
            }

        public
            Point2d getCenter()
            {
                return m_Center;
            }

        public
            double getRadius()
            {
                return m_Radius;
            }

        public GeoMath.Circle asGeoMathCircle()
            {
                return new GeoMath.Circle(m_Center.x, m_Center.y, m_Radius);
            }
            
        public
            CircleShape(LineStyle lineStyle)
            {
                super(lineStyle);
                shapeChanged();
            }

        public
            CircleShape(LineStyle lineStyle, Point2d center, double radius)
            {
                super(lineStyle);
                m_Center = center;
                m_Radius = radius;
                shapeChanged();
            }

        public
            void set(Point2d center, double radius)
            {
                aboutToChange();
                m_Center = center;
                m_Radius = radius;
                shapeChanged();
                hasChanged();
            }

        public
            void set(Point2d center, Point2d radius)
            {
                set(center, center.distance(radius));
            }

        public
            Point2d[] getHandles(CoordinateSystem curCoord)
            {
                // Handle 0 is the center. Handles 1 to 4 sit at c.x+r, c.x-r, c.y-r and c.y+r in
                // user coordinates and are then mapped back to world coordinates.
                Point2d[] p = new Point2d[5];
                p[0] = m_Center;
                Point2d c = curCoord.toUCS(m_Center);
                // The world radius is divided by the coordinate system's scale to give user units;
                // with scale 2, a radius of 10 becomes 5.
                double r = m_Radius / curCoord.getScale();
                p[1] = curCoord.toWCS(new Point2d(c.x + r, c.y));
                p[2] = curCoord.toWCS(new Point2d(c.x - r, c.y));
                p[3] = curCoord.toWCS(new Point2d(c.x, c.y - r));
                p[4] = curCoord.toWCS(new Point2d(c.x, c.y + r));
                return p;
            }

        public
            Point2d snapToPoint(SnapMode snapMode, Point2d pickPoint, CoordinateSystem curCoord, boolean bExclude, ColoredImage[] image)
            {
                // All candidates are in user coordinates, and findNearest picks the one closest to
                // pickPoint. image[0] receives the icon for the mode, so the caller must pass an
                // array with at least one slot.
                Point2d c = curCoord.toUCS(m_Center);
                double r = m_Radius / curCoord.getScale();
                Point2d[] check;
                switch (snapMode) {
                case SNAP_TO_CENTER:
                    check = new Point2d[1];
                    check[0] = c;
                    image[0] = SnapCommand.m_SnapIconC;
                    break;

                case SNAP_TO_END:
                    Point2d[] h = getHandles(curCoord);
                    // End snapping offers the four quadrant points plus every handle mapped back
                    // to user coordinates. That is the center and the same four points again, nine
                    // candidates in all.
                    check = new Point2d[4 + (h != null ? h.length : 0)];
                    check[0] = c.add(new Point2d(r, 0.0));
                    check[1] = c.add(new Point2d(0.0, r));
                    check[2] = c.add(new Point2d(-r, 0.0));
                    check[3] = c.add(new Point2d(0.0, -r));
                    if (h != null) {
                        for (int i = 0; i < h.length; ++i) {
                            check[4+i] = curCoord.toUCS(h[i]);
                        }
                    }
                    image[0] = SnapCommand.m_SnapIconQ;
                    break;

                default:
                    throw new RuntimeException("UNIMPLEMENTED SnapMode");
                }
                return GeoMath.findNearest(pickPoint, check);
            }

        public
            void setHandles(Point2d[] newPos, int i)
            {
                aboutToChange();
                // newPos[0] always becomes the center. The radius is measured to the dragged
                // handle i, or to handle 1 when the center itself (i = 0) is dragged.
                m_Center = newPos[0];
                m_Radius = newPos[0].distance(newPos[i > 0 ? i : 1]);
                shapeChanged();
                hasChanged();
            }

        public
            Shape getShape()
            {
                double d = m_Radius*2.0;
                // The bounding box has its corner at center minus radius: center (5,5) with radius
                // 2 gives a 4 by 4 box at (3,3).
                return new Ellipse2D.Double(m_Center.x - m_Radius, m_Center.y - m_Radius, d, d);
            }

        protected
            void cacheIt()
            {
                m_ShapeCache = m_LineStyle.createStrokedShape(getShape());
            }

        public
            String getName()
            {
                return "Circle";
            }

        public
            boolean isClosedPath()
            {
                return true;
            }

        public
            Point2d getPathEnd(int endNo)
            {
                return null; //only done for open path
            }

        public
            void addPath(GeneralPath path, int endNo)
            {
                // The whole circle is appended as its own subpath, not joined to the path's
                // current point, whatever endNo is.
                path.append(getShape(), false);
            }

        public
            Point2d getCenter(Point2d p)
            {
                return m_Center;
            }

        public
            void transform(Transform2d matrix, TransformMode mode, boolean offsetIsValue, boolean bRenderEditOnly)
            {
                // With bRenderEditOnly, aboutToChange and hasChanged are skipped, but shapeChanged
                // still runs.
                if (!bRenderEditOnly) {
                    aboutToChange();
                }
                // The point one radius above the center is mapped before the center is
                // overwritten, and the new radius is its distance from the mapped center. Scaling
                // y alone by 2 turns radius 1 into 2, while scaling x alone leaves the radius
                // unchanged.
                Point2d p = matrix.transform(m_Center.add(new Point2d(0, m_Radius)));
                m_Center = matrix.transform(m_Center);
                // POSITION_ONLY moves the center but keeps the radius.
                if (mode != TransformMode.POSITION_ONLY) {
                    m_Radius = p.substract(m_Center).length();
                }
                shapeChanged();
                if (!bRenderEditOnly) {
                    hasChanged();
                }
            }

        public
            void write(DraftDocumentWriter writer) throws IOException
            {
                writer.object();
                writer.key("type").value("circle");
                writer.key("vid").value((double)1);
                writer.key("layer").value(m_Layer);
                writer.key("linestyle").value(m_LineStyle);
                writer.key("center").value(m_Center);
                writer.key("radius").value(m_Radius);
                // The center is written a second time under "handle"; parse reads that value and
                // discards it, as it does "vid".
                writer.key("handle").value(m_Center);
                writer.endObject();
            }

        public
            boolean parse(String key, DraftDocumentReader reader) throws IOException
            {
                // The base class gets the first chance to read each key. A key that neither class
                // knows returns false.
                if (super.parse(key, reader)) {
                    return true;
                }
                boolean ok = true;
                if ("vid".equals(key)) reader.parseLong();
                else if ("layer".equals(key)) m_Layer = reader.parseLayerRef();
                else if ("linestyle".equals(key)) m_LineStyle = reader.parseLineStyleRef();
                else if ("center".equals(key)) m_Center = reader.parsePoint2d();
                else if ("radius".equals(key)) m_Radius = reader.parseDouble();
                else if ("handle".equals(key)) reader.parsePoint2d();
                else ok = false;
                return ok;
            }

        public
            void initPropertyEditor(tallaVanDocument doc, PropertiesPanel dlg)
            {
                dlg.addLabel("Circle");

                ShapeProperty.Accessor positionAccessor = new ShapeProperty.Accessor() {
                    // X and Y share one accessor on the center point. A new value goes through
                    // set, so it passes through aboutToChange and hasChanged.
                    public Object getValue() { return m_Center; }
                    public void setValue(Object value) { set((Point2d)value, m_Radius); }
                };
                dlg.addEntryField("X", positionAccessor, ShapeProperty.PropertyType.X);
                dlg.addEntryField("Y", positionAccessor, ShapeProperty.PropertyType.Y);

                dlg.addEntryField("R", new ShapeProperty.Accessor() {
                    public Object getValue() { return m_Radius; }
                    // The entered value is read as a Number, so any numeric type works, and the
                    // center stays where it is.
                    public void setValue(Object value) { set(m_Center, ((Number)value).doubleValue()); }
                }, ShapeProperty.PropertyType.L);
            }
    }
