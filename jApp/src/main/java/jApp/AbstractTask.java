/*
 * Named undoable task whose do and undo steps are empty for subclasses to fill; redo repeats doIt,
 * and the name can come from an Action's NAME value.
 */
package jApp;

import javax.swing.Action;

public class AbstractTask extends UndoableTask {

    private String m_Name = "";

    public AbstractTask() {
    }

    public AbstractTask(String name) {
        m_Name = name;
    }

    public AbstractTask(Action action) {
        if (action != null) {
            m_Name = (String) action.getValue(Action.NAME);
        }
    }

    public void doIt() {
    }

    public void undoIt() {
    }

    public void redoIt() {
        doIt();
    }

    public String getName() {
        return m_Name;
    }

    public void setName(String name) {
        m_Name = name;
    }
};
