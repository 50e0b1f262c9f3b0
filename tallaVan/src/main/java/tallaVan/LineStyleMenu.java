/*
 * Menu that lists the document's line styles, one item per style, each painting a sample of its
 * style. The items are rebuilt whenever the line-styles Variable changes. Choosing an item sets
 * that style on every selected shape that is a PrimitiveShape and marks the document dirty.
 */
package tallaVan;

import jApp.Application;

import tallaVan.e2.DraftShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LineStyleMenu extends JMenu implements ChangeListener {
    private tallaVanDocument document;

    /**
     * Clears and rebuilds every item from the Variable's current list. The constructor only
     * registers the listener, so the menu stays empty until the first change event.
     */
    public void stateChanged(ChangeEvent e) {
        removeAll();
        LinkedList<LineStyle> ls = (LinkedList<LineStyle>) document.getLineStylesVariable().getValue();
        Iterator it = ls.iterator();
        while (it.hasNext()) {
            LineStyleMenu.MenuItem m = new LineStyleMenu.MenuItem((LineStyle) it.next());
            add((Component) m);
        }
    }

    public LineStyleMenu(tallaVanDocument dr) {
        super("Change Line Style");
        document = dr;
        // Registers this menu for every later change to the line-styles Variable.
        dr.getLineStylesVariable().addChangeListener(this);
        setIcon(Application.getNullIcon());
    }

    class MenuItem extends JMenuItem implements ActionListener {
        LineStyle lineStyle;

        public void actionPerformed(ActionEvent ev) {
            // Shapes that are not PrimitiveShape are skipped.
            Iterator j = document.getSelection().listIterator();
            while (j.hasNext()) {
            	DraftShape s = (DraftShape) j.next();
                if (s instanceof PrimitiveShape) {
                ((PrimitiveShape) s).setLineStyle(lineStyle);
                }
            }
            // Marked dirty once, after all selected shapes have been updated.
            document.markDirty("Change Line Style");
        }

        MenuItem(LineStyle ls) {
            super("ABC");
            // Fixed 200×18 size so every item has room for its sample.
            setPreferredSize(new Dimension(200, 18));
            lineStyle = ls;
            this.addActionListener(this);
            // Tooltips carry the style name, since the painted item shows only a sample.
            setToolTipText(ls.getName());
        }

        /**
         * Paints over the default item: the whole area is filled with the highlight or background
         * colour, which covers the label text, and the sample is drawn in the left 60 pixels.
         */
        public void paint(Graphics g) {
            super.paint(g);
            Graphics2D g2 = (Graphics2D) g;
            String s = lineStyle.getName();
            FontRenderContext frc = g2.getFontRenderContext();
            LineMetrics lm = getFont().getLineMetrics(s, frc);
            Dimension d = getSize();

            int xoffs = 60;
            double x = xoffs + 2;
            double y = (d.height + lm.getAscent()) / 2.0 - 1.0;
            // Armed means the mouse is over the item, so it gets the highlight colour.
            if (isArmed())
                g2.setColor(SystemColor.textHighlight);
            else
                g2.setColor(getBackground());
            g2.fillRect(0, 0, d.width, d.height);
            g2.setColor(getForeground());
            lineStyle.drawSample(g2, new Rectangle(0, 0, xoffs, d.height), false);
        }
    }
}
