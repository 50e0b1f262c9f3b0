/*
 * Edits the display preferences: length and angle units, the coordinate display format, whether
 * coordinates are shown, and the screen resolution. Each value lives in a document variable
 * registered with a null first argument. The getters read those variables, turning the stored unit
 * names into Unit objects on each call.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.DoubleVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;
import jApp.Unit;
import jApp.Variable;

import tallaVan.tallaVanDocument;

import javax.swing.JPanel;

public class PreferencesDialog extends ModalDialog 
{
	private Variable preferredUnit;
	private Variable preferredAngleUnit;
	private DoubleVariable screenDPI;
	private StringVariable displayFormat;
	private BooleanVariable displayON;


	/**
	 * Units are stored as their names, "mm" and "°", not as Unit objects; the DPI starts at 92
	 * within the range 1 to 1200.
	 */
	private void initVariables(tallaVanDocument document)
	{
		document.addVariable(null, "PREFERRED_UNIT", preferredUnit = new Variable( "mm" ));
		document.addVariable(null, "PREFERRED_ANGLE_UNIT", preferredAngleUnit = new Variable( "°" ));
		document.addVariable(null, "PREFERRED_SCREEN_DPI", screenDPI = new DoubleVariable( 92, 1.0, 1200) );
		document.addVariable(null, "PREFERRED_DISPLAY_FORMAT", displayFormat = new StringVariable("0.0"));
		document.addVariable(null, "PREFERRED_DISPLAY_ON", displayON = new BooleanVariable(true));
	}
	
	
	public PreferencesDialog(tallaVanDocument document)
	{
		super(document, Application.I18N("TALLAVAN_DISPLAY_SETTINGS"));
		initVariables(document);
		
		PartFactory.Alligner alligner = new PartFactory.Alligner();
		JPanel formatPanel = PartFactory.createVerticalBox( Application.I18N("TALLAVAN_NUMERIC_FORMAT") );
		// Both combo boxes come from DimParametersDialog; the final argument is true only for the
		// angle unit list.
		formatPanel.add( DimParametersDialog.createUnitComboBox	(Application.I18N("TALLAVAN_LENGTH_UNIT"),alligner,preferredUnit, false) );
		formatPanel.add( DimParametersDialog.createUnitComboBox	(Application.I18N("TALLAVAN_ANGLE_UNIT"),alligner,preferredAngleUnit, true) );
		
		JPanel displayPanel = PartFactory.createVerticalBox( Application.I18N("TALLAVAN_COORDINATES__DISPLAY") );
		displayPanel.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_DISPLAY_FORMAT"), 80, null, displayFormat, null));
		displayPanel.add(PartFactory.createCheckBox(alligner,Application.I18N("TALLAVAN_DISPLAY_COORDINATES"),displayON));
		
		JPanel resolutionPanel = PartFactory.createVerticalBox( Application.I18N("TALLAVAN_SCREEN_RESOLUTION") );
		resolutionPanel.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_SCREEN_DPI"), 80, null, screenDPI, new Unit("DPI", 1.0, "0")));
		alligner.allign();

		JPanel g2 = PartFactory.createVerticalBox();
		g2.add(formatPanel);
		g2.add(displayPanel);
		g2.add(resolutionPanel);
		g2.add(createOkCancelPanel(this));
		setContent(g2);
	}
	
	/**
	 * Hands out the variable itself, not its current string, so callers can read it again after it
	 * changes.
	 */
	public StringVariable getDisplayFormat()
	{
		return displayFormat;
	}
	
	public BooleanVariable getDisplayONVariable()
	{
		return displayON;
	}
	
	public boolean getDisplayON()
	{
		return displayON.booleanValue();
	}
	
	public double getScreenResolution()
	{
		return screenDPI.doubleValue();
	}
	
	/**
	 * Looks the unit up by its stored name each time, so a changed choice takes effect on the next
	 * call.
	 */
	public Unit getPreferredUnit()
	{
		return Unit.getUnit ( (String) preferredUnit.getValue() );
	}
	
	public Unit getPreferredAngleUnit()
	{
		return Unit.getUnit( (String) preferredAngleUnit.getValue() );
	}
}
