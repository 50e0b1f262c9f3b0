/*
 * Acts as the drawing document of the application: it owns the shape space of layers and groups,
 * the named line styles, coordinate systems, grids and fill patterns, and the many dialogs that
 * edit them. Most settings are kept as Variables that hold names, and the getters resolve those
 * names against the lists at call time. Setup runs in a fixed order: field initializers and the
 * constructor, then initialize() loads the plugins, and postInitilize() wires the undoer, the rule
 * solver and the listeners that trigger regen. New documents are filled by initNewDocument().
 * Files are read in an older stream format or through the JSON reader and writer, with progress
 * dialogs. Printing and painting walk the layers.
 */
package tallaVan;

import com.tallavan.plugin.Plugin;
import com.tallavan.plugin.proxies.DocumentProxy;

import jApp.AbstractSelection;
import jApp.Application;
import jApp.Command;
import jApp.DataTransferHandler;
import jApp.Document;
import jApp.LongVariable;
import jApp.MenuAction;
import jApp.Point2d;
import jApp.ProgressDialog;
import jApp.Rectangle2d;
import jApp.StringVariable;
import jApp.Transform2d;
import jApp.Undoer;
import jApp.Unit;
import jApp.Variable;
import jApp.utils.GlobalEventHook;

import tallaVan.commands.SelectionCommand;
import tallaVan.commands.ZoomCommand;
import tallaVan.dialogs.BackGroundImagesDialog;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.CoordinateSystemDialog;
import tallaVan.dialogs.DXFExportParametersDialog;
import tallaVan.dialogs.DimParametersDialog;
import tallaVan.dialogs.DocumentSizeDialog;
import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.dialogs.FilletParametersDialog;
import tallaVan.dialogs.GridDialog;
import tallaVan.dialogs.GuideParametersDialog;
import tallaVan.dialogs.LayerDialog;
import tallaVan.dialogs.LineStyleDialog;
import tallaVan.dialogs.PasteParametersDialog;
import tallaVan.dialogs.PreferencesDialog;
import tallaVan.dialogs.PrintSetupDialog;
import tallaVan.dialogs.RegistrationDialog;
import tallaVan.dialogs.StatisticsDialog;
import tallaVan.dialogs.TransformParametersDialog;
import tallaVan.dialogs.ViewParamsDialog;
import tallaVan.e2.ArcShape;
import tallaVan.e2.BackGroundImage;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.FillPattern;
import tallaVan.e2.Grid;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.ShapeSpace;
import tallaVan.e2.TransformMode;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class tallaVanDocument extends Document
{

    /**
     * Filled only in initialize(), so it is null until then.
     */
    private LinkedList<Plugin> m_Plugins;

    public LinkedList<Plugin> getPlugins() {
        return m_Plugins;
    }

    /**
     * Linear search that compares each plugin's canonical class name with the argument; returns
     * the first match or null. It iterates m_Plugins, so it must not be called before
     * initialize().
     */
    public Plugin getPluginByClassName(String className){
        for(Plugin p : m_Plugins){
            if(p.getClass().getCanonicalName().equals(className))
                return  p;
        }
        return null;
    }


    public Point2d getEditPointMark() {
        return m_EditPointMark;
    }

    /**
     * Besides storing the mark, this forces a regen so the new edit point shows at once.
     */
    public void setEditPointMark(Point2d editPointMark) {
        m_EditPointMark = editPointMark;
        causeRegen();
    }
    private Point2d m_EditPointMark;

    private AbstractSelection<DraftShape> m_Selection;
    /**
     * Public and shared with the selection command code; one instance lives for the whole
     * document.
     */
    public SelectionCommand.SelectionInfo m_SelectionInfo = new SelectionCommand.SelectionInfo();

    //LineStyles and Layers -----------------------------------------------------------------------

    private double[] m_DashPattern    = new double[]{6,2};
    /**
     * Dash arrays are shared by reference between the line styles built below: m_HiddenLine and
     * m_DashedHatchLine both use m_DashPattern.
     */
    private double[] m_DashDotPattern = new double[]{6,2,1,2};
    private double[] m_DashDotDotPattern = new double[]{6,2,1,2,1,2};

    /**
     * Widths are given in millimetres and turned into document units by Unit.MM.convertFrom, for
     * example 0.35 mm for the dimension lines.
     */
    public LineStyle   m_DimRefLine        = new LineStyle(Application.I18N("TALLAVAN_DIM_REF_LINE"), Unit.MM.convertFrom(0.35), null, Color.black);
    public LineStyle   m_DimLine           = new LineStyle(Application.I18N("TALLAVAN_DIM_LINE"), Unit.MM.convertFrom(0.35), null, Color.black);
    public LineStyle   m_ObjectLineThin    = new LineStyle(Application.I18N("TALLAVAN_THIN_OBJECT_LINE"), Unit.MM.convertFrom(0.35), null, Color.black);

    public LineStyle   m_HatchLine         = new LineStyle(Application.I18N("TALLAVAN_HATCH_LINE"), Unit.MM.convertFrom(0.25), null, Color.black);
    public LineStyle   m_DashedHatchLine   = new LineStyle(Application.I18N("TALLAVAN_HATCH_DASHED_LINE"), Unit.MM.convertFrom(0.25), m_DashPattern, Color.black);

    /**
     * A width of 0 mm is used for guide lines and feedback lines, and both get a colour other than
     * black so they stand out from object lines.
     */
    public LineStyle   m_GuideLine         = new LineStyle(Application.I18N("TALLAVAN_GUIDE_LINE"), Unit.MM.convertFrom(0), null, new Color(200,200,255));
    public LineStyle   m_ObjectLine        = new LineStyle(Application.I18N("TALLAVAN_OBJECT_LINE"), Unit.MM.convertFrom(0.7), null, Color.black);
    public LineStyle   m_CenterLine        = new LineStyle(Application.I18N("TALLAVAN_CENTER_LINE"), Unit.MM.convertFrom(0.35), m_DashDotPattern, Color.black);
    public LineStyle   m_FeebackLine       = new LineStyle(Application.I18N("TALLAVAN_FEEDBACK_LINE"), 0,                        null, Color.blue);
    public LineStyle   m_HiddenLine        = new LineStyle(Application.I18N("TALLAVAN_HIDDEN_LINE"), Unit.MM.convertFrom(0.7),   m_DashPattern, Color.black);
    public LineStyle   m_SectionLine       = new LineStyle(Application.I18N("TALLAVAN_SECTION_LINE"), Unit.MM.convertFrom(0.35), m_DashDotDotPattern, Color.black);

    /**
     * Holds the list of LineStyle objects that getLineStyle(String) searches. It is not registered
     * with addVariable, unlike the variables below it.
     */
    public Variable          m_LineStyles        = new Variable(new LinkedList());
    /**
     * Stores a layer name, not a Layer; getCurrentLayer() resolves it through the shape space each
     * time.
     */
    public StringVariable    m_CurrentLayer      = addVariable("CURRENT_LAYERNAME", new StringVariable("LAYER-1"));
    public Variable          m_SelectedLineStyle = addVariable("SELECTED_LINESTYLE", new Variable(""));

    /**
     * Four quick-access slots, each holding a line style name; initStandardLineStyles() and
     * fixLineStyles() fill them with the object, thin object, center and hidden styles.
     */
    public Variable          m_LineStyle1        = addVariable("LINESTYLE_1", new Variable(""));
    public Variable          m_LineStyle2        = addVariable("LINESTYLE_2", new Variable(""));
    public Variable          m_LineStyle3        = addVariable("LINESTYLE_3", new Variable(""));
    public Variable          m_LineStyle4        = addVariable("LINESTYLE_4", new Variable(""));

    /**
     * Starts out holding a HatchPattern object. postInitilize() and setSelectedFillPattern() turn
     * it into a pattern name, which getSelectedFillPattern() expects.
     */
    private Variable         m_SelectedFillPattern = addVariable("SELECTED_HATCH_PATTERN", new Variable(new HatchPattern()));


    public Variable                m_CoordinateSystems = addVariable("USER_COORDINATE_SYSTEMS", new Variable(new LinkedList()));
    /**
     * The override stores a CoordinateSystem given to setValue as its name, so the value stays a
     * String and the cast in getCoordinateSystem() holds either way.
     */
    public Variable                m_SelectedCoordinateSystem = addVariable("SELECTED_UCS",
            new Variable(""){
                @Override
                public void setValue(Object value) {
                    if(value instanceof CoordinateSystem)
                        value=((CoordinateSystem)value).getName();
                    super.setValue(value);
                }            
            });

    /**
     * Holds the list of Grid objects; getGrid(String) searches it by name.
     */
    public Variable                m_Grids = addVariable("SNAP_GRIDS", new Variable(new LinkedList()));
    private com.tallavan.elements.Document m_DocumentProxy;

    public com.tallavan.elements.Document getDocumentProxy() {
        return m_DocumentProxy;
    }

    /**
     * Like the coordinate system variable, a Grid given to setValue is stored as its name.
     * initNewDocument() relies on this when it passes the Grid object itself.
     */
    public Variable                m_SelectedGrid = addVariable("SNAP_TO_GRID",
           new Variable(""){
                @Override
                public void setValue(Object value) {
                    if(value instanceof Grid)
                        value=((Grid)value).getName();
                    super.setValue(value);
                }            
            });

    /**
     * Registered as a LongVariable that starts at 0. Its meaning is read elsewhere.
     */
    public Variable                m_CoordinateDisplayMode = addVariable("COORDINATE_DISPLAY_MODE", new LongVariable(0));

    public Variable                m_DummyLayersVariable = new Variable();

    /**
     * Unit preferences all come from the preferences dialog, so these helpers depend on
     * m_PreferencesDialog having been built by the field initializers.
     */
    public final Unit              getPreferredUnit()
    {
        return(m_PreferencesDialog.getPreferredUnit());
    }
    public final Unit              getPreferredAngleUnit()
    {
        return(m_PreferencesDialog.getPreferredAngleUnit());
    }

    /**
     * Converts a value in document units into the preferred unit; fromPrefUnits is its inverse.
     * For millimetres, Unit.MM.convertTo(Unit.MM.convertFrom(5)) gives back 5.
     */
    public final double            toPrefUnits(double value)
    {
        return(m_PreferencesDialog.getPreferredUnit().convertTo(value));
    }

    public final double            fromPrefUnits(double value)
    {
        return(m_PreferencesDialog.getPreferredUnit().convertFrom(value));
    }


    public Variable                getLineStyleVariable()
    {
        return(m_SelectedLineStyle);
    }

    public Variable getLineStylesVariable(){
        return m_LineStyles;
    }

    public LineStyle               getLineStyle()
    {
        // Resolves the selected style name; this cast relies on m_SelectedLineStyle holding a
        // String.
        return(getLineStyle((String)m_SelectedLineStyle.getValue()));
    }

    /**
     * Linear search by name in m_LineStyles. An unknown name does not fail: a fresh LineStyle with
     * that name is returned but not added to the list, so changes to it are not stored anywhere.
     */
    public LineStyle               getLineStyle(String name){
        LinkedList<LineStyle> lineStyles = (LinkedList<LineStyle>) getLineStylesVariable().getValue();
        for(LineStyle ls : lineStyles){
            if(ls.getName().equals(name)){
                return ls;
            }
        }
        return new LineStyle(name);
    }

    public void                setSelectedPen(LineStyle selPen)
    {
        // Only the name is stored, so the pen is looked up again by name on each getLineStyle()
        // call.
        m_SelectedLineStyle.setValue(selPen.getName());
    }

    // documents ShapeSpace ------------------------------------------------------------------------

    public ShapeSpace              m_ShapeSpace;

    // document properties  ------------------------------------------------------------------------

    public TransformParametersDialog m_TransformParameters = new TransformParametersDialog(this);

    /**
     * Dialogs and helpers get this in their constructor while the document is still being built,
     * so they must not use document state in their constructors that is only set later.
     */
    public GuideSystem             m_GuideSystem = new GuideSystem(this);

    /**
     * Created in postInitilize(); the copy, cut, paste and delete action getters return its
     * fields, so they are only valid after that.
     */
    public DraftRuleSolver m_RuleSolver;

    public PreferencesDialog       m_PreferencesDialog    = new PreferencesDialog(this);
    public DimParametersDialog     m_DimParametersDialog  = new DimParametersDialog(this);

    public PasteParametersDialog   m_PasteParametersDialog = new PasteParametersDialog(this);
    public FilletParametersDialog  m_FilletParametersDialog = new FilletParametersDialog(this);

    public DocumentSizeDialog      m_DocumentSizeDialog   = new DocumentSizeDialog(this);
    public GuideParametersDialog   m_GuideParametersDialog   = new GuideParametersDialog(this);
    public DXFExportParametersDialog m_DXFExportParametersDialog = new DXFExportParametersDialog(this);
    public LineStyleMenu           m_LineStylesMenu = new LineStyleMenu(this);
    public DXFParameters           m_DXFParameters = new DXFParameters();
    public LayerDialog             m_LayerDialog   = new LayerDialog(this);

    public LineStyleDialog         m_LineStylesDialog      = new LineStyleDialog(this);
    public CoordinateSystemDialog  m_CoordinateSystemDialog = new CoordinateSystemDialog(this);
    public GridDialog              m_GridDialog            = new GridDialog(this);

    public ViewParamsDialog        m_ViewParametersDialog = new ViewParamsDialog(this);
    public TextEditor              m_TextEditor = new TextEditor(this);
    public BackGroundImagesDialog  m_BackgroundImagesDialog = new BackGroundImagesDialog(this);

    public PrintSetupDialog        m_PrintSetupDialog = new PrintSetupDialog(this);
    public StatisticsDialog        m_StatisticsDialog = new StatisticsDialog(this);
    /**
     * Both snap modes start at 1. They are plain LongVariables and are not registered through
     * addVariable.
     */
    public LongVariable            m_SnapLayerMode     = new LongVariable(1);
    public LongVariable            m_SnapGroupMode     = new LongVariable(1);

    public DraftWindow             m_Window;

    /**
     * Maps toolbar names to PagedToolBar instances; see addToolBar for how duplicate names are
     * handled.
     */
    private HashMap             m_Toolbars = new HashMap();

    /**
     * Needs m_ShapeSpace to exist, so it runs after the shape space is created or read. Each
     * standard style is handed to the shape space's getLineStyle, and then updateVariables() is
     * called before the selected style and the four quick slots are set by name.
     */
    private void                   initStandardLineStyles()
    {
        m_ShapeSpace.getLineStyle(m_ObjectLine);
        m_ShapeSpace.getLineStyle(m_ObjectLineThin);
        m_ShapeSpace.getLineStyle(m_HiddenLine);
        m_ShapeSpace.getLineStyle(m_CenterLine);
        m_ShapeSpace.getLineStyle(m_SectionLine);

        m_ShapeSpace.getLineStyle(m_HatchLine);
        m_ShapeSpace.getLineStyle(m_DashedHatchLine);

        m_ShapeSpace.getLineStyle(m_DimLine);
        m_ShapeSpace.getLineStyle(m_DimRefLine);
        m_ShapeSpace.getLineStyle(m_GuideLine);

        m_ShapeSpace.updateVariables();

        // set values for all line style variables

        m_SelectedLineStyle.setValue(m_ObjectLine.getName());
        m_LineStyle1.setValue(m_ObjectLine.getName());
        m_LineStyle2.setValue(m_ObjectLineThin.getName());
        m_LineStyle3.setValue(m_CenterLine.getName());
        m_LineStyle4.setValue(m_HiddenLine.getName());
    }

    /**
     * Takes the shape space's style for ls and calls fix on it with the standard style as
     * argument.
     */
    public void                    fixLineStyle(LineStyle ls)
    {
        m_ShapeSpace.getLineStyle(ls).fix(ls);
    }

    /**
     * Same style list as initStandardLineStyles(), but it fixes styles that already exist, resets
     * the selected style and the four slots, and finally hands the two dimension styles to the
     * dimension dialog.
     */
    public void                    fixLineStyles()
    {
        fixLineStyle(m_ObjectLine);
        fixLineStyle(m_ObjectLineThin);
        fixLineStyle(m_HiddenLine);
        fixLineStyle(m_CenterLine);
        fixLineStyle(m_SectionLine);

        fixLineStyle(m_HatchLine);
        fixLineStyle(m_DashedHatchLine);

        fixLineStyle(m_DimLine);
        fixLineStyle(m_DimRefLine);
        fixLineStyle(m_GuideLine);

        m_SelectedLineStyle.setValue(m_ObjectLine.getName());

        m_LineStyle1.setValue(m_ObjectLine.getName());
        m_LineStyle2.setValue(m_ObjectLineThin.getName());
        m_LineStyle3.setValue(m_CenterLine.getName());
        m_LineStyle4.setValue(m_HiddenLine.getName());

        m_DimParametersDialog.fix(m_DimLine, m_DimRefLine);
    }

    /**
     * Builds the content of an empty document: one layer, a page inset of 5 mm, two paper
     * coordinate systems, two grids and a default fill pattern. The superclass runs first, and
     * m_PageFormat is used after that.
     */
    public void                    initNewDocument()
    {
        super.initNewDocument();

        m_ShapeSpace = new ShapeSpace();
        // The name matches the default of m_CurrentLayer, so getCurrentLayer() finds this layer.
        Layer layer0 = new Layer("LAYER-1", m_ShapeSpace);
        m_CurrentLayer.setValue(layer0.getName());

        // The paper is cloned, changed and set back. Example: for a paper of width W the imageable
        // width becomes W minus 10 mm, starting 5 mm in from the edge.
        Paper paper = (Paper) m_PageFormat.getPaper().clone();
        double mm5   = Unit.MM.convertFrom(5);

        paper.setImageableArea(mm5, mm5, paper.getWidth()-2*mm5, paper.getHeight()-2*mm5);

        m_PageFormat.setPaper(paper);

        // Must come after the ShapeSpace is created above, since the styles are added to it.
        initStandardLineStyles();    // first initiate standard linestyles

        CoordinateSystem defaultCS = new CoordinateSystem();
        ((LinkedList)m_CoordinateSystems.getValue()).add(defaultCS);
        defaultCS.setName(Application.I18N("TALLAVAN_PAPER_CS_MM"));
        // Origin at 0 mm, 297 mm with scale factors of 1, paper and world both in millimetres.
        // This is the system that gets selected.
        defaultCS.setOrigin(new Point2d(Unit.MM.convertFrom(0), Unit.MM.convertFrom(297)));
        defaultCS.setPaperDim(1);
        defaultCS.setPaperUnit(Unit.MM);
        defaultCS.setWorldDim(1);
        defaultCS.setWorldUnit(Unit.MM);
        defaultCS.setRotation(0);
        defaultCS.setHandedness(0);

        m_SelectedCoordinateSystem.setValue(defaultCS.getName());


        // A second system with the same origin but inch units; it is added to the list but not
        // selected.
        CoordinateSystem defaultInchCS = new CoordinateSystem();
        ((LinkedList)m_CoordinateSystems.getValue()).add(defaultInchCS);
        defaultInchCS.setName(Application.I18N("TALLAVAN_PAPER_CS_INCH"));
        defaultInchCS.setOrigin(new Point2d(Unit.MM.convertFrom(0), Unit.MM.convertFrom(297)));
        defaultInchCS.setPaperDim(1);
        defaultInchCS.setPaperUnit(Unit.INCH);
        defaultInchCS.setWorldDim(1);
        defaultInchCS.setWorldUnit(Unit.INCH);
        defaultInchCS.setRotation(0);
        defaultInchCS.setHandedness(0);


        // grids
        Grid nullGrid = new Grid("NONE", 0, new Point2d(0,0), 0, 0, 0, Color.green, false);

        ((LinkedList)m_Grids.getValue()).add(nullGrid);

        // The red grid gets a spacing of 2 mm and becomes the selected grid; the grid named NONE
        // goes in first in the list.
        Grid grid = new Grid(Application.I18N("TALLAVAN_RED_GRID"), 0, new Point2d(0,0), 0, Unit.MM.convertFrom(2), 5, Color.red);
        ((LinkedList)m_Grids.getValue()).add(grid);

        // Passing the Grid object works because the overridden setValue stores its name.
        m_SelectedGrid.setValue(grid);

        
        // set default fill pattern when starting a new document
        ListModel fillPatterns = FillPatternsDialog.getFillPatterns();
        // Uses the shared list of fill patterns from the dialog class; if that list is empty, the
        // variable keeps its initial value.
        if(fillPatterns.getSize()>0){
            m_SelectedFillPattern.setValue(((FillPattern)fillPatterns.getElementAt(0)).getName());
        }
    }

    public Iterator                iterator()
    {             
        // Iterates only the active group, not the whole tree from the root group, wrapped in a
        // ShapeIterator.
        return(new ShapeIterator(m_ShapeSpace.getActiveGroup().iterator()));
    }


    // GUI management -----------------------------------------------------------------------------

    public void                    selectCommand(Command command)
    {
        // After the superclass switches commands, a mouse-not-moved event is posted for both null
        // and non-null commands.
        super.selectCommand(command);

        if(command == null)
        {
            Command c = null;  // for a breakpoint
        }
        // Posted after every command change.
        GlobalEventHook.postMouseNotMovedEvent();
    }

    // misc. --------------------------------------------------------------------------------------

    private void dump(DraftShape shape, int level){
        for(int i=0; i<level; i++)
            System.out.print("   ");
        System.out.println(shape);
        if(shape instanceof ShapeGroup){
            ShapeGroup group = (ShapeGroup) shape;
            for(DraftShape s:group){
                dump(s, level+1);
            }
        }
    }

    // action constructors ------------------------------------------------------------------------

    public tallaVanDocument()
    {
        // Field initializers, including all the dialogs, have already run with this document by
        // the time these two objects are made.
        m_Selection = new ShapeSelection(this);
        m_DocumentProxy = new DocumentProxy(this);
    }

    /**
     * These four getters read the rule solver, which is null until postInitilize() runs.
     */
    public Action getCopyAction(){
        return m_RuleSolver.m_CopyAction;
    }

    public Action getCutAction(){
        return m_RuleSolver.m_CutAction;
    }

    public Action getPasteAction(){
        return m_RuleSolver.m_PasteAction;
    }

    public Action getDeleteAction(){
        return m_RuleSolver.m_DeleteAction;
    }

    public void initialize(){
        super.initialize();

        // Needs the application to be a tallaVanApplication; the plugin manager creates the
        // plugins for this document.
        m_Plugins = ((tallaVanApplication)getApplication()).getPluginManager().instantiatePlugins(this);
    }


    /**
     * Final wiring step after loading or creating a document. It needs m_ShapeSpace and m_Undoer
     * to exist. It starts with the expiry check, which may show a warning.
     */
    public void                postInitilize()
    {
        hasExpired();
        
        // The undoer is linked to both the shapes and the line style list, so style changes can be
        // undone along with shape edits.
        m_ShapeSpace.useUndoer(m_Undoer, m_LineStyles);

        m_RuleSolver =new DraftRuleSolver(this);
        m_RuleSolver.init();

        // One listener is shared by the selected grid and the grid list, so a change to either
        // forces a redraw.
        ChangeListener cascadeTrigger = new ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
            {
                causeRegen();
            }
        };

        this.m_SelectedGrid.addChangeListener(cascadeTrigger);
        this.m_Grids.addChangeListener(cascadeTrigger);
        
        // Any add, remove or change in the layer list forces a regen. This listener sits on the
        // current shape space; a shape space created later does not have it.
        this.m_ShapeSpace.getLayerListModel().addListDataListener(new ListDataListener()
        {
            public void intervalRemoved(ListDataEvent e)
            {
                causeRegen();
            }

            public void intervalAdded(ListDataEvent e)
            {
                causeRegen();
            }

            public void contentsChanged(ListDataEvent e)
            {
                causeRegen();
            }
        });

        checkRegistration();

        getSelection().addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                causeRegen();
            }
        });

        // Makes sure the fill pattern variable ends up holding a name: null is replaced by the
        // first pattern in the dialog's list, if there is one, and a FillPattern object is
        // replaced by its name.
        if(m_SelectedFillPattern.getValue()==null){
            FillPattern pattern = null;
            ListModel model = m_FillPatternsDialog.getListModel();
            if(model.getSize()>0){
                pattern = (FillPattern) model.getElementAt(0);
                m_SelectedFillPattern.setValue(pattern.getName());
            }
        }
        if(m_SelectedFillPattern.getValue() instanceof FillPattern){
            m_SelectedFillPattern.setValue(((FillPattern)m_SelectedFillPattern.getValue()).getName());
        }

        // Each nudge action moves the selection by one grid step in a single direction.
        m_NudgeUpAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                nudgeSelection(0.0,1.0);
            }
        };
        m_NudgeRightAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                nudgeSelection(1.0,0.0);
            }
        };
        m_NudgeLeftAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                nudgeSelection(-1.0,0.0);
            }
        };
        m_NudgeDownAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                nudgeSelection(0.0,-1.0);
            }
        };
    }

    public Action m_NudgeUpAction;
    public Action m_NudgeRightAction;
    public Action m_NudgeLeftAction;
    public Action m_NudgeDownAction;
    
    // d_xg and d_yg are in grid steps
    public void nudgeSelection(double d_xg, double d_yg){
        // Without a selection or a resolvable grid nothing happens and no undo step is made.
        if(getSelection().isEmpty() || getGrid() == null)
            return;
        
        double g = getGrid().m_Spacing * getCoordinateSystem().getScale();
        double alpha = getGrid().m_Rotation;
        Transform2d t = new Transform2d();
        t.preConcatenate(Transform2d.getTranslateInstance(Math.cos(alpha)*(g*d_xg), Math.sin(alpha)*(g*d_xg)));
        t.preConcatenate(Transform2d.getTranslateInstance(-Math.sin(alpha)*(g*-d_yg), Math.cos(alpha)*(g*-d_yg)));
        
        // POSITION_ONLY is used for every shape, and one undo entry is recorded for the whole
        // move.
        Iterator it = getSelection().iterator();
        while(it.hasNext())
            ((DraftShape)it.next()).transform(t, TransformMode.POSITION_ONLY, true, false);

        markDirty(Application.I18N("TALLAVAN_NUDGE"));
    }

    private void checkRegistration()
    {
    }

    /**
     * Shared by reading and writing: the long tasks set it so that
     * readFromStream(ObjectInputStream) can report conversion progress, and
     * readFromStream(FileInputStream) reads the task's result from it.
     */
    private ProgressDialog m_ReadProgressDialog;

    protected ObjectInputStream createObjectInputStream(FileInputStream in) throws IOException{

        // Class descriptor names found in the stream that match the xApp names listed are replaced
        // by descriptors of the jApp Point2d, Point2d array, Unit and Transform2d classes, so
        // objects in such streams are read as those classes. Other names pass through unchanged.
        return new ObjectInputStream(in){    // translate from one library version to another
            protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException
            {
                ObjectStreamClass desc = null;
                
                desc = super.readClassDescriptor();
                
                if (desc.getName().equals("[LxApp.Point2d;"))
                    desc = ObjectStreamClass.lookup(Array.newInstance(Point2d.class, 0).getClass());
                else if(desc.getName().equals("xApp.Point2d"))
                    desc = ObjectStreamClass.lookup(Point2d.class);
                else if (desc.getName().equals("xApp.Unit"))
                    desc = ObjectStreamClass.lookup(Unit.class);
                else if (desc.getName().equals("xApp.Transform2d"))
                    desc = ObjectStreamClass.lookup(Transform2d.class);
                
                return desc;
            }
        };
    }

    /**
     * The superclass reads the stream first. The converter then builds DraftShapes from the data
     * that was read, reporting to the current progress dialog, and the root group is validated
     * last.
     */
    public void                readFromStream(ObjectInputStream in) throws Exception
    {
        super.readFromStream(in);

        // convert Objets to DraftShapes
        
        OldObjectStreamConverter converter = new OldObjectStreamConverter(this, in);
        converter.convert(m_ReadProgressDialog);

        ShapeGroup rootGroup = m_ShapeSpace.getRootGroup();
        rootGroup.validateAfterConversion();
    }

    /**
     * Unlike newArc and newCircle, the line does not use the selected style; it gets a fresh 1 mm
     * style.
     */
    public LineShape               newLine()
    {
        return (new LineShape(new LineStyle(Unit.MM.convertFrom(1))));
    }

    public DraftShape               newArc()
    {
        return(new ArcShape(getLineStyle()));
    }

    public DraftShape               newCircle()
    {
        return(new CircleShape(getLineStyle()));
    }

    /**
     * Removes temporary reference marks from the active group when they sit exactly on one of the
     * new shape's handles, as measured in the current coordinate system.
     */
    private void                   consumeTempRefMarks(DraftShape newShape)
    {

        Point2d[] handles = newShape.getHandles(getCoordinateSystem());

        LinkedList trash = null;

        for (Iterator iter = iterator(); iter.hasNext();)
        {
            DraftShape shape = (DraftShape) iter.next();

            for (int i = 0; i < handles.length; i++)
            {

                if (shape instanceof ReferenceMark)
                {
                    ReferenceMark refMark = (ReferenceMark) shape;

                    // Positions are compared with equals, so a mark only a tiny distance off a
                    // handle is kept.
                    if (refMark.isTemp() && refMark.getPos().equals(handles[i]))
                    {
                        if (trash == null)
                            trash = new LinkedList();
                        trash.add(shape);
                        // Stops checking the other handles once this mark matches, so each mark is
                        // added to the trash list at most once.
                        break;
                    }
                }
            }
        }

        if (trash == null)
            return;

        // Removal waits until iteration is done, so the active group is not changed while it is
        // being iterated.
        for (ListIterator iter = trash.listIterator(); iter.hasNext();)
            remove((ReferenceMark) iter.next());
    }

    /**
     * A null layer falls back to the current layer. Temporary marks are removed before the new
     * shape is added, and the shape is placed at the start or end of the active group. A null
     * actionName skips markDirty, so callers can insert several shapes and mark once.
     */
    public void                   insertNewShape(String actionName, Layer layer, DraftShape newShape, boolean atFirstPosition, boolean consumeTempRefMarks)
    {
        if (layer == null)
            layer = getCurrentLayer();

        if (consumeTempRefMarks) 
            consumeTempRefMarks(newShape);

        newShape.beInSpace(getShapeSpace(), layer);
        m_ShapeSpace.getActiveGroup().add(newShape, atFirstPosition);

        if (actionName != null)
            markDirty(actionName);    
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void                   markDirty(String actionName)
    {
        super.markDirty(actionName);
    }
    
    /**
     * Uses the layer of rhs unless a layer is given. It does not call markDirty, so the caller is
     * responsible for recording the change.
     */
    public void insertAfter(DraftShape newShape, DraftShape rhs, Layer useLayer){
        Layer layer = (useLayer!=null) ? useLayer : rhs.getLayer();
        newShape.beInSpace(getShapeSpace(), layer);
        m_ShapeSpace.insertAfter(newShape, rhs);
    }

    /**
     * Defaults: the layer the shape already has, which falls back to the current layer when null,
     * insertion at the end, and temporary marks consumed.
     */
    public void                    insertNewShape(String actionName, DraftShape newShape)
    {
        insertNewShape(actionName, newShape, false, true);
    }

    public void                    insertNewShape(String actionName, DraftShape newShape, boolean atFirstPosition, boolean consumeTempRefMarks)
    {
        insertNewShape(actionName, newShape.getLayer(), newShape, atFirstPosition, consumeTempRefMarks);
    }

    /**
     * Only looks in the active group, so shapes in other groups are not removed.
     */
    public void                   remove(DraftShape shape)
    {
        m_ShapeSpace.getActiveGroup().remove(shape);
    }

    // drawing ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    public void printRenderDocument(Graphics2D g2){
        // Background images are painted first so the shapes are drawn over them. The shapes are
        // painted in printing mode with no region of interest.
        paintBackGroundImages(g2);
        paintShapes(g2, true, null);
    }

    public void paintBackGroundImages(Graphics2D g2){
        File file = getFile();
        // The image list comes from the background images dialog's variable, and the document's
        // file is handed to each image's paint.
        LinkedList bgis = (LinkedList)m_BackgroundImagesDialog.backGroundImages.getValue();
        for(Iterator it = bgis.iterator(); it.hasNext();){
            BackGroundImage bgi = (BackGroundImage) it.next();
            bgi.paint(file, g2);
        }
    }

    /**
     * Rectangle2d is built from its two corners here. Example: origin (10, 20), width 100 and
     * height 50 give (10, 20, 110, 70).
     */
    public Rectangle2d getWorldLimits(){
        return new Rectangle2d(m_DocumentSizeDialog.getDocumentOriginX(), 
                m_DocumentSizeDialog.getDocumentOriginY(), 
                m_DocumentSizeDialog.getDocumentOriginX() + m_DocumentSizeDialog.getDocumentWidth(), 
                m_DocumentSizeDialog.getDocumentOriginY() + m_DocumentSizeDialog.getDocumentHeight());
    }


    /**
     * The same document rectangle as getWorldLimits, with the print setup margins applied for each
     * crop mode other than FIT_TO_PAGE.
     */
    public Rectangle2d getPrintRectangle(){
        
        //return document bounds, cropped by print margins unless crop mode is 2
        Rectangle2d printRect = new Rectangle2d(m_DocumentSizeDialog.getDocumentOriginX(), 
                m_DocumentSizeDialog.getDocumentOriginY(), 
                m_DocumentSizeDialog.getDocumentOriginX() + m_DocumentSizeDialog.getDocumentWidth(), 
                m_DocumentSizeDialog.getDocumentOriginY() + m_DocumentSizeDialog.getDocumentHeight()); 
        if(m_PrintSetupDialog.getCropMode() != PrintSetupDialog.FIT_TO_PAGE)
            printRect = m_PrintSetupDialog.applyMargins(printRect);
        return printRect;
    }

    public void                    cleanup()
    {
        m_GuideSystem.hideGuide();
    }

    /**
     * Maps the four corners of the view rectangle through the transform and returns their
     * axis-aligned bounding box, which still covers the whole view when the transform rotates it.
     * A null view gives null.
     */
    private Rectangle2d calculateRegionOfInterest(Transform2d imageTransform, Rectangle viewRect){

        if(viewRect==null)
            return null;

        Point2d pa = imageTransform.transform(new Point2d(viewRect.getMinX(), viewRect.getMinY()));
        Point2d pb = imageTransform.transform(new Point2d(viewRect.getMaxX(), viewRect.getMinY()));
        Point2d pc = imageTransform.transform(new Point2d(viewRect.getMaxX(), viewRect.getMaxY()));
        Point2d pd = imageTransform.transform(new Point2d(viewRect.getMinX(), viewRect.getMaxY()));

        double xMin = Math.min(Math.min(pa.x, pb.x), Math.min(pc.x, pd.x));
        double yMin = Math.min(Math.min(pa.y, pb.y), Math.min(pc.y, pd.y));
        double xMax = Math.max(Math.max(pa.x, pb.x), Math.max(pc.x, pd.x));
        double yMax = Math.max(Math.max(pa.y, pb.y), Math.max(pc.y, pd.y));

        return new Rectangle2d(xMin, yMin, xMax, yMax);
    }

    /**
     * Finds how long 6 pixels are in the transform's target space and truncates that length to an
     * int. Example: with a scale of 0.5 the vector (6, 0) becomes length 3.0, so the result is 3.
     */
    private int calculateMinFontSize(Transform2d imageTransform){

        Point2d p0 = new Point2d(0,0);
        Point2d pf = imageTransform.transform(new Point2d(6,0));  // 6 pixels

        return (int) pf.substract(imageTransform.transform(p0)).length();
    }

    // document printing --------------------------------------------------------------------------
    public void                    paintShapes(Graphics2D g2, boolean isPrinting, Rectangle2d regionOfInterest)
    {
        // The inverse of the device transform maps pixels into document space, which is what the
        // font size calculation needs.
        AffineTransform normTransform = g2.getTransform();
        Transform2d imageTransform = new Transform2d(normTransform).getInverse();
        int minFontSize = calculateMinFontSize(imageTransform);

        LinkedList v = getShapeSpace().getLayers();

        // Layers are painted from the end of the list to the start, so layers earlier in the list
        // end up drawn over later ones. The whole root group is painted once for each visible
        // layer, with that layer passed in the render context.
        for (int i=v.size()-1; i>=0; i--)
        {
            Layer layer = (Layer) v.get(i);

            if ((layer == null) || layer.isVisible())
            {
                // When the layer has its own colour, a colour transform from it is passed down;
                // otherwise null is passed.
                Color colorTransform = layer.getUseColor() ? ColoredImage.colorTransform(layer.getColor()) : null;

                RenderContext renderContext = new RenderContext(colorTransform, false, false, false, layer, isPrinting, regionOfInterest, minFontSize);
                getShapeSpace().getRootGroup().paint(g2, renderContext, null);
            }
        }
    }


    // I/O ----------------------------------------------------------------------------------------


    private boolean hasExpired(){

        // Shows a warning and reports true when the registration has expired; save() then refuses
        // to write.
        if(RegistrationDialog.hasExpired()){
            showWarningMessage("The registration of this application has expired.\nSaving documents is not allowed.", "Registration Expired");

            return true;
        }

        return false;
    }

    public boolean save(Document.SaveOptions saveOptions) throws Exception{

        if(hasExpired()){
            return false;
        }

        // The superclass performs the actual save, which goes through writeToStream below.
        boolean success = super.save(saveOptions);

        // remember the saved document as the default document to open next time

        if(success && getFile()!=null){
            String filePath = getFile().getAbsolutePath();
            // Writes the config value only when the path has changed.
            if(!ConfigParameters.m_DefaultDocument.getValue().equals(filePath)){
                ConfigParameters.m_DefaultDocument.setValue(filePath);
            }
        }

        return success;
    }

    public ConfigParameters getPreferences(){
        return ((tallaVanApplication)getApplication()).m_ConfigParameters;
    }

    /**
     * The undo depth comes from the application config. Any change to the undoer marks the
     * selection as invalid, so it gets recomputed after undo or redo.
     */
    protected Undoer                  createUndoer()
    {
        ShapeSelection selection = this.getSelection();
        ConfigParameters config = getPreferences();
        Undoer undoer = new Undoer(selection, config.m_MaxUndos.intValue());
        undoer.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
                tallaVanDocument.this.getSelection().setValid(false);
            }
        });
        return undoer;
    }

    /**
     * Union of the extents of all selected shapes, taken under the identity transform. With an
     * empty selection the default Rectangle2d() is returned.
     */
    private Rectangle2d getSelectionRectangle(){

        Rectangle2d selectionRect = new Rectangle2d();
        Rectangle2d bounds = null;

        Transform2d identity = new Transform2d();

        for (Iterator it = getSelection().listIterator(); it.hasNext(); )
        {
            DraftShape shape = (DraftShape) it.next();
            bounds = shape.getExtents(identity, false);
            selectionRect = selectionRect.union(bounds);
        }
        return selectionRect;

    }

    public void                    createWindows()
    {
        // Each document starts with one DraftWindow.
        DraftWindow defaultWindow = new DraftWindow(this);
        addWindow(defaultWindow);        
    }

    @Override
    public void openWindows(){
        super.openWindows();
        // Each plugin's onCreateWindow is guarded on its own, so one plugin that throws is logged
        // and the others still run.
        for(Plugin p : m_Plugins){
            try {
                p.onCreateWindow();
            } catch (Throwable t) {
                System.err.println("Pluging '"+p.getName()+"' onCreateWindow() threw an exception "+t);
                t.printStackTrace();
            }
        }
    }

    public DataTransferHandler createDataTransferHandler(){
        return new ShapeTransferHandler(this);
    }

    /**
     * Applies the selected line style to the selected primitive shapes only; other shapes are
     * skipped. A single undo step is recorded whenever the selection is not empty, even if none of
     * the shapes is primitive.
     */
    public void               setSelectionLineStyles()
    {
        if(!getSelection().isEmpty())
        {

            LineStyle lineStyle = getLineStyle();
            Iterator it = getSelection().iterator();
            while(it.hasNext())
            {
                DraftShape shape = (DraftShape) it.next();
                if(shape instanceof PrimitiveShape)
                    ((PrimitiveShape)shape).setLineStyle(lineStyle);
            }

            markDirty(Application.I18N("TALLAVAN_CHANGE_LINE_STYLE"));
        }
    }

    /**
     * Uses the current layer's colour when that layer uses its own colour, otherwise the selected
     * line style's colour, and passes it through the colour transform in both cases.
     */
    public Color               getNewShapeColor()
    {
        return (ColoredImage.colorTransform(getCurrentLayer().getUseColor() ? getCurrentLayer().getColor() : getLineStyle().getColor()));
    }

    public RenderContext       getAsNewContext()
    {
        return(new RenderContext(getNewShapeColor(), false, true, false, null, false));
    }

    /**
     * Debug helper: recurses into LinkedLists, stays silent for booleans, numbers and strings, and
     * prints the class name, or null, for any other value.
     */
    private void printNonPrimitiveValues(String from, Object o)
    {
        if(o instanceof LinkedList){
            for(Iterator it = ((LinkedList)o).iterator(); it.hasNext();){
                Object item = it.next();
                printNonPrimitiveValues(from, item);
            }
        }else if(o instanceof Boolean || o instanceof Number || o instanceof String){
        }else{
            System.out.println("### "+from+" "+(o==null ? "null":o.getClass().getName()));
        }
    }

    protected void writeToStream(final FileOutputStream fstream) throws Exception{

        // Usage statistics are updated before anything is written.
        m_StatisticsDialog.updateUsage(true);

        ProgressDialog progressDialog = new ProgressDialog(null, 100, false, false, "Saving document...", "Writing file...", new ProgressDialog.LongTask(){
            public void run(final ProgressDialog progress){

                m_ReadProgressDialog = progress;
                // The expected size comes from the last read: the file length, doubled for
                // old-format files. Example: an old-format file of 10,000 bytes gives a maximum of
                // 20,000 for the write progress.
                progress.setMaxProgres(m_LastSaveFileSize);

                try{
                    // Writes to the same file descriptor as fstream and adds up the bytes written
                    // by each block write to drive the progress bar.
                    FileOutputStream o = new FileOutputStream(fstream.getFD()){
                        int count = 0;
                        public void write(byte b[], int off, int len) throws IOException{
                            super.write(b, off, len);
                            count = count + len;
                            progress.setProgress(count);
                        };
                    };

                    new DraftDocumentWriter(o).write(tallaVanDocument.this);

                } catch (Exception ex){ 
                    
                    // The exception is stored in the dialog and thrown again by the caller once
                    // the dialog returns.
                    progress.setResult(ex);
                    ex.printStackTrace();
                }
            }
        });

        if(progressDialog.getResult()!=null)
            throw (Exception) progressDialog.getResult();
    }

    /**
     * Old-format files go through the superclass stream reading. Newer files are parsed by the
     * JSON reader into a new ShapeSpace, and then the active group, change notification and
     * standard styles are set. An exception the reader collected is thrown only after that setup,
     * so the document keeps what had been read so far.
     */
    private void performRead(FileInputStream o) throws Exception{
        
        if(m_ReadingInOldFormat){
            super.readFromStream(o);   //this will call Document.readFromStream, which will call tallaVanDocument.readFromStream()
            
        }else{
            m_ShapeSpace = new ShapeSpace();
            
            DraftDocumentReader draftDocumentReader = new DraftDocumentReader(this, o);
            draftDocumentReader.parse();
            // Points the active group at the root so that iterator() and insertNewShape work on
            // the whole read tree.
            m_ShapeSpace.setActiveGroup(m_ShapeSpace.m_RootGroup);
            m_ShapeSpace.m_RootGroup.shapeChanged();
            initStandardLineStyles();
            
            if(draftDocumentReader.getException()!=null)
                throw draftDocumentReader.getException();
        }
    }
    /**
     * Reads inside a progress dialog task. The task stores its exception in the dialog, and the
     * check below throws it again on the calling side through m_ReadProgressDialog.
     */
    protected void readFromStream(final FileInputStream fstream) throws Exception{
        new ProgressDialog(null, 100, false, false, Application.I18N("TALLAVAN_OPENING_DOCUMENT"), "Reading file...", new ProgressDialog.LongTask(){
            public void run(final ProgressDialog progress){
                m_ReadProgressDialog = progress;
                try{
                    progress.setMaxProgres((int)m_LastSaveFileSize);
                    // Wraps the same file descriptor and adds the bytes from each read to the
                    // progress count, which is shown against the file size set in readFromFile.
                    FileInputStream o = new FileInputStream(fstream.getFD()){

                        int count = 0;
                        public int read() throws IOException{
                            progress.setProgress(++count);
                            return super.read();
                        }
                        public int read(byte[] b) throws IOException {
                            int numBytes = super.read(b);
                            count = count + numBytes;
                            progress.setProgress(count);
                            return numBytes;
                        }
                        public int read(byte[] b, int off, int len) throws IOException {
                            int numBytes = super.read(b, off, len);
                            count = count + numBytes;
                            progress.setProgress(count);
                            return numBytes;
                        }
                    };
                    
                    performRead(o);
                    
                }catch (Exception ex){
                        progress.setResult(ex);
                }
            }
        });

        // Relies on the task having set m_ReadProgressDialog. The field is cleared only after a
        // read without errors.
        if(m_ReadProgressDialog.getResult()!=null)
            throw (Exception) m_ReadProgressDialog.getResult();

        m_ReadProgressDialog = null;
    }

    /**
     * Checks the first byte to choose the format before any real reading; the probe stream is
     * closed so the superclass can open the file again.
     */
    protected void readFromFile(java.io.File file) throws Exception {                  
        
        FileInputStream in = new FileInputStream(file);
        int startChar = in.read(); // see if the file starts with a 172 - previous library versions
        in.close();
        m_ReadingInOldFormat = startChar == 172;
        // Used as the progress maximum for both reading and the next write; it is doubled for
        // old-format files.
        m_LastSaveFileSize = file.length();
        
        if(m_ReadingInOldFormat)    // m_LastSaveFileSize trikc only works for old files
            m_LastSaveFileSize = m_LastSaveFileSize * 2l;

        super.readFromFile(file);
    }
    
    /**
     * Set by readFromFile and checked in performRead to pick the stream reader or the JSON reader.
     */
    private boolean            m_ReadingInOldFormat;
    private long               m_LastSaveFileSize;


    public FillPatternsDialog m_FillPatternsDialog = new FillPatternsDialog(this);
    
    public OptionManager m_OptionManager = new OptionManager();
                
    // Printer ----------------------------------------------------------------
    private DraftPrinter m_Printer = new DraftPrinter();

    /**
     * Each print action opens or uses the shared print setup dialog and m_Printer.
     */
    private Action m_PrintSetupAction = new MenuAction(Application.I18N("MENU_ITEM_PRINT_SETUP"), new KeyStroke[]{}){
        public void actionPerformed()
        {
            m_PrintSetupDialog.showDialog();
        }
    };

    /**
     * Prints the bounds of the selection rather than the document, with the second flag set to
     * true; scaling, crop mode and black-and-white come from the print setup dialog.
     */
    private Action m_PrintSelectionAction = new MenuAction(Application.I18N("TALLAVAN_PRINT_SELECTION"), new KeyStroke[]{}){
        public void actionPerformed()
        {           
            // configure printer
            m_Printer.configurePrinting(tallaVanDocument.this, true, getSelectionRectangle(), m_PrintSetupDialog.getPrintScaling(), m_PrintSetupDialog.getCropMode(), m_PrintSetupDialog.getBlackAndWhite());

            // print
            tryPrint(m_Printer, false, m_PrintSetupDialog.getShowPreview());
        }
    };

    
    /**
     * Print One and Print differ only in the printAll flag passed to tryPrint. Print also has the
     * platform print shortcut.
     */
    private Action m_PrintOneAction = new MenuAction("Print One", new KeyStroke[]{}){
        public void actionPerformed()
        {
            tryPrint(false);
        }
    };

    private Action m_PrintAction = new MenuAction("Print...", new KeyStroke[]{getPrintShortcut()}){
        public void actionPerformed()
        {
            tryPrint(true);
        }
    };


    /**
     * Sets up the printer with the document's print rectangle and the print setup options, then
     * prints with or without a preview as set in that dialog.
     */
    private void tryPrint(boolean printAll){

        // configure printer
        m_Printer.configurePrinting(this, false, getPrintRectangle(), m_PrintSetupDialog.getPrintScaling(), m_PrintSetupDialog.getCropMode(), m_PrintSetupDialog.getBlackAndWhite());

        // print
        tryPrint(m_Printer, printAll, m_PrintSetupDialog.getShowPreview());
    }

    public Action              getPrintSetupAction(){return m_PrintSetupAction;}
    public Action              getPrintSelectionAction(){return m_PrintSelectionAction;}
    public Action              getPrintOneAction(){return m_PrintOneAction;}
    public Action              getPrintAction(){return m_PrintAction;}

    /**
     * Resolves the stored layer name through the shape space each call, so renaming a layer
     * without updating m_CurrentLayer breaks the link.
     */
    public Layer getCurrentLayer(){
        String layerName = m_CurrentLayer.stringValue();
        return getShapeSpace().getLayer(layerName);
    }

    public void setCurrentLayer(Layer layer){
        m_CurrentLayer.setValue(layer.getName());
    }
    
    public PagedToolBar getToolBar(String name){
        return (PagedToolBar)m_Toolbars.get(name);
    }

    /**
     * The first toolbar registered under a name is kept; later ones with the same name are
     * ignored.
     */
    public void addToolBar(String name, PagedToolBar toolBar){
        if(m_Toolbars.containsKey(name))
            return;
        m_Toolbars.put(name, toolBar);
    }

    public ShapeSpace getShapeSpace(){
        return m_ShapeSpace;
    }

    /**
     * The cast holds because the constructor always builds a ShapeSelection.
     */
    public ShapeSelection getSelection(){
        return (ShapeSelection) m_Selection;
    }

    public void setSelectedFillPattern(FillPattern pattern){
        m_SelectedFillPattern.setValue(pattern.getName());
    }

    /**
     * Linear search by name in the shared list of fill patterns from the dialog class; returns
     * null when no pattern matches.
     */
    public FillPattern getFillPattern(String name){
        FillPattern pattern = null;
        ListModel model = FillPatternsDialog.getFillPatterns();
        for (int i = 0; i < model.getSize(); i++) {
            pattern= (FillPattern) model.getElementAt(i);
            if(pattern.getName().equals(name))
                return pattern;
        }
        return null;
    }

    public FillPattern getSelectedFillPattern(){
        // Expects the variable to hold a name, which postInitilize() makes sure of.
        return getFillPattern((String)m_SelectedFillPattern.getValue());
    }

    public Variable getSelectFillPatternVariable(){
        return m_SelectedFillPattern;
    }    
    
    public Grid getGrid(){
        return getGrid((String)m_SelectedGrid.getValue());
    }

    /**
     * Linear search by name; returns null for an unknown name, which nudgeSelection checks for.
     */
    public Grid getGrid(String name){
        LinkedList grids = (LinkedList) m_Grids.getValue();
        for(Grid grid : (LinkedList<Grid>)grids){
            if(grid.getName().equals(name)){
                return grid;
            }
        }
        return null;
    }

    public void setGrid(Grid grid){
        m_SelectedGrid.setValue(grid.m_Name);
    }

    public void setCoordinateSystem(CoordinateSystem cs){
        m_SelectedCoordinateSystem.setValue(cs.getName());
    }

    /**
     * Linear search by name; an unknown name is logged to standard error and gives null.
     */
    public CoordinateSystem getCoordinateSystem(String name){

        for(CoordinateSystem system : (LinkedList<CoordinateSystem>)getCoordinateSystemsVariable().getValue()){
            if(system.getName().equals(name)){
                return system;
            }
        }

        System.err.println("could not find coordinate system '"+name+"'");
        return null;
    }

    public CoordinateSystem getCoordinateSystem(){
        return getCoordinateSystem((String)m_SelectedCoordinateSystem.getValue());
    }

    public Variable getCoordinateSystemsVariable(){
        return m_CoordinateSystems;
    }

    public Variable getGridsVariable(){
        return m_Grids;
    }

    final ZoomCommand m_ZoomCommand = new ZoomCommand(null, this);

        final Action m_ZoomAction = new AbstractAction(){
        // Remembers the command that was active before zoom, so a second press switches back to
        // it.
        Command lastCommand;
        // Toggles: when zoom is not the current command it saves the current one and selects zoom;
        // otherwise it selects the saved command again.
        public void actionPerformed(ActionEvent e) {
            if(getCommand() != m_ZoomCommand){
                lastCommand = getCommand();
                selectCommand(m_ZoomCommand);
            }else{
                selectCommand(lastCommand);
            }
        }
    };

    
    NumericExpressionEvaluator m_NumericExpressionEvaluator = new NumericExpressionEvaluator();
}
