/*
 * Builds a modal dialog with a titled box holding a "Line Mirror" check box bound to a
 * BooleanVariable, then OK/Cancel buttons. The variable starts true and is registered with the
 * document under the key COPY_LINE_MIRROR.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.ModalDialog;
import jApp.PartFactory;

import tallaVan.tallaVanDocument;

import javax.swing.JPanel;

public final class TransformParametersDialog extends ModalDialog {
	private tallaVanDocument document;
	
	private BooleanVariable copyWhileLineMirroring;
	private BooleanVariable copyWhilePointMirroring;
	private BooleanVariable copyWhileMoving;
	private BooleanVariable copyWhileRotating;
	
	public TransformParametersDialog(tallaVanDocument doc) {
		super(doc,"Transform Parameters");
		this.document = doc;
		
		doc.addVariable( "COPY_LINE_MIRROR", 
              copyWhileLineMirroring = new BooleanVariable( true ) );
		
		JPanel panel = PartFactory.createVerticalBox();
		
		PartFactory.Alligner alligner = new PartFactory.Alligner();
		
		JPanel optionPanel = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_COPY_OBJECTS"));
		optionPanel.add(PartFactory.createCheckBox(alligner, "Line Mirror",  copyWhileLineMirroring));
		
		// allign runs after the check box has been created through the alligner, so it can line up
		// every part handed to it.
		alligner.allign();
		
		panel.add(optionPanel);
		panel.add(this.createOkCancelPanel(this));
	
		setContent(panel);
	}
}
