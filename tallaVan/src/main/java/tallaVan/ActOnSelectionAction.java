package tallaVan;

import jApp.Document;
import jApp.Selection;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base for actions that follow the document's selection. After each selection change, the action
 * is enabled only while the selection is non-empty.
 */
abstract class ActOnSelectionAction
	extends DraftAction
	implements ChangeListener
{
	/*~ Data Members
	*/
	private Selection	selection;


  	/*~ ActOnSelectionAction( String name, String desc, Document doc, KeyStroke k )
	*/
	public ActOnSelectionAction( String name, String desc, Document doc, KeyStroke k )
	{
		super( name, desc, null );

		selection = doc.getSelection();
		selection.addChangeListener( this );

		// With a null keystroke, no accelerator is set.
		if ( k != null )
			putValue( Action.ACCELERATOR_KEY, k );
	}


  	/*~ ActOnSelectionAction( String name, String desc, Document doc )
	*/
	public ActOnSelectionAction( String name, String desc, Document doc )
	{
		this( name, desc, doc, null );
	}


  	/*~ void stateChanged( ChangeEvent e )
	*/
	public void stateChanged( ChangeEvent e )
	{
		setEnabled( !selection.isEmpty() );
	}
}
