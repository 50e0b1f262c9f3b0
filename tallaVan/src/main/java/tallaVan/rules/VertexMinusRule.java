/*
 * Removes a vertex from a picked line. The vertex index comes from the pick point, and on a
 * committed pass that point is deleted and the document marked dirty. On a preview pass only the
 * index is recorded, and paint draws a marker icon at that vertex. Lines with fewer than two
 * points are rejected by clearing line, which also makes paint draw nothing.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.DocumentView;

import tallaVan.ArgTypes;
import tallaVan.ColoredImage;
import tallaVan.DraftRule;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;
import tallaVan.icons.Icons;

import java.awt.Graphics2D;

/**
 * Removes a vertex from a LineShape
 */
public class VertexMinusRule extends DraftRule {
    private RuleArgDetails details = new RuleArgDetails();
    private LineShape line;
    private int vertex;
    private int segment;
    private static ColoredImage icon =
            new ColoredImage(Icons.class.getResourceAsStream("vertexminus.gif"));

    @Override
    public void solve(boolean preview) {
        line = solver.getArgLine(ArgTypes.SHAPE, "pick line", details);
        solver.argsDone();

        if (line != null && line.getPointCount() >= 2) {
            // The index is taken from the pick point and is used both for removal and for placing
            // the marker in paint.
            vertex = line.getPointIndex(details.point);
            segment = line.getSegmentIndex(details.point);

            if (!preview) {
                line.removePoint(vertex);
                m_Document.markDirty(Application.I18N("TALLAVAN_REMOVE_VERTEX"));
            }
        } else {
            // Clearing the field keeps paint from marking a vertex on a rejected or missing line.
            line = null;
        }
    }

    @Override
    public void paint(Graphics2D g, DocumentView view) {
        if (line != null) {
            DocumentView.paintIcon(g, view, line.getPoint(vertex), icon.getImage(), -9, -9);
        }
    }
}
