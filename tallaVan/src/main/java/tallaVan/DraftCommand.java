/*
 * Base for drawing commands built on the document's rule solver. While the solver's select action
 * is the active rule set, mouse events go to the SelectionCommand superclass; otherwise they pass
 * through onHandleMouse to the handleMouse hook and a feedback refresh. A Ctrl or Meta press with
 * no handle under the cursor sets the solver's last point instead. Press state is held in static
 * fields common to every instance, and addArg keeps at most one tentative argument per command in
 * the solver.
 */
package tallaVan;

import jApp.Command;
import jApp.DocumentView;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.utils.GlobalEventHook;

import tallaVan.commands.SelectionCommand;
import tallaVan.icons.Icons;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

/**
 * Base class for 2D drawing Commands.
 */
public abstract class DraftCommand extends SelectionCommand
{
	protected DraftRuleSolver m_Solver;
	protected DraftArgument m_TentativeArg;
	/**
	 * The press held until the pointer passes the drag threshold, then replayed once as a
	 * non-moving event; null when there is nothing to replay.
	 */
	protected static MouseEvent m_InitialMouseEvent;
	protected static boolean m_MousePressed;
	protected String m_TooltipText;
	protected tallaVanDocument m_Document;

	/**
	 * Set by actionPerformed to the command that was current when a different one was activated,
	 * together with the event time.
	 */
	public static Command m_LatestCommand;
	public static long m_LatestTime;
	private boolean m_WasSetLastPointMode;
	private int m_Modifiers;
	private Point m_MouseDownPoint;

	public abstract String getGuideText();

	public abstract int getArgType();

	public DraftCommand(tallaVanDocument document, String name, String iconRadix)
	{
		// A null iconRadix gives a command with no icon and no tool tip.
		super(document, name, iconRadix == null ? null : new ImageIcon(Icons.clss.getResource(iconRadix + ".gif")));
		m_Document = document;
		m_Solver = (m_Document).m_RuleSolver;
		if (iconRadix != null)
			m_TooltipText = ToolTips.getToolTip(iconRadix);
	}

	public void init()
	{
		super.init();
		m_InitialMouseEvent = null;
		m_MousePressed = false;
		m_TentativeArg = null;
		m_MouseDownPoint = null;
        // Press state is reset before the doOnAction hook runs, and the solver refocuses last.
        doOnAction();
        m_Solver.refocus();
	}


    public void doOnAction()
    {}

	public void mouseMoved(MouseEvent e)
	{
		// register last modifiers
		m_Modifiers = e.getModifiersEx();

		// is LastPoint set being performed?
		if (inSetLastPointMode(e))
		{
			onHandleMouse(e, true);
			m_WasSetLastPointMode = true;
		}
		else
		{
			// Leaving set-last-point mode redraws feedback once from the current state.
			if (m_WasSetLastPointMode)
			{
				clearFeedback();
				updateFeedback();
			}
			m_WasSetLastPointMode = false;
		}

		if (inSelectMode())
			super.mouseMoved(e);
		else
			onHandleMouse(e, true);
	}


	public void mouseDragged(MouseEvent e)
	{ // register last modifiers
		m_Modifiers = e.getModifiersEx();

		if (inSelectMode())
			super.mouseDragged(e);
		else
		{
			// moved enough?
			if (movedEnough(e))
			{
				m_MousePressed = true;
				// Example: press at (10, 10), drag to (14, 16); dy = 6 exceeds 5, so the stored
				// press is handled as a non-moving event before this drag.
				if (m_InitialMouseEvent != null)
					onHandleMouse(m_InitialMouseEvent, false);
				m_InitialMouseEvent = null;
			}
			onHandleMouse(e, true);
		}
	}

	public void setCursor(DocumentView view)
	{
		if (inSelectMode())
			super.setCursor(view);
		else
		{
			// custom cursor for active action
			RuleSet actionSet = m_Document.m_RuleSolver.getActiveRuleSet();
			// A rule set may set its own cursor and return true; otherwise, or with no active rule
			// set, the crosshair is used.
			if (actionSet == null || !actionSet.setCursor(view))
				view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		}
	}

	protected Point2d snapIt(Point2d worldPoint, MouseEvent e, ColoredImage[] snapIcons)
	{
		// Snap tolerance is 32 pixels in world units: at zoom 2 that is 16. The event source must
		// be a DraftView.
		return snapIt(worldPoint, (32.0 / ((DraftView)e.getSource()).getZoom()), e, snapIcons);
	}

	protected Point2d snapIt(Point2d worldPoint, double nSize, MouseEvent e, ColoredImage[] snapIcons)
	{
		return worldPoint;
	}

	private boolean inSetLastPointMode(MouseEvent e)
	{
		return e.isControlDown() || e.isMetaDown();
	}

	public void mousePressed(MouseEvent e)
	{
		// register last modifiers
		m_Modifiers = e.getModifiersEx();

		// is LastPoint set being performed?
		if (inSetLastPointMode(e))
			if (pickHandles(e.getPoint(), getView()) == null)
			{
				Point2d worldPoint = snapIt(toWorldPoint(e), e, new ColoredImage[1]);
				worldPoint = m_Solver.applyLockXY(e, worldPoint);
				m_Solver.setLastPoint(worldPoint);
				return; // not delegated
			}

		m_MousePressed = true;

		// register initial event for case if drag has started after a single click
		m_InitialMouseEvent = e;
		// Kept so movedEnough measures from here and a later drag can replay this press.
		m_MouseDownPoint = e.getPoint();

		// check if currently in select mode
		if (inSelectMode())
			super.mousePressed(e);
		else
			onHandleMouse(e, true);
	}

	/**
	 * After release handling, a move is replayed so the feedback shows the hover state at once.
	 * The release may have switched commands, so the move goes to the one now current. The press
	 * state is cleared in both modes.
	 */
	public void mouseReleased(MouseEvent e)
	{
		m_Modifiers = e.getModifiersEx();
		if (inSelectMode())
			super.mouseReleased(e);
		else
		{
			onMouseReleased(e);
			m_Document.getCommand().mouseMoved(e);
		}
		m_InitialMouseEvent = null;
		m_MousePressed = false;
	}

	public void paint(Graphics2D g, DocumentView view)
	{
		super.paint(g, view);
	}

	public void actionPerformed(ActionEvent e)
	{
		Command currCommand = (m_Document).getCommand();
		if (currCommand != this)
		{
			// Recorded only when switching from a different command, so re-triggering the current
			// one keeps the earlier record.
			m_LatestCommand = currCommand;
			m_LatestTime = e.getWhen();
		}
		super.actionPerformed(e);
	}

	public void keyPressed(KeyEvent e)
	{
		super.keyPressed(e);
		if (e.getKeyCode() == KeyEvent.VK_TAB)
			tabPressed();
	}

	protected void tabPressed()
	{
	}

	public String getToolTipText()
	{
		return m_TooltipText;
	}

	private boolean movedEnough(MouseEvent e)
	{
		Point p0;
		// A drag with no recorded press adopts its own point as origin, so that first check
		// returns false.
		if (m_MouseDownPoint == null)
			m_MouseDownPoint = e.getPoint();
		p0 = m_MouseDownPoint;
		// Moving more than 5 pixels on either axis counts; diagonal distance is not used.
		return Math.abs(p0.getX() - e.getX()) > 5.0 ||
			Math.abs(p0.getY() - e.getY()) > 5.0;
	}

	protected void onMouseReleased(MouseEvent e)
	{
		// A release with no recorded press or drag is not handled.
		if (m_MousePressed)
			onHandleMouse(e, false);
	}

	protected Rectangle2d getPickExtents(DocumentView view, Point2D p, int pixelTolerance)
	{
		// find extent for given pixels
		Transform2d invViewTransf = view.getInverseViewTransform2();
		Point2d worldPoint = invViewTransf.transform(new Point2d(p));
		// World length of a pixelTolerance step along screen x, used as half the side of a square.
		// Example: at 0.5 world units per pixel and tolerance 4, dx = 2 and the box spans x - 2 to
		// x + 2 and y - 2 to y + 2.
		double dx = worldPoint.substract(invViewTransf.transform(new Point2d(p).add(new Point2d(pixelTolerance, 0)))).length();
		Point2d p1 = new Point2d(worldPoint.x - dx, worldPoint.y - dx);
		Point2d p2 = new Point2d(worldPoint.x + dx, worldPoint.y + dx);
		return new Rectangle2d(p1, p2);
	}

	protected Point2d toWorldPoint(MouseEvent e)
	{
		DraftView view = (DraftView)e.getSource();
		Point2d scrPt = view.viewToWorld(e.getPoint());
		return new Point2d(scrPt);
	}

	private void onHandleMouse(MouseEvent e, boolean isMoving)
	{
		// must be left or none
		if (e.getButton() == MouseEvent.NOBUTTON || e.getButton() == MouseEvent.BUTTON1)
		{
			handleMouse(e, isMoving);
			updateFeedback();
		}
	}

	protected void handleMouse(MouseEvent e, boolean isMoving)
	{
	}


	protected void addArg(DraftArgument arg)
	{
		// The previous tentative argument is withdrawn first, keeping at most one from this
		// command in the solver.
		removeTentativeArg();
		if (arg.isTentative())
			m_TentativeArg = arg;
		m_Solver.addArg(arg);
	}

	protected void removeTentativeArg()
	{
		if (m_TentativeArg != null && m_Solver != null)
			m_Solver.removeActualArg(m_TentativeArg);
		m_TentativeArg = null;
	}

	/**
	 * Leaving the command withdraws its tentative argument, so it cannot turn firm under the next
	 * command.
	 */
	public void terminate()
	{
		super.terminate();
		cleanup();
	}

	public void cleanup()
	{
		if (m_TentativeArg == null)
			return;
		// Removal is bracketed by begin and end change calls on the solver; with no tentative
		// argument nothing is bracketed.
		m_Solver.beginChangeArguments();
		removeTentativeArg();
		m_Solver.endChangeArguments();
	}

	
	public static boolean isAltDown()
	{
		// Reads the last input event seen by GlobalEventHook, so it can be called outside an event
		// handler.
		return GlobalEventHook.getLastInputEvent().isAltDown();
	}

	public static boolean isShiftDown()
	{
		return GlobalEventHook.getLastInputEvent().isShiftDown();
	}

	private boolean inSelectMode()
	{
		// check if currently in select mode
		RuleSet ruleSet = m_Document.m_RuleSolver.getActiveRuleSet();
		// Identity comparison: select mode means the solver's select action is the active rule
		// set.
		return ruleSet == (m_Document).m_RuleSolver.m_SelectAction;
	}

	public void clearFeedback()
	{
	}

	public void clearMousePressedStatus()
	{
		m_InitialMouseEvent = null;
		m_MousePressed = false;
	}

	protected void dragStart(MouseEvent e)
	{
		// Dropping the stored press keeps it from being replayed once the drag runs through the
		// superclass.
		m_InitialMouseEvent = null;
		super.dragStart(e);
	}



}
