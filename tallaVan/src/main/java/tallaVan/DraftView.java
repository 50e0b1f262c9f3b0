package tallaVan;

import geomath.GeoMath;

import jApp.AbstractSelection;
import jApp.Application;
import jApp.Command;
import jApp.DocumentView;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Selection;
import jApp.ToolBarButton;
import jApp.Transform2d;
import jApp.Undoer;
import jApp.Unit;

import tallaVan.commands.ZoomCommand;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Grid;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.icons.Icons;

import java.awt.AWTException;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DraftView extends DocumentView implements AdjustmentListener
{
	private tallaVanDocument m_Document;
	private Color m_HiliteColor;

	private ViewPos viewPos = new ViewPos(this);
	
	/** The tree node associated with this view */
	private SplitTreeNode splitTreeNode;
		
	private static ColoredImage lastPointIcon = new ColoredImage(Icons.class.getResourceAsStream("lastpoint.gif"));
	
	/** The tallaVanView which is currently under the mouse position */
	private static DraftView mouseView;

	/** The current mouse position. Denoted in document coordinates. */
	private static Point2d mousePos;

	private static AbstractAction m_CenterAtMouseAction;

	/** The vertical and horizontal scroll bar */
	private JScrollBar vscroll, hscroll;

	/** scroll variables: */
	private double scrollX, scrollY, scrollWidth, scrollHeight;

	// Associated document
	private tallaVanDocument document;
	private DraftWindow window;
	private CoordinateDisplay coordinateDisplay;
	private DraftView left, right;

	// Called whenever the selection member of this changes
	private ChangeListener selectionListener;

	/** Manages the zoom & pan actions */
	private QuickZoom quickZoomAdapter;

	/** Manages the view undo/redo buffer */
	private Undoer viewUndoer = new Undoer(null, 10);

	/** Are the scroll bars curently adjusted?? */
	boolean adjusting = false;

	/** While the view is being scrolled by draging a scrollbar */
	private boolean scrolling = false;
	private int regencount = 0;
	private static boolean inverseColors;

	long t0;

	/**
	 * When zooming to rectangle like selections and such, the sides of the
	 * rectangle are enlarged a little to have some space left and right.
	 * 
	 * This variable determines the size of the enlarged.
	 * 
	 * In pixels.
	 */
	public static final int ZOOM_HEAD_ROOM = 10;

	public boolean isManagingFocus()
	{
		return true;
	};
	private void adjustButton(AbstractButton b)
	{
		b.setMargin(new Insets(0, 1, 0, 1));
		if (Application.inMacOS())
			b.setPreferredSize(new Dimension(16, 16));
	}
	/**
	 * Constructs a new DraftView.
	 * 
	 * @param document
	 *            the document that this view will show
	 * @param coordinateDisplay
	 *            coordinate display in the status bar
	 */
	public DraftView(SplitTreeNode parent, tallaVanDocument document, DraftWindow window,
							CoordinateDisplay coordinateDisplay, ViewPos tmp)
	{
		super(false, document);
		this.m_Document = document;
		document.getDataTransferHandler().addDataSource(this);

		// This action is static and is replaced each time a view is built. It always acts on
		// whichever view the mouse last moved over, not on the view that created it.
		m_CenterAtMouseAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if (mouseView != null && mousePos != null)
				{
					// Not that that what we are interested in is the current
					// mouse views coordinate system so we ALWAYS take the
					// data from mouseView.viewPos. This is in sync.
					ViewPos vp = mouseView.viewPos;
					mouseView.setView(mousePos, vp.getZoom(), vp.getRotation());
				}
			}
		};
		this.splitTreeNode = new SplitTreeNode(this);
		parent.add(splitTreeNode);
		
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		//
		// If we are creating a clone we also want to copy over the view
		// information. Therefor tmp!=null here. Otherwise we can skip this.
		//
		this.window = window;
		this.document = document;
		setOpaque(true);
		setFocusable(true);
		if (tmp != null) viewPos = (ViewPos) tmp.clone();
		Toolkit.getDefaultToolkit();
		setPreferredSize(new Dimension(1000, 800));
		this.coordinateDisplay = coordinateDisplay;

		addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				Point2d p = DraftView.this.viewToWorld(e.getPoint());
				// The mouse view and mouse position are shared by all views. They are read by the
				// centre-at-mouse action.
				mouseView = DraftView.this;
				mousePos = p;
				DraftView.this.coordinateDisplay.updateCoordinates(p);
			}
		});

		quickZoomAdapter = new QuickZoom();
		addMouseListener(quickZoomAdapter);
		addMouseMotionListener(quickZoomAdapter);
		addMouseWheelListener(quickZoomAdapter);
		
		// ScrollBars
		JScrollBar vScroll, hScroll;
		vScroll = new JScrollBar(JScrollBar.VERTICAL);
		hScroll = new JScrollBar(JScrollBar.HORIZONTAL);
		setScrollBars(vScroll, hScroll);

	
		LinkedList<Component> toolBar1 = new LinkedList<Component>();
		Action prevAction, nextAction;
		
		prevAction = getViewUndoer().createUndoAction(Application
														.I18N("TALLAVAN_UNDO_VIEW_CHANGE"), PartFactory.loadIcon("prev.gif"), null);
		ToolBarButton b1 = new ToolBarButton(prevAction);
		adjustButton(b1);
		b1.setToolTipText(ToolTips.getToolTip("undoview"));
		nextAction = getViewUndoer().createRedoAction("Redo View Change",
					 										PartFactory.loadIcon("next.gif"), null);
		ToolBarButton b2 = new ToolBarButton(nextAction);
		adjustButton(b2);
		b2.setToolTipText(ToolTips.getToolTip("redoview"));
		toolBar1.add(b1);
		toolBar1.add(b2);
		//
		// Document
		//
		AbstractAction zoomRectAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				Rectangle2d extents = document.m_DocumentSizeDialog.getDocumentRect();
				zoomRect(extents);
			}
		};
		JButton b;
		b = new ToolBarButton(loadIcon("zoomdoc.gif"));
		adjustButton(b);
		b.setToolTipText(ToolTips.getToolTip("zoomdoc"));
		b.addActionListener(zoomRectAction);
		toolBar1.add(b);
		//
		// ZoomOut
		//
		AbstractAction zoomOutAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				Point2d center = DraftView.this.getCenter();
				double zoom = DraftView.this.getZoom();
				double rot = DraftView.this.getRotation();
				// Each step changes the zoom by √2, so two clicks halve it and two clicks of zoom
				// in double it.
				setView(center, zoom / Math.sqrt(2), rot);
			}
		};
		b = new ToolBarButton(loadIcon("zoomminus.gif"));
		adjustButton(b);
		toolBar1.add(b);
		b.setToolTipText(ToolTips.getToolTip("zoomout"));
		b.addActionListener(zoomOutAction);
		//
		// Zoom in
		//
		b = new ToolBarButton(loadIcon("zoomplus.gif"));
		adjustButton(b);
		toolBar1.add(b);
		b.setToolTipText(ToolTips.getToolTip("zoomin"));
		b.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				Point2d center = DraftView.this.getCenter();
				double zoom = DraftView.this.getZoom();
				double rot = DraftView.this.getRotation();
				setView(center, zoom * Math.sqrt(2), rot);
			}
		});
		//
		// Zoom (rectangle)
		//
		final JToggleButton zoom = new JToggleButton(loadIcon("zoom.gif"));
		zoom.putClientProperty("JButton.buttonType", "toolbar"); // Mac Sign
		ZoomCommand zoomCommmand = new ZoomCommand(zoom, document);
		
		adjustButton(zoom);
		zoom.setFocusable(false);
		
		if (Application.isAqua()) zoom.setPreferredSize(new Dimension(16, 16));
		toolBar1.add(zoom);
		zoom.setToolTipText(ToolTips.getToolTip("zoom"));
		zoom.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				zoom.setSelected(false);
				// The first press starts the zoom command for a single use. A double click while
				// it is active keeps it active. Any other press while it is active ends it.
				if (document.getCommand() != zoomCommmand)
				{
					zoomCommmand.setOneShotMode(true);
					document.selectCommand(zoomCommmand, true);
				} else if (e.getClickCount() == 2)
				{
					zoomCommmand.setOneShotMode(false);
				} else
				{
					document.getCommand().endThis();
					zoom.setSelected(true);
				}
			}
		});
		
		b = new ToolBarButton(loadIcon("popuparrow.gif"));
		adjustButton(b);
		toolBar1.add(b);
		b.setToolTipText(ToolTips.getToolTip("zoommenu"));
		//
		// Establish Zoom menu
		//
		final JPopupMenu menu = PartFactory.createPopupMenu(b);
		//
		// Reset Rotation
		//
		AbstractAction resetRotationAction = new AbstractAction(
					Application.I18N("TALLAVAN_RESET_ROTATION"))
		{
			public void actionPerformed(ActionEvent evt)
			{
				Point2d center = DraftView.this.getCenter();
				double zoom = DraftView.this.getZoom();
				setView(center, zoom, 0.0);
			}
		};
		//
		// Set View
		//
		AbstractAction setViewAction = new AbstractAction(Application
						.I18N("TALLAVAN_SET_VIEW"))
		{
			public void actionPerformed(ActionEvent evt)
			{
				document.m_ViewParametersDialog.showDialog(DraftView.this);
			}
		};
		
		//
		// Zoom Selection
		//
		final AbstractAction zoomSelectionAction = new AbstractAction(Application
								.I18N("TALLAVAN_ZOOM_SELECTION"))
		{
			public void actionPerformed(ActionEvent evt)
			{
				zoomSelection();
			}
		};
		//
		// Zoom Document
		//
		AbstractAction zoomDocumentAction = new AbstractAction(Application
						.I18N("TALLAVAN_ZOOM_DOCUMENT"))
		{
			public void actionPerformed(ActionEvent evt)
			{
				Rectangle2d extents = document.m_DocumentSizeDialog.getDocumentRect();
				zoomRect(extents);
			}
		};
		//
		// Zoom 1
		//
		AbstractAction zoomAction = new AbstractAction(Application
						.I18N("TALLAVAN_ZOOM"))
		{
			public void actionPerformed(ActionEvent evt)
			{
				Point2d center = DraftView.this.getCenter();
				double rot = DraftView.this.getRotation();
				setView(center, 1.0, rot);
			}
		};
		//
		// Align with UCS
		//
		AbstractAction AlignWithUCSAction = new AbstractAction(Application
						.I18N("TALLAVAN_ALIGN_WITH_UCS"))
		{
			public void actionPerformed(ActionEvent evt)
			{
				Point2d center = DraftView.this.getCenter();
				double zoom = DraftView.this.getZoom();
				double rot = DraftView.this.document.getCoordinateSystem().getRotation();
				setView(center, zoom, rot);
			}
		};
		
		//
		// Align with line or Arc
		//	 
		AbstractAction alignWithSelection = new AbstractAction(Application
															.I18N("TALLAVAN_ALIGN_WITH_SELECTION"))
		{
			public void actionPerformed(ActionEvent evt)
			{
				LineShape ds = (LineShape) document
								.getSelection().listIterator().next();
				// Rotating the view by the negated angle of the line's first two points makes that
				// line lie horizontal on screen. The listener below enables this only when the
				// selection is exactly one LineShape.
				double rot = GeoMath.angle(ds.getPoint(0), ds.getPoint(1));
				Point2d center = DraftView.this.getCenter();
				double zoom = DraftView.this.getZoom();
				setView(center, zoom, -rot);
			}
		};
		//
		// Rotate CW => 90 Deg.
		//
		AbstractAction rotateCWAction = new AbstractAction(Application
						.I18N("TALLAVAN_ROTATE_CW_90"))
		{
			public void actionPerformed(ActionEvent evt)
			{
				Point2d center = DraftView.this.getCenter();
				double zoom = DraftView.this.getZoom();
				double rot = DraftView.this.getRotation();
				setView(center, zoom, rot + Math.PI / 2);
			}
		};
		//
		// Rotate CCW => 90 Deg.
		//
		AbstractAction rotateCCWAction = new AbstractAction(Application
						.I18N("TALLAVAN_ROTATE_CCW_90"))
		{
			public void actionPerformed(ActionEvent evt)
			{
				Point2d center = DraftView.this.getCenter();
				double zoom = DraftView.this.getZoom();
				double rot = DraftView.this.getRotation();
				setView(center, zoom, rot - Math.PI / 2);
			}
		};
		//
		// Rotate 180 Deg.
		//
		AbstractAction rotate180Action = new AbstractAction(Application
						.I18N("TALLAVAN_ROTATE_180"))
		{
			public void actionPerformed(ActionEvent evt)
			{
				Point2d center = DraftView.this.getCenter();
				double zoom = DraftView.this.getZoom();
				double rot = DraftView.this.getRotation();
				setView(center, zoom, rot + Math.PI);
			}
		};
		menu.add(new JMenuItem(resetRotationAction));
		menu.add(new JMenuItem(setViewAction));
		menu.add(new JSeparator());
		menu.add(new JMenuItem(zoomSelectionAction));
		menu.add(new JMenuItem(zoomDocumentAction));
		menu.add(new JMenuItem(zoomAction));
		menu.add(new JSeparator());
		menu.add(new JMenuItem(AlignWithUCSAction));
		menu.add(new JMenuItem(alignWithSelection));
		menu.add(new JMenuItem(rotateCWAction));
		menu.add(new JMenuItem(rotate180Action));
		menu.add(new JMenuItem(rotateCCWAction));
		selectionListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent event)
			{
				AbstractSelection selection = document.getSelection();
				zoomSelectionAction.setEnabled(!selection
												.isEmpty());
				boolean enable = false;
				if (!selection.isEmpty())
				{
					Iterator i = ((ShapeSelection) selection)
													.listIterator();
					// Exactly one element is allowed. A second element after the LineShape leaves
					// the action disabled.
					if (i.hasNext() && i.next() instanceof LineShape
												&& !i.hasNext()) enable = true;
				}
				alignWithSelection.setEnabled(enable);
			}
		};
		document.getSelection().addChangeListener(selectionListener);
		//
		// Split-horizontal
		//
		b = new ToolBarButton(loadIcon("splith.gif"));
		adjustButton(b);
		toolBar1.add(b);
		b.setToolTipText(ToolTips.getToolTip("splitviewh"));
		b.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				split(true, 0);
			}
		});
		// Start toolbar2
		LinkedList<Component> toolBar2 = new LinkedList<Component>();
		//
		// Split-vertical
		//
		b = new ToolBarButton(loadIcon("splitv.gif"));
		adjustButton(b);
		toolBar2.add(b);
		b.setToolTipText(ToolTips.getToolTip("splitviewv"));
		b.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				split(false, 0);
			}
		});
		//
		// Close
		//
		final JButton close = new ToolBarButton(loadIcon("close.gif"));
		adjustButton(close);
		close.setEnabled(false);
		
		close.setToolTipText(ToolTips.getToolTip("closeview"));
		close.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{				
				DraftView.this.unsplit();
			}
		});
		
		toolBar2.add(vScroll);
		toolBar1.add(hScroll);
		
		panel = PartFactory.createZoomPane(this, toolBar2, toolBar1, close);
		panel.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				// Closing is possible only while this panel sits inside a split pane. The check is
				// repeated on every resize because splitting and unsplitting change the parent.
				close.setEnabled(panel.getParent() instanceof MySplitPane);
			}
		});
		
		addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e)
			{
			}
			public void mouseEntered(MouseEvent e)
			{
			}
			public void mouseExited(MouseEvent e)
			{
			}
			public void mousePressed(MouseEvent e)
			{
			}
			public void mouseReleased(MouseEvent e)
			{
				// remember the last view the user worked in
				window.setLastView(DraftView.this);
			}
		});
		
		window.addView(this);
		this.setMinimumSize(new Dimension(150, 100));
		this.setPreferredSize(new Dimension(900, 700));
	}

	public static void setUseInverseColor(boolean yes)
	{
		DraftView.inverseColors = yes;
	}
	public static AbstractAction getCenterAtMouseAction()
	{
		return m_CenterAtMouseAction;
	}
	public JScrollBar getVScroll()
	{
		return vscroll;
	}
	public JScrollBar getHScroll()
	{
		return hscroll;
	}
	public Undoer getViewUndoer()
	{
		return viewUndoer;
	}
	public double getZoom()
	{
		return viewPos.getZoom();
	}
	public double getRotation()
	{
		return viewPos.getRotation();
	}
	public Point2d getCenter()
	{
		return new Point2d(viewPos.getCenterX(), viewPos.getCenterY());
	}
	
	public void setView(Point2d center, double zoom, double rotation)
	{
		// Only rotations above 2π are wrapped back by whole turns. Negative rotations, such as
		// those from the counter-clockwise or align-with-selection actions, are stored as given.
		while (rotation > 2 * Math.PI)
			rotation -= (2 * Math.PI);
		// The undoer snapshots the position before the change and again after it. A view change is
		// therefore a single undo step, and the view can be changed back without touching the
		// document.
		viewUndoer.aboutToChange(viewPos);
		viewPos.setViewPos(center.x, center.y, rotation, zoom);
		viewPosChanged();
		viewUndoer.hasChanged(viewPos);
		viewUndoer.markDirty("View Change");
	}
	private Rectangle2d extentsOfTransformedRectangle(Rectangle2d r, Transform2d t)
	{
		// Transforms the corners of the rectangle and
		// builds a bounding rectangle around those.
		double dx1 = r.x1;
		double dy1 = r.y1;
		double dx2 = r.x2;
		double dy2 = r.y2;
		Point2d handles[] = new Point2d[4];
		handles[0] = new Point2d(dx1, dy1);
		handles[1] = new Point2d(dx2, dy1);
		handles[2] = new Point2d(dx2, dy2);
		handles[3] = new Point2d(dx1, dy2);
		t.transform(handles, 0, handles, 0, 4);
		// Now calculate the bounding rectangle for the transformed
		// rectangle
		double minX, minY, maxX, maxY;
		minX = Math.min(Math.min(handles[0].x, handles[1].x),
						Math.min(handles[2].x, handles[3].x));
		minY = Math.min(Math.min(handles[0].y, handles[1].y),
						Math.min(handles[2].y, handles[3].y));
		maxX = Math.max(Math.max(handles[0].x, handles[1].x),
						Math.max(handles[2].x, handles[3].x));
		maxY = Math.max(Math.max(handles[0].y, handles[1].y),
						Math.max(handles[2].y, handles[3].y));
		return new Rectangle2d(minX, minY, maxX, maxY);
	}
	private void calcScrollLimits()
	{
		Transform2d viewTransform2d = getViewTransform2();
		Rectangle2d rect = extentsOfTransformedRectangle(document.getWorldLimits(),
						viewTransform2d);
		// The scrollable area is the document's world limits, transformed into view space, plus a
		// 10 mm margin on every side.
		double border = Unit.MM.convertFrom(10);
		double x1, x2, y1, y2;
		x2 = rect.x2 + border;
		y2 = rect.y2 + border;
		x1 = rect.x1 - border;
		y1 = rect.y1 - border;
		double w, h;
		w = x2 - x1;
		h = y2 - y1;
		double xf, yf;
		//
		// xf, yf --> half of the view size
		xf = getWidth() * 0.5;
		yf = getHeight() * 0.5;
		w = w - xf;
		double sx1 = x1 + xf;
		double sx2 = x2 - xf;
		if (sx1 > sx2) // to small?
			sx1 = sx2 = (sx1 + sx2) * 0.5;
		double sy1 = y1 + yf;
		double sy2 = y2 - yf;
		if (sy1 > sy2) // to small?
			sy1 = sy2 = (sy1 + sy2) * 0.5;
		scrollX = sx1;
		scrollWidth = sx2 - sx1;
		scrollY = sy1;
		scrollHeight = sy2 - sy1;
	}
	private double getScrollBarValue(JScrollBar b)
	{
		// A view without a bar reports the start of the range.
		if (b == null) return 0.0;
		int max = b.getMaximum() - b.getVisibleAmount();
		// A bar whose thumb fills the whole track would give a zero divisor. The divisor is forced
		// to 1, so the result is 0 instead of NaN.
		if (max == 0) max = 1;
		return b.getValue() / (double) max;
	}
	private void setScrollBarValue(JScrollBar b, double v)
	{
		if (b == null) return;
		// The fraction is mapped back onto the track and rounded to the nearest unit. For example,
		// 0.5 with maximum 10000 and visible amount 2500 gives 3750.
		b.setValue((int) (v * (b.getMaximum() - b.getVisibleAmount()) + 0.5));
	}
	/**
	 * Scrolls the document according to scrollbars.
	 */
	private void scrollToScrollBars()
	{
		// The limits are recomputed first because they depend on the current size and rotation.
		// The bar fraction is then placed inside the scroll range in view space and mapped back
		// through the inverse view transform to give the new centre. Zoom and rotation are kept.
		calcScrollLimits();
		Transform2d invViewTrans = getInverseViewTransform2();
		double hval = getScrollBarValue(hscroll);
		double vval = getScrollBarValue(vscroll);
		double x = hval * scrollWidth;
		double y = vval * scrollHeight;
		x += scrollX;
		y += scrollY;
		Point2d d = new Point2d(x, y);
		d = invViewTrans.transform(d, null);
		viewPos.setViewPos(d.x, d.y, viewPos.getRotation(), viewPos.getZoom());
	}
	private void addjustScrollBarValues()
	{
		Transform2d viewTransform2d = getViewTransform();
		Point2d p = viewTransform2d.transform(new Point2d(viewPos.getCenterX(),
					viewPos.getCenterY()));
		double x = p.x;
		double y = p.y;
		x = x - scrollX;
		y = y - scrollY;
		x = x / scrollWidth;
		y = y / scrollHeight;
		setScrollBarValue(hscroll, x);
		setScrollBarValue(vscroll, y);
	}
	private void addjustScrollBar(JScrollBar b, double windowDim, double scrollDim)
	{
		if (b == null) return;
		// determine the ratio windowDim ... scrollDim
		double r = windowDim / (scrollDim + windowDim);
		// Every bar uses a fixed range of 10000 units, and the thumb covers the visible share of
		// that range. For example, a view 800 pixels wide over a scroll width of 2400 gives r =
		// 0.25 and a thumb of 2500 units, with block steps of 1250 and unit steps of 156.
		int max = 10000;
		int size = (int) ((double) max * r);
		if (size > max) size = max;
		if (b.getValue() + size > max)
		{
			int nvalue = max - size;
		}
		
		b.setMaximum(max);
		b.setVisibleAmount(size);
		b.setBlockIncrement(size / 2);
		b.setUnitIncrement(size / 16);
	}
	public void addjustScrollBars()
	{
		calcScrollLimits();
		// Setting maximum, extent and value below fires adjustment events. While this flag is set,
		// adjustmentValueChanged ignores them, so they neither move the view nor add undo entries.
		adjusting = true;
		addjustScrollBar(hscroll, getWidth(), scrollWidth);
		addjustScrollBar(vscroll, getHeight(), scrollHeight);
		addjustScrollBarValues();
		adjusting = false;
	}
	public void resized()
	{
		// The order matters. The transform must match the new size before the bars are sized from
		// it, and the centre is then re-read from the bars.
		updateViewTransform();
		addjustScrollBars();
		scrollToScrollBars();
		causeRegen();
	}
	/**
	 * The scroll bars movement has changed
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		if (!adjusting)
		{
			// While a bar is dragged, the press/release listener in setScrollBars records the
			// whole drag as one undo step. Only clicks and keyboard scrolling are recorded per
			// event here.
			if (!scrolling) viewUndoer.aboutToChange(viewPos);
			scrollToScrollBars();
			causeRegen();
			if (!scrolling)
			{
				viewUndoer.hasChanged(viewPos);
				viewUndoer.markDirty(Application.I18N("TALLAVAN_SCROLL"));
			}
		}
	}
	/**
	 * Installs the scroll bars of this view and records dragging them as one
	 * view change.
	 */
	public void setScrollBars(JScrollBar vscroll, JScrollBar hscroll)
	{
		this.vscroll = vscroll;
		this.hscroll = hscroll;
		vscroll.addAdjustmentListener(this);
		hscroll.addAdjustmentListener(this);
		MouseAdapter ma = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// Pressing the mouse on a bar opens one undo step and releasing it closes it.
				// Every adjustment event in between counts as part of the same "Scroll" change.
				viewUndoer.aboutToChange(viewPos);
				scrolling = true;
			}
			public void mouseReleased(MouseEvent e)
			{
				viewUndoer.hasChanged(viewPos);
				viewUndoer.markDirty("Scroll");
				scrolling = false;
			}
		};
		hscroll.addMouseListener(ma);
		vscroll.addMouseListener(ma);
	}
	//
	// ----VIEW TRANSFORM--------------------------------------------VIEW TRANSFORM------
	//
	/**
	 * Calculates the view transform. This is the transformation of the point of
	 * view related to the screen coordinate system
	 */
	public Transform2d calculateViewTransform()
	{
		GraphicsConfiguration graphicsConfiguration = getGraphicsConfiguration();
		if (graphicsConfiguration != null)
		{
			graphicsConfiguration.getNormalizingTransform();
		}
		// The operations are applied to a point from last to first. The point is shifted by minus
		// the view centre, rotated, scaled, and then moved to the middle of the component. The
		// view centre therefore always lands on the component's centre pixel.
		Transform2d t = new Transform2d();
		Dimension d = getSize();
		// Zoom 1 is true size on screen. For example, with a screen resolution of 96 and zoom 2
		// the scale is 2 · 96 / 72 ≈ 2.67 pixels per unit.
		double zoom = viewPos.getZoom();
		// dimensions are relative to 72 DPI
		double scale = zoom * document.m_PreferencesDialog
														.getScreenResolution() / 72.0;
		// center it at the views center
		t.translate(d.width / 2.0, d.height / 2.0);
		// Scale for screen resolution and zoom
		t.scale(scale, scale);
		// Apply rotation angle
		double rotation = viewPos.getRotation();
		t.rotate(rotation);
		// Translate for the views center
		t.translate(-viewPos.getCenterX(), -viewPos.getCenterY());
		return t;
	}
	private void drawBorder(Graphics2D g, Rectangle2d r2, Color color)
	{
		Rectangle2D r = new Rectangle2D.Double(r2.x1, r2.y1, r2.x2 - r2.x1, r2.y2 - r2.y1);
		g.setColor(color);
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
					0, null, 0));
		g.draw(r);
	}
	private void paintLastPoint(Graphics2D g)
	{
		if (g == null) return;
		Image im = lastPointIcon.getImage();
		this.paintIcon(g, this, document.m_RuleSolver.getLastPoint(), im,
					-im.getWidth(null) / 2, -im.getWidth(null) / 2);
	}
	private void paintEditPointMarker(Graphics2D g)
	{
		if (g == null) return;
		
		Point2d pt = m_Document.getEditPointMark();
		if (pt == null)
		{
			return;
		}
		Point point = worldToView(g, pt);
		new AffineTransform().translate(point.getX(), point.getY());
		g.setColor(m_HiliteColor);
		final int R = 8;
		final int W = 1;
		// The circle is 16 pixels across and offset by R + W. For example, a mark at (100, 100)
		// draws the box at (91, 91), which centres the circle on (99, 99).
		g.drawOval(point.x - R - W, point.y - R - W, 2 * R, 2 * R);
	}
	public void regen(Graphics2D g2d, Rectangle2d clipRect)
	{
		// Every painting stage below starts from this saved transform, so a stage that changes the
		// transform cannot shift the next one. Later stages paint over earlier ones.
		AffineTransform t0 = g2d.getTransform();
		m_Document.getPreferences();
		m_HiliteColor = (Color) ConfigParameters.m_HiliteColor.getValue();
		tallaVanDocument doc = document;
		if (doc.m_DocumentSizeDialog.getDocumentShowBorder())
		{
			g2d.setTransform(t0);
			drawBorder(g2d, doc.m_DocumentSizeDialog.getDocumentRect(), Color.lightGray);
		}
		long t1 = this.t0;
		this.t0 = System.nanoTime();

		////////////////// P A I N T   B I T M A P ///////////////////////
		document.paintBackGroundImages(g2d);
		//////////////////////////////////////////////////
		//
		// paint the grid
		//
		Grid grid = document.getGrid();
		if (grid != null)
		{
			g2d.setTransform(t0);
			grid.paint(g2d, this, m_Document.getCoordinateSystem().getScale());
		}
		//
		// paint all document shapes
 		//
		g2d.setTransform(t0);
		document.paintShapes(g2d, false, clipRect);
		long t2 = System.nanoTime();

		Selection sel = getDocument().getSelection();
		if (sel != null)
		{
			g2d.setTransform(t0);
			sel.paint(g2d);
		}
		Command command = getCommand();
		if (command != null)
		{
			g2d.setTransform(t0);
			command.paint(g2d, this);
		}
		long t4 = System.currentTimeMillis();
		g2d.setTransform(t0);
		paintDecorations(g2d);
		g2d.setTransform(t0);

	}
	public void paintDecorations(Graphics2D g2d)
	{
		CoordinateSystem cs;
		if (document.m_CoordinateSystemDialog.getShowUCS())
		{
			cs = document.getCoordinateSystem();
			CoordinateSystem.paintOriginIcon(g2d, this,
						cs.getName(), cs.getOrigin(), cs.getRotation(), cs.getHandedness() == CoordinateSystem.RIGHT_HANDED);
			paintLastPoint(g2d);
			paintEditPointMarker(g2d);
		}
		//
		// Paint stuff associated with the quick zoom
		//
		quickZoomAdapter.paint(g2d, this);
	}
	public void setViewCanvasHints(Graphics2D g2d)
	{
		//
		// This is from the set hints stuff to configure graphics
		//
		ConfigParameters.x(g2d);
		PerformanceTest.configureGraphics(g2d);
	}
	/**
	 * This gets called after the viewPos members have been updated so it should
	 * be cheap but it makes it easy to keep everything automagically ticking.
	 */
	void viewPosChanged()
	{
		updateViewTransform();
		addjustScrollBars();
		causeRegen();
	}
	
	private ImageIcon loadIcon(String url)
	{
		URL path = Icons.clss.getResource(url);
		ImageIcon icon = null;
		// A missing resource gives a null icon instead of an exception.
		if (path != null)
		{
			icon = new ImageIcon(path);
		}
		return icon;
		
	}
	public void zoomRect(Rectangle2d r)
	{
		Transform2d viewTransform2d = getViewTransform2();
		Rectangle2d rect = extentsOfTransformedRectangle(r, viewTransform2d);
		double xSize = rect.x2 - rect.x1;
		double ySize = rect.y2 - rect.y1;
		// The ratio compares the view size in pixels with the rectangle's size in the current
		// view. For example, a 790×590 view and extents of 400×300 pixels give k1 = 2 and k2 = 2,
		// so the zoom doubles. The smaller ratio makes both sides fit.
		double k1 = (this.getWidth() + ZOOM_HEAD_ROOM) / xSize;
		double k2 = (this.getHeight() + ZOOM_HEAD_ROOM) / ySize;
		double k = k1 < k2 ? k1 : k2;
		// Both ratios are infinite only when the transformed rectangle has no width and no height.
		// In that case the view stays unchanged. A rectangle with zero size in only one direction
		// still zooms by the other ratio.
		if (Double.isInfinite(k)) return;
		// The centre is taken straight from the rectangle in document coordinates, so no inverse
		// transform is needed here.
		Point2d center = new Point2d((r.x1 + r.x2) / 2, (r.y1 + r.y2) / 2);
		double newZoomFactor = k * this.getZoom();
		setView(center, newZoomFactor, this.getRotation());
	}
	/**
	 * Zooms the current selection. Note: Derived from zoom(Rectangle2d) the size
	 * is in view coordinates! Not sure why.
	 */
	public void zoomSelection()
	{
		if (document.getSelection().isEmpty()) return;
		
		Rectangle2d minimalRect = new Rectangle2d();
		//
		// Get view transform and calculate the selections bounding
		// rectangle in view coordinates
		//
		Transform2d viewTf = getViewTransform();
		{
			Iterator i = document.getSelection().listIterator();
			while (i.hasNext())
			{
				DraftShape shape = (DraftShape) i.next();
				// The extents are collected in view coordinates, so the ratios below compare
				// pixels with pixels.
				Rectangle2d r = shape.getExtents(viewTf, false);
				minimalRect = minimalRect.union(r);
			}
		}
		//
		// The minimal rectangle is now created
		//
		double xSize = Math.abs(minimalRect.x1 - minimalRect.x2);
		double ySize = Math.abs(minimalRect.y1 - minimalRect.y2);

		// A margin of ZOOM_HEAD_ROOM pixels is kept on both sides. For example, an 820×620 view
		// with a selection of 200×150 pixels gives k1 = 4 and k2 = 4.
		double k1 = (this.getWidth() - 2 * ZOOM_HEAD_ROOM) / xSize;
		double k2 = (this.getHeight() - 2 * ZOOM_HEAD_ROOM) / ySize;
		double k = k1 < k2 ? k1 : k2;
//calculate rectangle in a certain scale such that it fills the view
System.out.println(k);
		// a selection without extents can't be zoomed
		if (Double.isInfinite(k)) return;
		// find rectangle in document coordinates which occurs in the
		// center of the view
		Point2d center = new Point2d((minimalRect.x1 + minimalRect.x2) / 2,
											(minimalRect.y1 + minimalRect.y2) / 2);
		// The midpoint is in view coordinates and has to be converted back to document coordinates
		// before it can become the view centre.
		Point2d centerWC = getInverseViewTransform().transform(center);
		double newZoomFactor = k * this.getZoom();
		setView(centerWC, newZoomFactor, this.getRotation());
	}
	// Splittable Views -------------------------------------------------------
	private void unsplit()
	{
		Component me = getPanel();
		if (me.getParent() instanceof MySplitPane)
		{
			// The pane holds exactly this view and its sibling. Both are taken out so that the
			// sibling can be put straight into the grandparent in place of the pane.
			JSplitPane pane = (JSplitPane) me.getParent();
			JSplitPane p = (JSplitPane) pane.getParent();
			int loc = p.getDividerLocation(); // remove and add lose it
			Component l = pane.getLeftComponent();
			Component r = pane.getRightComponent();
			pane.remove(l);
			pane.remove(r);
			DraftWindow wnd = (DraftWindow) getWindow();
			// The view is disconnected from the window before its tree node is deleted.
			wnd.removeView(this); // disconnect the view
			//
			// Now assemble everything again
			//
			p.remove(pane);
			p.add(me == l ? r : l);
			p.setDividerLocation(loc);
			p.validate();
			
			this.splitTreeNode.delete();
		}
	}
	/**
	 * Split this DraftView
	 * 
	 * @param horizontal
	 *            horizontal split?
	 * @param pos
	 *            divider location, or 0 to split in the middle
	 * @return the split tree node
	 */
	public SplitTreeNode split(boolean horizontal, int pos)
	{
		// The new node becomes the parent of this view's node. The new view is built with this
		// node as its parent, which makes it the second child, and it receives a copy of this
		// view's position.
		SplitTreeNode stn = new SplitTreeNode(horizontal, splitTreeNode);
		
		// Adding node to the tree node of original view
		stn.add(splitTreeNode);
		// Create a new view, associating with the node
		DraftView newView = new DraftView(stn, document, window,
					coordinateDisplay, viewPos);
		if (stn.getLeft() == null)
		{
			System.out.println("OUTCH1"); // Panic
		}
		if (stn.getRight() == null)
		{
			System.out.println("OUTCH2"); // Panic
		}
		Component myComponent = this.getPanel();
		JSplitPane p = (JSplitPane) myComponent.getParent();
		int loc = p.getDividerLocation(); // remove and add lose it
		p.remove(myComponent); // Remove this component
		
		// Create the new view and show it as the second component in a split
		// pane
		JComponent tmp = newView.getPanel();
		MySplitPane pane = new MySplitPane(horizontal ? JSplitPane.HORIZONTAL_SPLIT
					: JSplitPane.VERTICAL_SPLIT, myComponent, tmp);
		
		Dimension sz = myComponent.getSize();
		// By default the divider is put halfway across the current size. A positive pos overrides
		// this so that an earlier layout can be restored.
		int d = horizontal ? sz.width / 2 : sz.height / 2;
		//
		// Whenever splitting with a pos> 0 we are about to unsplit a previous
		// split. The position information for this split is somewhere inside
		// the bounds of the component that will split into new components.
		//
		pane.setDividerLocation(pos > 0 ? pos : d);
		pane.setDividerSize(8);
		
		p.add(pane);
		p.setDividerLocation(loc);
		p.validate();
		return stn;
	}
	
	private JComponent panel;
	
	public JComponent getPanel()
	{
		return panel;
	}

	/**
	 * A test routine to find out why keyboard accelerators fail to fire.
	 */
	private void testFocusBehaviour()
	{
		Action a = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("GOT IT!");
			}
		};
		KeyStroke keyStroke = KeyStroke.getKeyStroke("Q");
		InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(keyStroke, a);
		ActionMap actionMap = getActionMap();
		actionMap.put(a, a);
	}
	
	public Color getViewBackground()
	{
		return ColoredImage.getBackground();
	}
	
	/*
	 * ----------------------------------------------------------------------------
	 * This Inner class is used to manage the quick zoom.
	 * All the editing is done in nested events.
	 * 
	 * Nested event means the event is started by the user on top of the active
	 * view.
	 * (Note: no modal dialog is used for this)
	 * The event completes as soon as the user lets the button go up.
	 * During this phase of zooming/panning all original actions are
	 * disabled.
	 * 
	 * FIXME: 1. When the user presses the shift button in the middle of a drag
	 * the program gets confused since the event that started
	 * the zoom action (mouse pressed etc) is in a modal phase. 
	 * 2. As soon as the user looses focus while the
	 * button is down the event never completes. Well it needs to implement the
	 * layer protocol which involves trapping and disposal mechanism.
	 * That's something that needs to be revisited anyway.
	 */
	class QuickZoom implements MouseListener, MouseMotionListener,
													MouseWheelListener
	{
		private boolean zoomIn = false;
		
		private Point m_Anchor = new Point();
		private Point m_LastPoint = new Point();
		private Point m_Corner = new Point();
		private Robot m_Robot;
		
		/** When pan mode is true the document view is moved  */
		private boolean m_PanMode;

		/** When zoom mode is true the document reacts appropiatley */
		private boolean m_ZoomMode;
		
		private Rectangle2D.Double selectionBox = new Rectangle2D.Double();
		
		public QuickZoom()
		{
			/*
			 * create a robot instance for later use.
			 */
			try
			{
				// The setting is read only once here. Changing it later does not affect views that
				// already exist.
				if(ConfigParameters.m_CenterOnScrollWheel.booleanValue())
				    m_Robot = new Robot();
			}
			catch (AWTException e)
			{
				e.printStackTrace();
			}
		}
		public void paint(Graphics2D g, DocumentView v)
		{
			LineStyle.setBoxBorderPen(g);
			if (selectionBox != null) g.draw(selectionBox);
		}
		
		public void resetQuickZoom()
		{
			m_Anchor = null;
			m_Corner = null;
			m_PanMode = false;
			m_ZoomMode = false;
			m_LastPoint = null;
			selectionBox = null;
		}

		public void mouseEntered(MouseEvent e)
		{
		}
		
		public void mouseExited(MouseEvent e)
		{
		}
		
		public void mouseMoved(MouseEvent e)
		{
		}
		
		public void mouseClicked(MouseEvent e)
		{
		}
		
		public void mousePressed(MouseEvent e)
		{
			// Every press clears the previous quick zoom state. A press that starts neither mode
			// leaves the box null, so paint draws nothing.
			resetQuickZoom();
			/*
			 * The middle button only starts a quick zoom or pan
			 * while ALT is not held down.
			 */
			boolean altDown = ((e.getModifiersEx() & 
										InputEvent.ALT_DOWN_MASK) != 0);
			
			if(SwingUtilities.isMiddleMouseButton(e) 
						&& (! altDown)
							)
			{
				if (e.isShiftDown())
				{
					m_PanMode = true;
					m_LastPoint = e.getPoint();
				} else
				{
					m_ZoomMode = true;
					m_Corner = m_Anchor = e.getPoint();
				}
			}
		}
		
		private boolean centerMouse()
		{
			// No robot is created unless centring on the scroll wheel was enabled when this view
			// was built. In that case nothing is warped and false is returned.
			if(m_Robot == null) return false;
			Point XY = getLocationOnScreen();
			m_Robot.mouseMove(XY.x+DraftView.this.getWidth()/2, XY.y+DraftView.this.getHeight()/2);
			return true;
		}
		
		public void mouseReleased(MouseEvent e)
		{
			if (m_ZoomMode && m_Anchor != null && m_Corner != null)
			{
				DraftView v = (DraftView) e.getSource();
				Point2d t = v.viewToWorld(m_Anchor);
				Point2d c = v.viewToWorld(m_Corner);
				double xSize = Math.abs(m_Anchor.x - m_Corner.x);
				double ySize = Math.abs(m_Anchor.y - m_Corner.y);
				double k = 1;
				// A small zoom rectangle only recenters the view without zooming.
 			    if(xSize > 32 && ySize > 32)
 			    {
	                double k1 = ((double) v.getWidth() + ZOOM_HEAD_ROOM) / xSize;
	                double k2 = ((double) v.getHeight() + ZOOM_HEAD_ROOM) / ySize;
	                k = k1 < k2 ? k1 : k2;
	                // For example, a 790×590 view with a 100×100 pixel box gives k1 = 8 and k2 =
	                // 6, so k = 6. The factor is capped at 50 no matter how small the box is.
	                if (k > 50)
	                {
	                    k = 50;
	                }
 			    }
 			    else
 			    {
 			    	centerMouse();
 			    }
				v.setView(new Point2d((t.x + c.x) / 2, (t.y + c.y) / 2), k * v.getZoom(),
								v.getRotation());
			}
			resetQuickZoom();
		}
		
		public void mouseDragged(MouseEvent e)
		{
			//
			// Scroll mode
			//
			if (m_PanMode)
			{
				if (m_LastPoint != null)
				{
					DraftView v = (DraftView) e.getSource();
					Point2d t1 = v.viewToWorld(m_LastPoint);
					Point2d t2 = v.viewToWorld(e.getPoint());
					// The centre moves by the document-space distance between the previous and the
					// current pointer position. The document therefore follows the pointer.
					v.setView(v.getCenter().add(t1.substract(t2)), v.getZoom(), v
									.getRotation());
				}
				m_LastPoint = e.getPoint();
			}
			//
			// Zoom mode
			//
			if (m_ZoomMode && m_Corner != null && m_Anchor != null)
			{
				DocumentView v = (DocumentView) e.getSource();
				m_Corner = e.getPoint();
				int w = m_Corner.x - m_Anchor.x;
				int h = m_Corner.y - m_Anchor.y;
				int x = m_Anchor.x;
				int y = m_Anchor.y;
				// The box is normalised so that dragging up or to the left still gives a positive
				// width and height.
				if (w < 0)
				{
					x = m_Corner.x;
					w = -w;
				}
				if (h < 0)
				{
					y = m_Corner.y;
					h = -h;
				}
				selectionBox = new Rectangle2D.Double(x, y, w, h);
				updateFeedback();
			}
		}
		
		/*
		 * Panning and zooming using the scroll-wheel is done here.
		 */
		public void mouseWheelMoved(MouseWheelEvent e)
		{
			if(ConfigParameters.m_IgnoreMouseWheel.booleanValue() == true) return;
			
			int w = e.getWheelRotation();
			if(ConfigParameters.m_MouseWheelZoomReversed.booleanValue() == true) 
				w = -w;
			 
			// This factor is the eighth root of 2, about 1.0905. Eight wheel notches therefore
			// double or halve the zoom. Only the sign of the rotation is used, not how many
			// notches it reports.
			final double s = Math.sqrt(Math.sqrt(Math.sqrt(2)));
			// When the pointer can be warped, the point under the mouse becomes the new centre and
			// the pointer is moved onto it. The zoom then happens around the spot the user pointed
			// at.
			Point2d t1 = getCenter();
			//
			// If the centerMouse() method succeeds we can use it 
			// to define a new world center.
			// If it fails we go with the current center
			//
			if(centerMouse()) 			
				t1 = ((DraftView) e.getSource()).viewToWorld(e.getPoint());

			// A zero rotation still goes through setView and records an undo step, even though
			// only the centre may have moved.
			if(w==0)
				setView(t1, getZoom(), getRotation());
			  
			if(w<0)
				setView(t1, getZoom()/s, getRotation());
			  
			if(w>0)
				setView(t1, getZoom() * s, getRotation());
			  
		}
	}
}
