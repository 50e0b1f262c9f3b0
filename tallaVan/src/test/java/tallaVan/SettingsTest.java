/*
 * Drives the settings dialogs without showing most of them, through the table models and variables
 * their OK paths write to, and then reads the values back from where the program stores them.
 * Round trips go through a temporary document file, the application's patterns file and the
 * application config file. Private program steps are reached by reflection. The model, row, invoke
 * and press helpers find what a test touches by field type, first-column text, method name and
 * button text. Dialog work runs on the event thread through TestSession.onEventThread. A modal
 * dialog is opened with invokeLater and then found with waitForDialog, because showing it blocks
 * the caller. The shared state is the static pattern list, the ConfigParameters variables and the
 * shortcuts table; tests that change it restore it in finally blocks.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import jApp.Application;
import jApp.Point2d;
import jApp.PropertyEditor;
import jApp.Rectangle2d;
import jApp.Unit;
import jApp.Variable;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.FillEditor;
import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.dialogs.ShortcutDefinition;
import tallaVan.dialogs.ShortcutsDialog;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.FillPattern;
import tallaVan.e2.Grid;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.Layer;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PatternFill;
import tallaVan.e2.SolidFill;

/**
 * The settings dialogs' data, entered through the dialogs' table models and variables as their
 * OK paths leave it (the dialogs are not shown), and read back from where the program keeps it:
 * the document file, the application's patterns file and the application config. Cancel and
 * Close, and the fill pattern editor's OK, are pressed in the shown dialogs.
 */
class SettingsTest
{
    /**
     * The program's internal length for one millimetre. Expected lengths are written as multiples
     * of it, so 5 mm entered in a table is checked as 5 * MM.
     */
    private static final double MM = Unit.MM.convertFrom(1);

    /** The table model a settings dialog edits through. */
    private static TableModel model(Object dialog) throws Exception
    {
        // Looks only at fields declared by the dialog's own class, since getDeclaredFields skips
        // superclasses, and returns the model of the first JTable-typed field found.
        for (Field f : dialog.getClass().getDeclaredFields())
            if (JTable.class.isAssignableFrom(f.getType()))
            {
                f.setAccessible(true);
                return ((JTable) f.get(dialog)).getModel();
            }
        throw new AssertionError("no table in " + dialog);
    }

    /**
     * Gives the first row whose column 0 equals the name, so with duplicate names the topmost row
     * wins.
     */
    private static int row(TableModel model, String name)
    {
        for (int r = 0; r < model.getRowCount(); r++)
            if (name.equals(model.getValueAt(r, 0)))
                return r;
        throw new AssertionError("no row " + name);
    }

    /** Runs a private member of the program: the step its OK path or its exit/start takes. */
    private static Object invoke(Class<?> cls, Object target, String name, Object... args) throws Exception
    {
        // Matches on name and argument count only, so the first overload of that arity is taken.
        // It searches only methods declared by cls, and a null target suits static methods. An
        // exception thrown inside the method reaches the caller wrapped in an
        // InvocationTargetException.
        for (Method m : cls.getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length)
            {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        throw new AssertionError("no method " + name);
    }

    /** Presses the button of the given text in a shown dialog. */
    private static void press(JDialog dialog, String button)
    {
        // Takes the first button with exactly that text among the components gathered by
        // DrawToolsTest.components and clicks it at once. It throws NoSuchElementException when no
        // button matches.
        DrawToolsTest.components(dialog).stream().filter(c -> c instanceof AbstractButton && button.equals(((AbstractButton) c).getText()))
            .map(c -> (AbstractButton) c).findFirst().orElseThrow().doClick();
    }

    /**
     * Checks that edits in the grid table reach the document's current grid by name, and that the
     * grid object held before the edit is left as it was.
     */
    @Test
    void gridEditedInGridDialogModelIsTheDocumentsGrid() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            TableModel grids = model(doc.m_GridDialog);
            // Column 5 is the spacing column, as the edit below shows.
            assertFalse(grids.isCellEditable(row(grids, "NONE"), 5), "the NONE grid is not edited");

            Grid before = doc.getGrid();
            int red = row(grids, before.getName());
            // Values are entered in millimetres and degrees: 5.0 in column 5 becomes a spacing of
            // 5 * MM, and 30.0 in column 4 becomes a rotation of π/6. The kind is chosen by its
            // translated label, and column 6 sets the tick count, here 4.
            grids.setValueAt(Double.valueOf(5.0), red, 5);
            grids.setValueAt(Double.valueOf(30.0), red, 4);
            grids.setValueAt(Application.I18N("TALLAVAN_GRID_ISO_TOP"), red, 1);
            grids.setValueAt(Integer.valueOf(4), red, 6);

            // After the edit getGrid returns another object, because before still reports its
            // original 2 mm spacing.
            Grid after = doc.getGrid();
            assertEquals(5 * MM, after.m_Spacing, 1e-9);
            assertEquals(Math.PI / 6, after.m_Rotation, 1e-9);
            assertEquals(Grid.ISO_TOP, after.m_Kind);
            assertEquals(4, after.m_Ticks);
            assertEquals(2 * MM, before.m_Spacing, 1e-9, "the grid held before the edit is unchanged");
            return null;
        });
    }

    /**
     * Fills every document-level settings dialog, writes the document to a temporary file, reopens
     * it, and checks each value read back.
     */
    @Test
    void documentSettingsAreWrittenWithTheDocumentAndReadBack() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        // The file is created before the event-thread work so that both blocks below share it.
        File file = File.createTempFile("settings", ".jdwg");
        file.deleteOnExit();
        TestSession.onEventThread(() -> {
            // Layers
            doc.m_LayerDialog.addRow(1);
            TableModel layers = model(doc.m_LayerDialog);
            int walls = row(layers, "LAYER-2");
            layers.setValueAt("Walls", walls, 0);
            layers.setValueAt(Color.blue, walls, 1);
            layers.setValueAt(Boolean.FALSE, walls, 2);
            layers.setValueAt(Boolean.FALSE, walls, 3);
            layers.setValueAt(Boolean.FALSE, walls, 4);
            layers.setValueAt(Boolean.FALSE, walls, 5);
            layers.setValueAt(Boolean.TRUE, walls, 6);
            // The layer is looked up by its new name, which proves that the rename reached the
            // shape space.
            doc.setCurrentLayer(doc.getShapeSpace().getLayer("Walls"));

            // Line styles (showDialog binds the dialog to the document's current list first)
            Field bound = doc.m_LineStylesDialog.getClass().getDeclaredField("linestyles");
            // Without this the dialog's model has no list to add to, because showDialog, which
            // normally sets it, is not called.
            bound.setAccessible(true);
            bound.set(doc.m_LineStylesDialog, doc.getLineStylesVariable().getValue());
            TableModel styles = model(doc.m_LineStylesDialog);
            ((PropertyEditor.TableModel) styles).addRow(styles.getRowCount());
            // addRow at the row count appends, so the new style is the last row. Width 1.5 is in
            // millimetres, while the dash array is kept unscaled and reads back as {5, 1}.
            int cut = styles.getRowCount() - 1;
            styles.setValueAt("Cut line", cut, 0);
            styles.setValueAt(Double.valueOf(1.5), cut, 1);
            styles.setValueAt(new double[] { 5, 1 }, cut, 2);
            styles.setValueAt(Color.magenta, cut, 3);

            // Grids, selected as the grid combo does
            TableModel grids = model(doc.m_GridDialog);
            ((PropertyEditor.TableModel) grids).addRow(grids.getRowCount());
            // Columns 2 and 3 are the origin x and y in millimetres (1 and 2 here), column 5 is
            // spacing, column 7 colour and column 8 visibility. Rotation and ticks keep the new
            // row's defaults.
            int blue = grids.getRowCount() - 1;
            grids.setValueAt("Blue grid", blue, 0);
            grids.setValueAt(Application.I18N("TALLAVAN_GRID_ISO_LEFT"), blue, 1);
            grids.setValueAt(Double.valueOf(1.0), blue, 2);
            grids.setValueAt(Double.valueOf(2.0), blue, 3);
            grids.setValueAt(Double.valueOf(10.0), blue, 5);
            grids.setValueAt(Color.blue, blue, 7);
            grids.setValueAt(Boolean.FALSE, blue, 8);
            doc.setGrid(doc.getGrid("Blue grid"));

            // Coordinate systems, selected as the UCS combo does
            TableModel ucss = model(doc.m_CoordinateSystemDialog);
            ((PropertyEditor.TableModel) ucss).addRow(ucss.getRowCount());
            // Origin 20, 30 mm and rotation 90 degrees read back as (20 * MM, 30 * MM) and π/2.
            // Columns 5 to 8 give a ratio of 1 mm to 100 mm, which reads back as a scale of 0.01.
            int site = ucss.getRowCount() - 1;
            ucss.setValueAt("Site 1:100", site, 0);
            ucss.setValueAt(Double.valueOf(20.0), site, 1);
            ucss.setValueAt(Double.valueOf(30.0), site, 2);
            ucss.setValueAt(Double.valueOf(90.0), site, 3);
            ucss.setValueAt("LEFT HANDED", site, 4);
            ucss.setValueAt(Double.valueOf(1.0), site, 5);
            ucss.setValueAt("mm", site, 6);
            ucss.setValueAt(Double.valueOf(100.0), site, 7);
            ucss.setValueAt("mm", site, 8);
            doc.setCoordinateSystem(doc.getCoordinateSystem("Site 1:100"));
            // This variable is what getShowUCS reports after the reopen.
            doc.getVariables().get("UCS_SHOW_ORIGIN").setValue(Boolean.FALSE);

            // Drawing size
            doc.m_DocumentSizeDialog.setDocumentSize(new Rectangle2d(-10 * MM, -20 * MM, 410 * MM, 277 * MM));
            doc.getVariables().get("DOCUMENT_SHOW_BORDER").setValue(Boolean.FALSE);

            // Dimension parameters
            doc.getVariables().get("DIM_CREATE_IN_LAYER").setValue("Walls");
            doc.getVariables().get("DIM_TEXT_FONT").setValue("Serif");
            doc.getVariables().get("DIM_USE_ALTERNATE_UNITS").setValue(Boolean.TRUE);
            doc.m_DimParametersDialog.getLengthFormat().units.setValue("cm");
            doc.m_DimParametersDialog.getVarianceMode().varianceMode.setValue(3L);

            // Display units (entered last: the tables above show lengths in them)
            doc.getVariables().get("PREFERRED_UNIT").setValue("cm");
            doc.getVariables().get("PREFERRED_SCREEN_DPI").setValue(Double.valueOf(110));
            doc.m_PreferencesDialog.getDisplayFormat().setValue("0.000");
            doc.m_PreferencesDialog.getDisplayONVariable().setValue(Boolean.FALSE);

            // The stream is closed before the file is reopened below.
            try (FileOutputStream out = new FileOutputStream(file))
            {
                doc.writeToStream(out);
            }
            return null;
        });

        tallaVanDocument read = TestSession.openDocument(file, false);
        TestSession.onEventThread(() -> {
            Layer walls = read.getShapeSpace().getLayer("Walls");
            assertNotNull(walls);
            assertEquals(Color.blue, walls.getColor());
            assertFalse(walls.getUseColor());
            assertFalse(walls.isVisible());
            assertFalse(walls.isPrintable());
            assertFalse(walls.isSnappable());
            assertTrue(walls.isLocked());
            // The current layer chosen before the write is restored as that same object.
            assertSame(walls, read.getCurrentLayer());

            LineStyle cut = ((LinkedList<LineStyle>) read.getLineStylesVariable().getValue()).stream()
                .filter(s -> s.getName().equals("Cut line")).findFirst().orElseThrow();
            assertEquals(1.5 * MM, cut.getWidth(), 1e-9);
            assertArrayEquals(new double[] { 5, 1 }, cut.getDashes());
            assertEquals(Color.magenta, cut.getColor());

            Grid grid = read.getGrid();
            assertEquals("Blue grid", grid.getName());
            assertEquals(Grid.ISO_LEFT, grid.m_Kind);
            assertEquals(1 * MM, grid.m_Origin.x, 1e-9);
            assertEquals(2 * MM, grid.m_Origin.y, 1e-9);
            assertEquals(10 * MM, grid.m_Spacing, 1e-9);
            assertEquals(Color.blue, grid.getColor());
            assertFalse(grid.m_Visible);

            CoordinateSystem ucs = read.getCoordinateSystem();
            assertEquals("Site 1:100", ucs.getName());
            assertEquals(new Point2d(20 * MM, 30 * MM).distance(ucs.getOrigin()), 0, 1e-9);
            assertEquals(Math.PI / 2, ucs.getRotation(), 1e-9);
            assertEquals(CoordinateSystem.LEFT_HANDED, ucs.getHandedness());
            // 1 mm on the drawing per 100 mm in the coordinate system gives 1 / 100.
            assertEquals(0.01, ucs.getScale(), 1e-12);
            assertFalse(read.m_CoordinateSystemDialog.getShowUCS());

            Rectangle2d size = read.m_DocumentSizeDialog.getDocumentRect();
            assertEquals(-10 * MM, size.x1, 1e-9);
            assertEquals(-20 * MM, size.y1, 1e-9);
            assertEquals(420 * MM, read.m_DocumentSizeDialog.getDocumentWidth(), 1e-9);
            assertEquals(297 * MM, read.m_DocumentSizeDialog.getDocumentHeight(), 1e-9);
            assertFalse(read.m_DocumentSizeDialog.getDocumentShowBorder());

            assertSame(walls, read.m_DimParametersDialog.getInsertLayer());
            assertEquals("Serif", read.m_DimParametersDialog.getTextFont());
            assertNotNull(read.m_DimParametersDialog.getAlternateFormat());
            assertEquals("cm", read.m_DimParametersDialog.getLengthFormat().units.getValue());
            assertEquals(3, read.m_DimParametersDialog.getVarianceMode().varianceMode.intValue());

            assertEquals("cm", read.getPreferredUnit().getName());
            assertEquals(110, read.m_PreferencesDialog.getScreenResolution(), 1e-9);
            assertEquals("0.000", read.m_PreferencesDialog.getDisplayFormat().getValue());
            assertFalse(read.m_PreferencesDialog.getDisplayON());
            return null;
        });
    }

    /**
     * Appends two patterns to the shared list, writes them through the private writePatterns, and
     * re-reads the file into the same list object.
     */
    @Test
    void fillPatternsAreWrittenToTheApplicationFileAndReadBack() throws Exception
    {
        tallaVanApplication app = TestSession.application();
        File written = new File(app.getApplicationFileNameBase() + ".patterns2");
        try
        {
            TestSession.onEventThread(() -> {
                DefaultListModel list = FillPatternsDialog.getFillPatterns();
                // Counts the patterns present before the test, so the two appended ones are
                // expected at indexes shipped and shipped + 1.
                int shipped = list.getSize();
                list.addElement(new SolidFill("Test teal", new Color(0, 128, 128)));
                list.addElement(new HatchPattern("Test hatch", new Point2d(3 * MM, 4 * MM), Math.PI / 3, 6 * MM,
                    new LineStyle("Test hatch line", 0.5 * MM, new double[] { 2, 2 }, Color.red)));
                invoke(FillPatternsDialog.class, null, "writePatterns", app);

                // The assertions below use the list fetched before this call, so they pass only if
                // readPatterns refills that same model.
                FillPatternsDialog.readPatterns(app);
                assertEquals(shipped + 2, list.getSize());
                SolidFill teal = (SolidFill) list.get(shipped);
                assertEquals("Test teal", teal.getName());
                assertEquals(new Color(0, 128, 128), teal.getColor());
                HatchPattern hatch = (HatchPattern) list.get(shipped + 1);
                assertEquals("Test hatch", hatch.getName());
                assertEquals(new Point2d(3 * MM, 4 * MM).distance(hatch.getOrigin()), 0, 1e-9);
                assertEquals(Math.PI / 3, hatch.getAngle(), 1e-9);
                assertEquals(6 * MM, hatch.getSpacing(), 1e-9);
                assertEquals("Test hatch line", hatch.getLineStyle().getName());
                assertEquals(0.5 * MM, hatch.getLineStyle().getWidth(), 1e-9);
                assertArrayEquals(new double[] { 2, 2 }, hatch.getLineStyle().getDashes());
                assertEquals(Color.red, hatch.getLineStyle().getColor());
                return null;
            });
            // documents take their patterns from the list read
            DefaultListModel list = FillPatternsDialog.getFillPatterns();
            // A new document returns the very object held in the list, not a copy of it.
            assertSame(list.get(list.getSize() - 1), TestSession.newDocument().getFillPattern("Test hatch"));
        }
        finally
        {
            // The written file is removed before the re-read, so the shared list is loaded again
            // without it for the tests that follow.
            written.delete();
            TestSession.onEventThread(() -> {
                FillPatternsDialog.readPatterns(app);
                return null;
            });
        }
    }

    /**
     * Opens the fill editor on an image pattern, renames it through the shown dialog, and checks
     * that the returned pattern keeps its scale.
     */
    @Test
    void imagePatternRenamedInItsEditorKeepsItsResolution() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        // The length of one pixel at 300 dots per inch, which the edited pattern must keep.
        double scale = Unit.INCH.convertFrom(1 / 300.);
        PatternFill image = new PatternFill("Test image", scale, new int[] { -1 }, 1, 1, new Point2d());
        FillEditor editor = TestSession.onEventThread(() -> new FillEditor(doc));
        FillPattern[] edited = new FillPattern[1];
        // edit blocks until its modal dialog closes, so it runs later on the event thread, and its
        // result goes into an array that the lambda can write to.
        SwingUtilities.invokeLater(() -> edited[0] = editor.edit(image));
        JDialog dialog = DrawToolsTest.waitForDialog(Application.I18N("TALLAVAN_EDIT_FILL_PATTERN_WT"));
        TestSession.onEventThread(() -> {
            JTextField name = (JTextField) DrawToolsTest.components(dialog).stream()
                .filter(c -> c instanceof JTextField && "Test image".equals(((JTextField) c).getText())).findFirst().orElseThrow();
            name.setText("Renamed");
            // An Enter press is sent to the field before OK, the way a user commits the typed
            // name.
            name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            press(dialog, Application.I18N("BUTTON_OK"));
            return null;
        });
        // An empty round trip on the event thread lets the queued task that stores edited[0]
        // finish before the checks.
        TestSession.onEventThread(() -> null);
        assertEquals("Renamed", edited[0].getName());
        assertEquals(scale, ((PatternFill) edited[0]).getScale(), 1e-9);
    }

    /**
     * Changes config variables and a shortcut, saves them through the private exit step, resets
     * them to their old values and loads them through the private start step. It then checks that
     * a key changed and cancelled in the shown dialog is not kept.
     */
    @Test
    void preferencesAndShortcutsAreWrittenOnExitAndReadOnStart() throws Exception
    {
        tallaVanApplication app = TestSession.application();
        // The antialiasing variable sits at index [0][0][0] of the hint table.
        Variable antialiasing = (Variable) ConfigParameters.m_Graphics2DHints[0][0][0];
        Variable[] vars = { ConfigParameters.m_InvertColors, ConfigParameters.m_BackgroundColor,
            ConfigParameters.m_MaxUndos, ConfigParameters.m_TextFirst, antialiasing };
        // The prior values are captured so the finally block can put them back for other tests.
        Object[] saved = new Object[vars.length];
        for (int i = 0; i < vars.length; i++)
            saved[i] = vars[i].getValue();
        tallaVanDocument doc = TestSession.newDocument(); // its window registers the shortcuts
        TableModel shortcuts = model(app.m_ShortcutsDialog);
        assertTrue(shortcuts.getRowCount() > 0);
        // Column 1 of the shortcuts table holds the KeyStroke, and row 0 is the one edited.
        KeyStroke savedKey = (KeyStroke) shortcuts.getValueAt(0, 1);
        KeyStroke newKey = KeyStroke.getKeyStroke("ctrl shift F9");
        // The first shortcut's reference is what the lookup below passes to getShortCut.
        Object reference = ((LinkedList<ShortcutDefinition>) invoke(ShortcutsDialog.class, app.m_ShortcutsDialog,
            "getShortcuts")).getFirst().m_Reference;
        File config = new File(app.getApplicationConfigFileName());
        try
        {
            TestSession.onEventThread(() -> {
                ConfigParameters.m_InvertColors.setValue(Boolean.TRUE);
                ConfigParameters.m_BackgroundColor.setValue(new Color(10, 20, 30));
                ConfigParameters.m_MaxUndos.setValue(25L);
                ConfigParameters.m_TextFirst.setValue(Boolean.TRUE);
                antialiasing.setValue(Integer.valueOf(1));
                shortcuts.setValueAt(newKey, 0, 1);
                // The method name is used exactly as the program declares it.
                invoke(Application.class, app, "saveApplicationVariables");

                // a fresh start has the defaults until the config is read
                for (int i = 0; i < vars.length; i++)
                    vars[i].setValue(saved[i]);
                shortcuts.setValueAt(savedKey, 0, 1);
                // The method name is used exactly as the program declares it.
                invoke(Application.class, app, "loadAppliactionVariables");
                return null;
            });
            // With inverted colours on, the saved background (10, 20, 30) reads back as each
            // component taken from 255: (245, 235, 225).
            assertEquals(new Color(245, 235, 225), app.m_ConfigParameters.getViewBackgroundColor());
            assertEquals(25, ConfigParameters.m_MaxUndos.intValue());
            assertTrue(ConfigParameters.enterTextFirstMode());
            Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
            ConfigParameters.x(g);
            // The hint value stored as 1 reads back as antialiasing off on the graphics passed to
            // the call.
            assertEquals(RenderingHints.VALUE_ANTIALIAS_OFF, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
            // the windows look their keys up by the action's reference
            assertEquals(newKey, app.m_ShortcutsDialog.getShortCut(reference, "", null, false).m_KeyStroke);

            // a key changed in the dialog and then cancelled is not kept
            SwingUtilities.invokeLater(() -> app.m_ShortcutsDialog.showDialog((Frame) doc.getWindows().getFirst()));
            JDialog dialog = DrawToolsTest.waitForDialog("Keyboard Shortcuts...");
            TestSession.onEventThread(() -> {
                // The table is set back to the old key and then cancelled, so the key kept must
                // still be newKey.
                shortcuts.setValueAt(savedKey, 0, 1);
                press(dialog, Application.I18N("BUTTON_CANCEL"));
                return null;
            });
            assertEquals(newKey, TestSession.onEventThread(() -> shortcuts.getValueAt(0, 1)));
        }
        finally
        {
            // Restores the variables and the key, then deletes the config file so later runs start
            // from the defaults.
            TestSession.onEventThread(() -> {
                for (int i = 0; i < vars.length; i++)
                    vars[i].setValue(saved[i]);
                shortcuts.setValueAt(savedKey, 0, 1);
                return null;
            });
            config.delete();
        }
    }

    /**
     * Opens the edit log with logging switched off, closes it, and checks that no entries were
     * dropped.
     */
    @Test
    void editLogShownWhileLoggingIsOffKeepsItsEntries() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        // The same list object is measured before and after, so any clearing or trimming would
        // show as a different size.
        LinkedList<?> log = (LinkedList<?>) doc.m_StatisticsDialog.m_EditLogs.getValue();
        doc.m_StatisticsDialog.updateUsage(true); // as Save does
        int entries = log.size();
        ConfigParameters.m_LoggingEnabled.setValue(Boolean.FALSE);
        try
        {
            SwingUtilities.invokeLater(() -> doc.m_StatisticsDialog.showDialog());
            JDialog dialog = DrawToolsTest.waitForDialog(Application.I18N("TALLAVAN_EDIT_LOG_ENTRIES"));
            TestSession.onEventThread(() -> {
                press(dialog, "Close");
                return null;
            });
            // The size is read on the event thread, after the Close click has been handled there.
            assertEquals(entries, (int) TestSession.onEventThread(() -> log.size()));
        }
        finally
        {
            // Logging is switched back on even if the dialog wait or the check fails.
            ConfigParameters.m_LoggingEnabled.setValue(Boolean.TRUE);
        }
    }
}
