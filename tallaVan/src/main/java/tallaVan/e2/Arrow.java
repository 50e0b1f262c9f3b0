/*
 * Holds an arrowhead's length and half width and builds its triangle. cacheIt puts the tip at the
 * first point and the base m_Length back along the direction toward the second point, then keeps
 * the result in the transient m_Arrow.
 */
package tallaVan.e2;

import jApp.Point2d;

import tallaVan.json.DraftDocumentWriter;

import java.awt.geom.GeneralPath;
import java.io.IOException;

public class Arrow {
	static final long serialVersionUID = 1L;

	public double m_HalfWidth;
	public double m_Length;

	transient GeneralPath m_Arrow;


	public String getType() {
		return "arrow";
	}

	public void validate(DraftShape owner) {
		owner.validate(m_HalfWidth);
		owner.validate(m_Length);
	}

	public void writeArrow(DraftDocumentWriter writer) throws IOException {
		writer.object();
		writer.key("type").value("arrow");
		writer.key("vid").value(1.0);
		writer.key("length").value(m_Length);
		writer.key("width").value(m_HalfWidth * 2); // write full width
		writer.endObject();
	}

	public Arrow(double length, double width) {
		m_HalfWidth = width / 2;
		m_Length = length;
	}

	protected final void cacheIt(Point2d start, Point2d end) {
		cacheIt(start.x, start.y, end.x, end.y);
	}

	public void cacheIt(double startX, double startY, double endX, double endY) {
		double ax = startX;
		double ay = startY;
		double vx = endX - ax;
		double vy = endY - ay;
		double f = Math.sqrt(vx * vx + vy * vy);
		// A zero-length direction leaves f at 0, collapsing the triangle onto the tip. For
		// example, tip (0,0), end (3,4), length 10 and half width 2 give corners (4.4, 9.2) and
		// (7.6, 6.8).
		if (f != 0.0d)
			f = 1.0d / f;
		vx = vx * f;
		vy = vy * f;
		double lx = vx * m_Length;
		double ly = vy * m_Length;
		double hx = -vy * m_HalfWidth;
		double hy = vx * m_HalfWidth;

		GeneralPath arrow = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
		arrow.moveTo((float) ax, (float) ay);
		arrow.lineTo((float) (ax + lx + hx), (float) (ay + ly + hy));
		arrow.lineTo((float) (ax + lx - hx), (float) (ay + ly - hy));
		arrow.closePath();
		m_Arrow = arrow;
	}

}
