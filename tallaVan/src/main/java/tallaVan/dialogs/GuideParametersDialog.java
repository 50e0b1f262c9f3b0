package tallaVan.dialogs;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;

import tallaVan.LayerCellRenderer;
import tallaVan.LayersComboBoxModel;
import tallaVan.e2.Layer;
import tallaVan.tallaVanDocument;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Parameters of the guide tools (guides, guide circles and ellipses, reference marks): the layer
 * new guides go to and whether reference marks are created as temporary ones.
 */
public class GuideParametersDialog extends ModalDialog
{
  private tallaVanDocument document;

  private StringVariable insertInLayer;
  private BooleanVariable createTempRefMarks;

  private LayersComboBoxModel layersComboBoxModel;
  private JComboBox layersComboBox;

  private void initVariables(tallaVanDocument doc)
  {
    // "<current>" is both the default and the marker getInsertLayer checks for, so the two strings
    // must stay identical. LayerDialog.freeName refuses this name, so no real layer can be given
    // it there.
    doc.addVariable("GUIDE_CREATE_IN_LAYER", insertInLayer = new StringVariable("<current>"));
    doc.addVariable("GUIDE_TEMP_REF_MARKS", createTempRefMarks = new BooleanVariable(false));
  }

  public GuideParametersDialog(tallaVanDocument doc)
  {
    super(doc, Application.I18N("TALLAVAN_GUIDE_PARAMETERS"));
    document = doc;
    initVariables(doc);

    PartFactory.Alligner alligner = new PartFactory.Alligner();
    JPanel panel = PartFactory.createVerticalBox();
    JPanel settings = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_SETTINGS"));
    // the model is attached lazily in showDialog(), the document has no layers yet
    layersComboBox = new JComboBox();
    layersComboBox.setRenderer(new LayerCellRenderer(doc));
    settings.add(PartFactory.createComboBox(alligner, Application.I18N("TALLAVAN_LAYER"), 200, layersComboBox));
    settings.add(PartFactory.createCheckBox(alligner, Application.I18N("TALLAVAN_CREATE_TEMP_REF_MARKS"), createTempRefMarks));
    alligner.allign();

    panel.add(settings);
    panel.add(createOkCancelPanel(this));
    setContent(panel);
  }

  /**
   * The layer new guides and reference marks are inserted in; "&lt;current&gt;" gives the
   * document's current layer.
   */
  public Layer getInsertLayer()
  {
    String layerName = insertInLayer.stringValue();
    if(layerName.equals("<current>")) return document.getCurrentLayer();
    // Any name other than the marker is looked up as a layer name in the shape space.
    return document.getShapeSpace().getLayer(layerName);
  }

  public boolean getCreateTempRefMarks()
  {
    return createTempRefMarks.booleanValue();
  }

  public int showDialog()
  {
    // The model is built only on the first show, when the document has layers; later shows reuse
    // it.
    if(layersComboBoxModel == null)
    {
      layersComboBoxModel = new LayersComboBoxModel(document, insertInLayer, true);
      layersComboBox.setModel(layersComboBoxModel);
    }
    return super.showDialog();
  }
}
