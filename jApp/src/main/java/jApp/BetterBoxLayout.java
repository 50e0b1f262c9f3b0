/*
 * Lays out a container's children in one row or column. Main-axis ("width") sizes start from the
 * preferred sizes; the free space then goes to zero-width glues, or the widths are stretched
 * toward their maxima or shrunk toward their minima. Each cross-axis ("height") size is chosen by
 * the sizing flags and placed by the component's alignment. All sizing goes through axis-neutral
 * accessors that read m_Flags, so one code path serves both X_AXIS and Y_AXIS. The three size
 * queries and layoutContainer each bind the container with checkContainer and then recompute the
 * cached totals with calculateSizes. Static factories build fillers, struts and boxes that use
 * this layout, and the test methods open two sample frames.
 */
package jApp;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
  * BetterBoxLayout is a layout that can arrange components both as rows and columns.
  * <ul>
  * <li>any one of the sizes (minimum, preferred, maximum, container) is explicitly selectable
  * for the component height, optionally clipped to the container
  * <li>components with a zero preferred width act as glues and share the free space
  * <li>invisible components can be ignored
  * </ul>
  *
  * @see javax.swing.BoxLayout
  * @see Component#getMinimumSize
  * @see Component#getPreferredSize
  * @see Component#getMaximumSize
  */
public class BetterBoxLayout implements LayoutManager {

    /**
      * Arrange components in a row.
      */
    public static final int X_AXIS = 1;
    /**
      * Arrange components in a column.
      */
    public static final int Y_AXIS = 2;
    /**
      * Minimum dimension.
      */
    public static final int MINIMUM_HEIGHT = 4;
    /**
      * Minimum dimension.
      */
    public static final int MINIMUM_WIDTH = 4;
    /**
      * Preferred dimension.
      */
    public static final int PREFERRED_HEIGHT = 8;
    /**
      * Preferred dimension.
      */
    public static final int PREFERRED_WIDTH = 8;
    /**
      * Maximum dimension.
      */
    public static final int MAXIMUM_HEIGHT = 16;
    /**
      * Maximum dimension.
      */
    public static final int MAXIMUM_WIDTH = 16;
    /**
      * Container dimension.
      */
    public static final int CONTAINER_HEIGHT = 32;
    /**
      * Container dimension.
      */
    public static final int CONTAINER_WIDTH = 32;
    /**
      * Component dimension clipped to the container dimension.
      */
    public static final int CLIPPED_HEIGHT = 64;
    /**
      * Component dimension clipped to the container dimension.
      */
    public static final int CLIPPED_WIDTH = 64;
    /**
      * Ignore invisible components in maximumSize, minimumLayoutSize, preferredLayoutSize and on layout.
      */
    public static final int IGNORE_HIDDEN = 128;

    /**
     * Each *_WIDTH constant equals its *_HEIGHT twin, so the one sizing bit kept by checkFlags
     * also drives getCompReqHeight; the default 73 is CLIPPED (64) | PREFERRED (8) | X_AXIS (1).
     */
    private int m_Flags = (CLIPPED_HEIGHT | PREFERRED_HEIGHT | X_AXIS);
    /**
     * Totals in axis-neutral form, without insets, rebuilt from scratch by calculateSizes on every
     * size query and layout.
     */
    private Dimension m_MinSize, m_MaxSize, m_PreferredSize;
    /**
     * The only container this instance accepts; it is set by the first call to checkContainer.
     */
    private Container m_Container;

// => Public

    /**
      * Construct a BetterBoxLayout.
      * This constructor is identical to BetterBoxLayout(CLIPPED_HEIGHT | PREFERRED_HEIGHT | X_AXIS).
      */
    public BetterBoxLayout() {}

    /**
      * Construct a BetterBoxLayout.
      * @param flags container, minimum, preferred, maximum sizing, X_AXIS or Y_AXIS. You should
      * use at most one of the MINIMUM, PREFERRED, MAXIMUM or CONTAINER sizing flags.
      */
    public BetterBoxLayout(int flags) {
        // Validation happens here, so an invalid combination throws before the layout can be
        // installed.
        m_Flags = checkFlags(flags);
    }

    /**
      * Check the flags and complete them with the default axis and sizing.
      */
    private int checkFlags(int flags) {
        // With no axis bit given, the layout defaults to a row.
        if ((flags & (X_AXIS | Y_AXIS)) == 0)
            flags |= X_AXIS;

        // Counts the sizing bits, which also limits the height mode because the names share
        // values. None set defaults to PREFERRED; two or more, e.g. MINIMUM | MAXIMUM (20), throws
        // IllegalArgumentException. CLIPPED and IGNORE_HIDDEN are not counted and combine freely.
        int c = 0;
        if ((flags & MINIMUM_WIDTH) != 0) c++;
        if ((flags & MAXIMUM_WIDTH) != 0) c++;
        if ((flags & PREFERRED_WIDTH) != 0) c++;
        if ((flags & CONTAINER_WIDTH) != 0) c++;
        if (c == 0) flags |= PREFERRED_WIDTH;
        if (c > 1) throw new IllegalArgumentException();
        return flags;
     }

    /**
      * Check if container is compatible with this layout manager.
      */
    private void checkContainer(Container container) {
        // The cached sizes belong to one container, so a second container raises AWTError;
        // repeated calls with the same container pass.
        if (m_Container != null && m_Container != container)
            throw new AWTError("BetterBoxLayout can't be shared");
        m_Container = container;
    }

    /**
      * Does nothing.
      */
    public void addLayoutComponent(String name, Component comp) {}
    /**
      * Does nothing.
      */
    public void removeLayoutComponent(Component comp) {}

    /**
     * Along the axis the sizes are summed; across it the largest is kept. The results are cached
     * in m_PreferredSize, m_MinSize and m_MaxSize, which layoutContainer refreshes before reading
     * them.
     */
    private void calculateSizes(Container container) {
        // The totals start at zero on each call, so an empty container, or one whose children are
        // all hidden under IGNORE_HIDDEN, yields 0 x 0 before insets.
        m_MinSize = new Dimension(0, 0);
        m_MaxSize = new Dimension(0, 0);
        m_PreferredSize = new Dimension(0, 0);

        int n = container.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component c = container.getComponent(i);
            // Hidden children count unless IGNORE_HIDDEN is set; layoutContainer applies the same
            // test, so the totals and the layout agree.
            if ((m_Flags & IGNORE_HIDDEN) != 0 && !c.isVisible()) continue;

            Dimension s = c.getMinimumSize();
            setHeight(m_MinSize, Math.max(getHeight(s), getHeight(m_MinSize)));
            setWidth(m_MinSize, getWidth(s) + getWidth(m_MinSize));

            s = c.getPreferredSize();
            // The cross size is what getCompReqHeight gives when the container's height equals the
            // component's own preferred height, so CONTAINER mode reports the preferred height and
            // CLIPPED caps it there.
            setHeight(m_PreferredSize, Math.max(getCompReqHeight(c, s), getHeight(m_PreferredSize)));
            setWidth(m_PreferredSize, getWidth(s) + getWidth(m_PreferredSize));

            s = c.getMaximumSize();
            setHeight(m_MaxSize, Math.max(getHeight(s), getHeight(m_MaxSize)));
            // The sum saturates, since unbounded maxima (Integer.MAX_VALUE) would overflow it.
            setWidth(m_MaxSize, (int) Math.min(Integer.MAX_VALUE, (long) getWidth(s) + getWidth(m_MaxSize)));
        }
     }

    /**
     * Returns the preferred totals plus insets, recomputed on every call.
     */
    public Dimension preferredLayoutSize(Container container) {
        checkContainer(container);
        calculateSizes(container);
        Insets insets = container.getInsets();
        return new Dimension(m_PreferredSize.width + insets.left + insets.right,
                             m_PreferredSize.height + insets.top + insets.bottom);
    }

    /**
     * Along the axis this is the sum of the children's minimum widths plus insets; across it, the
     * largest minimum height.
     */
    public Dimension minimumLayoutSize(Container container) {
        checkContainer(container);
        calculateSizes(container);
        Insets insets = container.getInsets();
        return new Dimension(m_MinSize.width + insets.left + insets.right,
                             m_MinSize.height + insets.top + insets.bottom);
    }

    /**
     * LayoutManager declares no such method, so containers don't reach it through the layout
     * manager interface and must call it directly.
     */
    public Dimension maximumSize(Container container) {
        checkContainer(container);
        calculateSizes(container);
        Insets insets = container.getInsets();
        return new Dimension(m_MaxSize.width + insets.left + insets.right,
                             m_MaxSize.height + insets.top + insets.bottom);
    }

// => private API

    private int getX(Point p) {
        // Here X and width mean the main axis, Y and height the cross axis. With Y_AXIS, getWidth
        // of a 100 x 30 size returns 30. The final return 0 is reached only when neither axis bit
        // is set.
        if ((m_Flags & X_AXIS) != 0) return p.x; else
        if ((m_Flags & Y_AXIS) != 0) return p.y; else
            return 0;
    }

    private void setX(Point p, int v) {
        // Each setter tests both bits separately; checkFlags and the default value ensure that at
        // least one is set.
        if ((m_Flags & X_AXIS) != 0) p.x = v;
        if ((m_Flags & Y_AXIS) != 0) p.y = v;
    }

    private int getY(Point p) {
        if ((m_Flags & X_AXIS) != 0) return p.y; else
        if ((m_Flags & Y_AXIS) != 0) return p.x; else
            return 0;
    }

    private void setY(Point p, int v) {
        if ((m_Flags & X_AXIS) != 0) p.y = v;
        if ((m_Flags & Y_AXIS) != 0) p.x = v;
    }

    private int getWidth(Dimension d) {
        if ((m_Flags & X_AXIS) != 0) return d.width; else
        if ((m_Flags & Y_AXIS) != 0) return d.height; else
            return 0;
    }

    private int getHeight(Dimension d) {
        if ((m_Flags & X_AXIS) != 0) return d.height; else
        if ((m_Flags & Y_AXIS) != 0) return d.width; else
            return 0;
    }

    private void setWidth(Dimension d, int x) {
        if ((m_Flags & X_AXIS) != 0) d.width = x;
        if ((m_Flags & Y_AXIS) != 0) d.height = x;
    }

    private void setHeight(Dimension d, int x) {
        if ((m_Flags & X_AXIS) != 0) d.height = x;
        if ((m_Flags & Y_AXIS) != 0) d.width = x;
    }

    /**
      * Return the y alignment float value from this component according to the
      * orientation of the box.
      */
    public double getAlignmentY(Component c) {
        // A row uses the component's vertical alignment and a column its horizontal one, as the
        // fraction of spare cross space placed before it.
        if ((m_Flags & X_AXIS) != 0) return c.getAlignmentY(); else
        if ((m_Flags & Y_AXIS) != 0) return c.getAlignmentX(); else
            return 0.0f;
    }

    /**
      * Increase components sizes to fill the container.
      */
    private void scaleUp(boolean[] ignore, int[] sizes, int[] maxs, int targetSize) {
        // Each pass grows every component still below its maximum by one common factor. Components
        // that reach their maximum drop out, so further passes give the remaining room to the
        // rest.
        while (true) {
            int scalable = 0, size = 0;
            // The smallest max/size ratio is the largest factor that takes no component past its
            // maximum; a size of 0 gives an infinite ratio and adds nothing to scalable.
            double scale = Double.MAX_VALUE;
            for (int i = 0; i < sizes.length; i++)
                if (!ignore[i]) {
                    size += sizes[i];
                    if (sizes[i] < maxs[i]) {
                        scalable += sizes[i];
                        scale = Math.min(scale, maxs[i] / (double)sizes[i]);
                     }
                 }

            // Nothing can grow, because every component is at its maximum or has size 0, so the
            // target may stay unmet.
            if (scalable == 0) return;

            // If the factor would overshoot, it is recomputed so that the growable part alone
            // fills the gap. Example: sizes 50 and 100 with maxima 100 and 150 and target 300 give
            // factor min(2.0, 1.5) = 1.5, projecting 225, so they become 75 and 150 and the next
            // pass grows only the first.
            if (scalable * scale + (size - scalable) > targetSize)
                scale = (targetSize - (size - scalable)) / (double)scalable;

            int adjustedSize = size;
            for (int i = 0; i < sizes.length; i++)
                if (!ignore[i]) {
                    int os = sizes[i];
                    int ns = os;
                    if (sizes[i] < maxs[i]) {
                        ns = (int)(scale * sizes[i]);
                        // Truncation can leave a small size unchanged; the +1 guarantees progress,
                        // so the loop ends.
                        if (os == ns) ns++;
                        if (ns > maxs[i]) ns = maxs[i];
                        // The running total must never pass the target, whatever the factor
                        // produced.
                        if (ns - os + adjustedSize > targetSize) ns = targetSize - adjustedSize + os;
                        sizes[i] = ns;
                     }

                    int ds = ns - os;
                    adjustedSize += ds;

                    // adjustedSize tracks every change, so the pass exits as soon as the target is
                    // met and leaves later components as they were.
                    if (adjustedSize >= targetSize) return;
                }
         }
     }

    /**
      * Decrease components sizes to fit the container.
      */
    private void scaleDown(boolean[] ignore, int[] sizes, int[] mins, int targetSize) {
        // Mirrors scaleUp for components above their minimum; the largest min/size ratio is the
        // mildest factor that takes no component below its minimum.
        while (true) {
            int scalable = 0, size = 0;
            double scale = -Double.MAX_VALUE;
            for (int i = 0; i < sizes.length; i++)
                if (!ignore[i]) {
                    size += sizes[i];
                    if (sizes[i] > mins[i]) {
                        scalable += sizes[i];
                        scale = Math.max(scale, mins[i] / (double)sizes[i]);
                     }
                 }

            if (scalable == 0) return;

            // Example: sizes 100 and 200 with minima 50 and 150 and target 240 give factor
            // max(0.5, 0.75) = 0.75, projecting 225, which is below the target. The factor becomes
            // 240 / 300 = 0.8, giving 80 and then 160, a total of exactly 240.
            if (scalable * scale + (size - scalable) < targetSize)
                scale = (targetSize - (size - scalable)) / (double)scalable;

            int adjustedSize = size;
            for (int i = 0; i < sizes.length; i++)
                if (!ignore[i]) {
                    int os = sizes[i];
                    int ns = os;
                    if (sizes[i] > mins[i]) {
                        ns = (int)(scale * sizes[i]);
                        // The -1 guarantees progress. The target check runs before the minimum
                        // check, so the minimum wins if the two conflict.
                        if (os == ns) ns--;
                        if (ns - os + adjustedSize < targetSize) ns = targetSize - adjustedSize + os;
                        if (ns < mins[i]) ns = mins[i];
                        sizes[i] = ns;
                     }

                    int ds = ns - os;
                    adjustedSize += ds;

                    if (adjustedSize <= targetSize) return;
                }
         }
     }

    /**
      * Look for glues and distribute the unused space among them.
      */
    private void fillWidths(boolean[] ignore, int[] sizes, int fillers, int totalFill) {
        // Each glue gets the integer share and the remainder stays unused: 10 pixels over 3 glues
        // gives 3, 3 and 3, leaving 1. layoutContainer calls this only when fillers > 0.
        int fill = totalFill / fillers;
        for (int i = 0; i < sizes.length; i++)
            if (!ignore[i]) {
                if (sizes[i] == 0) {
                    sizes[i] = Math.min(fill, totalFill);
                    totalFill -= sizes[i];
                 }
             }
     }

    /**
      * Compute component height based on flags and component and container size.
      */
    private int getCompReqHeight(Component c, Dimension reqSize) {
        // The cross size comes from the single sizing mode, is then capped at reqHeight by
        // CLIPPED, and is then held to the component's minimum and maximum. The minimum is applied
        // first, so the maximum wins a conflict.
        int h = 0;
        int minHeight = getHeight(c.getMinimumSize());
        int prefHeight = getHeight(c.getPreferredSize());
        int maxHeight = getHeight(c.getMaximumSize());
        // A maximum of exactly Short.MAX_VALUE is replaced by the preferred height, so such
        // components never grow past their preferred cross size; the glues made below therefore
        // get cross size 0.
        if (maxHeight == Short.MAX_VALUE /*32767*/) maxHeight = prefHeight;
        int reqHeight = getHeight(reqSize);

        if ((m_Flags & MINIMUM_HEIGHT) != 0) h = minHeight;
        if ((m_Flags & PREFERRED_HEIGHT) != 0) h = prefHeight;
        if ((m_Flags & MAXIMUM_HEIGHT) != 0) h = maxHeight;
        if ((m_Flags & CONTAINER_HEIGHT) != 0) h = reqHeight;
        // Example with PREFERRED | CLIPPED, preferred 30 and container 20: minimum 10 gives 20,
        // while minimum 25 gives 25, because the minimum is applied after clipping.
        if ((m_Flags & CLIPPED_HEIGHT) != 0) h = Math.min(reqHeight, h);

        h = Math.max(minHeight, h);
        h = Math.min(maxHeight, h);
        return h;
    }

    public void layoutContainer(Container container) {
        checkContainer(container);
        calculateSizes(container);

        Insets insets = container.getInsets();
        // This is the interior size left for the children, which is negative if the insets exceed
        // the container.
        Dimension reqSize = new Dimension(container.getWidth() - (insets.left + insets.right),
                                          container.getHeight() - (insets.top + insets.bottom));

        int n = container.getComponentCount();
        int fillers = 0;
        int[] widths = new int[n];
        int[] mins = new int[n];
        int[] maxs = new int[n];
        boolean[] ignore = new boolean[n];
        double[] scales = new double[n];
        int actualWidth = 0;

        for (int i = 0; i < n; i++) {
            Component c = container.getComponent(i);
            // Ignored slots keep 0 in every array and are skipped below, so they get no bounds.
            ignore[i] = (m_Flags & IGNORE_HIDDEN) != 0 && !c.isVisible();

            if (!ignore[i]) {
                mins[i] = getWidth(c.getMinimumSize());
                maxs[i] = getWidth(c.getMaximumSize());
                widths[i] = getWidth(c.getPreferredSize());
                actualWidth += widths[i];
                // A zero preferred main size marks a glue, e.g. createGlue, or a vertical strut
                // placed in a row.
                if (widths[i] == 0) fillers++;
             }
        }

        Point p = new Point(insets.left, insets.top);
        // Cross-axis start, saved before setX changes the main-axis coordinate.
        int y = getY(p);

        // Free main-axis space beyond the preferred total, which is negative when the container is
        // too small.
        int totalFill = getWidth(reqSize) - getWidth(m_PreferredSize);

        // With glues and free space, the glues take all of it and the other components keep their
        // preferred widths; otherwise the widths are scaled up or down.
        if (fillers > 0 && totalFill > 0) {
            // distribute free space among glues
            fillWidths(ignore, widths, fillers, totalFill);
         } else {
            int reqWidth = getWidth(reqSize);
            int prefWidth = getWidth(m_PreferredSize);
            if (reqWidth > prefWidth) {
                // resize larger
                int maxWidth = getWidth(m_MaxSize);
                scaleUp(ignore, widths, maxs, Math.min(reqWidth, maxWidth));
                // Even with every child at its maximum the row falls short, so the main-axis start
                // is set to half the leftover: 500 available and 400 maximum start it at 50.
                if (reqWidth > maxWidth) setX(p, (reqWidth - maxWidth) / 2);
             }
            if (reqWidth < prefWidth) {
                // resize smaller
                int minWidth = getWidth(m_MinSize);
                scaleDown(ignore, widths, mins, Math.max(reqWidth, minWidth));
                // The children can't shrink enough, so the start becomes half the negative
                // overflow and equal parts hang off both ends: 300 available and 340 minimum give
                // -20.
                if (reqWidth < minWidth) setX(p, (reqWidth - minWidth) / 2);
             }
         }

        for (int i = 0; i < n; i++)
            if (!ignore[i]) {
                Component c = container.getComponent(i);
                int h = getCompReqHeight(c, reqSize);
                // Alignment 0.5 with an interior height of 100 and h 40 places the child 30 past
                // the cross-axis start.
                setY(p, (int)(getAlignmentY(c) * (getHeight(reqSize) - h)) + y);
                Dimension d = new Dimension();
                setWidth(d, widths[i]);
                setHeight(d, h);
                resizeComponent(c, p, d);
                // Advances by the size the component actually got, which resizeComponent may have
                // clamped, so the next child starts flush after it.
                setX(p, getX(p) + getWidth(c.getSize()));
             }
     }

    /**
     * Clamps the requested size to the component's own maximum and then minimum, so the minimum
     * wins a conflict, and then sets the bounds; d is copied first, so the caller's Dimension is
     * left unchanged.
     */
    private void resizeComponent(Component c, Point p, Dimension d) {
        Dimension min = c.getMinimumSize();
        Dimension max = c.getMaximumSize();
        d = new Dimension(d);
        d.width = Math.max(Math.min(d.width, max.width), min.width);
        d.height = Math.max(Math.min(d.height, max.height), min.height);
        c.setBounds(p.x, p.y, d.width, d.height);
     }

    private static void dump(Component c) {
        System.out.println(c.getAlignmentX() + " " + c.getAlignmentY());
        System.out.println(c.getMinimumSize().toString());
        System.out.println(c.getPreferredSize().toString());
        System.out.println(c.getMaximumSize().toString());
     }

    /**
      * A Filler.
      * A filler object can be used in place of a GUI in a Box consisting of an horizontal or
      * vertical sequence of GUI component. The filler draws nothing.
      */
    static class Filler extends JComponent {}

    /**
     * The zero minimum lets the filler shrink away, and each one adds Short.MAX_VALUE to the
     * summed maximum in calculateSizes.
     */
    private static Filler createFiller(int w, int h) {
        Filler filler = new Filler();
        filler.setMinimumSize(new Dimension(0, 0));
        filler.setPreferredSize(new Dimension(w, h));
        filler.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        return filler;
     }

    /**
     * All three glue factories build the same 0 x 0 filler, so a glue takes free space along
     * whichever axis its box uses.
     */
    public static JComponent createGlue() {
        return createFiller(0, 0);
     }

    public static JComponent createHorizontalGlue() {
        return createFiller(0, 0);
     }

    public static JComponent createVerticalGlue() {
        return createFiller(0, 0);
     }

    /**
     * In a row the strut keeps main size w, and getCompReqHeight turns its Short.MAX_VALUE cross
     * maximum into its preferred 0.
     */
    public static JComponent createHorizontalStrut(int w) {
        Filler strut = new Filler();
        strut.setMinimumSize(new Dimension(w, 0));
        strut.setPreferredSize(new Dimension(w, 0));
        strut.setMaximumSize(new Dimension(w, Short.MAX_VALUE));
        return strut;
     }

    /**
     * In a row its preferred width is 0, so it counts as a glue there.
     */
    public static JComponent createVerticalStrut(int h) {
        Filler strut = new Filler();
        strut.setMinimumSize(new Dimension(0, h));
        strut.setPreferredSize(new Dimension(0, h));
        strut.setMaximumSize(new Dimension(Short.MAX_VALUE, 0));
        return strut;
     }

    /**
     * Minimum, preferred and maximum are equal, so neither scaling pass changes it; if w is 0 it
     * counts as a glue in a row.
     */
    public static JComponent createRigidArea(int w, int h) {
        Filler strut = new Filler();
        strut.setMinimumSize(new Dimension(w, h));
        strut.setPreferredSize(new Dimension(w, h));
        strut.setMaximumSize(new Dimension(w, h));
        return strut;
     }

    /**
     * Uses the same flags as the default constructor; the panel is non-opaque, so the parent's
     * background shows through.
     */
    public static JPanel createHorizontalBox() {
        JPanel box = new JPanel(new BetterBoxLayout(BetterBoxLayout.PREFERRED_HEIGHT |
            BetterBoxLayout.CLIPPED_HEIGHT |
            BetterBoxLayout.X_AXIS));
        box.setOpaque(false);
        return box;
     }

    /**
     * Like createHorizontalBox, but the children stack along Y_AXIS.
     */
    public static JPanel createVerticalBox() {
        JPanel box = new JPanel(new BetterBoxLayout(BetterBoxLayout.PREFERRED_HEIGHT |
            BetterBoxLayout.CLIPPED_HEIGHT |
            BetterBoxLayout.Y_AXIS));
        box.setOpaque(false);
        return box;
     }

// => Tests

    public static void test() {
        test1();
        test2();
     }

    public static void test1() {
        JFrame frame = new JFrame("Test1 BetterBoxLayout");
        JPanel panel = new JPanel(new BetterBoxLayout());
        frame.getContentPane().add(panel);

        JButton b1 = new JButton("Button 1");
        JButton b2 = new JButton("Button 2");
        JButton b3 = new JButton("Button 3");
        JButton b4 = new JButton("Button 4");
        panel.add(b1);
        panel.add(b2);
        panel.add(b3);
        panel.add(b4);
        // The default flags lack IGNORE_HIDDEN, so the hidden b2 still takes its place in the row
        // and in the preferred size.
        b2.setVisible(false);

        b1.setMinimumSize(new Dimension(75, 25));
        b1.setMaximumSize(new Dimension(100, 50));
        b2.setMinimumSize(new Dimension(50, 25));
        b2.setMaximumSize(new Dimension(300, 50));
        b3.setMinimumSize(new Dimension(50, 25));
        b3.setMaximumSize(new Dimension(200, 50));
        b4.setMinimumSize(new Dimension(50, 25));
        b4.setMaximumSize(new Dimension(250, 50));

        // The cross-axis alignments put b1 at the top, b3 at the bottom and b4 a quarter of the
        // way down.
        b1.setAlignmentY(0.0f);
        b2.setAlignmentY(0.5f);
        b3.setAlignmentY(1.00f);
        b4.setAlignmentY(0.25f);

        frame.pack();
        frame.setLocation(100, 200);
        frame.setVisible(true);
     }

    public static void test2() {
        JFrame frame = new JFrame("Test2 BetterBoxLayout");
        JPanel panel = new JPanel(new BetterBoxLayout());
        frame.getContentPane().add(panel);
        JButton b1 = new JButton("Button 1");
        JButton b2 = new JButton("Button 2");
        JButton b3 = new JButton("Button 3");
        JButton b4 = new JButton("Button 4");
        panel.add(b1);
        // The preferred main total is 100 + 20 + 100 + 0 + 100 + 0 + 100 = 420, so pack leaves the
        // glues at 0, and widening the frame gives each glue half of the extra, rounded down.
        panel.add(BetterBoxLayout.createHorizontalStrut(20));
        panel.add(b2);
        panel.add(BetterBoxLayout.createGlue());
        panel.add(b3);
        panel.add(BetterBoxLayout.createGlue());
        panel.add(b4);

        b1.setMinimumSize(new Dimension(75, 25));
        b1.setMaximumSize(new Dimension(100, 50));
        b2.setMinimumSize(new Dimension(50, 25));
        b2.setMaximumSize(new Dimension(300, 50));
        b3.setMinimumSize(new Dimension(50, 25));
        b3.setMaximumSize(new Dimension(200, 50));
        b4.setMinimumSize(new Dimension(50, 25));
        // b4 may grow to 200 tall, but PREFERRED | CLIPPED keeps its cross size at or below its
        // preferred 50 in getCompReqHeight.
        b4.setMaximumSize(new Dimension(250, 200));

        b1.setPreferredSize(new Dimension(100, 50));
        b2.setPreferredSize(new Dimension(100, 50));
        b3.setPreferredSize(new Dimension(100, 50));
        b4.setPreferredSize(new Dimension(100, 50));

        frame.pack();
        frame.setLocation(100, 100);
        frame.setVisible(true);
     }
}
