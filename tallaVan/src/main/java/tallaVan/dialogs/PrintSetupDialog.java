/*
 * Holds the print options in document variables and builds the dialog that edits them. The options
 * are the crop mode, paper alignment, preview, black and white, scaling and four margins. The
 * getters read the current values, and applyMargins uses the margins to shrink a paper rectangle
 * to the printable area. initVariables runs before the controls are built, because each control is
 * bound to one of these variables.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Rectangle2d;
import jApp.Unit;

import tallaVan.tallaVanDocument;

import javax.swing.Box;
import javax.swing.JPanel;

/**
  * This dialog displays the options for the print setup and preview.
  */
public class PrintSetupDialog extends ModalDialog
{
	private tallaVanDocument document;

	/**
	 * Values stored in PRINT_CROP_MODE; each of the three radio buttons writes one of them.
	 */
	public static final int CROP_TO_PAGE = 0;
	public static final int PRINT_ALL_PAGES = 1;
	public static final int FIT_TO_PAGE = 2;
	/**
	 * Alignment values are shared by both axes: LEFT and TOP are 0, CENTER is 1, RIGHT and BOTTOM
	 * are 2. One number therefore means start, middle or end on either axis.
	 */
	public static final int LEFT = 0,  TOP = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2, BOTTOM = 2;

	private LongVariable m_PrintCropMode;
	private LongVariable m_VerticalAlignment;
	private LongVariable m_HorizontalAlignment;
	private BooleanVariable m_ShowPreview;
	private BooleanVariable m_BlackAndWhite;
	private DoubleVariable m_PrintScaling;
	private DoubleVariable m_PrintMarginLeft;
	private DoubleVariable m_PrintMarginRight;
	private DoubleVariable m_PrintMarginTop;
	private DoubleVariable m_PrintMarginBottom;

	public boolean getBlackAndWhite()
	{
		return m_BlackAndWhite.booleanValue();
	}

	public boolean getShowPreview()
	{
		return m_ShowPreview.booleanValue();
	}

	public int getCropMode()
	{
		return m_PrintCropMode.intValue();
	}

	public int getVericalAligment()
	{
		return m_VerticalAlignment.intValue();
	}

	public int getHorizontalAligment()
	{
		return m_HorizontalAlignment.intValue();
	}

	public double getPrintScaling()
	{
		return m_PrintScaling.doubleValue();
	}
	
	/**
	 * Moves x1 and y1 inward by the left and top margins, and x2 and y2 by the right and bottom
	 * ones, so y1 is treated as the top edge. The paper rectangle must use the same length unit as
	 * the margins. With x from 0 to 210 mm and 5 mm margins, x then runs from 5 to 205 mm.
	 */
	public Rectangle2d applyMargins(Rectangle2d paperSize)
	{
		return new Rectangle2d(
			paperSize.x1 + m_PrintMarginLeft.doubleValue(),
			paperSize.y1 + m_PrintMarginTop.doubleValue(),
			paperSize.x2 - m_PrintMarginRight.doubleValue(),
			paperSize.y2 - m_PrintMarginBottom.doubleValue()
		);
	}

	private void initVariables(tallaVanDocument document)
	{
		document.addVariable("PRINT_CROP_MODE", m_PrintCropMode = new LongVariable(CROP_TO_PAGE));
		document.addVariable("PRINT_ALIGN_VERTICAL", m_VerticalAlignment = new LongVariable(TOP));
		document.addVariable("PRINT_ALING_HORIZONTAL", m_HorizontalAlignment = new LongVariable(LEFT));
		document.addVariable("PRINT_PREVIEW", m_ShowPreview = new BooleanVariable(true));
		document.addVariable("PRINT_BLACKANDWHITE", m_BlackAndWhite = new BooleanVariable(true));
		// A scaling of 1.0 means unscaled; the range is 0.1 to 10, and the field below edits it in
		// percent.
		document.addVariable("PRINT_SCALING", m_PrintScaling = new DoubleVariable(1.0, 0.1, 10.0));
		// Margins default to 5 mm and may range from 0 to 100 mm, converted from millimetres into
		// the unit the variables store.
		double d0 = Unit.MM.convertFrom(5.0);
		double d1 = Unit.MM.convertFrom(100.0);
		document.addVariable("PRINT_MARGIN_LEFT", m_PrintMarginLeft = new DoubleVariable(d0, 0.0, d1));
		document.addVariable("PRINT_MARGIN_RIGHT", m_PrintMarginRight = new DoubleVariable(d0, 0.0, d1));
		document.addVariable("PRINT_MARGIN_TOP", m_PrintMarginTop = new DoubleVariable(d0, 0.0, d1));
		document.addVariable("PRINT_MARGIN_BOTTOM", m_PrintMarginBottom = new DoubleVariable(d0, 0.0, d1));
	}


	public PrintSetupDialog(tallaVanDocument document)
	{
		super(document, "Print Options");
		this.document = document;
		initVariables(document);

		PartFactory.Alligner alligner = new PartFactory.Alligner();

		JPanel printcrop_panel = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_CROPPING"));
		printcrop_panel.add(PartFactory.createRadioButton(alligner, "Crop (print as much as fits on one page)", m_PrintCropMode, (long)CROP_TO_PAGE));
		printcrop_panel.add(PartFactory.createRadioButton(alligner, Application.I18N("TALLAVAN_PRINT_ALL__MULTIPLE_PAGES_IF_NECESSARY"), m_PrintCropMode, (long) PRINT_ALL_PAGES));
		printcrop_panel.add(PartFactory.createRadioButton(alligner, "Fit Page (scale to fit all in one page", m_PrintCropMode, (long) FIT_TO_PAGE));

		// Margin fields show and accept values in the document's preferred length unit.
		Unit unit = this.document.getPreferredUnit();		
		JPanel margin1panel = PartFactory.createVerticalBox();
		margin1panel.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_LEFT"), 60, null, m_PrintMarginLeft, unit));
		margin1panel.add(PartFactory.createEntryField(alligner, "Top", 60, null, m_PrintMarginTop, unit));

		// Right and bottom use a second aligner so the two margin columns line up independently of
		// each other.
		PartFactory.Alligner alligner1 = new PartFactory.Alligner();
		JPanel margin2panel = PartFactory.createVerticalBox();
		margin2panel.add(PartFactory.createEntryField(alligner1, Application.I18N("TALLAVAN_RIGHT"), 60, null, m_PrintMarginRight, unit));
		margin2panel.add(PartFactory.createEntryField(alligner1, "Bottom", 60, null, m_PrintMarginBottom, unit));

		JPanel printmargin_panel = PartFactory.createHorizontalBox(Application.I18N("TALLAVAN_NON_PRINTABLE_MARGINS"));
		printmargin_panel.add(margin1panel);
		printmargin_panel.add(margin2panel);
		alligner1.allign();

		// Entries alternate label and value; the value is what the combo box writes into the
		// alignment variable.
		Object[] horizontalOptions = new Object[]
		{
			"Left", (Object)LEFT,
			"Center", (Object)CENTER,
			"Right", (Object)RIGHT,
		};

		Object[] verticalOptions = new Object[]
		{
			Application.I18N("TALLAVAN_TOP"), (Object)TOP,
			"Center", (Object)CENTER,
			"Bottom", (Object)BOTTOM,
		};

		JPanel alignment_panel = PartFactory.createVerticalBox("Document to Paper Alignment");
		alignment_panel.add(PartFactory.createComboBox(alligner, Application.I18N("TALLAVAN_HORIZONTAL"), m_HorizontalAlignment, horizontalOptions));
		alignment_panel.add(PartFactory.createComboBox(alligner, "Vertical", m_VerticalAlignment, verticalOptions));

		JPanel preview_panel = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_PREVIEW"));
		preview_panel.add(PartFactory.createCheckBox(alligner,  "Show Preview (when printing)", m_ShowPreview));

		JPanel colors_panel = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_COLORS"));
		colors_panel.add(PartFactory.createCheckBox(alligner, "Print in Black & White", m_BlackAndWhite));

		JPanel scale_panel = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_SCALING"));
		scale_panel.add(PartFactory.createEntryField(alligner, "Scale", 60, null, m_PrintScaling, Unit.PERCENT));

		// Aligns the remaining labelled controls together, after the last one using this aligner
		// has been built.
		alligner.allign();
		JPanel options_panel = PartFactory.createVerticalBox();
		options_panel.add(colors_panel);
		options_panel.add(scale_panel);
		options_panel.add(printcrop_panel);
		options_panel.add(alignment_panel);
		options_panel.add(preview_panel);
		options_panel.add(printmargin_panel);
		options_panel.add( Box.createVerticalGlue() );


		JPanel right_panel = PartFactory.createHorizontalBox();
		right_panel.add(options_panel);



		JPanel dialog_panel = PartFactory.createVerticalBox();
		dialog_panel.add(options_panel);
		dialog_panel.add(createOkCancelPanel(this));
		setContent(dialog_panel);
	}


	public int showDialog()
	{
		return super.showDialog();
	}
}
