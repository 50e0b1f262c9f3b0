/*
 * Static helpers for 2D geometry: factory methods build new Point2d, Vector2d and Tuple2d values,
 * and the arithmetic keeps points and vectors apart by type. A point plus a vector gives a point,
 * and the difference of two points gives a vector. Every method returns a new object or a number
 * and only reads its inputs.
 */
package com.tallavan.math2d;

public class Math2d {
    public static Point2d point2d(double x, double y) {
        return new Point2d(x, y);
    }

    public static Point2d point2d(Point2d p) {
        return new Point2d(p.x, p.y);
    }

    public static Vector2d vector2d(Vector2d p) {
        return new Vector2d(p.x, p.y);
    }

    public static Vector2d vector2d(double x, double y) {
        return new Vector2d(x, y);
    }

    public static Tuple2d tuple2d(double x, double y) {
        return new Tuple2d(x, y);
    }

    public static Tuple2d vector2d(Tuple2d p) {
        return new Tuple2d(p.x, p.y);
    }

    public static Vector2d add(Vector2d a, Vector2d b) {
        return vector2d(a.x + b.x, a.y + b.y);
    }

    public static Point2d add(Point2d a, Vector2d b) {
        return point2d(a.x + b.x, a.y + b.y);
    }

    public static Point2d add(Vector2d b, Point2d a) {
        return point2d(b.x + a.x, b.y + a.y);
    }

    /**
     * Returns b minus a, the vector from a to b; for b=(4,6) and a=(1,2) the result is (3,4).
     */
    public static Vector2d sub(Point2d b, Point2d a) {
        return vector2d(b.x - a.x, b.y - a.y);
    }

    public static Vector2d scale(double a, Vector2d b) {
        return vector2d(a * b.x, a * b.y);
    }

    public static Vector2d cross(Vector2d a, Vector2d b) {
        return vector2d(a.x * b.x, a.y * b.y);
    }

    public static double dot(Vector2d a, Vector2d b) {
        return a.x * b.x + a.y * b.y;
    }

    /**
     * Gives the distance of r from the origin through lensqr; for (3,4), lensqr gives 25 and len
     * gives 5.
     */
    static public double len(Point2d r) {
        return Math.sqrt(lensqr(r));
    }

    static public double lensqr(Point2d r) {
        return r.x * r.x + r.y * r.y;
    }
}
