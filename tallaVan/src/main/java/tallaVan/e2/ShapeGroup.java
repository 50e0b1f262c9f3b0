/*
 * Models a composite drawing shape made of an ordered ShapeList of child DraftShapes and an array
 * of reference points that act as the group's handles. Most operations run the DraftShape
 * behaviour for the group itself and then repeat the call on each direct child. contains, remove
 * and findParent also recurse into nested groups. Geometry edits go through transform, which moves
 * the reference points and, when deep, the children, then calls shapeChanged to refresh the
 * children and the cached outline. Persistence uses writeXMLoutput, write and parse; the last two
 * use the keys type, vid, handles and elements.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ColoredImage;
import tallaVan.Func;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class ShapeGroup extends DraftShape implements Iterable<DraftShape> {

 	public void debugDump(int Indent) {
 		super.debugDump(Indent);
 		for(DraftShape Shape:m_Shapes)
 			Shape.debugDump(Indent+3);
 	}
 	public void moveToSpace(ShapeSpace Space) {
 		super.moveToSpace(Space);
		for(ListIterator it=m_Shapes.listIterator();it.hasNext();)
			((DraftShape)it.next()).moveToSpace(Space);
 	}
 	
	public ShapeList getShapes() {
		return m_Shapes;
	}

	/**
	 * Copies the direct children into a fresh list, so a nested group appears as one entry and
	 * changing the returned list leaves the group untouched.
	 */
	public Iterable<com.tallavan.elements.Element> getElements() {
		LinkedList<com.tallavan.elements.Element> Elements = new LinkedList<com.tallavan.elements.Element>();
		for(DraftShape Shape:m_Shapes)
			Elements.add(Shape);
		return Elements;
	}

	/**
	 * Detailed output adds one line per reference point, capped at the first 20; the short form is
	 * G followed by the first point, or just G when the group has none.
	 */
	public String getInfo(tallaVanDocument doc,boolean detailed) {
		if(detailed) {
			String Info = super.getInfo(doc,detailed);
			for(int i=0;i<Math.min(20,m_ReferencePoints.length);i++)
				Info+= "[" + i + "] " + formatPosition(doc,m_ReferencePoints[i]) + "\n";
			return Info;			
		} else {
			if (m_ReferencePoints.length>0)
				return "G " + formatPosition(doc,m_ReferencePoints[0]) + "\n";
			else
				return "G";
		}
	}

	public String getName() { return "Group";	}

	public void clearAllCaches() {
		super.clearAllCaches();
		for(ListIterator it=m_Shapes.listIterator();it.hasNext();)
			((DraftShape)it.next()).clearAllCaches();
	}

	public void checkAndFixIntegrity(ShapeSpace Space) {
		super.checkAndFixIntegrity(Space);
		for(ListIterator it=m_Shapes.listIterator();it.hasNext();)
			((DraftShape)it.next()).checkAndFixIntegrity(Space);
	}
	/**
	 * A null reference point array is only reported, not treated as fatal, and the children are
	 * still checked afterwards.
	 */
	public void validateAfterConversion() {
		super.validateAfterConversion();
		if (m_ReferencePoints==null)
			System.out.println("m_ReferencePoints null");
		else
			for(Point2d Pt:m_ReferencePoints)
				validate(Pt);
		for(DraftShape Shape:this)
			Shape.validateAfterConversion();
	}
	
	public void fixThem() {		
	}
	public void validate(ShapeSpace Space) {
		super.validate(Space);
		Assert.ASSERT(m_ReferencePoints != null);
		for(int i=0;i<m_ReferencePoints.length;i++)
			Assert.VALIDATE(m_ReferencePoints[i]);
		Assert.ASSERT(m_Shapes != null);
		for(ListIterator it=m_Shapes.listIterator();it.hasNext();)
			((DraftShape)it.next()).validate(Space);
	}
	
	/**
	 * Compares by identity, not equals: true for the group itself, for any direct child, or for
	 * any shape found by recursing into child groups.
	 */
	public boolean contains(DraftShape Shape) {
		if (this==Shape) return true;
		for(ListIterator it=m_Shapes.listIterator();it.hasNext();) {
			DraftShape cur = (DraftShape)it.next();
			if (cur==Shape) return true;
			if (cur instanceof ShapeGroup && ((ShapeGroup)cur).contains(Shape))
				return true;
		}
		return false;
	}

	public void changeLayer(Layer OldLayer,Layer NewLayer) {
		for(ListIterator it=m_Shapes.listIterator();it.hasNext();)
			((DraftShape)it.next()).changeLayer(OldLayer,NewLayer);
	}

	public void beInLayer(Layer lay) {
	}

	public void beInSpace(ShapeSpace space) {
		super.beInSpace(space);

		for(ListIterator it=m_Shapes.listIterator();it.hasNext();) {
			((DraftShape)it.next()).beInSpace(space);
		}
	}
	/**
	 * The group itself is placed in the space with a null layer, while each child receives lay.
	 */
	public void beInSpace(ShapeSpace space,Layer lay) {
		super.beInSpace(space,null);

		for(ListIterator it=m_Shapes.listIterator();it.hasNext();) {
			((DraftShape)it.next()).beInSpace(space,lay);
		}
	}


	
	public void writeXMLoutput(PrintWriter out,String Indent) {
		out.println(Indent + "<group>");
		String IndentNext= Indent + "   ";
		
		for(int i=0;i<m_ReferencePoints.length;i++)
			writeXMLoutput_Point2d(out, IndentNext,"refpoint",m_ReferencePoints[i]);

		for (ListIterator i = m_Shapes.listIterator(); i.hasNext();)
			((DraftShape) i.next()).writeXMLoutput(out, IndentNext);
		
		out.println(IndentNext + "</group>");
	}
	
	/**
	 * A non-null point fills both slots of a two-element array with the same Point2d object; null
	 * gives an empty handle array.
	 */
	public ShapeGroup(Point2d ReferencePoint) {
		if (ReferencePoint==null) {
			m_ReferencePoints = new Point2d[0];
		} else {
			m_ReferencePoints = new Point2d[2];
			m_ReferencePoints[0] = ReferencePoint;
			m_ReferencePoints[1] = ReferencePoint;
		}
	}
	/**
	 * Slot 0 repeats the first supplied point and the list fills slots 1 onward, e.g. [A,B] gives
	 * [A,A,B]; an empty list gives one default Point2d.
	 */
	public ShapeGroup(LinkedList RefPts) {
		m_ReferencePoints = new Point2d[RefPts.size()+1]; 
		int i=1;
		if (m_ReferencePoints.length>1) {		
			for(ListIterator it=RefPts.listIterator();it.hasNext();)
				m_ReferencePoints[i++] = (Point2d)it.next();
			m_ReferencePoints[0] = m_ReferencePoints[1]; 
		} else
			m_ReferencePoints[0] = new Point2d();
	}
	
	/**
	 * Counts the group itself as 1 plus whatever each direct child reports, so a group whose two
	 * children each report 1 yields 3.
	 */
	public long countElements() {
		
	 	long cnt=1;
		for(DraftShape Shape:this) {
			cnt+=Shape.countElements();
		}
		return cnt;
	}
	
	public Iterator iterator() {
		return m_Shapes.listIterator();
	}
	
 	public void add(DraftShape Shape) {
 		add(Shape,false);
 	}

 	/**
 	 * Inserts the same way as add but without shapeChanged, so the children and the cached outline
 	 * are not refreshed until a later change.
 	 */
 	public void quickAdd(DraftShape Shape,boolean First) {
 		m_Shapes.add(Shape,First);
 	}
 	
 	/**
 	 * First is passed on as ShapeList's atBack flag, where true inserts at the front of the list
 	 * and false appends.
 	 */
 	public void add(DraftShape Shape,boolean First) {		
 		m_Shapes.add(Shape,First);
		shapeChanged();
 	}
 	
 	public void insertAfter(DraftShape Shape,DraftShape Ref) {
 		m_Shapes.insertAfter(Shape,Ref);
		shapeChanged();
 	}
 	
	/**
	 * Tries the direct list first, then descends into child groups, stopping at the first
	 * successful removal.
	 */
	public boolean remove(DraftShape Shape) {
		if (m_Shapes.remove(Shape)) return true;
		for(DraftShape S:m_Shapes)
			if (S.isGroup() && ((ShapeGroup)S).remove(Shape))
				return true;
		return false;
	}
	
	/**
	 * Searches depth-first and returns the group whose direct list holds Shape, or null when Shape
	 * is not under this group.
	 */
	public ShapeGroup findParent(DraftShape Shape) {
		for(DraftShape S:this) {
			if (S==Shape) return this;
			if (S.isGroup()) {
				ShapeGroup Parent = ((ShapeGroup)S).findParent(Shape);
				if (Parent!=null) return Parent;
			}
		}
		return null;
	}
	
	
	
	public boolean isGroup() {return true;}

	/**
	 * Saves Context.m_Active, then ORs in whether this group is its space's active group so every
	 * child paints as active. The saved flag is restored afterwards so sibling shapes are
	 * unaffected.
	 */
	public void paint2(Graphics2D Dest,RenderContext Context) {
		boolean Active = Context.m_Active;
		if (m_Space!=null)
			Context.m_Active |= m_Space.m_ActiveGroup==this;

		for(ListIterator it=m_Shapes.listIterator();it.hasNext();)
			((DraftShape)it.next()).paint(Dest,Context,null);
		Context.m_Active = Active;
	}
 		
	/**
	 * With deep set, children are moved first, and the reference points are then mapped into a new
	 * array rather than overwritten in place. Quick skips the aboutToChange and hasChanged
	 * notifications, but shapeChanged always runs.
	 */
	public void transform(Transform2d Xform,TransformMode Mode,boolean deep,boolean Quick) {

		if(deep) {
			for(ListIterator it=m_Shapes.listIterator();it.hasNext();)
				((DraftShape)it.next()).transform(Xform,Mode,deep,Quick);
		}
		if(!Quick) aboutToChange();

		Point2d NewHandles[] = new Point2d[m_ReferencePoints.length];
		for(int i=0;i<m_ReferencePoints.length;i++) {
			Point2d Pt = Xform.transform(m_ReferencePoints[i]);
			NewHandles[i] = Pt;
		}
		m_ReferencePoints = NewHandles;
		shapeChanged();	
		if(!Quick) hasChanged();		
	}
	
	/**
	 * Moves the whole group so the chosen handle lands on Points[Handle], applying the Func.delta
	 * offset of the old and new positions as a deep translation. A negative Handle is treated as
	 * 0, and both arrays must have an entry at that index.
	 */
	public void setHandles(Point2d[] Points,int Handle) {
		aboutToChange();
		if (Handle<0)
			Handle=0;
		Point2d Delta = Func.delta(m_ReferencePoints[Handle],Points[Handle]);
		transform(TransformFactory.getTranslateInstance(Delta.x,Delta.y),TransformMode.POSITION_ONLY,true,false);
		hasChanged();
	}
	
	
	public Point2d[] getHandles() {
		return m_ReferencePoints;
	}

	/**
	 * Makes a deep copy: the child list is cloned with the copy as its owner and each reference
	 * point becomes a new Point2d, so moving the copy leaves the original unchanged.
	 */
	public Object clone() {
		ShapeGroup Shape = (ShapeGroup)super.clone();
		Shape.m_Shapes = m_Shapes.clone(Shape);
		Shape.m_ReferencePoints = m_ReferencePoints.clone();
		for(int i=0;i<m_ReferencePoints.length;i++)
			Shape.m_ReferencePoints[i] = new Point2d(m_ReferencePoints[i]);
		return Shape;
	}
	/**
	 * Snaps only to the group's reference points, converted with TM.toUCS; the children's points,
	 * UseGrid and the template array are not consulted.
	 */
	public Point2d snapToPoint(SnapMode SnapMod,Point2d APoint,CoordinateSystem TM,boolean UseGrid,ColoredImage[] CurLayerTemplateOut) {
		int cnt = m_ReferencePoints.length;
		Point2d[] Out = new Point2d[cnt];
		for(int i=0;i<cnt;i++)
			Out[i]=TM.toUCS(m_ReferencePoints[i]);
		return GeoMath.findNearest(APoint, Out);
    }
	
	public void doubleClick(tallaVanDocument document, MouseEvent e)
	{
	}
	/**
	 * Unions each child's non-detailed extents with the transformed reference points, whatever the
	 * detailed argument is.
	 */
	public Rectangle2d getExtents(Transform2d Xform,boolean detailed) {
		Rectangle2d Bnd = new Rectangle2d();
		for(ListIterator it=m_Shapes.listIterator();it.hasNext();) {
			Rectangle2d Rec = ((DraftShape)(it.next())).getExtents(Xform,false);
			if (Double.isNaN(Rec.x1)) System.out.println("NaN detected " + Bnd);
			Bnd = Rec.union(Bnd);
		}
		for(int i=0;i<m_ReferencePoints.length;i++) {
			Point2d Pt = Xform.transform(m_ReferencePoints[i]);
			if (Double.isNaN(Pt.x)) System.out.println("NaN detected " + Bnd);
			if (Bnd==null)
				Bnd = new Rectangle2d(Pt,Pt);
			else
				Bnd = Bnd.union(Pt);
		}
		
		// A NaN x1 is logged with a stack trace and replaced by the fixed
		// Rectangle2d(-100,-100,200,200), so callers do not receive a NaN x1.
		if (Double.isNaN(Bnd.x1))
			try
			{
				System.out.println(Bnd);
				throw new Exception("NaN in getExtents");
			} catch(Throwable e)
			{
				e.printStackTrace();
				Bnd = new Rectangle2d(-100,-100,200,200);
				
			}
			
		return Bnd; 
	}

	/**
	 * Always true, so extent-based tests never rule the group out.
	 */
	public boolean intersectsExtents(Rectangle2d rec) {
		return true;
	}

	public void moveToLayer(Layer lay) {
		for(ListIterator it=m_Shapes.listIterator();it.hasNext();)
			((DraftShape)(it.next())).moveToLayer(lay);
	}

	public boolean isLocked() {
		for(DraftShape S:this)
			if (S.isLocked()) return true;
		return false;
	}

	private void recalcOutLine() {
		m_Outline = (Shape)getExtents(new Transform2d(),false).asRectangle2D();

	}
	
	/**
	 * Propagates to each direct child before recomputing the outline, so the outline reflects the
	 * children updated in the same call.
	 */
	public void shapeChanged() {
		super.shapeChanged();
		for(DraftShape S:this)
			S.shapeChanged();
		recalcOutLine();
	}

	
	/**
	 * Unlike getExtents, this skips the reference points and any leaf shape whose layer is null or
	 * hidden; nested groups recurse with the same rule.
	 */
	Rectangle2d calculateVisibleExtents(Transform2d Xform,boolean detailed) {
		Rectangle2d Bnd=new Rectangle2d();
		for(DraftShape S:m_Shapes) {
			Rectangle2d Rec = null;
			if (S.isGroup())
				Rec = ((ShapeGroup)S).calculateVisibleExtents(Xform,detailed);
			else if (S.getLayer()!=null && S.getLayer().isVisible())
				Rec = S.getExtents(Xform,detailed);
			if (Rec!=null)
				Bnd = Bnd.union(Rec);
		}
		return Bnd;
	}

	public Shape getOutline() {
		return (Shape)calculateVisibleExtents(new Transform2d(),false).asRectangle2D();
	}

	/**
	 * Returns false for keys it does not handle, so the caller can deal with them; the vid value
	 * is read and discarded.
	 */
	public boolean parse(String attr, DraftDocumentReader reader) throws IOException
	{
		boolean found = true;
		if ("vid".equals(attr)) // version id
		{
			reader.parseLong();
		}
		else if ("handles".equals(attr))
		{
			m_ReferencePoints = reader.parsePoint2ds();
		} 
		else if ("elements".equals(attr))
		{
			reader.expect('[');
			// Each element is appended at the end through the owner's undoer, and expectCommaOr
			// consumes the separator until the closing bracket.
			while (reader.curChar() != ']')
			{
				DraftShape shape = (DraftShape)reader.parseElement(DraftShape.class);
				m_Shapes.add(shape, false);
				reader.expectCommaOr(']');
			}
			reader.expect(']');
		} 
		else found=false;
		return found;
	}

	/**
	 * Emits an object with type group, vid 1.0, the handle array and an elements array holding
	 * each child's own write output, which is the layout parse reads back.
	 */
	public void write(DraftDocumentWriter writer) throws IOException
	{
		writer.object();
		writer.key("type").value("group");
		writer.key("vid").value(1.0); // version id
		writer.key("handles").value(m_ReferencePoints);
		writer.key("elements");
			writer.array();
			for(DraftShape shape:m_Shapes)
				shape.write(writer);
			writer.endArray();
		writer.endObject();
	}
	

	public void updateLUTs(DraftDocumentWriter writer) {
		for (DraftShape shape : m_Shapes) {
			shape.updateLUTs(writer);
		}		
	}


	/**
	 * Owned by this group; ShapeList takes the undoer for each public edit from this owner.
	 */
	public ShapeList m_Shapes = new ShapeList(this);
	/**
	 * Holds the group's handles; getHandles returns this array itself, not a copy.
	 */
	public Point2d m_ReferencePoints[];
	/**
	 * Caches the identity-transform bounds set by recalcOutLine; it is transient, so it is not
	 * serialized.
	 */
	private transient Shape m_Outline;
	
	public ShapeGroup() {
		m_ReferencePoints = new Point2d[0];
	}	
	static final long serialVersionUID = 1;
}
