/*
 * Models a circular arc by center, radius, start angle and signed sweep in radians. It supplies
 * the arc's drawing geometry, edit handles, snap points, transforms, JSON round trip and property
 * fields. The setters and setHandles bracket each change with aboutToChange and hasChanged and
 * call shapeChanged, and cacheIt strokes getShape and adds optional arrowheads. Points lie at
 * center.y + r·sin(angle), and the sign of the sweep gives the direction.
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
import tallaVan.json.JSONSerializable;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;

public class ArcShape extends ArrowedShape implements AreaBoundaryInterface, JSONSerializable {
	static final long serialVersionUID = 1L;

	private Point2d m_Center = new Point2d();
	private double  m_StartAngle;
	/**
	 * Signed sweep in radians: positive and negative values run in opposite directions from
	 * m_StartAngle, and validate expects it within [-2π, 2π].
	 */
	private double  m_ArcAngle;
	private double  m_Radius;

	public ArcShape() {
	}
	
	@Override
	public void validateAfterConversion() {
		super.validateAfterConversion();
		validate(m_Center);
		validate(m_StartAngle);
		validate(m_ArcAngle);
		validate(m_Radius);
	}

	public boolean parse(String property, DraftDocumentReader reader) throws IOException {
		boolean bHandled = true;
		// The vid value is consumed so the reader moves past it, but it is not stored.
		if ("vid".equals(property)) {
			reader.parseLong();
		} else if ("layer".equals(property)) {
			m_Layer = reader.parseLayerRef();
		} else if ("linestyle".equals(property)) {
			m_LineStyle = reader.parseLineStyleRef();
		} else if ("center".equals(property)) {
			m_Center = reader.parsePoint2d();
		} else if ("radius".equals(property)) {
			m_Radius = reader.parseDouble();
		} else if ("arc".equals(property)) {
			m_ArcAngle = reader.parseDouble();
		} else if ("angle".equals(property)) {
			m_StartAngle = reader.parseDouble();
		} else {
			bHandled = false;
		}
		return bHandled;
	}

	public void write(DraftDocumentWriter writer) throws IOException {
		writer.object();
		writer.key("type").value("arc");
		writer.key("vid").value(1.0);
		writer.key("layer").value(m_Layer);
		writer.key("linestyle").value(m_LineStyle);
		writer.key("center").value(m_Center);
		writer.key("radius").value(m_Radius);
		writer.key("angle").value(m_StartAngle);
		writer.key("arc").value(m_ArcAngle);
		writer.endObject();
	}
	
	public ArcShape(ArcShape arc) {
		// Delegates to the full constructor, which copies the center point but keeps the same
		// Arrow objects as the source arc.
		this(arc.m_LineStyle, arc.m_Center, arc.m_StartAngle, arc.m_ArcAngle, arc.m_Radius, arc.m_Arrow1, arc.m_Arrow2);
	}
	
	public ArcShape(LineStyle lineStyle, Point2d center, double angle, double arc, double radius, Arrow arrow1, Arrow arrow2) {
		super(lineStyle);
	   m_Center = new Point2d(center);
	   m_StartAngle = angle;
	   m_ArcAngle = arc;
	   m_Radius = radius;
	   m_Arrow1 = arrow1;
	   m_Arrow2 = arrow2;
	   shapeChanged();
	}
	
	/**
	 * Asserts a non-negative radius and start and sweep angles within [-2π, 2π], the same range
	 * modAngle produces.
	 */
	public void validate(ShapeSpace space) {
		super.validate(space);
		Assert.VALIDATE(m_Center);
		Assert.VALIDATE(m_StartAngle);
		Assert.VALIDATE(m_ArcAngle);
		Assert.VALIDATE(m_Radius);
		Assert.ASSERT(m_Radius >= 0.0);
		Assert.ASSERT(m_ArcAngle <= 2.0*Math.PI);
		Assert.ASSERT(m_ArcAngle >= -2.0*Math.PI);
		Assert.ASSERT(m_StartAngle <= 2.0*Math.PI);
		Assert.ASSERT(m_StartAngle >= -2.0*Math.PI);
	}

	@Override
	public String getInfo(tallaVanDocument doc, boolean shortForm) {
		if (shortForm) {
			return super.getInfo(doc,shortForm) + 
					 "Center  " + formatPosition(doc, m_Center) + "\n"+ 
					 "Radius  "+ formatLength(doc, m_Radius)    + "\n" +
					 "Diameter  "+ formatLength(doc, 2.0 * m_Radius) + "\n" +
					 "Start  "+ formatAngle(doc, m_StartAngle)  + "\n" + 
					 "Arc  "  + formatAngle(doc, m_ArcAngle)    + "\n";
		} else {
			return "R " + formatLength(doc, m_Radius) + " " + getUnitName(doc);
		}
	}

	public GeoMath.Circle asGeoMathCircle() {
		return new GeoMath.Circle(m_Center.x, m_Center.y, m_Radius);
	}
	
	/**
	 * @return the center
	 */
	public Point2d getCenter() {
		return m_Center;
	}

	/**
	 * @return starting angle
	 */
	public double getAngle() {
		return m_StartAngle;
	}

	/**
	 * @return arc angle
	 */
	public double getArcAngle() {
		return m_ArcAngle;
	}

	/**
	 * @return the radius
	 */
	public double getRadius() {
		return m_Radius;
	}

	public ArcShape(LineStyle style) {
		super(style);
		shapeChanged();
	}
	
	/**
	 * Folds an angle into [-2π, 2π] by whole turns while keeping exactly ±2π, so a full-circle
	 * sweep survives; for example 7.0 becomes 7.0 − 6.283 ≈ 0.717 and -8.0 becomes about -1.717.
	 */
	private double modAngle(double angle) {
		double full = 2*Math.PI;
		while (angle > full) {
			angle -= full;
		}
		while (angle < -full) {
			angle += full;
		}
		return angle;
	}

	/**
	 * Same as set with four numbers, except that the sweep is stored as given without folding
	 * through modAngle.
	 */
	public void setx(Point2d center, double radius, double angle, double arc) {
		this.aboutToChange(this);
		this.m_Center = center;
		this.m_Radius = radius;
		this.m_StartAngle = angle;
		this.m_ArcAngle = arc;
		this.shapeChanged();
		this.hasChanged(this);
	}
	
	/**
	 * Keeps the caller's Point2d object itself as the center, unlike the constructor, which copies
	 * it.
	 */
	public void set(Point2d center, double radius, double angle, double arc) {
		this.aboutToChange(this);
		this.m_Center = center;
		this.m_Radius = radius;
		this.m_StartAngle = angle;
		this.m_ArcAngle = modAngle(arc);
		this.shapeChanged();
		this.hasChanged(this);
	}
				
	/**
	 * Sets an arc from its center, a start point and an end point
	 * 
	 * @param center
	 * @param start
	 * @param end
	 * @param ccw
	 */
	public void set(Point2d center, Point2d start, Point2d end, boolean ccw) {
		// The radius comes from the start point alone; the end point contributes only its
		// direction, so its distance from the center does not matter.
		this.aboutToChange(this);
		this.m_Center = center;
		this.m_Radius = center.distance(start);
		this.m_StartAngle = GeoMath.angle(m_Center, start);
		this.m_ArcAngle = modAngle(GeoMath.arcAngle(m_StartAngle, GeoMath.angle(m_Center, end), ccw));
		this.shapeChanged();
		this.hasChanged(this);
	}
	
	@Override
	public Point2d[] getHandles(CoordinateSystem UCS) {
		// Handle 0 is the center, handle 1 is the start point and handle 2 is the end point at
		// start plus sweep; setHandles reads them in the same order.
		Point2d handles[] = new Point2d[3];
		handles[0] = new Point2d(m_Center);
		handles[1] = new Point2d(m_Center.x + m_Radius * Math.cos(m_StartAngle),
				 							  m_Center.y + m_Radius * Math.sin(m_StartAngle));			
		handles[2] = new Point2d(m_Center.x + m_Radius * Math.cos(m_StartAngle + m_ArcAngle),
				               m_Center.y + m_Radius * Math.sin(m_StartAngle + m_ArcAngle));
		return handles;
	}

	@Override
	public Point2d snapToPoint(SnapMode snapMode, Point2d p, CoordinateSystem UCS, boolean xDirect, ColoredImage images[]) {
		Point2d cUCS = UCS.toUCS(m_Center);
		// Quadrant points are offset in UCS units, so the radius is divided by the UCS scale.
		double r = m_Radius / UCS.getScale();
		switch(snapMode) {
		case SNAP_TO_END:
			{
				// Candidates 0 to 3 are the full circle's quadrant points, 4 is the center, 5 and
				// 6 are the arc ends and 7 is the midpoint of the sweep; the chosen index picks
				// the icon.
				Point2d points[] = new Point2d[8];
				points[0] = cUCS.add(new Point2d(r,0));
				points[1] = cUCS.add(new Point2d(0,r));
				points[2] = cUCS.add(new Point2d(-r,0));
				points[3] = cUCS.add(new Point2d(0,-r));
				points[4] = UCS.toUCS(new Point2d(m_Center));
				points[5] = UCS.toUCS(new Point2d(m_Center.x + m_Radius * Math.cos(m_StartAngle),
								  				  m_Center.y + m_Radius * Math.sin(m_StartAngle)));
				points[6] = UCS.toUCS(new Point2d(m_Center.x + m_Radius * Math.cos(m_StartAngle + m_ArcAngle),
								  				  m_Center.y + m_Radius * Math.sin(m_StartAngle + m_ArcAngle)));
				points[7] = UCS.toUCS(new Point2d(
										  				  m_Center.x + m_Radius * Math.cos(m_StartAngle + m_ArcAngle/2.0),
								  				          m_Center.y + m_Radius * Math.sin(m_StartAngle + m_ArcAngle/2.0)));
				int i = GeoMath.findNearestIndex(p, points);
				if (i < 4) 
					images[0] = SnapCommand.m_SnapIconQ;
				else if (i == 7)
					images[0] = SnapCommand.m_SnapIconM;
				else
					images[0] = SnapCommand.m_SnapIconV;
				return points[i];
			}
		case SNAP_TO_CENTER:
			Point2d[] points = new Point2d[1];
			points[0] = cUCS;
			images[0] = SnapCommand.m_SnapIconC;
			return GeoMath.findNearest(p, points);
		default:
			throw new RuntimeException("UNIMPLEMENTED SnapMode");	
		}
	}

	public static boolean flippingTransformation() {
		return false;
	}
	
	@Override
	public void transform(Transform2d t, TransformMode mode, boolean doClone, boolean isUndo) {
		if (!isUndo)
			aboutToChange(this);

		// The start point is captured before the center moves, because the new radius and start
		// angle are derived from where the transform sends it.
		Point2d startPoint = m_Center.add(new Point2d(m_Radius * Math.cos(m_StartAngle), m_Radius * Math.sin(m_StartAngle)));
		
		m_Center = t.transform(m_Center);
		// With POSITION_ONLY only the center moves, so radius, start angle and sweep keep their
		// values.
		if (mode != TransformMode.POSITION_ONLY) {
			startPoint = t.transform(startPoint);
			// Under a non-uniform scale the radius follows only the start point; for example,
			// scaling x by 2 turns a radius-1 arc starting at angle 0 into one of radius 2.
			m_Radius = m_Center.distance(startPoint);
			m_StartAngle = GeoMath.angle(m_Center, startPoint);
			if ((t.getType() & AffineTransform.TYPE_FLIP) != 0 ) {
				// a flip reverses the orientation of the arc
				this.m_ArcAngle = - this.m_ArcAngle;				
			}
		}
		shapeChanged();
		if (!isUndo)
			hasChanged(this);
	}

	@Override
	public void setHandles(Point2d[] handles, int handle) {
		this.aboutToChange(this);
		this.m_Center = new Point2d(handles[0]);
		// radius follows the dragged handle's distance from the center
		if (handle == 2) {
			this.m_Radius = m_Center.distance(handles[2]);
		} else {
			this.m_Radius = m_Center.distance(handles[1]);
		}
		// The start angle always comes from handle 1, while the radius came from whichever of
		// handles 1 or 2 was dragged.
		m_StartAngle = GeoMath.angle(m_Center, handles[1]);
		// The direction test reads the previous sweep before it is overwritten, so the arc keeps
		// turning the same way it did before the drag.
		m_ArcAngle = modAngle(GeoMath.arcAngle(m_StartAngle, GeoMath.angle(m_Center, handles[2]), m_ArcAngle > 0.0));
		this.shapeChanged();
		this.hasChanged(this);
	}

	@Override
	public String getName() {
		return "Arc";
	}

	@Override
	public Shape getShape() {
		// Arc2D measures degrees with the opposite sign to this class's angles, so both are
		// negated: a start of π/2 becomes -90°, which Arc2D places at center.y + r, the same point
		// getHandles gives.
		double draw_arc = - m_ArcAngle * 180.0 / Math.PI;
		double draw_angle = - m_StartAngle * 180.0 / Math.PI;
		double diameter = 2 * m_Radius;
		return new Arc2D.Double(m_Center.x-m_Radius, m_Center.y-m_Radius, diameter, diameter, 
				draw_angle, draw_arc, Arc2D.OPEN);
	}
	
	/**
	 * Each arrow's direction point lies a tiny fraction of the sweep inward from its end, which
	 * approximates the tangent so the head sits along the arc.
	 */
	protected void cacheIt() {
		m_ShapeCache = m_LineStyle.createStrokedShape(getShape());
		if (m_Arrow1 != null) {
			m_Arrow1.cacheIt(m_Center.add(GeoMath.vector(m_StartAngle, m_Radius)), 
					       m_Center.add(GeoMath.vector(m_StartAngle + m_ArcAngle * 0.0001, m_Radius)));
		}
		if (m_Arrow2 != null) {
			m_Arrow2.cacheIt(m_Center.add(GeoMath.vector(m_StartAngle + m_ArcAngle, m_Radius)), 
		       								 m_Center.add(GeoMath.vector(m_StartAngle + m_ArcAngle * 0.9999, m_Radius)));
		}
	}

	public boolean isClosedPath() {
		return false;
	}

	/**
	 * Any value other than 1 returns the end point at start plus sweep.
	 */
	public Point2d getPathEnd(int end) {
		if (end==1) {
			return new Point2d(m_Center.x + m_Radius * Math.cos(m_StartAngle),
	   	 	   	       	       m_Center.y + m_Radius * Math.sin(m_StartAngle));
		} else {
			return new Point2d(m_Center.x + m_Radius * Math.cos(m_StartAngle + m_ArcAngle),
	       	       	           m_Center.y + m_Radius * Math.sin(m_StartAngle + m_ArcAngle));
		}
	}

	public void addPath(GeneralPath path, int start) {
		double draw_arc = - m_ArcAngle * 180.0 / Math.PI;
		double draw_angle = - m_StartAngle * 180.0 / Math.PI;
		double diameter = 2 * m_Radius;
		Arc2D drawShape;
		// From end 1 the arc runs forward. From the other end it begins at start plus sweep with
		// the extent negated, running back to the start, and append with connect true joins it to
		// the path's last point.
		if (start == 1) 
			drawShape = new Arc2D.Double(m_Center.x-m_Radius, m_Center.y-m_Radius, diameter, diameter, draw_angle, draw_arc, Arc2D.OPEN);
		else 
			drawShape = new Arc2D.Double(m_Center.x-m_Radius, m_Center.y-m_Radius, diameter, diameter, draw_angle+draw_arc, -draw_arc, Arc2D.OPEN);
		path.append(drawShape, true);
	}

	public Point2d getCenter(Point2d pathEnd) {
		return m_Center;
	}
	
	public void initPropertyEditor(tallaVanDocument doc, PropertiesPanel pp) {
		pp.addLabel("Circular Arc");

		// X and Y share this accessor, which exposes the whole center point. Every setter below
		// goes through the four-number set, so sweeps are folded by modAngle and change
		// notifications fire.
		ShapeProperty.Accessor pXY = new ShapeProperty.Accessor() {
			public Object getValue() {
				return m_Center;
			}

			public void setValue(Object p) {
				set((Point2d) p, m_Radius, m_StartAngle, m_ArcAngle);
			}
		};

		pp.addEntryField("X", pXY, ShapeProperty.PropertyType.X);
		pp.addEntryField("Y", pXY, ShapeProperty.PropertyType.Y);
		
		pp.addEntryField("R", new ShapeProperty.Accessor() {
			public Object getValue() {
				return m_Radius;
			}
			public void setValue(Object p) {
				set(m_Center, ((Number) p).doubleValue(), m_StartAngle, m_ArcAngle);
			}

		}, ShapeProperty.PropertyType.L);
		
		pp.addEntryField("A", new ShapeProperty.Accessor() {

			public Object getValue() {
				return m_StartAngle;
			}

			public void setValue(Object p) {
				set(m_Center, m_Radius, ((Number) p).doubleValue(), m_ArcAngle);
			}

		},ShapeProperty.PropertyType.A);

		pp.addEntryField("dA", new ShapeProperty.Accessor() {

			public Object getValue() {
				return m_ArcAngle;
			}

			public void setValue(Object p) {
				set(m_Center, m_Radius, m_StartAngle, ((Number) p).doubleValue());
			}

		},ShapeProperty.PropertyType.dA );
	}

}
