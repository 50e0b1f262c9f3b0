package com.tallavan.math2d;

/**
 * A pair of coordinates; the common base of Point2d and Vector2d.
 */
public class Tuple2d {

    /**
     * Public and mutable, so callers read and assign x and y directly.
     */
    public double x, y;

    public Tuple2d(double x, double y) {
        this.x = x;
        this.y = y;
    }

}
