/*
 * Supplies four actions that change a selected shape's place in the child order of the group that
 * holds it: to front, to back, one step forward and one step backward. Each factory returns an
 * anonymous subclass that copies the selection into a list and finds each shape's parent group
 * from the document's root group. It then reorders the shape there and marks the document dirty
 * under the action's name. The shared base enables the actions whenever at least one shape is
 * selected.
 */
package tallaVan;

import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ArrangeAction extends AbstractAction implements ChangeListener
{
  protected tallaVanDocument m_Document;
  
  public static AbstractAction getSendToFrontAction( final String name, tallaVanDocument doc )
  {
    return new ArrangeAction(name, doc)
    {

      public void actionPerformed(ActionEvent e)
      {
        // A snapshot of the selection, so the reordering loop runs over a fixed list rather than
        // the live selection iterator.
        LinkedList selectedObjects = new LinkedList();
        for (Iterator i=m_Document.getSelection().iterator(); i.hasNext(); )
        {
          DraftShape current = (DraftShape)i.next();
          selectedObjects.add( current );
        }
          
        for (Iterator it = selectedObjects.iterator(); it.hasNext(); )
        {
          DraftShape obj = (DraftShape)it.next(); 
          ShapeGroup group = m_Document.m_ShapeSpace.getRootGroup().findParent(obj);
          group.remove( obj );
          // Removing and re-adding moves the shape, here with flag false; send-to-back makes the
          // same call with true.
          group.add( obj , false );
        }
        m_Document.markDirty( name );   
      }
    };
  }
  
 public static AbstractAction getSendToBackAction( final String name, tallaVanDocument doc )
  {
    return new ArrangeAction( name, doc)
    {

      public void actionPerformed(ActionEvent e)
      {
        LinkedList selectedObjects = new LinkedList();
        for (Iterator i=m_Document.getSelection().iterator(); i.hasNext(); )
        {
          DraftShape current = (DraftShape)i.next();
          selectedObjects.add( current );
        }
          
        for (Iterator it = selectedObjects.iterator(); it.hasNext(); )
        {
          DraftShape obj = (DraftShape)it.next();          
          ShapeGroup group = m_Document.m_ShapeSpace.getRootGroup().findParent(obj);
          group.remove( obj );
          group.add( obj , true );
        }
        m_Document.markDirty( name );
        
      }
    };
  }
 
  public static AbstractAction getSendForwardAction( final String name, tallaVanDocument doc )
  {
    return new ArrangeAction(name, doc)
    {

      public void actionPerformed(ActionEvent e)
      {
        LinkedList selectedObjects = new LinkedList();
        for (Iterator i=m_Document.getSelection().iterator(); i.hasNext(); )
        {
          DraftShape current = (DraftShape)i.next();
          selectedObjects.add( current );
        }
          
        for (Iterator it = selectedObjects.iterator(); it.hasNext(); )
        {
          DraftShape obj = (DraftShape)it.next();    
          ShapeGroup group = m_Document.m_ShapeSpace.getRootGroup().findParent(obj);
          // Scans for the shape and takes the child right after it: in [a, b, c] with obj a, after
          // is b, and a is reinserted after b, giving [b, a, c].
          Iterator gi = group.iterator();
          DraftShape prev = null, after = null;
          while ( gi.hasNext() )
          {
            DraftShape next = (DraftShape)gi.next();
            if ( prev == obj )
            {
              after = next;
              break;
            }
            else
              prev = next;
          }
          // A shape that is already last has no follower, so it stays where it is.
          if ( after != null )
          {
            group.remove( obj );
            group.insertAfter( obj , after );
          }
        }
        m_Document.markDirty( name );
      }
    };
  }
 
  public static AbstractAction getSendBackwardAction( final String name, tallaVanDocument doc )
  {
    return new ArrangeAction(name, doc)
    {

      public void actionPerformed(ActionEvent e)
      {
        LinkedList selectedObjects = new LinkedList();
        for (Iterator i=m_Document.getSelection().iterator(); i.hasNext(); )
        {
          DraftShape current = (DraftShape)i.next();
          selectedObjects.add( current );
        }
          
        for (Iterator it = selectedObjects.iterator(); it.hasNext(); )
        {
          DraftShape obj = (DraftShape)it.next();          
          ShapeGroup group = m_Document.m_ShapeSpace.getRootGroup().findParent(obj);
          Iterator gi = group.iterator();
          // before is the child just ahead of obj and prevprev the one ahead of that; with [a, b,
          // c] and obj c they end as b and a.
          DraftShape before = null, prevprev = null;
          while ( gi.hasNext() )
          {
            DraftShape next = (DraftShape)gi.next();
            if ( next == obj )
            {
              break;
            }
            prevprev = before;
            before = next;
          }
          // A first child has nothing before it and is left alone. Otherwise obj goes after
          // prevprev, giving [a, c, b] in the example above; when before is the first child, obj
          // goes through the same add(obj, true) call that send-to-back uses.
          if ( before != null )
          {
            group.remove( obj );
            if (prevprev != null)
              group.insertAfter( obj , prevprev );
            else
              group.add( obj , true );
          }
        }
        m_Document.markDirty( name );
      }
    };
  }

  /*~ ArrangeAction( String name, tallaVanDocument doc )
	*/
  protected ArrangeAction( String name, tallaVanDocument doc )
  {
    super(name);
    m_Document = doc;
    m_Document.getSelection().addChangeListener( this );
  }
  /*~ void stateChanged( ChangeEvent e )
	*/
  public void stateChanged( ChangeEvent e )
  {
    setEnabled( m_Document.getSelection().size() > 0 );
  }
}
