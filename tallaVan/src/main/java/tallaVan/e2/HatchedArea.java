package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.ColoredImage;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A filled Shape defined by a general path.
 */

public class HatchedArea extends PrimitiveShape

{
    /**
	 * Serializable class
	 */
	static final long serialVersionUID = 1L;

	/**
	 * The shape of the area
	 */

	private GeneralPath m_Path;

	/**
	 * The fill pattern to fill the area with
	 */

	private FillPattern	m_Pattern;

	/**
	 * Register the fill pattern with the writer's lookup tables.
	 *
	 * @param w
	 */
	@Override
	public void updateLUTs(DraftDocumentWriter w)
	{
		super.updateLUTs(w);

		w.put(m_Pattern);

		// The pattern registers its own line style after being registered itself.
		m_Pattern.updateLUTs(w);
	}

	/**
	 * Get the shape of the area
	 *
	 * @return the path
	 */

	@Override
	public Shape getShape()
	{
		return m_Path;
	}

	/**
	 * Place ourselves in this specific ShapeSpace
	 *
	 * @param ss
	 * @param newLayer
	 */
	@Override
	public void beInSpace(ShapeSpace ss, Layer newLayer)
	{
		super.beInSpace(ss, newLayer);
		m_Pattern.beInSpace(ss);
	}

	/**
	 * Validate - for debugging only
	 *
	 * @param ss
	 */

	@Override
	public void validate(ShapeSpace ss)
	{
		// Only checks that every coordinate slot holds a valid number; unused slots of shorter
		// segments are checked as well.
		PathIterator pi = m_Path.getPathIterator(new AffineTransform());

		while (!pi.isDone())
		{
			float[] coords = new float[6]; // 6 coords for cubic segs

			pi.currentSegment(coords);

			for (int i = 0; i < 6; ++i)
			{
				Assert.VALIDATE(coords[i]);
			}

			pi.next();
		}
	}

	/**
	 * Clone the filled area. Clone the path to keep it distinct from the one in the other object.
	 *
	 * @return the clone
	 */

	@Override
	public Object clone()
	{
		HatchedArea ret = (HatchedArea) super.clone();
		// The path is mutable, so sharing it would let a transform of one copy move the other.
		ret.m_Path = (GeneralPath) m_Path.clone();
		return ret;
	}

	/**
	 * Construct empty
	 */

	public HatchedArea()
	{
		super(null);
		m_Path = new GeneralPath();
		m_Pattern = new HatchPattern();
		shapeChanged();
	}

	/**
	 * Construct default
	 *
	 * @param pat
	 * @param path
	 */

	public HatchedArea(FillPattern pat, GeneralPath path)
	{
		super(null);

		m_Path = path;
		m_Pattern = pat;

		shapeChanged();
	}

	/**
	 * Construct the shape cache
	 */

	@Override
	protected void cacheIt()
	{
		// The cache follows the winding rule of the path when computing the filled region.
		m_ShapeCache = new Area(m_Path);
	}

	/**
	 * Write to byte stream
	 *
	 * @param out
	 */

	private void writeObject(ObjectOutputStream out)
			throws IOException
	{
		// The stream format is: pattern, winding rule, then for each segment a 1 flag, the type
		// and six floats, ending with a 0 flag; readObject must read in exactly this order.
		out.writeObject(m_Pattern);

		PathIterator pi = m_Path.getPathIterator(new AffineTransform());

		out.writeInt(pi.getWindingRule());

		while (!pi.isDone())
		{
			// All six floats are always written, whatever the segment type, so every record has a
			// fixed size.
			float[] coords = new float[6];

			out.writeInt(1); // more segs

			int seg = pi.currentSegment(coords);
			out.writeInt(seg);

			for (int i = 0; i < 6; ++i)
			{
				out.writeFloat(coords[i]);
			}

			pi.next();
		}

		out.writeInt(0); // no more segs
	}

	/**
	 * Read from byte stream
	 *
	 * @param in
	 */

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException
	{
		m_Pattern = (FillPattern) in.readObject();

		int wind = in.readInt();
		m_Path = new GeneralPath(wind);

		while (in.readInt() != 0)
		{
			int seg = in.readInt();
			float[] coords = new float[6];
			for (int i = 0; i < 6; ++i)
			{
				coords[i] = in.readFloat();
			}

			// Segment types not listed are skipped, yet their six floats have already been read,
			// so the stream stays aligned.
			switch (seg)
			{
			case PathIterator.SEG_CLOSE:
				m_Path.closePath();
				break;

			case PathIterator.SEG_CUBICTO:
				m_Path.curveTo(coords[0], coords[1], coords[2], coords[3],
						coords[4], coords[5]);
				break;

			case PathIterator.SEG_LINETO:
				m_Path.lineTo(coords[0], coords[1]);
				break;

			case PathIterator.SEG_MOVETO:
				m_Path.moveTo(coords[0], coords[1]);
				break;

			case PathIterator.SEG_QUADTO:
				m_Path.quadTo(coords[0], coords[1], coords[2], coords[3]);
				break;
			}
		}
	}

	/**
	 * Paint the shape by filling the path with the fill pattern.
	 *
	 * @param g2
	 *            the graphics context to paint into
	 * @param rc
	 *            the render context
	 */

	@Override
	public void paint2( Graphics2D g2, RenderContext rc)
	{
		m_Pattern.paint(g2, m_Path, rc);
	}

	/**
	 * Improved snap that uses the path elements
	 *
	 * @param snapmode
	 *            the snap mode
	 * @param pt
	 *            user coords
	 * @param ucs
	 *            the ucs to convert the path points into
	 * @param svg
	 * @param cache
	 */

	@Override
	public Point2d snapToPoint( SnapMode snapmode, Point2d pt, CoordinateSystem ucs,
									   boolean svg, ColoredImage[] cache)
	{
		// Count the path segments (except for the closepath segments)

		PathIterator pi = m_Path.getPathIterator(new AffineTransform());
		// One buffer serves both passes; six slots cover the largest (cubic) segment.
		float[] coords = new float[6];

		int n = 0;

		while (!pi.isDone())
		{
			int seg = pi.currentSegment(coords);

			if (seg != PathIterator.SEG_CLOSE)
			{
				// The first pass only sizes the array, so the count must skip exactly the segments
				// the second pass skips.
				++n;
			}

			pi.next();
		}

		// Build an array of all of the path points (except for the end points
		// of closepath points, which are duplicate of the start point)

		Point2d[] pts = new Point2d[n];
		pi = m_Path.getPathIterator(new AffineTransform());

		int i = 0;
		while (!pi.isDone())
		{
			int seg = pi.currentSegment(coords);

			switch (seg)
			{
			case PathIterator.SEG_CLOSE:
				break;

			default:
				// Use the end point of each segment, which for curves follows the control points.
				int k = (seg == PathIterator.SEG_CUBICTO) ? 4 : (seg == PathIterator.SEG_QUADTO) ? 2 : 0;
				pts[i++] = ucs.toUCS(new Point2d((double) coords[k],
						(double) coords[k + 1]));
			}

			pi.next();
		}

		// Now find the nearest to pt

		return GeoMath.findNearest(pt, pts);
	}

	/**
	 * Get the handles, at the corners of the bounding box
	 *
	 * @return
	 */

	public Point2d[] getHandles()
	{
		Rectangle2D r = m_Path.getBounds2D();

		Point2d[] ret = new Point2d[4];

		ret[0] = new Point2d(r.getMinX(), r.getMinY());
		ret[1] = new Point2d(r.getMaxX(), r.getMinY());
		ret[2] = new Point2d(r.getMaxX(), r.getMaxY());
		ret[3] = new Point2d(r.getMinX(), r.getMaxY());

		return ret;
	}

	/**
	 * Move handles.
	 *
	 * @param pts
	 * @param hnd negative for rigid body translation with handle 0 as the anchoring handle
	 */

	@Override
	public void setHandles(Point2d pts[], int hnd)
	{
		aboutToChange();

		Point2d cpts[] = getHandles();

		// Any negative handle means a rigid move anchored at handle 0.
		if (hnd < 0)
		{
			hnd = 0;
		}

		Point2d diff = pts[hnd].substract(cpts[hnd]);
		AffineTransform at = AffineTransform.getTranslateInstance(diff.x, diff.y);

		// The path is cloned before moving it so a path shared with a cloned hierarchy is left
		// unchanged.
		m_Path = (GeneralPath) m_Path.clone();
		m_Path.transform(at);

		hasChanged();
		shapeChanged();
	}

	/**
	 * Transform the shape. Always create anew general path in case we are attached to hierarchy
	 * that was cloned from a document.
	 *
	 * @param at
	 * @param lockxy
	 * @param mirror
	 * @param silent
	 */

	@Override
	public void transform(Transform2d at, TransformMode lockxy, boolean mirror, boolean silent)
	{
		if (!silent)
		{
			aboutToChange();
		}

		// Same reason as in setHandles: never transform a path that another object may share.
		m_Path = (GeneralPath) m_Path.clone();
		m_Path.transform(at);

		// Silent transforms skip change notification but still refresh the shape cache.
		if (!silent)
		{
			hasChanged();
		}

		shapeChanged();
	}

	/**
	 * Get the center of the bounding box
	 *
	 * @param where
	 * @return
	 */

	public Point2d getCenter( Point2d where)
	{
		// Uses the cached bounds fields, not the argument, which is ignored.
		return new Point2d((m_MinX + m_MaxX) / 2.0, (m_MinY + m_MaxY) / 2.0);
	}

	/**
	 * The outline is the path itself as for a Line
	 *
	 * @return
	 */

	@Override
	public Shape getOutline()
	{
		return m_Path;
	}

	@Override
	public void clearAllCaches()
	{
		m_Pattern.clearAllCaches();
	}

	/**
	 * Get the name of the area.
	 *
	 * @return
	 */

	@Override
	public String getName()
	{
		return "Filled Area";
	}

	/**
	 * Parse one property from a draft document.
	 *
	 * @param nm
	 *            the property name
	 * @param r
	 *            the reader to parse from
	 * @return true if the property was recognized
	 */

	@Override
	public boolean parse(String nm, DraftDocumentReader r)
			throws IOException
	{
		// Properties known to the superclass are handled there first.
		if ( super.parse(nm,r) != false)
		{
			return true;
		}

		if ("vid".equals(nm))
		{
			r.parseLong();
		}
		else if ("layer".equals(nm))
		{
			m_Layer = r.parseLayerRef();
		}
		else if ("fill".equals(nm))
        {
            m_Pattern = r.parseFillPatternRef();
        }
		else if ("winding".equals(nm))
		{
			// Segments are appended to the current path, so "winding" and "segments" only act on
			// what this object already holds.
			m_Path.setWindingRule(r.parseInt());
		}
		else if ("segments".equals(nm))
		{
			// Each step closes the inner segment array and then expects a comma or the outer
			// closing bracket.
			for ( r.expect('['); r.curChar() != ']'; r.expect(']'), r.expectCommaOr(']') )
			{
				r.expect('[');
				String segType = r.parseString();

				if ( "moveto".equals(segType))
				{
					r.expect(',');
					double x = r.parseDouble();

					r.expect(',');
					double y = r.parseDouble();

					m_Path.moveTo(x,y);
				}
				else if ( "lineto".equals(segType))
				{
					r.expect(',');
					double x = r.parseDouble();

					r.expect(',');
					double y = r.parseDouble();

					m_Path.lineTo(x,y);
				}
				else if ( "quadto".equals(segType))
				{
					r.expect(',');
					double csx = r.parseDouble();

					r.expect(',');
					double csy = r.parseDouble();

					r.expect(',');
					double x = r.parseDouble();

					r.expect(',');
					double y = r.parseDouble();

					m_Path.quadTo(csx,csy,x,y);
				}
				else if ( "cubicto".equals(segType) )
				{
					r.expect(',');
					double cp1x = r.parseDouble();

					r.expect(',');
					double cp1y = r.parseDouble();

					r.expect(',');
					double cp2x = r.parseDouble();

					r.expect(',');
					double cp2y = r.parseDouble();

					r.expect(',');
					double x = r.parseDouble();

					r.expect(',');
					double y = r.parseDouble();

					m_Path.curveTo(cp1x,cp1y,cp2x,cp2y,x,y);
				}
				else if ( "close".equals(segType) )
				{
					m_Path.closePath();
				}
				else
				{
					// Unknown segment types have their values read and thrown away, so the rest of
					// the document still parses.
					System.out.println("skipping unrecognized segment type '" + segType + "'");

					while( r.curChar() != ']')
					{
						r.parseValue();
						r.expectCommaOr(']');
					}
				}
			}

			r.expect(']');
		}
		else
		{
			return false;
		}

		return true;
	}

	/**
	 * Write to a draft document
	 *
	 * @param w
	 *            the writer to write to
	 */

	@Override
	public void write( DraftDocumentWriter w)
			throws IOException
	{
		w.object();

		w.key("type").value("area");
		w.key("vid").value(1.0);
		w.key("layer").value(m_Layer);

		w.key("fill").value(m_Pattern);

		PathIterator pi = m_Path.getPathIterator(new AffineTransform());

		w.key("winding").value(pi.getWindingRule());

		w.key("segments");

		w.array();

		float[] coords = new float[6]; // 6 coords for cubic segs

		while (!pi.isDone())
		{
			int seg = pi.currentSegment(coords);

			w.array();

			int n;
			String nm;

			switch (seg)
			{
				case PathIterator.SEG_CLOSE:
					n = 0;
                    nm = "close";
                    break;

				case PathIterator.SEG_LINETO:
					n = 2;
                    nm = "lineto";
                    break;

				case PathIterator.SEG_MOVETO:
					n = 2;
                    nm = "moveto";
                    break;

				case PathIterator.SEG_QUADTO:
					n = 4;
                    nm = "quadto";
                    break;

				case PathIterator.SEG_CUBICTO:
					n = 6;
                    nm = "cubicto";
                    break;

				default:
					// Writing fails fast on a type that could not be read back.
					throw new IllegalArgumentException("Bad PathIterator segment type " + seg);
            }

			w.value(nm);

			for ( int i = 0; i < n; ++i)
			{
				w.value(coords[i]);
			}

			w.endArray();

			pi.next();
		}

		w.endArray();

		w.endObject();
    }
}
