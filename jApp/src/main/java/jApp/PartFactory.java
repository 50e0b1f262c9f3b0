package jApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;

/**
 * Builds the parts of dialogs and windows: boxes and titled groups, labelled rows whose labels
 * line up through an Alligner, controls bound to Variables, icons, cursors and the view's zoom
 * pane.
 */
public class PartFactory {

    /**
     * null until setImageIconClass is called; loadIcon(String) then gives blank icons.
     */
    private static Class<?> m_ImageIconClass;

// => Boxes

    public static JPanel createHorizontalBox() {
        return BetterBoxLayout.createHorizontalBox();
    }

    public static JPanel createHorizontalBox(String title) {
        JPanel box = createHorizontalBox();
        box.setBorder(createFrame(title));
        return box;
    }

    /**
     * Hidden children take no space, so rows can be hidden and shown.
     */
    public static JPanel createVerticalBox() {
        JPanel box = new JPanel(new BetterBoxLayout(BetterBoxLayout.PREFERRED_HEIGHT | BetterBoxLayout.CLIPPED_HEIGHT
                | BetterBoxLayout.Y_AXIS | BetterBoxLayout.IGNORE_HIDDEN));
        // Not opaque, so the parent's background shows through.
        box.setOpaque(false);
        return box;
    }

    public static JPanel createVerticalBox(String title) {
        JPanel box = createVerticalBox();
        box.setBorder(createFrame(title));
        return box;
    }

    public static Border createFrame(String title) {
        // Inside the titled frame, 2 pixels of space on top and 4 on the other sides.
        return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
                BorderFactory.createEmptyBorder(2, 4, 4, 4));
    }

    /**
     * Collects components and, on allign(), gives all of them the largest preferred width and/or
     * height, so the labels of rows line up.
     */
    public static class Alligner {

        private final boolean m_SameWidth;
        private final boolean m_SameHeight;
        private final List<Component> m_Components = new ArrayList<Component>();

        /**
         * Same width only.
         */
        public Alligner() {
            this(true, false);
        }

        public Alligner(boolean sameWidth, boolean sameHeight) {
            m_SameWidth = sameWidth;
            m_SameHeight = sameHeight;
        }

        public void add(Component c) {
            m_Components.add(c);
        }

        /**
         * Minimum and maximum are set too, so boxes neither shrink nor stretch the components.
         */
        public void allign() {
            // Starts at 0, so with no components nothing is set.
            int width = 0, height = 0;
            for (Component c : m_Components) {
                Dimension d = c.getPreferredSize();
                width = Math.max(width, d.width);
                height = Math.max(height, d.height);
            }
            for (Component c : m_Components) {
                // Fixing the preferred size means later text or font changes do not resize; a
                // second allign can only keep or grow sizes, since the first one's sizes are
                // included.
                c.setPreferredSize(fit(c.getPreferredSize(), width, height));
                c.setMinimumSize(fit(c.getMinimumSize(), width, height));
                c.setMaximumSize(fit(c.getMaximumSize(), width, height));
            }
        }

        private Dimension fit(Dimension d, int width, int height) {
            // Copied so that the Dimension a component returned is never changed in place.
            d = new Dimension(d);
            if (m_SameWidth)
                d.width = width;
            if (m_SameHeight)
                d.height = height;
            return d;
        }
    }

    /**
     * A row: [label][control][glue]. Hiding the row hides label and control together.
     */
    public static class ComponentPanel extends JPanel {

        private final JComponent m_Component;

        ComponentPanel(JComponent component) {
            super(new BetterBoxLayout(BetterBoxLayout.PREFERRED_HEIGHT | BetterBoxLayout.CLIPPED_HEIGHT
                    | BetterBoxLayout.X_AXIS));
            m_Component = component;
            setOpaque(false);
            // Left alignment, so rows in a vertical box start at the same x.
            setAlignmentX(0f);
        }

        public JComponent getComponent() {
            return m_Component;
        }
    }

    /**
     * A null label gives no label; an empty one gives a blank label in the label column.
     * A width above 0 fixes the control's width.
     */
    private static ComponentPanel createRow(Alligner a, String label, JComponent c, int width) {
        ComponentPanel row = new ComponentPanel(c);
        if (label != null) {
            JLabel l = new JLabel(label);
            // 6 pixels of space between label and control.
            l.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
            row.add(l);
            // Only labels join the Alligner, so the label column takes the widest label's width.
            if (a != null)
                a.add(l);
        }
        if (width > 0) {
            // Only the width is fixed; the height stays the preferred one, and equal minimum and
            // maximum keep a box from stretching it.
            Dimension d = new Dimension(width, c.getPreferredSize().height);
            c.setPreferredSize(d);
            c.setMinimumSize(d);
            c.setMaximumSize(d);
        }
        row.add(c);
        // The glue takes spare width, so label and control stay at the left.
        row.add(BetterBoxLayout.createHorizontalGlue());
        return row;
    }

    /**
     * A Connector that runs an update on each change of the variable and again on each connect,
     * since changes made while disconnected are not heard.
     */
    static class Sync extends Connector {

        private final Runnable m_Update;

        Sync(Component c, Variable v, Runnable update) {
            super(c, v);
            m_Update = update;
            // Run once at construction, before any connect, so the component shows the current
            // value right away.
            update.run();
        }

        void update() {
            m_Update.run();
        }

        public void stateChanged(ChangeEvent e) {
            update();
            super.stateChanged(e);
        }

        protected void connect() {
            super.connect();
            update();
        }
    }

    /**
     * Equality that also matches numbers of different types, e.g. a Long value and an Integer.
     */
    static boolean valueEquals(Variable v, Object value) {
        Object x = v.getValue();
        // v.valueEquals is tried first, so non-numbers keep the variable's own rule; e.g. Double
        // 2.0 and Long 2 match through doubleValue.
        return v.valueEquals(value) || (x instanceof Number && value instanceof Number
                && ((Number) x).doubleValue() == ((Number) value).doubleValue());
    }

// => Controls bound to variables

    /**
     * Text field for a number or a string variable. Numbers are shown in the unit and format;
     * a typed value is committed on Enter or when the field loses focus, and one the variable
     * refuses is reported and replaced by the current value.
     */
    private static class EntryField extends JTextField {

        private final Variable m_Var;
        private final Unit m_Unit;
        private final Format m_Format;
        private final boolean m_IsNumber;
        private final boolean m_IsWhole;
        private String m_Shown;

        EntryField(Variable v, Format fmt, Unit unit) {
            m_Var = v;
            m_Unit = unit;
            // The format comes from fmt if given, else the unit, else the locale's default
            // NumberFormat.
            m_Format = fmt != null ? fmt : unit != null ? unit.getFormat() : NumberFormat.getInstance();
            Object value = v.getValue();
            // The kind is fixed from the value at construction; a later change of value type does
            // not change how the field parses.
            m_IsNumber = value instanceof Number;
            // Whole-number variables get a rounded Long on commit, e.g. 2.5 gives 3 and -2.5 gives
            // -2.
            m_IsWhole = value instanceof Long || value instanceof Integer;
            if (m_IsNumber)
                setHorizontalAlignment(RIGHT);
            addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    // A temporary loss, such as to a popup, does not commit.
                    if (!e.isTemporary())
                        commit();
                }
            });
            // A key listener, not an action listener, so Enter still reaches the dialog's default
            // button once the value is taken.
            addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    // A refused value consumes Enter, so the default button does not close the
                    // dialog.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER && !commit())
                        e.consume();
                }
            });
        }

        void showValue() {
            Object value = m_Var.getValue();
            if (m_IsNumber && value instanceof Number) {
                double d = ((Number) value).doubleValue();
                m_Shown = m_Format.format(m_Unit != null ? m_Unit.convertTo(d) : d);
            } else {
                m_Shown = value == null ? "" : value.toString();
            }
            setText(m_Shown);
        }

        /**
         * Returns false when the variable refused the text.
         */
        boolean commit() {
            String text = getText();
            // Untouched text is not parsed back, which would round the value to the shown digits.
            if (text.equals(m_Shown))
                return true;
            // For a string variable the text is passed as typed.
            Object x = text;
            if (m_IsNumber) {
                // Unparsable text leaves null, which DoubleVariable and LongVariable report as a
                // missing value.
                x = null;
                try {
                    // parseObject reads a leading number and ignores the rest, so "12abc" gives
                    // 12.
                    Object n = m_Format.parseObject(text.trim());
                    if (n instanceof Number) {
                        double d = ((Number) n).doubleValue();
                        if (m_Unit != null)
                            d = m_Unit.convertFrom(d);
                        x = m_IsWhole ? (Object) Long.valueOf(Math.round(d)) : (Object) Double.valueOf(d);
                    }
                } catch (ParseException e) {
                }
            }
            int cause = m_Var.validate(x);
            if (cause != 0) {
                // Restored before the alert, whose focus change would commit the text again.
                showValue();
                m_Var.showAlertDialog(cause, m_Unit);
                return false;
            }
            // The text is reformatted from the stored value, so it shows what the variable holds.
            m_Var.setValue(x);
            showValue();
            return true;
        }
    }

    public static ComponentPanel createEntryField(Alligner a, String label, int width, Format fmt, Variable v,
            Unit unit) {
        EntryField field = new EntryField(v, fmt, unit);
        // Keeps the text in step with every change of v.
        new Sync(field, v, field::showValue);
        ComponentPanel row = createRow(a, label, field, width);
        if (unit != null && unit.getName().length() > 0)
            row.add(new JLabel(" " + unit.getName()), row.getComponentCount() - 1);
        return row;
    }

    public static ComponentPanel createCheckBox(Alligner a, String label, BooleanVariable v) {
        return createCheckBox(a, label, v, Boolean.TRUE, Boolean.FALSE);
    }

    /**
     * Checked while v equals on; a click writes on or off.
     */
    public static ComponentPanel createCheckBox(Alligner a, String label, Variable v, Object on, Object off) {
        JCheckBox box = new JCheckBox(label);
        box.setOpaque(false);
        new JToggleButtonConnector(box, v, on, off);
        // The blank label lines the box up with the controls of the other rows.
        return createRow(a, a != null ? "" : null, box, 0);
    }

    /**
     * Selected while v equals value; buttons sharing v exclude each other.
     */
    public static ComponentPanel createRadioButton(Alligner a, String label, Variable v, Object value) {
        JRadioButton button = new JRadioButton(label);
        button.setOpaque(false);
        new JRadioButtonConnector(button, v, value);
        return createRow(a, a != null ? "" : null, button, 0);
    }

    /**
     * Icon-only radio button for tool bars; a null margin keeps the default.
     */
    public static JToggleButton createRadioButton(Icon icon, int hAlign, Insets margin, Variable v, Object value) {
        JToggleButton button = new JToggleButton(icon);
        button.setHorizontalAlignment(hAlign);
        if (margin != null)
            button.setMargin(margin);
        // Clicking keeps focus where it was, e.g. in an entry field being edited, so no focus-lost
        // commit happens.
        button.setFocusable(false);
        new JRadioButtonConnector(button, v, value);
        return button;
    }

    /**
     * Tool bar toggle: selected while v equals value, a click writes value or its opposite.
     */
    public static JToggleButton createToggleButton(Icon icon, Variable v, boolean value) {
        JToggleButton button = new JToggleButton(icon);
        new JToggleButtonConnector(button, v, Boolean.valueOf(value), Boolean.valueOf(!value));
        button.setMargin(new Insets(2, 2, 2, 2));
        // A look-and-feel hint read by the macOS Aqua look and feel; others ignore it.
        button.putClientProperty("JButton.buttonType", "toolbar");
        button.setFocusable(false);
        return button;
    }

    /**
     * @param labelValuePairs label, value, label, value...: the labels are shown and the value of
     *            the chosen one is written to v
     */
    public static ComponentPanel createComboBox(Alligner a, String label, Variable v, Object[] labelValuePairs) {
        JComboBox cb = new JComboBox();
        // A trailing label without a value is skipped.
        for (int i = 0; i + 1 < labelValuePairs.length; i += 2)
            cb.addItem(labelValuePairs[i]);
        new Sync(cb, v, () -> {
            for (int i = 1; i < labelValuePairs.length; i += 2)
                if (valueEquals(v, labelValuePairs[i])) {
                    // Value at index i is item i / 2, e.g. index 5 selects item 2. No match leaves
                    // the selection as it was.
                    cb.setSelectedIndex(i / 2);
                    return;
                }
        });
        cb.addActionListener(e -> {
            // Item i holds the value at index 2i + 1.
            int i = cb.getSelectedIndex();
            // Selecting from the variable also fires; that value is not written back.
            if (i >= 0 && !valueEquals(v, labelValuePairs[2 * i + 1]))
                v.setValue(labelValuePairs[2 * i + 1]);
        });
        return createRow(a, label, cb, 0);
    }

    /**
     * Labels an existing combo box and fixes its width.
     */
    public static ComponentPanel createComboBox(Alligner a, String label, int width, JComboBox cb) {
        return createRow(a, label, cb, width);
    }

    public static ComponentPanel createFontComboBox(Alligner a, String label, Variable v) {
        String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        Object[] pairs = new Object[2 * names.length];
        // Each font name is both label and value.
        for (int i = 0; i < names.length; i++)
            pairs[2 * i] = pairs[2 * i + 1] = names[i];
        return createComboBox(a, label, v, pairs);
    }

    /**
     * A button showing the Color held by v; a click lets the user pick another.
     */
    public static ComponentPanel createColorButton(Alligner a, String label, int width, Variable v) {
        // The blank text gives the button the height of a labelled one.
        JButton button = new JButton(" ") {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // The colour is inset 4 pixels so the button's edge stays visible.
                g.setColor((Color) v.getValue());
                g.fillRect(4, 4, getWidth() - 8, getHeight() - 8);
            }
        };
        button.addActionListener(e -> {
            Color color = JColorChooser.showDialog(button, label, (Color) v.getValue());
            // A cancelled chooser returns null and v is left unchanged.
            if (color != null)
                v.setValue(color);
            button.repaint();
        });
        new Sync(button, v, button::repaint);
        return createRow(a, label, button, width);
    }

    /**
     * Labels an existing component and fixes its width.
     */
    public static ComponentPanel createButtonField(Alligner a, String label, int width, JComponent c) {
        return createRow(a, label, c, width);
    }

// => Model-driven combo boxes

    /**
     * A combo box model that also renders its elements, in lists and in table cells. Subclasses
     * fill it and paint one element.
     */
    public static abstract class ComboBoxModel extends DefaultComboBoxModel implements ListCellRenderer,
            TableCellRenderer {

        private Object m_Value;
        private boolean m_IsSelected;
        private boolean m_CellHasFocus;

        private final JComponent m_Cell = new JComponent() {
            protected void paintComponent(Graphics g) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
                // The background is filled first, so paint draws on a cleared cell.
                ComboBoxModel.this.paint((Graphics2D) g, this, m_Value, m_IsSelected, m_CellHasFocus);
            }

            public Dimension getPreferredSize() {
                // Every cell reports the model's size, whatever its value.
                return ComboBoxModel.this.getPreferredSize();
            }
        };

        public abstract void addAllElements(DefaultComboBoxModel model);

        /**
         * Size of one cell.
         */
        public abstract Dimension getPreferredSize();

        /**
         * Paints value in c's size, font and colours.
         */
        public abstract void paint(Graphics2D g, Component c, Object value, boolean isSelected, boolean cellHasFocus);

        /**
         * Draws s vertically centred in c's foreground colour.
         */
        protected void drawString(Graphics2D g, Component c, String s) {
            g.setFont(c.getFont());
            g.setColor(c.getForeground());
            FontMetrics fm = g.getFontMetrics();
            g.drawString(s, 4, (c.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            m_Cell.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            m_Cell.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            m_Cell.setFont(list.getFont());
            return cell(value, isSelected, cellHasFocus);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            m_Cell.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            m_Cell.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            m_Cell.setFont(table.getFont());
            return cell(value, isSelected, hasFocus);
        }

        /**
         * One component is stamped for every cell, so the value only lasts until the next call.
         */
        private Component cell(Object value, boolean isSelected, boolean cellHasFocus) {
            m_Value = value;
            m_IsSelected = isSelected;
            m_CellHasFocus = cellHasFocus;
            return m_Cell;
        }
    }

    /**
     * @param selected variable that receives each chosen element; may be null
     */
    public static JComboBox createComboBox(ComboBoxModel m, ActionListener al, Variable selected) {
        // The model fills itself, as in addComboBoxUpdater.
        m.addAllElements(m);
        JComboBox cb = new JComboBox(m);
        cb.setRenderer(m);
        if (al != null)
            cb.addActionListener(al);
        if (selected != null)
            cb.addActionListener(e -> selected.setValue(cb.getSelectedItem()));
        return cb;
    }

    public static ComponentPanel createComboBox(Alligner a, String label, ComboBoxModel m, ActionListener al,
            Variable selected) {
        return createRow(a, label, createComboBox(m, al, selected), 0);
    }

    /**
     * Refills m whenever listVar changes, keeping the selection if it is still there.
     */
    public static void addComboBoxUpdater(Variable listVar, ComboBoxModel m) {
        listVar.addChangeListener(e -> {
            // If the old item is gone, the selection is whatever the refill left, e.g. the first
            // element, which DefaultComboBoxModel selects when added to an empty model.
            Object selected = m.getSelectedItem();
            m.removeAllElements();
            m.addAllElements(m);
            // getIndexOf matches by equals, so an equal new element is reselected.
            if (m.getIndexOf(selected) >= 0)
                m.setSelectedItem(selected);
        });
    }

// => Resources

    /**
     * Sets the class that loadIcon(String) resolves names against.
     */
    public static void setImageIconClass(Class<?> c) {
        m_ImageIconClass = c;
    }

    public static ImageIcon loadIcon(String name) {
        return loadIcon(m_ImageIconClass, name);
    }

    /**
     * A missing resource gives a blank 1x1 icon, since callers use the icon's size and image.
     */
    public static ImageIcon loadIcon(Class<?> c, String name) {
        // A name without a leading slash is resolved relative to c's package.
        URL url = c != null ? c.getResource(name) : null;
        if (url != null)
            return new ImageIcon(url);
        return new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
    }

    /**
     * A missing resource gives the default cursor.
     */
    public static Cursor loadCursor(Class<?> c, String name, Point hotSpot) {
        // Unlike loadIcon, c must not be null.
        URL url = c.getResource(name);
        if (url == null)
            return Cursor.getDefaultCursor();
        // hotSpot is in image pixels; name serves as the cursor's name.
        return Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(url).getImage(), hotSpot, name);
    }

// => Window parts

    /**
     * An empty popup menu shown under b when b is clicked.
     */
    public static JPopupMenu createPopupMenu(AbstractButton b) {
        JPopupMenu menu = new JPopupMenu();
        // Placed at b's left edge, just below it.
        b.addActionListener(e -> menu.show(b, 0, b.getHeight()));
        return menu;
    }

    /**
     * view with the right components stacked at its right, the bottom components in a row below
     * it and corner at the bottom right. Scroll bars among them take the spare length.
     */
    public static JComponent createZoomPane(JComponent view, List<? extends Component> right,
            List<? extends Component> bottom, JComponent corner) {
        JPanel rightBox = new JPanel(new BetterBoxLayout(BetterBoxLayout.Y_AXIS));
        for (Component c : right)
            rightBox.add(c);
        JPanel bottomBox = new JPanel(new BetterBoxLayout(BetterBoxLayout.X_AXIS));
        for (Component c : bottom)
            bottomBox.add(c);
        JPanel pane = new JPanel(new GridBagLayout());
        // Only the view has weight in both directions, so it takes all spare space; the right
        // column only stretches vertically and the bottom row only horizontally.
        pane.add(view, cell(0, 0, 1, 1));
        pane.add(rightBox, cell(1, 0, 0, 1));
        pane.add(bottomBox, cell(0, 1, 1, 0));
        // corner must not be null, since a null component cannot be added.
        pane.add(corner, cell(1, 1, 0, 0));
        return pane;
    }

    private static GridBagConstraints cell(int x, int y, double weightx, double weighty) {
        // Each component fills its whole cell, with no insets or padding.
        return new GridBagConstraints(x, y, 1, 1, weightx, weighty, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
    }
}
