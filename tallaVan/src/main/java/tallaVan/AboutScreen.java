/*
 * Builds an about window as a tabbed frame whose first tab shows the splash pane centred in a
 * horizontal box around a vertical box. addPage appends further tabs, each a read-only HTML text
 * pane inside a scroll pane.
 */
package tallaVan;

import jApp.Application;
import jApp.PartFactory;
import jApp.SplashScreen;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

public class AboutScreen
	extends JFrame
{
	private JTabbedPane tabs = new JTabbedPane();

	public void addPage( String title, String html )
	{
		JTextPane pane = new JTextPane();
		pane.setEditable( false );

		pane.setContentType( "text/html" );
		pane.setText( html );
		pane.setCaretPosition( 0 ); // show the page from its start, not scrolled to the caret at its end

		tabs.addTab( title, new JScrollPane( pane ) );
	}


	public AboutScreen( ImageIcon icon, String text, int footHeight, int gap )
	{
		JComponent splashPane = SplashScreen.createSplashPane( icon, text, footHeight, gap );

		JPanel vertPanel = PartFactory.createVerticalBox();
		JPanel horizPanel = PartFactory.createHorizontalBox();

		// Glue on both sides here, and above and below at 46, centres the splash pane when the tab
		// is larger than it.
		horizPanel.add( Box.createGlue() );
		horizPanel.add( vertPanel );
		horizPanel.add( Box.createGlue() );

		vertPanel.add( Box.createGlue() );
		vertPanel.add( splashPane );
		vertPanel.add( Box.createGlue() );

		tabs.addTab( Application.I18N( "TALLAVAN_ABOUT" ), horizPanel );

		getContentPane().add( tabs );
		// Sizes the frame to the tabs present now; pages added later by addPage do not re-pack it.
		pack();

		Application.centerWindow( this );
	}
}
