/*
 * Builds the main drawing window: the Settings, Tools, Help, Edit and File menu additions, the
 * north toolbar of snap modes and style pickers, the west column of paged tool palettes, the east
 * tab panel, the south numeric entry and coordinate panel, and the central drawing view. The
 * constructor sets the document and its rule solver first, because every button factory reads
 * them, then builds south, north, west, the view and the split panes, and binds shortcuts last.
 * Tool buttons listen to the rule solver or to the document's active command variable so that the
 * active tool shows as selected. View actions and shortcut bindings act on whichever view last
 * called setLastView, held in m_LastView.
 */
package tallaVan;

import jApp.Application;
import jApp.ComboBox;
import jApp.Command;
import jApp.Connector;
import jApp.DocumentView;
import jApp.DocumentWindow;
import jApp.ListCellRendererAdapter;
import jApp.MiniBorder;
import jApp.PartFactory;
import jApp.PopupButton;
import jApp.ToolBarButton;
import jApp.Variable;
import jApp.WindowState;
import jApp.jdic.BrowserLauncher;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.ShortcutDefinition;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ViewState;
import tallaVan.icons.Icons;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Document window for one tallaVan document; its pieces are built once by the constructor and kept
 * in the fields below.
 */
public class DraftWindow extends DocumentWindow {
	
    /**
     * Created in createSouth and handed to the DraftView constructor, so createSouth must run
     * before the view is built.
     */
    private CoordinateDisplay m_CoordinateDisplay;
    /**
     * Copied from the document in the constructor; newButton, newRuleSetButton and every create
     * method read it, so it must be set before any of them runs.
     */
    private DraftRuleSolver m_RuleSolver;
    /**
     * Target of every ViewAction; null until setLastView is first called, and while null those
     * actions do nothing.
     */
    private DraftView m_LastView;    
    
    
    
    //	menus
    private JMenu m_ToolsMenu;
    /**
     * Menu position right after the JSON export item, set in addMenusToMenuBar. addToToolMenu
     * always inserts at this same index, so each newly added item lands above the ones added
     * before it.
     */
    private int m_ToolsMenuInsertIndex;
    
    
    
    
    //	panels
    private JToolBar m_EditTools;
    /**
     * Palettes kept after createWest builds them; m_DrawTools' preferred width also sizes the
     * option panel.
     */
    private JToolBar m_LineStyles;

    private JToolBar m_GuideTools;
    
    
    private JToolBar m_DrawTools;
    private JToolBar m_SnapTools;    
    /**
     * Same object as the one passed to the superclass constructor; every menu action and palette
     * reads its dialogs and variables.
     */
    private tallaVanDocument m_Document;
    /**
     * View actions are created by createViewActions and bound by configureShortcuts.
     * configureShortcut calls action.getClass(), so they must exist before it runs.
     */
    private ViewAction m_ZoomInAction;
    private ViewAction m_ZoomOutAction;
    private ViewAction m_ScrollUpAction;
    private ViewAction m_ScrollDownAction;
    private ViewAction m_ScrollLeftAction;
    private ViewAction m_ScrollRightAction;
    private ViewAction m_Zoom100Action;
    private ViewAction m_ZoomSelectionAction;
    private ViewAction m_UndoViewChangeAction;
    private ViewAction m_RedoViewChangeAction;
    
    

    private JPanel m_MainPanel;
    /**
     * Root of the view split tree; getWindowState and restoreWindow only use its left child.
     */
    private SplitTreeNode m_SplitTreeRoot;
    /**
     * Null until createNorth runs; reconfigWindow is first called before that and checks for null.
     */
    private LayersToolBar m_LayersToolbar;
    /**
     * Event time in milliseconds of the previous Escape press, used to spot two presses within 300
     * ms. It starts at 0, so the first press is never taken as a double press.
     */
    private long m_LastESC;

    /**
     * Both combo boxes stay null until createNorth; reconfigWindow repaints them only once they
     * exist.
     */
    private ComboBox m_LineStyleComboBox;



    private ComboBox m_GridComboBox;

    
    
    
    
	/**
	 * Adds another action to the button's popup list, labelled with that action's tool tip text.
	 */
	public void addAction(PopupButton popupButton, DraftAction action) {
		popupButton.add( action, action.getToolTipText() );
	}

    	
	/**
	 * Uses the index recorded in addMenusToMenuBar, so it must not be called before the menu bar
	 * is built, when m_ToolsMenu is still null.
	 */
	public void addToToolMenu(JMenuItem menuItem) {
		m_ToolsMenu.insert( menuItem, m_ToolsMenuInsertIndex );
	}    
    
	/**
	 * Adds two items: one opens the tutorial page in the system browser and only prints the stack
	 * trace if that fails, the other opens the document's guide.
	 */
	protected void addItemsToHelpMenu(JMenu helpMenu) {

		JMenuItem tutorial = new JMenuItem();		
		tutorial.setAction( new AbstractAction("Tutorial...") {		
			public void actionPerformed(ActionEvent e) {		
				try {			
					BrowserLauncher.displayURL(
							"http://www.drafting-tutorials.example/tallavan/tutorial/tallaVanTutorial.html");
										
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			{
				// Instance initializer of the anonymous action; it gives the item the
				// application's null icon. The same block is repeated for every menu action in
				// this class.
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		});
				
		helpMenu.add( tutorial );
		
    	//	Guide
		JMenuItem guide = new JMenuItem();		
		guide.setAction( new AbstractAction("eGuide...") {		
			public void actionPerformed(ActionEvent ae) {
				m_Document.m_GuideSystem.showGuide();
			}
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		});
		helpMenu.add(guide);
	}

	
    /**
     * Creates every item first and then fills the Tools and Settings menus in groups. Settings is
     * added to the bar before Tools, so it appears to its left.
     */
    protected void addMenusToMenuBar(JMenuBar menuBar) {
				
		JMenu settingsMenu = new JMenu( Application.I18N("TALLAVAN_SETTINGS") );
		menuBar.add(settingsMenu);

		
//
//	Tools Menu
//
		m_ToolsMenu = new JMenu( Application.I18N("TALLAVAN_TOOLS") );
		menuBar.add(m_ToolsMenu);		
	
		
//		
//		Drawing size action
//		
		JMenuItem drawingSize = new JMenuItem();
		
		drawingSize.setAction( new AbstractAction(Application.I18N("TALLAVAN_DRAWING_SIZE")) {		
			public void actionPerformed(ActionEvent ae) {
				m_Document.m_DocumentSizeDialog.showDialog(); 
		    }
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		} );		
		
		
//
//    	Import DXF File
//
		
		JMenuItem importDXF = new JMenuItem();		
		importDXF.setAction( new AbstractAction(Application.I18N("TALLAVAN_IMPORT_DXF")) {			
			public void actionPerformed(ActionEvent ae) {
				(new DXFImporter(m_Document)).importFile();
			}
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		} );
		

		
//
//    	Export DXF File
//
		
		JMenuItem exportDXF = new JMenuItem();		
		exportDXF.setAction( new AbstractAction(Application.I18N("TALLAVAN_EXPORT_DXF")) {			
			public void actionPerformed(ActionEvent ae) {
				(new DXFExporter(m_Document)).exportFile();
			}
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		} );

//
//    	Export JSON
//		
		
		JMenuItem exportJSON = new JMenuItem();		
		exportJSON.setAction( new AbstractAction(Application.I18N("TALLAVAN_EXPORT_JSON")) {			
			public void actionPerformed(ActionEvent ae) {
				// JSON export reuses the document's save-copy action and passes on the same event.
				m_Document.getSaveCopyAction().actionPerformed(ae);
			}
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		} );
		

//		
//		Register action
//		
		JMenuItem register = new JMenuItem();
		
		register.setAction( new AbstractAction(Application.I18N("TALLAVAN_REGISTER")) {		
			public void actionPerformed(ActionEvent ae) {
				((tallaVanApplication)getApplication()).m_Registration.showDialog();
		    }
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		} );		

		
		
		
		
		JMenuItem shortcutsDialog = new JMenuItem();		
		shortcutsDialog.setAction( new AbstractAction(Application.I18N("TALLAVAN_SHORT_CUTS")) {		
			public void actionPerformed(ActionEvent ae) {
				((tallaVanApplication)getApplication()).m_ShortcutsDialog
					.showDialog(DraftWindow.this);
		    }
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		} ); 
				
		JMenuItem displayMenuItem = new JMenuItem();
		displayMenuItem.setAction( new AbstractAction(Application.I18N("TALLAVAN_DISPLAY_MI")) {
			public void actionPerformed(ActionEvent event) {
				m_Document.m_PreferencesDialog.showDialog();
			}
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon());
			}
		});
		

		//
		//	Hatch style Menu Item
		//
		JMenuItem hatchStyles = new JMenuItem();
		hatchStyles.setAction( new AbstractAction(Application.I18N("TALLAVAN_HATCH_STYLES")) {
			public void actionPerformed(ActionEvent event) {
			}
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon());
			}
		});
		
		
		
		JMenuItem fillPatternsDialog = new JMenuItem();		
		fillPatternsDialog.setAction( new AbstractAction(Application.I18N("TALLAVAN_FILL_PATTERNS")) {		
			public void actionPerformed(ActionEvent ae) {
				m_Document.m_FillPatternsDialog.showDialog();
		    }
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		});


		
		//	Grids dialog
		JMenuItem gridsDialog = new JMenuItem();		
		gridsDialog.setAction( new AbstractAction(Application.I18N("TALLAVAN_GRIDS_MI")) {		
			public void actionPerformed(ActionEvent ae) {
				m_Document.m_GridDialog.showDialog();
		    }
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		});
		
		JMenuItem coordinateSystemsDialog = new JMenuItem();		
		coordinateSystemsDialog.setAction( new AbstractAction(Application.I18N("TALLAVAN_COORDINATE_SYSTEMS")) {		
			public void actionPerformed(ActionEvent ae) {
				m_Document.m_CoordinateSystemDialog.showDialog();
		    }
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		});

		
		JMenuItem backgroundImagesDialog = new JMenuItem();		
		backgroundImagesDialog.setAction( new AbstractAction(Application.I18N("TALLAVAN_BACKGROUND_IMAGES")) {		
			public void actionPerformed(ActionEvent ae) {
				m_Document.m_BackgroundImagesDialog.showDialog();
		    }
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		});

		
		JMenuItem layersDialog = new JMenuItem();		
		layersDialog.setAction( new AbstractAction(Application.I18N("TALLAVAN_LAYERS")) {		
			public void actionPerformed(ActionEvent ae) {
				m_Document.m_LayerDialog.showDialog();
		    }
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		});
		
		
		
		JMenuItem lineStylesDialog = new JMenuItem();
		
		lineStylesDialog.setAction( new AbstractAction(Application.I18N("TALLAVAN_LINE_STYLES")) {		
			public void actionPerformed(ActionEvent ae) {
				m_Document.m_LineStylesDialog.showDialog();
		    }
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		}); 
		

		
		JMenuItem statisticsDialog = new JMenuItem();		
		statisticsDialog.setAction( new AbstractAction(Application.I18N("TALLAVAN_STATISTICS")) {		
			public void actionPerformed(ActionEvent ae) {
				m_Document.m_StatisticsDialog.showDialog();
		    }
			{
				putValue(Action.SMALL_ICON, jApp.Application.getNullIcon() ); 
			}
		});
		
		
		

		
		
		/*
		 * SET UP THE TOOLS MENU
		 * 
		 */
		m_ToolsMenu.add(importDXF);
		m_ToolsMenu.add(exportDXF);

		// JSeparator instances count as menu items, which matters for the insert index taken
		// below.
		m_ToolsMenu.add( new JSeparator() );
		m_ToolsMenu.add(backgroundImagesDialog );
		
	
		m_ToolsMenu.add( new JSeparator() );		
		m_ToolsMenu.add( statisticsDialog );
		
		m_ToolsMenu.add( new JSeparator() );
		m_ToolsMenu.add(exportJSON);		
		// Counting every entry added so far: import DXF 0, export DXF 1, separator 2, background
		// images 3, separator 4, statistics 5, separator 6, export JSON 7. The count is 8, so
		// inserted items land between export JSON and the separator above Register.
		m_ToolsMenuInsertIndex = m_ToolsMenu.getItemCount();
		
		m_ToolsMenu.add( new JSeparator() );
		m_ToolsMenu.add(register);			
		
		


// 
// 	SET UP SETTINGS MENU
//
		settingsMenu.add(drawingSize);
		// Settings menu order follows these calls; the drawing size item comes first.
		settingsMenu.add(fillPatternsDialog);
		settingsMenu.add(gridsDialog);
		settingsMenu.add(coordinateSystemsDialog);	
		settingsMenu.add(layersDialog);
		settingsMenu.add(lineStylesDialog );		
		settingsMenu.add( shortcutsDialog );
		settingsMenu.add( displayMenuItem );
	}

    /**
     * Toggle button for an action that is not a rule set. A null action leaves it disabled, and
     * the button is not focusable, so clicking it never takes keyboard focus.
     */
    private JToggleButton newButton(JComponent toolbar, Action action) {
		JToggleButton button = new MyButton();
		button.setBorder(MiniBorder.getInstance());

		toolbar.add(button);
		button.setEnabled(action != null);
		button.setFocusable( false );	
		
		if (action != null) {
		    button.setAction(action);
		    // setAction copies the action's name into the button; clearing the text afterwards
		    // leaves only the icon.
		    button.setText(null);		    
		}
		// The cast needs MyButton to implement ChangeListener, or it throws ClassCastException.
		// The rule solver then notifies the button on each change.
		m_RuleSolver.addChangeListener((ChangeListener) button);
		
		return button;
    }  
    
    



	/**
	 * Builds a popup button whose first entry is action a, with the given alignment weighting, and
	 * adds it to the toolbar. More actions can be added later with addAction.
	 */
	public PopupButton newRuleSetButton(JComponent toolbar, DraftAction a,
			int weighting) {
		PopupButton button = new PopupButton( null, weighting );
		button.setBorder( MiniBorder.getInstance() );

		if (a != null) {
			button.add(a, a.getToolTipText() );
		}

		// On every solver change, the button is selected only when the solver's active rule set is
		// the action the button holds at that moment, so picking another entry from its popup
		// keeps the highlight correct.
		final ChangeListener cl = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				button.setSelected( ((DraftRuleSolver) e.getSource())
					.getActiveRuleSet() == button.getAction() );
			}
		};
		m_RuleSolver.addChangeListener(cl);

		toolbar.add(button);

		return button;
	}  
    

    
    
    
    /**
     * Snap command button. Unlike the rule set buttons, it listens to the document's active
     * command variable instead of the rule solver.
     */
    private JToggleButton newDraftCommandButton(JComponent parent, Action action) {
		DraftCommandButton button = new DraftCommandButton();
		button.setBorder(MiniBorder.getInstance());		
		button.setFocusable( false );		
		parent.add(button);
		
		button.setEnabled( action != null );		
		if (action != null)
		    button.setAction(action);
		m_Document.getActiveCommandVariable().addChangeListener(button);
		
		return button;
    }	


	
    /**
     * Resolves fileName relative to the class held in Icons.clss through Class.getResource.
     * Returns null when the resource is missing, and callers pass that null straight on as the
     * icon.
     */
    public static ImageIcon loadIcon( String fileName ) {
    	URL imageResource = Icons.clss.getResource( fileName );	
    	if ( imageResource != null ) {
    		return new ImageIcon( imageResource );    	
    	}
		
		return null;
    }

    
    
    
    //	Create the north panel
    public JComponent createNorth() {

    	// North bar left to right: undo and redo, three snap depth radios, two snap layer radios,
    	// then the fill pattern, line style, coordinate system and grid combo boxes, and the
    	// layers toolbar pushed to the right end.
    	JToolBar toolBar = new JToolBar( SwingConstants.HORIZONTAL );
    	ConfigParameters preferences = (( tallaVanApplication ) getApplication() ).m_ConfigParameters;
		// The rollover setting is read from a static ConfigParameters field, so it is taken when
		// the bar is built and does not follow later changes.
		toolBar.setRollover( ConfigParameters.m_UseMouseRollOverEffect.booleanValue() );

		toolBar.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		toolBar.setFloatable(false);

		
		// A BoxLayout replaces the toolbar's default layout so that the horizontal glue added
		// later can push the layers toolbar to the far right.
		toolBar.setLayout( new BoxLayout( toolBar, BoxLayout.X_AXIS ));

		//	Horizontal 
		toolBar.add( Box.createHorizontalStrut(4) );	
	

		Insets i = new Insets(2, 2, 2, 2);

		final Action undo = m_Document.getUndoAction();		
		ToolBarButton undoButton = new ToolBarButton(undo, loadIcon("undo.gif") );
		( ( JButton ) undoButton ).setMargin( new Insets(2, 2, 2, 2) );
		
		toolBar.add(undoButton);

		
		final Action rd = m_Document.getRedoAction();		
		ToolBarButton redoButton = new ToolBarButton(rd, loadIcon("redo.gif") );
		( ( JButton ) redoButton ).setMargin( new Insets(2, 2, 2, 2) );
		
		toolBar.add(redoButton);


		JComponent separator;
		toolBar.add( separator = new JSeparator( JSeparator.VERTICAL ) );
		// A width of 4 keeps BoxLayout from stretching the separator sideways; 32767 is
		// Short.MAX_VALUE, the usual unbounded height.
		separator.setMaximumSize( new Dimension(4, 32767) );
		
		JComponent button;
		// Each snap depth radio button is tied to m_SnapGroupMode with its own long value 1, 2 or
		// 3; snap layer below works the same way with 1 and 2.
		toolBar.add(
			button = PartFactory.createRadioButton( 
					loadIcon("snapdepth1.gif"), 
					SwingConstants.CENTER, 
					i, m_Document.m_SnapGroupMode, 1L) );
		// Client property read by the Quaqua look and feel: toggleWest, toggleCenter and
		// toggleEast style one joined row of segment buttons.
		button.putClientProperty( "Quaqua.Button.style", "toggleWest" );
		button.setToolTipText( ToolTips.getToolTip( "snapdepth1" ));
		
		toolBar.add( button = PartFactory.createRadioButton( loadIcon("snapdepth2.gif"), 
				SwingConstants.CENTER, i, m_Document.m_SnapGroupMode, 2L ) );
		button.putClientProperty( "Quaqua.Button.style", "toggleCenter" );
		button.setToolTipText( ToolTips.getToolTip( "snapdepth2" ));

		toolBar.add( button = PartFactory.createRadioButton( loadIcon("snapdepth3.gif"), 
				SwingConstants.CENTER, i, m_Document.m_SnapGroupMode, 3L ) );
		button.putClientProperty( "Quaqua.Button.style", "toggleEast" );
		button.setToolTipText( ToolTips.getToolTip( "snapdepth3" ));

		//	Snap layer buttons
		toolBar.add( separator = new JSeparator( JSeparator.VERTICAL ) );
		separator.setMaximumSize( new Dimension(4, 32767) );		
		
		
		
		toolBar.add( button = PartFactory.createRadioButton( loadIcon("snaplayer1.gif"), 
				SwingConstants.CENTER, i, 
				m_Document.m_SnapLayerMode, 1L ) );		
		
		
		button.putClientProperty( "Quaqua.Button.style", "toggleWest" );
		button.setToolTipText( ToolTips.getToolTip( "snaplayer1" ));

		toolBar.add( button = PartFactory.createRadioButton( loadIcon("snaplayer2.gif"), 
				SwingConstants.CENTER, i, 
				m_Document.m_SnapLayerMode, 2L ) );
		
		
		button.setToolTipText( ToolTips.getToolTip( "snaplayer2" ));
		button.putClientProperty( "Quaqua.Button.style", "toggleEast" );

		toolBar.add( separator = new JSeparator( JSeparator.VERTICAL ) );
		separator.setMaximumSize( new Dimension(4, 32767) );
		
		
		toolBar.add( FillPatternComboBox.createComboBox(m_Document) );
		

		// Combo box bound to the selected line style variable, with the document's line styles as
		// its items; it is widened to 250 pixels and keeps its own height.
		m_LineStyleComboBox = new ComboBox( m_Document.m_SelectedLineStyle, m_Document.getLineStylesVariable() );

		toolBar.add( m_LineStyleComboBox );
		m_LineStyleComboBox.setPreferredSize(new Dimension(250, 
			m_LineStyleComboBox.getPreferredSize().height));

		m_LineStyleComboBox.setRenderer(new LineStyleListCellRenderer(
			m_Document, "DraftWindow/m_Document.m_SelectedLineStyle" ));	

		
		m_LineStyleComboBox.setToolTipText( ToolTips.getToolTip( "selectlinestyle" ) );
		// Picking a line style also applies it to the current selection through
		// setSelectionLineStyles.
		m_LineStyleComboBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_Document.setSelectionLineStyles();
				}
			}
		);

		
		ComboBox cb5 = new ComboBox(
				m_Document.m_SelectedCoordinateSystem, m_Document.m_CoordinateSystems);
		
		cb5.setPreferredSize(new Dimension(150, 
			cb5.getPreferredSize().height));	
		
	
		
		
		// Puts the hovered item's text in the list's tool tip. Index -1 is the value shown in the
		// closed combo box, which has no list row, so it is skipped.
		cb5.setRenderer( new ListCellRendererAdapter( null ) {
			public java.awt.Component getListCellRendererComponent( final javax.swing.JList jList, final Object value, final int itemIndex, final boolean isSelected, final boolean cellHasFocus ) {
				if ( itemIndex >= 0 ) {
					jList.setToolTipText( jList.getModel().getElementAt( itemIndex ).toString() );
				}
				
				return super.getListCellRendererComponent( jList, value, itemIndex, isSelected, cellHasFocus );
			}
		} );
		cb5.setToolTipText( ToolTips.getToolTip( "selectucs" ) );
		

		toolBar.add( cb5 );
		

		//	grid
		m_GridComboBox =  new ComboBox(
				m_Document.m_SelectedGrid, m_Document.m_Grids);

		m_GridComboBox.setPreferredSize(new Dimension(150, m_GridComboBox.getPreferredSize().height));
		m_GridComboBox.setRenderer( new GridListCellRenderer( m_Document ) );

		m_GridComboBox.setToolTipText( ToolTips.getToolTip( "selectgrid" ) );
		toolBar.add( m_GridComboBox );
		
		
		
		// A 24 pixel vertical strut keeps the bar at least that tall even when the buttons are
		// smaller.
		toolBar.add( Box.createVerticalStrut(24) );
		toolBar.add( Box.createHorizontalGlue() );

		
		
		//	Layers
		m_LayersToolbar = new LayersToolBar( m_Document, toolBar );
		toolBar.add( m_LayersToolbar );
		
		return toolBar;
    }
    



	/**
	 * Each popup button groups one family of guide tools. The horizontal and vertical buttons hold
	 * the same three guide actions in a different order, so each shows a different default. Every
	 * button opens the shared guide parameters dialog.
	 */
	public JToolBar createGuideTools() {
		
		PagedToolBar toolBar = new PagedToolBar(
			m_Document, "Guide", true );

		PopupButton popupButton;


		popupButton = newRuleSetButton( toolBar, 
				m_RuleSolver.m_HorizontalguideAction, SwingConstants.CENTER );
		addAction( popupButton, m_RuleSolver.m_VerticalguideAction );
		addAction( popupButton, m_RuleSolver.m_FreeguideAction );
		popupButton.attachDialog( m_Document.m_GuideParametersDialog );
		
		
		popupButton = newRuleSetButton( toolBar, 
				m_RuleSolver.m_VerticalguideAction, SwingConstants.CENTER );
		addAction( popupButton, m_RuleSolver.m_HorizontalguideAction );
		addAction( popupButton, m_RuleSolver.m_FreeguideAction );
		popupButton.attachDialog( m_Document.m_GuideParametersDialog );


		popupButton = newRuleSetButton( toolBar,  
				m_RuleSolver.m_CircleGuide1Action, SwingConstants.CENTER );		
		addAction( popupButton, m_RuleSolver.m_Circleguide2Action );		
		addAction( popupButton, m_RuleSolver.m_CircleGuide3Action );
		popupButton.attachDialog( m_Document.m_GuideParametersDialog );
		
				
		popupButton =  newRuleSetButton( toolBar, 
				m_RuleSolver.m_RefmarkAction, SwingConstants.CENTER );
		addAction( popupButton, m_RuleSolver.m_Refmarkdiv2Action );		
		addAction( popupButton, m_RuleSolver.m_RefmarkdivnAction );
		addAction( popupButton, m_RuleSolver.m_RefmarkrectAction );
		addAction( popupButton, m_RuleSolver.m_RefmarkArcAction );		
		addAction( popupButton, m_RuleSolver.m_RefmarkCircleAction );				
		popupButton.attachDialog( m_Document.m_GuideParametersDialog );
		
		return toolBar;
	}	

	
	
    /**
     * Rule set buttons for select, move, delete, rotate, copy, paste and mirror, followed by plain
     * toggle buttons for hatch and grouping.
     */
    public JToolBar createEditTools() {
		
		final PagedToolBar toolBar = new PagedToolBar(
			m_Document, Application.I18N("TALLAVAN_EDIT"), true );

		PopupButton popupButton;


		newRuleSetButton( toolBar, m_RuleSolver.m_SelectAction, 
				SwingConstants.CENTER );
		newRuleSetButton( toolBar, m_RuleSolver.m_MoveAction, 
				SwingConstants.CENTER );

		newRuleSetButton( toolBar, m_RuleSolver.m_DeleteAction2, 
				SwingConstants.CENTER );
		

		newRuleSetButton( toolBar, m_RuleSolver.m_RotateAction , 
				SwingConstants.CENTER);
		newRuleSetButton( toolBar, m_RuleSolver.m_CopyOneAction , 
				SwingConstants.CENTER);
		
		popupButton = newRuleSetButton( toolBar, 
			m_RuleSolver.m_PasteOneAction , 
			SwingConstants.CENTER );
		// The paste popup also offers pasting along a line, an arc or a grid, all set through the
		// paste parameters dialog.
		popupButton.attachDialog( m_Document.m_PasteParametersDialog );
		
		addAction( popupButton, m_RuleSolver.m_PasteOnLineAction );		
		addAction( popupButton, m_RuleSolver.m_PasteOnArcAction );
		addAction( popupButton, m_RuleSolver.m_PasteOnGridAction );
				
		popupButton =  newRuleSetButton( toolBar, 
				m_RuleSolver.m_LineMirrorAction, SwingConstants.CENTER );	
		addAction( popupButton, m_RuleSolver.m_PointmirrorAction );
		addAction( popupButton, m_RuleSolver.m_RescaleAction );
		
				
		//	HatchAction
		newButton( toolBar, m_RuleSolver.m_HatchAction );
		
		newButton( toolBar, m_RuleSolver.m_EditGroupAction );
		
		// a double click exits all groups
		newButton( toolBar, m_RuleSolver.m_ExitGroupAction )
		.addMouseListener( new MouseAdapter() {
		public void mousePressed(MouseEvent e) {				
				if ( e.getClickCount() == 2 ) {				
					m_RuleSolver.m_ExitAllGroupsAction.actionPerformed( new ActionEvent( this, 0, "" ) ); 
				}
			}
		} );
		
		newButton( toolBar, m_RuleSolver.m_GroupItemsAction );
		newButton( toolBar, m_RuleSolver.m_UngroupItemsAction );

		return toolBar;
    }
    
    
    
    /**
     * Creates the draw tools.
     * 
     * @param tmpBar the component that gets the key bindings
     * 
     * @return the j tool bar
     */
    public JToolBar createDrawTools( JComponent tmpBar ) {
    	// Besides building the draw palette, this registers window-wide key bindings on tmpBar:
    	// F12, Space, Escape, Z, the group and ungroup accelerators, Delete and Backspace.
    	// WHEN_IN_FOCUSED_WINDOW makes them fire while any component of tmpBar's window has focus.
    	final PagedToolBar drawToolBar = new PagedToolBar( m_Document, "Draw", true );  	

    	
    	//	Line
		newRuleSetButton( drawToolBar, m_RuleSolver.m_LineAction, SwingConstants.CENTER );
		
		PopupButton popupButton = newRuleSetButton(drawToolBar, 
			m_RuleSolver.m_PolylineAction1, SwingConstants.CENTER );
		addAction( popupButton, m_RuleSolver.m_SplineAction1 );
		addAction( popupButton, m_RuleSolver.m_PolyPlusAction );
		addAction( popupButton, m_RuleSolver.m_PolyMinusAction );		
		
		
		popupButton = newRuleSetButton( drawToolBar, 
			m_RuleSolver.m_Arc1Action, SwingConstants.CENTER );
		addAction( popupButton, m_RuleSolver.m_Arc3Action );
		addAction( popupButton, m_RuleSolver.m_EllipseArc1Action );


		popupButton = newRuleSetButton( drawToolBar, 
			m_RuleSolver.m_Circle1Action, SwingConstants.CENTER );		
		addAction( popupButton, m_RuleSolver.m_Circle2Action );		
		addAction( popupButton, m_RuleSolver.m_Circle3Action );
		addAction( popupButton, m_RuleSolver.m_Ellipse1Action );
				
		
		popupButton = newRuleSetButton( drawToolBar, 
			m_RuleSolver.m_RectangleAction, SwingConstants.CENTER );		
		addAction( popupButton, m_RuleSolver.m_PolygonAction );

		newRuleSetButton( drawToolBar, m_RuleSolver.textAction, SwingConstants.CENTER );

		// The trim button is the only one given LEFT instead of CENTER as its popup weighting.
		popupButton = newRuleSetButton( drawToolBar, 
			m_RuleSolver.m_TrimAction, SwingConstants.LEFT );
		addAction( popupButton, m_RuleSolver.m_SplitAction );
		addAction( popupButton, m_RuleSolver.m_PolySplitAction );

		popupButton = newRuleSetButton( drawToolBar, 
			m_RuleSolver.m_RadiusFilletAction, SwingConstants.CENTER );
		addAction( popupButton, m_RuleSolver.m_ChamferAction );
		popupButton.attachDialog( m_Document.m_FilletParametersDialog );

				
		PopupButton dimPopupButton = newRuleSetButton( drawToolBar, 
			m_RuleSolver.m_DimensionLengthAction, SwingConstants.CENTER );		
		addAction( dimPopupButton, m_RuleSolver.m_DimensionLength2Action );
		addAction( dimPopupButton, m_RuleSolver.m_DimensionLength3Action );
		dimPopupButton.attachDialog( m_Document.m_DimParametersDialog );
		

		PopupButton angPopupButton = newRuleSetButton( drawToolBar, 
			m_RuleSolver.m_DimensionAngleAction, SwingConstants.CENTER );
		angPopupButton.attachDialog( m_Document.m_DimParametersDialog );
		
		

		PopupButton dbPopupButton = newRuleSetButton( drawToolBar,
			m_RuleSolver.m_DimensionDiameterAction1, SwingConstants.CENTER );
		dbPopupButton.attachDialog( m_Document.m_DimParametersDialog );
		addAction( dbPopupButton, m_RuleSolver.m_DimensionDiameterAction2 );		

		PopupButton drPopupButton = newRuleSetButton( drawToolBar,
			m_RuleSolver.m_DimensionRadiusAction1, SwingConstants.CENTER );		
		addAction( drPopupButton, m_RuleSolver.m_DimensionRadiusAction2 );
		drPopupButton.attachDialog( m_Document.m_DimParametersDialog );

			
		// checks and repairs the shape data structures
  		AbstractAction fixInData = new AbstractAction() {
  			
  			// Prints a message, runs fixThem on the root group of the shape space, then prints a
  			// success line. Nothing is printed if fixThem throws before the end.
  			public void actionPerformed( ActionEvent actionEvent ) {
  				System.out.println( Application.I18N("TALLAVAN_FIXIN_DATA_STRUCTURES") );
				m_Document.getShapeSpace().getRootGroup().fixThem();
				System.out.println("Data structures verfied OK!");  				  				
  				
  			}
  		};
  		
  		InputMap inputMap = tmpBar.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
  		ActionMap actionMap = tmpBar.getActionMap();
  		inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_F12, 0 ), fixInData );
  		// The action object itself is the key in both maps, so the input map entry and the action
  		// map entry match without a separate name.
  		actionMap.put( fixInData, fixInData );
 		
  		

  		AbstractAction toggleOption = new AbstractAction() {  			
  			public void actionPerformed( ActionEvent e ) {  			
  				// Space toggles the option manager's current option.
  				m_Document.m_OptionManager.toggleOption();  				
  			}
  		};
  		
  		inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, 0 ), toggleOption );
  		actionMap.put( toggleOption, toggleOption );		
  		
  		
  		
  		AbstractAction reset = new AbstractAction() {  			
  			public void actionPerformed(ActionEvent e) {
  				// Worked case: an Escape at t=5000 with m_LastESC 0 resets the rule set. A second
  				// Escape at t=5200 is within 300 ms: if Select is active and a previous rule set
  				// exists, that one is reactivated, otherwise Select is. A third Escape at t=5600
  				// is 400 ms later, so it resets again.
  				long when = e.getWhen();
				if ( when - m_LastESC < 300 ) {
					if ( m_RuleSolver.getActiveRuleSet() == m_RuleSolver.m_SelectAction
							&& m_RuleSolver.getPreviousRuleSet() != null ) {
						m_RuleSolver.getPreviousRuleSet().onAction();
					} 
					else {
						m_RuleSolver.m_SelectAction.onAction();
					}
				}
				else {
					m_RuleSolver.resetRuleSet();
				}

				// Updated on every press, so a double press is always measured from the press just
				// before it.
				m_LastESC = when;   				
  			}
  			
  		};
  		
  		inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), reset );
  		actionMap.put( reset, reset );
  		
  		
  		inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_Z, 0 ), m_Document.m_ZoomAction );
  		actionMap.put( m_Document.m_ZoomAction, m_Document.m_ZoomAction );

  		
  		
  		Action groupAction = m_Document.m_RuleSolver.m_GroupItemsAction;  		
  		// The key comes from the group action's own ACCELERATOR_KEY value, so the binding follows
  		// whatever accelerator that action defines.
  		inputMap.put(
  			(KeyStroke)groupAction.getValue( Action.ACCELERATOR_KEY ), groupAction );  		
  		actionMap.put( groupAction, groupAction );
  		
  		
  		groupAction = m_Document.m_RuleSolver.m_UngroupItemsAction;
  		inputMap.put(
  			(KeyStroke)groupAction.getValue( Action.ACCELERATOR_KEY ), groupAction );
  		actionMap.put( groupAction, groupAction );
	
	
		// Forwards to the rule solver's delete action only while it is enabled, so Delete does
		// nothing when there is nothing to delete.
		Action delete = new AbstractAction() {
			public void actionPerformed( ActionEvent event ) {
				if ( m_RuleSolver.m_DeleteAction.isEnabled() ) {
					m_RuleSolver.m_DeleteAction.actionPerformed( new ActionEvent( 
						this, 0, "" ) );
				}
			}		
		};

				
		inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ), delete );
		actionMap.put( delete, delete );

		// Backspace shares the same action object, so one action map entry serves both keys.
		inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, 0 ), delete );
		actionMap.put( delete, delete );		
		
      	return drawToolBar;
    }    
    

    /**
     * One command button per entry in the rule solver's m_Commands, in list order.
     */
    public JToolBar createSnapTools() {
		
		final  PagedToolBar snapToolBar = new PagedToolBar( m_Document, "Snap", true );
		
		for ( DraftCommand cmd : m_RuleSolver.m_Commands ) {
			newDraftCommandButton( snapToolBar, cmd );
		}

		return snapToolBar;
    }
    
    


    /**
     * Static factory for a button showing one of the document's line style slots. Clicking copies
     * the slot's value into selectedLineStyle, and the listener refreshes the tool tip, selected
     * state and sample icon. penName is not read here.
     */
    public static JComponent createLineStyleButton(final tallaVanDocument document, 
			String penName, final Variable lineStyleVariable, 
			final Variable selectedLineStyle, final Variable buttonLineStyle )
    {        	

		LineStylePopupMenu popup = 
			new LineStylePopupMenu(buttonLineStyle, lineStyleVariable);		
		final PopupButton button = new PopupButton(popup);
		button.setBorder(MiniBorder.getInstance());

		button.setHorizontalAlignment(SwingConstants.LEFT);

		
		
		AbstractAction action = new AbstractAction("",
				loadIcon("nullicon.gif")
				) {
			
		    	public void actionPerformed(ActionEvent ae) {
		    		// With no selected line style variable, clicking the button changes nothing.
		    		if (selectedLineStyle!= null) {
		    			selectedLineStyle.setValue(buttonLineStyle.getValue());
		    		}
		    	}		    
		};

		
		final ChangeListener cl = new ChangeListener()  {		
						
			// Shared by stateChanged and every icon it creates. Each icon reads this field when
			// painting, so all of them draw the line style found by the most recent change.
			LineStyle ls;
	
			public void stateChanged(ChangeEvent changeEvent)  {				
				document.m_PreferencesDialog.getPreferredUnit();
				// The slot holds the line style name; a name with no matching style gives null,
				// which clears the selection and leaves the icon blank.
				ls = document.getLineStyle((String) buttonLineStyle.getValue());
			
				if (ls != null) {		
					String tp = ToolTips.getToolTip("selectlinestylex") + " ";
					button.setToolTipText(tp + ls.getName());

					// Selected when the slot's value equals the current selected line style, so
					// every slot holding the same style lights up together.
					button.setSelected(buttonLineStyle.getValue().equals(selectedLineStyle.getValue()));
				}
				else {
					button.setSelected(false);
				}
			
				// A fresh 50 by 16 icon on each change; paintIcon draws the style sample into the
				// rectangle at the icon's paint position.
				button.setIcon(new Icon() {
					public int getIconHeight() {
						return 16;
					}

					public int getIconWidth() {
						return 50;
					}

					public void paintIcon(java.awt.Component component, Graphics graphics,
							int x, int y) {						
						final Graphics2D g = (Graphics2D) graphics;
	
						Rectangle r = new Rectangle(x, y, getIconWidth(), getIconHeight());
	
						if (ls != null) {								
							ls.drawSample(g, r, false);
						}								
					}
				} );
			}
		};


		//	setAction
		button.add(action, "");
		// A Connector is built for each variable whose value stateChanged reads, together with the
		// button and the listener; the selected style's Connector is only created when that
		// variable is given.
		new Connector(button, cl, buttonLineStyle);
		
		


		if (selectedLineStyle != null) {
			new Connector(button, cl, selectedLineStyle);		
		}

		
		ConfigParameters preferences = ((tallaVanApplication) document.getApplication()).m_ConfigParameters;
    	int heightx = ( ConfigParameters.m_UseMouseRollOverEffect.booleanValue() ) ? 56 : 52;    		   	
		return button;
    }    

    
    
    

    // pen menu panel
    public JToolBar creatLineStylePanel() {
		
    	// Four slot buttons, slots 1 to 4, all writing into the same m_SelectedLineStyle; the
    	// LineStylePopupMenu made in this method is not added to the panel.
    	PagedToolBar penPanel = new PagedToolBar( m_Document, Application.I18N("TALLAVAN_LINES"), false );
    	final LineStylePopupMenu pad;
		
		pad = new LineStylePopupMenu( 
			m_Document.m_LineStyle1, m_Document.getLineStylesVariable() );
		
		penPanel.add( createLineStyleButton(m_Document, "pen1", 
			m_Document.getLineStylesVariable(), 
			m_Document.m_SelectedLineStyle, m_Document.m_LineStyle1 ) );
		
		penPanel.add(createLineStyleButton(m_Document, "pen1", 
			m_Document.getLineStylesVariable(), 
			m_Document.m_SelectedLineStyle, m_Document.m_LineStyle2 ) );
		
		penPanel.add(createLineStyleButton(m_Document, "pen1", 
			m_Document.getLineStylesVariable(), 
			m_Document.m_SelectedLineStyle, m_Document.m_LineStyle3 ) );
		
		
		penPanel.add(createLineStyleButton(m_Document, "pen1", 
			m_Document.getLineStylesVariable(), 
			m_Document.m_SelectedLineStyle, m_Document.m_LineStyle4 ) );
        
        // An X alignment of 0 left-aligns the panel inside a BoxLayout parent.
        penPanel.setAlignmentX(0);
		
		return penPanel;
	}

    
    /**
     * The superclass items come first, then Select All from the rule solver.
     */
    @Override
    protected void addOtherItemsToEditMenu(final JMenu menu) {
		super.addOtherItemsToEditMenu(menu);
		final Action selectAll = m_RuleSolver.m_SelectAllAction;		
		menu.add( new JMenuItem( selectAll ) );
    }
    

	/**
	 * Placing the toolbar in the NORTH slot of a BorderLayout keeps it at its preferred height
	 * even when the vertical box gives the wrapper more room.
	 */
	private JComponent wrap(JComponent toolBar) {
		JPanel p = new JPanel(new BorderLayout());
		

		p.add( toolBar, BorderLayout.NORTH );

	return p;
}

	// right hand tabbed panel
	public JTabbedPane createEast() {
		// UIManager defaults are global, so this key is set for every tabbed pane created after
		// this point, not just this one.
		UIManager.getDefaults().put( "TabbedPane.useSmallLayout", Boolean.TRUE );		
		final JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add( new LayersPanel( m_Document, tabbedPane ), 
				Application.I18N("TALLAVAN_LAYERS") );
		tabbedPane.add( new PropertiesPanel( m_Document ), 
				Application.I18N("TALLAVAN_PROPERTIES") );

		tabbedPane.add( new ToolsPanel( m_Document ), 
				Application.I18N("TALLAVAN_TOOLS") );
		return tabbedPane;
	}
	
	// west toolbar
	public JComponent createWest() {
		// Palettes are stacked top to bottom: edit, line styles, guides, draw, snap, options. The
		// outer toolbar is passed to createDrawTools as the owner of the window-wide key bindings.
		final JToolBar toolBar = new JToolBar( SwingConstants.VERTICAL );		
		
		toolBar.setBorder( BorderFactory.createBevelBorder( BevelBorder.RAISED ) );

		toolBar.setFloatable(false);
		JComponent tlb = PartFactory.createVerticalBox();
		
		//	Edit tools
		tlb.add( wrap( m_EditTools = createEditTools() ) );
		
		//	Line styles
		tlb.add( wrap( m_LineStyles = creatLineStylePanel() ) );
		
		//	Guide tools
		tlb.add( wrap( m_GuideTools = createGuideTools() ) );
		
				
		tlb.add( wrap( m_DrawTools = createDrawTools( toolBar ) ) );
		tlb.add( wrap( m_SnapTools = createSnapTools() ) );
		
		// Must come after createDrawTools, because the option panel takes the draw palette's
		// preferred width.
		tlb.add( wrap( m_Document.m_OptionManager.newOptionPanel( 
			(int) m_DrawTools.getPreferredSize().getWidth() ) ) );
		
		toolBar.add( tlb );
		// Glue after the box takes any extra height, so the palettes stay packed at the top.
		toolBar.add( Box.createVerticalGlue() );
		return toolBar;
	}

	
	/**
	 * Only delegates to DocumentWindow.close.
	 */
	public boolean close()  {   
		return super.close();
	}

	public DraftWindow(tallaVanDocument document) {
		super( document );
		
		m_Document = document;		
		m_RuleSolver = m_Document.m_RuleSolver;

		// Runs before any combo box or layers toolbar exists, so all of its null checks skip on
		// this first call.
		reconfigWindow();

		Container buttonPanel;
		// createSouth runs before the DraftView is built because it creates m_CoordinateDisplay,
		// which the view constructor receives.
		buttonPanel = createSouth();
		JComponent northPanel = createNorth();
		JComponent westPanel = createWest();
		

		m_SplitTreeRoot = new SplitTreeNode(null); 
		final DraftView viewComponent = new DraftView( 
			m_SplitTreeRoot, m_Document, this, m_CoordinateDisplay, null );
		

		m_MainPanel = new JPanel();
		m_MainPanel.setLayout( new BorderLayout() );
		m_MainPanel.add(westPanel, BorderLayout.WEST);		
    	m_MainPanel.add(buttonPanel, BorderLayout.SOUTH);

		final JComponent eastPanel = createEast();
		final JComponent viewPanel = viewComponent.getPanel();		
		final JSplitPane splitPane = new JSplitPane(				
			JSplitPane.HORIZONTAL_SPLIT, false, viewPanel, eastPanel);

		// A zero minimum size lets the split pane move the divider as far right as the resize code
		// asks.
		eastPanel.setMinimumSize(new Dimension(0, 0));
		// keeps the east panel at its preferred width
		splitPane.addComponentListener( new java.awt.event.ComponentListener() {
			// Puts the divider so the east panel gets exactly its preferred width. Example: a
			// split pane 1000 wide with a right inset of 2, a divider of 5 and a preferred width
			// of 250 gives a divider location of 743. It also caps the panel's maximum width at
			// that preferred width.
			void resize() {
				splitPane.setDividerLocation( splitPane.getSize().width - 
					splitPane.getInsets().right - splitPane.getDividerSize() - 
					eastPanel.getPreferredSize().width );
						
				eastPanel.setMaximumSize(new Dimension(eastPanel.getPreferredSize().width, 
						eastPanel.getMaximumSize().height));	
			}
			
			public void componentHidden(java.awt.event.ComponentEvent e) {}
			public void componentMoved(java.awt.event.ComponentEvent e) {}
			
			public void componentResized(java.awt.event.ComponentEvent componentEvent) {
				resize();
			}
			
			public void componentShown(java.awt.event.ComponentEvent e) {
				resize();
			}			
		});

		m_MainPanel.add(splitPane, BorderLayout.CENTER);
		
		m_MainPanel.add(northPanel, BorderLayout.NORTH);
    	getContentPane().add(m_MainPanel);		


    	// The window is packed and positioned before the select tool is activated and shortcuts
    	// are bound.
    	pack();
		defaultPosition();

    	// Activates the select rule set so that a tool is active from the start and the rule set
    	// buttons get their first state change.
    	m_RuleSolver.m_SelectAction.actionPerformed( new ActionEvent(this, 0, "") );

    	this.setFocusable( true );
    	
  		// View actions must exist before configureShortcuts binds them.
  		createViewActions();      		
  		configureShortcuts();
  		
  		
  		// The view first shows the whole document rectangle from the document size dialog.
  		viewComponent.zoomRect( m_Document.m_DocumentSizeDialog.getDocumentRect() );
		
	}
	

	private void createViewActions() {
		// Zoom in and zoom out change the zoom by a factor of √2 and keep the centre and rotation:
		// zoom 1.0 goes to about 1.414 and then to 2.0, so two steps double it.
		m_ZoomInAction = new ViewAction() {
			public void viewChanged(DraftView panel) {
				panel.setView( panel.getCenter(), 
						panel.getZoom() * Math.sqrt(2.0), panel.getRotation() );
			}
		};
		
		
		m_ZoomOutAction = new ViewAction() {
			public void viewChanged(DraftView panel) {
				panel.setView( panel.getCenter(), 
						panel.getZoom() / Math.sqrt(2.0), panel.getRotation() );
			}
		};
		
		
		// The scroll actions move the view's scroll bar by one block increment; up and left
		// subtract it, down and right add it.
		m_ScrollUpAction = new ViewAction() {
			public void viewChanged(DraftView panel) {
				JScrollBar vb = panel.getVScroll();
				vb.setValue(vb.getValue() - vb.getBlockIncrement());
			}
		};
		
		
		m_ScrollDownAction = new ViewAction() {
			public void viewChanged(DraftView panel) {
				JScrollBar vb = panel.getVScroll();
				vb.setValue(vb.getValue() + vb.getBlockIncrement());
			}
		};
		
		
		m_ScrollLeftAction = new ViewAction() {
			public void viewChanged(DraftView panel) {
				JScrollBar hb = panel.getHScroll();
				hb.setValue(hb.getValue() - hb.getBlockIncrement());
			}
		};
		
		m_ScrollRightAction = new ViewAction() {
			public void viewChanged(DraftView panel) {
				JScrollBar hb = panel.getHScroll();
				hb.setValue(hb.getValue() + hb.getBlockIncrement());
			}
		};
		
		
		
		// Sets zoom to exactly 1.0 and keeps the current centre and rotation.
		m_Zoom100Action = new ViewAction() {
			public void viewChanged(DraftView panel) {
				panel.setView( panel.getCenter(), 1.0, panel.getRotation() );
			}
		};
		
		
		m_ZoomSelectionAction = new ViewAction() {
			public void viewChanged(DraftView panel) {
				panel.zoomSelection();
			}
		};
		
		
		m_UndoViewChangeAction = new ViewAction() {
			public void viewChanged(DraftView panel) {
			}
		};
		
		m_RedoViewChangeAction = new ViewAction() {
			public void viewChanged(DraftView panel) {
			}
		};
	}
	  
	/**
	 * Inner class, so each instance reads the window's current m_LastView. Subclasses only supply
	 * viewChanged, and it is never called while no view has been recorded.
	 */
	abstract class ViewAction extends AbstractAction {

		public void actionPerformed( ActionEvent event ) {
			if ( m_LastView != null ) {  				
				viewChanged( m_LastView );
			}
		}

		public abstract void viewChanged( DraftView ondraftView );
	}
  	
	
  	/**
  	 * For each view, looks up the user's shortcut by the action's class name and itemName, falling
  	 * back to defaultAccellerator; a null key stroke leaves that view unbound. Anonymous classes
  	 * get numbered names from their position in this file, and itemName is localized, so moving
  	 * those classes or changing language alters the lookup key.
  	 */
  	private void configureShortcut( String itemName, String defaultAccellerator, Action action, boolean isKeystroke ) {
  		KeyStroke keyStroke = null;
  		Iterator iterator = getViews().iterator();
  		
  		while ( iterator.hasNext() ) {
  			DocumentView view = (DocumentView) iterator.next();
  			ShortcutDefinition info = ( (tallaVanApplication) getApplication() ).m_ShortcutsDialog
  				.getShortCut( action.getClass().getName(), itemName, defaultAccellerator, false );
  			// The key stroke is read again for every view, so the last view's value is the one
  			// left in keyStroke.
  			keyStroke = info.m_KeyStroke;
  			
  			if ( keyStroke != null ) {  
  			
  				view.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW )
				.put( info.m_KeyStroke, action );
				
				view.getActionMap().put( action, action );  
  			
  			
  				// the key release goes to onReleaseShortCutAction
  				if ( isKeystroke ) {
	  				// Builds the release stroke by editing the text form: for example, "pressed S"
	  				// becomes "released S". Releases go to the shared onReleaseShortCutAction and
	  				// not to the command itself.
	  				final KeyStroke release = KeyStroke.getKeyStroke( 
  						keyStroke.toString().replaceFirst( "pressed", "released" ) 
  					);		  			
	
  					view.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW )
  						.put( release, onReleaseShortCutAction );
  					view.getActionMap().put( onReleaseShortCutAction, onReleaseShortCutAction );  					
  				}
  				else {
					// Non-keystroke actions are also bound for WHEN_FOCUSED. The last put replaces
					// the action map entry for this key with a wrapper that forwards to the same
					// action, so both input maps reach it through the wrapper.
					view.getInputMap( JComponent.WHEN_FOCUSED )
						.put( keyStroke, action );					
					
					view.getActionMap().put( action, action );
					
					view.getActionMap().put( action, new AbstractAction() {  			
	  		  			public void actionPerformed(ActionEvent e) {
	  		  				action.actionPerformed( e );
	  		  			}  			
	  		  		});
  				}
  			}
  		}
  	}
  	

  	/**
  	 * On key release, reruns the latest DraftCommand if it is enabled and more than 500 ms have
  	 * passed since DraftCommand.m_LatestTime. With that time at 1000, a release at 1400 does
  	 * nothing and a release at 1700 runs the command.
  	 */
  	Action onReleaseShortCutAction = new AbstractAction() {  			
			public void actionPerformed( ActionEvent e ) {  			
				Command command = DraftCommand.m_LatestCommand;
				
				if ( ( command != null ) 
					&& command.isEnabled() 
					&& ( ( e.getWhen() - DraftCommand.m_LatestTime ) > 500 ) ) 
				{  				
  					command.actionPerformed( e );
  				}  					
			}
		};  		  	  	  	
	  	
	    /**
	     * A null default means no key is bound unless the user set one. The false entries cover
	     * navigation, nudge and move; the true entries, the snap commands and centre-at-mouse,
	     * also get release handling. Only views that exist when this runs are bound.
	     */
	    public void configureShortcuts() {

	    	configureShortcut( Application.I18N("TALLAVAN_ZOOM_IN"), "PAGE_DOWN", m_ZoomInAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_ZOOM_OUT"), "PAGE_UP", m_ZoomOutAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_SCROLL_LEFT"), null, m_ScrollLeftAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_SCROLL_RIGHT"), null, m_ScrollRightAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_SCROLL_UP"), null, m_ScrollUpAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_SCROLL_DOWN"), null, m_ScrollDownAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_NUDGE_LEFT"), "LEFT", m_Document.m_NudgeLeftAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_NUDGE_RIGHT"), "RIGHT", m_Document.m_NudgeRightAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_NUDGE_UP"), "UP", m_Document.m_NudgeUpAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_NUDGE_DOWN"), "DOWN", m_Document.m_NudgeDownAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_ZOOM_SELECTION"), "HOME", m_ZoomSelectionAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_ZOOM_100"), "END", m_Zoom100Action, false );
	    	configureShortcut( Application.I18N("TALLAVAN_MOVE"), "M", m_RuleSolver.m_MoveAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_UNDO_VIEW_CHANGE"), null, m_UndoViewChangeAction, false );
	    	configureShortcut( Application.I18N("TALLAVAN_REDO_VIEW_CHANGE"), null, m_RedoViewChangeAction, false );
	    	
	    	
	    	
	    	
	    	configureShortcut( Application.I18N("TALLAVAN_NO_SNAP"), 
	    		"S", m_RuleSolver.m_NoSnapCommand, true );
	    	configureShortcut( Application.I18N("TALLAVAN_SNAP_END"), 
	    		"V", m_RuleSolver.m_SnapEndCommand, true );
	    	configureShortcut( Application.I18N("TALLAVAN_SNAP_REFERENCE"), 
	    		"W", m_RuleSolver.m_SnapRefCommand, true );
	    	configureShortcut( Application.I18N("TALLAVAN_SNAP_GRID"), 
	    		"G", m_RuleSolver.m_SnapGridCommand, true );
	    	configureShortcut( Application.I18N("TALLAVAN_SNAP_INTERSECTION"), 
	    		"I", m_RuleSolver.m_SnapIntersectionCommand, true );
	    	configureShortcut( Application.I18N("TALLAVAN_SNAP_VIRTUAL_INTERSECTION"), 
	    		null, m_RuleSolver.m_SnapVIntersectionCommand, true );
	    	configureShortcut( Application.I18N("TALLAVAN_SNAP_CENTER"), 
	    		"C", m_RuleSolver.m_SnapCenterCommand, true );
	    	configureShortcut( Application.I18N("TALLAVAN_SNAP_TO_TANGENT"), 
	       		"T", m_RuleSolver.m_SnapTangentToCommand, true );
	    	configureShortcut( Application.I18N("TALLAVAN_SNAP_PARALLEL"), 
	       		"U", m_RuleSolver.m_SnapParallelCommand, true );
	    	configureShortcut( Application.I18N("TALLAVAN_SNAP_EXTENDS_TO"), 
	       		"E", m_RuleSolver.m_SnapExtendsToCommand, true );
	    	configureShortcut( Application.I18N("TALLAVAN_SNAP_ORTHOGONAL"), 
	       		"O", m_RuleSolver.m_SnapOrthogonalToCommand, true );
	    	configureShortcut( Application.I18N("TALLAVAN_PICK_SHAPE"), 
	       		"P", m_RuleSolver.m_PickShapeCommand, true );
	    	configureShortcut( Application.I18N("TALLAVAN_CENTER_VIEW_AT_MOUSE"), 
		       		"Q", DraftView.getCenterAtMouseAction(), true );	  	
	    }    
  	
  	
	// south panel
    public Container createSouth() {
    	// One alligner is shared by the coordinate display and the numeric entry panel; allign is
    	// called only after both have been built with it.
    	final PartFactory.Alligner alligner = new PartFactory.Alligner( false, true );
		
    	m_CoordinateDisplay = new CoordinateDisplay( m_Document, alligner );
		
    	final JPanel measurepad = m_RuleSolver.m_NumericEntryHandler
    		.createNumericEntryPanel( m_Document, alligner );
		
		final JComponent contList = m_CoordinateDisplay.getPanel();
		
		alligner.allign();


		final JSplitPane buttonPanel = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, 
			measurepad, contList); 

		// The coordinate display and its panel both take the entry panel's height, so the two
		// halves of the split pane line up.
		m_CoordinateDisplay.setHeight( ( int ) measurepad.getPreferredSize().getHeight() );
		
		contList.setPreferredSize(
				new Dimension( 
					( int ) contList.getPreferredSize().getWidth(), 
					( int ) measurepad.getPreferredSize().getHeight() 
				) 
			);
		
        // Places the divider from the preferred sizes just set, then makes the divider 8 pixels
        // wide.
        buttonPanel.resetToPreferredSizes(); 
        buttonPanel.setDividerSize( 8 );
        
        return buttonPanel;
    }
    
    /**
     * Refreshes the parts that depend on configuration. Each check guards against the first call
     * from the constructor, which comes before those parts are created.
     */
    public void reconfigWindow()     {
       	boolean optimized = ( ( Boolean ) ConfigParameters.m_UseDoubleBuffering.
             	getValue() ).booleanValue();
    	
    	if ( m_LayersToolbar != null ) {
    		m_LayersToolbar.reconfigure();
      	}
    	
    	
    	if ( m_LineStyleComboBox != null ) {
    		m_LineStyleComboBox.repaint();
    	}
    	
    	if ( m_GridComboBox != null ) {
    		m_GridComboBox.repaint();
    	}
    }

	/**
	 * Records the view that view actions act on and gives it keyboard focus; a null argument
	 * throws at requestFocus.
	 */
	public void setLastView(DraftView ondraftView) {
		m_LastView = ondraftView;
		m_LastView.requestFocus();
	}


	/**
	 * A separator, then print setup, print, print one and print selection, all from the document.
	 */
	protected void addPrintItemsToFileMenu(final JMenu menu) {
		menu.add( new JSeparator() );

		menu.add( m_Document.getPrintSetupAction() );
		menu.add( m_Document.getPrintAction() );
		menu.add( m_Document.getPrintOneAction() );
		menu.add( m_Document.getPrintSelectionAction() );
	}

	/**
	 * Saves only the state of the root's left child, the same view restoreWindow writes back into.
	 */
	protected WindowState getWindowState() {
		return new WindowState(this, new ViewState(m_SplitTreeRoot.getLeft()));
	}	
	
	/**
	 * States saved with the tallaVan.elements ViewState are converted first. Anything else must
	 * already be the e2 ViewState, or the cast fails.
	 */
	protected void restoreWindow(WindowState windowState) {
		Object es = windowState.getExtendedState();
		if ( es instanceof tallaVan.elements.ViewState ) {
			tallaVan.elements.ViewState viewState = (tallaVan.elements.ViewState) es;
			es = viewState.convertToNewElements();
		}

		ViewState viewState = (ViewState) es;
		
		// Restores into the root's left child, matching the view saved by getWindowState.
		viewState.restore(m_SplitTreeRoot.getLeft());
	}
}
