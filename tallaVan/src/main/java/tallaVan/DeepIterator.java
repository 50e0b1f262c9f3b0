/*
 * Walks a tree of shape groups in pre-order, returning each shape and each nested group, a group
 * before its children. Each step is prefetched into m_NextGroup, so hasNext only tests that field
 * and next returns it and fetches the following one. Descending pushes the parent iterator and
 * active flag onto a linked stack of Stacked frames and raises the depth; exhausting a level pops
 * them back.
 */
package tallaVan;

import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;

import java.util.Iterator;

public class DeepIterator
{




	/**
	 * One saved level: the parent iterator and active flag to restore, plus the link to the frame
	 * below.
	 */
	private static class Stacked
	{
		Stacked m_PrevStackTop;
		Iterator m_PrevIterator;
		boolean m_PrevActive;

		public Stacked(Stacked stackTop, Iterator iterator, boolean isActive)
		{
			m_PrevStackTop = stackTop;
			m_PrevIterator = iterator;
			m_PrevActive = isActive;
		}
	}



	private ShapeGroup m_RootGroup;
	private ShapeGroup m_ActiveGroup;
	private ShapeGroup m_CurrentGroup;
	private DraftShape m_NextGroup;
	private Iterator m_Iterator;
	private boolean m_Active;
	private Stacked m_StackTop;
	private int m_Depth;


	public final int getDepth()
		{return m_Depth;}

	public final boolean hasNext()
		{return m_NextGroup != null;}

	public final boolean isActive()
		{return m_Active;}

	public DraftShape next()
	{
		DraftShape res = m_NextGroup;
		m_NextGroup = findNext();
		return res;
	}

	public DeepIterator(ShapeGroup root, ShapeGroup active)
	{
		m_RootGroup = root;
		m_ActiveGroup = active;
		m_CurrentGroup = root;
		m_Iterator = m_RootGroup.iterator();
		m_Active = m_CurrentGroup == m_ActiveGroup;
		findNext();
	}

	/**
	 * Returns a group and then descends into it; an exhausted iterator pops one level, and the
	 * loop tries the parent again.
	 */
	private final DraftShape findNext()
	{
		while (m_Iterator != null)
			if (m_Iterator.hasNext())
			{
				m_NextGroup = (DraftShape)m_Iterator.next();
				if (m_NextGroup instanceof ShapeGroup) // step down?
				{
					push(); // push current iterator
					// Inside the active group the flag stays true for its whole subtree, since
					// only pop resets it. Example: root holds active group A holding b; A and b
					// are reported with the flag true, and leaving A restores false.
					m_Active = m_Active || (m_NextGroup == m_ActiveGroup);
					m_Iterator = ((ShapeGroup)m_NextGroup).iterator();
				}
				return m_NextGroup;
			}
			else
			{
				// pop up to previous level
				pop();
			}

		// Reached only after pop finds an empty stack at root level, which nulls the iterator and
		// ends the loop.
		return null;
	}

	private void push()
	{
		// save
		m_StackTop = new Stacked(m_StackTop, m_Iterator, m_Active);
		++m_Depth;
	}


	private void pop()
	{
		// restore previous level
		if (m_StackTop != null)
		{
			--m_Depth;
			m_Active = m_StackTop.m_PrevActive;
			m_Iterator = m_StackTop.m_PrevIterator;
			m_StackTop = m_StackTop.m_PrevStackTop;
		}
		else
			m_Iterator = null;
	}

}
