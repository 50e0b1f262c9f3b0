/*
 * A 2D point or vector held as two public doubles, whose add, substract, scale and negate methods
 * each return a new Point2d and leave the receiver unchanged. It converts to and from
 * java.awt.geom Point2D, and equals compares both coordinates exactly.
 */
package jApp;

import java.awt.geom.Point2D;
import java.io.Serializable;

public final class Point2d implements Serializable  {
	static final long serialVersionUID =1L;	
	
	public double x,y;
	
	public Point2d negate(){
		return new Point2d(-x,-y);
	}
	
	public Point2d() {
	}
	public Point2d(double xpos,double ypos) {
		x=xpos;
		y=ypos;
	}	
	public Point2d(Point2D pos) {
		x=pos.getX();
		y=pos.getY();
	}
	public Point2d(Point2d pos) {
		x=pos.x;
		y=pos.y;
	}
	public Point2d add(Point2d pos) {
		return new Point2d(x+pos.x,y+pos.y);
	}
	public Point2d substract(Point2d pos) {
		return new Point2d(x-pos.x,y-pos.y);		
	}	
	@Override
	public int hashCode(){
		// Truncates the coordinate sum, so points equal under equals share a hash; e.g. (1.5, 2.0)
		// hashes to (int)3.5 = 3.
		return (int)(x+y);
	}
	
	@Override
	public boolean equals(Object pos){
		if (pos==this)
			return true;
		if (! (pos instanceof Point2d) ) 
			return false;
		Point2d p=(Point2d)pos;
		return(x==p.x) && (y==p.y);
	}
	
	public double length() {
		return Math.sqrt(x*x+y*y);
	}
	public double distance(Point2d pos) {
		double dx=pos.x-x;
		double dy=pos.y-y;
		return Math.sqrt(dx*dx + dy*dy);
	}
	/**
	 * The squared distance, without the square root; e.g. from (0,0) to (3,4) it gives 25 where
	 * distance gives 5.
	 */
	public double distance_sqr(Point2d pos) {
		double dx=pos.x-x;
		double dy=pos.y-y;
		return (dx*dx + dy*dy);
	}
	public Point2D.Double asPoint2D() {
		return new Point2D.Double(x, y);
	}
	public Point2d scale(double s) {
		return new Point2d(x*s,y*s);
	}
	@Override
	public String toString() {
		return "("+x+" , "+y+")";
	}
}
