/*
 * A selection tool for tallaVan documents whose mode follows the click count: a double click
 * enters stretch mode, a triple click enters rotate mode, and any other count shows each shape's
 * own handles. selectionChanged joins the extents of the selected shapes in user coordinates,
 * stores the result in the document's SelectionInfo, and rebuilds the nine selection handles from
 * fixed per-handle coefficients. Painting draws either small squares on shape handles or mode
 * icons on selection handles, and reports each one to the hit detector. handleClicked then sends a
 * shape handle to the rule solver's drag or stretch rule, and a selection handle to its rotate or
 * stretch selection rule. Between init and terminate the command listens to the document
 * selection, so the handles stay in step with it.
 */
package tallaVan.commands;

import jApp.AbstractSelectionCommand;
import jApp.Command;
import jApp.Document;
import jApp.DocumentView;
import jApp.HitDetector;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Selectable;
import jApp.Selection;
import jApp.Transform2d;

import tallaVan.ColoredImage;
import tallaVan.DraftCommand;
import tallaVan.RuleSet;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.icons.Icons;
import tallaVan.tallaVanDocument;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;

public class SelectionCommand extends AbstractSelectionCommand<tallaVanDocument> 
{
	public boolean m_InStretchMode;
	public boolean m_InRotateMode;
		
	
	public enum HandleType
	{
		CENTER, LEFT, RIGHT, TOP, BOTTOM, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM, START_ANGLE, ARC_ANGLE
	}
	
	private static BasicStroke m_Plain = new BasicStroke(0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0f, new float[]{ 2, 2 }, 0f);

	/**
	 * Icons keyed by handle type, drawn by paintRotationIcon and paintStretchIcon. They have
	 * entries for every handle that selectionChanged adds.
	 */
	private static LinkedHashMap<HandleType, ColoredImage> m_RotationIcons;

	private static LinkedHashMap<HandleType, ColoredImage> m_StretchIcons;

	private boolean m_Duplicate;
	
	static
	{
		m_StretchIcons = new LinkedHashMap<HandleType, ColoredImage>();
		initIcon(m_StretchIcons, HandleType.CENTER, "stretch_handle_center.png");
		initIcon(m_StretchIcons, HandleType.LEFT, "stretch_handle_left.png");
		initIcon(m_StretchIcons, HandleType.RIGHT, "stretch_handle_right.png");
		initIcon(m_StretchIcons, HandleType.TOP, "stretch_handle_top.png");
		initIcon(m_StretchIcons, HandleType.BOTTOM, "stretch_handle_bottom.png");
		initIcon(m_StretchIcons, HandleType.LEFT_TOP, "stretch_handle_left_top.png");
		initIcon(m_StretchIcons, HandleType.LEFT_BOTTOM, "stretch_handle_left_bottom.png");
		initIcon(m_StretchIcons, HandleType.RIGHT_BOTTOM, "stretch_handle_right_bottom.png");
		initIcon(m_StretchIcons, HandleType.RIGHT_TOP, "stretch_handle_right_top.png");
		
		
		m_RotationIcons = new LinkedHashMap<HandleType, ColoredImage>();
		initIcon(m_RotationIcons, HandleType.CENTER, "rotation_handle_center.png");
		initIcon(m_RotationIcons, HandleType.START_ANGLE, "rotation_handle_start.png");
		initIcon(m_RotationIcons, HandleType.ARC_ANGLE, "rotation_handle_arc.png");
		initIcon(m_RotationIcons, HandleType.LEFT_TOP, "rotation_handle_left_top.png");
		initIcon(m_RotationIcons, HandleType.RIGHT_TOP, "rotation_handle_right_top.png");
		initIcon(m_RotationIcons, HandleType.LEFT_BOTTOM, "rotation_handle_left_bottom.png");
		initIcon(m_RotationIcons, HandleType.RIGHT_BOTTOM, "rotation_handle_right_bottom.png");
		initIcon(m_RotationIcons, HandleType.LEFT, "rotation_handle_left.png");
		initIcon(m_RotationIcons, HandleType.RIGHT, "rotation_handle_right.png");
		initIcon(m_RotationIcons, HandleType.TOP, "rotation_handle_top.png");
		initIcon(m_RotationIcons, HandleType.BOTTOM, "rotation_handle_bottom.png");
	}
	
	/**
	 * Loads the image from the resource folder of Icons and files it under the handle type.
	 */
	private static void initIcon(LinkedHashMap<HandleType, ColoredImage> map, HandleType handleType, String resourceName)
	{
		Point2d center = new Point2d();
		map.put(handleType, new ColoredImage(Icons.class.getResourceAsStream(resourceName)));
	}


	public boolean inStretchMode()
	{
		return m_InStretchMode;
	}

	public boolean inRotateMode()
	{
		return m_InRotateMode;
	}
	
	public static class Handle
	{
		Point2d m_Position;

		public Handle(Point2d position)
		{
			super();
			m_Position = position;
		}
		
		public void setLocation(Point2d p)
		{
			m_Position = p;
		}
	}
	
	/**
	 * Shared selection state kept on the document: the union of the selected shapes' extents and
	 * the handles placed on it.
	 */
	public static class SelectionInfo
	{
		public HandleType m_Handle;

		/**
		 * The LinkedHashMap keeps insertion order, so handles are painted and hit-tested in the
		 * order selectionChanged adds them.
		 */
		LinkedHashMap<HandleType, Handle> m_Handles = new LinkedHashMap<HandleType, Handle>();
		public Rectangle2d m_Extents;

		/**
		 * Four weights per handle type: x = m[0]*x1 + m[1]*x2 and y = m[2]*y1 + m[3]*y2. All
		 * eleven handle types have an entry.
		 */
		private static Hashtable<HandleType, double[]> m_HandleCoeffs = new Hashtable<HandleType, double[]>();
		
		private static void initCoeffs(HandleType handleType, double...m)
		{
			if (m.length != 4) throw new IllegalArgumentException();
			
			m_HandleCoeffs.put(handleType,  m);
		}
		
		static 
		{
			initCoeffs(HandleType.START_ANGLE, 0.25, 0.75, 0.5, 0.5);
			initCoeffs(HandleType.ARC_ANGLE,   0.25, 0.75, 0.5, 0.5);
			initCoeffs(HandleType.LEFT_TOP,    1.0,  0,    0,   1);
			initCoeffs(HandleType.LEFT_BOTTOM, 1.0,  0,    1,   0);
			initCoeffs(HandleType.RIGHT_TOP,   0,    1.0,  0,   1);
			initCoeffs(HandleType.RIGHT_BOTTOM,0,    1.0,  1,   0);
			initCoeffs(HandleType.CENTER,      0.5,  0.5,  0.5, 0.5);

			initCoeffs(HandleType.LEFT,        1,      0,   0.5, 0.5);
			initCoeffs(HandleType.RIGHT,       0,      1,   0.5, 0.5);
			initCoeffs(HandleType.TOP,         0.5,    0.5, 0,   1);

			initCoeffs(HandleType.BOTTOM,      0.5,    0.5, 1,   0);
		}
		
		/**
		 * Needs m_Extents to be non-null. With extents x1=0, x2=10, y1=0, y2=20, CENTER gives
		 * (5,10), LEFT_TOP gives (0,20), RIGHT_BOTTOM gives (10,0) and START_ANGLE gives (7.5,10).
		 */
		public Point2d getHandleLocation(HandleType handleType)
		{
			Rectangle2d r = m_Extents;
			
			double [] m = m_HandleCoeffs.get(handleType);
			
			return new Point2d((m[0]*r.x1 + m[1]*r.x2), (m[2]*r.y1 + m[3]*r.y2));
		}
		
		/**
		 * Does nothing for a handle type that selectionChanged did not add.
		 */
		public void setHandleLocation(HandleType handleType, Point2d p)
		{
			Handle handle = m_Handles.get(handleType);
			if (handle != null) handle.setLocation(p);
		}
	}

	public SelectionCommand(tallaVanDocument doc)
	{
		super(doc, "Select");
	}
	
	
	public SelectionCommand(tallaVanDocument doc, String title, Icon icon)
	{
		super(doc, title, icon);
	}
	
	/**
	 * Replaces any earlier handle of this type, placed from the current extents. m_Extents must
	 * already be set.
	 */
	private void addHandle(HandleType handleType)
	{
		m_Document.m_SelectionInfo.m_Handles.put(handleType, new Handle(m_Document.m_SelectionInfo.getHandleLocation(handleType)));
	}
	
	public void selectionChanged()
	{
		// Exactly one mode or neither is set, because the two counts differ. Any other click count
		// turns both modes off.
		m_InStretchMode = getClickCount() == 2;
		m_InRotateMode = getClickCount() == 3;
		
		Selection sel = getSelection();
		Rectangle2d extents = null;
		CoordinateSystem coordinateSystem = getDocument().getCoordinateSystem();
		Transform2d toUCSTransform = coordinateSystem.getToUCSTransform();
		for (Iterator it = sel.iterator(); it.hasNext(); ) 
		{
			DraftShape shape = (DraftShape) it.next();
			// Extents are measured in user coordinates. paintSelectionHandles converts handle
			// positions back to world coordinates.
			Rectangle2d conr = shape.getExtents(toUCSTransform, false);

			if (extents == null)
			{
				extents = conr;
			}
			else
			{
				extents = extents.union(conr);
			}
		}
		
		m_Document.m_SelectionInfo.m_Extents = extents;

		// An empty selection leaves the extents null. The old handles are then kept, but
		// paintSelectionHandles draws nothing while the extents are null.
		if (m_Document.m_SelectionInfo.m_Extents != null)
		{
			if (inRotateMode())
			{
				m_Document.m_SelectionInfo.m_Handles.clear();
	
				addHandle(HandleType.LEFT_TOP);
				addHandle(HandleType.LEFT_BOTTOM);
				addHandle(HandleType.RIGHT_TOP);
				addHandle(HandleType.RIGHT_BOTTOM);
				addHandle(HandleType.LEFT);
				addHandle(HandleType.RIGHT);
				addHandle(HandleType.TOP);
				addHandle(HandleType.BOTTOM);
				addHandle(HandleType.CENTER);
			}
			
			if (inStretchMode())
			{
				m_Document.m_SelectionInfo.m_Handles.clear();
	
				addHandle(HandleType.LEFT_TOP);
				addHandle(HandleType.LEFT_BOTTOM);
				addHandle(HandleType.RIGHT_TOP);
				addHandle(HandleType.RIGHT_BOTTOM);
				addHandle(HandleType.LEFT);
				addHandle(HandleType.RIGHT);
				addHandle(HandleType.TOP);
				addHandle(HandleType.BOTTOM);
				addHandle(HandleType.CENTER);
			}
		}
	}
	
	/**
	 * Transforms are applied from first to last: the image is centered on the origin, scaled,
	 * moved to the handle, then mapped through prev. Dividing by prev's x scale makes the icon's
	 * drawn size independent of zoom. With a scale of 2, the icon is scaled by 0.25 and then by 2
	 * again, so a 16-pixel icon is drawn 8 pixels wide.
	 */
	private static void paintIcon(ColoredImage icon, Point2d handlePos, Graphics2D g, AffineTransform prev)
	{
		BufferedImage img = icon.getImage();

		AffineTransform transform = new AffineTransform();

		double currentScale = 0.5/prev.getScaleX();
		transform.preConcatenate(AffineTransform.getTranslateInstance(-img.getWidth()/2, -img.getHeight()/2));
		transform.preConcatenate(AffineTransform.getScaleInstance(currentScale, currentScale));
		transform.preConcatenate(AffineTransform.getTranslateInstance(handlePos.x, handlePos.y));
		transform.preConcatenate(prev);
		g.drawImage(img, transform, null);
	}

	/**
	 * Keeps the superclass line style for the box selection but uses the same foreground color as
	 * the shape handles.
	 */
	protected void setBoxSelectLineStyle(Graphics2D g)
	{
		super.setBoxSelectLineStyle(g);
		Color fore = ColoredImage.getForeground();
		g.setColor(fore);
	}
	
	public void init() 
	{
		super.init();
		m_Duplicate = false;
		// Subscribes stateChanged, so any change to the selection rebuilds the handles. terminate
		// removes the subscription.
		m_Document.getSelection().addChangeListener(this);
	}
	
	public void terminate()
	{
		m_Document.getSelection().removeChangeListener(this);
	}

	protected Iterable<? extends Selectable> getIterator()
	{
		// Only shapes on layers that are both unlocked and visible can be picked.
		return new PickIterator(getDocument(), 1)
			{
				public boolean isPickable(Layer layer)
				{
					return !layer.isLocked() && layer.isVisible();
				}
			};
	}


	
	private void paintShapeHandles(Graphics2D g, Transform2d toWorld, HitDetector hitDetector)
	{
		for (Iterator it = getSelection().iterator(); it.hasNext(); ) 
		{
			DraftShape shape = (DraftShape) it.next();
			
			Layer layer = shape.getLayer();
			// Shapes with no layer always get handles. Otherwise the layer must be unlocked and
			// visible, matching the pick rule in getIterator.
			if (layer == null || !layer.isLocked() && layer.isVisible())
			{
				Point2d [] handles = shape.getHandles(getDocument().getCoordinateSystem());
				
				for (int i = 0; i < handles.length; i++) 
				{
					Point2d p = handles[i];
					
					Point2D cp = toWorld.transform(p.asPoint2D(), null);
					
					// A 7x7 square spanning from 4 units before the point to 3 units after it,
					// drawn after the point is transformed by toWorld.
					Rectangle2D.Double r = new Rectangle2D.Double(cp.getX()-4.0, cp.getY()-4.0, 7, 7);
					g.setPaint(null);
					g.setColor(ColoredImage.getForeground());
					g.fill(r);

					if (hitDetector != null)
					{
						// The Integer index reported here is what handleClicked receives as
						// handleType when the shape is non-null.
						hitDetector.hitDetect(shape, i);
						
					}
					
				}
			}
		}
	}

	public static void paintRotationIcon(HandleType handleType, Point2d position, Graphics2D g, AffineTransform toUCS)
	{
		paintIcon(m_RotationIcons.get(handleType), position, g, toUCS);
	}

	public static void paintStretchIcon(HandleType handleType, Point2d position, Graphics2D g, AffineTransform toUCS)
	{
		paintIcon(m_StretchIcons.get(handleType), position, g, toUCS);
	}
	
	private void paintSelectionHandles(Graphics2D g, Transform2d toWorld, HitDetector hitDetector)
	{
		if (m_Document.m_SelectionInfo.m_Extents != null)
		{
			Set<HandleType> keySet = m_Document.m_SelectionInfo.m_Handles.keySet();
			for (Iterator it = keySet.iterator(); it.hasNext();)
			{
				HandleType handleType = (HandleType) it.next();
				// Handle positions are stored in user coordinates, so they are converted to world
				// coordinates before drawing.
				Point2d position = getDocument().getCoordinateSystem().toWCS(m_Document.m_SelectionInfo.m_Handles.get(handleType).m_Position);
				
				
				if (inRotateMode())
				{
					paintRotationIcon(handleType, position, g, toWorld);
				}
				if (inStretchMode())
				{
					paintStretchIcon(handleType, position, g, toWorld);
				}
	
				if (hitDetector != null)
				{
					// A null object marks a selection handle, which sends handleClicked into its
					// else branch with the HandleType.
					hitDetector.hitDetect(null, handleType);
				}
			}
		}		
	}
	
	protected void paintHandles(Graphics2D g, Transform2d toWorld, HitDetector hitDetector)
	{
		// Shape handles are shown in the plain mode. Selection handles are shown only while
		// stretch or rotate mode is active.
		if (!(inRotateMode() || inStretchMode()))
		{
			paintShapeHandles(g, toWorld, hitDetector);
		}
		else
		{
			paintSelectionHandles(g, toWorld, hitDetector);
		}
	}

	public void paint(Graphics2D g, DocumentView view)
	{
		super.paint(g, view);
		// paint2 runs after the base painting and before the rule solver paints, so the rule
		// solver's drawing goes on top. It is empty here for subclasses to override.
		paint2(g, view);
		m_Document.m_RuleSolver.paint(g, view);
	}

	public void paint2(Graphics2D g, DocumentView view) 
	{

	}

	public void doubleClicked(MouseEvent event)
	{
		// Does nothing if the double click did not pick a shape.
		DraftShape obj = (DraftShape) getPickedObject();
		if (obj != null)
		{
			obj.doubleClick(getDocument(), event);
		}
	}
	
	protected void handleClicked(MouseEvent e, Object pickedHandle, Object handleType)
	{
		if (pickedHandle != null)
		{
			tallaVanDocument document = getDocument();
			CoordinateSystem coordinateSystem = document.getCoordinateSystem();
			
			DraftShape obj = (DraftShape) pickedHandle;
			// handleType is the Integer index that paintShapeHandles gave to the hit detector.
			Point2d handlePos = obj.getHandles(coordinateSystem)[((Integer)handleType).intValue()];
			
			// With meta held, a drag starts from the handle position. That position is first
			// snapped to the grid if the grid snap command is current.
			if (e.isMetaDown())
			{
				if (document.getCommand() instanceof SnapGridCommand)
				{
					handlePos = document.getGrid().snap(handlePos, coordinateSystem.getScale());
				}

				document.m_RuleSolver.m_DragRule.setStartPoint(handlePos);
				document.m_RuleSolver.m_DragAction.onAction();
			}
			else
			{
				if (pickedHandle instanceof LineShape)
				{
					LineShape line = (LineShape) pickedHandle;
					int handle = ((Integer)handleType).intValue();
					// The last point is set to the point before the handle, wrapping at the start.
					// On a 4-point line, handle 2 gives point 1 and handle 0 gives point 3.
					if (handle > 0) 
					{
						handle--;
					}
					else
					{
						handle = line.getPointCount()-1;
					}
					document.m_RuleSolver.setLastPoint(line.getPoint(handle));					
				}
				if (pickedHandle instanceof ArcShape)
				{
					ArcShape arc = (ArcShape) pickedHandle;
					document.m_RuleSolver.setLastPoint(arc.getCenter());					
				}
				if (pickedHandle instanceof CircleShape)
				{
					CircleShape circle = (CircleShape) pickedHandle;
					document.m_RuleSolver.setLastPoint(circle.getCenter());					
				}
				if (pickedHandle instanceof EllipseArcShape)
				{
					EllipseArcShape arc = (EllipseArcShape) pickedHandle;
					document.m_RuleSolver.setLastPoint(arc.getCenter());					
				}
				
				if (pickedHandle instanceof EllipseArcShape)
				{
					EllipseArcShape arc = (EllipseArcShape) pickedHandle;
					document.m_RuleSolver.setLastPoint(arc.getCenter());					
				}
				
					
				// The stretch rule receives the shape and the handle index, whatever the shape's
				// type.
				document.m_RuleSolver.m_StretchHandleRule.initStretch(obj, (Integer)handleType);
				document.m_RuleSolver.m_StretchHandleAction.onAction();
			}
			
			Command command = document.getCommand();
			if (command instanceof DraftCommand)
			{
				((DraftCommand)command).clearMousePressedStatus();
			}
		}
		else
		{
			// In rotate mode the CENTER handle starts nothing, while the other eight start a
			// rotation. Stretch mode accepts all nine handles, CENTER included.
			if (inRotateMode() && handleType != HandleType.CENTER)
			{
				m_Document.m_RuleSolver.m_RotateSelectionRule.setStretchHandle((HandleType) handleType);
				m_Document.m_RuleSolver.m_RotateSelectionAction.onAction();
			}
			
			if (inStretchMode())
			{
				m_Document.m_RuleSolver.m_StretchSelectionRule.setStretchHandle((HandleType) handleType);
				m_Document.m_RuleSolver.m_StretchSelectionAction.onAction();
			}
		}
	}

	protected void dragStart(MouseEvent e)
	{
		m_Document.m_RuleSolver.m_DragAction.onAction();
		// The press position is converted from view coordinates to world coordinates to become the
		// drag rule's start point.
		Point2d startPoint = getView().viewToWorld(e.getPoint());
		m_Document.m_RuleSolver.m_DragRule.setStartPoint(startPoint);
	}

	protected void dragPerformed(MouseEvent e) 
	{
		
	}

	protected void dragEnd(boolean found) 
	{
		
	}

	
	public void mouseReleased(MouseEvent event)
	{
		super.mouseReleased(event);
		// Refreshes the feedback once the superclass has handled the release.
		updateFeedback();
	}


	protected void addItemsToRightClick(Document document, JPopupMenu popup)
	{
		tallaVanDocument doc = (tallaVanDocument) document;
		
		// The menu is rebuilt from scratch on every right click.
		popup.removeAll();
		
		Hashtable done = new Hashtable(10);
		boolean needSep = false;
		for (Iterator it = getDocument().getSelection().listIterator(); it.hasNext(); ) 
		{
			DraftShape shape = (DraftShape) it.next();
			
			// The same done table is passed to every selected shape as it adds its items.
			shape.popuplateRightClickMenu(getDocument(), popup, done);
			needSep = true;
		}
		
		// The separator is added only if at least one shape was selected.
		if (needSep)
		{
			popup.add(new JSeparator());
		}
		
		RuleSet ruleSet = doc.m_RuleSolver.getActiveRuleSet();
		// Items from the active rule set are included only when a rule set is active.
		if (ruleSet != null) ruleSet.addRightClickItems(popup);
		
		popup.add(new JMenuItem(doc.m_RuleSolver.m_DeleteAction));
		popup.add(new JSeparator());
		popup.add(doc.m_RuleSolver.m_AlignMenu);
		popup.add(doc.m_RuleSolver.m_ArrangeMenu);
		
		popup.add(new JSeparator());
		popup.add(new JMenuItem(doc.m_RuleSolver.m_ExplodeAction));
		popup.add(new JMenuItem(doc.m_RuleSolver.m_JoinAction));
		
		popup.add(new JSeparator());
		popup.add(new JMenuItem(doc.m_RuleSolver.m_GroupItemsAction));
		popup.add(new JMenuItem(doc.m_RuleSolver.m_UngroupItemsAction));
		popup.add(new JSeparator());
		popup.add(new JMenuItem(doc.m_RuleSolver.m_MoveToCurrentLayerAction));
		
		popup.add(new JSeparator());

		popup.add(new JMenuItem(doc.m_RuleSolver.m_EditGroupAction));
		popup.add(new JMenuItem(doc.m_RuleSolver.m_ExitGroupAction));
		popup.add(new JMenuItem(doc.m_RuleSolver.m_ExitAllGroupsAction));
		
	}

	public void mousePressed(MouseEvent e)
	{
		super.mousePressed(e);
		// Runs after the superclass has handled the press, so this press's click count chooses the
		// mode.
		selectionChanged();
	}

	public void stateChanged(ChangeEvent e)
	{
		selectionChanged();
	}

}
