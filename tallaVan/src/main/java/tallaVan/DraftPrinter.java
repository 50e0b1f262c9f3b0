/*
 * Prints a drafting document page by page through the Java print callback. configurePrinting
 * stores the area, scale, crop mode and colour choice, and it must run before print or
 * getNumberOfPages because both read those fields. print checks the page count, sets a transform
 * for the requested page according to the crop mode, then paints the background images and each
 * visible layer. The page counts and the transform methods share the scaled rectangle derived from
 * the stored area and scale. After painting, print restores the original transform and calls
 * reconfigureAll on the application.
 */
package tallaVan;

import jApp.Application;
import jApp.DocumentPrinter;
import jApp.Rectangle2d;

import tallaVan.dialogs.PrintSetupDialog;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineStyle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Iterator;

public class DraftPrinter extends DocumentPrinter {

    /**
     * Subtracted from the scaled size before dividing by the imageable size, so content that runs
     * past a page edge by up to one unit adds no extra page. For example, width 1000.5 over
     * imageable width 500 gives ceil(999.5/500) = 2, not 3.
     */
    private final double RELAX = 1;

    private Rectangle2d m_PrintArea;

    private double m_Scaling;

    private boolean m_PrintSelection;

    private tallaVanDocument m_Document;

    /**
     * Compared with PrintSetupDialog constants in setTransformForPage, and with the literals 0 and
     * 2 in getNumberOfPages.
     */
    private int m_CropMode;

    /**
     * When true, every visible layer is painted in black, whatever colour the layer itself uses.
     */
    private boolean m_BlackAndWhite;

    public DraftPrinter() {
    }

    /**
     * 
     * @param printArea
     *            initial printArea
     * @param cropMode
     *            0 crop to page, 1 print all pages, 2 fit to page
     */
    public void configurePrinting(tallaVanDocument document, boolean printSelection, Rectangle2d printArea,
            double scaling, int cropMode, boolean blackAndWhite) {
        m_PrintArea = new Rectangle2d(printArea);
        m_Scaling = scaling;
        m_Document = document;
        m_CropMode = cropMode;
        m_PrintSelection = printSelection;
        m_BlackAndWhite = blackAndWhite;
    }

    /**
     * The result keeps the print area's origin as its first two arguments. The last two are that
     * origin plus the width and height multiplied by m_Scaling.
     */
    private Rectangle2d getScaledPrintRect(PageFormat pageFormat) {
        Rectangle2d rv = m_PrintArea;
        double scale = m_Scaling;
        return new Rectangle2d(rv.getX(), rv.getY(), rv.getX() + rv.getWidth() * scale, rv.getY() + rv.getHeight()
                * scale);
    }

    /**
     * Number of page columns: ceil((scaled width - RELAX) / imageable width).
     */
    private int getHorizontalPages(PageFormat pageFormat) {
        return (int) Math.ceil((getScaledPrintRect(pageFormat).getWidth() - RELAX) / pageFormat.getImageableWidth());
    }

    /**
     * Number of page rows, computed in the same way from the heights.
     */
    private int getVerticalPages(PageFormat pageFormat) {
        return (int) Math.ceil((getScaledPrintRect(pageFormat).getHeight() - RELAX) / pageFormat.getImageableHeight());
    }

    /**
     * Uses the smaller of the two ratios, so the whole area fits in both directions with its
     * aspect ratio kept. For example, an area of 1000x500 on 500x500 imageable gives min(0.5, 1) =
     * 0.5. This mode ignores m_Scaling and pageIndex. Because each g2.transform concatenates,
     * document points are first shifted so the area origin sits at zero, then scaled, then moved
     * to the imageable corner.
     */
    private void setTransformForPage_FIT_TO_PAGE_mode(Graphics2D g2, int pageIndex, PageFormat pageFormat) {
        double scale = Math.min(pageFormat.getImageableWidth() / m_PrintArea.getWidth(), pageFormat.getImageableHeight()
                / m_PrintArea.getHeight());

        g2.transform(AffineTransform.getTranslateInstance(pageFormat.getImageableX(), pageFormat.getImageableY()));
        g2.transform(AffineTransform.getScaleInstance(scale, scale));
        g2.transform(AffineTransform.getTranslateInstance(-m_PrintArea.getX(), -m_PrintArea.getY()));
    }

    /**
     * Aligns the whole scaled drawing against the span of all pages. It then shifts by one
     * imageable width per column and one imageable height per row, with column = pageIndex %
     * columns and row = pageIndex / columns. For example, with 3 columns, page 4 is column 1, row
     * 1.
     */
    private void setTransformForPage_PRINT_ALL_PAGES_mode(Graphics2D g2, int pageIndex, PageFormat pageFormat) {
        Rectangle2d printRect = getScaledPrintRect(pageFormat);

        double xTranslate = 0;
        double yTranslate = 0;
        // Span covered by all columns: for example, 2 columns with imageable width 500 and page
        // width 600 give 500*1 + 600 = 1100.
        double paintedWidth = pageFormat.getImageableWidth() * (getHorizontalPages(pageFormat) - 1)
                + pageFormat.getWidth();
        double paintedHeight = pageFormat.getImageableHeight() * (getVerticalPages(pageFormat) - 1)
                + pageFormat.getHeight();

        double width = printRect.getWidth();
        double height = printRect.getHeight();

        // Alignment codes are 0, 1 and 2. Any other value leaves the offset at 0.
        switch (m_Document.m_PrintSetupDialog.getHorizontalAligment()) {
        case 0: // left
            xTranslate = 0;
            break;
        case 1: // middle
            xTranslate = paintedWidth / 2 - width / 2;
            break;
        case 2: // right
            xTranslate = paintedWidth - width;
            break;
        }
        switch (m_Document.m_PrintSetupDialog.getVericalAligment()) {
        case 0: // up
            yTranslate = 0;
            break;
        case 1: // middle
            yTranslate = paintedHeight / 2 - height / 2;
            break;
        case 2: // down
            yTranslate = paintedHeight - height;
            break;
        }

        // The alignment offset comes first, then the page offset, then the scale and the origin
        // shift.
        g2
                .transform(AffineTransform.getTranslateInstance(xTranslate, yTranslate));
        xTranslate = pageFormat.getImageableWidth()
                * (pageIndex % getHorizontalPages(pageFormat));
        yTranslate = pageFormat.getImageableHeight()
                * (pageIndex / getHorizontalPages(pageFormat));

        g2.transform(AffineTransform.getTranslateInstance(-xTranslate,
                -yTranslate));

        g2.transform(AffineTransform.getScaleInstance(m_Scaling, m_Scaling));
        g2.transform(AffineTransform.getTranslateInstance(-printRect.getX(),
                -printRect.getY()));
    }

    /**
     * Same steps as the print-all mode, but the alignment is measured against a single page's full
     * size. For page index 0 both page offsets work out to zero.
     */
    private void setTransformForPage_CROP_TO_PAGE_mode(Graphics2D g2, int pageIndex, PageFormat pageFormat) {
        Rectangle2d printRect = getScaledPrintRect(pageFormat);

        double xTranslate = 0;
        double yTranslate = 0;
        double paintedWidth = pageFormat.getWidth();
        double paintedHeight = pageFormat.getHeight();

        double width = printRect.getWidth();
        double height = printRect.getHeight();

        switch (m_Document.m_PrintSetupDialog.getHorizontalAligment()) {
        case 0: // left
            xTranslate = 0;
            break;
        case 1: // middle
            xTranslate = paintedWidth / 2 - width / 2;
            break;
        case 2: // right
            xTranslate = paintedWidth - width;
            break;
        }
        switch (m_Document.m_PrintSetupDialog.getVericalAligment()) {
        case 0: // up
            yTranslate = 0;
            break;
        case 1: // middle
            yTranslate = paintedHeight / 2 - height / 2;
            break;
        case 2: // down
            yTranslate = paintedHeight - height;
            break;
        }

        g2
                .transform(AffineTransform.getTranslateInstance(xTranslate, yTranslate));
        xTranslate = pageFormat.getImageableWidth()
                * (pageIndex % getHorizontalPages(pageFormat));
        yTranslate = pageFormat.getImageableHeight()
                * (pageIndex / getHorizontalPages(pageFormat));        
        
        
        g2.transform(AffineTransform.getTranslateInstance(-xTranslate,
                -yTranslate));

        g2.transform(AffineTransform.getScaleInstance(m_Scaling, m_Scaling));
        g2.transform(AffineTransform.getTranslateInstance(-printRect.getX(),
                -printRect.getY()));
    }

    /**
     * A crop mode with no matching case leaves the transform untouched.
     */
    private void setTransformForPage(Graphics2D g2, int pageIndex, PageFormat pageFormat) {
        switch (m_CropMode) {
        case PrintSetupDialog.CROP_TO_PAGE: // crop to page
            setTransformForPage_CROP_TO_PAGE_mode(g2, pageIndex, pageFormat);
            break;
        case PrintSetupDialog.PRINT_ALL_PAGES: // print all pages
            setTransformForPage_PRINT_ALL_PAGES_mode(g2, pageIndex, pageFormat);
            break;
        case PrintSetupDialog.FIT_TO_PAGE: // fit to page
            setTransformForPage_FIT_TO_PAGE_mode(g2, pageIndex, pageFormat);
            break;
        }
    }

    /**
     * Returning NO_SUCH_PAGE for any index at or past getNumberOfPages is how the print system
     * learns where the job ends.
     */
    public int print(Graphics graphics, PageFormat format, int pageNumber) throws PrinterException {
        int x = getNumberOfPages(format);
        if (pageNumber >= x)
            return Printable.NO_SUCH_PAGE;

        // Switches off inverse colours and one-pixel line widths, then clears the shape caches,
        // all before any painting on this page.
        ColoredImage.setUseInverseColor(false, Color.BLACK, Color.WHITE);
        LineStyle.setOnepixelWidth(false);

        m_Document.getShapeSpace().clearAllCaches();

        m_ProgressDialog.setIndeterminate(true);
        // The note uses a 1-based page number; for example, index 0 of 3 pages shows "1 of 3".
        m_ProgressDialog.setNote(Application.I18N("TALLAVAN_NOW_PRINTING") + (pageNumber + 1) + " of " + x);

        Graphics2D g2 = (Graphics2D) graphics;
        // Saved so that the transforms concatenated by setTransformForPage can be undone once this
        // page is painted.
        AffineTransform origAt = g2.getTransform();

        setTransformForPage(g2, pageNumber, format);

        m_Document.paintBackGroundImages(g2);

        Iterator it = m_Document.getShapeSpace().getLayers().iterator();
        while (it.hasNext()) {
            Layer layer = (Layer) it.next();
            if (layer.isVisible()) {
                // The colour is null when the layer does not use its own colour; black-and-white
                // mode overrides it with black.
                Color color = (layer.getUseColor() ? layer.getColor() : null);
                if (m_BlackAndWhite)
                    color = Color.black;
                RenderContext context = new RenderContext(color, false, true, false, layer, true);
                // In selection mode, each selected shape is painted once for every visible layer,
                // each time with that layer's context.
                if (m_PrintSelection) {
                    Iterator it2 = m_Document.getSelection().listIterator();
                    while (it2.hasNext()) {
                        DraftShape draftShape = (DraftShape) it2.next();
                        draftShape.paint(g2, context, null);
                    }
                } else {
                    m_Document.getShapeSpace().getRootGroup().paint(g2, context, null);
                }
            }
        }

        g2.setTransform(origAt);
        ((tallaVanApplication) m_Document.getApplication()).reconfigureAll();

        return Printable.PAGE_EXISTS;
    }

    /**
     * Modes 0 and 2 give one page; any other mode gives rows times columns, for example 2 x 3 = 6.
     */
    public int getNumberOfPages(PageFormat pf) {
        switch (m_CropMode) {
        case 0: {
            return 1;
        }

        case 2: {
            return 1;
        }

        default: {
            return getVerticalPages(pf) * getHorizontalPages(pf);
        }
        }
    }
}
