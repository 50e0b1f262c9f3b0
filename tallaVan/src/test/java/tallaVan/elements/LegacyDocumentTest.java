/*
 * Builds a legacy binary drawing by hand and checks that opening it gives e2 shapes, styles,
 * grids, a coordinate system and a window state that carry the written values. writeLegacyDocument
 * fills tallaVan.elements objects through reflection, links them into a root group, then writes
 * the variables, the shape space and the page format through OldObjectOutputStream, which rewrites
 * each class descriptor under the legacy names. The Old classes set out the byte layouts through
 * their private writeObject methods. The test then opens the file as File > Open does, compares
 * each converted shape by type, geometry and layer, and closes both documents while another stays
 * open.
 */
package tallaVan.elements;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.jupiter.api.Test;

import jApp.DocumentWindow;
import jApp.Point2d;
import jApp.Transform2d;
import jApp.Unit;
import jApp.Variable;
import jApp.WindowState;
import tallaVan.DraftView;
import tallaVan.TestSession;
import tallaVan.tallaVanDocument;

/**
 * Opening a document in the legacy binary form: a stream laid out as Document.writeToStream wrote
 * it (variables, the document's object stream, the page format), holding tallaVan.elements objects
 * under the class names and stream layouts an old version used, converts to e2 shapes through
 * OldObjectStreamConverter.
 */
class LegacyDocumentTest
{
    @Test
    void legacyBinaryDocumentConvertsToE2Shapes() throws Exception
    {
        // The blank document only supplies a DocumentWindow whose bounds and view go into the
        // saved window state.
        tallaVanDocument blank = TestSession.newDocument();
        File file = new File(Files.createTempDirectory("tallaVan-legacy").toFile(), "old.jdwg");
        // Writing sets bounds on a Swing window, so it runs on the event thread.
        TestSession.onEventThread(() -> {
            writeLegacyDocument(file, blank.getWindows().getFirst());
            return null;
        });
        // ObjectOutputStream begins every stream with the magic 0xACED, so a first byte of 0xAC
        // shows the file starts directly with the object stream.
        assertEquals(0xAC, Files.readAllBytes(file.toPath())[0] & 0xFF);
        // Drops the messages gathered so far, such as those from the blank document, so the next
        // check sees only dialogs shown while opening.
        TestSession.takeMessages();

        tallaVanDocument doc = TestSession.openDocument(file, false);
        assertNotNull(doc);
        // A read failure is looked for as an answered dialog titled Read Failed, not as an
        // exception.
        assertFalse(TestSession.takeMessages().stream().anyMatch(m -> m.startsWith("Read Failed")));
        assertEquals(file, doc.getFile());

        tallaVan.e2.ShapeSpace space = doc.getShapeSpace();
        assertEquals("Old layer", doc.getCurrentLayer().getName());
        assertEquals(new Color(10, 20, 30), space.getLayer("Old layer").getColor());
        tallaVan.e2.LineStyle style = space.getLineStyle("Old line");
        // The width was written as 0.5 mm in world units and must come back unchanged; the dashes
        // keep their raw 5 and 2.
        assertEquals(Unit.MM.convertFrom(0.5), style.getWidth(), 1e-9);
        assertArrayEquals(new double[] { 5, 2 }, style.getDashes());
        // SELECTED_LINESTYLE decides the document's current line style.
        assertEquals("Old line", doc.getLineStyle().getName());

        List<Object> shapes = new ArrayList<Object>();
        for (Iterator<?> it = space.getRootGroup().iterator(); it.hasNext();)
            shapes.add(it.next());
        // The order follows the add call for the root group; OldHatchedArea and OldText come back
        // as HatchedArea and TextPrimitive because their descriptors carry those names.
        assertEquals(Arrays.asList("LineShape", "LineShape", "CircleShape", "ArcShape", "EllipseShape", "Spline", "ReferenceMark",
            "HatchedArea", "TextPrimitive", "ShapeGroup"), names(shapes));
        // Text and group also land on the layer, although their m_Layer was set directly and not
        // through shape.
        for (Object s : shapes)
            assertSame(space.getLayer("Old layer"), ((tallaVan.e2.DraftShape) s).getLayer());
        tallaVan.e2.LineShape line = (tallaVan.e2.LineShape) shapes.get(0);
        // The line written with separate m_Point1 and m_Point2 fields becomes a two-point e2 line
        // in raw world units.
        assertEquals(Arrays.asList(new Point2d(1, 2), new Point2d(30, 40)), Arrays.asList(line.getPoint(0), line.getPoint(1)));
        assertSame(style, line.getLineStyle());
        tallaVan.e2.LineShape polyline = (tallaVan.e2.LineShape) shapes.get(1);
        // Four points are written and the closure comes from m_IsClosed; the arrow is not
        // asserted.
        assertEquals(4, polyline.getPointCount());
        assertTrue(polyline.isClosedPath());
        assertEquals(new Point2d(100, 50), ((tallaVan.e2.CircleShape) shapes.get(2)).getCenter());
        assertEquals(12, ((tallaVan.e2.CircleShape) shapes.get(2)).getRadius(), 1e-9);
        assertEquals(20, ((tallaVan.e2.ArcShape) shapes.get(3)).getRadius(), 1e-9);
        assertEquals(new Point2d(60, 60), ((tallaVan.e2.EllipseShape) shapes.get(4)).getCenter());
        // Three segments of mixed type give three points.
        assertEquals(3, ((tallaVan.e2.Spline) shapes.get(5)).getPointCount());
        assertEquals(new Point2d(7, 8), ((tallaVan.e2.ReferenceMark) shapes.get(6)).getPoint());
        tallaVan.e2.DraftShape area = (tallaVan.e2.DraftShape) shapes.get(7);
        // Under an identity transform the rectangle at 200,200 sized 40 by 30 spans x 200 to 240
        // and y 200 to 230.
        jApp.Rectangle2d box = area.getExtents(new Transform2d(), false);
        assertEquals(Arrays.asList(200.0, 200.0, 240.0, 230.0), Arrays.asList(box.x1, box.y1, box.x2, box.y2));
        assertEquals("Old text", ((tallaVan.e2.TextPrimitive) shapes.get(8)).getText());
        // Only the circle and the reference mark are in the group.
        assertEquals(2, ((tallaVan.e2.ShapeGroup) shapes.get(9)).getShapes().size());

        LinkedList<?> grids = (LinkedList<?>) doc.getGridsVariable().getValue();
        // The expected order is the reverse of the written SNAP_GRIDS list.
        assertEquals(Arrays.asList("NONE", "Old grid"), Arrays.asList(((tallaVan.e2.Grid) grids.get(0)).getName(),
            ((tallaVan.e2.Grid) grids.get(1)).getName()));
        assertEquals("Old grid", doc.getGrid().getName());
        assertEquals(3, doc.getGrid().m_Spacing, 1e-9);
        tallaVan.e2.CoordinateSystem ucs = doc.getCoordinateSystem();
        assertEquals("Old CS", ucs.getName());
        assertEquals(new Point2d(0, 500), ucs.getOrigin());
        // Unit.INCH was written, and its name is a double quote.
        assertEquals("\"", ucs.getWorldUnit().getName());

        DocumentWindow window = doc.getWindows().getFirst();
        // The bounds set on the blank window before writing come back through XAPP_WINDOW_STATES;
        // the zoom of 2.5 is the ViewState's viewZoom, read from the DraftView found anywhere in
        // the window's component tree.
        assertEquals(new Rectangle(30, 40, 800, 600), window.getBounds());
        assertEquals(2.5, find(window, DraftView.class).getZoom(), 1e-9);
        for (tallaVanDocument d : new tallaVanDocument[] { doc, blank })
            TestSession.onEventThread(() -> {
                int open = 0;   // the last document is left open: closing it exits the program
                for (jApp.Document any : TestSession.application().getDocuments())
                    open++;
                // The && means tryCloseDocument is called only while more than one document is
                // open.
                return open > 1 && d.tryCloseDocument();
            });
    }

    /**
     * Writes the file as jApp.Document.writeToStream did: Variable.writeVariables, then the
     * document's own object stream (the shape space), then the page format.
     */
    private static void writeLegacyDocument(File file, DocumentWindow window) throws Exception
    {
        // Fields not reachable by name here are written through set, which searches the class and
        // its superclasses by reflection.
        LineStyle style = new LineStyle();
        style.m_Name = "Old line";
        set(style, "m_Width", Unit.MM.convertFrom(0.5));
        set(style, "m_Color", Color.black);
        set(style, "m_Dashes", new double[] { 5, 2 });
        Layer layer = new Layer();
        layer.m_Name = "Old layer";
        set(layer, "m_Color", new Color(10, 20, 30));

        LineShape line = shape(new LineShape(), style, layer);
        set(line, "m_Point1", new Point2d(1, 2));    // the oldest lines kept two points, not an array
        set(line, "m_Point2", new Point2d(30, 40));
        LineShape polyline = shape(new LineShape(), style, layer);
        set(polyline, "m_Points", new Point2d[] { new Point2d(0, 0), new Point2d(20, 0), new Point2d(20, 20), new Point2d(0, 20) });
        set(polyline, "m_IsClosed", true);
        // The arrow adds an ArrowedShape.Arrow object to the polyline's data; its conversion is
        // not asserted.
        polyline.m_Arrow1 = new ArrowedShape.Arrow(6, 2);
        CircleShape circle = shape(new CircleShape(), style, layer);
        set(circle, "m_Center", new Point2d(100, 50));
        set(circle, "m_Radius", 12.0);
        ArcShape arc = shape(new ArcShape(), style, layer);
        set(arc, "m_Center", new Point2d(50, 100));
        set(arc, "m_Radius", 20.0);
        set(arc, "m_ArcAngle", Math.PI / 2);
        EllipseShape ellipse = shape(new EllipseShape(), style, layer);
        set(ellipse, "m_Center", new Point2d(60, 60));
        set(ellipse, "m_RadiusA", new Point2d(20, 0));
        set(ellipse, "m_RadiusB", new Point2d(0, 10));
        Spline spline = shape(new Spline(), style, layer);
        set(spline, "m_Segments", new Segment[] { segment(0, 0, SegmentType.SPLINE_SEGMENT), segment(10, 20, SegmentType.CONTROL_POINT),
            segment(30, 0, SegmentType.LINEAR_SEGMENT) });
        ReferenceMark mark = shape(new ReferenceMark(), style, layer);
        set(mark, "m_Position", new Point2d(7, 8));
        // Path and pattern are transient, so they reach the stream only through
        // OldHatchedArea.writeObject.
        OldHatchedArea area = shape(new OldHatchedArea(), style, layer);
        area.m_Pattern = new SolidFill();
        area.m_Path = new GeneralPath(new Rectangle(200, 200, 40, 30));
        // OldText is a DraftShape rather than a PrimitiveShape, so shape cannot be used and no
        // line style is given.
        OldText text = new OldText();
        text.m_Layer = layer;
        text.m_Transformation = (Transform2d) Transform2d.getTranslateInstance(20, 300);
        text.m_Text.insertString(0, "Old text", null);
        // m_TextLength records the length of the text that follows the fields as RTF.
        text.m_TextLength = text.m_Text.getLength();
        ShapeGroup group = new ShapeGroup();
        group.m_Layer = layer;
        // The nested group gets one reference point at the origin, while the root gets an empty
        // array.
        group.m_ReferencePoints = new Point2d[] { new Point2d(0, 0) };
        CircleShape inner = shape(new CircleShape(), style, layer);
        set(inner, "m_Center", new Point2d(5, 5));
        set(inner, "m_Radius", 1.0);
        add(group, inner, shape(new ReferenceMark(), style, layer));
        ShapeGroup root = new ShapeGroup();
        root.m_ReferencePoints = new Point2d[0];
        add(root, line, polyline, circle, arc, ellipse, spline, mark, area, text, group);

        // m_KeyShape stays null, and the active group is the root itself.
        OldShapeSpace space = new OldShapeSpace();
        space.m_RootGroup = root;
        space.m_ActiveGroup = root;
        space.m_LineStyles.add(style);
        space.m_Layers.add(layer);

        Grid grid = new Grid();
        grid.m_Name = "Old grid";
        grid.m_Spacing = 3;
        Grid none = new Grid();   // an old NONE grid that is not first is moved to the front
        none.m_Name = "NONE";
        none.m_Visible = false;
        none.m_Spacing = 0;
        CoordinateSystem cs = new CoordinateSystem();
        set(cs, "m_Name", "Old CS");
        set(cs, "m_Origin", new Point2d(0, 500));
        set(cs, "m_WorldUnit", Unit.INCH);
        ViewState view = new ViewState();
        set(view, "viewCenter", new Point2d(100, 100));
        set(view, "viewZoom", 2.5);
        set(view, "isViewState", true);
        // The bounds are set before WindowState takes the window, and the test expects them back
        // on reopening.
        window.setBounds(30, 40, 800, 600);

        // CURRENT_LAYERNAME is left out: the default names no layer of this file
        Map<String, Variable> variables = new LinkedHashMap<String, Variable>();
        // LinkedHashMap keeps insertion order, so writeVariables receives the variables in the
        // order they are put here.
        variables.put("SNAP_GRIDS", new Variable(new LinkedList<Object>(Arrays.asList(grid, none))));
        variables.put("SNAP_TO_GRID", new Variable(grid));
        variables.put("USER_COORDINATE_SYSTEMS", new Variable(new LinkedList<Object>(Arrays.asList(cs))));
        variables.put("SELECTED_UCS", new Variable(cs));
        variables.put("SELECTED_LINESTYLE", new Variable(style));
        variables.put("XAPP_WINDOW_STATES", new Variable(new LinkedList<Object>(Arrays.asList(new WindowState(window, view)))));

        try (OldObjectOutputStream out = new OldObjectOutputStream(new FileOutputStream(file)))
        {
            Variable.writeVariables(out, variables);
            out.writeObject(space);
            double mm = Unit.MM.convertFrom(1);
            // A 210 by 297 mm page, 5 mm offsets, then 200 by 287 mm, which is the page less 5 mm
            // on each side, all in world units.
            for (double d : new double[] { 210 * mm, 297 * mm, 5 * mm, 5 * mm, 200 * mm, 287 * mm })
                out.writeDouble(d);
            out.writeInt(java.awt.print.PageFormat.PORTRAIT);
        }
    }

    /**
     * An object stream that writes class descriptors under the names an old version used: the
     * stand-ins below as the elements classes they stand for, and Point2d, Unit and Transform2d
     * in their former xApp package, as the document reader expects to find them.
     */
    private static final class OldObjectOutputStream extends ObjectOutputStream
    {
        /**
         * Maps each Old class to the class whose name and UID go into its descriptor; any other
         * class describes itself.
         */
        private static final Map<Class<?>, Class<?>> STAND_INS = Map.of(OldShapeSpace.class, ShapeSpace.class,
            OldHatchedArea.class, HatchedArea.class, OldText.class, TextPrimitive.class);

        OldObjectOutputStream(OutputStream out) throws IOException
        {
            super(out);
        }

        @Override
        protected void writeClassDescriptor(ObjectStreamClass desc) throws IOException
        {
            Class<?> type = STAND_INS.getOrDefault(desc.forClass(), desc.forClass());
            boolean isEnum = Enum.class.isAssignableFrom(type);
            writeUTF(old(type.getName()));
            // The UID comes from the named class, so the reading side compares against its own
            // class; enum descriptors always carry 0L, as Java serialization requires.
            writeLong(isEnum ? 0L : ObjectStreamClass.lookup(type).getSerialVersionUID());
            // These are ObjectStreamConstants' SC_SERIALIZABLE, SC_ENUM and SC_WRITE_METHOD; the
            // write-method flag is tested on the written class, since its writeObject produces the
            // data.
            writeByte(0x02 | (isEnum ? 0x10 : 0) | (hasWriteObject(desc.forClass()) ? 0x01 : 0));
            // The field list comes from the written class, so an Old class's fields are what the
            // reader is told of.
            writeShort(desc.getFields().length);
            for (ObjectStreamField f : desc.getFields())
            {
                writeByte(f.getTypeCode());
                writeUTF(f.getName());
                // Object fields also carry their JVM signature as a string object, such as
                // LjApp/Point2d;, which is why old handles signatures too.
                if (!f.isPrimitive())
                    writeObject(old(f.getTypeString()));
            }
        }

        private static String old(String name)
        {
            // For example jApp.Point2d becomes xApp.Point2d and LjApp/Point2d; becomes
            // LxApp/Point2d;, while other jApp classes keep their package.
            for (String c : new String[] { "Point2d", "Unit", "Transform2d" })
                name = name.replace("jApp." + c, "xApp." + c).replace("jApp/" + c + ";", "xApp/" + c + ";");
            return name;
        }

        private static boolean hasWriteObject(Class<?> type)
        {
            try
            {
                // Serialization calls only a private writeObject(ObjectOutputStream), so only that
                // kind sets the flag; arrays never do.
                return !type.isArray() && Modifier.isPrivate(type.getDeclaredMethod("writeObject", ObjectOutputStream.class).getModifiers());
            }
            catch (NoSuchMethodException e)
            {
                // Without such a method the class has default field data only.
                return false;
            }
        }
    }

    /**
     * Stands in for ShapeSpace as an old version wrote it: its fields, then the line styles, the
     * layers and one unused object (ShapeSpace.readObject reads them back in this order).
     */
    private static final class OldShapeSpace implements Serializable
    {
        /**
         * Default serialization matches these fields to ShapeSpace's by name and type, so each
         * name must match as written.
         */
        DraftShape m_KeyShape;
        ShapeGroup m_ActiveGroup;
        ShapeGroup m_RootGroup;
        LinkedList<LineStyle> m_LineStyles = new LinkedList<LineStyle>();
        LinkedList<Layer> m_Layers = new LinkedList<Layer>();
        int m_Version = 1;

        private void writeObject(ObjectOutputStream out) throws IOException
        {
            out.defaultWriteObject();
            out.writeObject(m_LineStyles);
            out.writeObject(m_Layers);
            out.writeObject(null);
        }
    }

    /**
     * Stands in for HatchedArea: the pattern, the winding rule, then each path segment as a 1,
     * its type and six floats, ended by a 0.
     */
    private static final class OldHatchedArea extends PrimitiveShape
    {
        /**
         * Being transient, neither field is in the default data; writeObject writes both by hand
         * and never calls defaultWriteObject.
         */
        transient GeneralPath m_Path;
        transient FillPattern m_Pattern;

        private void writeObject(ObjectOutputStream out) throws IOException
        {
            out.writeObject(m_Pattern);
            PathIterator it = m_Path.getPathIterator(null);
            out.writeInt(it.getWindingRule());
            // One six-float array is reused: currentSegment fills only as many coordinates as the
            // segment type needs, yet all six are written each time.
            for (float[] c = new float[6]; !it.isDone(); it.next())
            {
                out.writeInt(1);
                out.writeInt(it.currentSegment(c));
                for (float f : c)
                    out.writeFloat(f);
            }
            // The final 0 tells the reader that no segment follows.
            out.writeInt(0);
        }
    }

    /**
     * Stands in for TextPrimitive: its fields, then the text as RTF.
     */
    private static final class OldText extends DraftShape
    {
        int m_TextLength;
        Transform2d m_Transformation;
        Point2d m_Size = new Point2d();
        /**
         * The anchors start at TextPrimitive's CENTER and FIRST_BASELINE constants.
         */
        int m_Achor = TextPrimitive.CENTER;
        int m_VerticalAnchor = TextPrimitive.FIRST_BASELINE;
        transient DefaultStyledDocument m_Text = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());

        private void writeObject(ObjectOutputStream out) throws IOException
        {
            out.defaultWriteObject();
            try
            {
                // The RTF goes straight into the object stream after the default fields;
                // BadLocationException is wrapped because writeObject may throw only IOException.
                new RTFEditorKit().write(out, m_Text, 0, m_Text.getLength());
            }
            catch (BadLocationException e)
            {
                throw new IOException(e);
            }
        }
    }

    /**
     * Returns the same instance with its type kept, so a shape can be made and styled in one
     * expression.
     */
    private static <T extends PrimitiveShape> T shape(T shape, LineStyle style, Layer layer)
    {
        shape.m_LineStyle = style;
        shape.m_Layer = layer;
        return shape;
    }

    private static Segment segment(double x, double y, SegmentType type)
    {
        Segment s = new Segment();
        s.x = x;
        s.y = y;
        s.type = type;
        return s;
    }

    /**
     * Links the shapes into the group's list as ShapeList keeps them.
     */
    private static void add(ShapeGroup group, DraftShape... shapes) throws Exception
    {
        ShapeList list = group.m_Shapes;
        // ShapeList keeps a node m_Last at its end; inserting each node just before it appends the
        // shapes in call order, using m_Last.m_Prev as the current tail.
        ShapeList.ListNode last = (ShapeList.ListNode) field(ShapeList.class, "m_Last").get(list);
        for (DraftShape shape : shapes)
        {
            // ListNode is an inner class, so it must be created on this particular list.
            ShapeList.ListNode node = list.new ListNode();
            set(node, "m_Value", shape);
            node.m_Prev = last.m_Prev;
            node.m_Next = last;
            last.m_Prev.m_Next = node;
            last.m_Prev = node;
        }
        set(list, "m_Count", list.size() + shapes.length);
    }

    /**
     * Walks from the runtime class up through its superclasses, and the first field with the name
     * wins, so a subclass field hides a superclass one; a missing name fails the test.
     */
    private static void set(Object target, String name, Object value) throws Exception
    {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name))
                {
                    f.setAccessible(true);
                    f.set(target, value);
                    return;
                }
        fail("no field " + name);
    }

    /**
     * Looks only at fields declared in that exact class, not inherited ones.
     */
    private static Field field(Class<?> type, String name) throws Exception
    {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static List<String> names(List<Object> shapes)
    {
        List<String> names = new ArrayList<String>();
        for (Object s : shapes)
            names.add(s.getClass().getSimpleName());
        return names;
    }

    /**
     * Depth-first search through the children in order, returning the first match or null when the
     * tree holds none.
     */
    private static <T> T find(Container parent, Class<T> type)
    {
        for (Component c : parent.getComponents())
        {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container && find((Container) c, type) != null)
                return find((Container) c, type);
        }
        return null;
    }
}
