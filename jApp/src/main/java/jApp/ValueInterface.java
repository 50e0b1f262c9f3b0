package jApp;

import javax.swing.event.ChangeListener;

/**
 * A value that components can follow through change listeners (see Connector).
 */
public interface ValueInterface {

    public void addChangeListener(ChangeListener lsnr);

    public void removeChangeListener(ChangeListener lsnr);

    /**
     * Variable always answers true.
     */
    public boolean isEnabled();

}
