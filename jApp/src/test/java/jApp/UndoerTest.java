/*
 * Tests Undoer with a Box whose fields it snapshots, walking undo and redo through a plain field,
 * a transform member, the selection, the history limit and an executed task.
 */
package jApp;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;

class UndoerTest {

    static class Box implements Selectable {
        double m_X;
        Transform2d m_Transform = new Transform2d();

        public Shape getOutline() {
            return new Rectangle2D.Double(m_X, 0, 1, 1);
        }

        public void paint(Graphics2D g) {
            g.fill(getOutline());
        }

        public void addItemsToRightClick(Document doc, JPopupMenu popupMenu) {
        }
    }

    private static void change(Undoer undoer, Box box, double x, String name) {
        undoer.aboutToChange(box);
        // A Box snapshot holds only the reference to m_Transform, so its translation is captured
        // only because the transform is registered on its own.
        undoer.aboutToChange(box.m_Transform);
        box.m_X = x;
        box.m_Transform.translate(x, 0);
        undoer.hasChanged(box);
        undoer.hasChanged(box.m_Transform);
        undoer.markDirty(name);
    }

    @Test
    void undoAndRedoRestoreFieldsTransformAndSelection() {
        SimpleSelection<Box> selection = new SimpleSelection<>();
        Undoer undoer = new Undoer(selection, 10);
        Action undo = undoer.createUndoAction("Undo", null, null);
        Action redo = undoer.createRedoAction("Redo", null, null);
        assertFalse(undo.isEnabled());
        Box box = new Box();
        // The box is selected between aboutToChange and markDirty, so undoing this step is
        // expected to empty the selection and redoing it to select the box again.
        undoer.aboutToChange(box);
        box.m_X = 5;
        selection.add(box);
        undoer.hasChanged(box);
        undoer.markDirty("Move");
        change(undoer, box, 8, "Move again");
        assertTrue(undoer.isDirty());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // Undo runs newest first: the first undo restores step two's before state (x 5,
        // translation 0), the second restores x 0 and leaves nothing to undo.
        undo.actionPerformed(null);
        assertEquals(5, box.m_X);
        assertEquals(0, box.m_Transform.getTranslateX());
        undo.actionPerformed(null);
        assertEquals(0, box.m_X);
        assertTrue(selection.isEmpty());
        assertFalse(undo.isEnabled());

        redo.actionPerformed(null);
        assertEquals(5, box.m_X);
        assertTrue(selection.contains(box));
        redo.actionPerformed(null);
        assertEquals(8, box.m_X);
        assertEquals(8, box.m_Transform.getTranslateX());
        assertFalse(redo.isEnabled());
    }

    @Test
    void historyKeepsAtMostMaxStepsAndANewStepDropsRedo() {
        Undoer undoer = new Undoer(null, 2);
        Action undo = undoer.createUndoAction("Undo", null, null);
        Action redo = undoer.createRedoAction("Redo", null, null);
        Box box = new Box();
        // Three steps at x 1, 2 and 3 with a limit of 2 drop the first step, so two undos bring x
        // back to 1 and undo is then disabled.
        for (int i = 1; i <= 3; i++)
            change(undoer, box, i, "step " + i);
        undo.actionPerformed(null);
        undo.actionPerformed(null);
        assertFalse(undo.isEnabled());
        assertEquals(1, box.m_X);
        assertTrue(redo.isEnabled());
        // Pushing a new step clears the redo list.
        change(undoer, box, 9, "other");
        assertFalse(redo.isEnabled());
        // clear also resets the dirty flag and fires a change, which disables undo.
        undoer.clear();
        assertFalse(undoer.isDirty());
        assertFalse(undo.isEnabled());
    }

    @Test
    void executedTaskIsUndoneAndRedone() {
        Undoer undoer = new Undoer(new SimpleSelection<Box>(), 10);
        Action undo = undoer.createUndoAction("Undo", null, null);
        Action redo = undoer.createRedoAction("Redo", null, null);
        StringBuilder log = new StringBuilder();
        undoer.execute(new AbstractTask("Task") {
            public void doIt() { log.append("do "); }
            public void undoIt() { log.append("undo "); }
        });
        // The expected log shows redo of this AbstractTask running doIt again, as the test gives
        // it no redoIt of its own.
        undo.actionPerformed(null);
        redo.actionPerformed(null);
        assertEquals("do undo do ", log.toString());
    }
}
