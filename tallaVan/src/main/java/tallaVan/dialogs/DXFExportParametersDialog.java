/*
 * Modal dialog for DXF export settings. It registers six named document variables holding number
 * formats, what to export, how lines are written, when to explode, and whether to add attributes
 * as comments. Each control in the dialog is bound to one of these variables, and the variables
 * are public fields. The two panels share one aligner, which lines the controls up once every
 * field has been added.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;

import tallaVan.DraftView;
import tallaVan.tallaVanDocument;

import javax.swing.JPanel;

public final class DXFExportParametersDialog extends ModalDialog
{
    private tallaVanDocument document;

    public StringVariable m_RoundLenDecimals;
	public StringVariable m_RoundAngleDecimals;
	public LongVariable   m_ExportWhat;
	public LongVariable   m_LineMode;
	public LongVariable   m_ExplodeMode;
	public BooleanVariable m_ExportjDraftComments;

	/**
	 * Registering with the document under fixed names gives each setting a lasting value; the
	 * names are the keys for that storage.
	 */
	private void initVariables(tallaVanDocument doc)
	{
		// The decimal settings are format pattern strings, with defaults of three places for
		// lengths and one for angles.
		doc.addVariable("DXF_EXPORT_LEN_DECIMALS",m_RoundLenDecimals=new StringVariable("0.000"));
		doc.addVariable("DXF_EXPORT_ANGLE_DECIMALS",m_RoundAngleDecimals=new StringVariable("0.0"));
		// The combo boxes below offer codes 0 to 2, 0 to 3 and 0 to 2, which match the second and
		// third constructor arguments here.
		doc.addVariable("DXF_EXPORT_WHAT",m_ExportWhat=new LongVariable(0L,0L,2L));
		doc.addVariable("DXF_EXPORT_LINE_MODE",m_LineMode=new LongVariable(0L,0L,3L));
		doc.addVariable("DXF_EXPORT_EXPLODE_MODE",m_ExplodeMode=new LongVariable(0L,0L,2L));
		doc.addVariable("DXF_EXPORT_TALLAVAN_COMMMENTS",m_ExportjDraftComments=new BooleanVariable(true));
	}

    public DXFExportParametersDialog( tallaVanDocument document)
    {
        super( document, Application.I18N("TALLAVAN_DXF_EXPORT_PARAMETERS"));

		// Must run before the controls are built, because they bind to these fields.
		initVariables(document);

        this.document = document;

        JPanel content = PartFactory.createVerticalBox();
        JPanel wrapper = PartFactory.createVerticalBox();
        PartFactory.Alligner aligner = new PartFactory.Alligner();

        JPanel display = PartFactory.createVerticalBox(
                Application.I18N("TALLAVAN_NUMBER_FORMATTING"));
        // lengths
        display.add(PartFactory.createEntryField(aligner,
                Application.I18N("TALLAVAN_LENGTHS"), 80, null,
                m_RoundLenDecimals, null));
        // angles
        display.add(PartFactory.createEntryField(aligner,
                Application.I18N("TALLAVAN_ANGLES"), 80, null,
                m_RoundAngleDecimals, null));

        JPanel grid = PartFactory.createVerticalBox(
                Application.I18N("TALLAVAN_EXPORTING"));
        // Labels and Integer codes alternate in the array, so each label is followed by the value
        // it stores.
        Object choices[]={
			 Application.I18N("TALLAVAN_EVERYTHING"),new Integer(0),
			 Application.I18N("TALLAVAN_VISIBLE_LAYERS"),new Integer(1),
			 Application.I18N("TALLAVAN_SELECTION_ONLY"),new Integer(2)
        };
        grid.add(PartFactory.createComboBox(aligner,Application.I18N("TALLAVAN_EXPORT"),m_ExportWhat,choices));
        Object choices2[]={
			 Application.I18N("TALLAVAN_AUTOMATIC"),new Integer(0),
			 Application.I18N("TALLAVAN_USE_LINES"),new Integer(1),
			 Application.I18N("TALLAVAN_USE_POLYLINES"),new Integer(2),
			 Application.I18N("TALLAVAN_USE_LWPOLYLINES"),new Integer(3)
        };
        grid.add(PartFactory.createComboBox(aligner,Application.I18N("TALLAVAN_LINE_ELEMENTS"),m_LineMode,choices2));
        Object choices3[]={
			 Application.I18N("TALLAVAN_WHEN_NECESSARY"),new Integer(0),
			 Application.I18N("TALLAVAN_EVERYTHING"),new Integer(1)
        };
        grid.add(PartFactory.createComboBox(aligner,Application.I18N("TALLAVAN_EXPLODE"),m_ExplodeMode,choices3));
        grid.add(PartFactory.createCheckBox(aligner,Application.I18N("TALLAVAN_ATTRIBUTES_AS_COMMENT"),m_ExportjDraftComments));
        // The export options come before the number formatting, so they show at the top.
        wrapper.add( grid );
        wrapper.add( display );
        // Runs after every field is created through the shared aligner, so labels in both panels
        // line up together.
        aligner.allign();
        content.add( wrapper );
        content.add( ModalDialog.createOkCancelPanel(this));
        setContent(content);
    }

    public void showDialog(DraftView view)
    {
        super.showDialog();
        if (getReturnValue()== ModalDialog.OK_OPTION )
		{

        }
    }
}




/***** end of dialog class *****/
