/*
 * Holds a drawing's root and active shape groups together with its line style and layer lists, and
 * gives access to an Undoer that can be switched off. Custom deserialization reads the two lists
 * after the default fields. Conversion to tallaVan.e2.ShapeSpace first adds line styles and
 * layers, then the root group, because converted shapes look styles and layers up by name in the
 * new space. After conversion the root group also becomes the active group.
 */
package tallaVan.elements;

import jApp.ProgressDialog;
import jApp.Undoer;
import jApp.Variable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public final class ShapeSpace implements Serializable {
	static final long				serialVersionUID	= (long) 2;

	private DraftShape				m_KeyShape			= null;
	public ShapeGroup				m_ActiveGroup;
	private ShapeGroup				m_RootGroup;
	private LinkedList<LineStyle>	m_LineStyles		= new LinkedList<LineStyle>();
	private LinkedList<Layer>		m_Layers			= new LinkedList<Layer>();
	private int						m_Version			= 1;
	private transient Undoer		m_Undoer;
	private transient boolean		m_UndoerDisabled;
	private transient Variable		m_LineStylesVariable;

	public long countElements() {
		return m_RootGroup.countElements();
	}
	public void fixSpaceRefs() {
		m_RootGroup.fixSpaceRefs(this);
	}
	/**
	 * A null argument is refused: the current active group is kept and a stack trace is printed.
	 */
	public void setActiveGroup(ShapeGroup ag) {
		if (ag != null)
			m_ActiveGroup = ag;
		else
			try{
				throw new Exception("Attempt to set ActiveGroup to null!");
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	public ShapeGroup getActiveGroup() {
		return m_ActiveGroup;
	}
	public ShapeGroup getRootGroup() {
		return m_RootGroup;
	}
	/**
	 * Returns null while disabled; ShapeList's add and remove skip all undo notifications when
	 * handed null.
	 */
	public Undoer getUndoer() {
		if (m_UndoerDisabled)
			return null;
		return m_Undoer;
	}
	public void disableUndoer(boolean bDisable){
		m_UndoerDisabled = bDisable;
	}
	public Iterator listIterator() {
		return m_RootGroup.iterator();
	}
	/**
	 * After the default fields, the stream must hold the line style list, the layer list and one
	 * further object, in that order.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		m_LineStyles = (LinkedList<LineStyle>) in.readObject();
		m_Layers = (LinkedList<Layer>) in.readObject();
		in.readObject(); // read and discarded
	}
	public tallaVan.e2.ShapeSpace convertToNewElements(ProgressDialog pd) {
		tallaVan.e2.ShapeSpace space = new tallaVan.e2.ShapeSpace();
		for (LineStyle ls : m_LineStyles)
			space.getLineStyle(ls.convertToNewElements());
		for (Layer ls : m_Layers)
			space.addLayer(ls.converToNewElements(space));
		space.m_RootGroup = m_RootGroup.converToNewElements(space, pd);
		space.m_RootGroup.beInSpace(space);
		space.m_ActiveGroup = space.m_RootGroup;
		return space;
	}
}
