package jApp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list cell renderer that paints its cell itself: subclasses override
 * paint(Graphics2D, value, isSelected, cellHasFocus, startX), set colours and call super, which
 * fills the cell from startX and draws the value's text there.
 */
public class ListCellRendererAdapter extends JComponent implements ListCellRenderer {

    private ListCellRenderer m_Renderer;
    private Object m_Value;
    private boolean m_IsSelected;
    private boolean m_CellHasFocus;

    public ListCellRendererAdapter() {
        this(null);
    }

    /**
     * @param renderer renderer whose component is returned instead of this one; null to paint here
     */
    public ListCellRendererAdapter(ListCellRenderer renderer) {
        m_Renderer = renderer;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // With a delegate, this component's state and painting are not used.
        if (m_Renderer != null)
            return m_Renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Kept for paintComponent, which the list calls after this method returns.
        m_Value = value;
        m_IsSelected = isSelected;
        m_CellHasFocus = cellHasFocus;
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setFont(list.getFont());
        return this;
    }

    public void paint(Graphics2D g, Object value, boolean isSelected, boolean cellHasFocus, int startX) {
        Dimension size = getSize();
        g.setColor(getBackground());
        // Only the part from startX is filled, so a subclass can draw a left strip first.
        g.fillRect(startX, 0, size.width - startX, size.height);
        g.setColor(getForeground());
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        // Text starts 4 pixels in, centred vertically; e.g. height 20, font height 14, ascent 11
        // give baseline 3 + 11 = 14.
        g.drawString(value == null ? "" : value.toString(), startX + 4,
                (size.height - fm.getHeight()) / 2 + fm.getAscent());
    }

    protected void paintComponent(Graphics g) {
        paint((Graphics2D) g, m_Value, m_IsSelected, m_CellHasFocus, 0);
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || getFont() == null)
            return super.getPreferredSize();
        FontMetrics fm = getFontMetrics(getFont());
        String text = m_Value == null ? "" : m_Value.toString();
        // At least 100 wide, with 4 pixels of padding on each side and 2 above and below.
        return new Dimension(Math.max(100, fm.stringWidth(text) + 8), fm.getHeight() + 4);
    }

    // As in DefaultListCellRenderer, a renderer is only stamped, so the repaints and relayouts
    // that the colour and font setters request are dropped.

    public void repaint(long tm, int x, int y, int width, int height) {
    }

    public void repaint(Rectangle r) {
    }

    public void revalidate() {
    }

    public void validate() {
    }
}
