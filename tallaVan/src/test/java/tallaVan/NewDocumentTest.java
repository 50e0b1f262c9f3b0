/*
 * Opens a new document through the test session and checks its starting state: LAYER-1 exists and
 * is current, there are ten line styles, the paper coordinate system is in use, the grid list
 * starts with NONE while the red grid is chosen, an expired-registration message was given, a
 * window is open and nothing is unsaved.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedList;

import org.junit.jupiter.api.Test;

import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.Grid;
import tallaVan.e2.LineStyle;

class NewDocumentTest
{
    @Test
    void newDocumentHasLayerLineStylesPaperUcsAndGrids() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        assertNotNull(doc.getShapeSpace().getLayer("LAYER-1"));
        assertEquals("LAYER-1", doc.getCurrentLayer().getName());
        assertEquals(10, ((LinkedList<LineStyle>) doc.getLineStylesVariable().getValue()).size());
        CoordinateSystem ucs = doc.getCoordinateSystem();
        assertEquals("Paper (mm)", ucs.getName());
        LinkedList<Grid> grids = (LinkedList<Grid>) doc.getGridsVariable().getValue();
        assertEquals("NONE", grids.getFirst().getName());
        assertEquals("Red grid", doc.getGrid().getName());
        // Matched by prefix, so any text after the expiry notice does not matter.
        assertTrue(TestSession.takeMessages().stream().anyMatch(m -> m.startsWith("Registration Expired")));
        assertFalse(doc.getWindows().isEmpty());
        assertFalse(doc.isDirty(), "Example1.onLoad makes a plugin variable, which changes nothing");
    }
}
