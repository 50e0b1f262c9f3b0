/*
 * A 2D displacement, kept as its own type apart from Point2d.
 */
package com.tallavan.math2d;

public class Vector2d extends Tuple2d {

    public Vector2d(double x, double y) {
        super(x, y);
    }
    
}
