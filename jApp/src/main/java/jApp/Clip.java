package jApp;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
  * Clip is a Transferable mean to transfer Objects through a clipboard. Each Object is
  * associated to one DataFlavor.
  */
public class Clip implements Transferable {

    /**
     * Insertion order is kept, so flavors are reported in the order they were added. Adding the
     * same flavor again replaces its data.
     */
    private LinkedHashMap<DataFlavor, Object> m_Clips = new LinkedHashMap<DataFlavor, Object>();

    /**
      * Create an empty clip.
      */
    public Clip() {}

    /**
      * Create a clip for a specified DataFlavor.
      */
    public Clip(DataFlavor flavor, Object clip) {
        addClip(flavor, clip);
    }

    // => Transferable

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        Iterator iterator = m_Clips.keySet().iterator();
        while (iterator.hasNext()) {
            DataFlavor f = (DataFlavor)iterator.next();
            if (f.equals(flavor)) return true;
        }
        return false;
    }

    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] flavors = new DataFlavor[m_Clips.size()];
        int i = 0;
        for (DataFlavor f: m_Clips.keySet())
            flavors[i++] = f;
        return flavors;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        Object clip = m_Clips.get(flavor);
        // A flavor stored with null data is reported as supported here, yet its data access
        // throws.
        if (clip == null) throw new UnsupportedFlavorException(flavor);
        return clip;
    }

    /**
      * Add a data type to the clip.
      */
    public void addClip(DataFlavor flavor, Object clip) {
        m_Clips.put(flavor, clip);
    }
}
