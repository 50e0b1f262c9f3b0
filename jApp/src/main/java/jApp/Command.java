/*
 * Defines a command that acts as a Swing action and as a mouse and key listener, tied to one
 * document of type T. Triggering the action passes the command to the document's selectCommand.
 * Its input handlers and lifecycle hooks do nothing here and are there for subclasses to fill.
 * Feedback updates, ending the command and running tasks are all passed on to the document. A
 * recorded last view lets resume put the command's cursor back.
 */
package jApp;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class Command<T extends Document> extends AbstractAction implements MouseListener, MouseMotionListener, KeyListener
{
	public void suspend()
	{
		// ???? call this if you lose focus !
	}
	public void resume()
	{
		// When no view has been recorded, resume does nothing.
		if ( m_LastView != null ) {
			setCursor( m_LastView );
		}
		// ???? call this if you get focus !
	}
	public Command( T document )
	{
		super();
		this.m_Document = document;
	}
	public Command( T document, String name, Icon icon )
	{
		super( name, icon );
		this.m_Document = document;
	}
	public Command( T document, Icon icon )
	{
		super( null, icon );
		this.m_Document = document;
	}
	public Command( T document, String name )
	{
		super( name );
		this.m_Document = document;
	}
	public void actionPerformed( ActionEvent e )
	{
		// Passes this command to the document; what selection does is up to the document.
		m_Document.selectCommand( this );
	}
	public void keyReleased( KeyEvent e )
	{
	}
	public void keyPressed( KeyEvent e )
	{
	}
	public void keyTyped( KeyEvent e )
	{
	}
	public void updateFeedback()
	{
		m_Document.updateFeedback();
	}
	/**
	 * Sets the default cursor; a subclass overrides this to show its own cursor, which resume then
	 * reapplies.
	 */
	public void setCursor( DocumentView view )
	{
		view.setCursor( Cursor.getDefaultCursor() );
	}
	long t0 = System.currentTimeMillis();
	public void paint( Graphics2D g, DocumentView view )
	{
		// measures the time elapsed since the previous paint
		long t1 = System.currentTimeMillis();
		long dt = t1 - t0;
		// Moves t0 forward to t1 so the next paint measures from this one; for example, t0=1000
		// and t1=1016 give dt=16, and t0 becomes 1016.
		t0 += dt;
	}
	public void endThis()
	{
		m_Document.endCommand();
	}
	public void terminate()
	{
	}
	public T getDocument()
	{
		return m_Document;
	}
	public void init()
	{
	}
	public void mouseClicked( MouseEvent e )
	{
	}
	public void mouseEntered( MouseEvent e )
	{
	}
	public void mouseExited( MouseEvent e )
	{
	}
	public void mouseDragged( MouseEvent e )
	{
	}
	public void mouseMoved( MouseEvent e )
	{
	}
	public void mousePressed( MouseEvent e )
	{
	}
	public void mouseReleased( MouseEvent e )
	{
	}
	public void execute( UndoableTask task )
	{
		m_Document.execute( task );
	}
	protected T				m_Document;
	/**
	 * Read by resume and getView; while it is null, getView returns null.
	 */
	DocumentView			m_LastView;
	protected void addItemsToRightClick( Document document, JPopupMenu popupMenu )
	{
	}
	public DocumentView getView()
	{
		return m_LastView;
	}
}
