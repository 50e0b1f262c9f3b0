/*
 * Holds a group of draft shapes in a ShapeList and converts the group, with everything nested in
 * it, into a tallaVan.e2.ShapeGroup. Iteration, element counting, containment tests and conversion
 * all walk m_Shapes through its list iterator. Counting and conversion call into each child, so
 * nested groups are handled by their own overrides, and contains recurses explicitly into child
 * groups.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.awt.Shape;
import java.io.Serializable;
import java.util.Iterator;
import java.util.ListIterator;

public class ShapeGroup extends DraftShape implements Iterable<DraftShape>, Serializable {
	static final long	serialVersionUID	= (long) 1;

	public ShapeList		m_Shapes;
	public Point2d[]		m_ReferencePoints;
	private transient Shape	m_Outline;

	public ShapeGroup() {
		m_Shapes = new ShapeList(this);
	}
	public tallaVan.e2.ShapeGroup converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog pd) {
		// Progress rises once for the group and once per child before that child converts, so a
		// group of three plain children adds four steps plus whatever the children add.
		pd.setProgress(pd.getProgress() + 1);
		// The first reference point, if there is one, seeds the new group; an empty array passes
		// null.
		tallaVan.e2.ShapeGroup grp = new tallaVan.e2.ShapeGroup(m_ReferencePoints.length > 0 ? m_ReferencePoints[0] : null);
		for (DraftShape shape : this) {
			pd.setProgress(pd.getProgress() + 1);
			tallaVan.e2.DraftShape ns = shape.converToNewElements(space, pd);
			if (ns != null) {
				// Layers are looked up by name in the target space, so the space's layers must be
				// added before the root group converts.
				ns.setLayer(shape.m_Layer != null ? space.getLayer(shape.m_Layer.m_Name) : null);
				grp.quickAdd(ns, false);
			}
		}
		return grp;
	}
	public long countElements() {
		// Starts at 1 so the group counts itself; a group of two children that each count 1 gives
		// 3.
		long count = 1;
		for (DraftShape shape : this)
			count += shape.countElements();
		return count;
	}
	public String getName() {
		return "Group";
	}
	/**
	 * Matches by identity, depth-first through nested groups, and a group counts as containing
	 * itself.
	 */
	public boolean contains(DraftShape shape) {
		if (this == shape)
			return true;
		ListIterator<DraftShape> it = m_Shapes.listIterator();
		while (it.hasNext()) {
			DraftShape ds = it.next();
			if (ds == shape)
				return true;
			if (ds instanceof ShapeGroup && ((ShapeGroup) ds).contains(shape))
				return true;
		}
		return false;
	}
	public Iterator<DraftShape> iterator() {
		return m_Shapes.listIterator();
	}
}
