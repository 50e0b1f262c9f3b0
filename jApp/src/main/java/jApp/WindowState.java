package jApp;

import java.awt.Rectangle;
import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * The geometry of one document window, its class and an application-specific extended state, saved
 * with the document so openWindows can bring the window back.
 */
public class WindowState implements Serializable
{
    static final long serialVersionUID = 1L;

    private Rectangle m_Bounds;
    private int m_FrameState;
    private String m_WindowClass;
    private Object m_ExtendedState;

    public WindowState(DocumentWindow window, Object extendedState)
    {
        m_Bounds = window.getBounds();
        // Frame state bits (such as maximized), applied again after the bounds on restore.
        m_FrameState = window.getExtendedState();
        m_WindowClass = window.getClass().getName();
        m_ExtendedState = extendedState;
    }

    /**
     * Keeps the geometry and window class of state and replaces only the extended state.
     */
    public WindowState(WindowState state, Object extendedState)
    {
        m_Bounds = state.m_Bounds;
        m_FrameState = state.m_FrameState;
        m_WindowClass = state.m_WindowClass;
        m_ExtendedState = extendedState;
    }

    public Object getExtendedState()
    {
        return m_ExtendedState;
    }

    /**
     * Creates the window through a public constructor of its class that takes the document, or
     * else through doc.createWindows(), and adds it to doc; the caller shows it.
     */
    public void restoreWindow(Document doc)
    {
        DocumentWindow window = null;
        try
        {
            for (Constructor c : Class.forName(m_WindowClass).getConstructors())
            {
                Class[] p = c.getParameterTypes();
                // Only a one-parameter constructor whose type accepts doc qualifies.
                if (p.length == 1 && p[0].isInstance(doc))
                    window = (DocumentWindow) c.newInstance(doc);
            }
        }
        catch (Exception e)
        {
            // An unknown class or a failing constructor ends here and falls back to createWindows
            // below.
            System.err.println("WindowState: " + e);
        }
        if (window == null)
        {
            doc.createWindows();
            // Takes the last window, which assumes createWindows appends the window it makes.
            window = doc.getWindows().getLast();
        }
        else
            doc.addWindow(window);
        // Bounds go first, then the frame state; the window's own restoreWindow runs last with
        // this state.
        window.setBounds(m_Bounds);
        window.setExtendedState(m_FrameState);
        window.restoreWindow(this);
    }
}
