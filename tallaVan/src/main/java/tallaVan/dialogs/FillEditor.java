/*
 * Modal editor for one fill pattern, either hatch, solid or file-based, whose values sit in
 * variables bound to entry fields. edit shows only the fields for the given pattern's kind, loads
 * its values into the variables and shows a copy in the preview. Every variable change runs
 * updatePattern, which rebuilds the working pattern of its current kind from the variables and
 * hands it to the preview panel, and the import button swaps in a new file-based pattern. On OK,
 * edit returns the last rebuilt pattern, otherwise null.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.ComboBox;
import jApp.DoubleVariable;
import jApp.FileChooser;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.StringVariable;
import jApp.Unit;
import jApp.Variable;

import tallaVan.LineStyleListCellRenderer;
import tallaVan.e2.FillPattern;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PatternFill;
import tallaVan.e2.SolidFill;
import tallaVan.tallaVanDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* Dialog for editing FillPattern
*/
public class FillEditor extends ModalDialog
{
  private tallaVanDocument m_Document;
  /**
   * Working pattern, replaced rather than changed in place on every edit; null while edit loads
   * values, so updatePattern has nothing to rebuild from half-loaded variables.
   */
  private FillPattern m_Pattern;
  private FillPatternPreviewPanel m_PreviewPanel;
  private JComponent m_NameField;
  private JComponent m_OriginXfield;
  private JComponent m_OriginYfield;
  private JComponent m_SpacingField;
  private JComponent m_AngleField;
  private JComponent m_LinestyleField;
  private JComponent m_ColorField;
  private JComponent m_FileField;
  private JComponent m_DPIField;
  /**
   * Values behind the entry fields; each one is watched by the listener that rebuilds the pattern.
   */
  private StringVariable m_NameVariable = new StringVariable();
  private DoubleVariable m_OriginXVariable = new DoubleVariable();
  private DoubleVariable m_OriginYvariable = new DoubleVariable();
  private DoubleVariable m_SpacingVariabable = new DoubleVariable();
  private DoubleVariable m_AngleVariable = new DoubleVariable();
  private Variable m_LienStyleVariable = new StringVariable("");
  private Variable m_ColorVariable = new Variable(Color.orange);
  private Variable m_FileVariable = new Variable(null);
  /**
   * Resolution used to turn image pixels into document size; starts at 72 dots per inch.
   */
  private Variable m_DPIVariable = new DoubleVariable(Unit.DPI.convertFrom(72.0));
  
  public FillEditor(final tallaVanDocument aDoc)
  {
    super(aDoc, Application.I18N("TALLAVAN_EDIT_FILL_PATTERN_WT"));
    m_Document = aDoc;
    PartFactory.Alligner alligner = new PartFactory.Alligner();
    JPanel content = PartFactory.createHorizontalBox();
    m_PreviewPanel = new FillPatternPreviewPanel();
    m_PreviewPanel.setBorder
      (BorderFactory.createTitledBorder(Application.I18N("TALLAVAN_PREVIEW")));
    JPanel controlls = PartFactory.createVerticalBox();
    controlls.setBorder(PartFactory.createFrame(Application.I18N("TALLAVAN_PARAMETERS")));
    // Lengths are shown in the preferences dialog's length unit and the angle in its angle unit.
    Unit preferredUnit = m_Document.m_PreferencesDialog.getPreferredUnit();
    Unit preferredAngleUnit = m_Document.m_PreferencesDialog.getPreferredAngleUnit();
    controlls.add(m_NameField = PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_NAME"), 150, null, m_NameVariable, null));
    controlls.add(m_OriginXfield = PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_ORIGIN_X"), 80, null, m_OriginXVariable, preferredUnit));
    controlls.add(m_OriginYfield = PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_ORIGIN_Y"), 80, null, m_OriginYvariable, preferredUnit));
    controlls.add(m_SpacingField = PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_SPACING"), 80, null, m_SpacingVariabable, preferredUnit));
    controlls.add(m_AngleField = PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_ANGLE"), 80, null, m_AngleVariable, preferredAngleUnit));
    controlls.add(m_ColorField = PartFactory.createColorButton(alligner, Application.I18N("TALLAVAN_COLOR"), 80, m_ColorVariable));
    JButton importButton = new JButton(Application.I18N("TALLAVAN_IMPORT"));
    controlls.add(m_FileField = PartFactory.createButtonField(alligner, Application.I18N("TALLAVAN_PATTERN"), 100, importButton));
    controlls.add(m_DPIField = PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_RESOLUTION"), 80, null, m_DPIVariable, Unit.DPI));
    importButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Picks a file through the image filter and starts a fresh file-based pattern from it,
        // then runs updatePattern so it takes the current name and resolution.
        FileChooser fc = aDoc.getApplication().getFileChooser();
        fc.setFileFilter(new ImageFilter());
        if (fc.showOpenDialog(null) == FileChooser.APPROVE_OPTION)
        {
          m_Pattern = new PatternFill("", fc.getSelectedFile());
          updatePattern();
        }
      }
    });
    // The combo box edits the line style name from the document's list of line styles;
    // updatePattern resolves that name back to a style.
    JComboBox comboBox = new ComboBox(m_LienStyleVariable, m_Document.getLineStylesVariable());
    controlls.add(m_LinestyleField = PartFactory.createButtonField(alligner, Application.I18N("TALLAVAN_LINE"), 220, comboBox));
    comboBox.setRenderer(new LineStyleListCellRenderer(aDoc, "FillEditor/m_LienStyleVariable"));
    ChangeListener lsnr = new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        updatePattern();
      }
    };
    m_NameVariable.addChangeListener(lsnr);
    m_OriginXVariable.addChangeListener(lsnr);
    m_OriginYvariable.addChangeListener(lsnr);
    m_SpacingVariabable.addChangeListener(lsnr);
    m_AngleVariable.addChangeListener(lsnr);
    m_LienStyleVariable.addChangeListener(lsnr);
    m_ColorVariable.addChangeListener(lsnr);
    m_FileVariable.addChangeListener(lsnr);
    m_DPIVariable.addChangeListener(lsnr);
    controlls.add(Box.createVerticalGlue());
    
    content.add(m_PreviewPanel);
    content.add(controlls);
    JPanel dlg = PartFactory.createVerticalBox();
    dlg.add(content);
    dlg.add(createOkCancelPanel(this));
    alligner.allign();
    Dimension d = controlls.getPreferredSize();
    // The preview is made square with a side equal to the controls' preferred height, measured
    // after alignment has set the label widths.
    m_PreviewPanel.setPreferredSize(new Dimension(d.height,d.height));
    setContent(dlg);
  }
  
  /**
   * Rebuilds the working pattern as a new object of the same kind from the current variable values
   * and passes it to the preview; with no working pattern the preview is handed null.
   */
  private void updatePattern()
  {
    if (m_Pattern instanceof HatchPattern)
    {
      LineStyle linestyle = m_Document.getLineStyle(m_LienStyleVariable.stringValue());
      // An unknown style name keeps the style of the pattern being rebuilt.
      if (linestyle == null)
        linestyle = ((HatchPattern)m_Pattern).getLineStyle();
      m_Pattern = new HatchPattern(m_NameVariable.stringValue(), new Point2d(m_OriginXVariable.doubleValue(), m_OriginYvariable.doubleValue()), 
        m_AngleVariable.doubleValue(), m_SpacingVariabable.doubleValue(), linestyle);
    }
    if (m_Pattern instanceof SolidFill)
    {
      m_Pattern = new SolidFill(m_NameVariable.stringValue(), (Color)m_ColorVariable.getValue());
    }
    if (m_Pattern instanceof PatternFill)
    {
      // Scale is the size of one image pixel: 1/DPI inches converted to the internal unit, e.g. 72
      // DPI gives 1/72 inch per pixel.
      double scale = Unit.INCH.convertFrom(1 / m_DPIVariable.doubleValue());
      m_Pattern = new PatternFill(m_NameVariable.stringValue(), scale, 
        (PatternFill)m_Pattern);
    }
    m_PreviewPanel.setPattern(m_Pattern);
  }
  
  /**
   * Order matters: the working pattern is cleared, the variables are loaded while each setValue
   * finds nothing to rebuild, then a clone becomes the working copy so updatePattern replaces the
   * clone rather than aPattern.
   */
  public FillPattern edit(FillPattern aPattern)
  {
    m_Pattern = null;
    m_NameVariable.setValue(aPattern.getName());
    final boolean isHatch = aPattern instanceof HatchPattern;
    m_OriginXfield.setVisible(isHatch);
    m_OriginYfield.setVisible(isHatch);
    m_SpacingField.setVisible(isHatch);
    m_AngleField.setVisible(isHatch);
    m_LinestyleField.setVisible(isHatch);
    boolean isSolid = aPattern instanceof SolidFill;
    m_ColorField.setVisible(isSolid);
    boolean isPattern = aPattern instanceof PatternFill;
    m_FileField.setVisible(isPattern);
    m_DPIField.setVisible(isPattern);
    if (isHatch)
    {
      HatchPattern fp = (HatchPattern)aPattern;
      m_OriginXVariable.setValue(fp.getOrigin().x);
      m_OriginYvariable.setValue(fp.getOrigin().y);
      m_AngleVariable.setValue(fp.getAngle());
      m_SpacingVariabable.setValue(fp.getSpacing());
      m_LienStyleVariable.setValue(fp.getLineStyle().getName());
    }
    if (isSolid)
    {
      SolidFill fp = (SolidFill)aPattern;
      m_ColorVariable.setValue(fp.getColor());
    }
    if (isPattern)
    {
      PatternFill fp = (PatternFill)aPattern;
      // A new pattern has no image and no scale yet, and keeps the resolution shown.
      if (fp.getScale() > 0)
        m_DPIVariable.setValue(1 / Unit.INCH.convertTo(fp.getScale()));
    }
    m_Pattern = (FillPattern)aPattern.clone();
    m_PreviewPanel.setPattern(m_Pattern);
    int result = showDialog();
    // Returns the last rebuilt pattern on OK; any other result, such as Cancel, gives null.
    if (result == ModalDialog.OK_OPTION)
      return m_Pattern;
    return null;
  }
}
