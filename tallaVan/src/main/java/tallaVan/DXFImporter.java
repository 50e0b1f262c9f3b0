/*
 * Reads a DXF text file as pairs of lines, an integer group code followed by its value, and turns
 * its layers, line types, blocks and entities into drawing shapes in the current document.
 * inputDXFfile walks the sections in file order. Tables fill the layer, dash and LayerInfo caches,
 * BLOCKS builds named ShapeGroups, and each entity's groups are gathered into m_Values by
 * inputGroups and then taken out by getGroup. Every shape passes through addShape, which puts it
 * in the open block, the paper-space list or the model-space list. After the EOF group, addShapes
 * scales the line styles and maps each list through its viewport, the paper unit and the UCS into
 * the document with the undoer disabled. Tables must come before entities for layer colours,
 * frozen flags and dash patterns to apply, since those lookups happen while entities are read.
 */
package tallaVan;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.ProgressDialog;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.HatchedArea;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.SolidFill;
import tallaVan.e2.TextPrimitive;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Nothing here clears the caches, shape lists or block table between imports, so an instance
 * gathers state across calls to importFile.
 */
public class DXFImporter extends Porter {
    
    /**
     * Tags read from 999 comment groups: the colour tag is followed by three integers (red, green,
     * blue) and the width tag by one decimal number.
     */
    static final String COLOR_TAG = "JD#C:";
    static final String LINEWIDTH_TAG = "JD#W:";

    /**
     * Indexed by DXF colour number modulo 7, so 1 gives red, 7 wraps to black and 9 gives green.
     */
    static Color[] m_Colors = {
        Color.black, Color.red, Color.green,
        Color.blue, Color.cyan, Color.magenta, Color.yellow
    };
    /**
     * Indexed the same way as m_Colors, so the colour number also picks the default pen width;
     * colour 3 gives 0.5.
     */
    static Double[] m_Widths = {
        0.18, 0.25, 0.35, 0.5, 0.7, 1.0, 1.5
    };
    private tallaVanDocument m_Document;
    /**
     * The current group, set by nextGroup and tested by groupIs and expect before being consumed.
     */
    private int m_GroupCode;
    private String m_GroupValue;
    /**
     * Line counter and a rolling buffer of the most recent lines, printed by exit; m_LastLineCount
     * always equals the buffer size, capped at 101.
     */
    private int m_LineNo;
    private LinkedList<String> m_LastLines = new LinkedList();
    private int m_LastLineCount;
    /**
     * Groups of the entity being read, in file order; getGroup removes each one it returns.
     */
    private LinkedList<ValuePair> m_Values = new LinkedList();
    /**
     * Dash arrays keyed by linetype name; the value is null for a linetype with no dash elements.
     */
    private HashMap m_DashCache = new HashMap(1000, 1.1f);
    /**
     * Layers keyed by name, so every lookup of one name returns the same Layer object.
     */
    private HashMap m_LayerCache = new HashMap(1000, 1.1f);
    /**
     * Counts every group read and serves only as the progress value.
     */
    private int m_InGroup;
    /**
     * True while the current entity has group 67 set to 1; inputGroups resets it for each entity.
     */
    private boolean m_PSpace;
    private BufferedReader m_InputReader;
    /**
     * The POLYLINE being built from VERTEX entities until SEQEND adds it.
     */
    private LineShape m_Polyline;
    /**
     * Set by ATTRIB, or by INSERT with a nonzero group 66, and cleared by SEQEND, so that SEQEND
     * closes an attribute run rather than a polyline.
     */
    private boolean m_Attrib;
    /**
     * Non-null while a BLOCK is being read; addShape then routes shapes into this group instead of
     * the space lists.
     */
    private ShapeGroup m_OpenGroup;
    private HashMap m_Groups = new HashMap(1000, 1.1f);
    /**
     * Translation applied to every shape added while a block is open, moving the block's base
     * point to the origin.
     */
    private Transform2d m_GroupTransform;
    private Rectangle2d m_Extents;
    /**
     * Passed to getExtents so extents are measured in the shapes' own coordinates after addShapes
     * has moved them.
     */
    private Transform2d m_IdentityMatrix = new Transform2d();
    private Layer m_CurrentLayer;
    /**
     * Shapes and their line styles are kept per space, because each space is mapped through its
     * own viewport in addShapes.
     */
    private LinkedList<DraftShape> m_MSpaceShapes = new LinkedList();
    private Hashtable<String, LineStyle> m_MSpaceLineStyles = new Hashtable();
    private ViewPort m_MSpaceViewPort;
    private LinkedList<DraftShape> m_PSpaceShapes = new LinkedList();
    private Hashtable<String, LineStyle> m_PSpaceLineStyles = new Hashtable();
    private Hashtable<Layer, LayerInfo> m_LayerExtraInfo = new Hashtable();
    private ViewPort m_PSpaceViewPort;
    /**
     * Value of $LTSCALE from the HEADER; addShapes multiplies every dash length by it.
     */
    private double m_LineStyleScale = 1.0;
    /**
     * While true, addShape discards every shape; inputInsert sets it and inputSeqend clears it.
     */
    boolean m_Ignore;

    /**
     * Returns true only when Yes is chosen; closing the dialog yields a result other than
     * YES_OPTION, which counts as No.
     */
    private boolean confirm() {
        Object[] options = {"Yes", "No"};
        int result = JOptionPane.showOptionDialog(document.getActiveWindow(), "DXF-Import imports all entities from the\nselected file into the drawing.\nNo undo is available.\n\nPerform the import?\n", "DXF Import...", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        return result == JOptionPane.YES_OPTION;
    }

    /**
     * exit only reports and returns, so parsing goes on: a duplicate name replaces the earlier map
     * entry, and a nested BLOCK replaces m_OpenGroup.
     */
    private void defineBlock(String blockName, Point2d origin) {
        if (m_Groups.containsKey(blockName)) {
            exit("Double defination of BLOCK \"" + blockName + "\"");
        }
        if (m_OpenGroup != null) {
            exit("Nested BLOCK (missing ENDBLK)");
        }
        // Stores block contents relative to the block's base point; with origin (10,5), a point at
        // (12,5) is kept as (2,0).
        m_GroupTransform = ((Transform2d) Transform2d.getTranslateInstance(-origin.x, -origin.y));

        m_Groups.put(blockName, m_OpenGroup = new ShapeGroup());
    }

    /**
     * Clearing the open group sends later shapes back to the paper-space or model-space lists.
     */
    private void endBlock() {
        if (m_OpenGroup == null) {
            exit("ENDBLK without preceding BLOCK");
        }
        m_OpenGroup = null;
    }

    /**
     * A shape is kept unless m_Ignore is set or its layer has LayerInfo marked frozen; a shape
     * with no layer, or a layer missing from the LAYER table, always passes.
     */
    private void addShape(DraftShape nWshape) {
        Layer nWlayer = nWshape.getLayer();
        LayerInfo info;
        // info is assigned inside the condition and is only tested when the layer is non-null.
        if (!m_Ignore && (nWlayer == null || (info = m_LayerExtraInfo.get(nWlayer)) == null || !info.m_IsFrozen)) {
            if (m_OpenGroup != null) {
                // Shapes inside a block get the origin shift now, at definition time, so inserts
                // later only apply their own matrix.
                nWshape.transform(m_GroupTransform, null, true, true);
                m_OpenGroup.add(nWshape);
            } else if (m_PSpace) {
                m_PSpaceShapes.add(nWshape);
            } else {
                m_MSpaceShapes.add(nWshape);
            }
        }
    }

    /**
     * Inserts a clone of the block, so the same block can be inserted more than once. When a
     * layer is given, shapes on layer "0" move to that layer.
     */
    private void insertBlock(Layer layer, String blockName, Transform2d matrix) {
        DraftShape shape;
        if (!m_Groups.containsKey(blockName)) {
            exit("INSERT referencing an undefined BLOCK, \"" + blockName + "\"");
            // Nothing is inserted when the name is unknown, because there is no group to clone.
            return;
        }
        // The stored group stays untouched, so later inserts of the same name start from the
        // origin-relative geometry again.
        shape = (DraftShape) ((DraftShape) m_Groups.get(blockName)).clone();
        shape.transform(matrix, null, true, true);
        if (layer != null) {
            shape.changeLayer(getLayer("0"), layer);
        }
        addShape(shape);
    }

    /**
     * Does nothing when no progress dialog is attached.
     */
    private void setProgress(String string) {
        if (progress != null) {
            progress.setNote(string);
        }
    }

    private String strip(String line) {
        return line;
    }

    /**
     * Removes leading whitespace only: "  8" becomes "8", and an empty or all-blank line gives "".
     * Trailing blanks are kept, which Integer.parseInt rejects but Double.parseDouble accepts.
     */
    private String stripWhitespace(String line) {
        int i = 0;
        while (i < line.length()) {
            if (!Character.isWhitespace(line.charAt(i))) {
                break;
            }
            i++;
        }
        if (i < line.length()) {
            return line.substring(i);
        }
        return "";
    }

    /**
     * Prints the message and the buffered recent lines to standard output and then returns
     * normally; each caller goes on with a fallback value.
     */
    private void exit(String error) {
        System.out.println("Around line " + m_LineNo + " " + error);

        System.out.println("Last " + m_LastLineCount + " lines:");
        // Number of the oldest buffered line; with m_LineNo at 250 and 101 lines buffered, the
        // printout starts at 150.
        int lineNo = m_LineNo - (m_LastLineCount - 1);
        for (String o : m_LastLines) {
            System.out.println(lineNo + ": '" + o + "'");
            lineNo++;
        }
        System.out.println();
    }

    /**
     * Appends the line, dropping the oldest once more than 100 are held, and counts it.
     */
    private void addvanceLineNo(String line) {
        m_LastLines.add(line);
        if (m_LastLineCount > 100) {
            m_LastLines.removeFirst();
        } else {
            m_LastLineCount++;
        }
        m_LineNo++;
    }

    /**
     * Reads one code line and one value line into m_GroupCode and m_GroupValue. A truncated file
     * or an unparsable code throws RuntimeException. When ignoreComments is true it keeps reading
     * past 999 comment groups; inputGroups passes false so colour and width tags stay visible.
     */
    private void nextGroup(boolean ignoreComments) {
        while (true) {
            try {
                if (progress != null) {
                    // Progress advances once per group, matching the maximum of half the line
                    // count set by estimateFileSize.
                    progress.setProgress(m_InGroup++);
                }
                String line = m_InputReader.readLine();
                if (line == null) {
                    throw new RuntimeException("Unexpected end of file,\n after " + m_LineNo + " lines.");
                }
                addvanceLineNo(line);
                try {
                    m_GroupCode = Integer.parseInt(stripWhitespace(line));
                } catch (Exception e) {
                    throw new RuntimeException("Failed to parse group code around line " + m_LineNo + ".");
                }
                line = m_InputReader.readLine();
                if (line == null) {
                    throw new RuntimeException("Unexpected end of file,\n after " + m_LineNo + " lines.");
                }
                addvanceLineNo(line);
                m_GroupValue = line;
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
            if (!ignoreComments) {
                return;
            }
            if (m_GroupCode != 999) {
                return;
            }
        }
    }

    /**
     * Skips groups until the code matches, then also consumes the matching group; if the current
     * group already matches, only that one is consumed. Used with 70 to skip a table header
     * through its entry-count group.
     */
    private void expect(int groupCode) {
        while (m_GroupCode != groupCode) {
            nextGroup(true);
        }
        nextGroup(true);
    }

    /**
     * Always advances one group, even on mismatch, and returns whether the expected pair was
     * present.
     */
    private boolean expect(int groupCode, String groupValue) {
        boolean valid = true;
        if (m_GroupCode != groupCode || !m_GroupValue.equals(groupValue)) {
            exit("Expected group (" + groupCode + "," + groupValue + "), found (" + m_GroupCode + "," + m_GroupValue + ").");
            valid = false;
        }
        nextGroup(true);
        return valid;
    }

    /**
     * Consumes the group only on a match, so an if-else chain can test several values against the
     * same current group.
     */
    private boolean groupIs(int code, String value) {
        if (m_GroupCode == code && m_GroupValue.equals(value)) {
            nextGroup(true);
            return true;
        }
        return false;
    }

    /**
     * Collects every group up to the next code 0, which stays current as the start of the
     * following entity or end marker.
     */
    private void inputGroups() {
        m_Values.clear();
        m_PSpace = false;
        while (m_GroupCode != 0) {
            m_Values.addLast(new ValuePair(m_GroupCode, m_GroupValue));
            // A value of "1" in group 67 marks the entity as paper space; any other integer leaves
            // it in model space.
            if (m_GroupCode == 67
                    && Integer.parseInt(stripWhitespace(m_GroupValue)) == 1) {
                m_PSpace = true;
            }
            nextGroup(false);
        }
    }

    /**
     * Returns and removes the first matching group. Because of the removal, repeated calls for one
     * code yield successive values, which is how LWPOLYLINE reads each vertex. The scan stops
     * after a remaining group 10, so for a vertex without group 42 the search halts at the next
     * vertex's 10 and the default "0" is used. It also means a group placed after an unread 10
     * cannot be found, which is why points are read before later groups. With no default, a
     * missing group is reported and "" is returned.
     */
    private String getGroup(int code, String... defaultValue) {
        ListIterator it = m_Values.listIterator();
        while (it.hasNext()) {
            ValuePair p = (ValuePair) it.next();
            if (p.code == code) {
                it.remove();
                return p.value;
            }
            if (p.code == 10) {
                break;
            }
        }
        if (defaultValue.length < 1) {
            exit("Missing group (" + code + ")");
            return "";
        }
        return defaultValue[0];
    }

    /**
     * Scans every group without removing any and without stopping at group 10; returns null when
     * the code is absent.
     */
    private String peekGroup(int code) {
        ListIterator it = m_Values.listIterator();
        while (it.hasNext()) {
            ValuePair p = (ValuePair) it.next();
            if (p.code == code) {
                return p.value;
            }
        }
        return null;
    }

    /**
     * A missing group without a default yields "", which fails to parse, so it is reported twice
     * and 0 is returned.
     */
    private int getInt(int code, String... defaultValue) {
        String value = "";
        try {
            value = stripWhitespace(getGroup(code, defaultValue));
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            exit("Bad Integer Number Format: " + value);
        }
        return 0;
    }

    /**
     * Any parse failure is reported and 0.0 is returned.
     */
    private double getDouble(int code, String... defaultValue) {
        String value = "";
        try {
            value = stripWhitespace(getGroup(code, defaultValue));
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            exit("Bad Decimal Number Format: " + value);
        }
        return 0.0;
    }

    private double getLength(int code, String... defaultValue) {
        return getDouble(code, defaultValue);
    }

    /**
     * The degree value is converted through Unit.DEG; inputArc treats the result as radians by
     * adding 2π to it.
     */
    private double getAngle(int code, String... defaultValue) {
        return Unit.DEG.convertFrom(getDouble(code, defaultValue));
    }

    /**
     * The y coordinate comes from the code plus 10, so 10 pairs with 20 and 11 with 21. strings[0]
     * is the x default and strings[1] the y default.
     */
    private jApp.Point2d getPoint2d(int code, String... strings) {
        double x;
        double y;
        String[] newStrings = new String[0];
        if (strings.length > 0) {
            newStrings = new String[1];
            newStrings[0] = strings[0];
        }
        x = getDouble(code, newStrings);
        unit.convertFrom(x);
        newStrings = new String[0];
        if (strings.length > 1) {
            newStrings = new String[1];
            newStrings[0] = strings[1];
        }
        y = getDouble(code + 10, newStrings);

        unit.convertFrom(y);
        return new Point2d(x, y);
    }

    private String getString(int code, String... string) {
        return getGroup(code, string);
    }

    /**
     * Replaces U+FFFD and "%%c" with Ø, and deletes every "\A1;" and "{}".
     */
    private String getText(int code) {
        String text = getString(code);
        return text.replace("\ufffd", "\u00d8").replace("%%c", "\u00d8").replace("\\A1;", "").replace("{}", "");
    }

    /**
     * The dash count comes from group 73, and that many 49 groups are taken in turn as absolute
     * lengths; 73=2 with 49 values 0.5 and -0.25 gives {0.5, 0.25}. A count of 0 stores null.
     */
    private void inputLineStyle() {
        setProgress("Reading LTYPE");

        expect(0, "LTYPE");
        inputGroups();

        String styleName = getString(2);
        double[] dashes = null;
        int i1 = getInt(73);
        if (i1 > 0) {
            dashes = new double[i1];
            for (int i2 = 0; i2 < i1; i2++) {
                dashes[i2] = Math.abs(getLength(49));
            }
        }
        m_DashCache.put(styleName, dashes);
    }

    /**
     * The sign of group 62 sets visibility and its magnitude the colour number. For example, -3
     * gives a hidden layer, blue and useColor true; a missing 62 reads as 0, which gives black,
     * not visible and useColor false.
     */
    private void inputLayer() {
        setProgress("Reading LAYER");
        expect(0, "LAYER");
        inputGroups();

        int flags = getInt(62, "0");
        boolean visible = flags > 0;
        int colorNo = Math.abs(flags);

        Color color = m_Colors[(colorNo % m_Colors.length)];
        // A colour tag in a 999 group, such as the tag followed by "255 128 0", replaces the
        // indexed colour with that RGB value.
        String nameColorTag = getString(999, "");
        if (nameColorTag.startsWith(COLOR_TAG)) {
            String param = nameColorTag.substring(nameColorTag.indexOf(":") + 1);
            Scanner scanner = new Scanner(param);
            color = new Color(scanner.nextInt(), scanner.nextInt(), scanner.nextInt());
            scanner.close();
        }
        Layer layer = getLayer(getString(2));
        layer.setColor(color);
        layer.setVisible(visible);
        layer.setUseColor(colorNo > 0);

        LayerInfo info = new LayerInfo();
        info.m_LineStyleName = getString(6);
        // Bit 0 of group 70 marks the layer frozen, which addShape and inputInsert test later.
        info.m_IsFrozen = ((getInt(70, "0") & 0x1) != 0);
        info.m_ColorNo = colorNo;
        m_LayerExtraInfo.put(layer, info);
    }

    /**
     * expect(70) skips the table header; each entry starts with (0, "LAYER") and the loop ends by
     * consuming ENDTAB.
     */
    private void inputLayers() {
        setProgress("Reading LAYERs");
        expect(70);
        while (!groupIs(0, "ENDTAB")) {
            inputLayer();
        }
    }               

    private void inputLinestyles() {
        setProgress("Reading LSTYLEs");
        expect(70);
        while (!groupIs(0, "ENDTAB")) {
            inputLineStyle();
        }
    }

    /**
     * View entries are read and discarded, only to move past them.
     */
    private void inputViews() {
        setProgress("Reading VIEWs");
        expect(70);
        while (!groupIs(0, "ENDTAB")) {
            setProgress("Reading VIEW");
            expect(0, "VIEW");
            inputGroups();
        }
    }

    /**
     * Viewport table entries are read and discarded; the VIEWPORT entities handled by
     * inputViewPort are read separately.
     */
    private void inputVPorts() {
        setProgress("Reading VPORTs");
        expect(70);
        while (!groupIs(0, "ENDTAB")) {
            setProgress("Reading VPORT");
            expect(0, "VPORT");
            inputGroups();
        }
    }

    /**
     * Each variable starts with its name as the current value. inputVariable receives only the
     * first value group, and the remaining groups of multi-value variables, such as point
     * coordinates, are skipped up to the next 9 or 0 group.
     */
    private void inputHeader() {
        setProgress("Ignoring HEADER section");
        while (!groupIs(0, "ENDSEC")) {
            String variable = m_GroupValue;
            nextGroup(true);
            inputVariable(variable, m_GroupValue);
            nextGroup(true);
            while (m_GroupCode != 0 && m_GroupCode != 9) {
                nextGroup(true);
            }
        }
    }

    /**
     * Subclasses can override this to read more header variables; here only $LTSCALE is used, and
     * a value that is not a number throws NumberFormatException.
     */
    protected void inputVariable(String variable, String value) {
        if (variable.equals("$LTSCALE")) {
            m_LineStyleScale = Double.parseDouble(stripWhitespace(value));
        }
    }

    /**
     * When a TABLE has an unknown type, nothing matches, and the else branch then skips its groups
     * one by one until the next TABLE or ENDSEC.
     */
    private void inputTables() {
        setProgress("Reading TABLES section");
        while (!groupIs(0, "ENDSEC")) {
            if (groupIs(0, "TABLE")) {
                if (groupIs(2, "LAYER")) {
                    inputLayers();
                } else if (groupIs(2, "LTYPE")) {
                    inputLinestyles();
                } else if (groupIs(2, "VIEW")) {
                    inputViews();
                } else if (groupIs(2, "VPORT")) {
                    inputVPorts();
                }
            } else {
                nextGroup(true);
            }
        }
    }

    /**
     * The base point is read before the name, so a name group placed after group 10 stays
     * reachable in getGroup. Entities are read until ENDBLK, whose own groups are then consumed by
     * the second inputGroups call.
     */
    private void inputBlock() {
        setProgress("Reading BLOCK");
        inputGroups();

        Point2d origin = getPoint2d(10);

        String blockName = getString(2);

        int flags = getInt(70, "0");
        defineBlock(blockName, origin);
        while (!groupIs(0, "ENDBLK")) {
            inputEntity();
        }
        inputGroups();

        endBlock();
    }

    /**
     * If the current group is not a BLOCK, expect reports it but still advances one group, so the
     * loop cannot stall.
     */
    private void inputBlocks() {
        setProgress("Reading BLOCKS section");
        while (!groupIs(0, "ENDSEC")) {
            expect(0, "BLOCK");
            inputBlock();
        }
    }

    /**
     * Group 8 is required; when it is missing, the problem is reported and a layer named "" is
     * used.
     */
    private Layer getLayer() {
        return getLayer(getString(8));
    }

    /**
     * Looks in the cache, then in the document's shape space, and only then creates a new layer,
     * so names already in the drawing reuse its layers.
     */
    private Layer getLayer(String name) {
        Layer layer = (Layer) m_LayerCache.get(name);
        if (layer == null) {
            layer = document.getShapeSpace().getLayer(name);
            if (layer == null) {
                layer = new Layer(name, document.getShapeSpace());
            }
            m_LayerCache.put(layer.getName(), layer);
        }
        return layer;
    }

    /**
     * Styles are cached per linetype name plus color number, separately for paper space and model
     * space. A 999 group is consumed for the color tag and a second one for the width tag, so the
     * color tag has to come first. BYLAYER and color 256 fall back to the layer's LayerInfo when
     * the layer has one.
     */
    private LineStyle getLineStyle(Layer layer) {
        Color color = null;
        Double width = null;
        String nameColorTag = getString(999, "");
        if (nameColorTag.startsWith(COLOR_TAG)) {
            String param = nameColorTag.substring(nameColorTag.indexOf(":") + 1);
            Scanner scanner = new Scanner(param);
            color = new Color(scanner.nextInt(), scanner.nextInt(), scanner.nextInt());
            scanner.close();
        }
        String nameWidthTag = getString(999, "");
        if (nameWidthTag.startsWith(LINEWIDTH_TAG)) {
            String param = nameWidthTag.substring(nameWidthTag.indexOf(":") + 1);
            Scanner scanner = new Scanner(param);
            width = scanner.nextDouble();
            scanner.close();
        }
        String name = getString(6, "BYLAYER");
        LayerInfo info = m_LayerExtraInfo.get(layer);
        if (name.equals("BYLAYER") && info != null) {
            name = info.m_LineStyleName;
        }
        // For example, a missing 62 on a layer whose LAYER entry had colour 3 uses 3. The key
        // becomes the linetype name plus "3", the colour is blue and the width 0.5.
        int colorNo = getInt(62, "256");
        if (colorNo == 256 && info != null) {
            colorNo = info.m_ColorNo;
        }
        if (color == null) {
            // With no LayerInfo, a BYLAYER entity keeps colour 256, and 256 modulo 7 is 4, giving
            // cyan, width 0.7 and key "BYLAYER256".
            color = m_Colors[(colorNo % m_Colors.length)];
        }
        if (width == null) {
            width = m_Widths[(colorNo % m_Widths.length)];
        }
        String key = name + colorNo;
        LineStyle style = m_PSpace ? m_PSpaceLineStyles.get(key) : m_MSpaceLineStyles.get(key);
        if (style == null) {

            // Dashes come from the LTYPE table read earlier; an unknown name gives null.
            double[] dashes = (double[]) m_DashCache.get(name);
            style = new LineStyle(key, width.doubleValue(), dashes, color);

            if (m_PSpace) {
                m_PSpaceLineStyles.put(key, style);
            } else {
                m_MSpaceLineStyles.put(key, style);
            }
        }
        return style;
    }

    /**
     * The start point is read first, because group 11 is reached only after group 10 has been
     * removed from m_Values.
     */
    private void inputLine() {
        setProgress("Reading LINE");
        inputGroups();

        Point2d p1 = getPoint2d(10);

        Layer layer = getLayer();

        LineShape nWshape = new LineShape(getLineStyle(layer));

        nWshape.addPoint(p1);

        nWshape.addPoint(getPoint2d(11));

        nWshape.beInLayer(layer);

        addShape(nWshape);
    }

    /**
     * Despite its name, pCenter is the arc's first point. This builds the circle through pCenter,
     * pStart and pEnd using the circumcentre formula, with vectors taken from pCenter. For
     * example, with points (0,0), (1,1) and (2,0): VS=(1,1), VE=(2,0), m=-1, S2²=2 and E2²=4, so
     * x=1, y=0 and R=1.
     */
    private ArcShape arcThroughPoints(Layer layer, Point2d pCenter, Point2d pStart, Point2d pEnd, LineStyle style)
    {
        Point2d VS = pStart.substract(pCenter);
        Point2d VE = pEnd.substract(pCenter);
        // m is half the cross product of the two vectors, that is, the signed triangle area.
        double m = 0.5*(VS.x*VE.y - VE.x*VS.y);// m isn't zero 
        double S2 = (pStart.substract(pCenter)).length(); 
        double E2 = (pEnd.substract(pCenter)).length();      
        double x = pCenter.x + 1.0/(4.0*m)*(VE.y*S2*S2 - VS.y*E2*E2);
        double y = pCenter.y + 1.0/(4.0*m)*(VS.x*E2*E2 - VE.x*S2*S2);
        Point2d pNewCenter = new Point2d(x, y);

        double vx = x - pCenter.x;
        double vy = y - pCenter.y;
        double R = Math.sqrt(vx*vx + vy*vy);
        // The arc starts at the first point; its sweep must pass the middle point before reaching
        // the end.
        double startAngle = GeoMath.angle(pNewCenter, pCenter);
        double aSTARTangle = GeoMath.angle(pNewCenter, pStart);
        double aENDangle = GeoMath.angle(pNewCenter, pEnd);
        double sweepangleS = GeoMath.arcAngle(startAngle, aSTARTangle, false);
        double sweepangleE = GeoMath.arcAngle(startAngle, aENDangle, false);
        // If the end point lies beyond the middle point in the default direction, that sweep is
        // used; otherwise the arc goes the other way.
        double sweepangle = Math.abs(sweepangleS) < Math.abs(sweepangleE) ? sweepangleE : GeoMath.arcAngle(startAngle, aENDangle, true);
        ArcShape nWshape = new ArcShape(style);
        nWshape.beInLayer(layer);
        
        nWshape.set(pNewCenter, R, startAngle , sweepangle);
        return nWshape;
    }
    
    /**
     * A zero bulge marks a straight edge and adds no shape. Otherwise the arc's middle point is
     * taken off the chord midpoint along GeoMath.orthoVector of the half chord scaled by -bulge,
     * so the bulge's sign picks the side.
     */
    private boolean addBulge(Layer layer, LineStyle style, Point2d p0, Point2d p1, double bulge) {

        if (bulge == 0.0) {
            return false;
        }

        Point2d bv = p1.substract(p0).scale(0.5);
        Point2d ov = GeoMath.orthoVector(bv).scale(-bulge);
        Point2d pm = p0.add(bv).add(ov);

        ArcShape shape = arcThroughPoints(layer, p0, pm, p1, style);
        addShape(shape);
        return true;
    }

    /**
     * A straight polyline edge waiting to be chained with others.
     */
    private static class Segment {

        Point2d p0;
        Point2d p1;

        public Segment(Point2d p0, Point2d p1) {
            this.p0 = p0;
            this.p1 = p1;
        }
    }

    /**
     * Joins the segment when either of its ends equals either end of the line, using
     * Point2d.equals. For example, a line (0,0)-(1,0) and a segment (1,0)-(1,1) match at the end,
     * so (1,1) is appended.
     */
    private boolean extendLine(LineShape l, Segment s) {
        Point2d lp0 = l.getPoint(0);
        Point2d lp1 = l.getPoint(l.getPointCount() - 1);
        if (lp0.equals(s.p0)) {
            l.insertPoint(0, s.p1);
        } else if (lp0.equals(s.p1)) {
            l.insertPoint(0, s.p0);
        } else if (lp1.equals(s.p0)) {
            l.addPoint(s.p1);
        } else if (lp1.equals(s.p1)) {
            l.addPoint(s.p0);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Greedily chains straight edges into polylines: each pass takes the first free segment and
     * keeps joining matches until a full scan finds none.
     */
    private void assembleSegments(Layer layer, LinkedList<Segment> segments, LineStyle style) {
        while (!segments.isEmpty()) {
            Segment ls = segments.removeFirst();
            LineShape l = new LineShape(style);
            l.beInLayer(layer);
            l.addPoint(ls.p0);
            l.addPoint(ls.p1);
            boolean stillExtending;
            do {
                Iterator it = segments.iterator();
                stillExtending = false;
                while (it.hasNext()) {
                    Segment s = (Segment) it.next();
                    if (extendLine(l, s)) {
                        // The scan breaks right after removing the segment, because continuing the
                        // iterator after removing through the list would throw
                        // ConcurrentModificationException.
                        segments.remove(s);
                        stillExtending = true;
                        break;
                    }
                }
            } while (stillExtending);
            addShape(l);
        }
    }

    /**
     * A closed polyline has one more edge, from the last point back to the first. For 4 closed
     * points n is 5, so edges 0 to 3 are handled, and edge 3 wraps to point 0 through the modulo.
     * With 4 open points only edges 0 to 2 are handled.
     */
    private void handlePolyLine(Layer layer, LineStyle style, int pointCount, boolean closed, Vector pointList, Vector bulgeList) {
        boolean hasArc = false;
        int n = 0;

        if (closed) {
            n = pointCount + 1;
        } else {
            n = pointCount;
        }
        for (int i = 0; i < n - 1; i++) {
            // Each bulged edge is added at once as its own ArcShape; hasArc records whether any
            // was added.
            hasArc |= addBulge(layer, style, (Point2d) pointList.elementAt(i), (Point2d) pointList.elementAt((i + 1) % pointCount), ((Double) bulgeList.elementAt(i)).doubleValue());
        }

        // Without arcs, the vertices stay one polyline, and closing is left to closePolyline
        // instead of repeating the first point.
        if (!hasArc) {
            LineShape l = new LineShape(style);
            l.beInLayer(layer);
            for (int i = 0; i < pointCount; i++) {
                l.addPoint((Point2d) pointList.elementAt(i));
            }
            if (closed) {
                l.closePolyline();
            }
            addShape(l);
        } else {
            // With arcs present, the straight edges are chained separately, so the result is arcs
            // plus the fewest joined straight runs.
            LinkedList segments = new LinkedList();
            for (int i = 0; i < n - 1; i++) {
                boolean hasBulge = ((Double) bulgeList.elementAt(i)).doubleValue() != 0.0;
                if (!hasBulge) {
                    Point2d p0 = (Point2d) pointList.elementAt((i + 0) % pointCount);
                    Point2d p1 = (Point2d) pointList.elementAt((i + 1) % pointCount);
                    segments.add(new Segment(p0, p1));
                }
            }
            assembleSegments(layer, segments, style);
        }
    }

    /**
     * Group 70 is required and its bit 0 means closed. Group 90 gives the vertex count, and each
     * vertex takes the next 10/20 pair and an optional 42 bulge, which defaults to 0.
     */
    private void inputLWPolyLine() {
        setProgress("Reading LWPOLYLINE");
        inputGroups();

        Layer layer = getLayer();
        LineStyle style = getLineStyle(layer);

        int flags = getInt(70);

        int pointCount = getInt(90);

        Vector pointList = new Vector();

        Vector bulgeList = new Vector();
        for (int i = 0; i < pointCount; i++) {
            Point2d p = getPoint2d(10);

            pointList.add(p);

            double bulge = getDouble(42, "0");

            bulgeList.add(Double.valueOf(bulge));
        }
        handlePolyLine(layer, style, pointCount, (flags & 0x1) != 0, pointList, bulgeList);
    }

    /**
     * Starts a polyline that VERTEX entities fill and SEQEND adds. If one is still open, it is
     * reported, and following vertices go on into the older one.
     */
    private void inputPolyLine() {
        setProgress("Reading POLYLINE");
        inputGroups();
        if (m_Polyline != null) {
            exit("Previous POLYLINE did not closed SEQEND");
        } else {
            Layer layer = getLayer();

            m_Polyline = new LineShape(getLineStyle(layer));

            Point2d p = getPoint2d(10);
            boolean closed = (getInt(70, "0") & 0x1) != 0;
            if (closed) {
                m_Polyline.closePolyline();
            }
            m_Polyline.beInLayer(layer);
        }
    }

    /**
     * A VERTEX with no open POLYLINE is reported and dropped.
     */
    private void inputVertex() {
        setProgress("Reading VERTEX");
        inputGroups();
        if (m_Polyline == null) {
            exit("VERTEX without polyline");
        } else {
            m_Polyline.addPoint(getPoint2d(10));
        }
    }

    /**
     * Flags the attribute run so the following SEQEND ends it instead of adding a polyline; the
     * attribute itself is read and added as a TEXT.
     */
    private void inputAttrib() {
        m_Attrib = true;
        inputText();
    }

    /**
     * m_Ignore is cleared before the shape is added, so a polyline closed by this SEQEND is kept
     * even after a frozen INSERT. When an attribute run is open, only that run ends and any
     * pending polyline stays open.
     */
    private void inputSeqend() {
        m_Ignore = false;
        setProgress("Reading SEQEND");
        inputGroups();
        if (m_Attrib) {
            m_Attrib = false;
        } else if (m_Polyline == null) {
            exit("SEQEND without a preceding POLYLINE or ATTRIB");
        } else {
            addShape(m_Polyline);
            m_Polyline = null;
        }
    }

    /**
     * Attribute definitions are read and discarded.
     */
    private void inputAttdef() {
        inputGroups();
    }

    /**
     * Takes the paper centre from 10/20, the paper height from 41, the model view centre from
     * 12/22, the model height from 45 and the rotation from 51. Status 1 stores the paper-space
     * viewport and any other status the model-space viewport; a later viewport replaces an earlier
     * one of the same kind.
     */
    private void inputViewPort() {
        setProgress("Reading VIEWPORT");
        inputGroups();

        ViewPort viewport = new ViewPort(getPoint2d(10), getDouble(41), getPoint2d(12), getDouble(45), getDouble(51));

        int status = getInt(69);

        if (status == 1) {
            m_PSpaceViewPort = viewport;
        } else {
            m_MSpaceViewPort = viewport;
        }
    }

    /**
     * getString removes each printed group, so calling this before an entity's getters leaves them
     * with defaults.
     */
    private void debugDumpVieportStuff(String debugPrefix) {
        System.out.println(debugPrefix);
        System.out.println("group 2 " + getString(2, "?"));

        System.out.println("group 5 " + getString(5, "?"));
        for (int k = 10; k <= 19; k++) {
            System.out.println("group " + k + " " + getString(k, "?") + " , " + getString(k + 10, "?"));
        }
        System.out.println("group 40 " + getString(40, "?"));
        System.out.println("group 41 " + getString(41, "?"));
        System.out.println("group 42 " + getString(42, "?"));
        System.out.println("group 43 " + getString(43, "?"));
        System.out.println("group 44 " + getString(44, "?"));
        System.out.println("group 45 " + getString(45, "?"));
        System.out.println("group 50 " + getString(50, "?"));
        System.out.println("group 51 " + getString(51, "?"));

        System.out.println("group 67 " + getString(67, "?"));
        System.out.println("group 68 " + getString(68, "?"));
        System.out.println("group 69 " + getString(69, "?"));
        System.out.println("");
    }

    /**
     * Corners come from groups 10 to 13, and the outline visits them in the order 1, 2, 4, 3.
     */
    private void inputSolid() {
        setProgress("Reading SOLID");
        inputGroups();

        Point2d p1 = getPoint2d(10);

        Point2d p2 = getPoint2d(11);

        Point2d p3 = getPoint2d(12);

        Point2d p4 = getPoint2d(13);

        Layer layer = getLayer();

        int i1 = getInt(62, "0");
        // A missing 62 (read as 0) or a value of 255 or more uses the layer colour; otherwise the
        // colour is taken modulo 7, so 9 gives green.
        Color color = i1 <= 0 || i1 >= 255 ? layer.getColor() : m_Colors[(i1 % m_Colors.length)];

        GeneralPath path = new GeneralPath();

        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) p2.x, (float) p2.y);
        // a triangular SOLID repeats its third corner as the fourth
        if (!p4.equals(p3)) {
            path.lineTo((float) p4.x, (float) p4.y);
        }
        path.lineTo((float) p3.x, (float) p3.y);

        path.closePath();

        HatchedArea shape = new HatchedArea(new SolidFill("", color), path);

        shape.beInLayer(layer);

        addShape(shape);
    }

    /**
     * HATCH and 3DFACE entities are read and discarded.
     */
    private void inputHatch() {
        setProgress("Reading HATCH");
        inputGroups();
    }

    private void import3DFace() {
        setProgress("Reading 3DFACE");
        inputGroups();
    }

    /**
     * The circle is defined by its centre and the point one radius along +x.
     */
    private void inputCircle() {
        setProgress("Reading CIRCLE");
        inputGroups();

        Point2d center = getPoint2d(10);

        Layer layer = getLayer();
        
        CircleShape circle = new CircleShape(getLineStyle(layer));

        double radius = getLength(40);
        circle.set(center, new Point2d(center.x+radius, center.y));

        circle.beInLayer(layer);

        addShape(circle);
    }

    /**
     * Angles from 50 and 51 run counterclockwise. For a start of 350° and an end of 10°, the end
     * is below the start, so 2π is added and the sweep becomes 20°.
     */
    private void inputArc() {
        setProgress("Reading ARC");
        inputGroups();

        Point2d center = getPoint2d(10);

        Layer layer = getLayer();

        ArcShape arc = new ArcShape(getLineStyle(layer));

        double radius = getLength(40);

        double startAngle = getAngle(50);
        double endAngle = getAngle(51);
        if (endAngle < startAngle) {
            endAngle += 2 * Math.PI;
        }
        arc.set(center, radius, startAngle, endAngle - startAngle);

        arc.beInLayer(layer);
        addShape(arc);
    }

    /**
     * The text is built at the origin in 12-point Helvetica, scaled to the height in group 40,
     * rotated, and then moved into place. Bits 0x2 and 0x4 of group 71 mirror x and y. The y scale
     * is negated unless 0x4 is set. An alignment point from 11/21 is read only when group 72 or 73
     * is nonzero.
     */
    private void inputText() {
        setProgress("Reading TEXT");
        inputGroups();

        Point2d insertionPoint = getPoint2d(10);

        Point2d alignPoint = null;

        String text = getText(1);

        double sx = getLength(40) / Unit.POINT.convertFrom(12.0) * 1.4;
        double sy = sx;

        double angle = getAngle(50, "0.0");

        int flags = getInt(71, "0");

        int hAlignment = getInt(72, "0");
        int vAlignment = getInt(73, "0");

        if (hAlignment > 0 || vAlignment > 0) {
            alignPoint = getPoint2d(11);
        }

        TextPrimitive textShape = new TextPrimitive(new Point2d(0.0, 0.0));

        textShape.insertString(text, "Helvetica", 12);
        Point2d translation = alignPoint != null ? alignPoint : insertionPoint;

        jApp.Transform2d matrix = new Transform2d();
        // The scale is concatenated first and the rotation second, so glyphs are sized before they
        // are turned.
        matrix.preConcatenate(Transform2d.getScaleInstance(sx * ((flags & 0x2) == 0 ? 1 : -1), -sy * ((flags & 0x4) == 0 ? 1 : -1)));

        matrix.preConcatenate(Transform2d.getRotateInstance(angle));

        textShape.transform(matrix, null, true, true);

        switch (vAlignment) {
            case 0:
                textShape.setVerticalAnchoring(1);
                break;
            case 1:
                textShape.setVerticalAnchoring(6);
                break;
            case 2:
                textShape.setVerticalAnchoring(3);
                break;
            case 3:
                textShape.setVerticalAnchoring(0);
        }

        switch (hAlignment) {
            case 0:
                textShape.setHorizontalAnchoring(0);
                break;
            case 1:
                textShape.setHorizontalAnchoring(1);
                break;
            case 2:
                textShape.setHorizontalAnchoring(2);
                break;
            case 4:
                textShape.setVerticalAnchoring(3);
                textShape.setHorizontalAnchoring(1);
                break;
            // Fit mode stretches the width to the distance between the two points and anchors at
            // the insertion point. For example, points (0,0) and (10,0) with a width of 5 give a
            // scale of 2.
            case 5:
                textShape.setVerticalAnchoring(1);
                textShape.setHorizontalAnchoring(0);
                double scale = 1.0;
                // A zero width keeps the scale at 1, which avoids dividing by zero.
                if (textShape.getWidth() > 0.0) {
                    scale = insertionPoint.distance(alignPoint) / textShape.getWidth();
                }
                textShape.transform((jApp.Transform2d) Transform2d.getScaleInstance(scale, 1.0), null, true, true);
                translation = insertionPoint;
        }

        textShape.transform((jApp.Transform2d) Transform2d.getTranslateInstance(translation.x, translation.y), null, true, true);

        Layer layer = getLayer();
        textShape.beInLayer(layer);

        int i1 = getInt(62, "0");
        Color color = i1 <= 0 || i1 >= 255 ? layer.getColor() : m_Colors[(i1 % m_Colors.length)];

        addShape(textShape);
    }

    /**
     * Unlike TEXT, alignPoint is never set here, so the text is always placed at the insertion
     * point. Group 71 is required.
     */
    private void inputMText() {
        setProgress("Reading MTEXT");
        inputGroups();

        Point2d insertionPoint = getPoint2d(10);

        Point2d alignPoint = null;

        String text = getText(1);

        double sx = getLength(40) / Unit.POINT.convertFrom(12.0) * 1.4;
        double sy = sx;

        double angle = getAngle(50, "0.0");

        TextPrimitive textShape = new TextPrimitive(new Point2d(0.0, 0.0));

        textShape.insertString(text, "Helvetica", 12);
        Point2d translation = alignPoint != null ? alignPoint : insertionPoint;

        jApp.Transform2d matrix = new Transform2d();
        matrix.preConcatenate(Transform2d.getScaleInstance(sx, -sy));

        matrix.preConcatenate(Transform2d.getRotateInstance(angle));

        textShape.transform(matrix, null, true, true);

        textShape.transform((jApp.Transform2d) Transform2d.getTranslateInstance(translation.x, translation.y), null, true, true);

        int alignMode = getInt(71);
        // Values 1 to 9 run row by row: horizontal anchoring cycles 0, 1, 2 and vertical anchoring
        // steps 0, 3, 5 every three values.
        switch (alignMode) {
            case 1:
                textShape.setHorizontalAnchoring(0);
                textShape.setVerticalAnchoring(0);
                break;
            case 2:
                textShape.setHorizontalAnchoring(1);
                textShape.setVerticalAnchoring(0);
                break;
            case 3:
                textShape.setHorizontalAnchoring(2);
                textShape.setVerticalAnchoring(0);
                break;
            case 4:
                textShape.setHorizontalAnchoring(0);
                textShape.setVerticalAnchoring(3);
                break;
            case 5:
                textShape.setHorizontalAnchoring(1);
                textShape.setVerticalAnchoring(3);
                break;
            case 6:
                textShape.setHorizontalAnchoring(2);
                textShape.setVerticalAnchoring(3);
                break;
            case 7:
                textShape.setHorizontalAnchoring(0);
                textShape.setVerticalAnchoring(5);
                break;
            case 8:
                textShape.setHorizontalAnchoring(1);
                textShape.setVerticalAnchoring(5);
                break;
            case 9:
                textShape.setHorizontalAnchoring(2);
                textShape.setVerticalAnchoring(5);
        }

        Layer layer = getLayer();
        textShape.beInLayer(layer);

        int i1 = getInt(62, "0");
        Color color = i1 <= 0 || i1 >= 255 ? layer.getColor() : m_Colors[(i1 % m_Colors.length)];

        addShape(textShape);
    }

    /**
     * Reads and drops an entity's groups, showing its type in the progress note.
     */
    private void inputIgnore(String entityType) {
        setProgress("Reading " + entityType);
        inputGroups();
    }

    /**
     * Adds a reference mark at the point from 10/20.
     */
    private void inputPoint() {
        setProgress("Reading POINT");
        inputGroups();

        ReferenceMark x = new ReferenceMark(getPoint2d(10), false);

        x.beInLayer(getLayer());

        addShape(x);
    }

    /**
     * Inserts the dimension's block from group 2 with an identity matrix. An empty layer name
     * gives null, which leaves the block's layer-0 shapes on layer 0.
     */
    private void inputDimension() {
        setProgress("Input DIMENSION");
        inputGroups();

        Point2d insert = getPoint2d(10);

        String blockName = "";

        Transform2d matrix = new Transform2d();

        blockName = getString(2);
        String layerName = getString(8, "");
        Layer layer = layerName.length() > 0 ? getLayer(layerName) : null;

        insertBlock(layer, blockName, matrix);
    }

    /**
     * The scale is applied first, then the rotation, then the translation. For example, with sx=2,
     * an angle of 90° and a position of (5,0), a block point (1,0) becomes (2,0), then (0,2), then
     * (5,2).
     */
    private void inputInsert() {
        setProgress("Reading INSERT");
        inputGroups();

        Point2d position = getPoint2d(10);

        double sx = getDouble(41, "1.0");
        double sy = getDouble(42, "1.0");
        double angle = getAngle(50, "0.0");

        Transform2d matrix = new Transform2d();
        matrix.preConcatenate(Transform2d.getScaleInstance(sx, sy));
        matrix.preConcatenate(Transform2d.getRotateInstance(angle));
        matrix.preConcatenate(Transform2d.getTranslateInstance(position.x, position.y));

        String layerName = getString(8, "");
        Layer layer = layerName.length() > 0 ? getLayer(layerName) : null;

        // A nonzero group 66 means ATTRIB entities and a SEQEND follow.
        if (getInt(66, "0") != 0) {
            m_Attrib = true;
        }
        String blockName = getString(2);

        // An INSERT with attributes on a frozen layer sets m_Ignore, which suppresses the
        // following shapes until SEQEND clears it. A layer without a LAYER table entry is not
        // frozen.
        boolean frozen = layer != null && m_LayerExtraInfo.get(layer) != null && m_LayerExtraInfo.get(layer).m_IsFrozen;
        m_Ignore = frozen && m_Attrib;
        if (frozen) {
            return;
        }
        insertBlock(layer, blockName, matrix);
    }

    /**
     * groupIs consumes the entity's 0 group, so each reader begins with inputGroups at its first
     * attribute group.
     */
    private void inputEntity() {
        if (groupIs(0, "LINE")) {
            inputLine();
        } else if (groupIs(0, "ATTRIB")) {
            inputAttrib();
        } else if (groupIs(0, "ATTDEF")) {
            inputAttdef();
        } else if (groupIs(0, "VIEWPORT")) {
            inputViewPort();
        } else if (groupIs(0, "SOLID")) {
            inputSolid();
        } else if (groupIs(0, "HATCH")) {
            inputHatch();
        } else if (groupIs(0, "3DFACE")) {
            import3DFace();
        } else if (groupIs(0, "POLYLINE")) {
            inputPolyLine();
        } else if (groupIs(0, "VERTEX")) {
            inputVertex();
        } else if (groupIs(0, "SEQEND")) {
            inputSeqend();
        } else if (groupIs(0, "LWPOLYLINE")) {
            inputLWPolyLine();
        } else if (groupIs(0, "CIRCLE")) {
            inputCircle();
        } else if (groupIs(0, "ARC")) {
            inputArc();
        } else if (groupIs(0, "TEXT")) {
            inputText();
        } else if (groupIs(0, "INSERT")) {
            inputInsert();
        } else if (groupIs(0, "POINT")) {
            inputPoint();
        } else if (groupIs(0, "MTEXT")) {
            inputMText();
        } else if (groupIs(0, "DIMENSION")) {
            inputDimension();
        } else {
            // An unknown type is reported, its 0 group is skipped, and its remaining groups are
            // swallowed, so parsing resumes at the next entity.
            exit("Unsupported ENTITY type (" + m_GroupCode + " " + m_GroupValue + ")");
            nextGroup(true);
            inputGroups();
        }
    }

    /**
     * Reads entities until the ENDSEC group, which groupIs consumes.
     */
    private void inputEntities() {
        while (!groupIs(0, "ENDSEC")) {
            inputEntity();
        }
    }

    /**
     * Counts lines in a separate pass and sets the progress maximum to half that count, since each
     * group spans two lines and nextGroup advances once per group.
     */
    public void estimateFileSize(File file) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        int i = 0;
        setProgress("Estimating file size...");
        if (progress != null) {
            progress.setIndeterminate(true);
        }
        while (br.readLine() != null) {
            i++;
        }
        if (progress != null) {
            progress.setIndeterminate(false);
        }
        if (progress != null) {
            progress.setMaxProgres(i / 2);
        }
        br.close();
    }

    /**
     * Each style's dash lengths are multiplied by LTSCALE, the viewport scale and the paper-unit
     * factor, and its width by the last two. For example, with a paper height of 200, a model
     * height of 1000, LTSCALE 2 and a factor of 1, a dash of 10 becomes 4 and a width of 0.5
     * becomes 0.1.
     */
    public void addShapes(Collection<LineStyle> lineStyles, LinkedList<DraftShape> shapeList, ViewPort viewPort) {
        double unitScale = ucs.getPaperUnit().convertFrom(1.0);

        Transform2d matrix = viewPort != null ? viewPort.getTransform() : new Transform2d();
        double viewportScale = viewPort != null ? viewPort.getScale() : 1.0;
        for (LineStyle lineStyle : lineStyles) {
            double[] dashes = lineStyle.getDashes();
            double scale = m_LineStyleScale * viewportScale*unitScale;
            if (dashes != null) {

                for (int k = 0; k < dashes.length; k++) {
                    // The dash array from getDashes is scaled in place before resetStyle receives
                    // it.
                    dashes[k] *= scale;
                }
            }
            lineStyle.resetStyle(lineStyle.getName(), lineStyle.getWidth() * viewportScale*unitScale, dashes, lineStyle.getColor());
        }

        if (progress != null) {
            progress.setMaxProgres(shapeList.size());
        }
        // Shapes go through the viewport transform first, then the unit scale, then the
        // UCS-to-world transform.
        matrix.preConcatenate(Transform2d.getScaleInstance(unitScale, unitScale));
        matrix.preConcatenate(ucs.getToWCSTransform());

        int progres = 0;
        for (DraftShape shape : shapeList) {
            setProgress("Inserting " + shape.getName());
            if (progress != null) {
                progress.setProgress(progres++);
            }
            shape.transform(matrix, null, true, true);
            shape.beInSpace(document.getShapeSpace(), shape.getLayer());
            document.getShapeSpace().getActiveGroup().quickAdd(shape, false);
            // m_Extents grows with each shape and later sets the document size in inputDXFfile.
            m_Extents = shape.getExtents(m_IdentityMatrix, false).union(m_Extents);
        }
    }

    public void inputDXFfile(File dxfFile) {
        try {
            estimateFileSize(dxfFile);
            m_InputReader = new BufferedReader(new InputStreamReader(new FileInputStream(dxfFile)));
            // Loads the first group before the loop; every section reader leaves the next unread
            // group current.
            nextGroup(true);
            while (!(m_GroupCode == 0 && m_GroupValue.equals("EOF"))) {
                if (groupIs(0, "SECTION")) {
                    if (groupIs(2, "HEADER")) {
                        inputHeader();
                    } else if (groupIs(2, "TABLES")) {
                        inputTables();
                    } else if (groupIs(2, "BLOCKS")) {
                        inputBlocks();
                    } else if (groupIs(2, "ENTITIES")) {
                       inputEntities();
                    } else {
                        nextGroup(true);
                    }
                } else {
                    nextGroup(true);
                }
            }

            document.getShapeSpace().disableUndoer(true);

            // With no viewports, only model space is added. With only a paper-space viewport, only
            // paper space is added. With only a model-space viewport, only model space is added.
            // With both, both are added.
            if (m_MSpaceViewPort != null || m_PSpaceViewPort == null) {
                setProgress("Inserting model space elements...");
                addShapes(m_MSpaceLineStyles.values(), m_MSpaceShapes, m_MSpaceViewPort);
            }

            if (m_PSpaceViewPort != null) {
                setProgress("Inserting paper space elements...");
                addShapes(m_PSpaceLineStyles.values(), m_PSpaceShapes, m_PSpaceViewPort);
            }
            document.getShapeSpace().disableUndoer(false);
        } catch (IOException e) {
            document.getShapeSpace().disableUndoer(false);
            m_Document.showErrorMessage(e.toString(), "DXF-Import");
        }
        document.getLineStylesVariable().fireChangeEvent();
        if (m_Extents != null) {
            document.m_DocumentSizeDialog.setDocumentSize(m_Extents);
        }
        document.causeRegen();
        document.markDirty();
    }

    /**
     * The task stores the dialog in the progress field, so setProgress and nextGroup report to it
     * during the import.
     */
    public void importFile(final File file) {
        new ProgressDialog(document.getActiveWindow(), 10, true, true, "Reading from DXF file...", "", new ProgressDialog.LongTask() {

            public void run(ProgressDialog progress) {
                DXFImporter.this.progress = progress;
                inputDXFfile(file);
            }
        });
        document.showInfoMessage("DXP-Input completed.", "DXF-Import");
    }

    /**
     * Asks for confirmation, then for a file filtered to .dxf; a cancelled chooser returns null
     * and nothing is imported.
     */
    public void importFile() {
        if (!confirm()) {
            return;
        }
        String[] extensions = {
            ".dxf"
        };
        File fileForReading = document.getApplication().getFileForReading(document.getActiveWindow(), "", "DXF-files", extensions);
        if (fileForReading != null) {
            importFile(fileForReading);
        }
    }

    /**
     * Keeps the typed document reference for showErrorMessage.
     */
    public DXFImporter(tallaVanDocument document) {
        super(document);
        m_Document = document;
    }

    /**
     * One group code and its raw value line.
     */
    private static final class ValuePair {

        private int code;
        private String value;

        public ValuePair(int code, String value) {
            this.code = code;
            this.value = value;
        }
    }

    /**
     * Maps model coordinates to paper coordinates. It moves the model view centre to the origin,
     * rotates, scales by paper height over model height, and then moves to the paper centre. For
     * example, with a model centre of (500,500), a model height of 1000, a paper centre of
     * (100,100) and a paper height of 200, the model point (1000,500) maps to (200,100).
     */
    private static class ViewPort {

        Point2d modelViewCenter;
        double modelHeight;
        Point2d paperViewCenter;
        double paperHeight;
        double rotation;

        public ViewPort(Point2d paperViewCenter, double paperHeight, Point2d modelViewCenter, double modelHeight, double rotation) {
            this.modelViewCenter = modelViewCenter;
            this.modelHeight = modelHeight;
            this.paperViewCenter = paperViewCenter;
            this.paperHeight = paperHeight;
            this.rotation = rotation;
        }

        public double getScale() {
            // A model height of 0 produces an infinite or NaN scale rather than an exception,
            // because the division is on doubles.
            return paperHeight / modelHeight;
        }

        public Transform2d getTransform() {
            Transform2d matrix = new Transform2d();

            matrix.preConcatenate(Transform2d.getTranslateInstance(-modelViewCenter.x, -modelViewCenter.y));
            matrix.preConcatenate(Transform2d.getRotateInstance(rotation));
            double scale = paperHeight / modelHeight;
            matrix.preConcatenate(Transform2d.getScaleInstance(scale, scale));
            matrix.preConcatenate(Transform2d.getTranslateInstance(paperViewCenter.x, paperViewCenter.y));
            return matrix;
        }
    }

    /**
     * LAYER table data that Layer itself does not hold: the frozen flag (used by addShape and
     * inputInsert), plus the linetype and colour number that getLineStyle uses for BYLAYER and
     * 256.
     */
    private static class LayerInfo {

        boolean m_IsFrozen;
        String m_LineStyleName;
        int m_ColorNo;
    }
}
