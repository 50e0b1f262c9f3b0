/*
 * Maps points, lengths and angles between a user coordinate system and world coordinates. The
 * mapping is built from an origin, a rotation, a handedness, and a scale taken from a paper
 * dimension over a world dimension. Setters change those inputs and drop the two cached
 * transforms, which updateCache rebuilds on the next toWCS, toUCS or get...Transform call, the
 * inverse always taken from the forward one. Right-handed systems negate the Y scale and the sign
 * of angles. State is saved both by Java serialization, where readObject repairs missing unit
 * fields, and by the JSON write/parse pair, whose keys match.
 */
package tallaVan.e2;

import jApp.Application;
import jApp.Point2d;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.ColoredImage;
import tallaVan.DraftView;
import tallaVan.icons.Icons;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;

public final class CoordinateSystem implements com.tallavan.elements.CoordinateSystem, Cloneable, JSONSerializable
{
    static final long serialVersionUID = 1;
    /**
     * Values for m_Kind; RIGHT_HANDED is the default and makes getScaleY negative, flipping Y
     * between the two systems.
     */
    public static final int RIGHT_HANDED = 0, LEFT_HANDED = 1;
    private Point2d m_Origin = new Point2d();
    private double m_Rotation;
    /**
     * Public, but assigning it directly skips clearCache, so cached transforms keep the old
     * handedness; setHandedness clears them.
     */
    public int m_Kind = RIGHT_HANDED;
    private String m_Name = Application.I18N("TALLAVAN_PAPER_CS"); //CS name
    private Unit m_PaperUnit = Unit.MM;
    private double m_PaperDim = 1.d;
    private Unit m_WorldUnit = Unit.MM;
    private double M_WorldDim = 1.d;
    /**
     * Transient caches, null until updateCache builds them; after deserialization they start null
     * and are rebuilt on first use.
     */
    private transient Transform2d toWCSMat;
    private transient Transform2d toUCSMat;
    /**
     * Origin markers shared by all instances, picked by the left flag of paintOriginIcon.
     */
    private static ColoredImage Licon = new ColoredImage(Icons.class.getResourceAsStream("originl.gif"));
    private static ColoredImage Ricon = new ColoredImage(Icons.class.getResourceAsStream("originr.gif"));

    static Font font = new Font("SansSerif", Font.PLAIN, 9);

    @Override
    public String toString()
    {
        return m_Name;
    }

    //Deserialization
    private void readObject(ObjectInputStream in) throws IOException
    {
        try
        {
            in.defaultReadObject();
            //correct for default values of old documents
            if (m_PaperUnit == null)
            {
                m_PaperUnit = Unit.MM;
            }
            if (m_PaperDim == 0)
            {
                m_PaperDim = 1;
            }
            if (m_WorldUnit == null)
            {
                m_WorldUnit = Unit.MM;
            }
            if (M_WorldDim == 0)
            {
                M_WorldDim = 1;
            }
        }
        catch (ClassNotFoundException ex)
        {
            System.out.println(ex);
        }

    }

    public int getHandedness()
    {
        return m_Kind;
    }

    public boolean isRightHanded()
    {
        return m_Kind == RIGHT_HANDED;
    }

    public void setHandedness(int kind)
    {
        m_Kind = kind;
        clearCache();
    }

    public double getPaperDim()
    {
        return m_PaperDim;
    }

    public String getName()
    {
        return m_Name;
    }

    public void setName(String name)
    {
        m_Name = name;
    }

    public Unit getPaperUnit()
    {
        return m_PaperUnit;
    }

    public double getWorldDim()
    {
        return M_WorldDim;
    }

    public Unit getWorldUnit()
    {
        return m_WorldUnit;
    }

    public void setPaperDim(double dim)
    {
        m_PaperDim = dim;
        clearCache();
    }

    public void setPaperUnit(Unit unit)
    {
        m_PaperUnit = unit;
        clearCache();
    }

    public void setWorldDim(double dim)
    {
        M_WorldDim = dim;
        clearCache();
    }

    public void setWorldUnit(Unit unit)
    {
        m_WorldUnit = unit;
        clearCache();
    }

    /**
     * Called by the setters that affect the mapping; setName does not call it because the name
     * plays no part in the transforms.
     */
    private void clearCache()
    {
        toWCSMat = null;
        toUCSMat = null;
    }

    public void setRotation(double rotation)
    {
        m_Rotation = rotation;
        clearCache();
    }

    public void setOrigin(Point2d m_Origin)
    {
        this.m_Origin = new Point2d(m_Origin);
        clearCache();
    }

    public double getScale()
    {
        // Ratio of paper length to world length after unit conversion; when both units convert by
        // the same factor this is paperDim / worldDim, e.g. 1 / 100 = 0.01.
        return m_PaperUnit.convertFrom(m_PaperDim) / m_WorldUnit.convertFrom(M_WorldDim);
    }

    public double getRotation()
    {
        return m_Rotation;
    }

    public Point2d getOrigin()
    {
        return new Point2d(m_Origin);
    }

    private void updateCache()
    {
        // Built as translate to origin, rotate by -m_Rotation, scale by (scaleX, scaleY); rebuilt
        // only after a setter has nulled it.
        if (toWCSMat == null)
        {
            toWCSMat = (Transform2d) Transform2d.getTranslateInstance(m_Origin.x, m_Origin.y);
            toWCSMat.rotate(-m_Rotation);
            toWCSMat.scale(getScaleX(), getScaleY());
        }
        // The inverse is taken from toWCSMat, so it must be computed after the block above.
        if (toUCSMat == null)
        {
            toUCSMat = toWCSMat.getInverse();
        }
    }

    public Point2d toWCS(Point2d ucs)
    {
        updateCache();
        return toWCSMat.transform(ucs, null);
    }

    public double getScaleX()
    {
        return getScale();
    }

    public double getScaleY()
    {
        // Right-handed example with scale 0.01: the Y scale is -0.01, so toWCSy(10) gives -0.1.
        return isRightHanded() ? -getScale() : getScale();
    }

    /**
     * These x/y conversions scale a distance only; origin and rotation are not applied, unlike
     * toWCS and toUCS.
     */
    public double toWCSx(double x)
    {
        return x * getScaleX();
    }

    public double toUCSx(double x)
    {
        return x / getScaleX();
    }

    public double toWCSy(double y)
    {
        return y * getScaleY();
    }

    public double toUCSy(double y)
    {
        return y / getScaleY();
    }

    /**
     * Inverse of toWCSa. Right-handed example with m_Rotation 0.5: toWCSa(1) = -(1 + 0.5) = -1.5,
     * and toUCSa(-1.5) = 1.5 - 0.5 = 1.
     */
    public double toUCSa(double a_wcs)
    {
        if (isRightHanded())
        {
            return -a_wcs - m_Rotation;
        }
        return a_wcs - m_Rotation;
    }

    /**
     * Angle differences ignore the rotation offset and only flip sign for right-handed systems.
     */
    public double toUCSdA(double dA_wcs)
    {
        if (isRightHanded())
        {
            return -dA_wcs;
        }
        return dA_wcs;
    }

    public double toWCSa(double a_ucs)
    {
        if (isRightHanded())
        {
            return -(a_ucs + m_Rotation);
        }
        return a_ucs + m_Rotation;
    }

    public double toWCSdA(double dA_ucs)
    {
        if (isRightHanded())
        {
            return -dA_ucs;
        }
        return dA_ucs;
    }

    /**
     * Multiplies by the scale while toWCSScale divides, so the two undo each other.
     */
    public double toUCSScale(double wcsScale)
    {
        return wcsScale * getScale();
    }

    public double toWCSScale(double ucsScale)
    {
        return ucsScale / getScale();
    }

    public Point2d toUCS(Point2d wcs)
    {
        updateCache();
        return toUCSMat.transform(wcs, null);
    }

    /**
     * Returns the cached instance itself, so changes a caller makes to it alter later conversions
     * until a setter clears the cache.
     */
    public Transform2d getToUCSTransform()
    {
        updateCache();
        return toUCSMat;
    }

    public Transform2d getToWCSTransform()
    {
        updateCache();
        return toWCSMat;
    }

    @Override
    public Object clone()
    {
        try
        {
            //shallow copy
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            return null;
        }
    }

    public static void paintOriginIcon(Graphics2D g, DraftView view, String name, Point2d o, double s, boolean left)
    {
        // Pixel position of the origin, used to place the label.
        Point p = view.worldToView(g, o);
        ColoredImage pix = left ? Licon : Ricon;
        // Offsets of half the image size center the icon on o.
        DraftView.paintIcon(g, view, o, pix.getImage(), -pix.getImage().getWidth() / 2, -pix.getImage().getHeight() / 2);
        if (name != null)
        {
            AffineTransform t = g.getTransform();
            // Identity transform so the label is placed in device pixels, 20 left of and 20 below
            // the origin, whatever the zoom; the saved transform is restored afterwards.
            g.setTransform(new AffineTransform());
            g.setFont(font);
            g.setColor(Color.GRAY);
            g.drawString(name, p.x - 20.0F, p.y + 20.0F);
            g.setTransform(t);
        }
    }

    public CoordinateSystem()
    {
    }

    /**
     * Stores origin as passed, without the copy setOrigin makes; paperDim is a boxed Double and is
     * unboxed on assignment.
     */
    public CoordinateSystem(Point2d origin, double rotation, int kind, String name, Unit paperUnit, Double paperDim, Unit worldUnit, double worldDim)
    {
        m_Origin = origin;
        m_Rotation = rotation;
        m_Kind = kind;
        m_Name = name;
        m_PaperUnit = paperUnit;
        m_PaperDim = paperDim;
        m_WorldUnit = worldUnit;
        M_WorldDim = worldDim;
    }

    @Override
    public void write(DraftDocumentWriter dw) throws IOException
    {

        // Writes each field under a key that parse reads back; units are written by name and
        // restored with Unit.getUnit.
        dw.object();
        dw.key("type").value("coordinatesystem");
        dw.key("vid").value(1.0);
        dw.key("name").value(m_Name);
        dw.key("kind").value(m_Kind);
        dw.key("origin").value(m_Origin);
        dw.key("rotation").value(m_Rotation);
        dw.key("paperunit").value(m_PaperUnit.getName());
        dw.key("paperdim").value(m_PaperDim);
        dw.key("worldunit").value(m_WorldUnit.getName());
        dw.key("worlddim").value(M_WorldDim);
        dw.endObject();

    }

    @Override
    public boolean parse(String key, DraftDocumentReader dr) throws IOException
    {
        // Returns false for an unknown key so the caller can handle it; the vid value is read and
        // discarded.
        boolean b = true;
        if ("vid".equals(key))
        {
            dr.parseLong();
        }
        else if ("name".equals(key))
        {
            m_Name = dr.parseString();
        }
        else if ("kind".equals(key))
        {
            m_Kind = dr.parseInt();
        }
        else if ("origin".equals(key))
        {
            m_Origin = dr.parsePoint2d();
        }
        else if ("rotation".equals(key))
        {
            m_Rotation = dr.parseDouble();
        }
        else if ("paperunit".equals(key))
        {
            m_PaperUnit = Unit.getUnit(dr.parseString());
        }
        else if ("paperdim".equals(key))
        {
            m_PaperDim = dr.parseDouble();
        }
        else if ("worldunit".equals(key))
        {
            m_WorldUnit = Unit.getUnit(dr.parseString());
        }
        else if ("worlddim".equals(key))
        {
            M_WorldDim = dr.parseDouble();
        }
        else
        {
            b = false;
        }
        return b;
    }

}
