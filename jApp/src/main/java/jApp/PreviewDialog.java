/*
 * Shows a modal preview of a document's pages on the selected paper and lets the user step through
 * them before choosing Print or Cancel. showPreview reads paper size, printable area and
 * orientation from the print settings, falling back to the service defaults, and stores them as
 * fields. It then asks the DocumentPrinter for a page count. The preview panel's paint reads the
 * same fields and the current page number, scales the paper to fit, and has the DocumentPrinter
 * draw that page into it. The navigation actions only change the page number and call pageChanged,
 * which clamps it, updates the buttons and label, and triggers a repaint.
 */
package jApp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PreviewDialog extends ModalDialog {

	/**
	 * Holds the printer only while showPreview runs; paint calls it, so it must be set before the
	 * dialog is shown.
	 */
	private DocumentPrinter m_Printer;
	private Action m_PrevAction;
	private Action m_NextAction;
	private Action m_CancelAction;
	private Action m_PrintAction;
	private JTextField m_PageNoField;
	/**
	 * Set by close from the Print (true) or Cancel (false) action and returned by showPreview.
	 */
	private boolean m_ReturnValue;
	/**
	 * Zero-based index of the shown page; m_MaxPage is the last valid index, one less than the
	 * page count.
	 */
	private int m_PageNo = 0;
	private int m_MaxPage = 0;
	private JPanel m_Preview;

	/**
	 * Paper geometry in the unit produced by Unit.MM.convertFrom, already swapped for landscape
	 * and mirrored for reversed orientations by getPrintAttributes.
	 */
	private double m_PrintableX;
	private double m_PrintableY;
	private double m_PrintableWidth;
	private double m_PrintableHeight;
	private double m_PaperWidth;
	private double m_PaperHeight;

	/**
	 * Placement of the paper inside the panel in pixels, recomputed on every paint.
	 */
	private double m_PreviewX;
	private double m_PreviewY;
	private double m_PreviewWidth;
	private double m_PreviewHeight;

	private void printValues() {
		// The factor from convertTo turns the stored values back into millimetres for printing.
		double s = Unit.MM.convertTo(1.0);
		System.out.println( "m_PrintableX " + m_PrintableX*s);		
		System.out.println( "m_PrintableY " + m_PrintableY*s);		
		System.out.println( "m_PrintableWidth " + m_PrintableWidth*s);		
		System.out.println( "m_PrintableHeight " + m_PrintableHeight*s);		
		System.out.println( "m_PaperWidth " + m_PaperWidth*s);		
		System.out.println( "m_PaperHeight " + m_PaperHeight*s);		

		System.out.println( "m_PreviewX " + m_PreviewX*s);		
		System.out.println( "m_PreviewY " + m_PreviewY*s);		
		System.out.println( "m_PreviewY " + m_PreviewY*s);		
		System.out.println( "m_PreviewWidth " + m_PreviewWidth*s);		
		System.out.println( "m_PreviewHeight " + m_PreviewHeight*s);		
	}

	/**
	 * Paints a gray background, a shadowed white sheet scaled to fit, the printable-area outline,
	 * and then the current page clipped to that area.
	 */
	private class PreviewPanel extends JPanel {
		public PreviewPanel() {
			super();
			setPreferredSize(new Dimension(500, 500));
		}
		
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			try {
				Graphics2D g2 = (Graphics2D) g;
				setRenderingHints(g2);
				AffineTransform saved = g2.getTransform();
				
				g.setColor(Color.GRAY);
				g.fillRect(0, 0, getWidth(), getHeight());

				// Leaves a 20-pixel margin on each side. For example, a 440 by 340 panel and 200
				// by 100 paper give scale min(400/200, 300/100) = 2, a 400 by 200 sheet, and an
				// offset of (20, 70).
				m_PreviewWidth = getWidth()-40;
				m_PreviewHeight = getHeight()-40;
				double scale = Math.min(m_PreviewWidth/m_PaperWidth, m_PreviewHeight/m_PaperHeight);
				m_PreviewX = (getWidth() - m_PaperWidth*scale) / 2;
				m_PreviewY = (getHeight() - m_PaperHeight*scale) / 2;
				
				AffineTransform tf = g2.getTransform();
				tf.translate(m_PreviewX, m_PreviewY);				
				tf.scale(scale, scale);
				g2.setTransform(tf);
				
				g2.setColor(Color.BLACK);
				// The black rectangle is offset 4 paper units and drawn first, so it shows as a
				// shadow that grows with the scale.
				g2.fill( new Rectangle2D.Double(4, 4, m_PaperWidth, m_PaperHeight ));
				g2.setColor(Color.WHITE);
				g2.fill( new Rectangle2D.Double(0, 0, m_PaperWidth, m_PaperHeight ));
				g2.setColor(Color.LIGHT_GRAY);
				g2.draw( new Rectangle2D.Double(m_PrintableX, m_PrintableY, m_PrintableWidth, m_PrintableHeight ));
				// The clip is set after the transform, so it is in paper units and cuts page
				// content off at the printable area.
				g2.setClip( new Rectangle2D.Double(m_PrintableX, m_PrintableY, m_PrintableWidth, m_PrintableHeight ));

				// The Graphics now carries the translate and scale, so the printer draws in paper
				// coordinates just as it would on a real page.
				m_Printer.print(g, getPageFormat(), m_PageNo);
				
				// Restores the panel's transform saved before the preview transform was applied.
				g2.setTransform(saved);
				
	        } catch (PrinterException e) {
	        	e.printStackTrace();
	        }
		}
	}

	/**
	 * Builds a new PageFormat from the stored fields with the default portrait orientation,
	 * because the width and height are already swapped for landscape. Both the page count and
	 * painting use it, so they paginate the same way.
	 */
	private PageFormat getPageFormat() {
		Paper ppr = new Paper();
		ppr.setSize(m_PaperWidth, m_PaperHeight);
		ppr.setImageableArea(m_PrintableX, m_PrintableY, m_PrintableWidth, m_PrintableHeight);
		PageFormat pf = new PageFormat();
		pf.setPaper(ppr);
		return pf;
	}

	private void pageChanged() {
		// The clamps run max first, then zero. With no pages m_MaxPage is -1, so the page goes to
		// -1 and then to 0.
		if (m_PageNo > m_MaxPage) m_PageNo = m_MaxPage;
		if (m_PageNo < 0) m_PageNo = 0;
		// Next stays enabled while m_MaxPage is negative.
		m_NextAction.setEnabled(m_MaxPage < 0 || m_PageNo < m_MaxPage);
		m_PrevAction.setEnabled(m_PageNo > 0);
		m_Preview.repaint();
		// Shows one-based numbers, for example page index 2 of last index 4 shows "3 of 5".
		m_PageNoField.setText(String.valueOf(m_PageNo+1) + " of " + (m_MaxPage+1) );
	}

	public PreviewDialog( Document doc ) {
		super(doc, "Print Preview");

		// Prev and Next may push the page out of range; pageChanged clamps it back.
		m_PrevAction = new AbstractAction("Prev") {
			public void actionPerformed(ActionEvent e) {
				--m_PageNo;
				pageChanged();
			}
		};
		
		m_NextAction = new AbstractAction("Next") {
			public void actionPerformed(ActionEvent e) {
				++m_PageNo;
				pageChanged();
			}
		};
		
		m_CancelAction = new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				close(false);
			}
		};

		m_PrintAction = new AbstractAction("Print") {
			public void actionPerformed(ActionEvent e) {
				close(true);
			}
		};

		JPanel all = PartFactory.createVerticalBox();

		m_Preview = new PreviewPanel();
		
		JPanel pvwb = PartFactory.createVerticalBox();
		pvwb.setBorder( BorderFactory.createLoweredBevelBorder() );
		pvwb.add(m_Preview);

		JPanel btns = PartFactory.createHorizontalBox();
		JButton prev = new JButton(m_PrevAction);
		JButton next = new JButton(m_NextAction);
		JButton print = new JButton(m_PrintAction);
		JButton cancel = new JButton(m_CancelAction);
		m_PageNoField = new JTextField(8);
		m_PageNoField.setEditable(false);
		btns.add(prev);
		btns.add(Box.createHorizontalStrut(4));
		btns.add(m_PageNoField);
		btns.add(Box.createHorizontalStrut(4));
		btns.add(next);
		btns.add(Box.createHorizontalStrut(16));
		btns.add(cancel);
		btns.add(Box.createHorizontalStrut(16));
		btns.add(print);

		all.add(Box.createVerticalStrut(4));
		all.add(btns);
		all.add(Box.createVerticalStrut(4));
		all.add(pvwb);

		btns.setAlignmentX(0.5f);
		pvwb.setAlignmentX(0.5f);

		setContent(all);
		// makes the buttons panel less stretchable vertically
		btns.setMaximumSize(btns.getPreferredSize());
	}

	protected void setRenderingHints( Graphics2D g2 ) {
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}

	private void close(boolean retval) {
		m_ReturnValue = retval;
		closeDialog();
	}
	
	@SuppressWarnings("unchecked")
	private <T> T getAttribute(Class T, PrintRequestAttributeSet settings, PrintService service) {
		Object value = settings.get(T);
		if (value == null)
			value = service.getDefaultAttributeValue(T);
		return (T)value;
	}

	private void getPrintAttributes(PrintRequestAttributeSet settings, PrintService service) {
		// s is the factor Unit.MM.convertFrom gives for one millimetre, and every value read in MM
		// is multiplied by it.
		double s = Unit.MM.convertFrom(1.0);
		
		float[] mpa = ((MediaPrintableArea)getAttribute(MediaPrintableArea.class, settings, service)).getPrintableArea(MediaPrintableArea.MM); 
		// h and v index the x and y slots of the {x, y, width, height} arrays. Landscape swaps
		// them so the page axes follow the rotated paper.
		int h = 0, v = 1;
		boolean rev = false;
		
		OrientationRequested or = (OrientationRequested) getAttribute(OrientationRequested.class, settings, service);
		if (or == OrientationRequested.LANDSCAPE || or == OrientationRequested.REVERSE_LANDSCAPE) {
			h = 1; v = 0;
		}
		if (or == OrientationRequested.REVERSE_PORTRAIT || or == OrientationRequested.REVERSE_LANDSCAPE) {
			rev = true;
		}
		m_PrintableX = mpa[h] * s;
		m_PrintableY = mpa[v] * s;
		m_PrintableWidth = mpa[h+2] * s;
		m_PrintableHeight = mpa[v+2] * s;
		
		// The media attribute is cast to MediaSizeName to look up the paper size, and getSize
		// returns {width, height} in millimetres.
		float[] ms = MediaSize.getMediaSizeForName((MediaSizeName)getAttribute(Media.class, settings, service)).getSize(MediaSize.MM);
		m_PaperWidth = ms[h] * s;
		m_PaperHeight = ms[v] * s;
		// reversed orientations mirror the printable area on the paper
		if (rev) {
			// Mirrors the printable area within the paper. For example, paper width 210 with x 10
			// and width 195 gives new x = 210 - 205 = 5.
			m_PrintableX = m_PaperWidth - (m_PrintableX + m_PrintableWidth);
			m_PrintableY = m_PaperHeight - (m_PrintableY + m_PrintableHeight);
		}
	}
	
	/**
	 * Executes the preview dialog.
	 * Extracts the printer settings, page format and initializes the DocumentPrinter.
	 * @param settings The requested print attributes.
	 * @param service The print service supplying default attributes.
	 * @param dp The printer rendering the pages.
	 * @return true if printing was chosen.
	 */
	
	public boolean showPreview(PrintRequestAttributeSet settings, PrintService service, DocumentPrinter dp) {
		
		// Must run before getNumberOfPages, because getPageFormat reads the fields it sets.
		getPrintAttributes( settings, service );

		m_Printer = dp;
		m_PageNo = 0;
		m_MaxPage = dp.getNumberOfPages(getPageFormat())-1;
		
		pageChanged();
		showDialog();
		
		// Clears the printer after the dialog returns, so the dialog keeps no reference to it.
		m_Printer = null;

		return m_ReturnValue;
	}
	
}
