/*
 * Turns a button into a selector among several actions. Holding it down for 300 ms, or releasing
 * it with a popup trigger or Control held, opens a popup menu with a row of toggle buttons, one
 * per added action. The first action added becomes the button's own action, and picking any entry
 * in the popup makes that action the button's action and hides the popup. The timer, popup and
 * button row are shared by the mouse listener and add.
 */
package tallaVan;

import jApp.PartFactory;

import tallaVan.icons.Icons;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.Timer;

public class ActionPopup
{
	/*~ Data Members
	*/
	private AbstractButton invoker;
	private JPopupMenu popup;
	private JPanel box;
	private boolean first = true;

	/*~ void showPopup()
	*/
	private void showPopup()
	{
		// Opens at the invoker's right edge, halfway down, and only if it is not already showing.
		if ( !popup.isVisible() )
			popup.show( invoker, invoker.getSize().width, invoker.getSize().height / 2 );
	}

	/**
	 * A Swing Timer repeats by default, so the handler stops it to fire once; a release before 300
	 * ms stops it first and nothing opens.
	 */
	final Timer timer = new Timer( 300, new ActionListener()
	{
		public void actionPerformed( ActionEvent e )
		{
			timer.stop();
			showPopup();
		}
	} );

	private static ImageIcon tinyTriangle = new ImageIcon( Icons.clss.getResource( "tinytria.gif" ) );


  	/*~ ActionPopup( AbstractButton invoker )
	*/
	public ActionPopup( AbstractButton invoker )
	{
		this.invoker = invoker;
		box = PartFactory.createHorizontalBox();
		popup = new JPopupMenu();
		popup.add( box );

		invoker.addMouseListener( new MouseAdapter()
		{
			public void mousePressed( MouseEvent e )
			{
				timer.start();
			}

			public void mouseReleased( MouseEvent e )
			{
				timer.stop();

				if ( e.isPopupTrigger() || e.isControlDown() )
				{
					if ( !popup.isVisible() )
						showPopup();
					else
						popup.setVisible( false );
				}
			}
		} );
	}

	/*	Draws the small triangle over the action's icon.
	*/
	private static void modifyIcon( AbstractAction action )
	{
		ImageIcon icon = (ImageIcon) action.getValue( Action.SMALL_ICON );
		// A four-byte ABGR image keeps the alpha of both pictures; the triangle is drawn last at
		// the top-left corner so it lies over the icon.
		BufferedImage newIcon = new BufferedImage( icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR );

		Graphics gr = newIcon.getGraphics();
		gr.drawImage( icon.getImage(), 0, 0, null );
		gr.drawImage( tinyTriangle.getImage(), 0, 0, null );

		icon.setImage( newIcon );
		action.putValue( Action.SMALL_ICON, icon );
	}


  	/*~ void add( final AbstractAction action )
	*/
	public void add( final AbstractAction action )
	{
		if ( first )
		{
			invoker.setAction( action );
			first = false;
		}

		JToggleButton tmp = new MyButton();
		tmp.setAction( action );
		tmp.addActionListener( new AbstractAction()
		{
			public void actionPerformed( ActionEvent e )
			{
				invoker.setAction( action );
				popup.setVisible( false );
			}
		}
		);

		tmp.setMargin( new Insets( 0, 0, 0, 0 ) );
		box.add( tmp );
	}
}
