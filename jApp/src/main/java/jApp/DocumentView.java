/*
 * A Swing panel that shows a Document through a world-to-view transform and passes mouse and key
 * input to the active Command. Painting goes to a Regenerator built for this view, which runs in
 * background mode or not as chosen at construction. updateViewTransform turns the overridable
 * calculateViewTransform into forward and inverse transforms, and setWindow calls it, so
 * viewToWorld and the transform getters need a window set first. Each mouse event first marks this
 * view as the window's mouse view, then gets a chance to open the popup menu, and only then
 * reaches the view's own command, or the document's if the view has none.
 */
package jApp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class DocumentView extends JPanel
{
 private volatile Transform2d m_UnitTransformation=new Transform2d();

 /**
  * Set only by updateViewTransform; the getters hand out copies, so callers cannot alter the
  * view's state.
  */
 private volatile Transform2d m_ViewTransformation;
 private volatile Transform2d m_ViewTransformation2;
 /**
  * Each inverse comes from its own getInverse call, so the two are separate objects.
  */
 private volatile Transform2d m_InverseViewTransformation;
 private volatile Transform2d m_InverseViewTransformation2;
 private volatile DocumentWindow m_Window;
 private volatile Document m_Document;
 private volatile Regenerator m_Regenerator;
 private volatile boolean m_BackgroundRegen;

 /**
  * Command for this view only; while null, getCommand falls back to the document's command.
  */
 private volatile Command m_Command=null;
 private volatile int m_RedrawCount=1;
 private static volatile boolean TRACK_PERFORMANCE=true;
 private volatile int m_ContentLostCount=0;
 /**
  * Becomes null when the mouse leaves the view.
  */
 private volatile MouseEvent m_MouseEvent;
 private volatile Command m_HasMouse;
 /**
  * Holds a menu only while handleRightClick builds it; it is reset to null before that method
  * returns.
  */
 private volatile JPopupMenu m_RightClickMenu;

 private volatile DropTarget m_Target;
 private volatile DragSource m_Source;
 private volatile DragGestureRecognizer m_Recognizer;

 private long m_Time0;

 /**
  * Read once from Application at construction and not updated afterwards.
  */
 boolean m_IsInRetinaMode;

 public boolean isInRetinaMode()
 {
  return m_IsInRetinaMode;
 }
 public DocumentView(Document document)
 {
	 // Regeneration runs in the background by default.
	 this(true,document);
 }

 public DocumentView(boolean background,Document document)
 {
  super(false); // we do our own double buffering, so Swing's is not needed
  document.getApplication();
  m_IsInRetinaMode = Application.isInRetinaMode();
  m_Document=document;
  m_BackgroundRegen=background;
  // paint sends all drawing through this regenerator, which is given this view and the background
  // flag.
  m_Regenerator=new Regenerator(this,m_BackgroundRegen);
  this.setOpaque(true);
  // One listener object handles component, mouse, motion and key events.
  AuxListener listener=new AuxListener();
  addMouseListener(listener);
  addMouseMotionListener(listener);
  addComponentListener(listener);
  addKeyListener(listener);
 }
 
 // returns the last mouse event seen by this view
 public MouseEvent getLastMouseEvent() { return m_MouseEvent; }

 /**
  * A non-null event claims the window's mouse view and a null one clears it, as on mouse exit; the
  * document's command is also told this view was the last one used.
  */
 private void setMouseView(MouseEvent e)
 {
  m_Window.setMouseView(e!=null?this:null);
  m_MouseEvent=e;
  Command command=m_Document.getCommand();
  if(command!=null)
  {
   command.m_LastView=this;
  }
 }
 public boolean hasMouse()
 {
  if(m_Window.getMouseView()==this) return true;
  return false;
 }
 public Command getCommand()
 {
  if(m_Command!=null) return m_Command;
  return m_Document.getCommand();
 }
 public void selectCommand(Command c) { m_Command=c; }

 public DocumentWindow getWindow() { return m_Window; }
 public Document getDocument() { return m_Document; }

 // aux
 public static void paintIcon(Graphics2D pg,DocumentView view,Point2d at,java.awt.Image icon,int offsetx,int offsety)
 {
  // The anchor comes from pg's current transform, rounded to a whole device pixel.
  Point lp=view.worldToView(pg,at);
  try
  {
   java.awt.geom.AffineTransform t=new java.awt.geom.AffineTransform();
   // preConcatenate applies each step after the ones before it, so the offset is in icon pixels
   // before halving: with offset (-16,-16), icon pixel (0,0) goes to (-16,-16), then to (-8,-8),
   // then to lp minus (8,8).
   t.preConcatenate(TransformFactory.getTranslateInstance(offsetx,offsety));
   t.preConcatenate(TransformFactory.getScaleInstance(0.5,0.5));
   t.preConcatenate(TransformFactory.getTranslateInstance(lp.getX(),lp.getY()));
   java.awt.geom.AffineTransform st=pg.getTransform();
   // The image is drawn under an identity transform, so only t places it; the old transform is
   // restored afterwards.
   pg.setTransform(new java.awt.geom.AffineTransform());
   pg.drawImage(icon,t,null);
   pg.setTransform(st);
  }
  catch(Exception e)
  {
   // On failure the icon is skipped and the arguments are printed; nothing is thrown to the
   // caller.
   e.printStackTrace();
   System.out.println(view);
   System.out.println(at);
   System.out.println(lp);
   System.out.println(icon);
   System.out.println(pg);
  }
 }

 // view customization
 public void resized() {}
 // utils
 public boolean hasMouseFocus()
 {
  if(m_Window.getMouseView()==this) return true;
  return false;
 }
 public void updateViewTransform()//out: m_ViewTransformation,m_InvViewTrans
 {
  m_ViewTransformation=calculateViewTransform();
  // Kept as an independent copy; getViewTransform2 reads it.
  m_ViewTransformation2=new Transform2d(m_ViewTransformation);
  m_InverseViewTransformation=m_ViewTransformation.getInverse();
  m_InverseViewTransformation2=m_ViewTransformation.getInverse();
 }
 /** override this */
 protected Transform2d calculateViewTransform()
 {
	 // The default is the identity, so world and view coordinates are the same until a subclass
	 // overrides this.
	 return new Transform2d();
 }

 public final Transform2d getViewTransform()
 {
  return new Transform2d(m_ViewTransformation);
 }
 public final Transform2d getViewTransform2()
 {
	 return new Transform2d(m_ViewTransformation2);
 }
 public final Transform2d getInverseViewTransform2()
 {
	 return new Transform2d(m_InverseViewTransformation2);
 }
 public final Transform2d getInverseViewTransform()
 {
  return new Transform2d(m_InverseViewTransformation);
 }

 public void causeRegen()
 {
  m_Regenerator.requestRegen();
 }
 public void updateFeedback()
 {
  repaint();
 }

 public final Point toPanelGraphicsCoordinates(Point p)
 {
  return new Point(p);
 }

boolean first=true;

 public void disposeRegenBuffer()
 {
 }

public static int[] getDPI(GraphicsConfiguration gc)
{
	// The normalizing transform maps 72 user units to one inch, so scale times 72 gives pixels per
	// inch; a scale of 1.3889 gives 100, and the result is truncated.
	Graphics2D g2d=(Graphics2D)gc.createCompatibleImage(1,1).getGraphics();
	g2d.setTransform(gc.getDefaultTransform());
	g2d.transform(gc.getNormalizingTransform());
	AffineTransform onein=g2d.getTransform();
	g2d.dispose();
	return new int[]{(int)(72*onein.getScaleX()),(int)(72*onein.getScaleY())};
}

public static float[] getDisplayInches(GraphicsConfiguration gc)
{
	int[] dpi=getDPI(gc);
	Rectangle bounds=gc.getBounds();
	// For example, a screen 1920 pixels wide at 96 dpi measures 20 inches.
	return new float[]{(float)bounds.width/dpi[0],(float)bounds.height/dpi[1]};
}

 // Swing stuff
 @Override
 public void paint(java.awt.Graphics g)
 {
  m_Time0=System.nanoTime();
  try
  {
   // Errors are printed and swallowed so that they never propagate out of Swing's paint call.
   m_Regenerator.regenerate((Graphics2D)g);
  }
  catch(Exception e)
  {
   e.printStackTrace();
  }
 }
 public void setWindow(DocumentWindow window) 
 { 
	 m_Window=window;
	 // The document always follows the window, and a null window clears it.
	 if(window!=null) { setDocument(window.getDocument()); } else { setDocument(null); }
	 // Transforms are rebuilt here, so a new window always gets fresh forward and inverse
	 // transforms.
	 updateViewTransform(); 
 }
 private void setDocument(Document document) {	 m_Document=document; }

 private static void clearBuffer(Image image)
 {
  Graphics g=image.getGraphics();
  g.setColor(new Color(255,255,255));
  // Fills the whole image with white, whatever it held before.
  g.fillRect(0,0,image.getWidth(null),image.getHeight(null));
 }

 public static void resetPen(Graphics2D graphics)
 {
  // should we treat Stroke as ClipBounds, i.e. a part of graphics context?
  graphics.setStroke(new java.awt.BasicStroke());
  // Restores a default BasicStroke and black so that later drawing does not inherit an earlier
  // pen.
  graphics.setColor(new Color(0,0,0));
 }
 public static void setQualityHints(Graphics2D graphics)
 {
  resetPen(graphics);
  graphics.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  graphics.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
  graphics.setRenderingHint(java.awt.RenderingHints.KEY_COLOR_RENDERING,java.awt.RenderingHints.VALUE_COLOR_RENDER_QUALITY);
  graphics.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,java.awt.RenderingHints.VALUE_RENDER_QUALITY);
  graphics.setRenderingHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS,java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
 }
 public static void setSpeedHints(Graphics2D graphics)
 {
  resetPen(graphics);
  graphics.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
  graphics.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_OFF);
  graphics.setRenderingHint(java.awt.RenderingHints.KEY_COLOR_RENDERING,java.awt.RenderingHints.VALUE_COLOR_RENDER_SPEED);
  graphics.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,java.awt.RenderingHints.VALUE_RENDER_SPEED);
  graphics.setRenderingHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS,java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
 }
 
 /** 
  * for composing documents, updating view fast, etc.
  * calls quality/speed hints
  *
  */
 public void setViewCanvasHints(Graphics2D g2) { setQualityHints(g2); }
 /**
  * The screen path trades antialiasing and quality for speed; the canvas path does the reverse.
  */
 public void setViewScreenHints(Graphics2D g2) { setSpeedHints(g2); }

 // default view behavior after resize
 public void resize() { resized(); causeRegen(); }
 // hit detection
 public HitDetector getHitTest(Point p,int r)
 {
  Transform2d t=getViewTransform();
  // The detector gets a copy of the current view transform with the point and radius.
  return new HitDetector(p,r,t);
 }

 protected void paintDecorations(Graphics2D g) {}

 protected Color getViewBackground() { return Color.WHITE; }

 public void regen(Graphics2D g,Rectangle2d bounds) {}

 public Point2d viewToWorld(Point p)
 {
  // Reads the field set by updateViewTransform, so calling it before a window has been set fails.
  return m_InverseViewTransformation2.transform(new Point2d(p.x,p.y));
 }

 // rounds the device-space position of a world point to the nearest pixel
 public Point worldToView(Graphics2D g2,Point2d sp)
 {
  // This uses g2's own transform rather than the view transform fields.
  Point2D tp=g2.getTransform().transform(sp.asPoint2D(),null);
  // Adding 0.5 and then truncating rounds half up for positive values, but truncation goes toward
  // zero, so -1.7 becomes -1.2 and then -1.
  int x=(int)(tp.getX()+0.5);
  int y=(int)(tp.getY()+0.5);
  return new Point(x,y);
 }

 class AuxListener implements ComponentListener,MouseMotionListener,MouseListener,KeyListener
 {// MOUSE BUTTON LISTENER
  public void mouseClicked(MouseEvent e)
  {
   // The mouse view is set first so that the command and the popup menu both see this view.
   setMouseView(e);
   if(handleRightClick(e)) return;
   Command command=getCommand();
   if(command!=null) command.mouseClicked(e);
  }
  public void mouseEntered(MouseEvent e)
  {
   setMouseView(e);
   Command command=getCommand();
   if(command!=null)
   {
    command.setCursor(DocumentView.this);
    command.mouseEntered(e);
   }
  }
  public void mouseExited(MouseEvent e)
  {
   // Feedback is refreshed while this view is still the mouse view, and the view is cleared just
   // after.
   m_Document.updateFeedback();
   setMouseView(null);
   Command command=getCommand();
   if(command!=null) command.mouseExited(e);
  }

  // MOUSE MOTION LISTENER
  public void mouseDragged(MouseEvent e)
  { 
   setMouseView(e);
   if(handleRightClick(e)) return;
   Command command=getCommand();
   if(command!=null)
   { 
    command.setCursor(DocumentView.this);
    command.mouseDragged(e);
   }
  }
  @SuppressWarnings("unused") long t0=System.currentTimeMillis();
  public void mouseMoved(MouseEvent e)
  { 
   setMouseView(e);
   Command command=getCommand();
   if(command!=null) 
   { 
    command.setCursor(DocumentView.this);
    command.mouseMoved(e);
   }
   // t0 moves up to now on each move, so dt is the time since the previous move.
   long dt=System.currentTimeMillis()-t0; t0+=dt;
  }
  public void mousePressed(MouseEvent e)
  {
   setMouseView(e);
   if(handleRightClick(e)) return;
   Command command=getCommand();
   if(command!=null) 
   { 
    command.setCursor(DocumentView.this);
    command.mousePressed(e);
   }
  }
  public void mouseReleased(MouseEvent e)
  { 
   setMouseView(e);
   if(handleRightClick(e)) return;
   Command command=getCommand();
   if(command!=null) 
   { 
    command.setCursor(DocumentView.this);
    command.mouseReleased(e);
   }
  }

  public void keyReleased(KeyEvent e)
  {
   // Key events go straight to the command without changing the mouse view.
   Command command=getCommand();
   if(command!=null) command.keyReleased(e);
  }
  public void keyPressed(KeyEvent e)
  {
   Command command=getCommand();
   if(command!=null) command.keyPressed(e);
  }
  public void keyTyped(KeyEvent e)
  {
   Command command=getCommand();
   if(command!=null) command.keyTyped(e);
  }

  // COMPONENT LISTENER
  public void componentHidden(ComponentEvent e)
  {
  }
  public void componentShown(ComponentEvent e) {}
  /**
   * Runs the resized hook and then requests a regen.
   */
  public void componentResized(ComponentEvent e) { resize(); }
  public void componentMoved(ComponentEvent e) {}
 }


 /**VIEW CUSTOMIZATION: add items to rclick menu*/
 public void addItemsToRightClick(JPopupMenu menu) {}
/**
 * isPopupTrigger fires on press on some platforms and on release on others, so this is checked
 * from pressed, released, clicked and dragged; a true result stops the event from reaching the
 * command. Items are added in this order: document, window, view, command, then each selected
 * item.
 */
protected boolean handleRightClick(MouseEvent e)
 {
  if(m_RightClickMenu!=null && m_RightClickMenu.isVisible())
  {
   return true;
  }
  if(!e.isPopupTrigger()) return false;
  m_RightClickMenu=new JPopupMenu();
  // view-window-document-features
  getDocument().addItemsToRightClick(m_RightClickMenu);
  getWindow().addItemsToRightClick(m_RightClickMenu);
  this.addItemsToRightClick(m_RightClickMenu);
  Command command=getCommand();
  if(command!=null) command.addItemsToRightClick(m_Document,m_RightClickMenu);
  boolean f=false;
  {
   Selection<Selectable> selection=getDocument().getSelection();
   Iterator<Selectable> iter=selection.iterator();
   while(iter.hasNext())
   {
    ((Selectable)iter.next()).addItemsToRightClick(getDocument(),m_RightClickMenu);
    f=true;
   }
  }
  // An empty menu is not shown, but the event is still consumed.
  if(m_RightClickMenu.getComponentCount()>0) m_RightClickMenu.show(e.getComponent(),e.getX(),e.getY());
  m_RightClickMenu=null;
  return true;
 }
}
