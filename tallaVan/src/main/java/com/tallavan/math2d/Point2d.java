/*
 * A 2D position, kept as its own type apart from Vector2d.
 */
package com.tallavan.math2d;

public class Point2d extends Tuple2d {

    public Point2d(double x, double y) {
        super(x, y);
    }

}
