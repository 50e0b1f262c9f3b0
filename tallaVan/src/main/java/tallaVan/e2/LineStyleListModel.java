/*
 * Presents the ShapeSpace's line styles as a Swing list of their names. Nothing is stored in the
 * DefaultListModel itself: size and elements are read from the space on every call. Each method
 * that edits the space's list must therefore fire the matching event for views to redraw.
 */
package tallaVan.e2;

import javax.swing.DefaultListModel;

public class LineStyleListModel extends DefaultListModel
{
private ShapeSpace	m_ShapeSpace;

public LineStyleListModel(ShapeSpace space)
{
	m_ShapeSpace = space;
}

/**
 * Call after a style has been appended to the space's list; it announces the last index.
 */
public void fireInsertLineStyle()
{
	super.fireIntervalAdded(this, this.getSize()-1, this.getSize()-1);
}

public void fireAllChanged()
{
	super.fireContentsChanged(this, 0, getSize()-1);
}

@Override
public int getSize()
{
	return m_ShapeSpace.getLineStyles().size();
}

@Override
public Object getElementAt(int i)
{
	return m_ShapeSpace.getLineStyles().get(i).getName();
}

@Override
public void setElementAt(Object object, int i)
{

	m_ShapeSpace.getLineStyles().get(i).setName((String)object);

}

/**
 * Moves the style at i so it ends up before the style that was at n. Removing i shifts later
 * styles down, so when n is greater than i the insert index is n-1: with i 1 and n 4 the style
 * lands at index 3.
 */
public void moveLineStyle(int i,int n)
{
	
	m_ShapeSpace.getLineStyles().add(n-((n>i)?1:0), m_ShapeSpace.getLineStyles().remove(i));
			
	super.fireContentsChanged(this, i, n);
}
	
public void swapLineStyles(int i, int j)
{
	LineStyle temp = m_ShapeSpace.getLineStyles().get(i);
	m_ShapeSpace.getLineStyles().set(i, 	m_ShapeSpace.getLineStyles().get(j) );
	m_ShapeSpace.getLineStyles().set(  j,   temp);
	this.fireContentsChanged(this, i, i);
    this.fireContentsChanged(this, j, j);
}
	
public void changeLineStyle(LineStyle lstyle)
{
	int i = m_ShapeSpace.getLineStyles().indexOf(lstyle);
	
	this.fireContentsChanged(this, i, i);
}

public void removeLineStyle(LineStyle lstyle)
{
	// The index is taken before the removal so the event reports the row the style held.
	int i = m_ShapeSpace.getLineStyles().indexOf(lstyle);
	m_ShapeSpace.getLineStyles().remove(lstyle);
	
	this.fireIntervalRemoved(this, i, i);
}

public void renameLineStyle(int i,String  str)
{
	LineStyle lstyle= m_ShapeSpace.getLineStyles().get(i);
	
	lstyle.setName( str );
	 
	changeLineStyle(lstyle);
	
}

}
