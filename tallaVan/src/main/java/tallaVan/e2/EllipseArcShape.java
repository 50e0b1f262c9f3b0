/*
 * Models an elliptical arc given by a center, two radius vectors A and B and a start and sweep
 * angle in radians, where the ellipse points are center + A·cos t + B·sin t. getShape builds a
 * java.awt Arc2D on an axis-aligned ellipse, then shears, rotates and translates it so its axes
 * follow A and B. getHandles and snapToPoint compute the same seven key points, and setHandles
 * maps dragged handles back into fields, using transformToEllipseSpace to turn the arc-end handles
 * into angles. Edits go through set, setHandles or transform, each pairing aboutToChange with
 * hasChanged and calling shapeChanged. parse and write move the fields to and from tagged JSON.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.ColoredImage;
import tallaVan.Func;
import tallaVan.PropertiesPanel;
import tallaVan.commands.SnapMode;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;

/*
 * This class represents an elliptical arc
 */
public final  class EllipseArcShape extends PrimitiveShape implements AreaBoundaryInterface, JSONSerializable
{
    static final long serialVersionUID=1L;  
    private Point2d m_Center=new Point2d();
    /**
     * Radius vectors are relative to m_Center, not absolute positions, and A and B need not be
     * perpendicular.
     */
    private Point2d m_RadiusA=new Point2d();
    private Point2d m_RadiusB=new Point2d();
    /**
     * Both angles are in radians; the sign of m_ArcAngle gives the sweep direction that setHandles
     * keeps.
     */
    private double m_ArcAngle,m_StartAngle;

    /*
     * Set properties 
     */
    public void set( Point2d center, 
                     Point2d rA, Point2d rB, 
                     double startAngle, double arcAngle)
    {
        aboutToChange();
        m_Center=center;
        m_RadiusA=rA;
        m_RadiusB=rB;
        m_StartAngle=startAngle;
        m_ArcAngle=arcAngle;
        shapeChanged();
        hasChanged();
    }

    public EllipseArcShape()
    {
    }
    
    @Override
    public void validateAfterConversion()
    {
        super.validateAfterConversion();
        validate(m_Center);
        validate(m_RadiusA);
        validate(m_RadiusB);
        validate(m_ArcAngle);
        validate(m_StartAngle);
    }

    /**
     * Returns true when the tag belongs to this shape. The reader is tag-driven, so key order in
     * the input does not matter.
     */
    public boolean parse(String tag, DraftDocumentReader reader) throws IOException
    {
        boolean done=true;
        if("vid".equals(tag))
            reader.parseLong();
        else
        if("layer".equals(tag))
            m_Layer=reader.parseLayerRef();
        else
        if("linestyle".equals(tag))
            m_LineStyle=reader.parseLineStyleRef();
        else
        if("center".equals(tag))
            m_Center=reader.parsePoint2d();
        else
        if("radiusa".equals(tag))
            m_RadiusA=reader.parsePoint2d();
        else
        if("radiusb".equals(tag))
            m_RadiusB=reader.parsePoint2d();
        else
        if("arc".equals(tag))
            m_ArcAngle=reader.parseDouble();
        else
        if("angle".equals(tag))
            m_StartAngle=reader.parseDouble();
        else
            done=false;
        return done;
    }

    public void write(DraftDocumentWriter out) throws IOException
    {
    	out.object();
    	out.key("type").value("ellipsearc");
    	// A fixed vid of 1.0 is written each time, so parse has a value to skip.
    	out.key("vid").value(1.0);
        out.key("layer").value(m_Layer);
        out.key("linestyle").value(m_LineStyle);
        out.key("center").value(m_Center);
        out.key("radiusa").value(m_RadiusA);
        out.key("radiusb").value(m_RadiusB);
        out.key("angle").value(m_StartAngle);
        out.key("arc").value(m_ArcAngle);
    	out.endObject();
    }

    /**
     * Argument order is center, angles, then radii, unlike the six-argument constructor below.
     * Each point is wrapped in a new Point2d rather than keeping the caller's object.
     */
    public EllipseArcShape(LineStyle style,Point2d center,double angle,double arc, Point2d rA,Point2d rB)
    {
        super(style);
        m_Center=new Point2d(center);
        m_StartAngle=angle;
        m_ArcAngle=arc;
        m_RadiusA=new Point2d(rA);
        m_RadiusB=new Point2d(rB);
        shapeChanged();
    }

    public void validate(ShapeSpace space)
    {
        super.validate(space);
    }
    
    @Override
    public String getInfo(tallaVanDocument model,boolean detailed)
    {  
        // Diameters are twice each radius vector's length, so A=(3,4) shows radius 5 and diameter
        // 10.
        if(detailed)
            return   super.getInfo(model,detailed) +
                     "Center  "+formatPosition(model,m_Center)+"\n"+  
                     "Radius A "+formatLength(model, m_RadiusA.length())+"\n"+ 
                     "Diameter A  "+formatLength(model, 2*m_RadiusA.length())+"\n"+
                     "Radius B "+formatLength(model, m_RadiusB.length())+"\n"+ 
                     "Diameter B  "+formatLength(model, 2*m_RadiusB.length())+"\n"+
                     "Start  "+formatAngle(model, m_StartAngle)+"\n"+ 
                     "Arc  "+formatAngle(model, m_ArcAngle)+"\n"+ 
                     "";
        else
            return   "R "+formatLength(model, m_RadiusA.length())+" / "+formatLength(model, m_RadiusB.length())+" "+getUnitName(model);
    }

   
    /**
     * Fresh Point2d objects are built for the clone so it does not share point objects with this
     * shape.
     */
    public Object clone()
    {
        EllipseArcShape tmp=(EllipseArcShape)super.clone();
        tmp.m_Center=new Point2d(m_Center);
        tmp.m_RadiusA=new Point2d(m_RadiusA);
        tmp.m_RadiusB=new Point2d(m_RadiusB);
        return tmp;
    }

    public Point2d getCenter()
    {
        // Returns the stored object itself, not a new Point2d.
        return m_Center;
    }

    public EllipseArcShape(LineStyle style)
    {
        super(style);
        shapeChanged();
    }

    /**
     * Keeps the caller's Point2d objects as they are, unlike the constructor that takes the angles
     * first.
     */
    public EllipseArcShape( LineStyle style, Point2d center, 
                            Point2d r1, Point2d  r2, double s_a, double a_a)
    {
        super(style);
        m_Center=center;
        m_RadiusA=r1;
        m_RadiusB=r2;
        m_StartAngle=s_a;
        m_ArcAngle=a_a;
        shapeChanged();
    }

    /*
     * Handles: center, both ends of both radii, start and end of the arc
     */
    public Point2d[] getHandles(CoordinateSystem cs) 
    {
        // Handle order is center, center+A, center+B, center−A, center−B, arc start, arc end;
        // setHandles cases 0 to 6 depend on this order. With center (0,0), A=(2,0), B=(0,1), start
        // 0 and arc π/2, the start handle is (2,0) and the end handle is
        // A·cos(−π/2)+B·sin(−π/2)=(0,−1).
        double startAngle=-this.m_StartAngle;
        double endAngle=-this.m_StartAngle-m_ArcAngle;
        double cos1 = Math.cos(startAngle);  
        double sin1 = Math.sin(startAngle); 
        double cos2 = Math.cos(endAngle);  
        double sin2 = Math.sin(endAngle); 
       
        Point2d ra=m_RadiusA;
        Point2d rb=m_RadiusB;
        return new Point2d[]
        {m_Center,
         m_Center.add(m_RadiusA),
         m_Center.add(m_RadiusB),
         m_Center.substract(m_RadiusA),
         m_Center.substract(m_RadiusB),
         m_Center.add( ra.scale(cos1).add(rb.scale(sin1))),
         m_Center.add( ra.scale(cos2).add(rb.scale(sin2))),
         };
    }

    @Override
    public void setHandles(Point2d[] positions,int n) 
    {
        aboutToChange();
        // Case −1 and case 0 both move only the center; radii are relative, so the whole arc moves
        // with it.
        switch(n){
        case -1: m_Center=positions[0];break;
        case 0: m_Center=positions[0];break;
        case 1: m_RadiusA=(positions[1].substract(m_Center));break;
        case 2: m_RadiusB=(positions[2].substract(m_Center));break;
        // Handles 3 and 4 sit at center minus the radius, so the vector is taken center minus
        // position to keep the handle under the cursor.
        case 3: m_RadiusA=(m_Center.substract(positions[3]));break;
        case 4: m_RadiusB=(m_Center.substract(positions[4]));break;
        // Cases 5 and 6 share this code and read both positions[5] and positions[6], so the caller
        // must fill both entries whichever end is dragged.
        case 5: 
        case 6: 
            // recompute start and arc angles from the arc end handles
            m_StartAngle=GeoMath.angle(EllipseArcShape.transformToEllipseSpace(m_Center, m_RadiusA, m_RadiusB , positions[5]));
            m_ArcAngle=Func.modAngle(GeoMath.arcAngle(m_StartAngle,
                        GeoMath.angle(EllipseArcShape.transformToEllipseSpace(m_Center, m_RadiusA, m_RadiusB , positions[6])),
                        m_ArcAngle>0));
            break;
        }
        hasChanged();
        shapeChanged();
    }

    
    public void transform(Transform2d trans,TransformMode mode,boolean copy,boolean isUndoable) 
    {
        // Only when isUndoable is false does this method bracket the edit with aboutToChange and
        // hasChanged itself.
        if(!isUndoable)
            aboutToChange();
        // The old center is held so each radius tip is transformed from its old absolute position,
        // then made relative to the new center; a pure translation thus leaves A and B unchanged.
        jApp.Point2d center=m_Center;
        m_Center=trans.transform(m_Center);
        m_RadiusA=trans.transform(center.add(m_RadiusA)).substract(m_Center);
        m_RadiusB=trans.transform(center.add(m_RadiusB)).substract(m_Center);
        
        shapeChanged();
        if(!isUndoable)
            hasChanged();
    }
    
    @Override
    public jApp.Point2d snapToPoint(SnapMode snapMode,Point2d p,CoordinateSystem cs,boolean forced,ColoredImage[] preview) 
    {
        Point2d vals[]=null;
        // Only center and end snapping are handled; any other mode throws.
        switch(snapMode){
        case SNAP_TO_CENTER: vals=new Point2d[]{cs.toUCS(m_Center)};break;
        case SNAP_TO_END: 
        {
        double startAngle=-this.m_StartAngle;
        double endAngle=-this.m_StartAngle-m_ArcAngle;
        double cos1 = Math.cos(startAngle);  
        double sin1 = Math.sin(startAngle); 
        double cos2 = Math.cos(endAngle);  
        double sin2 = Math.sin(endAngle); 
       
        Point2d ra=m_RadiusA;
        Point2d rb=m_RadiusB;
        // The snap candidates are the four radius tips and the two arc ends, converted to UCS, so
        // p is compared against UCS coordinates and the nearest one is returned.
        vals=new Point2d[]{
            cs.toUCS(m_Center.add(m_RadiusA)),
            cs.toUCS(m_Center.add(m_RadiusB)),
            cs.toUCS(m_Center.substract(m_RadiusA)),
            cs.toUCS(m_Center.substract(m_RadiusB)),
            cs.toUCS(m_Center.add(ra.scale(cos1).add(rb.scale(sin1)))),
            cs.toUCS(m_Center.add(ra.scale(cos2).add(rb.scale(sin2)))),
        };
        break;
        }
        default:throw new RuntimeException("UNIMPLEMENTED SnapMode");
        }
        return GeoMath.findNearest(p,vals);
    }

    // compute ellipse shape in space with arc bounds
    //  X is also aligned with radiusA
    public Shape getShape()
    {
        double la=m_RadiusA.length();
        double csa=   m_RadiusA.x/la;
        double sna=  m_RadiusA.y/la;
        // A zero-length A gives NaN here; the rotation then falls back to identity.
        if(Double.isInfinite(csa)||Double.isNaN(csa)||Double.isInfinite(sna)||Double.isNaN(sna))
            {csa=1.;sna=0.;}
        java.awt.geom.AffineTransform rotate=  new java.awt.geom.AffineTransform(csa, sna, -sna, csa, 0, 0);
        java.awt.geom.AffineTransform roti=  new java.awt.geom.AffineTransform(csa,-sna, sna, csa, 0, 0);
        double r1=m_RadiusA.length();

        // roti undoes A's rotation, so b is B in a frame whose X axis runs along A. Its Y part is
        // the ellipse height across A, and X/Y is the shear that leans the axis onto B. Example:
        // A=(2,0), B=(1,1) gives r1=2, r2=1, sk=1, and the local top point (0,1) shears to (1,1),
        // which is B.
        java.awt.geom.Point2D b=roti.transform(m_RadiusB.asPoint2D(),null);
        double r2=Math.abs(b.getY());

        double sk=b.getX()/b.getY();

        // Angles are turned from radians into degrees and negated before being passed to Arc2D.
        double arc=-(m_ArcAngle)*180/Math.PI;
        double start=-(m_StartAngle)*180/Math.PI;
        
        Shape arco= new  java.awt.geom.Arc2D.Double(
                -r1, -r2, //#top left of the corresponding ellipse           
                2*r1, 2*r2,//#size of the corresponding ellipse
                start, //#starting angle
                arc,//#extent of the arc
                java.awt.geom.Arc2D.OPEN); //#leave the arc open
        
        if(r1==0 ||Double.isInfinite(r1)||Double.isNaN(r1)) r1=Double.MIN_NORMAL;
        if(r2==0 ||Double.isInfinite(r2)||Double.isNaN(r2)) r2=Double.MIN_NORMAL;
        // When B is parallel to A, b.y is zero and sk is infinite or NaN, so the shear is dropped.
        if(Double.isInfinite(sk)||Double.isNaN(sk)) sk=0;
          jApp.Point2d nW2=this.m_Center;
          AffineTransform ellipseTransform = new AffineTransform();
          // preConcatenate applies each new step after the earlier ones: shear first, then
          // rotation onto A, then translation to the center.
          ellipseTransform.preConcatenate(AffineTransform.getShearInstance(sk,0));
          
          ellipseTransform.preConcatenate(rotate);
          ellipseTransform.preConcatenate(AffineTransform.getTranslateInstance(nW2.x, nW2.y));
          GeneralPath path = new GeneralPath();
          path.append(arco.getPathIterator(ellipseTransform),false);
          return path;
    }

    protected void cacheIt()
    {
        // The cache holds the line style's stroke outline of the arc path, not the bare path.
        m_ShapeCache=(m_LineStyle.createStrokedShape(getShape()));
    }

    public String getName()
    {
        return "EllipseArc";
    }

    /* (non-Javadoc)
     * @see tallaVan.AreaBoundaryInterface#isClosedPath()
     */
    @Override
    public boolean isClosedPath()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see tallaVan.AreaBoundaryInterface#getPathEnd(int)
     */
    @Override
    public Point2d getPathEnd(int side)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see tallaVan.AreaBoundaryInterface#addPath()
     */
    @Override
    public void addPath(GeneralPath path, int side)
    {
        // side is not used; the whole arc is appended without joining it to the path's current
        // point.
        path.append(this.getShape(),false);
    }

    public Point2d getCenter(Point2d point)
    {  
        return m_Center;
    }

    /*
     * Maps a point into the unit space of the ellipse given by center and radii
     */
    public static Point2d transformToEllipseSpace(Point2d m_Center,Point2d m_RadiusA,Point2d m_RadiusB,Point2d point)
    {
          // Builds the same shear, rotate and translate chain as getShape, plus a first scale by
          // (r1, r2), so the unit circle maps onto the ellipse and the inverse maps a point back
          // to unit-circle coordinates. With center (0,0), A=(2,0), B=(0,1), the point (0,1) maps
          // to (0,1) and the point (2,0) to (1,0).
          double la=m_RadiusA.length();
          double csa=   m_RadiusA.x/la;
          double sna=  m_RadiusA.y/la;
          java.awt.geom.AffineTransform rotate=  new java.awt.geom.AffineTransform(csa, sna, -sna, csa, 0, 0);
          java.awt.geom.AffineTransform roti=  new java.awt.geom.AffineTransform(csa,-sna, sna, csa, 0, 0);
          double r1=m_RadiusA.length();

          java.awt.geom.Point2D b=roti.transform(m_RadiusB.asPoint2D(),null);
          double r2=Math.abs(b.getY());
          double sk=b.getX()/b.getY();
          
        AffineTransform ellipseTransform = new AffineTransform();
        // Unlike getShape there is no guard for zero or NaN radii; a non-invertible result makes
        // this method return null.
        ellipseTransform.preConcatenate(AffineTransform.getScaleInstance(r1,r2));    
        ellipseTransform.preConcatenate(AffineTransform.getShearInstance(sk,0));
        
        ellipseTransform.preConcatenate(rotate);
        ellipseTransform.preConcatenate(AffineTransform.getTranslateInstance(m_Center.x, m_Center.y));
        try
        {
            return new Point2d(ellipseTransform.inverseTransform(point.asPoint2D(),null));
        }catch (java.awt.geom.NoninvertibleTransformException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }

    @Override
    public void initPropertyEditor(tallaVanDocument model,final PropertiesPanel editor)
    {
        editor.addLabel("Elliptical Arc"); 
        
        // X and Y both read and write the whole center point, and the PropertyType says which
        // coordinate the field shows. Every setter goes through set, so each edit fires the change
        // notifications.
        editor.addEntryField("X",new ShapeProperty.Accessor(){public Object getValue(){
                 return m_Center;}
                 public void setValue(Object v){
                     set((Point2d)v,m_RadiusA,m_RadiusB, m_StartAngle, m_ArcAngle);}},
                 ShapeProperty.PropertyType.X); 
   
        editor.addEntryField("Y",new ShapeProperty.Accessor(){public Object getValue(){
            return m_Center;}
            public void setValue(Object v){
                set((Point2d)v,m_RadiusA,m_RadiusB, m_StartAngle, m_ArcAngle);}},
            ShapeProperty.PropertyType.Y); 

        editor.addEntryField("aX",new ShapeProperty.Accessor(){public Object getValue(){
            return m_RadiusA;}
            public void setValue(Object v){
                set(m_Center,(Point2d)v,m_RadiusB,m_StartAngle, m_ArcAngle);}},
            ShapeProperty.PropertyType.dX);

        editor.addEntryField("aY",new ShapeProperty.Accessor(){public Object getValue(){
            return m_RadiusA;}
            public void setValue(Object v){
                set(m_Center,(Point2d)v,m_RadiusB,m_StartAngle, m_ArcAngle);}},
            ShapeProperty.PropertyType.dY);

        editor.addEntryField("bX",new ShapeProperty.Accessor(){public Object getValue(){
            return m_RadiusB;}
            public void setValue(Object v){
                set(m_Center,m_RadiusA,(Point2d)v,m_StartAngle, m_ArcAngle);}},
            ShapeProperty.PropertyType.dX);   
        
        editor.addEntryField("bY",new ShapeProperty.Accessor(){public Object getValue(){
            return m_RadiusB;}
            public void setValue(Object v){
                set(m_Center,m_RadiusA,(Point2d)v,m_StartAngle, m_ArcAngle);}},
            ShapeProperty.PropertyType.dY);   
  

        // Angle values come in as a Number and are taken as doubles without conversion, so they
        // are in the same radians the fields hold.
        editor.addEntryField("A",new ShapeProperty.Accessor(){public Object getValue(){
            return m_StartAngle;}
            public void setValue(Object v){
                set(m_Center,m_RadiusA,m_RadiusB,((Number)v).doubleValue(), m_ArcAngle);}},
            ShapeProperty.PropertyType.A);

        editor.addEntryField("dA",new ShapeProperty.Accessor(){public Object getValue(){
            return m_ArcAngle;}
            public void setValue(Object v){
                set(m_Center,m_RadiusA,m_RadiusB,m_StartAngle,((Number)v).doubleValue());}},
            ShapeProperty.PropertyType.dA);



    }

}
