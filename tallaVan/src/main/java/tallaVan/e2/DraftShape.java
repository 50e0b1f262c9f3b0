package tallaVan.e2;

import com.tallavan.elements.Element;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Selectable;
import jApp.Transform2d;
import jApp.Undoer;
import jApp.Unit;

import tallaVan.ColoredImage;
import tallaVan.PropertiesPanel;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

/**
 * Base of every shape of the drawing: its space and layer, the cached world bounding box, the
 * undo hooks and the defaults the shapes override. Equality is identity.
 */
public abstract class DraftShape implements Selectable, JSONSerializable, Element, Cloneable, Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * Cached world bounding box, kept up to date by the subclasses.
	 */
	protected double m_MinX;
	protected double m_MinY;
	protected double m_MaxX;
	protected double m_MaxY;
	/**
	 * Null for groups and for shapes not yet placed on a layer.
	 */
	protected Layer m_Layer;
	/**
	 * Null until the shape is placed; the undo hooks, shapeChanged and removePropertyEditors all
	 * check for that.
	 */
	protected ShapeSpace m_Space;
	/**
	 * Transient, so selection is not saved with the shape.
	 */
	private transient boolean m_Selected;

	// Undo --------------------------------------------------------------------------------------

	/**
	 * Null outside a space and while the space's undoer is disabled.
	 */
	public Undoer getUndoer()
	{
		return m_Space == null ? null : m_Space.getUndoer();
	}

	public void aboutToChange()
	{
		aboutToChange(this);
	}

	public void hasChanged()
	{
		hasChanged(this);
	}

	public void aboutToChange(Object o)
	{
		Undoer undoer = getUndoer();
		// Without an undoer the change still happens but is not recorded.
		if (undoer != null)
			undoer.aboutToChange(o);
	}

	public void hasChanged(Object o)
	{
		Undoer undoer = getUndoer();
		if (undoer != null)
			undoer.hasChanged(o);
	}

	// Space and layer ---------------------------------------------------------------------------

	public ShapeSpace getSpace()
	{
		return m_Space;
	}

	/**
	 * Places the shape in s, on the layer of s named like l (created there if missing); a null l
	 * keeps the shape's own layer, as pasting with original layers and the DXF import expect.
	 */
	public void beInSpace(ShapeSpace s, Layer l)
	{
		place(s, l != null ? l : m_Layer);
	}

	/**
	 * Places the shape in s, keeping its own layer. It does not go through beInSpace(s, l), which
	 * a group overrides to hand its layer down to its children.
	 */
	public void beInSpace(ShapeSpace s)
	{
		place(s, m_Layer);
	}

	private void place(ShapeSpace s, Layer l)
	{
		// The space is set before aboutToChange so the undo step goes to the undoer of s; s must
		// not be null.
		m_Space = s;
		aboutToChange();
		m_Layer = s.getLayer(l);
		hasChanged();
	}

	/**
	 * Only repoints the space; layers are not remapped and no undo is recorded.
	 */
	public void moveToSpace(ShapeSpace s)
	{
		m_Space = s;
	}

	public void fixSpaceRefs(ShapeSpace s)
	{
		// Prints only when the reference actually changes.
		if (s != m_Space)
		{
			System.out.println("fixing space ref, was " + m_Space + " now " + s);
			m_Space = s;
		}
	}

	public Layer getLayer()
	{
		return m_Layer;
	}

	/**
	 * Plain setter; callers bracket it with aboutToChange/hasChanged themselves.
	 */
	public void setLayer(Layer l)
	{
		m_Layer = l;
	}

	/**
	 * Sets the layer of a shape being placed, with no undo.
	 */
	public void beInLayer(Layer l)
	{
		m_Layer = l;
	}

	public void moveToLayer(Layer l)
	{
		aboutToChange();
		m_Layer = l;
		hasChanged();
	}

	public void changeLayer(Layer from, Layer to)
	{
		// Matches the layer by identity and records no undo.
		if (m_Layer == from)
			m_Layer = to;
	}

	public boolean isLocked()
	{
		// A shape without a layer is never locked.
		return m_Layer != null && m_Layer.isLocked();
	}

	public boolean isVisible()
	{
		// A shape without a layer is always visible.
		return m_Layer == null || m_Layer.isVisible();
	}

	public boolean isSelected()
	{
		return m_Selected;
	}

	public boolean isGroup()
	{
		return false;
	}

	// Geometry ----------------------------------------------------------------------------------

	/**
	 * @param mode POSITION_ONLY moves only the position, null transforms fully
	 * @param deep groups also transform their children
	 * @param quick no undo step and no change notice
	 */
	public abstract void transform(Transform2d t, TransformMode mode, boolean deep, boolean quick);

	/**
	 * Handle points in world coordinates.
	 */
	public Point2d[] getHandles(CoordinateSystem cs)
	{
		return getHandles();
	}

	public Point2d[] getHandles()
	{
		return new Point2d[0];
	}

	/**
	 * Moves handle h[handle]; a negative handle moves the whole shape.
	 */
	public abstract void setHandles(Point2d[] h, int handle);

	/**
	 * Takes and returns UCS coordinates; the snap icon goes to icon[0].
	 */
	public abstract Point2d snapToPoint(SnapMode m, Point2d ucsPt, CoordinateSystem cs, boolean shapeSelected, ColoredImage[] icon);

	/**
	 * The cached box mapped by t. The cache already holds what the shape paints, so detailed
	 * adds nothing here.
	 */
	public Rectangle2d getExtents(Transform2d t, boolean detailed)
	{
		// All four corners are mapped because t may rotate; turning (x,y) into (-y,x) maps box
		// (0,0)-(2,1) to (-1,0)-(0,2).
		Point2d p1 = t.transform(new Point2d(m_MinX, m_MinY));
		Point2d p2 = t.transform(new Point2d(m_MaxX, m_MinY));
		Point2d p3 = t.transform(new Point2d(m_MaxX, m_MaxY));
		Point2d p4 = t.transform(new Point2d(m_MinX, m_MaxY));
		return new Rectangle2d(Math.min(Math.min(p1.x, p2.x), Math.min(p3.x, p4.x)),
				Math.min(Math.min(p1.y, p2.y), Math.min(p3.y, p4.y)),
				Math.max(Math.max(p1.x, p2.x), Math.max(p3.x, p4.x)),
				Math.max(Math.max(p1.y, p2.y), Math.max(p3.y, p4.y)));
	}

	/**
	 * Whether the cached box overlaps r (world coordinates).
	 */
	public boolean intersectsExtents(Rectangle2d r)
	{
		// Touching edges count as overlap, since the comparisons are inclusive.
		return m_MinX <= r.x2 && m_MaxX >= r.x1 && m_MinY <= r.y2 && m_MaxY >= r.y1;
	}

	public boolean intersectsExtents(DraftShape s)
	{
		return m_MinX <= s.m_MaxX && m_MaxX >= s.m_MinX && m_MinY <= s.m_MaxY && m_MaxY >= s.m_MinY;
	}

	public LinkedList<GeoMath.Line> asLineSegments()
	{
		return new LinkedList<GeoMath.Line>();
	}

	/**
	 * Tells the space's observers; subclasses then rebuild their caches and bounds.
	 */
	public void shapeChanged()
	{
		if (m_Space != null)
			m_Space.shapeChanged(this);
	}

	public void clearAllCaches()
	{
	}

	// Painting ----------------------------------------------------------------------------------

	/**
	 * Skips shapes of other layers when rc paints one layer (groups pass through) and shapes
	 * outside the region of interest, then paints through paint2.
	 */
	public void paint(Graphics2D g, RenderContext rc, Object unused)
	{
		// Groups are not filtered by layer here.
		if (rc.m_Layer != null && !isGroup() && m_Layer != rc.m_Layer)
			return;
		if (rc.m_RegionOfInterest != null && !intersectsExtents(rc.m_RegionOfInterest))
			return;
		paint2(g, rc);
	}

	protected abstract void paint2(Graphics2D g, RenderContext rc);

	public void paint(Graphics2D g)
	{
		paint(g, RenderContext.AS_NORMAL, null);
	}

	/**
	 * Adds nothing: the selection command builds the shape menu through popuplateRightClickMenu.
	 */
	public void addItemsToRightClick(jApp.Document doc, JPopupMenu menu)
	{
	}

	// Info --------------------------------------------------------------------------------------

	public abstract String getName();

	/**
	 * The detailed form starts with the name and layer lines that subclasses append to.
	 */
	public String getInfo(tallaVanDocument d, boolean detailed)
	{
		if (!detailed)
			return getName();
		String info = getName() + "\n";
		if (m_Layer != null)
			info += "Layer  " + m_Layer.getName() + "\n";
		return info;
	}

	/**
	 * A world length in the preferred unit, converted as the property fields do.
	 */
	public String formatLength(tallaVanDocument d, double len)
	{
		Unit u = d.getPreferredUnit();
		// The length passes through the coordinate system's scale before the unit conversion.
		return format(d, u.convertTo(d.getCoordinateSystem().toWCSScale(len)));
	}

	/**
	 * A world point as "x , y" in the UCS and the preferred unit.
	 */
	public String formatPosition(tallaVanDocument d, Point2d p)
	{
		Unit u = d.getPreferredUnit();
		Point2d ucs = d.getCoordinateSystem().toUCS(p);
		return format(d, u.convertTo(ucs.x)) + " , " + format(d, u.convertTo(ucs.y));
	}

	/**
	 * A world angle in radians, in the UCS and the preferred angle unit.
	 */
	public String formatAngle(tallaVanDocument d, double rad)
	{
		Unit u = d.getPreferredAngleUnit();
		return format(d, u.convertTo(d.getCoordinateSystem().toUCSa(rad)));
	}

	public String getUnitName(tallaVanDocument d)
	{
		return d.getPreferredUnit().getName();
	}

	/**
	 * Formats with the display format the coordinate display uses.
	 */
	private static String format(tallaVanDocument d, double v)
	{
		return new DecimalFormat(d.m_PreferencesDialog.getDisplayFormat().stringValue()).format(v);
	}

	// Lifecycle, integrity and I/O --------------------------------------------------------------

	/**
	 * Shallow copy that keeps the space and the layer.
	 */
	public Object clone()
	{
		try
		{
			// Subclasses copy their mutable fields after this, as CircleShape does with its
			// center.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Not expected to happen, since the class implements Cloneable.
			throw new InternalError(e);
		}
	}

	public long countElements()
	{
		// A single shape counts as one element.
		return 1L;
	}

	/**
	 * Points the shape at s and its layer at the one of s with the same name.
	 */
	public void checkAndFixIntegrity(ShapeSpace s)
	{
		if (m_Space != s)
		{
			System.out.println("Integrity (1) " + this + ".m_Space was " + m_Space + " fixed to " + s);
			// The space is fixed first, so the layer below is looked up in s.
			m_Space = s;
		}
		if (m_Layer != null && !s.contains(m_Layer))
		{
			m_Layer = s.getLayer(m_Layer);
			System.out.println("Integrity (2) " + this + ".m_Layer was not in m_Space fixed to " + m_Layer);
		}
	}

	public void validate(ShapeSpace s)
	{
		validate(m_MinX);
		validate(m_MinY);
		validate(m_MaxX);
		validate(m_MaxY);
		// The layer check is skipped when the shape has no layer or no space is given.
		if (m_Layer != null && s != null)
			Assert.ASSERT(s.contains(m_Layer));
	}

	public void validate(double v)
	{
		Assert.VALIDATE(v);
	}

	public void validate(Point2d p)
	{
		Assert.VALIDATE(p);
	}

	/**
	 * Debug check run after an old file is converted.
	 */
	public void validateAfterConversion()
	{
		validate(m_MinX);
		validate(m_MinY);
		validate(m_MaxX);
		validate(m_MaxY);
	}

	public void debugDump(int indent)
	{
		// indent must not be negative, as String.repeat rejects a negative count.
		System.out.println(" ".repeat(indent) + getName() + " [" + m_MinX + " , " + m_MinY + " ; " + m_MaxX + " , " + m_MaxY + "]");
	}

	/**
	 * Prints the common attributes into the tag the subclass has opened.
	 */
	public void writeXMLoutput(PrintWriter p, String indent)
	{
		if (m_Layer != null)
			p.print(" layer='" + m_Layer.getName() + "'");
	}

	public void writeXMLoutput_Point2d(PrintWriter p, String indent, String tag, Point2d pt)
	{
		p.println(indent + "<" + tag + " x='" + pt.x + "' y='" + pt.y + "'/>");
	}

	/**
	 * Registers the layer with the writer.
	 */
	public void updateLUTs(DraftDocumentWriter w)
	{
		w.put(m_Layer);
	}

	public boolean parse(String key, DraftDocumentReader r) throws IOException
	{
		// The base knows no keys, so subclasses go on to their own.
		return false;
	}

	// UI hooks ----------------------------------------------------------------------------------

	/**
	 * Adds shared menu items once per menu, keyed in done; the base adds none.
	 */
	public void popuplateRightClickMenu(tallaVanDocument d, JPopupMenu m, Hashtable done)
	{
	}

	public void doubleClick(tallaVanDocument d, MouseEvent e)
	{
	}

	public boolean canExplode()
	{
		// No shape can be exploded unless a subclass says otherwise; explode then does nothing.
		return false;
	}

	public void explode(tallaVanDocument d)
	{
	}

	public void initPropertyEditor(tallaVanDocument d, PropertiesPanel p)
	{
	}

	/**
	 * Drops the property fields registered on this shape.
	 */
	public void removePropertyEditors()
	{
		if (m_Space != null)
			m_Space.removeAllShapeObservers(this);
	}

	/**
	 * Null: a null child list marks a leaf for the plugins.
	 */
	public Iterable<Element> getElements()
	{
		return null;
	}
}
