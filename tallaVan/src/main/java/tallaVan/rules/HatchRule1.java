/*
 * Collects picked arcs into shapes and paints the union of their outlines, filled red.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;
import tallaVan.e2.PrimitiveShape;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.util.ListIterator;

public class HatchRule1 extends HatchRule
{ 
   
	
	/**
	 * An empty override, so super.init() is not called and shapes keeps its entries.
	 */
	@Override
	public void init() {
       }
	
	public void solve(boolean preview)
    {ArcShape arc=solver.getArgArc(ArgTypes.SHAPE,null);
     solver.argsDone();
     // Preview picks are not stored, and an arc already in the list is not added again.
     if (!preview && !shapes.contains(arc)) shapes.add(arc); 
     }
	
	public void paint(Graphics2D g)
    {Area a=new Area();
     for (ListIterator iter=shapes.listIterator();iter.hasNext();)
	  { PrimitiveShape prim=(PrimitiveShape) iter.next();
	    a.add(new Area(prim.getShape()));
	  }
     
     g.setPaint(Color.red);
     g.fill(a);
     }
	
	
}
