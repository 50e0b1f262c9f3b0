/*
 * Renders grid names in a list. Each name is looked up in the document, and when a grid is found
 * its colour becomes the text colour over the shared background, swapped when the row is selected.
 * The superclass then paints the cell and a white border is drawn around it.
 */
package tallaVan;

import jApp.ListCellRendererAdapter;

import tallaVan.e2.Grid;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.swing.JList;

public class GridListCellRenderer extends ListCellRendererAdapter {

    public tallaVanDocument m_Document;

    public GridListCellRenderer(tallaVanDocument document) {
        super();
        m_Document = document;
    }

    public void paint(Graphics2D g, Object value, boolean isSelected, boolean cellHasFocus, int startX) {
        // The value must be a String. A name with no grid leaves the current colours unchanged.
        Grid grid = m_Document.getGrid((String) value);
        if (grid != null) {
            Color gcl = grid.getColor();
            Color bcl = ColoredImage.getBackground();
            setForeground(isSelected ? bcl : gcl);
            setBackground(isSelected ? gcl : bcl);
        }
        super.paint(g, value, isSelected, cellHasFocus, startX);

        // The border is width-1 by height-1, so its right and bottom edges stay inside the cell.
        // The second pass uses a default BasicStroke.
        Dimension size = getSize();
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, size.width - 1, size.height - 1);
        g.setColor(Color.WHITE);

        g.setStroke(new BasicStroke());
        g.drawRect(0, 0, size.width - 1, size.height - 1);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The tooltip is the element's toString, and only real rows (index 0 or more) set it.
        if (index >= 0) {
            list.setToolTipText(list.getModel().getElementAt(index).toString());
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

}
