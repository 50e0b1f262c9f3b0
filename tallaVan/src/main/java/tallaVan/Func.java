/*
 * Static helpers for trigonometry with degree arguments, Point2d arithmetic, rectangle union and
 * angle wrapping.
 */
package tallaVan;

import jApp.Point2d;

import java.awt.geom.Rectangle2D;

/**
 * Variuos general helper functions
 */
public class Func {

    /**
     * sin with argument in degrees
     */
    public static double sind(double d) {
        return Math.sin(deg(d));
    }

    /**
     * cos with argument in degrees
     */
    public static double cosd(double d) {
        return Math.cos(deg(d));
    }

    /**
     * Converts degrees to radians; for example, 180 becomes π.
     */
    public static double deg(double d) {
        return d / 180 * Math.PI;
    }

    public static Point2d delta(Point2d s, Point2d e) {
        return new Point2d(e.x - s.x, e.y - s.y);
    }

    public static Point2d move(Point2d p, Point2d delta) {
        return new Point2d(p.x + delta.x, p.y + delta.y);
    }

    public static Point2d scale(Point2d p, double k) {
        return new Point2d(p.x * k, p.y * k);
    }

    /**
     * An empty rectangle is skipped so it cannot stretch the union toward its position. In that
     * case the other argument itself is returned.
     */
    public static Rectangle2D union(Rectangle2D rA, Rectangle2D rB) {
        if (rA.isEmpty())
            return rB;
        if (rB.isEmpty())
            return rA;
        return rA.createUnion(rB);
    }

    public static double sqr(double val) {
        return val * val;
    }

    /**
     * Wraps into the range -2π to 2π, with both ends kept as they are, not 0 to 2π. For example, 7
     * becomes about 0.717 and -7 about -0.717.
     */
    public static double modAngle(double a) {
        double a2pi = 2 * Math.PI;
        while (a > a2pi)
            a -= a2pi;
        while (a < -a2pi)
            a += a2pi;
        return a;
    }

}
