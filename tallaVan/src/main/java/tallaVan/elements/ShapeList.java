/*
 * A doubly linked list of shapes owned by one DraftShape, bounded by two sentinel nodes, m_First
 * and m_Last, that never hold values. The value nodes sit between them, and m_Count counts only
 * those. Outside code reaches the list through listIterator. Insertion and unlinking are private
 * and, when given an Undoer, call aboutToChange on both neighbouring nodes and the list before
 * relinking and hasChanged afterwards.
 */
package tallaVan.elements;

import jApp.Undoer;

import java.io.Serializable;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ShapeList implements Serializable {
	static final long		serialVersionUID	= (long) 1;

	private ListNode		m_First;
	private ListNode		m_Last;
	private int				m_Count;
	private DraftShape		m_Owner;

	public DraftShape getOwner() {
		return m_Owner;
	}
	/**
	 * The sentinels point at each other, so an empty list has m_First.m_Next == m_Last and zero
	 * value nodes.
	 */
	public ShapeList(DraftShape owner) {
		m_Owner = owner;
		m_First = new ListNode();
		m_Last = new ListNode();
		m_First.m_Next = m_Last;
		m_Last.m_Prev = m_First;
		m_Count = 0;
	}
	public int size() {
		return m_Count;
	}
	public boolean isEmpty() {
		return m_Count == 0;
	}
	/**
	 * Compares by identity and stops only at a null link, so the walk also inspects the m_Last
	 * sentinel.
	 */
	private ListNode getReferringNode(Object value) {
		for (ListNode nn = m_First.m_Next;; nn = nn.m_Next) {
			if (nn == null)
				return null;
			if (nn.m_Value == value)
				return nn;
		}
	}
	/**
	 * Walks every node, checks that each prev and next link agrees with its neighbour, and prints
	 * a message on any mismatch. The length starts at -2 so the two sentinels are not counted:
	 * three values give five nodes and a length of 3.
	 */
	private void validateAdd(Object val) {
		ListNode n = m_First;
		ListNode last = null;
		int length = -2;
		boolean found = false;
		while (n != null) {
			if (n.m_Value == val)
				found = true;
			if (n.m_Prev != last)
				System.out.println("Prev NAE");
			if (n.m_Next != null && n.m_Next.m_Prev != n)
				System.out.println("next->prev NAE");
			if (n.m_Prev != null && n.m_Prev.m_Next != n)
				System.out.println("prev->next NAE");
			last = n;
			n = n.m_Next;
			length++;
		}
		if (last != m_Last)
			System.out.println("Last NAE");
		if (!found)
			System.out.println("Add NAE");
		if (length != m_Count)
			System.out.println("Count NAE");
	}
	/**
	 * Expects a value node with non-null neighbours on both sides; the count drops before the
	 * neighbours are linked to each other.
	 */
	private void remove(ListNode n, Undoer undoer) {
		m_Count--;
		ListNode p = n.m_Prev;
		ListNode nn = n.m_Next;
		if (undoer != null) {
			undoer.aboutToChange(p);
			undoer.aboutToChange(nn);
			undoer.aboutToChange(this);
		}
		p.m_Next = n.m_Next;
		nn.m_Prev = n.m_Prev;
		if (undoer != null) {
			undoer.hasChanged(p);
			undoer.hasChanged(nn);
			undoer.hasChanged(this);
		}
	}
	/**
	 * Scans by identity from the first value node and stops at m_Last.
	 */
	private void remove(Object o, Undoer undoer) {
		ListNode n = m_First.m_Next;
		while (n != m_Last && n.m_Value != o)
			n = n.m_Next;
		if (n.m_Value != o) {
			System.out.println("BUG: remove could not find value to remove.");
		}
		remove(n, undoer);
	}
	public ListIterator listIterator() {
		return this.new MyIterator(m_First.m_Next);
	}
	/**
	 * Links the new node directly after the iterator's current node, which is the node that next()
	 * would return.
	 */
	private void add(Object value, ListIterator li, Undoer undoer) {
		ListNode prev = ((MyIterator) li).node;
		ListNode next = prev.m_Next;
		if (undoer != null) {
			undoer.aboutToChange(prev);
			undoer.aboutToChange(next);
			undoer.aboutToChange(this);
		}
		m_Count++;
		ListNode n = new ListNode();
		n.m_Value = value;
		n.m_Next = next;
		n.m_Prev = prev;
		prev.m_Next = n;
		next.m_Prev = n;
		if (undoer != null) {
			undoer.hasChanged(prev);
			undoer.hasChanged(next);
			undoer.hasChanged(this);
		}
	}
	/**
	 * node is the node the next call to next() returns, so node == m_Last means the end.
	 * lastReturned is the node most recently handed out by next() or previous().
	 */
	private class MyIterator implements ListIterator {
		ListNode	node;
		ListNode	lastReturned;

		public MyIterator(ListNode node) {
			this.node = node;
		}
		public int previousIndex() {
			return -1;
		}
		public int nextIndex() {
			return -1;
		}
		public void add(Object o) {
		}
		public void set(Object o) {
		}
		public void remove() {
			remove(null);
		}
		/**
		 * After previous(), node equals lastReturned, so the cursor first moves forward past the
		 * node being unlinked. After next(), node is already beyond lastReturned.
		 */
		public void remove(Undoer undoer) {
			ListNode next = node.m_Next;
			if (node == lastReturned)
				node = next;
			ShapeList.this.remove(lastReturned, undoer);
		}
		public boolean hasNext() {
			return node != m_Last;
		}
		public boolean hasPrevious() {
			return node.m_Prev != m_First;
		}
		public Object previous() {
			if (node.m_Prev == m_First)
				throw new NoSuchElementException(getClass().getName());
			node = node.m_Prev;
			lastReturned = node;
			return node.m_Value;
		}
		public Object next() {
			if (node == m_Last)
				throw new NoSuchElementException(getClass().getName());
			Object ret = node.m_Value;
			lastReturned = node;
			node = node.m_Next;
			return ret;
		}

	}
	/**
	 * Prints each value's toString on one line, then a closing "*".
	 */
	public void print() {
		ListIterator li = this.listIterator();
		while (li.hasNext())
			System.out.print(li.next());
		System.out.println("*");
	}
	private static void test1() {
	}
	private static void test2() {
	}
	public static void test() {
		test2();
	}
	/**
	 * A non-static inner class, so each node also refers to its enclosing ShapeList; the sentinels
	 * keep a null m_Value.
	 */
	public class ListNode implements Serializable {
		static final long	serialVersionUID	= 1L;
		public ListNode		m_Next;
		public ListNode		m_Prev;
		private Object		m_Value;
	}
}
