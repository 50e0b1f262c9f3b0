/*
 * Prints a document into an A4-sized image and checks pixels at page positions in millimetres for
 * each print setup choice: plain placement, scaling, fitting to the page, printing the selection,
 * splitting over several pages, horizontal centring, colour against black and white, and a hidden
 * layer. Each case sets setup variables on the event thread, configures a new DraftPrinter from
 * the document's PrintSetupDialog and runs it as a progress dialog's task; inked, ink and blank
 * then sample the white image around a point.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;
import static tallaVan.TestSession.mm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import org.junit.jupiter.api.Test;

import jApp.ProgressDialog;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Unit;
import tallaVan.dialogs.PrintSetupDialog;
import tallaVan.e2.CircleShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;

/**
 * DraftPrinter, configured from the document's print setup as the print actions configure it,
 * printing into an image instead of a printer (1 pixel per point, an A4 page with 10 mm margins).
 */
class PrintRenderTest
{
    /**
     * Points per millimetre, about 2.835; with one image pixel per point it also turns page
     * millimetres into pixels.
     */
    private static final double MM = Unit.MM.convertFrom(1);

    @Test
    void printerDrawsThePageAndTheSelectionWithTheSetupsCropAndScaling() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        CircleShape circle = TestSession.onEventThread(() -> {
            rectangle(doc, 50, 50, 100, 80);
            CircleShape c = new CircleShape(doc.m_ObjectLine);
            c.set(mm(150, 200), mm(150, 210));
            doc.insertNewShape("circle", c);
            LineShape across = new LineShape(doc.m_ObjectLine);
            across.addPoint(mm(130, 195));
            across.addPoint(mm(170, 195));
            doc.insertNewShape("line", across);
            return c;
        });

        BufferedImage page = printPage(doc, 0);
        // At scale 1 the rectangle's left edge, at x = 50 mm in the drawing, is looked for 45 mm
        // across the page, and the point 70 mm across lies inside the rectangle, away from its
        // edges.
        assertTrue(inked(page, 45, 60));
        assertTrue(blank(page, 70, 60));

        setup(doc, "PRINT_SCALING", 2.0);
        page = printPage(doc, 0);
        assertTrue(inked(page, 90, 110));
        assertTrue(blank(page, 45, 60));

        setup(doc, "PRINT_CROP_MODE", (long) PrintSetupDialog.FIT_TO_PAGE);
        // The 210 by 297 mm area must fit the 190 by 277 mm imageable area; the width limits it,
        // fit = 190 / 210 ≈ 0.905, so the edge lands near (55.2, 64.3) mm.
        double fit = Math.min(190.0 / 210, 277.0 / 297);
        page = printPage(doc, 0);
        assertTrue(inked(page, 10 + 50 * fit, 10 + 60 * fit));
        assertTrue(blank(page, 90, 110));

        setup(doc, "PRINT_CROP_MODE", (long) PrintSetupDialog.CROP_TO_PAGE);
        setup(doc, "PRINT_SCALING", 1.0);
        BufferedImage selection = TestSession.onEventThread(() -> {
            // Only the circle is selected and the area given is its own extents, so the page holds
            // just that 20 mm square; the selection is cleared after printing.
            doc.getSelection().add(circle);
            BufferedImage image = print(doc, true, circle.getExtents(new Transform2d(), false), 0);
            doc.getSelection().clear();
            return image;
        });
        // The circle's centre falls at (10, 10) mm here, so a point 45° round its 10 mm radius is
        // near (17.07, 17.07); (10, 5) mm is where the line across the circle, 5 mm from its
        // centre, would be.
        assertTrue(inked(selection, 10 + 10 * Math.cos(Math.PI / 4), 10 + 10 * Math.sin(Math.PI / 4)));
        assertTrue(blank(selection, 10, 5));
    }

    @Test
    void printAllPagesSplitsTheScaledDrawingIntoPages() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> rectangle(doc, 50, 50, 100, 80));
        setup(doc, "PRINT_CROP_MODE", (long) PrintSetupDialog.PRINT_ALL_PAGES);
        setup(doc, "PRINT_SCALING", 3.0);
        DraftPrinter printer = TestSession.onEventThread(() -> configured(doc, false, doc.getPrintRectangle()));
        // At scale 3 the 210 by 297 mm area becomes 630 by 891 mm; ceil(630 / 190) = 4 columns and
        // ceil(891 / 277) = 4 rows give 16 pages.
        assertEquals(16, printer.getNumberOfPages(A4));
        BufferedImage first = printPage(doc, 0);
        BufferedImage second = printPage(doc, 1);
        assertTrue(inked(first, 135, 165));
        // Pages follow each other across by the 190 mm imageable width, so a point 3 * 95 = 285 mm
        // into the scaled drawing lands at 95 mm on the second page, where the first page's 135 mm
        // mark is empty.
        assertTrue(inked(second, 3 * 95 - 190, 165));
        assertTrue(blank(second, 135, 165));
        assertEquals(Printable.NO_SUCH_PAGE, TestSession.onEventThread(() ->
            printer.print(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics(), A4, 16)));

        setup(doc, "PRINT_CROP_MODE", (long) PrintSetupDialog.CROP_TO_PAGE);
        setup(doc, "PRINT_SCALING", 1.0);
        setup(doc, "PRINT_ALING_HORIZONTAL", (long) PrintSetupDialog.CENTER);
        // Centring moves the drawing by (210 - 200) / 2 = 5 mm, so the edge seen at 45 mm before
        // is now looked for at 50 mm.
        double shift = (A4.getWidth() / MM - 200) / 2;
        assertTrue(inked(printPage(doc, 0), 45 + shift, 60));
    }

    @Test
    void printedColoursFollowBlackAndWhiteAndHiddenLayersStayBlank() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        TestSession.onEventThread(() -> {
            doc.getCurrentLayer().setColor(Color.red);
            doc.getCurrentLayer().setUseColor(true);
            rectangle(doc, 50, 50, 100, 80);
            Layer layer = new Layer("HIDDEN", doc.getShapeSpace());
            LineShape line = new LineShape(doc.m_ObjectLine);
            line.addPoint(mm(20, 120));
            line.addPoint(mm(180, 120));
            doc.insertNewShape(null, layer, line, false, false);
            // The layer is hidden only after its line is added, and the page must then stay blank
            // at (100, 115) mm where that line would be.
            layer.setVisible(false);
            return null;
        });
        setup(doc, "PRINT_BLACKANDWHITE", Boolean.FALSE);
        BufferedImage coloured = printPage(doc, 0);
        assertEquals(Color.red, ink(coloured, 45, 60));
        assertTrue(blank(coloured, 100, 115));

        setup(doc, "PRINT_BLACKANDWHITE", Boolean.TRUE);
        assertEquals(Color.black, ink(printPage(doc, 0), 45, 60));
    }

    /**
     * Declared after MM because static fields initialize in textual order and a4 reads MM.
     */
    private static final PageFormat A4 = a4();

    private static PageFormat a4()
    {
        Paper paper = new Paper();
        paper.setSize(Unit.MM.convertFrom(210), Unit.MM.convertFrom(297));
        // Paper works in points; the margins leave an imageable area 190 mm wide and 277 mm high,
        // starting 10 mm in.
        paper.setImageableArea(10 * MM, 10 * MM, 190 * MM, 277 * MM);
        PageFormat format = new PageFormat();
        format.setPaper(paper);
        return format;
    }

    private static void setup(tallaVanDocument doc, String variable, Object value) throws Exception
    {
        TestSession.onEventThread(() -> {
            doc.getVariables().get(variable).setValue(value);
            return null;
        });
    }

    /** The page as the Print item prints it: the document's print rectangle with the setup. */
    private static BufferedImage printPage(tallaVanDocument doc, int page) throws Exception
    {
        return TestSession.onEventThread(() -> print(doc, false, doc.getPrintRectangle(), page));
    }

    private static DraftPrinter configured(tallaVanDocument doc, boolean selection, Rectangle2d area)
    {
        PrintSetupDialog setup = doc.m_PrintSetupDialog;
        DraftPrinter printer = new DraftPrinter();
        printer.configurePrinting(doc, selection, area, setup.getPrintScaling(), setup.getCropMode(), setup.getBlackAndWhite());
        return printer;
    }

    /**
     * Prints one page into a white image. As in Document.tryPrint, the printer runs as the task
     * of a progress dialog, which it reports to and which closes when the page is done.
     */
    private static BufferedImage print(tallaVanDocument doc, boolean selection, Rectangle2d area, int page) throws Exception
    {
        DraftPrinter printer = configured(doc, selection, area);
        // The image is the page in points rounded up; the white fill matters because ink and blank
        // treat any non-white pixel as printed.
        BufferedImage image = new BufferedImage((int) Math.ceil(A4.getWidth()), (int) Math.ceil(A4.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        // The task's return value or exception leaves the lambda through this one-element array;
        // it is read right after the dialog, so the task must have run by then, or the assertion
        // sees null.
        Object[] result = new Object[1];
        new ProgressDialog(doc.getActiveWindow(), 10, false, true, "Printing...", "", progress -> {
            printer.setProgressDialog(progress);
            try
            {
                result[0] = printer.print(g, A4, page);
            }
            catch (Exception e)
            {
                result[0] = e;
            }
        });
        g.dispose();
        assertEquals(Printable.PAGE_EXISTS, result[0]);
        return image;
    }

    private static LineShape rectangle(tallaVanDocument doc, double x1, double y1, double x2, double y2)
    {
        LineShape rect = new LineShape(doc.m_ObjectLine);
        rect.addPoint(mm(x1, y1));
        rect.addPoint(mm(x2, y1));
        rect.addPoint(mm(x2, y2));
        rect.addPoint(mm(x1, y2));
        rect.closePolyline();
        doc.insertNewShape("rectangle", rect);
        return rect;
    }


    private static int px(double mm)
    {
        return (int) Math.round(mm * MM);
    }

    /** Whether something is printed within a pixel of the point (mm on the page). */
    private static boolean inked(BufferedImage image, double x, double y)
    {
        return ink(image, x, y) != null;
    }

    /** The darkest colour printed within a pixel of the point (mm on the page), or null. */
    private static Color ink(BufferedImage image, double x, double y)
    {
        Color ink = null;
        // Scans the 3 by 3 pixels around the point and keeps the darkest by summed red, green and
        // blue, so a thin line one pixel off still counts.
        for (int i = px(x) - 1; i <= px(x) + 1; i++)
            for (int j = px(y) - 1; j <= px(y) + 1; j++)
            {
                Color c = new Color(image.getRGB(i, j));
                if (ink == null || c.getRed() + c.getGreen() + c.getBlue() < ink.getRed() + ink.getGreen() + ink.getBlue())
                    ink = c;
            }
        // Only an all-white neighbourhood gives null; any other darkest pixel, even a pale one,
        // counts as ink.
        return ink.equals(Color.white) ? null : ink;
    }

    /** Whether nothing is printed within three pixels of the point (mm on the page). */
    private static boolean blank(BufferedImage image, double x, double y)
    {
        // A 7 by 7 square, wider than ink looks at, so a line just beside the point still makes it
        // not blank.
        return clear(image, px(x), px(y), 3);
    }

    private static boolean clear(BufferedImage image, int x, int y, int r)
    {
        for (int i = x - r; i <= x + r; i++)
            for (int j = y - r; j <= y + r; j++)
                if (i >= 0 && j >= 0 && i < image.getWidth() && j < image.getHeight() && image.getRGB(i, j) != Color.white.getRGB())
                    return false;
        return true;
    }
}
