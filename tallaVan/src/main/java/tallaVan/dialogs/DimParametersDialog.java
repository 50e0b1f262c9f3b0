/*
 * Holds every dimensioning setting as a variable registered with the document, builds a Swing form
 * bound to those variables, and draws a live preview of sample length, arc and diameter
 * dimensions. The constructor first calls initVariables, which creates each variable and collects
 * it in vars. It then builds the panels bound to those variables and connects every variable in
 * vars to the preview panel, so any edit repaints the preview. The getters turn the current
 * variable values into line styles, layers, formats and numbers, looking line styles and layers up
 * in the document on each call. showDialog attaches the layer list model on first use before
 * showing the dialog.
 */
package tallaVan.dialogs;

import geomath.GeoMath;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.ComboBox;
import jApp.Connector;
import jApp.DocumentView;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.StringVariable;
import jApp.Transform2d;
import jApp.Unit;
import jApp.Variable;

import tallaVan.DimEngine;
import tallaVan.DimFormat;
import tallaVan.LayerCellRenderer;
import tallaVan.LayersComboBoxModel;
import tallaVan.LineStyleListCellRenderer;
import tallaVan.RenderContext;
import tallaVan.VarianceMode;
import tallaVan.e2.CircleShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ShapeGroup;
import tallaVan.tallaVanDocument;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DimParametersDialog extends ModalDialog
{
  /**
   * Repainted by PreviewPanel.stateChanged; it is created in the constructor before the Connector
   * is wired to it.
   */
  private PreviewPanel preview;
  private tallaVanDocument document;

  /**
   * Holds a line style name, not a LineStyle; getDimLineStyle resolves it through the document on
   * each call.
   */
  public StringVariable dimLineStyle;
  private BooleanVariable useArrows;
  private StringVariable refLineStyle;
  private DoubleVariable refGap;
  private DoubleVariable refExtend;
  private DoubleVariable arrowLength;
  private DoubleVariable dashSize;
  private DoubleVariable arrowWidth;
  private DoubleVariable arrowSaftLength;
  private BooleanVariable alignText;
  private DoubleVariable textGap;
  private DoubleVariable textAngle;
  private StringVariable textFont;
  private DoubleVariable textOffset;
  private DoubleVariable textSize;
  private VarianceMode lengthVariance;
  private VarianceMode angleVariance;
  private DimFormat angleFormat;
  private DimFormat lengthFormat;
  private BooleanVariable useAlternate;
  private DimFormat alternateFormat;
  private DoubleVariable obliqAngle;
  private BooleanVariable showDiameterSymbol;
  private BooleanVariable showMark;
  private StringVariable markLineStyle;
  private DoubleVariable markSize;
  /**
   * Both arrow modes take their values from the two "Arrows" combo boxes (0/4/2 and 0/8/16);
   * getDiameterMode ORs them with the mark and symbol flags into one int.
   */
  private LongVariable diameterArrowMode1;
  private LongVariable diameterArrowMode2;

  /**
   * Stays null until the first showDialog call, which also installs it on layersComboBox.
   */
  private LayersComboBoxModel layersComboBoxModel;
  private JComboBox layersComboBox;
  /**
   * Holds either a layer name or the "<current>" marker that getInsertLayer maps to the document's
   * current layer.
   */
  private StringVariable insertInLayer;

  JTextArea jTextArea1 = new JTextArea();
  JButton jButton1 = new JButton();

  /**
   * The combo values 2, 4, 8 and 16 are distinct bits below 0x20, so OR-ing never mixes them with
   * the mark and symbol flags. Example: "Inside" (4) and "Half" (16) with mark and symbol on gives
   * 4|16|0x20|0x40 = 0x74 = 116.
   */
  public int getDiameterMode()
  {
    int mode = diameterArrowMode1.intValue() | diameterArrowMode2.intValue();

    // 0x20: center mark, 0x40: diameter symbol
    if(showMark.booleanValue()) mode |= 0x20;
    if(showDiameterSymbol.booleanValue()) mode |= 0x40;

    return mode;
  }

  public boolean getUseArrows()
  {
    return useArrows.booleanValue();
  }
  public double getDashSize()
  {
    return dashSize.doubleValue();
  }
  /**
   * The "<current>" marker is compared first; any other string is looked up by name in the
   * document's shape space.
   */
  public Layer getInsertLayer()
  {
    String layerName = insertInLayer.stringValue();

    if(layerName.equals("<current>")) return document.getCurrentLayer();

    return document.getShapeSpace().getLayer(layerName);
  }
  public VarianceMode getVarianceMode()
  {
    return lengthVariance;
  }
  public VarianceMode getAngleVarianceMode()
  {
    return angleVariance;
  }
  public double getTextSize()
  {
    return textSize.doubleValue();
  }
  public double getTextOffset()
  {
    return textOffset.doubleValue();
  }
  public String getTextFont()
  {
    return (String)textFont.getValue();
  }
  public DimFormat getLengthFormat()
  {
    return lengthFormat;
  }
  public DimFormat getAngleFormat()
  {
    return angleFormat;
  }
  public DimFormat getAlternateFormat()
  {
    // Returning null rather than the format is how callers learn that alternate units are switched
    // off.
    if(!useAlternate.booleanValue()) return null;

    return alternateFormat;
  }
  public double getTextGap()
  {
    return textGap.doubleValue();
  }
  public double getTextAngle()
  {
    return textAngle.doubleValue();
  }
  /**
   * The style is fetched by name each time, so a style chosen in the combo box takes effect
   * without further syncing.
   */
  public LineStyle getDimLineStyle()
  {
    return document.getLineStyle(dimLineStyle.stringValue());
  }
  public LineStyle getRefLineStyle()
  {
    return document.getLineStyle(refLineStyle.stringValue());
  }
  public double getRefGap()
  {
    return refGap.doubleValue();
  }
  public double getRefExtend()
  {
    return refExtend.doubleValue();
  }
  public double getArrowLength()
  {
    return arrowLength.doubleValue();
  }
  public double getArrowWidth()
  {
    return arrowWidth.doubleValue();
  }
  public double getArrowSaftLength()
  {
    return arrowSaftLength.doubleValue();
  }
  public boolean getAlignText()
  {
    return alignText.booleanValue();
  }
  public LineStyle getMarkLineStyle()
  {
    return document.getLineStyle(markLineStyle.stringValue());
  }
  public double getMarkSize()
  {
    return markSize.doubleValue();
  }

  /**
   * Filled only through the doc.addVariable calls in initVariables; the constructor walks it to
   * attach the preview to every setting.
   */
  private LinkedList vars = new LinkedList();

  /**
   * Must run before any widget is built, because the widgets bind to the fields assigned here.
   * Each call registers the variable under its key with the document and passes vars along with
   * it.
   */
  private void initVariables(tallaVanDocument doc)
  {
    // Length defaults are written in millimetres and angle defaults in degrees; convertFrom turns
    // them into the internal unit, independent of the user's preferred display units.
    Unit U0 = Unit.MM;
    Unit U1 = Unit.DEG;

    doc.addVariable(vars, "DIM_USE_ARROWS", useArrows = new BooleanVariable(true));
    doc.addVariable(vars, "DIM_CREATE_IN_LAYER", insertInLayer = new StringVariable("<current>"));
    doc.addVariable(vars, "DIM_DIM_LINESTYLE", dimLineStyle = new StringVariable(doc.m_DimLine.getName()));
    doc.addVariable(vars, "DIM_REF_LINESTYLE", refLineStyle = new StringVariable(doc.m_DimRefLine.getName()));
    // Gap, extension, dash and arrow sizes are bounded from 0 upward, so they cannot go negative.
    doc.addVariable(vars, "DIM_REF_GAP", refGap = new DoubleVariable(U0.convertFrom(2.0), 0.0, Double.MAX_VALUE));
    doc.addVariable(vars, "DIM_REF_EXTEND", refExtend = new DoubleVariable(U0.convertFrom(3.0), 0.0, Double.MAX_VALUE));
    doc.addVariable(vars, "DIM_DASH_SIZE", dashSize = new DoubleVariable(U0.convertFrom(3.0), 0.0, Double.MAX_VALUE));
    doc.addVariable(vars, "DIM_ARROW_LENGTH", arrowLength = new DoubleVariable(U0.convertFrom(4.0), 0.0, Double.MAX_VALUE));
    doc.addVariable(vars, "DIM_ARROW_WIDTH", arrowWidth = new DoubleVariable(U0.convertFrom(2.0), 0.0, Double.MAX_VALUE));
    doc.addVariable(vars, "DIM_ARROW_SAFT", arrowSaftLength = new DoubleVariable(U0.convertFrom(10.0), 0.0, Double.MAX_VALUE));
    doc.addVariable(vars, "DIM_TEXT_ALLING", alignText = new BooleanVariable(true));
    // Text gap, offset and angle accept negative values as well.
    doc.addVariable(vars, "DIM_TEXT_GAP", textGap = new DoubleVariable(U0.convertFrom(2.0), - Double.MAX_VALUE, Double.MAX_VALUE));
    doc.addVariable(vars, "DIM_TEXT_OFFSET", textOffset = new DoubleVariable(U0.convertFrom(0.0), - Double.MAX_VALUE, Double.MAX_VALUE));
    doc.addVariable(vars, "DIM_TEXT_ANGLE", textAngle = new DoubleVariable(0.0, - Double.MAX_VALUE, Double.MAX_VALUE));
    // Text size is limited to 0..144; the entry field shows it in points.
    doc.addVariable(vars, "DIM_TEXT_SIZE", textSize = new DoubleVariable(9.0, 0.0, 144.0));
    doc.addVariable(vars, "DIM_TEXT_FONT", textFont = new StringVariable("Helvetica"));

    // Registered with the document and connected to the preview, though no widget or getter in
    // this class uses it.
    doc.addVariable(vars, "DIM_OBLIQ_ANGLE", obliqAngle = new DoubleVariable(0.0, - Double.MAX_VALUE, Double.MAX_VALUE));

    doc.addVariable(vars, "DIM_USE_ALTERNATE_UNITS", useAlternate = new BooleanVariable(false));

    // Each VarianceMode groups a mode, a minus bound capped at 0 and a plus bound starting at 0,
    // so the default tolerance is -1/+1 in the given unit.
    angleVariance = new VarianceMode();
    doc.addVariable(vars, "DIM_ANGLE_VARIANCE_MODE", angleVariance.varianceMode = new LongVariable(0L));
    doc.addVariable(vars, "DIM_ANGLE_MINUS_VARIANCE", angleVariance.minusVariance = new DoubleVariable(U1.convertFrom(- 1.0), - Double.MAX_VALUE, 0.0));
    doc.addVariable(vars, "DIM_ANGLE_PLUS_VARIANCE", angleVariance.plusVariance = new DoubleVariable(U1.convertFrom(1.0), 0.0, Double.MAX_VALUE));

    lengthVariance = new VarianceMode();
    doc.addVariable(vars, "DIM_LEN_VARIANCE_MODE", lengthVariance.varianceMode = new LongVariable(0L));
    doc.addVariable(vars, "DIM_LEN_MINUS_VARIANCE", lengthVariance.minusVariance = new DoubleVariable(U0.convertFrom(-1.0), - Double.MAX_VALUE, 0.0));
    doc.addVariable(vars, "DIM_LEN_PLUS_VARIANCE", lengthVariance.plusVariance = new DoubleVariable(U0.convertFrom(1.0), 0.0, Double.MAX_VALUE));

    // Each DimFormat groups a number pattern, a show-units flag and a units label; angles default
    // to one decimal, lengths to two and alternate units to three.
    angleFormat = new DimFormat();
    doc.addVariable(vars, "DIM_ANGLE_LENGTH_FORMAT", angleFormat.formatPattern = new StringVariable("0.0"));
    doc.addVariable(vars, "DIM_ANGLE_SHOW_UNITS", angleFormat.showUnits = new BooleanVariable(true));
    doc.addVariable(vars, "DIM_ANGLE_UNITS", angleFormat.units = new Variable("\u00b0"));
    lengthFormat = new DimFormat();
    doc.addVariable(vars, "DIM_LEN_LENGTH_FORMAT", lengthFormat.formatPattern = new StringVariable("0.00"));
    doc.addVariable(vars, "DIM_LEN_SHOW_UNITS", lengthFormat.showUnits = new BooleanVariable(true));
    doc.addVariable(vars, "DIM_LEN_UNITS", lengthFormat.units = new Variable("mm"));
    alternateFormat = new DimFormat();
    doc.addVariable(vars, "DIM_ALT_LENGTH_FORMAT", alternateFormat.formatPattern = new StringVariable("0.000"));
    doc.addVariable(vars, "DIM_ALT_SHOW_UNITS", alternateFormat.showUnits = new BooleanVariable(true));
    doc.addVariable(vars, "DIM_ALT_UNITS", alternateFormat.units = new Variable("\""));

    doc.addVariable(vars, "DIM_SHOW_DIAMETER_SYMBOL", showDiameterSymbol = new BooleanVariable(true));
    doc.addVariable(vars, "DIM_SHOW_MARK", showMark = new BooleanVariable(true));
    doc.addVariable(vars, "DIM_MARK_LINESTYLE", markLineStyle = new StringVariable(doc.m_DimRefLine.getName()));
    doc.addVariable(vars, "DIM_MARK_SIZE", markSize = new DoubleVariable(U0.convertFrom(3.0), 0.0, Double.MAX_VALUE));
    // Both modes start at 0, which the combo boxes label as automatic and dual.
    doc.addVariable(vars, "DIM_ARROW_MODE1", diameterArrowMode1 = new LongVariable(0));
    doc.addVariable(vars, "DIM_ARROW_MODE2", diameterArrowMode2 = new LongVariable(0));
  }

  private void paintList(Graphics2D g2, ShapeGroup list)
  {
    // Every preview group is painted as a new shape with no extra argument, like the sample
    // outlines in PreviewPanel.paint.
    list.paint(g2, RenderContext.AS_NEW, null);
  }

  /**
   * comp, when not null, is placed first in the box; the constructor passes the use-alternate
   * check box this way. isAngle chooses angle units instead of length units for the unit combo.
   */
  public void createFormatPanel(PartFactory.Alligner alligner, DimFormat format,
                                JPanel panel, String name, JComponent comp, boolean isAngle)
  {
    JPanel bb = PartFactory.createVerticalBox(name);
    if(comp != null) bb.add(comp);
    bb.add(createUnitComboBox("Unit", alligner, format.units, isAngle));
    bb.add(PartFactory.createCheckBox(alligner, Application.I18N("TALLAVAN_SHOW_UNITS"), format.showUnits));
    bb.add(PartFactory.createEntryField(alligner, "Format", 80, null, format.formatPattern, null));
    panel.add(bb);
  }
  public void createVariancePanel(PartFactory.Alligner alligner, VarianceMode variance,
                                  JPanel panel, String name, Unit unit)
  {
    // Alternating label/value pairs; the chosen integer 0 to 3 is stored in variance.varianceMode.
    Object[] varianceItems =
    {
        Application.I18N("TALLAVAN_NONE"), new Integer(0),
          "Normal", new Integer(1),
          "Dual"  , new Integer(2),
          "Range" , new Integer(3)
    };
    JPanel bb = PartFactory.createVerticalBox(name);
    PartFactory.createVerticalBox("Text");
    bb.add(PartFactory.createComboBox(alligner, Application.I18N("TALLAVAN_VARIANCE"), variance.varianceMode, varianceItems));
    bb.add(PartFactory.createEntryField(alligner, "Minus", 80, null, variance.minusVariance, unit));
    bb.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_PLUS"), 80, null, variance.plusVariance, unit));
    panel.add(bb);
  }

  /**
   * The ordering matters: initVariables must come first so the fields exist when the widgets bind
   * to them, and document must be set before the preview paints or the getters run.
   */
  public DimParametersDialog(final tallaVanDocument doc)
  {
    super(doc, "Dimensioning Parameters");
    initVariables(doc);

    final DimParametersDialog dlg = this;

    document = doc;

    // These preferred units only control how entry fields display and parse values; the stored
    // values remain in internal units.
    Unit U0 = doc.m_PreferencesDialog.getPreferredUnit();
    Unit U1 = doc.m_PreferencesDialog.getPreferredAngleUnit();

    // One shared alligner collects the label widths of every field in both columns;
    // alligner.allign() below runs only after all fields have been added.
    PartFactory.Alligner alligner = new PartFactory.Alligner();
    JPanel rightColumn = PartFactory.createVerticalBox();
    JPanel leftColumn = PartFactory.createVerticalBox();
    JPanel refLinesColumn = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_REFERENCE_LINES"));

    ComboBox cb = new ComboBox(refLineStyle, doc.getLineStylesVariable());
    cb.setRenderer(new LineStyleListCellRenderer(doc, "DimParametersDialog/refLineStyle"));
    refLinesColumn.add(PartFactory.createComboBox(alligner, Application.I18N("TALLAVAN_LINE_STYLE"), 220, cb));

    doc.getLineStylesVariable().addChangeListener(new ChangeListener()
    {
        public void stateChanged(ChangeEvent e)
        {
          LinkedList list = (LinkedList)doc.getLineStylesVariable().getValue();
        }
    });
    refLinesColumn.add(PartFactory.createEntryField(alligner, "Stand Off", 80, null, refGap, U0));
    refLinesColumn.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_EXTENDION"), 80, null, refExtend, U0));
    JPanel teerminator = PartFactory.createVerticalBox("Terminators");
    // Both radio buttons write to useArrows: true selects arrow terminators with their length,
    // width and shaft, false selects slashes sized by dashSize.
    teerminator.add(PartFactory.createRadioButton(alligner, Application.I18N("TALLAVAN_USE_ARROWS"), useArrows, Boolean.valueOf(true)));
    teerminator.add(PartFactory.createEntryField(alligner, "Length", 80, null, arrowLength, U0));
    teerminator.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_WIDTH"), 80, null, arrowWidth, U0));
    teerminator.add(PartFactory.createEntryField(alligner, "Saft", 80, null, arrowSaftLength, U0));
    teerminator.add(PartFactory.createRadioButton(alligner, Application.I18N("TALLAVAN_USE_SLASH"), useArrows, Boolean.valueOf(false)));
    teerminator.add(PartFactory.createEntryField(alligner, "Length", 80, null, dashSize, U0));
    JPanel dimLinesColumn = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_DIMENSION_LINES"));
    ComboBox cb1 = new ComboBox(dimLineStyle, doc.getLineStylesVariable());
    cb1.setRenderer(new LineStyleListCellRenderer(doc, "DimParametersDialog/dimLineStyle"));
    dimLinesColumn.add(PartFactory.createComboBox(alligner, Application.I18N("TALLAVAN_LINE_STYLE"), 220, cb1));
    JPanel tp = PartFactory.createVerticalBox("Text Options");
    tp.add(PartFactory.createFontComboBox(alligner, Application.I18N("TALLAVAN_FONT"), textFont));
    tp.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_SIZE"), 80, null, textSize, Unit.POINT));
    tp.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_OFFSET"), 80, null, textOffset, U0));
    tp.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_GAP"), 80, null, textGap, U0));
    tp.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_ANGLE"), 80, null, textAngle, U1));
    tp.add(PartFactory.createCheckBox(alligner, Application.I18N("TALLAVAN_ALIGN_TEXT"), alignText));
    JPanel diameterOptionsColumn = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_DIAMETER_RADIUS_OPTIONS"));
    diameterOptionsColumn.add(PartFactory.createCheckBox(alligner, "Show symbol (\u00D8R)", showDiameterSymbol));
    diameterOptionsColumn.add(PartFactory.createCheckBox(alligner, Application.I18N("TALLAVAN_SHOW_CENTER_MARK"), showMark));
    diameterOptionsColumn.add(PartFactory.createEntryField(alligner, "Mark size", 80, null, markSize, U0));
    // Label/value pairs for diameterArrowMode1; 4 and 2 are bit flags OR-ed in getDiameterMode.
    Object[] arrowsItems1 =
    {
      Application.I18N("TALLAVAN_AUTOMATIC"), new Integer(0),
        "Inside" , new Integer(4),
        "Outside" , new Integer(2)
    };
    diameterOptionsColumn.add(PartFactory.createComboBox(alligner, "Arrows", diameterArrowMode1, arrowsItems1));
    // Label/value pairs for diameterArrowMode2; 8 and 16 are the bits above those of the first
    // combo.
    Object[] arrowsItems2 =
    {
      Application.I18N("TALLAVAN_DUAL"), new Integer(0),
        "Single" , new Integer(8),
        "Half" , new Integer(16)
    };
    diameterOptionsColumn.add(PartFactory.createComboBox(alligner, "Arrows", diameterArrowMode2, arrowsItems2));
    leftColumn.add(diameterOptionsColumn);
    leftColumn.add(tp);
    leftColumn.add(refLinesColumn);
    leftColumn.add(dimLinesColumn);
    leftColumn.add(teerminator);
    leftColumn.add(Box.createVerticalGlue());
    createFormatPanel(alligner, lengthFormat, rightColumn, Application.I18N("TALLAVAN_LENGTH_UNITS"), null, false);
    createVariancePanel(alligner, lengthVariance, rightColumn, "Length Variance", U0);
    // The check box is handed to createFormatPanel so it sits at the top of the alternate-units
    // box it switches on.
    JPanel bb = PartFactory.createCheckBox(alligner, Application.I18N("TALLAVAN_USE_ALTERNATE"), useAlternate);
    createFormatPanel(alligner, alternateFormat, rightColumn, "Alternate Units", bb, false);
    createFormatPanel(alligner, angleFormat, rightColumn, Application.I18N("TALLAVAN_ANGLE_UNITS"), null, true);
    createVariancePanel(alligner, angleVariance, rightColumn, "Angle Variance", U1);
    rightColumn.add(Box.createVerticalGlue());
    JButton previewButton = new JButton();
    previewButton.setAlignmentX(0.5f);
    previewButton.setAlignmentY(0.5f);
    preview = new PreviewPanel();
    preview.setPreferredSize(new Dimension(300, 300));
    JPanel previewPanel = PartFactory.createVerticalBox();
    previewPanel.add(preview);
    previewPanel.setBorder(PartFactory.createFrame(Application.I18N("TALLAVAN_PREVIEW")));
    JPanel bb2 = PartFactory.createVerticalBox("Insert in layer");
    // the model is attached lazily in showDialog()
    layersComboBox = new JComboBox();
    // The renderer is set now, but the combo has no model until showDialog runs.
    layersComboBox.setRenderer(new LayerCellRenderer(doc));
    bb2.add(PartFactory.createComboBox(alligner, Application.I18N("TALLAVAN_LAYER"), 200, layersComboBox));

    // The right column (formats and variances) is added before the left one, so it appears on the
    // left side of the window.
    JPanel colums = PartFactory.createHorizontalBox();
    colums.add(rightColumn);
    colums.add(leftColumn);
    JPanel bbb = PartFactory.createVerticalBox();
    bbb.add(bb2);
    bbb.add(colums);
    JPanel bbb1 = PartFactory.createHorizontalBox();
    bbb1.add(bbb);
    bbb1.add(previewPanel);
    // Runs once all aligned fields exist; fields added later would not be aligned.
    alligner.allign();

    // repaint the preview whenever any dimensioning variable changes
    Connector connector = new Connector(preview);

    for(ListIterator it = vars.listIterator(); it.hasNext();)
    {
      // Each variable from initVariables gets the connector, which forwards changes to
      // preview.stateChanged.
      connector.addChangeListener((Variable)it.next());
    }
    JPanel bb3 = PartFactory.createVerticalBox();
    bb3.add(bbb1);
    bb3.add(createOkCancelPanel(dlg));

    setContent(bb3);
  }

  /**
   * Each unit name serves as both the shown label and the stored value, so the bound variable
   * holds a name string. Example: three units give a six-entry array
   * name1,name1,name2,name2,name3,name3.
   */
  public static PartFactory.ComponentPanel createUnitComboBox(String name, PartFactory.Alligner alligner, Variable var, boolean isAngle)
  {
    Unit[] list = Unit.getStandardUnits();
    if(isAngle) list = Unit.getStandardAngleUnits();

    // label/value pairs, both the unit name
    Object[] list1 = new Object[2 * list.length];
    for(int i = 0, j = 0; i < list.length; i ++)
    {
      list1[j++] = list[i].getName();
      list1[j++] = list[i].getName();
    }
    return PartFactory.createComboBox(alligner, name, var, list1);
  }

  /**
   * The model is built once and then reused by later calls; it binds the layer combo to
   * insertInLayer.
   */
  public int showDialog()
  {
    if(layersComboBoxModel == null)
    {
      layersComboBoxModel = new LayersComboBoxModel(document, insertInLayer, true);
      layersComboBox.setModel(layersComboBoxModel);
    }
    return super.showDialog();
  }

  /**
   * Sets the dimension line style from sty and the reference line style from stx by name; both
   * arguments must be non-null because getName is called on each.
   */
  public void fix(LineStyle sty, LineStyle stx)
  {
    dimLineStyle.setValue(sty.getName());
    refLineStyle.setValue(stx.getName());
  }

  /**
   * Acts as both the drawing surface and the ChangeListener that the Connector calls for each
   * variable change.
   */
  protected class PreviewPanel extends JPanel implements ChangeListener
  {
    public void stateChanged(ChangeEvent e)
    {
      preview.repaint();
    }
    /**
     * Fills the background, scales the drawing by screen resolution over 72, lays out the sample
     * shapes on a grid of width/20 units, and restores the original transform at the end.
     */
    public void paint(Graphics gr)
    {
      Graphics2D g2d = (Graphics2D)gr;

      g2d.setColor(document.getPreferences().getViewBackgroundColor());
      g2d.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));

      DocumentView.setQualityHints(g2d);

      // Example: a 96 dpi screen gives 96 / 72 = 1.333, so one point is drawn as 1.333 pixels.
      double screenScaleFactor = (document.m_PreferencesDialog.getScreenResolution() / 72.0);

      AffineTransform tr = g2d.getTransform();
      AffineTransform mx = new AffineTransform(tr);
      mx.scale(screenScaleFactor, screenScaleFactor);
      g2d.setTransform(mx);

      // Grid step in points; with the 300-pixel preferred width dd is 15, so grid point (12, 6)
      // becomes (180, 90).
      double dd = (double)getSize().width / 20.0;
      // Points 1, 2 and 3 form the sample triangle; the other points place the dimension lines of
      // the three length dimensions.
      Point2d[] po1 =
      {
        new Point2d(0.0, 0.0), new Point2d(4.0, 6.0), new Point2d(4.0, 4.0), new Point2d(12.0, 6.0),
          new Point2d(2.0, 6.0), new Point2d(2.0, 4.0), new Point2d(4.5, 2.0), new Point2d(12.5, 4.0),
          new Point2d(12.0, 8.0), new Point2d(4.0, 8.0), new Point2d(4.0, 6.0)
      };
      for(int i = 0; i < po1.length; i ++)
      {
        po1[i].x = po1[i].x * dd;
        po1[i].y = po1[i].y * dd;
      }
      LineStyle ls1 = new LineStyle(1.5);
      LineShape ln1 = new LineShape(ls1);
      ln1.addPoint(po1[1]);
      ln1.addPoint(po1[2]);
      ln1.paint(g2d, RenderContext.AS_NEW, null);
      LineShape ln2 = new LineShape(ls1);
      ln2.addPoint(po1[2]);
      ln2.addPoint(po1[3]);
      ln2.paint(g2d, RenderContext.AS_NEW, null);
      LineShape ln3 = new LineShape(ls1);
      ln3.addPoint(po1[3]);
      ln3.addPoint(po1[1]);
      ln3.paint(g2d, RenderContext.AS_NEW, null);

      // Each triangle edge gets a length dimension: 1 to 3 offset via points 9 and 8, 1 to 2 via 4
      // and 5, and 2 to 3 via 6 and 7.
      ShapeGroup list = DimEngine.createLenDim(document, po1[9], po1[8], po1[1], po1[3], po1[3]);
      paintList(g2d, list);
      ShapeGroup list2 = DimEngine.createLenDim(document, po1[4], po1[5], po1[1], po1[2], po1[1]);
      paintList(g2d, list2);
      ShapeGroup list3 = DimEngine.createLenDim(document, po1[6], po1[7], po1[2], po1[3], po1[3]);
      paintList(g2d, list3);
      // p11[0] is the vertex of the angle dimensions; points 1 to 4 outline the quadrilateral, and
      // 5 and 6 place the dimension text.
      Point2d[] p11 =
      {
        new Point2d(0, 14.0), new Point2d(4.0, 15.0), new Point2d(4.0, 13.0),
          new Point2d(12.0, 11.0), new Point2d(12.0, 17.0), new Point2d(3.0, 14.0),
          new Point2d(14.0, 14.0)
      };
      for(int i = 0; i < p11.length; i ++)
      {
        p11[i].x = p11[i].x * dd;
        p11[i].y = p11[i].y * dd;
      }
      LineStyle ls2 = new LineStyle(1.5);
      LineShape lk1 = new LineShape(ls2);
      lk1.addPoint(p11[1]);
      lk1.addPoint(p11[2]);
      lk1.paint(g2d, RenderContext.AS_NEW, null);
      LineShape lk2 = new LineShape(ls2);
      lk2.addPoint(p11[2]);
      lk2.addPoint(p11[3]);
      lk2.paint(g2d, RenderContext.AS_NEW, null);
      LineShape lk3 = new LineShape(ls2);
      lk3.addPoint(p11[3]);
      lk3.addPoint(p11[4]);
      lk3.paint(g2d, RenderContext.AS_NEW, null);
      LineShape lk4 = new LineShape(ls2);
      lk4.addPoint(p11[4]);
      lk4.addPoint(p11[1]);
      lk4.paint(g2d, RenderContext.AS_NEW, null);

      // Both angles are measured from the vertex p11[0]; arcAngle gives the sweep between them,
      // and both arc dimensions reuse it.
      double angle1 = GeoMath.angle(p11[0], p11[1]);
      double angle2 = GeoMath.angle(p11[0], p11[2]);
      double angle3 = GeoMath.arcAngle(angle1, angle2, false);

      ShapeGroup list4 = DimEngine.createArcDim(document, p11[0], angle1, angle3, p11[1], p11[2], p11[5], 0.0);
      paintList(g2d, list4);
      ShapeGroup list7 = DimEngine.createArcDim(document, p11[0], angle1, angle3, p11[4], p11[3], p11[6], 0.0);
      paintList(g2d, list7);
      // The circle is centred on p22[1] and passes through p22[2], three grid units below; p22[0]
      // lies three units above the centre.
      Point2d[] p22 =
      {
        new Point2d(8.0, 19.0), new Point2d(8.0, 22.0), new Point2d(8.0, 25.0),
          new Point2d(2.0, 19.0), new Point2d(2.0, 25.0)
      };
      for(int i = 0; i < p22.length; i ++)
      {
        p22[i].x = p22[i].x * dd;
        p22[i].y = p22[i].y * dd;
      }
      LineStyle ls3 = new LineStyle(1.5);
      new CircleShape(ls3, p22[1], p22[2]).paint(g2d, RenderContext.AS_NEW, null);
      // A 45 degree turn about the centre moves p22[0] and p22[2] to two opposite points on the
      // circle, so the diameter dimension is drawn diagonally; the result is cast to Transform2d
      // to use its Point2d transform.
      AffineTransform o2 = Transform2d.getRotateInstance(Math.PI/4, p22[1].x, p22[1].y);
      Point2d p00 = ((Transform2d)o2).transform(p22[0]);
      Point2d p33 = ((Transform2d)o2).transform(p22[2]);
      ShapeGroup list5 = DimEngine.createDiameterDim(document, p00, p33, p00, p33, p00);
      paintList(g2d, list5);
      // Putting back the saved transform keeps the screen scaling from reaching later Swing
      // painting on the same Graphics.
      g2d.setTransform(tr);
    }
  }
}
