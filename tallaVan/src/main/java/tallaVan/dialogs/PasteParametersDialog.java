/*
 * Collects the settings for pasting several copies of the clipboard contents and shows a live
 * preview of the result. Six document variables hold the choices: three carry bits that
 * getPasteMode ORs into one mask, plus a pre-rotation angle and the counts N and M. Before the
 * dialog opens, showDialog renders the clipboard contents into a cached image. The inner
 * ExamplePanel then redraws from the current variable values: it lays out sample control points
 * for the chosen mode and draws each copy through a PasteTransform. initVariables must run before
 * the controls are built, since each control is bound to one of these variables.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.Connector;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;
import jApp.Unit;

import tallaVan.ColoredImage;
import tallaVan.DraftView;
import tallaVan.Func;
import tallaVan.PasteTransform;
import tallaVan.ShapeTransferHandler;
import tallaVan.icons.Icons;
import tallaVan.tallaVanDocument;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PasteParametersDialog extends ModalDialog
{
	private tallaVanDocument m_Document;
	private ExamplePanel m_ExamplePanel;
	/**
	 * Shared fallback picture for the preview when no clipboard image could be made.
	 */
	private static ColoredImage m_Smiley = new ColoredImage(Icons.class.getResourceAsStream("smiley32.gif"));
	/**
	 * Image of the clipboard contents made in showDialog; when it is null the preview uses
	 * m_Smiley instead.
	 */
	private Image m_ExampleImage = null; // "Von Außerhalb gestecktes Bild (Cachen)"
	
	private static ColoredImage m_PunktImage = new ColoredImage(Icons.class.getResourceAsStream("dot1.gif"));
	/**
	 * Centre of the dot image, used as its anchor so each marker is centred on its control point.
	 */
	private static Point m_PunktOrigin = new Point(m_PunktImage.getImage().getWidth()/2,m_PunktImage.getImage().getHeight()/2);
	
	private LongVariable m_PasteNVar, m_PasteMVar;
	private DoubleVariable m_PastePreRotationVar;
	private LongVariable m_PasteMode1Var, m_PasteMode2Var, m_PasteMode3Var;
	/**
	 * Centre of the smiley, used as the pivot for every preview copy, the clipboard image
	 * included.
	 */
	private Point m_SampeleOrigin = new Point(m_Smiley.getImage().getWidth()/2, m_Smiley.getImage().getHeight()/2);

	/**
	 * Registers each variable on the document under a fixed name and keeps a reference for the
	 * getters. N starts at 4 and M at 3, both given the range 2 to 100. The pre-rotation starts at
	 * -90 degrees within -360 to 360, converted from degrees. The mode defaults 8, 1 and 4 give
	 * the mask 13: circular, distributed, rotate each.
	 */
	private void initVariables(tallaVanDocument document)
	{
		m_Document = document;
		document.addVariable("PASTE_N", m_PasteNVar = new LongVariable(4, 2, 100));
		document.addVariable("PASTE_M", m_PasteMVar = new LongVariable(3, 2, 100));
		document.addVariable("PASTE_ROTATION", m_PastePreRotationVar = new DoubleVariable(Unit.DEG.convertFrom(-90.0), Unit.DEG.convertFrom(-360.0), Unit.DEG.convertFrom(360.0)));
		document.addVariable("PASTE_MODE_1", m_PasteMode1Var = new LongVariable(8L));
		document.addVariable("PASTE_MODE_2", m_PasteMode2Var = new LongVariable(1L));
		document.addVariable("PASTE_MODE_3", m_PasteMode3Var = new LongVariable(4L));
	}

	/**
	 * Overwrites only the formation bits, leaving distribution and rotate-each as they are.
	 */
	public void setFormation(int formation)
	{
		m_PasteMode1Var.setValue(formation);
	}

	/**
	 * The three variables hold separate bits, so OR joins them into one mask; for example 32 | 2 |
	 * 0 gives 34, which is linear and incremental without rotating each copy.
	 */
	public int getPasteMode()
	{
		return m_PasteMode1Var.intValue() | m_PasteMode2Var.intValue() | m_PasteMode3Var.intValue();
	}
	
	/**
	 * Flips the sign in a right-handed coordinate system, so the default -90 degrees comes back as
	 * +90 degrees there.
	 */
	public double getPreRotation()
	{
		return m_PastePreRotationVar.doubleValue() * (m_Document.getCoordinateSystem().isRightHanded() ? -1 : 1);
	}
	
	public int getPasteN()
	{
		return m_PasteNVar.intValue();
	}

	public int getPasteM()
	{
		return m_PasteMVar.intValue();
	}

	/**
	 * Any exception while reading the clipboard or building the icon is dropped, leaving
	 * m_ExampleImage at its previous value, which is null on the first call.
	 */
	public int showDialog()
	{
		ShapeTransferHandler dataTranferHandler = (ShapeTransferHandler) m_Document.getDataTransferHandler();
		try
		{
			m_ExampleImage = dataTranferHandler.createIcon( m_Document.getClipboard().getContents(ShapeTransferHandler.m_Flavor) , 100, 100, false, m_SampeleOrigin);
		}
		catch(Exception e)
		{
		}

		return super.showDialog();
	}
	
	public PasteParametersDialog(tallaVanDocument document)
	{
		super(document,"Paste Parameters");
		initVariables(document);

		// One aligner is shared by all four groups; allign is called only after the last control
		// using it has been built.
		PartFactory.Alligner alligner = new PartFactory.Alligner();
		JPanel pattern_group = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_PATTERN"));
		// The three radio buttons write 8, 32 or 64 into the same variable, so exactly one
		// formation value is stored at a time.
		pattern_group.add(PartFactory.createRadioButton(alligner, Application.I18N("TALLAVAN_CIRCULAR"), m_PasteMode1Var, 8L));
		pattern_group.add(PartFactory.createRadioButton(alligner, Application.I18N("TALLAVAN_LINEAR"), m_PasteMode1Var, 32L));
		pattern_group.add(PartFactory.createRadioButton(alligner, Application.I18N("TALLAVAN_ARRAY"), m_PasteMode1Var, 64L));
		
		JPanel distribution_group = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_DISTRIBUTION"));
		distribution_group.add(PartFactory.createRadioButton(alligner, Application.I18N("TALLAVAN_DISTRIBUTED"), m_PasteMode2Var, 1L));
		distribution_group.add(PartFactory.createRadioButton(alligner, Application.I18N("TALLAVAN_INCREMENTAL"), m_PasteMode2Var, 2L));
		
		JPanel rotation_group = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_ALIGNMENT"));
		rotation_group.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_PRE_ROTATE"), 50, new DecimalFormat("0.0"), m_PastePreRotationVar, Unit.DEG));
		// Stores 4 in PASTE_MODE_3 when checked and 0 when not, switching the rotate-each bit in
		// the mask.
		rotation_group.add(PartFactory.createCheckBox(alligner, Application.I18N("TALLAVAN_ROTATE_EACH"), m_PasteMode3Var, (long) 4, (long) 0));

		JPanel number_group = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_PASTE_N_X_M"));
		number_group.add(PartFactory.createEntryField(alligner, "N=", 50, new DecimalFormat("0"), m_PasteNVar, null));
		number_group.add(PartFactory.createEntryField(alligner, "M=", 50, new DecimalFormat("0"), m_PasteMVar, null));
		
		
		alligner.allign();

		JPanel controls_panel = PartFactory.createVerticalBox();		
		controls_panel.add(pattern_group);
		controls_panel.add(distribution_group);
		controls_panel.add(rotation_group);
		controls_panel.add(number_group);
		controls_panel.add( Box.createVerticalGlue() );

		m_ExamplePanel = new ExamplePanel();
		int js = 500;
		JPanel example_panel = PartFactory.createVerticalBox();
		example_panel.add(m_ExamplePanel);
		example_panel.setBorder(PartFactory.createFrame("Example"));
		example_panel.setPreferredSize( new Dimension(js,js) );
		// The box gives its child the child's preferred width, so the example asks for the frame's.
		m_ExamplePanel.setPreferredSize( new Dimension(js,js) );
		
		// All six variables are added to a Connector built on the example panel, whose
		// stateChanged repaints it, tying the preview to every input.
		Connector conn = new Connector(m_ExamplePanel);
		conn.addChangeListener(m_PasteMode1Var);
		conn.addChangeListener(m_PasteMode2Var);
		conn.addChangeListener(m_PasteMode3Var);
		
		conn.addChangeListener(m_PasteNVar);
		conn.addChangeListener(m_PasteMVar);
		conn.addChangeListener(m_PastePreRotationVar);

		JPanel top_panel = PartFactory.createHorizontalBox();
		top_panel.add(controls_panel);
		top_panel.add(example_panel);

		JPanel dialog_panel = PartFactory.createVerticalBox();
		dialog_panel.add(top_panel);
		
		dialog_panel.add( createOkCancelPanel(this) );
		setContent(dialog_panel);
	}
	

	/**
	 * Preview drawn in a square of side min(width, height); sample points are first given as
	 * fractions of that side.
	 */
	class ExamplePanel extends JPanel implements ChangeListener
	{
		/**
		 * Appends a shift by minus the origin, so the image's origin point lands where the
		 * transform puts (0,0); it changes the passed transform in place.
		 */
		private void drawImage(Graphics2D g2, Image image, Transform2d transform, Point origin)
		{
			transform.concatenate( Transform2d.getTranslateInstance(-origin.x, -origin.y) );
			g2.drawImage(image, transform, null);
		}
		
		public void paint(Graphics g)
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(ColoredImage.getBackground());
			g2.fill( new Rectangle2D.Double(0,0, getWidth(), getHeight()) );
			DraftView.setQualityHints(g2);
			g2.transform( new Transform2d() );
			
			int N = m_PasteNVar.intValue();
			int M = m_PasteMVar.intValue();
			// Number of copies to draw; array mode raises it to N*M, for example 12 for the
			// defaults 4 and 3.
			int nn = N;
			Point2d[] points = null;
			
			// formation bits: 8 circular, 32 linear, 64 array; distribution bits: 1 distributed, 2 incremental
			int mode = getPasteMode();
			if ( (mode & 8) != 0)
			{
				// Distributed: a centre at (0.1,0.1) and two points on an arc of radius 0.8 at 10
				// and 85 degrees, marking the whole span.
				if ( (mode & 1) != 0)
				{
					points = new Point2d[3];
					points[0] = new Point2d(0.1, 0.1);
					points[1] = new Point2d(0.1 + 0.8*Func.cosd(10), 0.1 + 0.8*Func.sind(10));
					points[2] = new Point2d(0.1 + 0.8*Func.cosd(85), 0.1 + 0.8*Func.sind(85));
				}
				
				// Incremental: the third point sits one step of 75/(N-1) degrees past the second;
				// N=4 gives a step of 25 degrees.
				if ( (mode & 2) != 0)
				{
					points = new Point2d[3];
					points[0] = new Point2d(0.1, 0.1);
					points[1] = new Point2d(0.1 + 0.8*Func.cosd(10), 0.1 + 0.8*Func.sind(10));
					double a = 75.0 / (N-1);
					points[2] = new Point2d(0.1 + 0.8*Func.cosd(10+a), 0.1 + 0.8*Func.sind(10+a));
				}
			}
			
			if ( (mode & 32) != 0)
			{
				if ( (mode & 1) != 0)
				{
					points = new Point2d[2];
					points[0] = new Point2d(0.10, 0.1);
					points[1] = new Point2d(0.90, 0.4);
				}
				
				if ( (mode & 2) != 0)
				{
					points = new Point2d[2];
					points[0] = new Point2d(0.10, 0.1);
					// One step along the 0.8 by 0.3 line; N=4 puts it at about (0.367, 0.2), and
					// N=2 at the far end (0.9, 0.4).
					points[1] = new Point2d(0.1 + 0.8/(N-1), 0.1 + 0.3/(N-1));
				}
			}
			
			if ( (mode & 64) != 0)
			{
				nn = N*M;
				if ( (mode & 1) != 0)
				{
					points = new Point2d[3];
					points[0] = new Point2d(0.20, 0.4);
					points[1] = new Point2d(0.90, 0.1);
					points[2] = new Point2d(0.10, 0.9);
				}
				
				// Points 1 and 2 are single steps along the row and column directions, divided by
				// N-1 and M-1 respectively.
				if ( (mode & 2) != 0)
				{
					points = new Point2d[3];
					points[0] = new Point2d(0.20, 0.4);
					points[1] = new Point2d(0.2 + 0.7/(N-1), 0.4 - 0.3/(N-1));
					points[2] = new Point2d(0.2 - 0.1/(M-1), 0.4 + 0.5/(M-1));
				}
			}
			
			double w = getWidth(), h = getHeight();
			// Fractions are scaled by the shorter side so the layout stays square; a 500 by 400
			// panel maps (0.1,0.1) to (40,40).
			double s = (w<h)?w:h;
			for (int a = 0; a < points.length; a++)
			{
				points[a] = new Point2d(s*points[a].x, s*points[a].y);
			}
			
			PasteTransform pt = new PasteTransform(N, M, points, mode, true, getPreRotation(), 1.0);
			// Draws the clipboard image if one was made, else the smiley, at each instance
			// transform.
			for (int n = 0; n < nn; n++)
			{
				Transform2d transform = pt.getInstanceTransform(n);
				Image image = (m_ExampleImage != null) ? m_ExampleImage : m_Smiley.getImage();
				drawImage(g2, image, transform, m_SampeleOrigin);
			}
			
			g2.setFont(new Font("Helvetica", Font.BOLD, 12));
			// Marks each control point with a dot and a 1-based number, clearing a small
			// background patch first so the number stays readable over the copies.
			for (int n = 0; n < points.length; n++)
			{
				Image image = m_PunktImage.getImage();
				int mouseSize = 5;
				Transform2d transform = TransformFactory.getTranslateInstance(
					points[n].x - 0,
					points[n].y - 0);

				drawImage(g2, image, transform, m_PunktOrigin);
				Point2d pnum = new Point2d(mouseSize, mouseSize);
				g2.setColor(ColoredImage.getBackground());
				g2.fill( new Rectangle2D.Double(points[n].x + mouseSize -1, points[n].y - mouseSize +1, mouseSize+3, mouseSize+5) );
				g2.setColor(ColoredImage.getForeground());
				g2.drawString( (n+1) + "", (float)points[n].x + mouseSize, (float)points[n].y + mouseSize);
			}
		}
		
		public void stateChanged(ChangeEvent event)
		{
			m_ExamplePanel.repaint();
		}
	}
}
