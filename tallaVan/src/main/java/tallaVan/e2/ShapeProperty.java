/*
 * Exposes one numeric or boolean property of a drafting shape as an observable variable. The raw
 * world value lives behind an Accessor. getValue maps it into the document's user coordinate
 * system and preferred unit, and setValue maps an edited value back before storing it. Because the
 * property observes its shape, any shape change fires a change event to this variable's listeners.
 */
package tallaVan.e2;

import com.tallavan.uikit.SimpleVariable;

import jApp.Application;
import jApp.Point2d;
import jApp.Unit;

import tallaVan.tallaVanDocument;

@SuppressWarnings("unused")
public class ShapeProperty extends SimpleVariable implements ShapeObserver
{	public ShapeProperty(tallaVanDocument doc, DraftShape shape, String name, PropertyType type, Accessor accessor)
	{	super( type== PropertyType.B ? (Object) Boolean.TRUE : new Double(0));
		// Registers with the shape's space so that later changes to the shape reach shapeChanged
		// below; nothing in this class unregisters it.
		shape.getSpace().addShapeObserver(shape, this);
		m_Document= doc;
		m_Shape= shape;
		m_Name= name;
		m_Accessor= accessor;
		m_Type= type;
	}
	public void shapeChanged( DraftShape shape)
	{ fireChangeEvent();
	}
	/**
	 * Types without a case here (XY, N and B) return the raw accessor value unchanged.
	 */
	public Object getValue()
	{ Object value= m_Accessor.getValue();
	  CoordinateSystem c= m_Document.getCoordinateSystem();
	  Unit u= m_Document.m_PreferencesDialog.getPreferredUnit();
	  
	  switch( m_Type)
	  {case dX: Point2d d= c.toUCS( (Point2d) value).substract(  c.toUCS( new Point2d())); return u.convertTo( d.x);
	   case dY: Point2d d2= c.toUCS( (Point2d) value).substract(  c.toUCS( new Point2d())); return u.convertTo( d2.y);
	   case X: { double x= u.convertTo(c.toUCS( (Point2d) value).x); return x; }
	   case Y: { double y= u.convertTo(c.toUCS( (Point2d) value).y); return y; }
	   case L: {double l= u.convertTo(c.toWCSScale(( (Number) value).doubleValue())); return l; }
	   case A: {double a= Math.toDegrees(c.toUCSa(( (Number) value).doubleValue())); return a; }
	   case dA: {double d1= Math.toDegrees(c.toUCSdA(( (Number) value).doubleValue())); return d1; }
	   default:
	  }
	  return value;
	}
	/**
	 * Inverts getValue: the number is read in the preferred unit or in degrees, converted to world
	 * terms and stored, then the shape, the document's dirty mark and regeneration are updated in
	 * that order.
	 */
	public void setValue( Object value)
	{ Object f= m_Accessor.getValue();
	  CoordinateSystem c= m_Document.getCoordinateSystem();
	  Unit u= m_Document.m_PreferencesDialog.getPreferredUnit();
	  switch( m_Type)
	  {case dX: {Point2d t= c.toUCS( (Point2d) f);
		  		 Point2d d= t.substract(  c.toUCS( new Point2d()));
		  		 // Only the x part of the offset is replaced, so an offset of (2,5) edited to 7
		  		 // becomes (7,5) before it is mapped back.
		  		 d.x= u.convertFrom(((Number ) value).doubleValue());
		  		 value= c.toWCS( d.add(  c.toUCS( new Point2d())));
		  		}
		break;
	   case dY: {Point2d t2= c.toUCS( (Point2d) f);
	   			 Point2d d2= t2.substract(  c.toUCS( new Point2d())); 
	   			 d2.y= u.convertFrom(((Number ) value).doubleValue());
	   			 value= c.toWCS( d2.add(  c.toUCS( new Point2d())));
	   			}
		break;
	   // The other coordinate comes from the current point, so editing X leaves Y as it was.
	   case X: value= c.toWCS( new Point2d( u.convertFrom(((Number ) value).doubleValue()),	c.toUCS( (Point2d) f).y));
	   	    break;
	   case Y: value= c.toWCS( new Point2d( c.toUCS( (Point2d) f).x, u.convertFrom(((Number ) value).doubleValue())));
	   	    break;
	   case L: value= c.toUCSScale(u.convertFrom(((Number) value).doubleValue()));
	    	break;
	   case A: value= c.toWCSa(Math.toRadians(((Number) value).doubleValue())); break;
	   case dA: value= c.toWCSdA(Math.toRadians(((Number) value).doubleValue())); break;
	  }
	  m_Accessor.setValue( value);
	  m_Shape.shapeChanged();
	  m_Document.markDirty(Application.I18N("TALLAVAN_SET_PROPERTY") + m_Shape.getName() +" " + m_Name);
	  m_Document.causeRegen();
	}
	private tallaVanDocument m_Document;
	private DraftShape m_Shape;
	private String m_Name;
	private Accessor m_Accessor;
	
	public enum PropertyType { XY, X, Y, dX, dY, L, A, dA, N, B};
	private PropertyType m_Type;
	public interface Accessor
	{ public void setValue(Object value);
	  public Object getValue();
	}
	class Point2dXAcccessor
	{ public void setValue(Point2d value) {}
	  public Point2d getValue() { return null; }
	}
	

}
