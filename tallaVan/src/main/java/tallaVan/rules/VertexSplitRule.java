/*
 * Splits a picked line into two lines that share the vertex chosen from the pick point. Only
 * interior vertices qualify; choosing an endpoint clears line, so paint shows nothing. A preview
 * leaves the document unchanged and paint marks the vertex with an icon. A committed pass inserts
 * both halves after the original, removes it and marks the document dirty.
 */
package tallaVan.rules;

import jApp.DocumentView;

import tallaVan.ArgTypes;
import tallaVan.ColoredImage;
import tallaVan.DraftRule;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;
import tallaVan.icons.Icons;

import java.awt.Graphics2D;

/**
 * Splits a LineShape into two at a vertex
 */
public class VertexSplitRule extends DraftRule {
    private RuleArgDetails details = new RuleArgDetails();
    private LineShape line;
    private int vertex;
    private static ColoredImage icon =
            new ColoredImage(Icons.class.getResourceAsStream("vertexsplit.gif"));

    @Override
    public void solve(boolean preview) {
        line = solver.getArgLine(ArgTypes.SHAPE, "pick line", details);
        solver.argsDone();

        if (line != null) {
            vertex = line.getPointIndex(details.point);

            // An endpoint split would leave a single-point piece, so only vertices 1 through
            // count−2 qualify. Example: with 4 points, vertex 2 gives P0,P1,P2 and P2,P3.
            if (vertex > 0 && vertex < line.getPointCount() - 1) {
                if (!preview) {
                    LineShape line1 = new LineShape(line.getLineStyle());

                    for (int i = 0; i <= vertex; i++) {
                        line1.addPoint(line.getPoint(i));
                    }

                    m_Document.insertAfter(line1, line, null);

                    LineShape line2 = new LineShape(line.getLineStyle());

                    for (int i = vertex; i < line.getPointCount(); i++) {
                        line2.addPoint(line.getPoint(i));
                    }

                    m_Document.insertAfter(line2, line, null);
                    m_Document.remove(line);
                    m_Document.markDirty("Split At Vertex");
                }
            } else {
                // Clearing line on an endpoint pick makes paint skip the marker.
                line = null;
            }
        }
    }

    @Override
    public void paint(Graphics2D g, DocumentView view) {
        if (line != null) {
            DocumentView.paintIcon(g, view, line.getPoint(vertex), icon.getImage(), -9, -9);
        }
    }
}
