/*
 * Lets the user read and edit a drawing view's center, rotation and zoom in the document's user
 * coordinate system. showDialog(view) converts the view's world values into that system and loads
 * them into four DoubleVariables bound to the entry fields built in the constructor. It then shows
 * the modal dialog. On OK it converts the edited values back and passes them to view.setView.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.DoubleVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Unit;

import tallaVan.DraftView;
import tallaVan.e2.CoordinateSystem;
import tallaVan.tallaVanDocument;

import javax.swing.JPanel;

public final class ViewParamsDialog extends ModalDialog {
	private tallaVanDocument doc;
	private DoubleVariable centerX;
	private DoubleVariable centerY;
	private DoubleVariable zoom;
	private DoubleVariable rotation;

	public ViewParamsDialog(tallaVanDocument doc) {
		super(doc, Application.I18N("TALLAVAN_VIEW_PARAMETERS"));
		this.doc = doc;
		
		JPanel panel = PartFactory.createVerticalBox();

		// All four ranges are unbounded in both directions, so no entry is rejected by range; a
		// zero zoom is handled only in showDialog.
		centerX = new DoubleVariable(0.0, -Double.MAX_VALUE, Double.MAX_VALUE);
		centerY = new DoubleVariable(0.0, -Double.MAX_VALUE, Double.MAX_VALUE);
		rotation = new DoubleVariable(0.0, -Double.MAX_VALUE, Double.MAX_VALUE);
		zoom = new DoubleVariable(1.0, -Double.MAX_VALUE, Double.MAX_VALUE);
		
		PartFactory.Alligner alligner = new PartFactory.Alligner();
		
		JPanel panel2 = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_VIEW_PARAMETERS_IN_UCS"));
		panel2.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_ROTATION"), 80, null, rotation, doc.getPreferredAngleUnit()));
		panel2.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_ZOOM"), 80, null, zoom, Unit.PERCENT));
		panel2.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_CENTER_X"),80,null, centerX, doc.getPreferredUnit()));
		panel2.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_CENTER_Y"),80,null, centerY, doc.getPreferredUnit()));
		panel.add(panel2);

		panel.add(this.createOkCancelPanel( this ));
		alligner.allign();
		setContent(panel);	
	}

	public void showDialog(DraftView view) {
		CoordinateSystem ucs = doc.getCoordinateSystem();
		Point2d pWCS = view.getCenter();
		// The view's rotation is negated before conversion, and the converted result is negated
		// again before setView, so an unedited value returns to the view with its original sign.
		double angleWCS = -view.getRotation();
		double zoomWCS = view.getZoom();
		Point2d pUCS = ucs.toUCS(pWCS);
		double angleUCS = ucs.toUCSa(angleWCS);

		centerX.setValue(pUCS.x);
		centerY.setValue(pUCS.y);
		rotation.setValue(angleUCS);
		zoom.setValue(zoomWCS);
		super.showDialog();
		if (getReturnValue() == ModalDialog.OK_OPTION) {
			// need to apply the changes
			pUCS.x = centerX.doubleValue();
			pUCS.y = centerY.doubleValue();
			pWCS = ucs.toWCS(pUCS);
			angleWCS = ucs.toWCSa(rotation.doubleValue());
			zoomWCS = zoom.doubleValue();
			// A zoom of zero is replaced by 1.0 before being applied; other values, negative ones
			// included, pass through unchanged.
			if (zoomWCS == 0.0)
				zoomWCS = 1.0;
			view.setView(pWCS,zoomWCS,-angleWCS);
		}
	}
}
