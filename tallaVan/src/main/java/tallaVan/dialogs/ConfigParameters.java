/*
 * Registers the application's user preferences as named variables with the application object and
 * provides a modal dialog that edits them. The constructor creates each preference through the
 * newXxxVariable helpers, which build a variable with its default, register it under a key and
 * return it for storage in a static field that other code reads without an instance. A table of
 * rendering-hint rows links a selection variable to combo box labels and to Graphics2D hint
 * values: the dialog builds combo boxes from it, and x applies the chosen values to a graphics
 * context. The static fields are assigned only by the constructor, so it must run before
 * enterTextFirstMode, x or the dialog are used. Confirming the dialog with OK calls reconfigureAll
 * on the application.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.DocumentWindow;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;
import jApp.Variable;

import tallaVan.tallaVanApplication;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 ** Defines all configurable user preferences for the application.
 **/
public final 
class ConfigParameters
{ 
   /**
    * Application the variables are registered with; the constructor sets it first because every
    * helper below dereferences it.
    */
   private tallaVanApplication m_Application;
   
   /**
    * Each helper returns the same object it registered, so the static field and the application's
    * registry refer to one shared variable.
    */
   public LongVariable newLongVariable(String name,long defaultValue)
   { LongVariable v = new LongVariable(defaultValue);
     m_Application.addVariable(name,v);
     return v;
   }

   public BooleanVariable newBooleanVariable(String name,boolean defaultValue)
   { BooleanVariable v = new BooleanVariable(defaultValue);
     m_Application.addVariable(name,v);
     return v;
   }

   public StringVariable newStringVariable(String name,String defaultValue)
   { StringVariable v = new StringVariable(defaultValue);
     m_Application.addVariable(name,v);
     return v;
   }

   /**
    * With no default this creates a LongVariable holding 0, so every rendering-hint row starts at
    * index 0, which x maps to the first hint value after the key (for example VALUE_ANTIALIAS_ON).
    */
   public Variable newVariable(String name)
   { LongVariable v = new LongVariable(0L);
     m_Application.addVariable(name,v);
     return v;
   }
   
   /**
    * Plain Variable wrapping any object; the constructor uses it for Color defaults, which
    * getViewBackgroundColor later casts back to Color.
    */
   public Variable newVariable(String name,Object defaultValue)
   { Variable v = new Variable(defaultValue);
     m_Application.addVariable(name,v);
     return v;
   }
   
   /**
    ** Returns TRUE if text is to be entered before dragging boxes in graphics mode
    **/
   static public boolean enterTextFirstMode()
   { return m_TextFirst.booleanValue();
   }

   /**
    ** Shows the User parameter dialog modally to given parent window
    ** and reconfigures the application when it is confirmed.
    **/
   public int showDialog(DocumentWindow parent)
   { if(m_ConfigParametersDialog==null)
        m_ConfigParametersDialog = new ConfigParametersDialog(parent);
     // The dialog is built on the first call and cached in a static field, so later calls reuse
     // the same controls.
     m_ConfigParametersDialog.showDialog(parent);
     // Only OK_OPTION triggers reconfigureAll; any other return value skips it and is passed back
     // to the caller unchanged.
     int retval = m_ConfigParametersDialog.getReturnValue();
     if(retval==ModalDialog.OK_OPTION)
     { m_Application.reconfigureAll();
     }
     return retval;
   }

   /**
    ** Applies the configured rendering hints to the given graphics context.
    **/
   static public void x(Graphics2D g2d)
   { for(int i=0;i<m_Graphics2DHints.length;i++)
     { int iv = ((Variable)m_Graphics2DHints[i][0][0]).intValue();
       // Row layout: [i][0][0] is the selection variable and [i][2] holds the hint key followed by
       // three values. The index is shifted by one past the key; e.g. iv=2 on the antialiasing row
       // picks VALUE_ANTIALIAS_DEFAULT. Each row has three values, so the variable must hold 0, 1
       // or 2.
       g2d.setRenderingHint((RenderingHints.Key)m_Graphics2DHints[i][2][0],m_Graphics2DHints[i][2][iv+1]);
     }
   }
   
   /**
    * Inner class reading the outer static variables; each control is bound to one of them.
    */
   class ConfigParametersDialog
   extends ModalDialog
   { 
     public ConfigParametersDialog(Frame parent)
     { super(null,Application.I18N("TALLAVAN_PREFERENCES_WT"));
       // Layout: p stacks the two-column box pp over the OK/Cancel panel; l and r are the left and
       // right columns of grouped settings.
       JPanel p  = PartFactory.createVerticalBox();
       JPanel pp = PartFactory.createHorizontalBox();
       JPanel l  = PartFactory.createVerticalBox();
       JPanel r  = PartFactory.createVerticalBox();
       p.add(pp);
       pp.add(l);
       pp.add(r);
       JPanel rh = PartFactory.createVerticalBox("Java Rendering Hints");
       l.add(rh);
         // One alligner collects labelled controls from every group so that allign, called after
         // the last control is added, can line them up together.
         PartFactory.Alligner alligner = new PartFactory.Alligner();
         for(int i=0;i<m_Graphics2DHints.length;i++)
         { Variable v = (Variable)((m_Graphics2DHints[i])[0][0]);
           String vname = (String)m_Graphics2DHints[i][1][0];
           // Combo box items come as alternating label/value pairs; six slots hold the three
           // options of each row. The loop skips the row label at [1][0]; on the antialiasing row,
           // j=1 stores "OFF" at slot 2 and Integer 1 at slot 3, the index x later reads.
           Object[] hintkeys = new Object[6];
           for(int j=0;j<m_Graphics2DHints[i][1].length-1;j++)
           { hintkeys[j*2]   = (String)m_Graphics2DHints[i][1][j+1];
             hintkeys[j*2+1] = new Integer(j);
           }
           rh.add(PartFactory.createComboBox(alligner,vname,v,hintkeys));
         }
       JPanel lx = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_VIEW_BEHAVIOUR"));
       l.add(lx);
         lx.add(new JLabel(Application.I18N("TALLAVAN_APPLIES_TO_NEW_WINDOWS_ONLY")));
         lx.add(PartFactory.createCheckBox(alligner,Application.I18N("TALLAVAN_DOUBLE_BUFFERING"),m_UseDoubleBuffering));
         lx.add(PartFactory.createCheckBox(alligner,Application.I18N("TALLAVAN_BACKGROUND_REGEN"),m_UseBackgroundRegeneration));
       JPanel ly = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_STATISTICS_COLLECTION"));
       l.add(ly);
         ly.add(PartFactory.createCheckBox(alligner,Application.I18N("TALLAVAN_LOGGING_ENABLED"),m_LoggingEnabled));
       JPanel c  = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_DISPLAY"));
       r.add(c);
         c.add(PartFactory.createCheckBox(alligner,Application.I18N("TALLAVAN_INVERT_COLORS"),m_InvertColors));
         c.add(PartFactory.createColorButton(alligner,Application.I18N("TALLAVAN_BACKGROUND"),100,m_BackgroundColor));
         c.add(PartFactory.createColorButton(alligner,Application.I18N("TALLAVAN_FOREGROUND"),100,m_ForegroundColor));
         c.add(PartFactory.createColorButton(alligner,Application.I18N("TALLAVAN_HILITE"),100,m_HiliteColor));
         c.add(PartFactory.createColorButton(alligner,Application.I18N("TALLAVAN_SELECTED"),100,m_SelectedColor));
         c.add(PartFactory.createCheckBox(alligner,Application.I18N("TALLAVAN_IGNORE_LINEWIDTHS"),m_IgnoreLineWidths));
       JPanel cm = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_LOOK___FEEL"));
       r.add(cm);
         cm.add(new JLabel(Application.I18N("TALLAVAN_REQUIRES_RESTART")));
         // Each .properties file in the languages folder under the application directory counts as
         // one selectable language.
         String langDir = tallaVanApplication.m_Application.getApplicationDirName()+File.separator+"languages";
         System.out.println(langDir);
         // File.list returns null when the path is not a readable directory, which the null check
         // below handles by offering English alone.
         String[] languages = new File(langDir).list();
         String[] languageSelectionList = new String[0];
         { LinkedList<String> ll = new LinkedList<String>();
           // Each entry is added twice, as display label and stored value, so m_Language holds the
           // plain name; "English" always comes first, and a file named "Deutsch.properties" would
           // add "Deutsch" twice.
           ll.add("English");
           ll.add("English");
           if(languages!=null)
           { for(String lang: languages)
             { if(lang.endsWith(".properties"))
               { String nl = lang.substring(0,lang.length()-(".properties".length()));
                 ll.add(nl);
                 ll.add(nl);
               }
             }
           }
           // Passing the empty array makes toArray allocate a new array of the list's exact size.
           languageSelectionList = ll.toArray(languageSelectionList);
         }
         
         // The language group is added to the left column although it is built within the
         // right-column section.
         JPanel mc = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_UI_LANGUAGE"));
         l.add(mc);
           mc.add(PartFactory.createComboBox(alligner,Application.I18N("TALLAVAN_UI_LANGUAGE"),m_Language,languageSelectionList));
           mc.add(new JLabel(Application.I18N("TALLAVAN_REQUIRES_RESTART")));
         UIManager.LookAndFeelInfo[] lafl = UIManager.getInstalledLookAndFeels();
         // Installed look-and-feel names are used as both label and value, so m_LookAndFeel stores
         // the display name reported by UIManager.
         String[] lafnl = new String[2*lafl.length];
         for(int i=0;i<lafl.length;i++) 
         { UIManager.LookAndFeelInfo lafi = lafl[i];
           lafnl[2*i+0] = lafi.getName();
           lafnl[2*i+1] = lafi.getName();
         }
         cm.add(PartFactory.createComboBox(alligner,Application.I18N("TALLAVAN_LOOK_AND_FEEL"),m_LookAndFeel,lafnl));
         // The toolbar-buttons checkbox is bound to m_UseMouseRollOverEffect.
         cm.add(PartFactory.createCheckBox(alligner,Application.I18N("TALLAVAN_USE_TOOLBAR_BUTTONS"),m_UseMouseRollOverEffect));
         cm.add(PartFactory.createCheckBox(alligner,Application.I18N("TALLAVAN_USE_NATIVE_FILE_DIALOGS"),m_UseNativeFileDialogs));
         JPanel su = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_UNDO"));
         r.add(su);
         su.add(new JLabel(Application.I18N("TALLAVAN_REQUIRES_RESTART")));
         // Entry field 80 wide, bound to the long m_MaxUndos variable.
         su.add(PartFactory.createEntryField(alligner,Application.I18N("TALLAVAN_MAXIMUN_UNDOS"),80,null,m_MaxUndos,null));
         JPanel cd = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_TEXT_ENTRY"));
         r.add(cd);
         cd.add(PartFactory.createCheckBox(alligner,Application.I18N("TALLAVAN_ENTER_TEXT_BEFORE_LOCATION"),m_TextFirst));
         JPanel m = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_MOUSE"));
         r.add(m);
           m.add(PartFactory.createCheckBox(alligner,Application.I18N("TALLAVAN_IGNORE_MOUSE_WHEEL"),m_IgnoreMouseWheel));
           m.add(PartFactory.createCheckBox(alligner,Application.I18N("TALLAVAN_REVERSE_MOUSE_WHEEL"),m_MouseWheelZoomReversed));
           m.add(PartFactory.createCheckBox(alligner,Application.I18N("TALLAVAN_CENTER_ON_SCROLL_WHEEL"),m_CenterOnScrollWheel));
         // Must come after the last control is added; controls added later would not be aligned.
         alligner.allign();
       // Vertical glue in each column keeps the groups packed at the top when the columns differ
       // in height.
       l.add(Box.createVerticalGlue());
       r.add(Box.createVerticalGlue());
       p.add(createOkCancelPanel(this));
       setContent(p);
     }
   }
   
   /**
    * With inversion on, each channel becomes 255 minus its value; white (255,255,255) turns black
    * and orange (255,200,0) becomes (0,55,255). The three-argument Color constructor makes the
    * result fully opaque.
    */
   public Color getViewBackgroundColor()
   { Color c = (Color)m_BackgroundColor.getValue();
     if(m_InvertColors.booleanValue()) 
     { c = new Color(255-c.getRed(),255-c.getGreen(),255-c.getBlue());      
     }
     return c;
   }
   
   /**
    * Static, so one dialog is shared by all ConfigParameters instances.
    */
   private static ModalDialog m_ConfigParametersDialog;
   
   /**
    * All preference fields are static and assigned in the constructor; constructing a second
    * instance replaces them with newly created variables.
    */
   public static BooleanVariable   m_UseNativeLookAndFeel;
   public static StringVariable  m_PlugInDir;
   public static StringVariable  m_DefaultDocument;
   public static StringVariable  m_LookAndFeel;
   public static StringVariable  m_Language;
   public static BooleanVariable   m_OpenLatestDocumentByDefault;
   public static BooleanVariable   m_UseDoubleBuffering;
   public static BooleanVariable   m_UseBackgroundRegeneration;
   public static StringVariable  m_RegistrationKey;
   public static BooleanVariable   m_UseMouseRollOverEffect;
   public static BooleanVariable   m_UseNativeFileDialogs;
   public static BooleanVariable   m_InvertColors;
   public static BooleanVariable   m_IgnoreLineWidths;
   public static BooleanVariable   m_MouseWheelZoomReversed;
   public static BooleanVariable   m_IgnoreMouseWheel;
   public static BooleanVariable   m_CenterOnScrollWheel;
   public static BooleanVariable   m_TextFirst;
   public static Variable        m_BackgroundColor;
   public static Variable        m_ForegroundColor;
   public static Variable        m_HiliteColor;
   public static Variable        m_SelectedColor;
   public static LongVariable    m_MaxUndos;
   public static BooleanVariable   m_LoggingEnabled;
   
   /**
    * Rows of three arrays: {selection variable}, {label, three option labels}, {hint key, three
    * hint values}; option and value positions must line up.
    */
   public static Object[][][] m_Graphics2DHints;
   
   public ConfigParameters(tallaVanApplication stateManager)
   { m_Application=stateManager;
     // The first argument is the key under which the application holds the variable; the second is
     // its default.
     m_PlugInDir               = newStringVariable("PLUGIN_PATH","~/.");
     m_UseNativeLookAndFeel    = newBooleanVariable("NATIVE_LOOKFEEL",true);
     m_DefaultDocument         = newStringVariable("LAST_SAVED_DOCUMENT","");
     m_LookAndFeel             = newStringVariable("LOOK_AND_FEEL","");
     m_Language                = newStringVariable("UI_LANGUAGE","English");
     m_OpenLatestDocumentByDefault= newBooleanVariable("OPEN_LASTEST_BY_DEFAUTL",true);
     m_UseDoubleBuffering      = newBooleanVariable("DOUBLE_BUFFERING",true);
     m_UseBackgroundRegeneration= newBooleanVariable("BACKGROUND_REGEN",false);
     m_RegistrationKey         = newStringVariable("REGISTRATION_KEY","");
     m_UseMouseRollOverEffect  = newBooleanVariable("TOOLBAR_BUTTONS",true);
     m_InvertColors            = newBooleanVariable("INVERT_COLORS",false);
     m_IgnoreLineWidths        = newBooleanVariable("ONEPIXEL_LINES",false);
     m_CenterOnScrollWheel     = newBooleanVariable("CENTER_ON_SCROLL_WHEEL",true);
     // Colors are stored as Color objects in plain Variables, and the dialog edits them with color
     // buttons.
     m_BackgroundColor         = newVariable("BACKGROUND_COLOR",Color.WHITE);
     m_ForegroundColor         = newVariable("FOREGROUND_COLOR",Color.BLACK);
     m_HiliteColor             = newVariable("HILITE_COLOR",Color.ORANGE);
     m_SelectedColor           = newVariable("SELECTED_COLOR",Color.RED);
     m_MaxUndos                = newLongVariable("MAX_UNDOS",10L);
     m_LoggingEnabled          = newBooleanVariable("LOGGIN_ENABLED",true);
     m_MouseWheelZoomReversed  = newBooleanVariable("MOUSE_WHEEL_ZOOM_REVERSED",false);
     m_IgnoreMouseWheel        = newBooleanVariable("MOUSE_WHEEL_IGNORE",false);
     m_UseNativeFileDialogs    = newBooleanVariable("USE_NATIVE_DIALOGS",false);
     m_TextFirst               = newBooleanVariable("TEXT_FIRST",false);
     // Row order sets the order of the combo boxes in the dialog and the order in which x applies
     // the hints; every selection starts at 0, the first listed option.
     m_Graphics2DHints =
     new Object[][][]
     { // {variable},{label,option0..optionN},{hint key,value0..valueN}
       { {newVariable("ANTIALIASING")},{"Antialiasing","ON","OFF","System Default"},{RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON,RenderingHints.VALUE_ANTIALIAS_OFF,RenderingHints.VALUE_ANTIALIAS_DEFAULT}},
       { {newVariable("RENDERING")},{"Rendering","Optimize Speed","Optimize Quality","System Default"},{RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_SPEED,RenderingHints.VALUE_RENDER_QUALITY,RenderingHints.VALUE_RENDER_DEFAULT}},
       { {newVariable("DITHERING")},{"Dithering","Disable","Enable","System Default"},{RenderingHints.KEY_DITHERING,RenderingHints.VALUE_DITHER_DISABLE,RenderingHints.VALUE_DITHER_ENABLE,RenderingHints.VALUE_DITHER_DEFAULT}},
       { {newVariable("TEXT_ANTIALIASING")},{"Text Antialiasing","ON","OFF","System Default"},{RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF,RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT}},
       { {newVariable("FRACTIONAL_METRICS")},{"Fractrion Metrics","OFF","ON","System Default"},{RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_OFF,RenderingHints.VALUE_FRACTIONALMETRICS_ON,RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT}},
       { {newVariable("INTERPOLATION")},{"Interpolation","Nearest Neighbor","Bilinear","Bicubic"},{RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR,RenderingHints.VALUE_INTERPOLATION_BILINEAR,RenderingHints.VALUE_INTERPOLATION_BICUBIC}},
       { {newVariable("ALPHA_INTERPOLATION")},{"Alpha Interpolation","Optimize Speed","Optimize Quality","System Default"},{RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY,RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT}},
       { {newVariable("COLOR_RENDERING")},{"Color Rendering","Optimize Speed","Optimize Quality","System Default"},{RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_SPEED,RenderingHints.VALUE_COLOR_RENDER_QUALITY,RenderingHints.VALUE_COLOR_RENDER_DEFAULT}},
       { {newVariable("STROKE_CONTROL")},{"Stroke Control","Default","Normalize","Pure"},{RenderingHints.KEY_STROKE_CONTROL,RenderingHints.VALUE_STROKE_DEFAULT,RenderingHints.VALUE_STROKE_NORMALIZE,RenderingHints.VALUE_STROKE_PURE}},
     };
   }
   
}
