package tallaVan.commands;

import jApp.DocumentView;
import jApp.HitDetector;
import jApp.Rectangle2d;
import jApp.utils.GlobalEventHook;

import tallaVan.DraftCommand;
import tallaVan.RenderContext;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.tallaVanDocument;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

/**
	Commands that require a mouse pick receive from this class
 */
public abstract class PickShapesCommand extends DraftCommand
{
	private	HitDetector			m_HitTes;
	private	Graphics2D			m_PickGraphics;
	private Layer				m_PickInLayer;
	private Rectangle2d			m_PickArea;
	private DraftShape			m_ShapeUnderCursor;
	protected int				m_PickCount;
	private LinkedList<DraftShape>		m_PickedShapes;

//##############################
	
	public PickShapesCommand(tallaVanDocument doc, String commandName, String iconName)
	{
		super(doc, commandName, iconName);
	}



	@Override
	public	void	clearFeedback()
	{
		super.clearFeedback();
		m_ShapeUnderCursor = null;
	}


	@Override
	public void	init()
	{
		super.init();

		clearFeedback();
		// The tab cycle count starts again from the first candidate each time the command begins.
		m_PickCount = 0; // restart tab presses
	}


	/**
	 * @see tallaVan.DraftCommand#paint2(Graphics2D, DocumentView)
	 * 
	 * Highlight the shape which pickShapes() last picked
	 */
	@Override
	public void paint2(Graphics2D g, DocumentView v)
	{
		super.paint2(g, v);

		if(m_ShapeUnderCursor !=  null)
			m_ShapeUnderCursor.paint(g, RenderContext.AS_HILITED, null);
	}





	/**
	 * Discard the current pick feedback
	 */
	protected void	rejectPick()
    {
		clearFeedback();
    }




	/**
	 * @return the hit detector which is correct to locate the shape in the current snap radius
	 */
	protected HitDetector getHitDetector()
	{
		return m_HitTes;
	}
	
	
	/**
		Return a shape obeject that is exactly at the picked point, or null. If there are more
		than one shape at that same point, then tabPressed() causes this method to return
		successive objects in screen order. 
	 */
	protected	DraftShape pickShapes(MouseEvent event)
	{
		// A fixed depth of 3 is used for both the pick extents and the hit test.
		int snapDepth = 3;
		
		DocumentView view = (DocumentView) event.getSource();
		
		m_PickArea = getPickExtents(view, event.getPoint(), snapDepth);
		m_HitTes =  view.getHitTest(event.getPoint(), snapDepth);
		m_PickGraphics = m_HitTes.getGraphics();
		//------
		
		m_PickedShapes = new LinkedList<DraftShape>();
		doPickTesting(m_PickedShapes);
	
		// m_PickCount modulo the list size cycles through the candidates. Example: 3 hits after 4
		// tab presses selects index 1.
		DraftShape next = m_PickedShapes.isEmpty() ? null : m_PickedShapes.get(m_PickCount % m_PickedShapes.size());

		if(next != m_ShapeUnderCursor)
		{
			// need to clear old or draw on top
			m_ShapeUnderCursor = next;
		}

		return m_ShapeUnderCursor;
	}


	/**
		Return the last list of pickable items, as found
		by pickShapes()
	 */
	protected	LinkedList<DraftShape>	getPickList()
	{
		return m_PickedShapes;
	}


	/**
		Override to allow the next sucessive pickable object on tab press
	 */
	@Override
	protected void tabPressed() 
	{
		m_PickCount++;
		
		// A synthetic mouse event re-runs the pick at the same spot, so the next candidate is
		// highlighted without moving the mouse.
		GlobalEventHook.postMouseNotMovedEvent();
	}


	private void doPickTesting(final LinkedList<DraftShape> pickList)
	{
		PickIterator pickIt = new PickIterator(m_Document, m_Document.m_SnapGroupMode.intValue())
		{
			@Override
			public boolean isPickable(Layer layer)	{ return layer.isSnappable(); }
		};
		

		for(DraftShape shape : pickIt)
		{
			// The cheap extents check filters shapes before the costlier render-based hit test.
			if(shape.intersectsExtents(m_PickArea))
			{
				// The hit detector learns of a hit only by having the shape drawn into its
				// graphics.
				shape.paint(m_PickGraphics, RenderContext.AS_NORMAL, null); // just render it to the graphics context (so the hit test can be made)
	
				// At most 5 shapes are kept. addFirst puts later-drawn shapes, which appear on
				// top, first in the list.
				if(m_HitTes.hitDetected() && shape != null && pickList.size() < 5)
					pickList.addFirst(shape);
			}
		}
	}
}
