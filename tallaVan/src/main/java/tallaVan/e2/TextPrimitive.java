/*
 * A drawable text block that keeps rich text in a Swing styled document and places it on the
 * drawing through a 2D affine transformation. recalcSize renders the document with
 * StyledDocumentPainter into a cached Area, records the box size and font metrics, and derives the
 * world extents. getTransform shifts the stored transformation by an anchor point taken from those
 * metrics, so getPosition always lands on the stored transformation's origin. Text is saved either
 * as JSON fragments, one per run of equal style, or through Java serialization as RTF written
 * after the default fields. explode replaces the block with one text object per rendered run, or
 * with polylines for a single character.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ColoredImage;
import tallaVan.RenderContext;
import tallaVan.StyledDocumentPainter;
import tallaVan.commands.SnapMode;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class TextPrimitive extends DraftShape
{
  private final static boolean SHOW_EXTENTS = false;
  public final static int LEFT    = 0;
  public final static int CENTER  = 1;
  public final static int RIGHT   = 2;
  /**
   * Vertical anchor codes read by getAnchor; parse and write store them as plain ints under
   * "vanchor", so the existing numbers must keep their meaning.
   */
  public final static int FIRST_ASCENDER            = 0;
  public final static int FIRST_BASELINE            = 1;
  public final static int FIRST_DESCENDER           = 2;
  public final static int VERTICAL_CENTER           = 3;
  public final static int CAPS_CENTER               = 7;
  public final static int LAST_ASCENDER             = 4;
  public final static int LAST_BASELINE             = 5;
  public final static int LAST_DESCENDER            = 6;
  /**
   * Justification codes; recalcSize, getBoundingBox and getOutline only test for RIGHT_JUSTIFY,
   * which puts the box to the left of the origin.
   */
  public final static int LEFT_JUSTIFY              = 0;
  public final static int CENTER_JUSTIFY            = 1;
  public final static int RIGHT_JUSTIFY             = 2;
  
  
  static final long serialVersionUID        = 1L;
  /**
   * Character count kept beside the document: writeObject refreshes it, and readObject, clone and
   * the template constructor trim their RTF copies to it.
   */
  private int m_TextLength                  = 0;

  /**
   * Transient because readObject rebuilds it from the RTF that writeObject appends after the
   * default fields.
   */
  private transient DefaultStyledDocument m_StyledDocument;
  /**
   * Maps text-box coordinates, with y growing down from the first ascender line, into the drawing;
   * getTransform adds the anchor offset on top.
   */
  private Transform2d                m_Transformation = new Transform2d();
  private double                     m_BaseLine;
  private Point2d                    m_Size = new Point2d();
  /**
   * Only readObject branches on this value: a stored LEFT (0) triggers the anchoring migration,
   * after which it becomes CENTER.
   */
  private int                        m_Achor = CENTER, m_HorizontalAnchor=LEFT;
  private int                        m_VerticalAnchor = FIRST_BASELINE, m_FontAnchor;
  /**
   * Line metrics copied from the renderer in recalcSize and used by getAnchor to place the
   * vertical anchor.
   */
  private double                     m_FirstAscent, m_FirstDescent, m_LastAscent, m_LastDescent;
  /**
   * Largest rendered font size, scaled by the transform and plus one; zero means recalcSize has
   * not run, which paint2 checks.
   */
  private int                        m_MaxFontSize;
  private int                        m_Justification = LEFT;
  /**
   * Rendered glyph area in text-box coordinates; paint2 fills it and getShape returns it.
   */
  private transient Area             m_Cache;
  private transient Shape            m_CachedBoundingBox;
  private transient Rectangle2D      m_CacheBounds;
  /**
   * One RTF kit shared by all instances for copies and serialization.
   */
  private static RTFEditorKit        m_EditorKit = new RTFEditorKit();

  /**
   * The statics below hold the document and primitive recorded by the last popuplateRightClickMenu
   * call; the shared menu item acts on them.
   */
  private static tallaVanDocument m_Document         = null;
  /**
   * The Edit Text action opens the text editor on the primitive last recorded by
   * popuplateRightClickMenu, and does nothing if none was recorded.
   */
  private static JMenuItem m_EditTextMenuItem = new JMenuItem("Edit Text", Application.getNullIcon())
  {
    {
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (m_TextPrimitive != null)
            m_Document.m_TextEditor.edit(m_TextPrimitive);
        }
      });
    }
  };
  private static TextPrimitive m_TextPrimitive = null;
  
///////////////////////////////////////////////////////////////////////////////
/////////////////////////// VALIDATE     //////////////////////////////////////     
///////////////////////////////////////////////////////////////////////////////
  public void validateAfterConversion()
  {
    // Besides the superclass checks, each of the six affine matrix entries is passed to validate.
    super.validateAfterConversion();
    double[] arr = new double[6];
    m_Transformation.getMatrix(arr);
    for (int i=0; i<arr.length; i++)
      validate(arr[i]);
  }

  /**
   * Walks the element tree depth first and merges adjacent leaves whose TextStyle is equal into
   * one pending fragment held in out.m_TextStyle and out.m_Text; a change of style flushes the
   * pending fragment first. Example: leaves "ab" and "cd" with equal styles become one fragment
   * "abcd".
   */
  public void write(DraftDocumentWriter out, Element element) throws IOException
  {
    if (element == null)
      return;
    
    if (!element.isLeaf())
    {
      int n = element.getElementCount();
      for (int i=0; i<n; i++)
        write(out, element.getElement(i));
      return;
    }

    String s = "";
    int startOffset = element.getStartOffset();
    // The root's last leaf ends one past the document length (the implied newline); leaves
    // starting at or past the length are skipped and others end at the length, so that newline
    // is never written.
    if (startOffset >= m_StyledDocument.getLength())
      return;
    // Example: document length 5 and last leaf spanning 3 to 6 gives len 2, so only "the text up
    // to offset 5" is read.
    int len = Math.min(element.getEndOffset(), m_StyledDocument.getLength())-startOffset;
    try
    {
      s = m_StyledDocument.getText(startOffset, len);
    }
    catch (BadLocationException exc)
    {
      // On failure s stays empty, and the run is still merged or started as an empty fragment.
      exc.printStackTrace();
    }

    AttributeSet attrib = element.getAttributes();

    // The font is resolved from the leaf's attributes through the default style context, so runs
    // merge exactly when the TextStyle objects built from these fonts are equal.
    Font f = StyleContext.getDefaultStyleContext().getFont(attrib);
    TextStyle style = new TextStyle(f);

    if (!style.equals(out.m_TextStyle))
    {
      flushText(out);
      out.m_TextStyle   = style;
      out.m_Text = s;
    }
    else
    {
      out.m_Text += s;
    }
  }
  
  /**
   * Emits the pending fragment as a {style, chars} object and clears the style, so a second call
   * writes nothing.
   */
  private void flushText(DraftDocumentWriter out) throws IOException
  {
    if (out.m_TextStyle!=null)
    {
      out.object();
        out.key("style").value(out.m_TextStyle);
        out.key("chars").value(out.m_Text);
      out.endObject();
      out.m_TextStyle=null;
    }
  }

  /**
   * Empty document and identity transformation; explode builds its per-run text objects from this.
   */
  public TextPrimitive()
  {
    m_StyledDocument = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
  }

  /**
   * Handles one key of a stored text object and returns false for keys it does not recognise; the
   * "vid" value is read and discarded.
   */
  public boolean parse(String key, DraftDocumentReader in) throws IOException
  {
  	boolean ok=true;
  	if ("vid".equals(key))
    {
      in.parseLong();
    }
    else if ("layer".equals(key))
    {
      m_Layer = in.parseLayerRef();
    }
    else if ("hanchor".equals(key))
    {
      m_HorizontalAnchor = in.parseInt();
    }
    else if ("vanchor".equals(key))
    {
      m_VerticalAnchor = in.parseInt();
    }
    else if ("justify".equals(key))
    {
      m_Justification = in.parseInt();
    }
    else if ("transf".equals(key))
    {
      // A fresh identity transform is set first, so a matrix of the wrong size leaves the identity
      // rather than the old value.
      m_Transformation = new Transform2d();
      double[] arr = in.parseDoubles();
      if (arr.length!=6)
        System.out.println("bad transformation matrix size "+arr.length);
      else
        m_Transformation.setTransform(arr[0],arr[1],arr[2],arr[3],arr[4],arr[5]);
    }
    else if ("fragments".equals(key))
    {
      // Expects an array of objects, each holding "style" then "chars" pairs in that order; only
      // the style's font name and size are applied to the appended text.
      in.expect('[');
      
      while (in.curChar()!=']')
      {
        in.expect('{');

        while(in.curChar()!='}')
        {
          String s=in.parseString();
          if (!"style".equals(s))
            in.throwParseException("expected 'style'");
          in.expect(':');
          TextStyle style = in.parseTextStyleRef();
          in.expect(',');
          s=in.parseString();
          if (!"chars".equals(s))
            in.throwParseException("expected 'chars'");
          in.expect(':');
          String chars = in.parseString();
          in.expectCommaOr('}');
          insertString(chars, style.getFontName(), style.getFontSize());
        }
        in.expect('}');
        in.expectCommaOr(']');
      }
      in.expect(']');      
    }
    else
      ok=false;

  	return ok;
  }
  
  /**
   * Writes the JSON form that parse reads back; "vid" is always 1.0 and the six matrix entries go
   * out in getMatrix order.
   */
  public void write(DraftDocumentWriter out) throws IOException
  {
    out.object();

      out.key("type").value("text");
      out.key("vid").value(1.0);
      out.key("layer").value(m_Layer);
      out.key("hanchor").value(m_HorizontalAnchor);
      out.key("vanchor").value(m_VerticalAnchor);
      out.key("justify").value(m_Justification);

      out.key("transf");
      double[] arr = new double[6];
      m_Transformation.getMatrix(arr);
      out.array();
      for (double d : arr)
        out.value(d);
      out.endArray();
      
      out.key("fragments");
      out.array();
      // No pending style at the start, so the first leaf always opens a new fragment; the
      // flushText after the walk writes the last one.
      out.m_TextStyle=null;
      write(out, m_StyledDocument.getDefaultRootElement());
      flushText(out);
      out.endArray();

    out.endObject();
  }
  
  public void setTransformation(Transform2d transformation)
  {
    // Copies the values into the existing transform object; no recalculation is triggered.
    m_Transformation.setTransform(transformation);
  }
  
  /**
   * The document is taken by reference. The forced recalcSize at the end renders it again, so the
   * passed baseline, size, ascents, descents and font size are replaced by fresh values.
   */
  public TextPrimitive(Transform2d transformation, 
                       DefaultStyledDocument styledDocument, int textLength,
                       int horizontalAnchor, int verticalAnchor, int justification,
                       double baseline, Point2d size, int anchor, int fontAnchor, 
                       double firstAscent, double firstDescent, double lastAscent, double lastDescent, 
                       int maxFontSize)
  {
    m_Transformation.setTransform(transformation);
    m_StyledDocument = styledDocument;
  	m_TextLength = textLength;
  	m_HorizontalAnchor 	= horizontalAnchor;
    m_VerticalAnchor = verticalAnchor;
    m_Justification = justification;
    m_BaseLine = baseline;
    m_Size = size;
    m_Achor = anchor;
    m_FontAnchor = fontAnchor;
    m_FirstAscent = firstAscent;
    m_FirstDescent = firstDescent;
    m_LastAscent = lastAscent;
    m_LastDescent = lastDescent;
    m_MaxFontSize = maxFontSize;
    shapeChanged();
    recalcSize(true);
  }

  public int getJustification()
  {
    return m_Justification;
  }

  public int getHorizontalAnchoring()
  {
    return m_HorizontalAnchor;
  }

  public int getVerticalAnchoring()
  {
    return m_VerticalAnchor;
  }

  public void setJustification(int anchor)
  {
    // Rendering depends on justification, so the shape is recalculated; the anchor setters need no
    // recalculation because getAnchor reads them on every call.
    m_Justification = anchor;
    shapeChanged();
  }

  public void setHorizontalAnchoring(int anchor)
  {
    m_HorizontalAnchor = anchor;
  }

  public void setVerticalAnchoring(int anchor)
  {
    m_VerticalAnchor = anchor;
  }
  
  /**
   * Any NaN or infinite matrix entry resets the whole transformation to identity.
   */
  private void validateTransformation()
  {
    double m[] = new double[6];
    m_Transformation.getMatrix(m);
    for (int i=0; i<m.length; i++)
      if (Double.isInfinite(m[i]) || Double.isNaN(m[i]))
      {
        System.out.println("TextPrimitive had a bad transformation, resetting");
        m_Transformation = new Transform2d();
        break;
      }
  }
  
  public void doubleClick(tallaVanDocument doc, MouseEvent event)
  {
    doc.m_TextEditor.edit(this);
  }
  
  public void validate(ShapeSpace space)
  {
    Assert.VALIDATE(m_BaseLine);
    Assert.VALIDATE(m_Size);
    Assert.VALIDATE(m_Transformation);
    validateTransformation();
  }

  /**
   * Offset of the anchor inside the text box, with y measured down from the top. Example: size
   * (100, 40), first ascent 10, CENTER with FIRST_BASELINE gives (50, 10); LAST_BASELINE with last
   * descent 3 gives y 37. Unknown codes add nothing.
   */
  private Point2d getAnchor()
  {
    double x=0., y=0.;
    switch (m_HorizontalAnchor)
    {
      case LEFT: x += 0; break;
      case CENTER: x += m_Size.x/2.; break;
      case RIGHT: x += m_Size.x; break;
    }

    switch (m_VerticalAnchor)
    {
      case FIRST_ASCENDER: y += 0; break;
      case FIRST_BASELINE: y += m_FirstAscent; break;
      case FIRST_DESCENDER: y += m_FirstAscent+m_FirstDescent; break;
      case VERTICAL_CENTER: y += m_Size.y/2.; break;
      case CAPS_CENTER: y += (m_Size.y-m_LastDescent)/2.; break;
      case LAST_ASCENDER: y += m_Size.y-m_LastDescent-m_LastAscent; break;
      case LAST_BASELINE: y += m_Size.y-m_LastDescent; break;
      case LAST_DESCENDER: y += m_Size.y; break;
    }

    return new Point2d(x,y);
  }
///////////////////////////////////////////////////////////////////////////////
/////////////////////////// METHODS      //////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////

  public Transform2d getTransform()
  {
    // Returns a copy so callers may alter it; the translation by minus the anchor makes the anchor
    // point map to the stored transformation's origin.
    Transform2d ret = new Transform2d(m_Transformation);
    Point2d anchor = getAnchor();
    ret.translate(-anchor.x, -anchor.y);
    return ret;
  }

  /**
   * Returns an RTF copy, so edits to it do not reach this primitive until setStyledDocument is
   * called.
   */
  public DefaultStyledDocument getStyledDocument()
  {
    DefaultStyledDocument ret = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
    copyStyledDocument(m_StyledDocument, ret);
    return ret;
  }

  /**
   * Takes ownership of the given document and resyncs the length before recalculating, between the
   * change notifications.
   */
  public void setStyledDocument(DefaultStyledDocument styledDocument)
  {
    aboutToChange(this);
    m_StyledDocument = styledDocument;
    m_TextLength = m_StyledDocument.getLength();
    shapeChanged();
    hasChanged(this);
  }

  /**
   * Adds the shared Edit Text item and records the document and this primitive in the statics the
   * item's action reads.
   */
  public void popuplateRightClickMenu(tallaVanDocument doc, JPopupMenu menu, Hashtable elements)
  {
    if (!elements.contains(m_EditTextMenuItem))
    {
      elements.put(m_EditTextMenuItem, this);
      menu.add(m_EditTextMenuItem);

      m_Document = doc;
      m_TextPrimitive = this;
    }
  }
  
  public void   shapeChanged()
  {
    recalcSize(false);
  }

  public double getBaseLine()
  {
    return m_BaseLine;
  }

  /**
   * Only the linear part of the transformation counts, because the image of the origin is
   * subtracted.
   */
  public double getWidth()
  {
    return m_Transformation.transform(new Point2d(m_Size.x, 0)).
                            substract(m_Transformation.transform(new Point2d(0, 0))).length();
  }

  /**
   * The height is mapped along the x axis, so it uses the x-axis scale of the transformation.
   */
  public double getHeight()
  {
    return m_Transformation.transform(new Point2d(m_Size.y, 0)).
                            substract(m_Transformation.transform(new Point2d(0, 0))).length();
  }
  
  public Point2d getSize()
  {
    return m_Size;
  }

  /**
   * The delta is in drawing coordinates and is pre-concatenated, so it is applied after the
   * existing transform. Example: position (10, 5) moved to (12, 5) adds a translation of (2, 0).
   */
  public void setPosition(Point2d newPos)
  {
    aboutToChange(this);
    aboutToChange(m_Transformation);
    Point2d delta = newPos.substract(getPosition());
    AffineTransform t = Transform2d.getTranslateInstance(delta.x, delta.y);
    m_Transformation.preConcatenate(t);
    hasChanged(m_Transformation);
    hasChanged(this);
    shapeChanged();
    validateTransformation();
  }
  
  /**
   * In text-box coordinates and cached until recalcSize clears it; paint2 draws it under the
   * graphics transform already set from getTransform.
   */
  private Shape getBoundingBox()
  {
    if (m_CachedBoundingBox!=null)
      return m_CachedBoundingBox;

    Transform2d trans=getTransform();
    
    double x = ((m_Justification==RIGHT_JUSTIFY)?-m_Size.x:0);
    
    m_CachedBoundingBox = new Rectangle2D.Double(x, 0., m_Size.x, m_Size.y);
    return m_CachedBoundingBox;
  }

  /**
   * Unless forced, nothing is done while the shape is not in a space.
   */
  public void recalcSize(boolean force)
  {
    if (m_Space==null && !force)
      return;

    validateTransformation();
     
    StyledDocumentPainter renderer = new StyledDocumentPainter();
    m_Cache = renderer.render(m_StyledDocument, m_Justification, false);
    m_Size  = renderer.getSize();

    m_BaseLine = renderer.getBaseLine();
    m_FirstAscent = renderer.getFirstAscent();
    m_FirstDescent = renderer.getFirstDescent();
    m_LastAscent = renderer.getLastAscent();
    m_LastDescent = renderer.getLastDescent();

    Transform2d transform = getTransform();
    // Scale is the distance between the images of (0,0) and (1,0). Example: a largest font of 12
    // with scale 0.5 gives m_MaxFontSize 7.
    double scale = transform.transform(new Point2d()).substract(transform.transform(new Point2d(1,0))).length();
    m_MaxFontSize = (int)(renderer.getMaxFontSize()*scale)+1;
    m_CachedBoundingBox = null;
    
	  // Extents are taken from the four transformed corners of the text box.
		double width = m_Size.x;
		double height = m_Size.y;
    
		double left = (m_Justification==RIGHT_JUSTIFY)?-width:0.;
    Point2d p1 = transform.transform(new Point2d(left, 0.));
    Point2d p2 = transform.transform(new Point2d(left, height));
    Point2d p3 = transform.transform(new Point2d(left+width, 0.));
    Point2d p4 = transform.transform(new Point2d(left+width, height));

		m_MinX = Math.min(Math.min(p1.x,p2.x),Math.min(p3.x,p4.x));
		m_MinY = Math.min(Math.min(p1.y,p2.y),Math.min(p3.y,p4.y));
		m_MaxX = Math.max(Math.max(p1.x,p2.x),Math.max(p3.x,p4.x));
		m_MaxY = Math.max(Math.max(p1.y,p2.y),Math.max(p3.y,p4.y));
  }

  /**
   * Drops the characters past maxLength; a failure is only printed.
   */
  private static void trimText(StyledDocument doc, int maxLength)
  {
    if (doc.getLength()>maxLength)
    {
      try
      {
        doc.remove(maxLength, doc.getLength()-maxLength);
      }
      catch (Exception e)
      {
        System.out.println(e);
      }
    }
  }
  
  /**
   * Round trips through RTF, so only what the RTF kit writes survives; the result is inserted at
   * offset 0 of dest and failures are printed.
   */
  public static void  copyStyledDocument(StyledDocument src, StyledDocument dest)
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      m_EditorKit.write(baos, src, 0, src.getLength());
      byte[] buffer = baos.toByteArray();
      ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
      m_EditorKit.read(bais, dest, 0);
    }
    catch (Exception e)
    {
      System.out.println(e);
    }
  }
  
  private void readObject(ObjectInputStream in)     throws IOException, ClassNotFoundException, BadLocationException
  {
    // The order must match writeObject: default fields first, then the RTF from the same stream.
    in.defaultReadObject();

    m_StyledDocument = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
    m_EditorKit.read(in, m_StyledDocument, 0);

    trimText(m_StyledDocument, m_TextLength);

    // Objects stored with anchor 0 are moved over to first-baseline anchoring
    if (m_Achor == LEFT)
    {
      // The forced recalcSize provides metrics for getHeight before the shape joins a space; the
      // text is then moved by 1.5 times its height along the transformed y axis.
      m_Achor = CENTER;
      m_VerticalAnchor = FIRST_BASELINE;
      recalcSize(true);
      Point2d p1 = m_Transformation.transform(new Point2d(0,0));
      Point2d p2 = m_Transformation.transform(new Point2d(0,getHeight()*3./2.));
      Point2d offsetV = p2.substract(p1);
      transform((Transform2d)Transform2d.getTranslateInstance(offsetV.x, offsetV.y), TransformMode.POSITION_ONLY, true, false);
    }
  }

  private void writeObject(ObjectOutputStream out)  throws IOException, ClassNotFoundException, BadLocationException
  {
    // Refreshed before defaultWriteObject, so the stored length matches the RTF written next.
    m_TextLength = m_StyledDocument.getLength();
    out.defaultWriteObject();
    m_EditorKit.write(out, m_StyledDocument, 0, m_StyledDocument.getLength());
  }

  public Object clone()
  {
    TextPrimitive t = (TextPrimitive)super.clone();
    // The document, transformation and size are copied so the clone shares none of these with this
    // object.
    t.m_StyledDocument = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
    copyStyledDocument(m_StyledDocument, t.m_StyledDocument);
    trimText(t.m_StyledDocument, m_TextLength);
    t.m_Transformation = (Transform2d)m_Transformation.clone();
    t.m_Size = new Point2d(m_Size);
    return t;
  }


  public void insertString(String str, String family, int fontSize)
  {
    SimpleAttributeSet style = new SimpleAttributeSet();
    StyleConstants.setFontFamily(style, family);
    StyleConstants.setFontSize(style, fontSize);
    insertString(str, style);
  }

  public void insertString(String str, AttributeSet style)
  {
    try
    {
      // Appends at the end of the document and keeps m_TextLength in step before recalculating.
      m_StyledDocument.insertString(m_StyledDocument.getLength(), str, style);
      m_TextLength += str.length();  	
      shapeChanged();
    }
    catch (BadLocationException e)
    {
      e.printStackTrace();
    }
  }  
    
  public TextPrimitive(Point2d anchor)
  {
    this(anchor, null);
    shapeChanged();
  }
    
  public TextPrimitive(Point2d anchor, TextPrimitive tmpl)
  {
    // Only the position comes from anchor; the template supplies anchoring, justification and text
    // but not its transformation.
    m_Transformation = TransformFactory.getTranslateInstance(anchor.x, anchor.y);
    validateTransformation();

    m_StyledDocument = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
    if (tmpl != null)
    {
      m_Achor = tmpl.m_Achor;
      m_HorizontalAnchor = tmpl.m_HorizontalAnchor;
      m_VerticalAnchor = tmpl.m_VerticalAnchor;
      m_FontAnchor = tmpl.m_FontAnchor;
      m_Justification = tmpl.m_Justification;
      m_TextLength = tmpl.m_TextLength;
      copyStyledDocument(tmpl.m_StyledDocument, m_StyledDocument);
      trimText(m_StyledDocument, m_TextLength);
    }
    shapeChanged();
  }



  public Point2d[] getHandles()
  {
    // A single handle at the anchor position; setHandles moves the text to the first handle.
    Point2d ret[] = new Point2d[1];
    ret[0] = getPosition();
    return ret;
  }

  public void setHandles(Point2d[] handles, int nActive)
  {
    setPosition(handles[0]);
  }


///////////////////////////////////////////////////////////////////////////////
/////////////////////////// GRAPHICS  /////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////
  public String   getName()
  {
    return "Text Block";
  }

  public void    paint2(Graphics2D gr, RenderContext ctx)
  {
    if (m_Size==null || m_MaxFontSize==0)
      recalcSize(true);

    Color c;
    // Active shapes use the context color and others light gray; a null color falls back to the
    // image foreground.
    c = (ctx.m_Active ? ctx.m_Color:Color.lightGray);
    if (c==null)
      c = ColoredImage.getForeground();
    gr.setColor(c);

      AffineTransform gtrans = gr.getTransform();
      gr.transform(getTransform());

      // When the largest scaled font size is at or below the context minimum, only the box outline
      // is drawn. Example: m_MaxFontSize 5 gives 4, which with a minimum of 4 draws the box.
      if (m_MaxFontSize-1 <= ctx.m_MinFontSize)
      {
        gr.setStroke(new BasicStroke());
        gr.draw(getBoundingBox());
      }
      else
      {
        if (m_Cache==null)
          recalcSize(true);
        gr.fill(m_Cache);
      }
        
      if (ctx.m_Hilite)
      {
        gr.setColor(ctx.m_Color);
        gr.setStroke(new BasicStroke());
        gr.draw(getBoundingBox());
      }

      // Restores the graphics transform replaced by getTransform above.
      gr.setTransform(gtrans);
  }

///////////////////////////////////////////////////////////////////////////////
///////////////// OVERRIDDEN VECTOR METHODS LINK SPACE      ///////////////////
///////////////////////////////////////////////////////////////////////////////
  public void           transform(Transform2d transform, TransformMode transformMode, boolean sameObject, boolean cancelTransform)
  {
    if (!cancelTransform)
      aboutToChange(this);
    // Copies before concatenating, so any other holder of the previous Transform2d keeps its
    // values; cancelTransform only skips the change notifications.
    m_Transformation = new Transform2d(m_Transformation);
    m_Transformation.preConcatenate(transform);
    shapeChanged();
    if (!cancelTransform)
      hasChanged(this);
    validateTransformation();
  }

  public int getLength()
  {
    return m_StyledDocument.getLength();
  }

  public Point2d getPosition()
  {
    // The result equals the stored transformation applied to (0,0).
    Transform2d transform = getTransform();
    Point2d ret = getAnchor();
    return transform.transform(ret);
  }

  public Point2d getCenter(Point2d source)
  {
    return getPosition();
  }
  
  public Point2d snapToPoint    (SnapMode mode, Point2d pt, CoordinateSystem cs, boolean acceptExisting, ColoredImage screen[])
  {
    // Snapping always yields the text position, expressed in the given coordinate system.
    Point2d ret = getPosition();
    return cs.toUCS(ret);
  }

  public String getInfo(tallaVanDocument doc, boolean detailed)
	{
    if (detailed)
    {
	    StringBuffer sb = new StringBuffer(super.getInfo(doc, detailed));
      sb.append("\nPosition  ").append(formatPosition(doc, getPosition())).append('\n');
      return sb.toString();
    }
    else
    {
      return new StringBuffer("P ").append(formatPosition(doc, getPosition())).append('\n').toString();
    }
	}
  
  public String     getText()
  {
    try
    {
      return m_StyledDocument.getText(0, m_StyledDocument.getLength());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
  }




  public Shape           getOutline()
  {
    // Same box as getBoundingBox, but mapped into drawing coordinates.
    double left = ((m_Justification==RIGHT_JUSTIFY)?-m_Size.x:0.);

    Rectangle2D box = new Rectangle2D.Double(left, 0, m_Size.x, m_Size.y);
    return getTransform().createTransformedShape(box);
  }

  public void     beInSpace(ShapeSpace space, Layer newLayer)
  {
    // Sizes are forced before joining, because recalcSize does nothing while m_Space is unset.
    recalcSize(true);
    super.beInSpace(space, newLayer);
  }

///////////////////////////////////////////////////////////////////////////////////////
////////////////////////////// STORING ////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////
  public void    updateLUTs(DraftDocumentWriter out, Element element)
  {
    // Registers the TextStyle of every leaf with the writer, walking the same tree as write, which
    // emits these styles.
    if (element == null)
      return;
    
    if (!element.isLeaf())
    {
      int n = element.getElementCount();
      for (int i=0; i<n; i++)
        updateLUTs(out, element.getElement(i));
      return;
    }

    AttributeSet attrib = element.getAttributes();

    Font f = StyleContext.getDefaultStyleContext().getFont(attrib);
    out.put(new TextStyle(f));
  }

  @Override
  public void    updateLUTs(DraftDocumentWriter out)
  {
    super.updateLUTs(out);
    updateLUTs(out, m_StyledDocument.getDefaultRootElement());
  }

  public Shape getShape()
  {
    return m_Cache;
  }

  public boolean canExplode()
  {
    return true;
  }
  
  public void explode(final tallaVanDocument doc)
  {
    // lastEntity keeps each new entity inserted after the previous one, so the pieces follow this
    // shape in order; the original is removed once rendering ends.
    final DraftShape lastEntity[] = {this};
    final boolean oneCharacter = (getLength()==1);
    (new StyledDocumentPainter(){
      protected void render(StyledDocumentPainter.TextRun txr, double x, double y)
      {
        if (TextPrimitive.this.getLength() == 1)
        {
          AffineTransform trA = Transform2d.getTranslateInstance(x,y);
          Transform2d trB = TextPrimitive.this.getTransform();
          LinkedList lines = new LinkedList();
          // The glyph outline is shifted to the run offset, mapped through getTransform into
          // drawing coordinates, and flattened to line segments.
          PrimitiveShape.convertToLineSegments(lines, txr.m_Layout.getOutline(trA).getPathIterator(trB));
          
          LineShape current = null;
          for (GeoMath.Line line : (LinkedList<GeoMath.Line>)lines)
          {
            // A new closed polyline starts whenever a segment does not continue from the current
            // polyline's last point.
            if (current==null || !current.getPoint(current.getPointCount()-1).equals(line.getP1()))
            {
              current = new LineShape(doc.m_ObjectLineThin);
              current.closePolyline();
              doc.insertAfter(current, lastEntity[0], null);
              doc.getSelection().add(current);
              lastEntity[0] = current;
              current.addPoint(line.getP1());
            }
            current.addPoint(line.getP2());
          }
        }
        else
        {
          // Each run becomes a text object with the run's attributes, placed by this text's
          // transform followed by the run offset.
          TextPrimitive text = new TextPrimitive();
          text.insertString(txr.m_Text, txr.m_Attributes);
          Transform2d m       = TextPrimitive.this.getTransform();
          m.concatenate((Transform2d)Transform2d.getTranslateInstance(x,y));
          text.transform(m, TransformMode.POSITION_ONLY, true, false);
          doc.insertAfter(text, lastEntity[0], null);
          doc.getSelection().add(text);
          lastEntity[0] = text;
        }
      }
    }).render(m_StyledDocument, m_Justification, true);
    doc.remove(this);
  }
}
