package tallaVan.commands;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.ShapeGroup;
import tallaVan.tallaVanDocument;

import java.util.Iterator;
import java.util.LinkedList;

/**
	Utility iterator for picking shape commands
 */
public abstract class PickIterator implements Iterable<DraftShape>
{
	private Layer			m_PickInLayer;
	private	boolean			m_DoSubGroups;
	private	ShapeGroup		m_StartGroup;

	/**
	 * snapDepth must be ACTIVE_GROUP, ALL_GROUPS or ACTIVE_GROUP_AND_SUBGROUPS. Any other value
	 * throws IllegalArgumentException.
	 */
	public PickIterator(tallaVanDocument doc, int snapDepth)
	{
		// Setup for Shape iteration
		
		if(snapDepth == ACTIVE_GROUP) // Just the active group
		{
			m_StartGroup = doc.m_ShapeSpace.getActiveGroup();
			m_DoSubGroups	= false;
		}
		else if(snapDepth == ALL_GROUPS) // All groups?
		{
			m_StartGroup	= doc.m_ShapeSpace.getRootGroup();
			m_DoSubGroups	= true;
		}
		else if(snapDepth == ACTIVE_GROUP_AND_SUBGROUPS) // just active group and its sub-groups
		{
			m_StartGroup	= doc.m_ShapeSpace.getActiveGroup();
			m_DoSubGroups	= true;
		}
		else
			throw new IllegalArgumentException("bad snapDepth");
		
		// Setup for Layer iteration

		if (doc.m_SnapLayerMode.intValue() == CURRENT_LAYER)
			m_PickInLayer = doc.getCurrentLayer();
		else // ALL_LAYERS
			m_PickInLayer = null;

	}

	
	/**
		Return true if the given shape is "snappable" - meaing it can be selected to change argument value.
		Note that it is not neccessary to override this method to get "snappable" behaviour.
		The default behaviour corresponds to this being true.
	*/
	public	boolean	isPickable(DraftShape shape)
	{
		// Filter out any objects in layers that are invisible or unsnappable
		Layer shapeLayer = shape.getLayer();

// A null m_PickInLayer means all layers, so the layer filter applies only in CURRENT_LAYER mode.
if(m_PickInLayer != null && shapeLayer != m_PickInLayer)
	return false;

		// When descending into sub-groups, the groups themselves are not pickable
		if (shape instanceof ShapeGroup && m_DoSubGroups)
			return false;

		if (shapeLayer != null && shapeLayer.isVisible() == false)
			return false;

		// Shapes with no layer skip the abstract layer filter and are always pickable.
		if (shapeLayer == null) // So tempory shapes at least work(?)
			return true;

		return isPickable(shapeLayer);
	}


	/**
		This method must be implemented. It is the point at which
		the pickable shape is filtered by layer
	*/
	public abstract	boolean	isPickable(Layer layer);

	
	public final static int	ALL_GROUPS = 3;
	public final static int	ACTIVE_GROUP_AND_SUBGROUPS = 2;
	public final static int	ACTIVE_GROUP = 1;
	/**
	 * CURRENT_LAYER and ACTIVE_GROUP_AND_SUBGROUPS share the value 2, but they are compared
	 * against different document modes.
	 */
	public final static int	CURRENT_LAYER = 2;
	public final static int	ALL_LAYERS = 1;


	@Override
	public Iterator<DraftShape> iterator()
	{
		return new Iterator()
		{
			private ShapeGroup			m_CurrentGroup;
			private LinkedList<Iterator>m_Stack;
			private Iterator			m_CurrentIterator;
			private DraftShape			m_NextShape;

			//----
			{
				// The first pickable shape is fetched ahead of time, so hasNext just checks for
				// null.
				m_CurrentGroup		 = m_StartGroup;
				m_Stack				 = new LinkedList<Iterator>();
				m_CurrentIterator 	 = m_CurrentGroup.iterator();
				m_NextShape			 = getNext();
			}
			//----
		
			private DraftShape getNext()
			{
				DraftShape candidate;
				do
				{
					candidate = getNextCandidate();
					
				}while(candidate != null && isPickable(candidate) == false);
				
				return candidate;
			}

			
			// Depth-first walk. A subgroup's iterator replaces the current one, and the parent
			// iterator is pushed so it resumes once the subgroup runs out.
			private DraftShape getNextCandidate()
			{
				if(m_CurrentIterator.hasNext())
				{
					DraftShape shape = (DraftShape) m_CurrentIterator.next();
					
					if(shape instanceof ShapeGroup && m_DoSubGroups)
					{
						m_Stack.addLast(m_CurrentIterator);
						m_CurrentIterator = ((ShapeGroup) shape).iterator();
					}
					
					// The group itself is still returned here, and isPickable then filters it out.
					return shape;
				}
				else
				{
					if(m_Stack.isEmpty())
						return null;

					m_CurrentIterator = m_Stack.removeLast();					
					// After popping a finished level, the call recurses to continue in the parent.
					// It returns null only when the stack is empty and the last iterator is
					// exhausted.
					return getNextCandidate();
				}
			}





			public boolean hasNext()
			{
				return m_NextShape != null;
			}


			public Object next()
			{
				DraftShape result = m_NextShape;
				m_NextShape = getNext();
				return result;
			}

			public void remove()
			{
				throw new IllegalArgumentException("remove not supported");
			}
		};
	}
}
