package tallaVan;

import jApp.Application;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Creates a window displaying the Java Console. All
 * calls to System.out and System.err will be redirected
 * to this window.
 *
 */
public class JavaConsole {
	/**
	 * The maximum number of characters allowed in the buffer.
	 * Default value is 100000.
	 */
	private static int m_OutputBufferLimit = 100000;

	/**
	 * The parent window
	 */
	private static JFrame m_ConsoleWindow;
	/**
	 * The <code>JTextPane</code> is the component used for
	 * the console interface
	 */
	private static JTextPane m_ConsoleTextPane;
	/**
	 * The <code>StyledDocument</code> for the <code>JTextPane</code>
	 */
	private static StyledDocument m_StyledDoc;
	/**
	 * A reference to the previous <code>PrintStream</code> connected
	 * to System.out
	 */
	private static PrintStream m_OldOut;
	/**
	 * A reference to the previous <code>PrintStream</code> connected
	 * to System.err
	 */
	private static PrintStream m_OldErr;
	
    /**
     * The stream being replaced is kept so that errors from writing to the console can still be
     * reported somewhere.
     */
    static PrintStream createOutStream( PrintStream old )
    {
    	m_OldOut = old;
    	return new PrintStream(new RedirectingStream(false));
    }
    static PrintStream createErrStream( PrintStream old )
    {
    	m_OldErr = old;
    	return new PrintStream(new RedirectingStream(true));
    }
	
	/**
	 * Set up the console
	 */
	public static void openConsole(boolean doShow) {
		openConsole(doShow,false,false);
	}
	
	private static boolean m_ConsoleMinimized;
	/**
	 * The window is created lazily on first use. doHide toggles visibility but keeps a minimized
	 * window shown, so the window comes back instead of vanishing.
	 */
	public static void openConsole(boolean doShow, boolean bringToFront, boolean doHide) {
		if (m_ConsoleWindow == null) {
			// Create a window to hold the console text pane
			m_ConsoleWindow = new JFrame("Java Console");
			
			// Check window state when minimized
			m_ConsoleWindow.addWindowStateListener(new WindowStateListener()
				{
					public void windowStateChanged(WindowEvent ev)
					{
						// Tracks whether the window is iconified so that openConsole can restore
						// it rather than hide it.
						m_ConsoleMinimized = ev.getNewState()==JFrame.ICONIFIED;
					}
				});

			// Closing only hides the window, so the frame and its text survive and later output is
			// appended to it.
			m_ConsoleWindow.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

			// Create a text pane for displaying the vast wealth of
			// information that a user will get from System.out and System.err
			m_ConsoleTextPane = new JTextPane();
			m_ConsoleTextPane.setBackground(Color.black);

			// Place a border around the JTextPane
			m_ConsoleTextPane.setBorder(BorderFactory.createLineBorder(Color.black, 2));

			// Obtain a handle to the StyledDocument to set the attributes
			// and inserting the string
			m_StyledDoc = m_ConsoleTextPane.getStyledDocument();	//create reference to JTextPanes document model

			// Set the size
			m_ConsoleTextPane.setPreferredSize( new Dimension( 644 + 0, 488) );

			m_ConsoleWindow.add (new JScrollPane(m_ConsoleTextPane));
			m_ConsoleWindow.pack();
			
			// The window is centered only once, on creation, so a window the user has moved stays
			// where it is.
			Application.centerWindow(m_ConsoleWindow);
		}
		if (doShow && !m_ConsoleWindow.isVisible())
			m_ConsoleWindow.setVisible( true );
		else if (doHide)
			m_ConsoleWindow.setVisible( m_ConsoleMinimized || !m_ConsoleWindow.isVisible() );
		if (bringToFront)
			m_ConsoleWindow.toFront();
	}
	
    /**
     * Sends bytes to the console document, green for standard output and red for errors.
     */
    private static class RedirectingStream extends OutputStream
    {
        private Style m_Style;	// style to use for output
        private boolean m_IsErrStream;
        
        RedirectingStream( boolean isErrStream)
        {
        	m_IsErrStream = isErrStream;
        }
        
        /**
         * Each stream adds a style under the same name, so the second stream to be created
         * replaces the shared style entry in the document; every stream still keeps a reference to
         * its own style.
         */
        private void createStyle() {
        	// create output style, if needed
        	if (m_Style==null) {
        		m_Style = m_StyledDoc.addStyle("StyleName", null);
        		StyleConstants.setFontFamily(m_Style, "Monospaced");
        		StyleConstants.setFontSize(m_Style, 14);
        		StyleConstants.setBackground(m_Style, Color.black);
        		StyleConstants.setForeground(m_Style, (m_IsErrStream ? Color.red: Color.green));
        	}
        }
        
        /**
         * Only the low 8 bits of i are written, as OutputStream requires.
         */
        public void write( int i )
            throws IOException
        {
        	// generic, single character
        	write(new byte[] { (byte)i  });
        }

        public void write( byte[] b )
            throws IOException
        {
        	// general case, whole array
        	write(b, 0, b.length);
        }

        public void write( byte[] b, int off, int len )
            throws IOException
        {
        	// Make sure the console exists
        	try {
        		// Opens the console without showing it, so the document exists before the first
        		// insert.
        		openConsole(false);
        		createStyle();
        		// Each chunk is decoded on its own with the default charset, so a multi-byte
        		// character split across two writes may come out garbled.
        		m_StyledDoc.insertString(m_StyledDoc.getLength(), new String(b,off,len), m_Style );
        		// Make sure this buffer doesn't get too large. If it does, remove some old text.
        		if( m_StyledDoc.getLength() > m_OutputBufferLimit ) {
        			// Remove some text from the beginning of the buffer so that we don't consume all available memory
        			m_StyledDoc.remove( 0, m_OutputBufferLimit/10 );
        		}
        	}
        	catch ( BadLocationException e ) {
        		// Errors go to the earlier error stream; reporting them here would write back into
        		// this same console.
        		e.printStackTrace( m_OldErr );
        	}
        }
    }           
}
