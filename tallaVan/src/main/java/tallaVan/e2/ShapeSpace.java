/*
 * Holds a drawing's line styles, layers and group tree, with a root group and a separately tracked
 * active group. Each shape can have a list of observers, kept in a transient table, that
 * shapeChanged notifies. Name lookups either return an existing line style or layer, or build one
 * for this space. Custom serialization writes the line style and layer lists after the default
 * fields, and reading them back refreshes the attached undo variable and layer model.
 */
package tallaVan.e2;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Undoer;
import jApp.Variable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/** A ShapeSpace holds a collection of LineStyles, Layers and a tree of shape groups
 *  starting at the root group.
 **/
@SuppressWarnings({ "unused","unchecked","rawtypes" })
public final class ShapeSpace 
{ static final long serialVersionUID= 2;
// Observers are called in the order they were added; a shape with no list is a no-op. An observer
// must not add or remove observers for the same shape during its callback, since the LinkedList
// iterator would then throw ConcurrentModificationException.
public void shapeChanged( DraftShape shape)
  { LinkedList<ShapeObserver> list= m_ShapeObservers.get( shape);
    if ( list != null)
     { Iterator<ShapeObserver> i= list.iterator();
       while (i.hasNext())
        { ShapeObserver o= i.next();
          o.shapeChanged( shape);
        }
     } 
  }
  // The list is created on first use and duplicates are not checked, so an observer added twice is
  // notified twice. A null shape throws NullPointerException because Hashtable rejects null keys.
  public void addShapeObserver( DraftShape shape, ShapeObserver observer)
  { LinkedList<ShapeObserver> list= m_ShapeObservers.get( shape);
    if ( list == null)
     { list= new LinkedList<ShapeObserver>();
       m_ShapeObservers.put( shape, list);
     }
    list.add(observer);
  }
  // Removes one occurrence and drops the shape's entry once its list is empty, so shapeChanged
  // then finds no list.
  public void removeShapeObserver( DraftShape shape, ShapeObserver observer)
  {	LinkedList<?> list= (LinkedList<?>) m_ShapeObservers.get( shape);
  	if ( list != null)
     { list.remove( observer);
       if ( list.size() == 0 )
        m_ShapeObservers.remove( shape);
     }
  }
  public void removeAllShapeObservers( DraftShape shape)
  { m_ShapeObservers.remove( shape);
  }
  // Shares the other space's group tree and lists by reference rather than copying them.
  // moveToSpace must follow so the shared groups point at this space. Observers, undoer and
  // version are not taken over.
  public void initFrom( ShapeSpace s)
  { m_KeyShape= s.m_KeyShape;
    m_ActiveGroup= s.m_ActiveGroup;
    m_RootGroup= s.m_RootGroup;
    m_LineStyles= s.m_LineStyles;; m_Layers= s.m_Layers;
    m_RootGroup.moveToSpace( this);  // update the Space pointers
  }
  public LayerListModel getLayerListModel()
  { if (m_LayerListModel == null)
     m_LayerListModel= new LayerListModel( this);
    return m_LayerListModel;
  }
  public LineStyleListModel getLineStyleListModel()
  {	if (m_LineStyleListModel == null)
      m_LineStyleListModel= new LineStyleListModel( this);
    return m_LineStyleListModel;
  }
  public void clearAllCaches()
  { Iterator<LineStyle> i= m_LineStyles.iterator();
  	while (i.hasNext())
  	{	LineStyle ls= i.next();
  	  ls.clearAllCaches();
  	}
    getRootGroup().clearAllCaches();
  }
  // The root group is repaired first, because a missing active group falls back to it. New spaces
  // start at version 1, so the layer upgrade runs only when an older version value is present; it
  // makes every layer pickable and then raises the version to 1.
  public void checkAndFixIntegrity()
  { if ( m_RootGroup == null)
     { m_RootGroup= new ShapeGroup( new Point2d( 0, 0));
       System.out.println( "m_RootGroup was null, created a new one");
     }
    if ( m_ActiveGroup == null)
     {	m_ActiveGroup= m_RootGroup;
       System.out.println( "m_ActiveGroup was null, defaulted to m_RootGroup");
     }
    m_RootGroup.checkAndFixIntegrity( this);
    m_ActiveGroup.checkAndFixIntegrity( this);
    if ( m_Version < 1)
    { System.out.println( "Updating layers");
      Iterator<Layer> i= m_Layers.iterator();
      while (i.hasNext())
       { Layer layer= i.next();
       	 layer.setPickable( true);
       }
      m_Version= 1;
    }
  }
  public void fixSpaceRefs()
  { m_RootGroup.fixSpaceRefs( this);
  }
  // The contains check uses the layers' equals, so an equal layer is ignored and no insert event
  // is fired for it.
  public void addLayer( Layer layer)
  { if (getLayers().contains( layer)) return;
  	getLayers().add( layer);
  	getLayerListModel().fireInsertLayer();
  }
  // A null group is refused with a printed stack trace, and the previous active group stays in
  // place.
  public void setActiveGroup( ShapeGroup group)
  { if ( group != null)
     m_ActiveGroup= group;
    else
     try{ throw new Exception( "Attempt to set ActiveGroup to null!" );} catch ( Exception e) { e.printStackTrace(); }
  }
  public ShapeGroup getActiveGroup()
  { return m_ActiveGroup; }
  public ShapeGroup getRootGroup()
  { return m_RootGroup; }

  // Returns null while undo is disabled, so callers must handle a missing undoer.
  public Undoer getUndoer() 
  { if (m_UndoerDisabled) return null;
    return m_Undoer; 
  }
  public void disableUndoer( boolean b)
  { m_UndoerDisabled= b; }
  // After storing the undoer, pushes the current line style list into the variable and refreshes
  // the layer list model.
  public void useUndoer( Undoer undoer, Variable lineStylesVariable)
  { m_Undoer= undoer;
    m_LineStylesVariable= lineStylesVariable;
    updateVariables();
  }
  public void updateVariables()
  { if (m_LineStylesVariable != null)
      m_LineStylesVariable.setValue( m_LineStyles);
  	getLayerListModel().fireAllChanged();
  }
  /** Creates a new empty ShapeSpace whose root group is also its active group
  **/
  public ShapeSpace()
  { m_ActiveGroup= new ShapeGroup( new Point2d( 0, 0));
    m_RootGroup= m_ActiveGroup;
    // The single new group serves as both root and active group, and it is told which space it
    // belongs to.
    m_RootGroup.beInSpace( this);
  }
  /**	Return an Iterator over the m_RootGroup associated with this ShapeSpace 
  **/
  public Iterator listIterator()
  {	return m_RootGroup.iterator();
  }
  public void setKeyShape( DraftShape keyShape)
  { m_KeyShape= keyShape; }
  public DraftShape getKeyShape()
  { return m_KeyShape; }
  /**
     @return this Spaces LayerList
  **/
  public LinkedList<Layer> getLayers()
  {	return m_Layers; }
  
  public LinkedList<LineStyle> getLineStyles()
  { return m_LineStyles; }
  /**
     @param otherLayer Layer to be matched
     @return a layer with the same Name as otherLayer, if a layer with this name exists
     Otherwise a new layer made from otherLayer for this space
  **/
  public Layer getLayer( Layer otherLayer)
  {	if (otherLayer == null) return null;
  	LinkedList<Layer> layers= getLayers();
    
  	Iterator i= layers.listIterator();
  	while (i.hasNext())
  	{	Layer layer= (Layer) i.next();
  	    // Names are matched exactly with equals. A layer built from otherLayer is returned only
  	    // when no name matches.
  	    if ( ( layer.getName()).equals( otherLayer.getName()) )
  	    	return layer;
  	}
  	return new Layer( otherLayer, this);
  }
  // Unions each destination's extents in view coordinates, then maps the resulting rectangle back
  // through the inverse view transform.
  public java.awt.geom.Area getFeedbackArea( DocumentView dv, Iterator destinations)
  { Rectangle2d rect= new Rectangle2d();
  	Transform2d t= dv.getViewTransform();
  	int i= 0;
  	while ( destinations.hasNext())
  	{	DraftShape shape= (DraftShape) destinations.next();
  	  rect= rect.union( shape.getExtents( t, true)); i++;
  	}
  	java.awt.geom.Area area= new java.awt.geom.Area( rect.asRectangle2D());
  	area.transform( dv.getInverseViewTransform());
  	return area;
  }
  /**
     If no LineStyle of this Space has the name of otherLineStyle,
     then otherLineStyle is added to this Space.
     @param otherLineStyle the LineStyle to be matched
     @return an associated LineStyle
 */
  public LineStyle getLineStyle( LineStyle otherLineStyle)
  { if ( otherLineStyle == null) return null;
    Iterator<LineStyle> i= m_LineStyles.iterator();
    while (i.hasNext()) // Search for a LineStyle with the same name
     { LineStyle ls= i.next();
       if ( (ls.getName()).equals( otherLineStyle.getName()) )
        return ls;
     }
    // The passed object itself is appended and returned, so it becomes shared with this space; no
    // list model event is fired here.
    m_LineStyles.addLast( otherLineStyle);
    return otherLineStyle;
  }
  public LineStyle getLineStyle( String otherLineStyleName)
  { Iterator<LineStyle> i= m_LineStyles.iterator();
    while (i.hasNext()) // Search for a LineStyle with this name
     { LineStyle ls= i.next();
       // A null name matches nothing, so the method returns null.
       if ( (ls.getName()).equals( otherLineStyleName) )
        return ls;
     }	  
    return null;
  } 

  // The reads must mirror writeObject: line styles, then layers, then one placeholder object that
  // is read and discarded.
  private void readObject( ObjectInputStream ois) throws IOException, ClassNotFoundException
  {	ois.defaultReadObject();
	m_LineStyles= (LinkedList<LineStyle>) ois.readObject();
    m_Layers= (LinkedList<Layer>) ois.readObject();
    ois.readObject();
    updateVariables();
  }
  private void writeObject(ObjectOutputStream oos) throws IOException, ClassNotFoundException
  { oos.defaultWriteObject();
  	oos.writeObject( m_LineStyles);
 	oos.writeObject( m_Layers);
 	// Writes a null placeholder in the third slot that readObject expects.
 	oos.writeObject( null);
  }
   /**
    * returns true if otherLayer itself already exists, false otherwise
    */
  public boolean contains(Layer otherLayer)
  {	LinkedList<Layer> layers= getLayers();
  	Iterator i= layers.listIterator();
  	while (i.hasNext())
  	{	Layer layer= (Layer) i.next();
  	    // Compares by identity, whereas getLayer matches by name.
  	    if (  layer == otherLayer)
  	    	return true;
  	}
  	return false;
  }
  
  public Layer getLayer( String layerName)
  {	LinkedList<Layer> layers= getLayers();
    Iterator i= layers.listIterator();
	while (i.hasNext())
	{	Layer layer= (Layer) i.next();
	    // Returns the first layer with this exact name, or null if none has it.
	    if (  ( layer.getName()).equals( layerName))
	    	return layer;
	}
	return null;
  }
/**
 * returns true if otherLineStyle itself already exists, false otherwise
 */
public boolean contains(LineStyle otherLineStyle)
  {	Iterator i= m_LineStyles.iterator();
    while (i.hasNext()) // Search for this very LineStyle
     { LineStyle ls= (LineStyle) i.next();
       if (  ls == otherLineStyle)
        return true;
     }
    return false;
  }

private DraftShape m_KeyShape= null;

public ShapeGroup m_ActiveGroup, m_RootGroup;

private LinkedList<LineStyle> m_LineStyles= new LinkedList<LineStyle>();
private LinkedList<Layer> m_Layers= new LinkedList<Layer>();
// A shape without a layer is rejected before it is attached to this space. The new shape is placed
// in whichever group holds refShape, searched from the root.
public void insertAfter( DraftShape newShape, DraftShape refShape)
  { if( newShape.getLayer() == null ) throw new IllegalArgumentException();
  	newShape.beInSpace( this);
  	getRootGroup().findParent( refShape).insertAfter( newShape, refShape); 	
  }
  // The new shape takes the old shape's layer and is inserted directly after it before the old
  // shape is removed, so it keeps the old position in the group.
  public void replace( DraftShape newShape, DraftShape oldShape)
  { newShape.beInSpace( this);
    newShape.beInLayer( oldShape.getLayer());
    ShapeGroup g= getRootGroup().findParent( oldShape);
    g.insertAfter( newShape, oldShape);
    g.remove( oldShape);
  }
  public void remove( DraftShape shape)
  { getRootGroup().remove( shape);
  }
public int getNumberOfLayers()
 {	return m_Layers.size(); }
// An index outside 0 to getNumberOfLayers()-1 throws IndexOutOfBoundsException from LinkedList.
public Layer getLayer( int i)
 {  return m_Layers.get( i); }

protected void writeJSON()
{
}

private int m_Version= 1;
// The transient fields are skipped by defaultWriteObject and belong to the running session only.
private transient Undoer m_Undoer;
private transient boolean m_UndoerDisabled;
private transient Variable m_LineStylesVariable;
private transient LayerListModel m_LayerListModel;
private transient LineStyleListModel m_LineStyleListModel;
// Maps each shape to the observers that shapeChanged notifies for it.
private transient Hashtable<DraftShape,LinkedList<ShapeObserver>> m_ShapeObservers= new Hashtable();

}
