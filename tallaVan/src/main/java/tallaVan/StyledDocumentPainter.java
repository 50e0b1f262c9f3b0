package tallaVan;

import jApp.Point2d;
import jApp.Transform2d;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Area;
import java.util.LinkedList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Lays out a styled document as text outline shapes, one line per paragraph, and keeps line
 * metrics for placement.
 */
public class StyledDocumentPainter
{
	//----------------------------------------------------------------------------------------------
	// MEMBERS
	//----------------------------------------------------------------------------------------------
	/** Document that is being painted.                                     */
	protected StyledDocument	m_StyledDocument;

	/** Rendering context.                                                  */
	protected FontRenderContext	m_FontRenderContext;

	/** Position x                                                          */
	protected double m_PositionX;

	/** Position y                                                          */
	protected double m_PositionY;

	/** Total width.                                                        */
	protected double m_Width;

	/**	Total height.                                                       */
	protected double m_Height;

	protected double m_Baseline;

	protected double m_Leading;

	protected LinkedList<TextRun> m_TextRuns;

	protected boolean m_FirstLine;

	protected double m_FirstLineAscent;

	protected double m_FirstLineDescent;

	protected double m_LastLineAscent;

	protected double m_LastLineDescent;

	protected int m_Justification;
	
	protected int m_MaxFontSize;
	

	private double getFirstLineAscent()
	{
		return m_FirstLineAscent;
	}

	private double getFirstLineDescent()
	{
		return m_FirstLineDescent;
	}

	private double getLastLineAscent()
	{
		return m_LastLineAscent;
	}

	private double getLastLineDescent()
	{
		return m_LastLineDescent;
	}

	/** Get the text layout size.                                           */
	public Point2d getSize()
	{
		return new Point2d(m_Width, m_Height);
	}
	
	/** Get the text layout size.                                           */
	public double getWidth()
	{
		return m_Width;
	}

	/** Get the text layout size.                                           */
	public double getHeight()
	{
		return m_Height;
	}

	public double getBaseLine()
	{
		return m_Baseline;
	}
	
	public int getMaxFontSize()
	{
		return m_MaxFontSize;
	}

	//----------------------------------------------------------------------------------------------
	// TextLayout Creation Methods.
	//----------------------------------------------------------------------------------------------
	Area m_Area;

	/**
	 * Render the document into an area of text outlines, one line per paragraph.
	 *
	 * @param doc document to render
	 * @param justification paragraph alignment; right aligned lines run backwards
	 * @param fixup when set, the text is read one character at a time
	 */
	public Area render(StyledDocument doc, int justification, boolean fixup)
	{
		// All layout state is reset, so one painter can render several documents in turn.
		m_Area = new Area();
		m_Justification = justification;
		m_FirstLine = true;
		m_Baseline = 0;
		m_Leading = 0;

		m_Width = 0;
		m_Height = 0;
		m_MaxFontSize = 0;
		m_PositionX = 0;
		m_PositionY = 0;
		m_StyledDocument = doc;

		// Create a text run list
		m_TextRuns = new LinkedList<TextRun>();

		// Create a font render context.
		m_FontRenderContext = new FontRenderContext(null, true, true);

		// Render
		renderLeaf(m_StyledDocument.getDefaultRootElement(), fixup);
		
        // Process any remaining text runs
        endOfLineProcessing();

        // Clear the font render context.
        m_FontRenderContext = null;

        // Clear the text run list.
        m_TextRuns = null;

        return m_Area;
	}

	/**
	 * Add the outline of a text run, translated by dx, dy, to the area.
	 * @param run the text run to add
	 * @param dx
	 * @param dy
	 */
	protected void render(TextRun run, double dx, double dy)
	{
		// Run outlines are merged into a single area at their line position.
		Shape outline = run.m_Layout.getOutline(Transform2d.getTranslateInstance(dx, dy));
		m_Area.add(new Area(outline));
	}

	/**
	 * Collect the text runs of an element and its children, ending a line at each new line.
	 *
	 * @param element element to render
	 * @param fixup when set, the text is read one character at a time
	 */
	private void renderLeaf(Element element, boolean fixup)
	{
		if (element == null)
			return;

		// If not a leaf
		if (!element.isLeaf())
		{
			// Get number of children
			int n = element.getElementCount();

			// For every child ...
			for (int i=0; i<n; ++i)
				renderLeaf(element.getElement(i), fixup);

			// Done
			return;
		}

		// Set empty string
		String str = "";

		// For every run in the document ...
		for (int position=element.getStartOffset(); position<element.getEndOffset(); )
		{
			// Get the string for that run.
			try
			{
				// If we need to fix up
				int len = fixup ? 1 : element.getEndOffset() - element.getStartOffset();
				
				// Get string 
				str = m_StyledDocument.getText(position, len);			
			}
			catch(BadLocationException ex)
			{
				ex.printStackTrace();
			}

			// On a failed read str keeps its previous value; an empty value would keep the
			// position from advancing.
			position += str.length();

			// The newline is removed from the run and instead ends the line.
			boolean bNewLine = str.endsWith("\n");
			if (bNewLine) str = str.substring(0, str.length()-1);

			// An empty paragraph still gets a run, so its line keeps the height of its font.
			if (str.length() > 0 || (bNewLine && m_TextRuns.isEmpty()))
			{
		        // Get the attributes for that run
		        AttributeSet style = element.getAttributes();

		        // Get font information
				Font font = StyleContext.getDefaultStyleContext().getFont(style);
				
				// Set max font size 
				m_MaxFontSize = Math.max(m_MaxFontSize, font.getSize());
				
		        // Create a text layout for that run
		        TextLayout layout = new TextLayout(str.length() > 0 ? str : " ", font, m_FontRenderContext);

		        // Set run properties (attributes an text layout) in a text run.
		        TextRun run = new TextRun(str, style, layout);

		        // Add that to the list of runs
		        m_TextRuns.add(run);
			}

	        // If the text ends with a new line
	        if (bNewLine) endOfLineProcessing();
		}
	}

	/** Render the collected runs as one line and advance to the next line. */
	private void endOfLineProcessing()
	{
		// If there are no text runs.
		if (m_TextRuns.isEmpty())
		{
            return;
		}

        // Find the max hi of all the runs in order to align the baseline.
        float maxBaseline = 0, maxDescender = 0, maxLeading = 0;
        for (TextRun textRun : m_TextRuns)
		{
            TextLayout layout = textRun.m_Layout;
            // Ascent minus descent is used as the baseline height here.
            float layoutBaseline  = layout.getAscent() - layout.getDescent();
            float layoutDescender = layout.getDescent();
            float layoutLeading   = layout.getLeading();
            maxBaseline  = Math.max(maxBaseline,  layoutBaseline);
            maxDescender = Math.max(maxDescender, layoutDescender);
            maxLeading   = Math.max(maxLeading,   layoutLeading);
        }

        double dir = 1;
        
        // Get a list of runs
        LinkedList<TextRun> runs = m_TextRuns;
        
        // Right aligned lines are laid out backwards from the last run
        if (m_Justification == StyleConstants.ALIGN_RIGHT)
        {
        	// Runs are reversed and x advances negatively, so the line ends at x = 0 and extends
        	// to the left.
        	dir = -1;
	        runs = new LinkedList<TextRun>(); 
        	for (TextRun run : m_TextRuns)
        		runs.addFirst(run);
        }
        
        // For every run ..
        for (TextRun textRun : runs)
		{	
			// A blank line's run only gives the line its height; it is not drawn.
			if (textRun.m_Text.length() == 0)
				continue;
   			double runwidth = textRun.m_Layout.getAdvance();
        	
   			// The offset is zero going forward and minus the run width going backward, so each
   			// reversed run is drawn to the left of the current x.
   			render(textRun, m_PositionX + (dir*runwidth-runwidth)/2.0, m_PositionY + m_Leading + maxBaseline);
        	
			// Advance position 
			if (runwidth > 0)
				m_PositionX += (dir*runwidth);
        }

        // Set the overall max baseline if not yet valid
        if (m_Baseline == 0)
	        m_Baseline = maxBaseline;

        // Save first line ascent and descent 
        if (m_FirstLine)
        {
        	m_FirstLineAscent = maxBaseline;
        	m_FirstLineDescent = maxDescender;
        }
        
        // Set first line to false 
		m_FirstLine = false;
        
        // Save last line ascent and descent 
    	m_LastLineAscent = maxBaseline;
    	m_LastLineDescent = maxDescender;
		
        // Increment y
        m_PositionY += (maxBaseline + maxDescender + m_Leading);

        // Increase total size
        m_Height = m_PositionY;
        // abs is needed because right aligned lines leave x negative.
        m_Width = Math.max(Math.abs(m_PositionX), m_Width);

		// Reset position x
		m_PositionX = 0;
        
        // Reset leading 
        m_Leading = maxLeading;
		
		// Clear current text runs
		m_TextRuns.clear();
	}
	
	public double getFirstAscent()
	{
		return m_FirstLineAscent;
	}
	
	public double getFirstDescent()
	{
		return m_FirstLineDescent;
	}
	
	public double getLastAscent()
	{
		return m_LastLineAscent;
	}
	
	public double getLastDescent()
	{
		return m_LastLineDescent;
	}
	
	//----------------------------------------------------------------------------------------------
	// TextRun Class
	//----------------------------------------------------------------------------------------------
	/**
	 * A TextRun.
	 */
	public static class TextRun
	{
		/** Attributes for this text run. */
		public AttributeSet m_Attributes;

		/** String.                       */
		public String m_Text;

		/** Text layout.                  */
		public TextLayout m_Layout;

		/**
		 * Constructor.
		 */
		public TextRun(String text, AttributeSet attr, TextLayout layout)
		{
			m_Text = text;
			m_Layout = layout;
			m_Attributes = attr;
		}
	}
}
