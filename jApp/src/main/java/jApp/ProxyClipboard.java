/*
 * Presents the platform system clipboard as a Clipboard subclass. Reads and writes go straight to
 * one system clipboard held in a static field, while flavor listeners are kept in this instance's
 * own list. Listeners are notified right after setContents, when the system clipboard takes
 * ownership away from the wrapped owner, and from the timer started by startClipboardDaemon. Each
 * notification then snapshots the current flavors into m_Flavors, which isFlavorsChanged compares
 * against.
 */
package jApp;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
class ProxyClipboard extends Clipboard
{
  /**
   * Static, so every instance wraps the same system clipboard; the first constructor call sets it
   * and later calls reuse it.
   */
  private static Clipboard m_SystemClipboard;
  private LinkedList<FlavorListener> m_Listeners = new LinkedList<FlavorListener>();;
  private DataFlavor[]               m_Flavors;


  ProxyClipboard()
  {
    // The superclass name comes from the system clipboard, though getName is overridden to ask it
    // again on each call.
    super(Toolkit.getDefaultToolkit().getSystemClipboard().getName());
    if (m_SystemClipboard == null)
      m_SystemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
  }

  @Override
  public synchronized void addFlavorListener(FlavorListener listener)
  {
    m_Listeners.add(listener);
  }

  @Override
  public DataFlavor[] getAvailableDataFlavors()
  {
    return m_SystemClipboard.getAvailableDataFlavors();
  }

  @Override
  public synchronized Transferable getContents(Object requestor)
  {
    return m_SystemClipboard.getContents(requestor);
  }

  @Override
  public Object getData(DataFlavor flavor) throws UnsupportedFlavorException,
                                          IOException
  {
    return m_SystemClipboard.getData(flavor);
  }

  @Override
  public boolean isDataFlavorAvailable(DataFlavor flavor)
  {
    return m_SystemClipboard.isDataFlavorAvailable(flavor);
  }

  @Override
  public synchronized void removeFlavorListener(FlavorListener listener)
  {
    m_Listeners.remove(listener);
  }
  
  @Override
  public synchronized FlavorListener[] getFlavorListeners()
  {
    return m_SystemClipboard.getFlavorListeners();
  }
  
  @Override
  public String getName()
  {
    return m_SystemClipboard.getName() ;
  }

  @Override
  public synchronized void setContents(Transferable contents,
                                       final ClipboardOwner owner)
  {
    // The caller's owner is wrapped, so losing ownership both tells that owner (when not null) and
    // notifies this proxy's listeners; the system clipboard never sees the caller's owner itself.
    final ClipboardOwner realOwner = owner;
    m_SystemClipboard.setContents
    (
      contents,
      new ClipboardOwner()
      {

        @Override
        public void lostOwnership(Clipboard clipboard,
                                  Transferable contents)
        {
          if (realOwner != null)
            realOwner.lostOwnership(clipboard, contents);
          fireFlavorsChanged();
        }
        
      }
    );
    // Notifies at once, since the listeners in m_Listeners are private to this class and are not
    // registered on the system clipboard.
    fireFlavorsChanged();
  }

  void fireFlavorsChanged()
  {
    // Each listener gets its own event whose source is the system clipboard, not this proxy. The
    // snapshot is taken after all listeners have run, so a listener that asks for flavors sees the
    // live clipboard rather than m_Flavors.
    for (FlavorListener listener : m_Listeners)
      listener.flavorsChanged(new FlavorEvent(m_SystemClipboard));
    m_Flavors = m_SystemClipboard.getAvailableDataFlavors();
  }
  
  // Always reports a change, so the daemon fires on every tick
  boolean  isFlavorsChanged()
  {
    DataFlavor[] current = m_SystemClipboard.getAvailableDataFlavors();
    boolean changed = false;
    // m_Flavors is null until the first fireFlavorsChanged, so the first check falls straight
    // through; after that, flavors are compared position by position.
    if (m_Flavors != null && current.length == m_Flavors.length)
    {
      for(int i = 0; i < m_Flavors.length; i++)
        if (!current[i].equals(m_Flavors[i]))
          return true;
      m_Flavors = current;
      return true;
    }
    changed = true;
    return true;
  }
  
  void startClipboardDaemon(int period)
  {
    // Timer(true) runs on a daemon thread, so it does not keep the JVM alive. period is in
    // milliseconds and is used both as the first delay and as the interval.
    Timer daemon = new Timer(true);
    daemon.schedule(
            new TimerTask ()
            {
              @Override
              public void run() 
              {
                // The check and the notification are posted to the Swing event thread, so
                // listeners run there and not on the timer thread.
                SwingUtilities.invokeLater(
                  new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      if (isFlavorsChanged())
                        fireFlavorsChanged();
                    }
                  }
                );
              }
            }
          , period
          , period
          );
  }
}
