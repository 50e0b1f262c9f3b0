/*
 * Base class for snap commands. Each mouse event is turned into a world point, adjusted by the
 * subclass's snapIt hook (which can also choose an icon), limited by the XY lock, and added to the
 * solver as a DraftArgument. The last snapped point is kept so paint2 can draw the chosen icon
 * there.
 */
package tallaVan.commands;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.DraftArgument;
import tallaVan.icons.Icons;
import tallaVan.tallaVanDocument;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

public abstract class SnapCommand extends PickShapesCommand
{
	public static ColoredImage m_DefaultSnapIcon = new ColoredImage(Icons.class.getResourceAsStream("snap2.gif"));
	public static ColoredImage m_SnapIconI = new ColoredImage(Icons.class.getResourceAsStream("snapI.gif"));
	public static ColoredImage m_SnapIconV = new ColoredImage(Icons.class.getResourceAsStream("snapV.gif"));
	public static ColoredImage m_SnapIconA = new ColoredImage(Icons.class.getResourceAsStream("snapA.gif"));
	public static ColoredImage m_SnapIconC = new ColoredImage(Icons.class.getResourceAsStream("snapC.gif"));
	public static ColoredImage m_SnapIconQ = new ColoredImage(Icons.class.getResourceAsStream("snapQ.gif"));
	public static ColoredImage m_SnapIconM = new ColoredImage(Icons.class.getResourceAsStream("snapM.gif"));

	
	protected Point2d snapPoint;
	ColoredImage m_SnapIcon = m_DefaultSnapIcon;
	
	/**
	 * Only clears and repaints when a snap point is currently shown.
	 */
	public void clearFeedback() 
	{
		super.clearFeedback();

		if (snapPoint != null)
		{
			snapPoint = null;
			updateFeedback();
		}
	}
	
	public void init() 
	{
		super.init();
		snapPoint = null;
	}
	
	/**
	 * The plain world point with the XY lock applied and no snapping.
	 */
	protected Point2d defaultPoint(MouseEvent e)
	{
		Point2d p = toWorldPoint(e);
		return m_Solver.applyLockXY(e, p);
	}
	
	protected void handleMouse(MouseEvent e, boolean final_)
	{
		// Every argument change made by this method sits between begin and end change calls on the
		// solver.
		m_Solver.beginChangeArguments();
		
		Point2d pt = toWorldPoint(e);

		// A one-slot out parameter, so snapIt can return an icon along with the point. It starts
		// as the default icon.
		ColoredImage [] result = new ColoredImage[] { m_DefaultSnapIcon };
		
		pt = snapIt(pt, e, result);
		
		m_SnapIcon = result[0];

		pt = m_Solver.applyLockXY(e, pt);
		snapPoint = pt;
		
		// The argument type 1 matches the value returned by getArgType.
		addArg(new DraftArgument("", this, 1, pt, e.getModifiers(), final_));

		if (!final_)
		{
			clearFeedback();
		}

		m_Solver.endChangeArguments();
	}

	public SnapCommand(tallaVanDocument doc, String title, String iconName)
	{
		super(doc, title, iconName);
	}

	
	public int getArgType()
	{
		return 1;
	}


	public void paint2(Graphics2D g, DocumentView view)
	{
		super.paint2(g, view);
		if (view.hasMouse() && snapPoint != null)
		{
			// The negative half-width and half-height offsets center the icon on the snap point.
			// It is drawn only while the view has the mouse.
			DocumentView.paintIcon(g, view, snapPoint, m_SnapIcon.getImage(), -m_SnapIcon.getImage().getWidth()/2, -m_SnapIcon.getImage().getHeight()/2);
		}
	}

	
}
