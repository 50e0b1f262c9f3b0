/*
 * Registers fillet and chamfer settings as named document variables and shows a modal dialog whose
 * entry fields, mode radio buttons and check boxes are bound to those variables. Callers read the
 * settings through the getters after the dialog closes. The length and radius getters multiply the
 * stored value by the document coordinate system's scale. The angle, mode and trim flags come back
 * unscaled.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Unit;

import tallaVan.icons.Icons;
import tallaVan.tallaVanDocument;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public final class FilletParametersDialog extends ModalDialog
{
	private tallaVanDocument document;

	private DoubleVariable filletRadius;

	private DoubleVariable chamferLength;
	private DoubleVariable chamferLength1;
	private DoubleVariable chamferLength2;

	private DoubleVariable chamferAngle;
	private LongVariable chamferMode;
	private BooleanVariable trimFirst;
	private BooleanVariable trimSecond;

	public FilletParametersDialog(tallaVanDocument document)
	{
		super(document, Application.I18N("TALLAVAN_FILLET_PARAMETERS"));

		this.document = document;

		// Defaults are given in millimetres and converted with Unit.MM into stored units. Each
		// length has a lower bound of 0 and an upper bound of Double.MAX_VALUE.
		document.addVariable("FILLET_RADIUS", filletRadius = new DoubleVariable(Unit.MM.convertFrom(5.0), 0.0, Double.MAX_VALUE));
		document.addVariable("FILLET_TRIM_FIRST", trimFirst = new BooleanVariable(true));
		// Code that looks up this variable must use the name exactly as written,
		// "FILLET_TRIM_SECONF".
		document.addVariable("FILLET_TRIM_SECONF", trimSecond = new BooleanVariable(true));

		document.addVariable("CHAMFER_LENGTH", chamferLength = new DoubleVariable(Unit.MM.convertFrom(10.0), 0.0, Double.MAX_VALUE));
		document.addVariable("CHAMFER_LENGTH1", chamferLength1 = new DoubleVariable(Unit.MM.convertFrom(7.0), 0.0, Double.MAX_VALUE));
		document.addVariable("CHAMFER_LENGTH2", chamferLength2 = new DoubleVariable(Unit.MM.convertFrom(7.0), 0.0, Double.MAX_VALUE));

		// The 45-degree default is converted with Unit.DEG and has the same 0 lower bound as the
		// lengths.
		document.addVariable("CHAMFER_ANGLE", chamferAngle = new DoubleVariable(Unit.DEG.convertFrom(45.0), 0.0, Double.MAX_VALUE));
		// The range 0 to 3 matches the four radio buttons below, each of which stores one of these
		// values.
		document.addVariable("CHAMFER_MODE", chamferMode = new LongVariable(0L, 0L, 3L));

		JPanel vertical = PartFactory.createVerticalBox();
		PartFactory.Alligner alligner = new PartFactory.Alligner();

		JPanel filletVertical = PartFactory.createVerticalBox("Fillet/Chamfer Parameters");
		// Lengths are shown and entered in the document's preferred unit, while the angle field
		// further down uses the preferred angle unit.
		filletVertical.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_RADIUS"), 80, null, filletRadius, document.getPreferredUnit()));

		JPanel chamferHorizontal = PartFactory.createHorizontalBox("Chamfer Parameters");
		JPanel chamferVertical = PartFactory.createVerticalBox();
		chamferHorizontal.add(chamferVertical);{

			chamferVertical.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_LENGTH"), 80, null, chamferLength, document.getPreferredUnit()));
			chamferVertical.add(PartFactory.createEntryField(alligner, "Length 1", 80, null, chamferLength1, document.getPreferredUnit()));
			chamferVertical.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_LENGTH"), 80, null, chamferLength2, document.getPreferredUnit()));

			chamferVertical.add(PartFactory.createEntryField(alligner, "Angle", 80, null, chamferAngle, document.getPreferredAngleUnit()));

		}
		JPanel chamferModeVertical = PartFactory.createVerticalBox();
		chamferHorizontal.add(chamferModeVertical);{
			JPanel verticalRadioButtonBox = PartFactory.createHorizontalBox();
			chamferModeVertical.add(verticalRadioButtonBox);{

				// Each radio button writes its constant into chamferMode, and the selected image
				// marks the chamfer mode.
				verticalRadioButtonBox.add(PartFactory.createRadioButton(new ImageIcon(Icons.clss.getResource("chamferL.gif")), 0, null, chamferMode, 0L));
				verticalRadioButtonBox.add(PartFactory.createRadioButton(new ImageIcon(Icons.clss.getResource("chamferLA.gif")), 0, null, chamferMode, 1L));

			}
			verticalRadioButtonBox = PartFactory.createHorizontalBox();
			chamferModeVertical.add(verticalRadioButtonBox);{
				verticalRadioButtonBox.add(PartFactory.createRadioButton(new ImageIcon(Icons.clss.getResource("chamferAL.gif")), 0, null, chamferMode, 2L));
				verticalRadioButtonBox.add(PartFactory.createRadioButton(new ImageIcon(Icons.clss.getResource("chamferL1L2.gif")), 0, null, chamferMode, 3L));
			}
		}

		JPanel trimShapesVertical = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_TRIM_FILLET_CHAMFER"));
		trimShapesVertical.add(PartFactory.createCheckBox(alligner, "Trim first shape", trimFirst));
		trimShapesVertical.add(PartFactory.createCheckBox(alligner, Application.I18N("TALLAVAN_TRIM_SECOND_SHAPE"), trimSecond));

		// Runs after every labelled field and check box has been created with the same alligner,
		// so all their labels are aligned in one pass.
		alligner.allign();

		vertical.add(filletVertical);
		vertical.add(chamferHorizontal);
		vertical.add(trimShapesVertical);

		vertical.add(createOkCancelPanel(this));

		setContent(vertical);
	}

	public int getChamferMode()
	{
		// Returns one of 0 to 3, matching the radio button that was last chosen.
		return chamferMode.intValue();
	}

	public double getChamferAngle()
	{
		// Returned in stored angle units with no coordinate scaling.
		return chamferAngle.doubleValue();
	}

	public double getChamferLength()
	{
		// Converts to drawing units. A stored 10 with a coordinate scale of 2 gives 20. The other
		// length getters and the radius getter work the same way.
		return chamferLength.doubleValue() * document.getCoordinateSystem().getScale();
	}

	public double getChamferLength1()
	{
		return chamferLength1.doubleValue() * document.getCoordinateSystem().getScale();
	}

	public double getChamferLength2()
	{
		return chamferLength2.doubleValue() * document.getCoordinateSystem().getScale();
	}

	public double getFilletRadius()
	{
		return filletRadius.doubleValue() * document.getCoordinateSystem().getScale();
	}

	public boolean getTrimFirst()
	{
		// Reflects the check box state; both trim flags default to true.
		return trimFirst.booleanValue();
	}

	public boolean getTrimSecond()
	{
		return trimSecond.booleanValue();
	}
}
