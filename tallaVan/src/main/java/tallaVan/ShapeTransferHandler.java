package tallaVan;

import jApp.Application;
import jApp.Clip;
import jApp.DataTransferHandler;
import jApp.DocumentView;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Selection;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.ShapeSpace;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * The Shape transfer handler is used to transfer the current selection
 * to another component (like a new viewer) or to the clip board so 
 * that it can be pasted onto another window, or even another doc.
 */
public class ShapeTransferHandler extends DataTransferHandler
{
	private tallaVanDocument m_Document;
	
	/**
	 * Shared flavor used both to wrap and to unwrap clips, so a transfer only matches when both
	 * sides use this exact instance's class and name.
	 */
	public static final DataFlavor m_Flavor = new DataFlavor(ShapeSpace.class, Application.I18N("TALLAVAN_SHAPESPACE"));
	
	private Image m_ClipIconBase = DraftWindow.loadIcon("clipbase.png").getImage();
	private Image m_ClipIconOverlay = DraftWindow.loadIcon("clipoverlay.png").getImage();
	
	/**
	 * Stays null until setTransferOrigin is called, in which case dragged shapes keep their world
	 * coordinates.
	 */
	private Point2d m_Origin;
	
	public ShapeTransferHandler(tallaVanDocument doc)
	{
		m_Document = doc;
	}

	public void setTransferOrigin(Point2d p)
	{
		m_Origin = p;
	}
	
	/**
	 * Copies the selection into a fresh shape space, applying xform to each copy; the document's
	 * own shapes are left unchanged.
	 */
	@SuppressWarnings("rawtypes")
	public Transferable createTransferable(Transform2d xform)
	{
		// Create a new shape space
		ShapeSpace space = new ShapeSpace();
		
		// Find the key shape 
		DraftShape keyshape = m_Document.getShapeSpace().getKeyShape();
		
		// For each shape in the current selection ... 
		Iterator iterator = m_Document.getSelection().iterator();
		// An empty selection yields a clip holding an empty space.
		while (iterator.hasNext())
		{
			// Identity with the document's key shape is checked on the original, so the copy
			// inherits the key role.
			DraftShape shape = (DraftShape)iterator.next();

			// Make a copy of the object
			DraftShape newshape = (DraftShape)shape.clone();

			// Transform it
			newshape.transform(xform, null, true, false);
			
			// Set space 
			newshape.beInSpace(space, null);
			
			// Set shape space group membership
			space.getRootGroup().add(newshape);
			
			// If this is the key shape ... 
			if (shape == keyshape)
				space.setKeyShape(newshape);
		}
		
		// Create a clip
		Clip clip = new Clip(m_Flavor, space); 
		
		// return it 
		return clip;
	}
	
	/**
	 * Create the transferable
	 */
	@Override
	protected Transferable createTransferable(JComponent c, MouseEvent ev)
	{
		// Get the view 
		DraftView view = (DraftView)ev.getSource();
		
		// Translate relative to the transfer origin
		Transform2d xform = new Transform2d();
		// Shapes are shifted so the origin lands at 0,0 in the clip, letting a drop place them
		// relative to the drop point.
		if (m_Origin != null)
			xform.preConcatenate(Transform2d.getTranslateInstance(-m_Origin.x, -m_Origin.y));
		
		return createTransferable(xform);
	}

	/**
	 * Import shape data at X, Y
	 * @param t
	 * @param xform
	 * @param layer
	 */
	@SuppressWarnings("unchecked")
	public void importData(Transferable t, Transform2d xform, Layer layer)
	{
		// Get selection 
		Selection sel = m_Document.getSelection();
		
		// Clear the selection
		sel.clear();
		
		// Get toolkit
		Toolkit tools = Toolkit.getDefaultToolkit();
		
		// Get shape space
		ShapeSpace space = m_Document.getShapeSpace();
		
		// Get active group 
		ShapeGroup group = space.getActiveGroup();
		
		// On an unsupported flavor or an IO failure nothing is added, but the cleared selection
		// change is still announced below.
		try
		{
			// Grab Shape Space 
			ShapeSpace source = (ShapeSpace)t.getTransferData(m_Flavor);
			
			// For every shape in source ... 
		    for (DraftShape shape : source.getRootGroup())
		    {
		    	// Clone and transform 
		        DraftShape newShape = (DraftShape)shape.clone();
		        // Applied before the shape joins the space, so it arrives already at the drop
		        // location.
		        newShape.transform(xform, null, true, false);
		        
		        // In space 
		        newShape.beInSpace(space, layer);
		        // Every pasted copy becomes selected, replacing whatever was selected before.
		        sel.add(newShape);
		        
		        // Add to active group
		        group.add(newShape);
		    }

		    // Make sure constraints are updated
			space.updateVariables();
		}
		catch(UnsupportedFlavorException ex)
		{
			System.out.println("No valid data on clip board.");			
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}
	
		// Tell world about the new selection 
		sel.fireSelectionChangedEvent();
	}
	
	/**
	 * Import data 
	 */
	protected boolean importData(Transferable t, JComponent c, Point ptWindowCoords) 
		throws UnsupportedFlavorException, IOException 
	{
		// Get the target view 
		DocumentView view = (DocumentView)c;

		// Translate point 
		Point2d p = view.viewToWorld(ptWindowCoords);
		
		// Import data at point 
		importData(t, TransformFactory.getTranslateInstance(p.x, p.y), null);
		
		// Mark doc dirty 
		m_Document.markDirty(Application.I18N("TALLAVAN_DROP"));
		
		// Done 
		return true;
	}
	
	/**
	 * Can import 
	 */
	protected boolean canImport(JComponent c, DataFlavor[] flavors) 
	{
		// For each 
		for (DataFlavor f : flavors)
				if (m_Flavor.equals(f))
					return true;

		// No 
		return false;
	}

	/**
	 * Remove data from source 
	 */
	protected void removeDataFromSource(JComponent c, DragSourceDropEvent ev)
	{
		// Remove selection 
		m_Document.m_RuleSolver.deleteSelection();
		
		// Mark dirty 
		m_Document.markDirty(Application.I18N("TALLAVAN_REMOVE"));
	}
	
	/**
	 * Create an icon
	 * @param width
	 * @param height
	 * @param iconOrigin
	 */
	public Image createIcon(Transferable t, int width, int height, boolean bFit, Point iconOrigin)
	{
	    // Create an image to draw into.
		Image targetImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		
		// An unsupported flavor is ignored silently and a blank transparent image is returned.
		try
		{
			// Get transferred Shape Space
			ShapeSpace transferShape = (ShapeSpace)t.getTransferData(m_Flavor);
			
			// Create transform for icon 
			Transform2d xform = new Transform2d();
			
			// Get bounds 
			Rectangle2d r = transferShape.getRootGroup().getExtents(new Transform2d(), false);
			
			// Scale needed to fit width and height
			double scale_x = width / (r.x2 - r.x1); 
			// An empty or zero height extent divides by zero here, giving an infinite or NaN
			// scale.
			double scale_y = height / (r.y2 - r.y1);
			
			// Limit scale to width and height
			double scale = Math.min(scale_x, scale_y);
			
			// If we scaled limited, we need to find the x and y offset so that it 
			// looks centered in the cliphousing.
			double dx = 0;
			double dy = 0;
			if (bFit)
			{
				 // Only the axis with spare room gets an offset; for example, width 86, scale_x 2,
				 // scale 1 gives dx = (86 - 43)/2 = 21.5.
				 dx = (width - width*scale/scale_x)/2;
				 dy = (height - height*scale/scale_y)/2;
			}
			
			// Calc transform and loc of origin 
			xform.preConcatenate(Transform2d.getTranslateInstance(-r.x1, -r.y1));
			// Order matters: move the extents' corner to 0,0 first, then scale, then centre.
			xform.preConcatenate(Transform2d.getScaleInstance(scale, scale));
			xform.preConcatenate(Transform2d.getTranslateInstance(dx, dy));
		
			// Format point 
			Point2d origin = xform.transform(new Point2d(0, 0));
			
			// Assign 
			iconOrigin.x = (int)origin.x;
			// Reports where the clip's 0,0 point falls inside the icon, in whole pixels.
			iconOrigin.y = (int)origin.y;
				
		    // Get the graphics.
		    Graphics2D bufferGraphics = (Graphics2D)targetImage.getGraphics();
			DraftView.setQualityHints(bufferGraphics);
			bufferGraphics.setTransform(xform);
			// Colours are forced to plain black on white for the icon; reconfigureAll below
			// restores the views afterwards.
			ColoredImage.setUseInverseColor(false, Color.BLACK, Color.WHITE);
			
			// Clear any caches which may have been stored as variables.
			m_Document.getShapeSpace().clearAllCaches();
				
			// Paint
			transferShape.getRootGroup().paint(bufferGraphics);
			
			// Reset doc views colors 
			((tallaVanApplication)m_Document.getApplication()).reconfigureAll();
		}
		catch(UnsupportedFlavorException ex)
		{
		}
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}
		
        return targetImage;
	}
	
	/**
	 * Start drag
	 */
	protected void startDrag(DragSource src, DragGestureEvent ev, Transferable t, DragSourceListener list)
	{
		// Get dims 
		int iconWidth = 90;
		// Dimensions match the clip housing images drawn into this icon.
		int iconHeight = 120;
		// Size of the cut corner at the top right of the housing outline.
		int clipouter = 33;
		
		// Create an image to draw into.
		Image targetImage = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);

		// Create a path to use to clip the image with the outline of the icon.
		GeneralPath clip = new GeneralPath();
		// Outline of the housing with its top right corner cut at 45 degrees, so the preview does
		// not cover the corner.
		clip.moveTo(0, 0);
		clip.lineTo(iconWidth-clipouter, 0);
		clip.lineTo(iconWidth, clipouter);
		clip.lineTo(iconWidth, iconHeight);
		clip.lineTo(0, iconHeight);
		
	    // Get the graphics .
	    Graphics2D bufferGraphics = (Graphics2D)targetImage.getGraphics();
	    bufferGraphics.drawImage(m_ClipIconBase, 0, 0, null);
	
	    // Clip the target image with the outline of the housing image. 
	    bufferGraphics.setClip(clip);
	    
	    // draw 
	    bufferGraphics.drawImage(createIcon(t, iconWidth-4, iconHeight-4, true, new Point()), 2, 2 , null);
	
	    // Remove the clip.
	    bufferGraphics.setClip(null);

	    // Draw overlay clip. 
	    bufferGraphics.drawImage(m_ClipIconOverlay, 0, 0, null);
	    
		// Indicate that it can not be copied yet on this 
		// cursor.
		Cursor noCursor = DragSource.DefaultCopyNoDrop;
		
		// Start the drag operation.
        src.startDrag(ev, noCursor, targetImage, 
			   new Point(16, 16), t, list);
    }
}
