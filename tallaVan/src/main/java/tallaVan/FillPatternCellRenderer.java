/*
 * Renders fill patterns in a list or combo box. Each cell shows a swatch of the pattern in a
 * 60-pixel strip at its left, and the superclass paints the rest of the cell from that offset. The
 * list's tooltip is set to the name of the pattern in the row being rendered.
 */
package tallaVan;

import jApp.ListCellRendererAdapter;

import tallaVan.e2.FillPattern;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JList;

class FillPatternCellRenderer extends ListCellRendererAdapter {

    public FillPatternCellRenderer() {
        super();
    }

    public void paint(Graphics2D g, Object value, boolean isSelected, boolean cellHasFocus, int startX) {
        if (value == null)
            return;
        FillPattern pattern = (FillPattern) value;
        Dimension size = getSize();
        // The incoming startX is overwritten, so the swatch strip is always 60 pixels wide. The
        // swatch itself is inset 2 pixels on each side, giving 56 by height minus 4.
        startX = 60;
        g.setColor(getBackground());
        g.fillRect(0, 0, startX, size.height);
        g.setColor(ColoredImage.getBackground());
        Rectangle2D.Double rect = new Rectangle2D.Double(2, 2, startX - 4, size.height - 4);
        g.fill(rect);
        pattern.paint(g, rect, RenderContext.AS_NORMAL);
        super.paint(g, value, isSelected, cellHasFocus, startX);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The combo box renders its closed display with index -1, so the tooltip is set only for
        // real list rows.
        if (index >= 0) {
            FillPattern pattern = (FillPattern) list.getModel().getElementAt(index);
            list.setToolTipText(pattern.getName());
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

}
