/*
 * Inserts a user-entered point into a picked line, just after the segment nearest the pick. Each
 * solve builds newLine from scratch, copying the original's points around the new one and carrying
 * over the closed flag. A preview keeps newLine and point so paint can draw the candidate line in
 * blue with a marker icon. A committed pass inserts the new line after the original, removes the
 * original and marks the document dirty.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.ColoredImage;
import tallaVan.DraftRule;
import tallaVan.RenderContext;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;
import tallaVan.icons.Icons;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Adds a vertex to a LineShape
 */
public class VertexPlusRule extends DraftRule {
    private RuleArgDetails details = new RuleArgDetails();
    private LineShape line;
    private LineShape newLine;
    private int vertex;
    private int segment;
    Point2d point;

    private static ColoredImage icon =
            new ColoredImage(Icons.class.getResourceAsStream("vertexplus.gif"));

    @Override
    public void solve(boolean preview) {
        line = solver.getArgLine(ArgTypes.SHAPE, "pick line", details);
        point = solver.getArgPoint2d("enter point");
        solver.argsDone();

        if (line != null && point != null) {
            vertex = line.getPointIndex(details.point);
            segment = line.getSegmentIndex(details.point);

            newLine = new LineShape(line.getLineStyle());

            // Example: points P0..P3 with segment 1 give P0, P1, the new point, P2, P3, so the new
            // point splits segment 1.
            for (int i = 0; i <= segment; i++) {
                newLine.addPoint(line.getPoint(i));
            }
            newLine.addPoint(point);
            for (int i = segment + 1; i < line.getPointCount(); i++) {
                newLine.addPoint(line.getPoint(i));
            }
            // The closed state is reapplied because the new line is built from the line style
            // alone.
            if (line.isClosedPath())
                newLine.closePolyline();
            if (!preview) {
                // The replacement is inserted before the original is removed, so it takes the
                // original's place in the document order.
                m_Document.insertAfter(newLine, line, null);
                m_Document.remove(line);
                m_Document.markDirty(Application.I18N("TALLAVAN_ADD_VERTEX"));
            }
        }
    }

    @Override
    public void paint(Graphics2D g, DocumentView view) {
        if (newLine != null && point != null) {
            DocumentView.paintIcon(g, view, point, icon.getImage(), -9, -9);
            newLine.paint2(g, new RenderContext(Color.blue, false, true, true, null, false));

        }
    }
}
