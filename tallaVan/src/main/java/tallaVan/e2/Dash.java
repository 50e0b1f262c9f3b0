/*
 * Defines a dash end mark: its type name, its JSON form, and the closed three-point path it caches
 * in m_Arrow for a segment, using the length and half width held by Arrow.
 */
package tallaVan.e2;

import tallaVan.json.DraftDocumentWriter;

import java.awt.geom.GeneralPath;
import java.io.IOException;

//--------------------------------------------------------------------------
public class Dash extends Arrow
{

    //--------------------------------------------------------------------------
    // static data
    //--------------------------------------------------------------------------
    static final long serialVersionUID = 1;

    //--------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------
    @Override
    public String getType()
    {
        return "dash";
    }

    public Dash(double len, double hwidth)
    {
        super(len, hwidth);
    }

    @Override
    public void writeArrow(DraftDocumentWriter dw) throws IOException
    {
        dw.object();
        dw.key("type").value("dash");
        dw.key("vid").value(1.0);
        dw.key("length").value(m_Length);
        // Held as a half width but written as the full width.
        dw.key("width").value(m_HalfWidth * 2);
        dw.endObject();
    }

    @Override
    public final void cacheIt(double m_x, double m_y, double x, double y)
    {

        double dx = x - m_x;
        double dy = y - m_y;
        double d = Math.sqrt(dx * dx + dy * dy);
        // Zero-length segment: d stays 0, the direction becomes (0,0) and all three points fall on
        // (m_x, m_y).
        if (d != 0)
        {
            d = 1.d / d;
        }
        dx *= d;
        dy *= d;
        double nx = dx * m_Length;
        double ny = dy * m_Length;
        //Normal = {-dy,dx}*length
        double hx = -dy * m_Length;
        double hy = dx * m_Length;

        // Both offsets use m_Length. Example: from (0,0) to (10,0) with length 2 gives n = (2,0),
        // h = (0,2) and the points (2,0), (2,2), (-2,-2).
        GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
        p.moveTo((float) (m_x + nx), (float) (m_y + ny));
        p.lineTo((float) (m_x + nx + hx), (float) (m_y + ny + hy));
        p.lineTo((float) (m_x - nx - hx), (float) (m_y - ny - hy));
        p.closePath();
        m_Arrow = p;

    }

}
