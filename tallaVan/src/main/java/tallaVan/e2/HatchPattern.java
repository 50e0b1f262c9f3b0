package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * A HatchPattern is a simple pattern of lines.
 */
public class HatchPattern extends FillPattern
        implements Cloneable, JSONSerializable
{
    /**
	 * Serializable class
	 */
	static final long serialVersionUID = 1L;

	/**
     * Register the line style with the writer's lookup tables.
     *
     * @param w
     */
	@Override
    public void updateLUTs(DraftDocumentWriter w)
	{
	    super.updateLUTs(w);
		w.put(m_LineStyle);
	}

	/**
     * Write to a draft document
     *
     * @param w the writer to write to
     */

    @Override
    public void write(DraftDocumentWriter w)
            throws IOException
    {
	    w.object();

	    w.key("type").value("hatch");
		w.key("vid").value(1.0);
	    // Null names are written as empty strings, matching what getName returns.
	    w.key("name").value( m_Name != null ? m_Name : "");
	    w.key("linestyle").value(m_LineStyle);
	    w.key("angle").value(m_Angle);
	    w.key("spacing").value(m_Spacing);

	    w.key("origin").value(m_Origin);

	    w.endObject();
    }


    /**
     * Parse one property from a draft document.
     *
     * @param nm the property name
     * @param r  the reader to read from
     * @return true if the property was recognized
     */

    @Override
    public boolean parse(String nm, DraftDocumentReader r)
            throws IOException
    {
	    if ( "vid".equals(nm))
	    {
		    // The version is read and discarded; every field is parsed the same way whatever it
		    // holds.
		    r.parseLong();
	    }
	    else if( "name".equals(nm))
        {
            m_Name = r.parseString();
        }
        else if( "linestyle".equals(nm))
        {
            m_LineStyle = r.parseLineStyleRef();
        }
        else if( "angle".equals(nm))
        {
            m_Angle = r.parseDouble();
        }
	    else if( "spacing".equals(nm))
        {
            m_Spacing = r.parseDouble();
        }
	    else if( "origin".equals(nm))
	    {
		    m_Origin = r.parsePoint2d();
	    }
        else {
		    // False lets the caller handle or skip keys this class does not know.
		    return false;
	    }

	    return true;
    }

    /**
     * The angle that the lines run at, in radians.
     */

    private double m_Angle;
    public double getAngle()
    {
        return m_Angle;
    }

    /**
     * The spacing between hatch lines
     */

    private double m_Spacing;
    public double getSpacing()
    {
        return m_Spacing;
    }

    /**
     * The origin in the source drawing
     */

    private Point2d m_Origin;
    public Point2d getOrigin()
    {
        // A copy is returned so callers cannot move the origin of a shared pattern.
        return new Point2d(m_Origin);
    }

    /**
     * The style of line used to draw the pattern
     */

    public LineStyle m_LineStyle;

    public LineStyle getLineStyle()
    {
        return m_LineStyle;
    }

    /**
     * The name of this HatchPattern
     */

    private String m_Name = "New Hatch";

    @Override
    public String getName()
    {
        // A null name read from a document or passed to the constructor becomes empty here, so
        // callers never see null.
        if (m_Name == null)
        {
            m_Name = "";
        }

        return m_Name;
    }

    /**
     * Validate, with assertions
     *
     * @param ss
     */

    public void validate(ShapeSpace ss)
    {
        Assert.VALIDATE(m_Origin);
        Assert.VALIDATE(m_Angle);
        Assert.VALIDATE(m_Origin);
        Assert.ASSERT(m_LineStyle != null);
        m_LineStyle.validate();
        Assert.ASSERT(ss.contains(m_LineStyle));
    }

    /**
     * Replace the line style with the equivalent one from the given space.
     *
     * @param ss
     */
    @Override
    public void beInSpace(ShapeSpace ss)
    {
        // After this the style is the instance owned by the space, which is what validate checks
        // with contains.
        m_LineStyle = ss.getLineStyle(m_LineStyle);
    }

    /**
     * Construct default
     */
    public HatchPattern()
    {
        // Defaults: lines at 45 degrees, 2 mm apart, origin at zero.
        m_LineStyle = new LineStyle("");
        m_Angle = Math.PI / 4.0;
        m_Spacing = Unit.MM.convertFrom(2.0);
        m_Origin = new Point2d(0.0, 0.0);
    }

    /**
     * Construct fully
     *
     * @param ls
     * @param org
     * @param angle
     * @param spacing
     */

    public HatchPattern(LineStyle ls, Point2d org, double angle, double spacing)
    {
        m_LineStyle = ls;
        m_Angle = angle;
        m_Spacing = spacing;
        m_Origin = org;
    }

    /**
     * Construct with a name
     *
     * @param name
     * @param origin
     * @param angle
     * @param spacing
     * @param ls
     */

    public HatchPattern(String name, Point2d origin, double angle,
                        double spacing, LineStyle ls)
    {
        m_Name = name;
        m_Origin = origin;
        m_Angle = angle;
        m_Spacing = spacing;
        m_LineStyle = ls;
    }

    /**
     * Fill an area with this hatch pattern
     *
     * @param g
     * @param ar
     * @param lc
     */

    @Override
    public void paint(Graphics2D g, Shape ar, RenderContext lc)
    {
        // Clip to the area we are hatching
        //

        Color clr = lc.m_Active ? lc.m_Color : Color.lightGray;

        // The caller's clip is kept so it can be restored at the end; the area is intersected with
        // it so hatching never widens the existing clip.
        Shape clip = g.getClip();
        Area a = new Area(ar);

        if (clip != null)
        {
            Area newclip = new Area(clip);

            a.intersect(newclip);
        }

        g.setClip(a);

        // Set up the HatchPattern tranform, and invert it to bring the HatchPattern area into
        // the reference frame of the source area.
        //

        AffineTransform oldt = g.getTransform();

        Transform2d t = new Transform2d();
        // Rotate by the negated angle, then translate by the origin, so hatch space has
        // the origin at zero and the lines running along its x axis.
        t.preConcatenate(AffineTransform.getRotateInstance(-m_Angle));
        t.preConcatenate(AffineTransform.getTranslateInstance(m_Origin.x,
                m_Origin.y));

        // Transform the graphics context into HatchPattern space
        //

        g.transform(t);

        // The inverse takes drawing-space extents into hatch space; the bounds of the area are
        // mapped through it to find which strip of lines is needed.
        Transform2d tt = t.getInverse();

        // Get the rectangular extents of the source area transformed into the HatchPattern space,
        // in HatchPattern space. This rectangle defines the portion of the HatchPattern pattern
        // that must be filled.

        Rectangle2D hatchr = GeoMath.getExtents(ar.getBounds2D(), tt);

        // Now fill the hatch rectangle
        //

        if (m_LineStyle != null)
        {
            m_LineStyle.configureGraphicsLineStyle(g);

            if (clr != null)
            {
                g.setColor(clr);
            }

            double minx = hatchr.getMinX();
            double maxx = hatchr.getMaxX();

            // Starting at a whole multiple of the spacing keeps the lines at fixed positions in
            // hatch space whatever the area's extents, so neighbouring areas' hatching lines up;
            // e.g. minY -3.5 with spacing 2 starts at -4.
            double miny = Math.floor(hatchr.getMinY() / m_Spacing) * m_Spacing;
            double maxy = hatchr.getMaxY();

            // Zero, negative or NaN spacing draws nothing rather than looping forever; the floor
            // above still runs but its result goes unused.
            if (m_Spacing > 0.0) // can't have infinite loop
            {
                for (double y = miny; y < maxy; y = y + m_Spacing)
                {
                    g.draw(new Line2D.Double(minx, y, maxx, y));
                }
            }
        }

        // The transform is restored before the clip, since the saved clip is in the caller's
        // coordinates.
        g.setTransform(oldt);

        g.setClip(clip);
    }

    @Override
    public void clearAllCaches()
    {
        super.clearAllCaches();
    }

}
