/*
 * Keeps a singly linked list of elements that implement jApp.Ordered and offers set operations on
 * it, with head, tail and count kept in step by every insert and delete. Two elements count as
 * equal when neither is lessthan the other. Appending keeps insertion order without checking for
 * duplicates, so includes(SetList), missing and difference, which walk two lists side by side,
 * need both lists sorted, for example by sort followed by unique. An Enumerator walks the live
 * nodes and can mark where addElement inserts.
 */
package tallaVan;

import java.io.Serializable;
import jApp.Ordered;
import java.util.Enumeration;
import java.util.NoSuchElementException;

//-------------------------------------------------------------------------
// T H E   S E T   L I S T   C L A S S
//-------------------------------------------------------------------------

public class SetList implements Serializable {
    // Constants ---------------------------------------------------------------

    static final long serialVersionUID = 1;

    // Data Members ------------------------------------------------------------

    private ListNode first;
    private ListNode last;
    private int count;

    // Private Classes --------------------------------------------------------

    private class ListNode implements Serializable {
        public ListNode next;
        public Object value;
    }  // class ListNode

    private class Enumerator implements Enumeration {
        /**
         * The node whose value nextElement returns next; null once the end has been passed.
         */
        ListNode current;

        // Constructors -------------------------------------------------------

        public Enumerator() {
            current = first;
        }  // Enumerator

        // Enumeration Interface ----------------------------------------------

        public boolean hasMoreElements() {
            return current != null;
        }  // hasMoreElements

        public Object nextElement() {
            if (current == null)
                throw new NoSuchElementException(getClass().getName());
            Object aValue = current.value;
            current = current.next;
            return aValue;
        }  // nextElement

    }  // class Enumerator

    public void clear() {
        first = null;
        last = null;
        count = 0;
    }  // clear

    // Informational Operations -------------------------------------------------

    public int size() {
        return count;
    }  // size

    public boolean isEmpty() {
        // Tests the head node rather than count.
        return first == null;
    }  // isEmpty

    /**
     * Shallow copy: new nodes in the same order, holding the same element objects.
     */
    public Object clone() {
        SetList aList = new SetList();
        ListNode theNode = first;

        while (theNode != null) {
            aList.addElement(theNode.value);
            theNode = theNode.next;
        }
        return aList;
    }  // clone

    // Operations ---------------------------------------------------------------

    public void sort() {
        // Bubble sort that swaps a pair only when the next value is strictly less and then
        // restarts from the head, so equal elements keep their order. Example: (3,1,2) swaps to
        // (1,3,2), restarts, then swaps 3 and 2 to give (1,2,3).
        ListNode theLast = null;
        ListNode theCurrent = first;
        if (theCurrent == null) return;

        // BUBBLE SORT THE LIST

        while (theCurrent.next != null) {
            ListNode theNext = theCurrent.next;
            Object cVal = theCurrent.value;
            Object nVal = theNext.value;
            if (!lessthan(cVal, nVal) && lessthan(nVal, cVal)) {
                theCurrent.next = theNext.next;
                theNext.next = theCurrent;
                if (theLast != null)
                    theLast.next = theNext;
                else
                    first = theNext;
                // When the swapped pair ended the list, the node moved back becomes the new tail.
                if (theNext == last)
                    last = theCurrent;
                theCurrent = first;
                theLast = null;
            } else {
                theLast = theCurrent;
                theCurrent = theNext;
            }
        }
    }  // sort

    public void addElement(Object anItem) {
        // Appends in constant time through the tail pointer.
        count++;
        ListNode aNewNode = new ListNode();
        aNewNode.value = anItem;
        if (last != null) {
            last.next = aNewNode;
            last = aNewNode;
        } else {  // empty list..
            first = aNewNode;
            last = aNewNode;
        }
    }  // addElement

    /**
     * Removes the first element equal to anItem under the ordering, which need not be the same
     * object; nothing happens when none matches.
     */
    public void remove(Object anItem) {
        ListNode theLast = null;
        ListNode theCurrent = first;
        while (theCurrent != null &&
                (lessthan(theCurrent.value, anItem) || lessthan(anItem, theCurrent.value))) {
            theLast = theCurrent;
            theCurrent = theCurrent.next;
        }

        if (theCurrent == null)
            return;

        count--;
        if (theLast == null)
            first = theCurrent.next;
        else
            theLast.next = theCurrent.next;
        // Removing the tail moves it to the predecessor, which is null when the list becomes
        // empty.
        if (theCurrent == last)
            last = theLast;
    }  // remove

    /**
     * Like remove, but matches by object identity instead of by the ordering.
     */
    public void removeElement(Object anItem) {
        ListNode theLast = null;
        ListNode theCurrent = first;
        while (theCurrent != null &&
                theCurrent.value != anItem) {
            theLast = theCurrent;
            theCurrent = theCurrent.next;
        }

        if (theCurrent == null)
            return;

        count--;
        if (theLast == null)
            first = theCurrent.next;
        else
            theLast.next = theCurrent.next;
        if (theCurrent == last)
            last = theLast;
    }  // removeElement

    // Enumeration Interface ----------------------------------------------------

    public Enumeration elements() {
        return new Enumerator();
    }  // elements

    public void addElement(Object anItem, Enumeration anEnum) {
        // Inserts after the node the enumerator will return next, so the new item is enumerated
        // right after it; the enumerator must come from this list's elements() and must not be
        // exhausted.
        ListNode theCurrent = ((Enumerator) anEnum).current;
        count++;
        ListNode aNewNode = new ListNode();
        aNewNode.value = anItem;
        aNewNode.next = theCurrent.next;
        theCurrent.next = aNewNode;
        if (theCurrent == last)
            last = aNewNode;
    }  // addElement

    // Ordered List Interface ---------------------------------------------------

    protected final boolean lessthan(Object a, Object b) {
        // Both values must implement Ordered, or the casts throw ClassCastException.
        return ((Ordered) a).lessthan((Ordered) b);
    }  // lessthan

    /**
     * Tells whether every element of aList appears in this list, walking both sorted lists
     * together. With this list (1,2,4), aList (2,4) matches and returns true, while aList (3)
     * meets 4 with 3 unmatched and returns false. An empty aList always gives true.
     */
    public boolean includes(SetList aList) {
        ListNode thisNode = first;
        ListNode thatNode = aList.first;
        while (thisNode != null && thatNode != null) {
            if (lessthan(thisNode.value, thatNode.value))
                thisNode = thisNode.next;
            else if (lessthan(thatNode.value, thisNode.value))
                return false;
            else {
                thisNode = thisNode.next;
                thatNode = thatNode.next;
            }
        }
        return thatNode == null;
    }  // includes

    /**
     * Linear scan that does not need the list to be sorted.
     */
    public boolean includes(Object anElement) {
        ListNode theCurrent = first;
        while (theCurrent != null) {
            if (!lessthan(theCurrent.value, anElement) &&
                    !lessthan(anElement, theCurrent.value))
                return true;
            theCurrent = theCurrent.next;
        }
        return false;
    }  // includes

    /**
     * Returns the stored element, which may be a different object from the argument that merely
     * compares equal; returns null when there is none.
     */
    public Object get(Object anElement) {
        ListNode theCurrent = first;
        while (theCurrent != null) {
            if (!lessthan(theCurrent.value, anElement) &&
                    !lessthan(anElement, theCurrent.value))
                return theCurrent.value;
            theCurrent = theCurrent.next;
        }
        return null;
    }  // get

    /**
     * Drops each element equal to its predecessor, so only adjacent duplicates go; after a removal
     * the same node is compared again, so (1,1,1,2) becomes (1,2).
     */
    public void unique() {
        ListNode theCurrent = first;
        if (theCurrent == null)
            return;

        while (theCurrent.next != null) {
            ListNode theNext = theCurrent.next;
            Object cVal = theCurrent.value;
            Object nVal = theNext.value;
            if (lessthan(cVal, nVal) || lessthan(nVal, cVal)) {
                theCurrent = theNext;
                continue;
            }
            count--;
            theCurrent.next = theNext.next;
            if (theNext == last)
                last = theCurrent;
        }
    }

    /**
     * Elements of this sorted list that are absent from aList, in order: (1,2,3) missing (2,4)
     * gives (1,3).
     */
    public SetList missing(SetList aList) {
        SetList aSetList = new SetList();
        ListNode thisNode = first;
        ListNode thatNode = aList.first;
        while (thisNode != null && thatNode != null) {
            if (lessthan(thisNode.value, thatNode.value)) {
                aSetList.addElement(thisNode.value);
                thisNode = thisNode.next;
            } else if (lessthan(thatNode.value, thisNode.value))
                thatNode = thatNode.next;
            else {
                thatNode = thatNode.next;
                thisNode = thisNode.next;
            }
        }
        while (thisNode != null) {
            aSetList.addElement(thisNode.value);
            thisNode = thisNode.next;
        }
        return aSetList;
    }  // missing

    /**
     * Symmetric difference of two sorted lists: (1,2,3) and (2,4) give (1,3,4), still sorted.
     */
    public SetList difference(SetList aList) {
        SetList aSetList = new SetList();
        ListNode thisNode = first;
        ListNode thatNode = aList.first;
        while (thisNode != null && thatNode != null) {
            if (lessthan(thisNode.value, thatNode.value)) {
                aSetList.addElement(thisNode.value);
                thisNode = thisNode.next;
            } else if (lessthan(thatNode.value, thisNode.value)) {
                aSetList.addElement(thatNode.value);
                thatNode = thatNode.next;
            } else {
                thatNode = thatNode.next;
                thisNode = thisNode.next;
            }
        }
        while (thisNode != null) {
            aSetList.addElement(thisNode.value);
            thisNode = thisNode.next;
        }
        while (thatNode != null) {
            aSetList.addElement(thatNode.value);
            thatNode = thatNode.next;
        }
        return aSetList;
    }  // difference

    /**
     * Copies both lists into a new one, this list first; duplicates are kept and nothing is
     * sorted.
     */
    public SetList concat(SetList aList) {
        SetList aSetList = new SetList();
        ListNode theItem = first;
        while (theItem != null) {
            aSetList.addElement(theItem.value);
            theItem = theItem.next;
        }
        theItem = aList.first;
        while (theItem != null) {
            aSetList.addElement(theItem.value);
            theItem = theItem.next;
        }
        return aSetList;
    }  // concat

    // Output Operations --------------------------------------------------------

    public String toString() {
        String aResult = "(";
        ListNode theItem = first;
        while (theItem != null) {
            // Reference comparison: aResult is still the literal until the first element is
            // appended, so a comma precedes every element but the first, giving for example
            // (1,2,3).
            if (aResult != "(")
                aResult += ",";
            // A null element would throw here.
            aResult += theItem.value.toString();
            theItem = theItem.next;
        }
        return aResult + ")";
    }  // toString

    private void test_print() {
        System.out.println(this.toString());
    }  // test_print

    // Self Test Cases ----------------------------------------------------------

    static void test() {
    }  // test

}  // class SetList
