/*
 * Implements a doubly linked list of shapes with two sentinel nodes, m_First before the first
 * element and m_Last after the last, so insertion and unlinking never special-case the ends. Each
 * mutating step can be recorded through an Undoer, which receives every changed node and the list
 * itself in aboutToChange before the edit and in hasChanged after it. Public methods take the
 * undoer from the owning DraftShape, while clone builds its copy with none. DraftIterator walks
 * the nodes and can unlink the last element it returned.
 */
package tallaVan.e2;

import jApp.Undoer;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ShapeList implements Iterable<DraftShape>
{
  static final long serialVersionUID = 1;
  
  public class ListNode implements java.io.Serializable
  {
    static final long serialVersionUID = 1;
    public ListNode m_Next;
    public ListNode m_Prev;
    private Object m_Value; 
  };
  
  private DraftShape owner;
  public DraftShape getOwner() { return owner; }
  /**
   * On an empty list the head sentinel's successor is the tail sentinel, whose value is null, so
   * null is returned.
   */
  public DraftShape first() 
  { 
    if (m_First==null || m_First.m_Next==null) return null;
    return (DraftShape)m_First.m_Next.m_Value; 
  }
  public DraftShape last() 
  { 
    if (m_Last==null || m_Last.m_Prev==null) return null;
    return (DraftShape)m_Last.m_Prev.m_Value;
  }
  
  public ShapeList(DraftShape document)
  {
    owner = document;
    m_First = new ListNode();
    m_Last = new ListNode();
    m_First.m_Next = m_Last;
    m_Last.m_Prev = m_First;
    m_Count = 0;
  }
  
  public void clear()
  {
    clear(owner.getUndoer());
  }
  
  /**
   * Relinking the two sentinels drops every element at once; the old nodes themselves are left
   * unchanged.
   */
  private void clear(Undoer undoer)
  {
    if (undoer!=null)
    {
      undoer.aboutToChange(this);
      undoer.aboutToChange(m_First);
      undoer.aboutToChange(m_Last);
    }
    m_First.m_Next = m_Last;
    m_Last.m_Prev = m_First;
    m_Count = 0;
    if (undoer != null)
    {
      undoer.hasChanged(this);
      undoer.hasChanged(m_First);
      undoer.hasChanged(m_Last);
    }
  }
  
  public int size() { return m_Count; }
  public boolean isEmpty() { return m_Count==0; }
  
  /**
   * Each element is cloned and appended with a null undoer, so building the copy records nothing
   * for undo.
   */
  public ShapeList clone(DraftShape shape)
  {
    ShapeList to = new ShapeList(shape);
    for (ListNode node = m_First.m_Next; node!=m_Last; node=node.m_Next)
      to.add((DraftShape)((DraftShape)node.m_Value).clone(),(Undoer)null);
    return to;
  }
  
  /**
   * Searches by identity starting after the head sentinel and returns null when no node holds
   * shape.
   */
  private ListNode getReferringNode(Object shape)
  {
    ListNode last=null;
    for (ListNode node = m_First.m_Next; node!=null; last=node,node=node.m_Next)
      if (node.m_Value==shape)
        return node;
    return null;
  }
  
  public void insertAfter(Object shape,Object reference)
  {
    insertAfter(shape,owner.getUndoer(),reference);    
  }
  public void insertAfter(Object shape,Undoer undoer,Object reference)
  {
    add(shape,undoer,getReferringNode(reference));
  }

  public void add(Object shape,boolean atBack)
  {
    add(shape,owner.getUndoer(),atBack);
  }
  
  public void add(Object shape,Undoer undoer)
  {
    add(shape,undoer,false);
  }
  
  /**
   * atBack true inserts right after the head sentinel, making the shape first; false inserts
   * before the tail sentinel, making it last.
   */
  public void add(Object shape,Undoer undoer,boolean atBack)
  {
    ListNode prev=atBack?m_First:m_Last.m_Prev;
    add(shape,undoer,prev);
  }
  
  /**
   * Splices a new node between prev and its successor; prev must be a node of this list other than
   * the tail sentinel.
   */
  private void add(Object value,Undoer undoer,ListNode prev)
  {
    ListNode next=prev.m_Next;
    if (undoer!=null)
    {
      undoer.aboutToChange(prev);
      undoer.aboutToChange(next);
      undoer.aboutToChange(this);
    }
    m_Count++;
    ListNode node = new ListNode();
    node.m_Value = value;
    node.m_Next = next;
    node.m_Prev = prev;
    prev.m_Next = node;
    next.m_Prev = node;
    if (undoer != null)
    {
      undoer.hasChanged(prev);
      undoer.hasChanged(next);
      undoer.hasChanged(this);
    }
  }
  
  private void validateAdd(Object shape)
  {
    ListNode last=null;
    boolean found=false;
    // Starting at -2 cancels the two sentinels, e.g. three elements mean five nodes visited and
    // cnt ends at 3.
    int cnt=-2;
    for (ListNode node = m_First; node!=null; last=node,node=node.m_Next,cnt++)
    {
      if (node.m_Value==shape) found=true;

      if (node.m_Prev!=last) System.out.println("Prev NAE");
      if (node.m_Next!=null && node.m_Next.m_Prev!=node) System.out.println("next->prev NAE");
      if (node.m_Prev!=null && node.m_Prev.m_Next!=node) System.out.println("prev->next NAE");
    }
    
    if (last!=m_Last) System.out.println("Last NAE");
    if (!found)  System.out.println("Add NAE");
    if (cnt!=m_Count)  System.out.println("Count NAE");
    
  }
  
  public void remove(ListNode node) 
  { 
    remove(node,owner.getUndoer());
  }
  
  /**
   * node must belong to this list and must not be a sentinel, since both of its neighbours are
   * dereferenced.
   */
  private void remove(ListNode node,Undoer undoer)
  { 
    ListNode prev = node.m_Prev;
    ListNode next = node.m_Next;
    if (undoer!=null)
    {
      undoer.aboutToChange(prev);
      undoer.aboutToChange(next);
      undoer.aboutToChange(this);
    }
    m_Count--;
    prev.m_Next = node.m_Next;
    next.m_Prev = node.m_Prev;
    if (undoer!=null)
    {
      undoer.hasChanged(prev);
      undoer.hasChanged(next);
      undoer.hasChanged(this);
    }
  }
  
  private void remove(Object shape,Undoer undoer)
  {
    ListNode node = m_First.m_Next;
    while (node!=m_Last && node.m_Value != shape) node = node.m_Next;
    if (node.m_Value!=shape)
      System.out.println("BUG: remove could not find value to remove.");
    remove(node,undoer);
    
  }
  
  /**
   * Compares by identity and removes only the first match; reaching the tail sentinel means the
   * shape was not found.
   */
  public boolean remove(Object shape)
  {
    ListNode node = m_First.m_Next;
    while (node!=m_Last && node.m_Value != shape) node = node.m_Next;
    if (node==m_Last) return false;
 
    remove(node,owner.getUndoer());
    return true;
  }
  
  public ListIterator listIterator() { return new DraftIterator(m_First.m_Next); }
  
  public void add(Object o, ListIterator it)
  {
    add(o,it,owner.getUndoer());
  }
  
  private void add(Object shape,ListIterator iterPos,Undoer undoer)
  {
    DraftIterator Iter = (DraftIterator)iterPos;
    
    // New nodes are placed right after the iterator's current node, i.e. after the element that
    // next() would return; at the end of the list they are appended.
    ListNode prev = Iter.node;
    // The tail sentinel has no successor, so the node before it becomes prev.
    if (prev==m_Last) prev = m_Last.m_Prev;
    ListNode next = prev.m_Next;
    if (undoer!=null)
    {
      undoer.aboutToChange(prev);
      undoer.aboutToChange(next);
      undoer.aboutToChange(this);
    }
    
    m_Count++;
    ListNode node = new ListNode();
    node.m_Value = shape;
    node.m_Next = next;
    node.m_Prev = prev;
    prev.m_Next = node;
    next.m_Prev = node;
    if (undoer!=null)
    {
      undoer.hasChanged(prev);
      undoer.hasChanged(next);
      undoer.hasChanged(this);
    }
  }
  
  public void print() 
  {
    for (ListIterator it=listIterator(); it.hasNext(); )
      System.out.print(it.next());
    System.out.println("*");
  }
  
  public Iterator<DraftShape> iterator()
  {
    return new DraftIterator(m_First.m_Next);
  }
  
  private class DraftIterator implements ListIterator
  {
    
    public DraftIterator(ListNode Pos) { node=Pos; }

    public int previousIndex() { return -1; }
    public int nextIndex() { return -1; }
    public void add(Object obj) 
    {
    }
    public void set(Object obj) 
    {
    }
    /**
     * Passes a null undoer, so a removal through this method is not recorded for undo.
     */
    public void remove()
    {
      remove(null);
    }
    /**
     * After previous(), node equals lastReturned, so node is advanced first to keep the cursor on
     * a node that stays linked. After next(), node already points past the removed element.
     */
    public void remove(Undoer undoer)
    {
      ListNode next = node.m_Next;
      if (node==lastReturned) node = next;
      ShapeList.this.remove(lastReturned,undoer);
    }
    public boolean hasNext()
    {
      return node!=m_Last;
    }
    public boolean hasPrevious()
    {
      return (node.m_Prev!=m_First);
    }
    /**
     * Moves the cursor back onto the earlier node and returns it, so a following next() returns
     * the same element again.
     */
    public Object previous()
    {
      if (node.m_Prev==m_First) throw new NoSuchElementException(this.getClass().getName());
      node = node.m_Prev;
      lastReturned = node;
      return node.m_Value;
    }
    public Object next()
    {
      if (node==m_Last) throw new NoSuchElementException(this.getClass().getName());
      Object value=node.m_Value;
      lastReturned=node;
      node=node.m_Next;
      return value;
    }
    /**
     * Holds the node the next call to next() returns; the tail sentinel means the end has been
     * reached.
     */
    ListNode node;
    /**
     * Holds the node most recently returned by next or previous, which removal unlinks; it is null
     * before any such call.
     */
    ListNode lastReturned;
    
    
  }
  
  private ListNode m_First;
  private ListNode m_Last;
  private int m_Count;
}
