/*
 * Writes the document's shapes to a DXF text file as pairs of group-code and value lines, in the
 * order header, tables, blocks, entities, EOF. outputDXF reads its options from the export dialog,
 * and then each section writer prints to the shared stream m_Out. The linetype table must be
 * written before the layer table and the entities, because it fills m_LineStyleList, which the
 * layer table reads. Points go through m_Transform (UCS plus paper-unit scale), while radii,
 * widths, dash lengths and text heights are scaled separately by dxfScale. Groups are flattened
 * recursively, and splines and ellipses are exploded into line segments.
 */
package tallaVan;

import geomath.GeoMath;

import jApp.ModalDialog;
import jApp.Point2d;
import jApp.ProgressDialog;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.e2.ArcShape;
import tallaVan.e2.Arrow;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.ShapeSpace;
import tallaVan.e2.Spline;
import tallaVan.e2.TextPrimitive;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.text.DefaultStyledDocument;

/**
 * A class that writes tallaVan drawings as DXF files.<br>
 */

public final class DXFExporter extends Porter { 
  
  /*
   * Constants
   */
   
  /** Option: Export all shapes.                                           */
  public static final int EXPORT_EVERYTHING              = 0;
  /** Option: Export shapes on visible layers only.                        */
  public static final int EXPORT_VISIBLE_LAYERS          = 1;
  /** Option: Export selection only.                                       */
  public static final int EXPORT_SELECTION_ONLY          = 2;
                 
  /** Option: Automatically determine if lines or polylines to be exported */
  public static final int LINES_AUTOMATIC                = 0;
  /** Option: Output lines as LINE.                                        */
  public static final int LINES_AS_LINE                  = 1;
  /** Option: Output lines as POLYLINE.                                    */
  public static final int LINES_AS_POLYLINE              = 2;
  /** Option: Output lines as LWPOLYLINE.                                  */
  public static final int LINES_AS_LWPOLYLINE            = 3;
  
  /**
   * Explode modes: in the "when necessary" mode, only splines, ellipses and elliptic arcs become
   * polylines. In the "everything" mode, circles and arcs become polylines too, and text is
   * dropped.
   */
  public static final int EXPLODE_WHEN_NECESSARY         = 0;
  public static final int EXPLODE_EVERYTHING             = 1;

  LineStyle m_SolidLine;
  private int m_ShapeNo;
  private int m_ExportWhat;
  private int m_LineMode;
  private int m_ExplodeMode;
  private Format m_LenFormat;
  private boolean m_AttribsAsComments;
  private Format m_AngleFormat;
  /**
   * Maps each collected linetype to a one-based number in order of first sight. It serves as the
   * duplicate check, while m_LineStyleList keeps the output order.
   */
  private HashMap m_LineStyleMap = new HashMap(); 
  private LinkedList m_LineStyleList = new LinkedList();
  private class ShapeProcessor {
    public void processShape(Layer layer, DraftShape shape) {
    }
  }
  
  /**
   * Output stream shared by all writers; it is opened in outputDXF, so no writer may run before
   * that.
   */
  private PrintStream m_Out;
  
  /**
   * Built once in the constructor; it maps drawing points to UCS coordinates in paper units.
   */
  private Transform2d m_Transform; 
  
  private tallaVanDocument m_Document;  

  /**
   * Writes an X/Y/Z point with group codes offset by a: 0 gives 10/20/30, and 1 gives 11/21/31,
   * the second point of a LINE. Z is always written as 0.
   */
  protected void outDXFPoint(int a, Point2d point) {
    Point2d tp = m_Transform.transform(point, null);
    
    m_Out.println(10+a);
    m_Out.println(dxfRound(tp.x));
    m_Out.println(20+a);
    m_Out.println(dxfRound(tp.y));
    m_Out.println(30+a);
    m_Out.println(dxfRound(0.0));
  }
  
  /*
   * Helpers
   */
   
  /** Round and scale coordinate number                                    */
  private String dxfScale(double x) {
    // Scales lengths that bypass m_Transform by the same paper-unit factor, so they match the
    // transformed points.
    return dxfRound(x * ucs.getPaperUnit().convertTo(1.0));    
  }

  /** Round coordinate number without adjusting it's unit                  */
  private String dxfRound(double x) {
    // Applies the dialog's length pattern; with "0.00", 3.14159 becomes "3.14".
    return m_LenFormat.format(new Double(x));
  }
  
  private String dxfAngle(double x) {
    // DXF angles are in degrees; the value is converted with Unit.DEG and then formatted with the
    // angle pattern.
    return m_AngleFormat.format(new Double(Unit.DEG.convertTo(x)));
  }
  
  private String dxfName(String s) {
    return s; //TODO
  }

  /**
   * Maps a color to a DXF color index.<br>
   * @return Always 1 for now.
   */
  private int dxfColor(Color color) 
  {
    return 1; //TODO
  }

  /** 
   * Creates the header section for "m_Out".
   */
  private void outputDXFHeaderSection() {
  
    // A 999 group is a DXF comment, which readers ignore.
    m_Out.println("999");
    m_Out.println("DXF created from tallaVan"); //TODO: Version etc.
    
    // Header section
    m_Out.println("0");
    m_Out.println("SECTION");
    m_Out.println("2");
    m_Out.println("HEADER");
    
    m_Out.println("9");
    m_Out.println("$ACADVER");
    m_Out.println("1");
    m_Out.println("AC1006");

    m_Out.println("9");
    m_Out.println("$INSBASE");
    m_Out.println("10");
    m_Out.println("0.0");
    m_Out.println("20");
    m_Out.println("0.0");
    m_Out.println("30");
    m_Out.println("0.0");

    //lower left corner
    m_Out.println("9");
    // The extents are written as a fixed 0..1000 square, not computed from the shapes.
    m_Out.println("$EXTMIN");
    m_Out.println("10");
    m_Out.println("0.0");
    m_Out.println("20");
    m_Out.println("0.0");
    
    // upper right corner
    m_Out.println("9");
    m_Out.println("$EXTMAX");
    m_Out.println("10");
    m_Out.println("1000.0");
    m_Out.println("20");
    m_Out.println("1000.0");

    m_Out.println("0");
    m_Out.println("ENDSEC");
  }
  
  private void defineLineStyle(LineStyle lineStyle) {
    // The index is the count before insertion plus one, so the first style gets 1.
    m_LineStyleMap.put(lineStyle, new Integer(m_LineStyleMap.size()+1));
    m_LineStyleList.addLast(lineStyle);
  }
  
  private void collectLineStyles(DraftShape draftShape) {
    if (draftShape instanceof PrimitiveShape) {
      PrimitiveShape primitive = (PrimitiveShape)draftShape;
      LineStyle lineStyle = primitive.getLineStyle();
      if (lineStyle!=null) {
        // Styles are deduplicated before the layer check, so a style first seen only on hidden
        // layers can still be added later from a visible shape.
        if (!m_LineStyleMap.containsKey(lineStyle)) {
          // Styles of shapes on hidden layers are skipped only in visible-layers mode; shapes with
          // no layer always count.
          if (m_ExportWhat!=EXPORT_VISIBLE_LAYERS || (primitive.getLayer()==null) || primitive.getLayer().isVisible()) 
            defineLineStyle(lineStyle);
        }
      }
    }
    else if (draftShape instanceof ShapeGroup) {
      ShapeGroup group = (ShapeGroup)draftShape;
      // Groups are walked recursively, so nested primitives contribute their styles too.
      for (Iterator iter = group.iterator(); iter.hasNext(); ) 
        collectLineStyles((DraftShape)iter.next());
    }
  }
  
  private void outputDXFLineStyleTables() {
    // Collection uses the same iterator as the entity pass, so selection-only exports list only
    // the styles of selected shapes.
    for (Iterator iter = getIterator(); iter.hasNext(); ) 
      collectLineStyles((DraftShape)iter.next());
    
    m_Out.println("0");
    m_Out.println("TABLE");
    m_Out.println("2");
    m_Out.println("LTYPE");
    m_Out.println("70");
    // The count is written after collection, so it matches the entries that follow.
    m_Out.println(m_LineStyleMap.size());
    
    for (ListIterator iter=m_LineStyleList.listIterator(); iter.hasNext(); ) 
    {
      LineStyle lineStyle = (LineStyle)iter.next();
      
      if (lineStyle == null) {
        System.out.println("Null element in lineStyleList?");
        continue;
      }
      
      m_Out.println("0");
      m_Out.println("LTYPE");
      m_Out.println("2");
      m_Out.println(dxfName(lineStyle.getName()));
      m_Out.println("70");
      m_Out.println("0");
      m_Out.println("3");
      m_Out.println(lineStyle.getName());
      m_Out.println("72");
      // Group 72 with 65 (ASCII 'A') is the alignment code DXF requires for linetypes.
      m_Out.println("65");
      
      if (m_AttribsAsComments) {
        m_Out.println("999");
        // The exact width and RGB color are kept as comments, because the ACI code written for
        // entities only holds a coarse width and on/off color channels.
        m_Out.println("JD#W:"+dxfScale(lineStyle.getWidth()));
        m_Out.println("999");
        Color c = lineStyle.getColor();
        m_Out.println("JD#C:"+c.getRed() + " " + c.getGreen() + " " + c.getBlue());
      }
      
      double[] dashes = lineStyle.getDashes();
      // A null or one-element dash array is written as a continuous linetype (73=0, 40=0). For
      // {5,1,1,1} the output is 73=4, 40=8, then four 49 entries, all in paper units like the
      // widths.
      if ((dashes!=null) && (dashes.length>1)) {
        m_Out.println("73");
        m_Out.println(dashes.length);
        double sum = 0;
        for (int i=0; i<dashes.length; ++i) sum+=dashes[i];
        m_Out.println("40");
        m_Out.println(dxfScale(sum));
        for (int i=0; i<dashes.length; ++i) {
          m_Out.println("49");
          m_Out.println(dxfScale(dashes[i]));
        }
      }      
      else {
        m_Out.println("73");
        m_Out.println(0);
        m_Out.println("40");
        m_Out.println(dxfRound(0.0));
      }
    }
    m_Out.println("0");
    m_Out.println("ENDTAB");
  }
  
  private void outputDXFLayersTables() {
    // Every layer of the shape space is listed, regardless of export mode or visibility.
    ShapeSpace myShapeSpace = document.getShapeSpace();  
    m_Out.println("0");
    
    m_Out.println("TABLE");
    m_Out.println("2");
    m_Out.println("LAYER");
    m_Out.println("70");
    m_Out.println(myShapeSpace.getLayers().size());
    
    for (ListIterator iter = myShapeSpace.getLayers().listIterator(); iter.hasNext();) 
    {
      Layer layer = (Layer)iter.next();
      
      m_Out.println("0");
      m_Out.println("LAYER");
      
      m_Out.println("2");
      m_Out.println(dxfName(layer.getName()));
      
      m_Out.println("70");
      m_Out.println("0");
      
      m_Out.println("62");
      // Width 0 selects the thinnest width, low bits 1, so a white layer gets 128+64+32+1 = 225.
      m_Out.println(document.m_DXFParameters.ColorWidth2ACI(layer.getColor(), 0));
      
      if (m_LineStyleList.size()>0) {
        m_Out.println("6");
        // Each layer gets the first collected linetype; with no styles collected, the 6 group is
        // omitted.
        m_Out.println(dxfName(((LineStyle)m_LineStyleList.getFirst()).getName()));
      }
      
      if (m_AttribsAsComments) {
        m_Out.println("999");
        Color c = layer.getColor();
        m_Out.println("JD#C:"+c.getRed() + " " + c.getGreen() + " " + c.getBlue());
      }
    }
    
    m_Out.println("0");
    m_Out.println("ENDTAB");
  }
  
  /**
   * Creates the DXF TABLES section.
   */
  private void outputDXFTablesSection() {
    m_Out.println("0");
    m_Out.println("SECTION");
    m_Out.println("2");
    m_Out.println("TABLES");
    
    // Linetypes table
    
    outputDXFLineStyleTables();
    
    outputDXFLayersTables();

    // styles
    m_Out.println("0");
    m_Out.println("TABLE");
    m_Out.println("2");
    m_Out.println("STYLE");
    m_Out.println("70");
    // The text style table is written empty, with count 0.
    m_Out.println("0");
    m_Out.println("0");
    m_Out.println("ENDTAB");
    
    m_Out.println("0");
    m_Out.println("ENDSEC");
  }
  
  /**
   * The BLOCKS section is written empty; every shape goes straight into ENTITIES.
   */
  private void outputDXFBlocksSection() {
    m_Out.println("0");
    m_Out.println("SECTION");
    m_Out.println("2");
    m_Out.println("BLOCKS");
    m_Out.println("0");
    m_Out.println("ENDSEC");
  }
    
   
  /**
   * Writes layer, color and linetype of a PrimitiveShape.
   */
  private void outputPrimitiveAttributes(DraftShape primitive) {
    // Group 8 names the layer; a shape with no layer gets no 8 group and a console note instead.
    Layer layer = primitive.getLayer();
    
    if (layer!=null) {
      m_Out.println("8");
      m_Out.println(dxfName(layer.getName()));
    }
    
    if (layer==null) System.out.println("NO LAYER?");
    
    if (primitive!=null && primitive instanceof PrimitiveShape) {
      PrimitiveShape primitive2 = (PrimitiveShape)primitive;
      LineStyle lineStyle = primitive2.getLineStyle();
      
      if (lineStyle!=null) {
        m_Out.println("6");
        m_Out.println(dxfName(lineStyle.getName()));

        m_Out.println("62");
        // Group 62 carries color and width together, packed by DXFParameters.
        m_Out.println(document.m_DXFParameters.ColorWidth2ACI(lineStyle.getColor(), lineStyle.getWidth())); 
      }   
    }   
  } 
  
  /**
   * Builds a closed triangle with its tip at sp and its base m_Length along the line toward ep,
   * reaching m_HalfWidth to each side. For sp=(0,0), ep=(10,0), length 2 and half-width 0.5, the
   * corners are (0,0), (2,0.5) and (2,-0.5).
   */
  private void outputArrow(LineShape lineShape, Arrow arrow, Point2d sp, Point2d ep) {
    
    double xa = sp.x;
    double ya = sp.y;
    double xb = ep.x;
    double yb = ep.y;
    double aux1;
    
    double dx = xb-xa;
    double dy = yb-ya;
    
    // If sp equals ep, the direction stays zero and the triangle collapses to the point sp.
    if ((aux1 = Math.sqrt(dx*dx+dy*dy)) != 0.0)
      aux1 = 1.0/aux1;
      
    dx*=aux1; dy*=aux1;
    double dxl=dx*arrow.m_Length;
    double dyl=dy*arrow.m_Length;
    double dxw=-dy*arrow.m_HalfWidth;
    double dyw=dx*arrow.m_HalfWidth;
    
    LineShape tempLine = new LineShape(lineShape.getLineStyle());
    tempLine.setLayer(lineShape.getLayer());
    tempLine.addPoint(new Point2d(xa,ya));
    tempLine.addPoint(new Point2d(xa+dxl+dxw,ya+dyl+dyw));
    tempLine.addPoint(new Point2d(xa+dxl-dxw,ya+dyl-dyw));
    tempLine.closePolyline();

    // The triangle is written like any line shape, so the current line mode applies to it.
    outputLineShape(tempLine);
  } 
    
  /**
   * Writes a LineShape.
   */
  private void outputLineShape(LineShape lineShape) {
    // m counts the points walked in LINE mode, with one extra for a closed path so that the last
    // segment returns to the first point.
    final int n = lineShape.getPointCount();
    final int m = n + (lineShape.isClosedPath() ? 1 : 0);
    
    // && binds tighter than ||, so LINE output is used for two-point shapes in automatic mode, or
    // for any shape when LINE mode is forced. A closed triangle (n=3, m=4) gives three LINEs, 0-1,
    // 1-2 and 2-0; an open one gives two.
    if (n==2 && m_LineMode == LINES_AUTOMATIC || m_LineMode == LINES_AS_LINE) {
      for (int i=0; i<m-1; ++i) {
        m_Out.println("0");
        m_Out.println("LINE");
        
        outputPrimitiveAttributes(lineShape);
        
        outDXFPoint(0,lineShape.getPoint(i%n));
        outDXFPoint(1,lineShape.getPoint((i+1)%n));		
      }

    }
    else if (m_LineMode == LINES_AS_LWPOLYLINE || m_LineMode == LINES_AUTOMATIC) {
      m_Out.println("0");
      m_Out.println("LWPOLYLINE");
      
      outputPrimitiveAttributes(lineShape);

      m_Out.println("70");
      m_Out.println(lineShape.isClosedPath() ? 1 : 0);

      System.out.println("LWPOLYLINE n="+n+" close="+lineShape.isClosedPath()+" " );
      
      m_Out.println("90");
      m_Out.println(n);
      
      for (int i=0; i<n; i++) outDXFPoint(0,lineShape.getPoint(i%n));  
    }
    else
    {
      m_Out.println("0");
      m_Out.println("POLYLINE");
      
      outputPrimitiveAttributes(lineShape);
      
      // 66=1 tells readers that VERTEX entities follow, ended by SEQEND.
      m_Out.println("66");
      m_Out.println("1");
      
      m_Out.println("70");
      m_Out.println(lineShape.isClosedPath() ? 1 : 0);
      
      // POLYLINE needs a point of its own; the origin passes through m_Transform, so the
      // transformed origin is written.
      outDXFPoint(0,new Point2d(0.0,0.0));
      
      for (int i=0; i<n; ++i) {
        m_Out.println("0");
        m_Out.println("VERTEX");
        outDXFPoint(0,lineShape.getPoint(i));		      
      }
      
      m_Out.println("0");
      m_Out.println("SEQEND");
    }   
  
    // Arrow directions use the first and last points, not the neighbouring vertex, so on a bent
    // polyline the arrow lines up with the chord.
    if (lineShape.getArrow1()!=null)
      outputArrow(lineShape, lineShape.getArrow1(), lineShape.getPoint(0),    lineShape.getPoint(n-1));
    
    if (lineShape.getArrow2()!=null)
      outputArrow(lineShape, lineShape.getArrow2(), lineShape.getPoint(n-1),  lineShape.getPoint(0) );
        
  }

 
  private void explodeShape(Layer layer, DraftShape shape) {
    // Flattens the shape into segments and chains them: P1 of the first segment, then P2 of each.
    // This assumes the segments join end to end; an empty segment list makes getFirst throw.
    final LinkedList seg = shape.asLineSegments();
    final int n = seg.size()-1;
    
    LineStyle lineStyle = ((PrimitiveShape)shape).getLineStyle();
    
    // Shapes without a line style produce no output.
    if (lineStyle==null) return;

    LineShape lineShape = new LineShape(lineStyle);
    lineShape.setLayer(layer);
 
    lineShape.addPoint(((GeoMath.Line)seg.getFirst()).getP1());
    for (Iterator iter = seg.iterator(); iter.hasNext(); ) {
      lineShape.addPoint(((GeoMath.Line)iter.next()).getP2());	
    }
    outputLineShape(lineShape);  
  }

  /**
   * Writes a TextPrimitive.
   */
  private void outputText(DraftShape shape) {  
    final TextPrimitive text = (TextPrimitive)shape;
    DefaultStyledDocument doc2 = text.getStyledDocument();

    // The painter lays out the styled text and calls render once per run, with the run's position
    // (u,v) in text space.
    new StyledDocumentPainter() 
    {
      public void render(TextRun run, double u, double v) {  
        try {
          // Line breaks and empty runs yield no TEXT entity.
          if ("\n".equals(run.m_Text) || (run.m_Text.length()==0)) return;

          // Rotation and scale come from where the text transform sends the unit x-vector: a is
          // minus its angle, and s is its length, which scales the run's ascent into the text
          // height.
          Transform2d m = text.getTransform();
          Point2d p1 = m.transform(new Point2d(1.0,0.0));
          Point2d p0 = m.transform(new Point2d(0.0,0.0));
          double a = -GeoMath.angle(p0,p1);
          double s = p0.distance(p1);
            
          m_Out.println("0");
          m_Out.println("TEXT");
          outputPrimitiveAttributes(text);

          // For a left-handed UCS, the angle is flipped back and group 71 is written with 4.
          if (!ucs.isRightHanded()) {
            a=-a; // TODO: and horizontal justification
            m_Out.println("71"); // hor. Justification
            m_Out.println("4");
          }

          m_Out.println("40");
          m_Out.println(dxfScale(run.m_Layout.getAscent()*s));
          m_Out.println("50"); // angle
          m_Out.println(dxfAngle(a));
          outDXFPoint(0,m.transform(new Point2d(u,v)));
          m_Out.println("1");
          m_Out.println(run.m_Text);
        }
        catch (Exception e)
        {
          // A failing run is printed and skipped; later runs still render.
          e.printStackTrace();
        }
      }      
    }.render(doc2, text.getJustification(), false);
  } 
   
   
  /**
   * Writes a PrimitiveShape.
   */
  private void outputShape(DraftShape shape) {
    // Groups carry no entity of their own; only their members are written, and the visibility test
    // below uses each member's own layer.
    if (shape instanceof ShapeGroup) {
      ShapeGroup group = (ShapeGroup)shape;
      for (Iterator iter = group.iterator(); iter.hasNext(); ) 
        outputShape((DraftShape)iter.next());
      return;
    }
    
    if ((m_ExportWhat==EXPORT_VISIBLE_LAYERS) && (shape.getLayer()!=null) && !shape.getLayer().isVisible()) 
      return;
      
    if (shape instanceof TextPrimitive)
    {
      // In explode-everything mode, text writes nothing.
      if (m_ExplodeMode==EXPLODE_EVERYTHING) {
        System.out.println("Exploding TextPrimitives not supported ");
      }
      else
        outputText(shape);
      return;
    }
    
    // Line shapes return before the progress update below.
    if (shape instanceof LineShape)
    {
      outputLineShape((LineShape)shape);
      return;      
    }
    
    final Layer layer = shape.getLayer();
    
    // progress is set only while running inside exportFile's progress dialog.
    if (progress!=null) 
      progress.setProgress(m_ShapeNo);

    // Splines, ellipses and elliptic arcs get no direct entity here and are always exploded.
    if (m_ExplodeMode==EXPLODE_EVERYTHING ||
        shape instanceof Spline ||
        shape instanceof EllipseShape ||
        shape instanceof EllipseArcShape) {
      explodeShape(layer,shape);
      return;
    }

    // A primitive that is neither a circle nor an arc and reaches this point writes nothing.
    if (shape instanceof CircleShape)
    {
      CircleShape circle = (CircleShape)shape;  
        
      m_Out.println("0");
      m_Out.println("CIRCLE");
      
      outputPrimitiveAttributes(shape);
      outDXFPoint(0, circle.getCenter());
      m_Out.println("40");
      m_Out.println(dxfScale(circle.getRadius()));
    }	
    else if (shape instanceof ArcShape)
    {
      ArcShape myArc = (ArcShape)shape;  
      double a,a2;
        
      m_Out.println("0");
      m_Out.println("ARC");
   
      outputPrimitiveAttributes(shape);
      outDXFPoint(0, myArc.getCenter());		
  
      m_Out.println("40");
      m_Out.println(dxfScale(myArc.getRadius()));
 
      // The angles are negated; then, for a negative sweep, the start moves back by the sweep so
      // that the arc still covers the same span. Right-handed, angle 0.5 and sweep 1.0 give a=-0.5
      // and a2=-1.0, then a2=1.0 and a=-1.5, so the end angle is -0.5.
      a = -myArc.getAngle();
      a2 = -myArc.getArcAngle();
      
      // AutoCAD always turns counterclockwise and starts there!
      if (!ucs.isRightHanded()) { a=-a; a2=-a2; }
      if (a2<0) { a2=-a2; a-=a2; }
      a2+=a;
      
      m_Out.println("50");
      m_Out.println(dxfAngle(a));
      m_Out.println("51");
      m_Out.println(dxfAngle(a2));
    }
  }
 
  private Iterator getIterator() {
    // Visible-layers mode also walks the whole shape space; hidden shapes are filtered out during
    // output.
    if (m_ExportWhat==EXPORT_SELECTION_ONLY)
      return document.getSelection().getSelected().iterator();
      
    return document.m_ShapeSpace.listIterator();
  }
  
  /**
   * Creates the DXF ENTITIES section 
   */
  private void outputDXFEntitiesSection() {
  
    m_Out.println("0");
    m_Out.println("SECTION");
    m_Out.println("2");
    m_Out.println("ENTITIES");
   
    int entityNumber = 0;
        
    for (Iterator iter = getIterator(); iter.hasNext(); ) {
      outputShape((DraftShape)iter.next());  
    }  
    
    m_Out.println("0");
    m_Out.println("ENDSEC");
  }
 
  private Format getFormat(String s) {
    // Any invalid pattern from the dialog falls back to "0", so values are rounded to whole
    // numbers.
    try { return new DecimalFormat(s); } catch (Exception e) {}
    return new DecimalFormat("0");
  }
  
  /**
   * Creates the DXF file and writes on out.
   */
  public void outputDXF(File file) {
    try {
    
      // Options are re-read from the dialog at each export, before any output.
      m_LenFormat = getFormat(m_Document.m_DXFExportParametersDialog.m_RoundLenDecimals.stringValue());
      m_AngleFormat = getFormat(m_Document.m_DXFExportParametersDialog.m_RoundAngleDecimals.stringValue());
      m_ExportWhat = m_Document.m_DXFExportParametersDialog.m_ExportWhat.intValue();
      m_LineMode = m_Document.m_DXFExportParametersDialog.m_LineMode.intValue();
      m_ExplodeMode = m_Document.m_DXFExportParametersDialog.m_ExplodeMode.intValue();
      m_AttribsAsComments = m_Document.m_DXFExportParametersDialog.m_ExportjDraftComments.booleanValue();
        
      // m_ShapeNo is reset for each export and reported as progress.
      m_ShapeNo = 0;
      m_Out = new PrintStream(new FileOutputStream(file));
      
      // The sections follow the order DXF readers expect.
      outputDXFHeaderSection();
      outputDXFTablesSection();
      outputDXFBlocksSection();
      outputDXFEntitiesSection();
      
      m_Out.println("0");
      m_Out.println("EOF");
      m_Out.close();
    } 
    catch (IOException e) {
      // The failure is reported to the document instead of being thrown.
      m_Document.reportException(e);
    }      
  }
 
  public void exportFile(final File file)
  {
    countShapes();
    new jApp.ProgressDialog(document.getActiveWindow(),100,true,false,"Exporting to DXF-file...","",
      new jApp.ProgressDialog.LongTask() 
        {
          public void run(ProgressDialog p) 
          {
            // Sets the shared progress field so that outputShape can report through it.
            progress = p;
            outputDXF(file);
          }
        }
    ); 
    
    m_Document.showInfoMessage("DXP-Export completed.", "DXF-Export");      
  }
      
  public void exportFile() {
    // Options are chosen first; a file is asked for only on OK, and a cancelled file choice ends
    // the export.
    m_Document.m_DXFExportParametersDialog.showDialog();
    if (m_Document.m_DXFExportParametersDialog.getReturnValue()==ModalDialog.OK_OPTION) {
      File file = document.getApplication().getFileForWriting(document.getActiveWindow(), "", ".dxf");
      if (file!=null) exportFile(file);
    }
  }
  
  public DXFExporter(tallaVanDocument document) {
    super(document);
    m_Document = document;
    
    // This is the same factor dxfScale applies to plain lengths, so transformed points and scaled
    // lengths stay consistent.
    double s = ucs.getPaperUnit().convertTo(1.0);
    
    m_Transform = new Transform2d();
    // Composes the UCS transform with a uniform paper-unit scale.
    m_Transform.preConcatenate(ucs.getToUCSTransform());    
    m_Transform.preConcatenate(Transform2d.getScaleInstance(s,s));
  }
  
}
