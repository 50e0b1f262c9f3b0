package jApp;

import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Undo and redo history built from shallow snapshots: callers bracket a change of an object with
 * aboutToChange(o) and hasChanged(o), and markDirty(name) closes the step. Undo and redo put the
 * recorded field values back into the same objects.
 */
public class Undoer extends Changeable {

    /**
     * One undo step: the states of the objects before and after it, or a task.
     */
    private static class Step {
        /**
         * Identity maps, so two objects that are equal are still recorded apart. A step with
         * m_Task set uses the task's own selections and leaves both maps empty.
         */
        String m_Name;
        Map<Object, Object> m_Before = new IdentityHashMap<Object, Object>();
        Map<Object, Object> m_After = new IdentityHashMap<Object, Object>();
        List m_SelectionBefore;
        List m_SelectionAfter;
        UndoableTask m_Task;
    }

    private Selection m_Selection;
    private int m_MaxUndos;
    private LinkedList<Step> m_Undos = new LinkedList<Step>();
    private LinkedList<Step> m_Redos = new LinkedList<Step>();
    private Step m_Open;
    private boolean m_Dirty = false;

    /**
     * @param selection restored with each step; may be null
     * @param maxUndos the most steps kept
     */
    public Undoer(Selection selection, int maxUndos) {
        m_Selection = selection;
        m_MaxUndos = maxUndos;
    }

    private List getSelected() {
        return m_Selection == null ? null : m_Selection.getSelected();
    }

    /**
     * The first call for an object in the open step records its state before the change.
     */
    public void aboutToChange(Object o) {
        if (m_Open == null) {
            m_Open = new Step();
            m_Open.m_SelectionBefore = getSelected();
        }
        // Only the first call in a step records the before state, so repeated calls keep the
        // earliest one.
        if (!m_Open.m_Before.containsKey(o))
            m_Open.m_Before.put(o, getState(o));
    }

    /**
     * Records the state of an object after the change, for redo.
     */
    public void hasChanged(Object o) {
        // Ignored when no step is open; a later call for the same object replaces its earlier
        // after state.
        if (m_Open != null)
            m_Open.m_After.put(o, getState(o));
    }

    /**
     * Closes the open step under the given name; with no open step it only marks the history dirty.
     */
    public void markDirty(String name) {
        if (m_Open != null) {
            // Objects announced but never reported by hasChanged get their after state taken now.
            for (Object o : m_Open.m_Before.keySet())
                if (!m_Open.m_After.containsKey(o))
                    m_Open.m_After.put(o, getState(o));
            m_Open.m_Name = name;
            m_Open.m_SelectionAfter = getSelected();
            push(m_Open);
            m_Open = null;
        }
        m_Dirty = true;
        fireChangeEvent();
    }

    public void execute(UndoableTask task) {
        Step step = new Step();
        step.m_Task = task;
        step.m_Name = (task instanceof AbstractTask) ? ((AbstractTask) task).getName() : "";
        // The selections go onto the task itself, not into a Step; an open snapshot step stays
        // open.
        task.m_Before = getSelected();
        task.doIt();
        task.m_After = getSelected();
        push(step);
        m_Dirty = true;
        fireChangeEvent();
    }

    private void push(Step step) {
        // A new step drops all redos. Beyond m_MaxUndos the oldest go first: with a limit of 3, a
        // fourth step drops the first. A limit of 0 keeps none.
        m_Undos.addLast(step);
        m_Redos.clear();
        while (m_Undos.size() > m_MaxUndos)
            m_Undos.removeFirst();
    }

    public boolean isDirty() {
        return m_Dirty;
    }

    public void clear() {
        m_Undos.clear();
        m_Redos.clear();
        m_Open = null;
        m_Dirty = false;
        fireChangeEvent();
    }

    void undo() {
        replay(m_Undos, m_Redos, true);
    }

    void redo() {
        replay(m_Redos, m_Undos, false);
    }

    /**
     * Moves the last step of from to to, putting back the states before it (undo) or after it.
     */
    private void replay(LinkedList<Step> from, LinkedList<Step> to, boolean undo) {
        // An empty list is a no-op and fires no event.
        if (from.isEmpty())
            return;
        Step step = from.removeLast();
        if (step.m_Task != null) {
            if (undo)
                step.m_Task.undoIt();
            else
                step.m_Task.redoIt();
            restoreSelection(undo ? step.m_Task.m_Before : step.m_Task.m_After);
        } else {
            restore(undo ? step.m_Before : step.m_After);
            restoreSelection(undo ? step.m_SelectionBefore : step.m_SelectionAfter);
        }
        to.addLast(step);
        // Undoing also marks the history dirty.
        m_Dirty = true;
        fireChangeEvent();
    }

    private void restoreSelection(List list) {
        if (m_Selection != null && list != null) {
            m_Selection.restoreSelection(list);
            m_Selection.fireSelectionChangedEvent();
        }
    }

    private void restore(Map<Object, Object> states) {
        // All states are put back before any object is told, so stateRestored sees every other
        // object already restored.
        for (Map.Entry<Object, Object> e : states.entrySet())
            setState(e.getKey(), e.getValue());
        for (Object o : states.keySet())
            if (o instanceof UndoableInterface)
                ((UndoableInterface) o).stateRestored();
    }

    /**
     * The instance fields of o up its class hierarchy, as references; the private fields of the
     * platform classes cannot be reached, so an AffineTransform is copied through its own API.
     */
    private static Object getState(Object o) {
        if (o instanceof CustomisedUndoableInterface)
            return ((CustomisedUndoableInterface) o).getState();
        // Only the object's own fields are copied; objects they refer to are shared, so a mutable
        // one must itself be passed to aboutToChange to be restored. Static and final fields, and
        // fields that cannot be made accessible, are left out.
        Map<Object, Object> state = new HashMap<Object, Object>();
        if (o instanceof AffineTransform)
            state.put(AffineTransform.class, new AffineTransform((AffineTransform) o));
        try {
            for (Class c = o.getClass(); c != null; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0 && f.trySetAccessible())
                        state.put(f, f.get(o));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return state;
    }

    private static void setState(Object o, Object state) {
        if (o instanceof CustomisedUndoableInterface) {
            ((CustomisedUndoableInterface) o).setState(state);
            return;
        }
        try {
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) state).entrySet()) {
                // A key that is not a Field is the AffineTransform.class entry getState adds, so o
                // is then an AffineTransform.
                if (e.getKey() instanceof Field)
                    ((Field) e.getKey()).set(o, e.getValue());
                else
                    ((AffineTransform) o).setTransform((AffineTransform) e.getValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public Action createUndoAction(String name, Icon icon, KeyStroke key) {
        return createAction(name, icon, key, true);
    }

    public Action createRedoAction(String name, Icon icon, KeyStroke key) {
        return createAction(name, icon, key, false);
    }

    /**
     * The action is enabled only while there is a step to undo (or redo).
     */
    private Action createAction(String name, Icon icon, KeyStroke key, final boolean undo) {
        final AbstractAction action = new AbstractAction(name, icon) {
            public void actionPerformed(ActionEvent e) {
                if (undo)
                    undo();
                else
                    redo();
            }
        };
        if (key != null)
            action.putValue(Action.ACCELERATOR_KEY, key);
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                action.setEnabled(!(undo ? m_Undos : m_Redos).isEmpty());
            }
        });
        return action;
    }
}
