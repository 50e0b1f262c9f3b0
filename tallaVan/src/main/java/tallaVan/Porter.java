/*
 * Holds a document together with values read from it at construction: its coordinate system and
 * that system's world unit and scale, all kept in protected fields for subclasses. progress is not
 * set here.
 */
package tallaVan;

import jApp.ProgressDialog;
import jApp.Unit;

import tallaVan.e2.CoordinateSystem;

import java.util.Iterator;

/**
 * Defines  basic document utilities. 
  * Actual functionality is subject of current subclasses
 */
  
  public class Porter {
  	/**
  		* associated  document 
  		*/	
	  	protected tallaVanDocument document;
   		protected ProgressDialog progress;
   		protected CoordinateSystem ucs; 
  	   protected Unit unit;
    	protected double scale; 


	public Porter(tallaVanDocument document) {
	 this.document = document;
	 this.ucs = this.document.getCoordinateSystem();
	 this.unit=ucs.getWorldUnit();
	 this.scale=ucs.getScale();
	}
			
	 /**
	  * counts toplevel entities
	  */
	 public int  countShapes() {
	  int i = 0;
	  // Counts top-level entries by stepping a list iterator over the document's shape space
	  // without inspecting them.
	  for ( Iterator it = document.m_ShapeSpace.listIterator(); it.hasNext(); ) {
	   it.next();
	   i += 1;
	   }
	 return i;
	 }
}
