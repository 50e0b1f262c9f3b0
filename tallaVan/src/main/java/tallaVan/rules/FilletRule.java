/*
 * Base for the fillet commands. Subclasses pick two tangent shapes into shape1 and shape2, compute
 * an arc of the configured radius into fillet, and then call complete. While the rule is active,
 * paint highlights whichever of the three is set. On a non-preview solve, complete inserts the
 * fillet after the first shape. It then trims the picked line segments or arcs to the fillet's
 * contact points, each side only when the fillet dialog asks for it. Lines go through a
 * LineAssembler that is reassembled into the document at the end.
 */
package tallaVan.rules;

import geomath.GeoMath;
import geomath.GeoMath.Line;

import jApp.Point2d;

import tallaVan.DraftRule;
import tallaVan.RenderContext;
import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.PrimitiveShape;
import tallaVan.tallaVanDocument;

import java.awt.Graphics2D;

public class FilletRule extends DraftRule
{
	protected PrimitiveShape shape1,shape2;
	protected RuleArgDetails details1,details2;
	/**
	 * Index of the picked segment in each line shape; the four-argument trim offsets it so it
	 * indexes into the LineAssembler.
	 */
	protected int segment1,segment2;
	protected ArcShape fillet;
    protected double radius;
    
    static Line segments[];
    
	
	public FilletRule()
	{ super();
      details1=new RuleArgDetails();
      details2=new RuleArgDetails();
    }
	
	@Override
	public void init()
	  { super.init();
		shape1=shape2=null;
		fillet=null;
        // The radius is read when init runs, and FilletRule2 and FilletRule3 solve with this
        // stored value.
        radius=m_Document.m_FilletParametersDialog.getFilletRadius();
 	  }
	
	@Override
	public void paint(Graphics2D g)
	  { if (shape1!=null)
            shape1.paint(g, RenderContext.AS_HILITED,null);
	    if (shape2!=null)
            shape2.paint(g, RenderContext.AS_HILITED,null);
	    if (fillet!=null)
            fillet.paint(g, RenderContext.AS_HILITED,null);
	      
 	  }
	
	
	/**
	 * Shortens arc ash so that one end lies where it touches the fillet ref. Which end survives
	 * depends on comparing ash's tangent there with ref's tangent at its nearer end.
	 */
	private static void trim(ArcShape ash, ArcShape ref,tallaVanDocument doc)
	  { 
		Point2d refcnt=ref.getCenter();
		double  refrad=ref.getRadius();
		Point2d cnt=ash.getCenter();
		double  rad=ash.getRadius();

		// contact point of both arcs on the line through their centers
		Point2d[] cross=GeoMath.intersect(new Line(cnt,refcnt),ref.asGeoMathCircle());		
		// The XOR flips the choice. Normally the crossing nearer ash's centre is the contact
		// point, but when the larger radius exceeds the centre distance, the farther crossing is
		// used.
		Point2d pnt=((cnt.distance(cross[0])<cnt.distance(cross[1]))^(Math.max(rad,refrad)>refcnt.distance(cnt))) ? cross[0] : cross[1];
		
		double  refang=ref.getAngle();
		double  refarc=ref.getArcAngle();
		Point2d p0=GeoMath.vector(refang, refrad);
		Point2d p1=GeoMath.vector(refang+refarc, refrad);
		Point2d refvec=(pnt.distance(refcnt.add(p0))<pnt.distance(refcnt.add(p1))) ? GeoMath.tangent_vector(p0, -refarc) :GeoMath.tangent_vector(p1, refarc) ;
		
		Point2d ash_vec=GeoMath.tangent_vector(pnt.substract(cnt), ash.getArcAngle());
		double ash_arc=ash.getArcAngle();
		double ash_ang=ash.getAngle();
		
		
		// Either keep the start angle and sweep to the contact point, or keep the old end angle
		// ash_ang+ash_arc and sweep back with the opposite direction flag.
		if (!GeoMath.paradir(ash_vec,refvec)) 
		      ash.set(cnt,rad,ash_ang,GeoMath.arcAngle(ash_ang,GeoMath.angle(cnt, pnt),ash_arc>0));
		   else
		      ash.set(cnt,rad,ash_ang+ash_arc,GeoMath.arcAngle(ash_ang+ash_arc,GeoMath.angle(cnt,pnt),ash_arc<0));
       }
	
	/**
	 * The contact point is the foot of the perpendicular dropped from the fillet centre onto the
	 * segment's line.
	 */
	private static void trim(LineAssembler lin,int seg_no,ArcShape ref,tallaVanDocument doc)
    {
 	Line seg=lin.getSegment(seg_no);
	Point2d q1=seg.getP1();
	Point2d q2=seg.getP2();
	Point2d rcm=ref.getCenter();
	Line ref_seg=new Line(rcm,rcm.add(GeoMath.orthoVector(q2.substract(q1))));
	  
	Point2d[] cross=GeoMath.intersect(ref_seg,new Line(q1,q2));
	Point2d pnt=cross[0];
	int segsd=ref_seg.side(q1);
	
	// Both ends strictly on one side of the perpendicular means the contact point lies off the
	// segment, so the nearer end moves out to it. For example, q1=(0,0), q2=(5,0) and contact
	// (8,0) give (0,0)-(8,0).
	if ((segsd==ref_seg.side(q2)) && (segsd!=0))  
	  {if (pnt.distance(q1)<pnt.distance(q2)) 
		{ seg.setP1(pnt);
		  seg.setP2(q2);
	  	  }
	   else
		{ seg.setP1(q1);
 		  seg.setP2(pnt); 
		  }
	  }
    else
	  {Point2d dir=q1.substract(pnt);
	   ArcShape ash=ref;
       double ang=ash.getAngle();
	   double arc=ash.getArcAngle();
	   double rad=ash.getRadius();
	   Point2d p0=GeoMath.vector(ang, rad);
	   Point2d pn=rcm.add(p0);
	   Point2d p1=GeoMath.vector(ang+arc, rad);
	   Point2d pm=rcm.add(p1);
	   Point2d dir2=(pnt.distance_sqr(pn)<pnt.distance_sqr(pm)) ? GeoMath.tangent_vector(p0,arc) : GeoMath.tangent_vector(p1, -arc);
	   if (!GeoMath.paradir(dir2,dir)) 
	  	  {
		   seg.setP1(q1);
 		   seg.setP2(pnt);
		  }
         else
	  	  {
              seg.setP1(pnt);
   		      seg.setP2(q2);
	  	   }
	  }        
    }
	
	private void trim(LineAssembler lin,DraftShape shape,int seg_no,ArcShape ref,tallaVanDocument doc)
    { 
      if (shape instanceof LineShape) trim(lin,seg_no,ref, doc);
 	  if (shape instanceof ArcShape) 	trim((ArcShape)shape,ref, doc);    
	}

/**
 * Both lines are disassembled before either trim so the segment indexes are settled, and they are
 * reassembled only after both trims. When both picks are the same LineShape, it is disassembled
 * once and segment2 is not offset.
 */
private void trim(DraftShape shape1,DraftShape shape2,ArcShape ref,tallaVanDocument doc)
  {LineAssembler lin=new LineAssembler();	
	int seg;
   if (shape1 instanceof LineShape) 
	{ seg=lin.disassemble((LineShape)shape1);
	  segment1+=seg;
    } 
   if ((shape2 instanceof LineShape) && (shape1!=shape2))
    { seg=lin.disassemble((LineShape)shape2);
 	  segment2+=seg;
	}
   if (doc.m_FilletParametersDialog.getTrimFirst())         trim(lin,shape1,segment1,ref,doc);
   if (doc.m_FilletParametersDialog.getTrimSecond())		trim(lin,shape2,segment2,ref,doc);
   lin.reassemble(doc);
}
	protected ArcShape newFillet()
	  {return new ArcShape(getShape(1).getLineStyle());
      }

    protected PrimitiveShape getShape(int num)
       {  if (details1.orderNo == num)
        	return shape1;
        if (details2.orderNo == num)
        	return shape2;
        return null;	
         }
    /**
     * The fillet is inserted before trimming so that it lands right after the first shape.
     */
    protected void complete(boolean preview)
    {
        if(preview) return;
        m_Document.insertAfter(fillet, getShape(1), null);
        trim(getShape(1),getShape(2),fillet,m_Document);
        m_Document.markDirty("Fillet");
    }

}
