/*
 * Checks against one running application that the ISO-A3 template in its template folder opens
 * with the page size, coordinate system, layer and grid it ships with. It also checks that the
 * fill pattern list read from the application holds a solid fill and a hatch, and that a new
 * document selects the list's first entry. Both tests share the application that TestSession
 * starts once, so the patterns read in the second test are the ones a document made afterwards
 * sees.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.LinkedList;

import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

import jApp.Unit;
import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.FillPattern;
import tallaVan.e2.Grid;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.Layer;
import tallaVan.e2.SolidFill;

/**
 * The shipped templates and fill patterns as the program installs them into its folder on start.
 */
class TemplateTest
{
    @Test
    void isoA3TemplateOpensWithItsSizeUcsLayerAndGrid() throws Exception
    {
        tallaVanApplication app = TestSession.application();
        File template = new File(app.getTemplateDirName(), "ISO-A3.jdwg");
        tallaVanDocument doc = TestSession.openDocument(template, true);

        // Sizes are held in world units, so each is converted to millimetres: 297 wide by 420 high
        // is A3 standing upright.
        assertEquals(297.0, Unit.MM.convertTo(doc.m_DocumentSizeDialog.getDocumentWidth()), 1e-6);
        assertEquals(420.0, Unit.MM.convertTo(doc.m_DocumentSizeDialog.getDocumentHeight()), 1e-6);

        CoordinateSystem ucs = doc.getCoordinateSystem();
        assertEquals("Paper (mm)", ucs.getName());
        // The origin lies at the page's top edge, 420 mm up, and the scale is exactly 1.
        assertEquals(420.0, Unit.MM.convertTo(ucs.getOrigin().y), 1e-6);
        assertEquals(1.0, ucs.getScale(), 1e-12);

        Layer layer = doc.getCurrentLayer();
        assertNotNull(layer);
        assertEquals("LAYER-1", layer.getName());
        assertEquals(1, doc.getShapeSpace().getNumberOfLayers());

        Grid grid = doc.getGrid();
        assertEquals("Red grid", grid.getName());
        assertEquals(2.0, Unit.MM.convertTo(grid.m_Spacing), 1e-6);
        assertTrue(grid.m_Visible);
        // The grid list still begins with its NONE entry even though the document's selected grid
        // is the red one.
        assertEquals("NONE", ((LinkedList<Grid>) doc.getGridsVariable().getValue()).getFirst().getName());
    }

    @Test
    void shippedPatternsAreReadAndGiveNewDocumentsAHatch() throws Exception
    {
        tallaVanApplication app = TestSession.application();
        // Reading and fetching both run on the event thread through TestSession, and the list
        // model is handed back from there.
        ListModel patterns = TestSession.onEventThread(() -> {
            FillPatternsDialog.readPatterns(app);
            return FillPatternsDialog.getFillPatterns();
        });
        // Each flag is ORed over every entry, so one element of each kind anywhere in the list is
        // enough.
        boolean solid = false, hatch = false;
        for (int i = 0; i < patterns.getSize(); i++)
        {
            solid |= patterns.getElementAt(i) instanceof SolidFill;
            hatch |= patterns.getElementAt(i) instanceof HatchPattern;
        }
        assertTrue(solid && hatch, "a solid fill and a hatch are shipped");

        FillPattern selected = TestSession.newDocument().getSelectedFillPattern();
        // assertSame demands the very element at index 0, not an equal copy.
        assertSame(patterns.getElementAt(0), selected);
    }
}
