package geomath;

import jApp.Point2d;

public final class GeoMath {
    
    public static boolean nearlyEqual( double x, double y, double epsilon) {
        double absX = Math.abs(x);
        double absY = Math.abs(y);
        double diff = Math.abs(x - y);

        // Exact equality first also covers equal infinities, where the subtraction would give NaN.
        if (x == y) { // shortcut, handles infinities
            return true;
        } else if (x == 0 || y == 0 || diff < Float.MIN_NORMAL) {
            // a or b is zero or both are extremely close to it
            // relative error is less meaningful here
            return diff < (epsilon * Float.MIN_NORMAL);
        } else { // use relative error
            // Relative error against the summed magnitudes. For example x = 100 and y = 101 gives
            // 1/201, about 0.005.
            return diff / (absX + absY) < epsilon;
        }                
    }
    

    public static void mainx(String[] args) throws Exception {

        double x1 = -1 + 10000;
        double y1 = -900 + 10000;
        double x2 = 1 + 10000;
        double y2 = 900 + 10000;

        double x3 = 0 - 1 + 10000;
        double y3 = -900 - 1 + 10000;
        double x4 = 1 + 10000;
        double y4 = 900 + 1 + 10000;

        double m1 = (y2 - y1) / (x2 - x1);
        double m2 = (y4 - y3) / (x4 - x3);

        double b1 = y1 - m1 * x1;


        double x = (y3 - m2 * x3 - b1) / (m1 - m2);
        double y = m1 * x + b1;

        Point2d res = GeoMath.intersect(new Line(x1, y1, x2, y2), new Line(x3, y3, x4, y4))[0];
        Point2d res2 = GeoMath.intersectx(new Line(x1, y1, x2, y2), new Line(x3, y3, x4, y4))[0];

        System.out.println(x + " "+y);
        System.out.println(res.x+" "+res.y);
        System.out.println((x - res.x == 0)+" "+(y - res.y == 0));
        System.out.println((x - res2.x == 0)+" "+(y - res2.y == 0));

    }
    
    /** Component-wise minimum of two points. A null argument is ignored. */
    public static Point2d min(Point2d p1, Point2d p2) {
        // One null argument yields a copy of the other. Both null throws.
        if (p1 != null && p2 != null) {
            return new Point2d(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y));
        }
        if (p1 == null) {
            return new Point2d(p2);
        }
        if (p2 == null) {
            return new Point2d(p1);
        }
        throw new IllegalArgumentException("Both arguments to min() can't be null.");
    }

    /** Component-wise maximum of two points. A null argument is ignored. */
    public static Point2d max(Point2d p1, Point2d p2) {
        if (p1 != null && p2 != null) {
            return new Point2d(Math.max(p1.x, p2.x), Math.max(p1.y, p2.y));
        }
        if (p1 == null) {
            return new Point2d(p2);
        }
        if (p2 == null) {
            return new Point2d(p1);
        }
        throw new IllegalArgumentException("Both arguments to max() can't be null.");
    }
    
    public static void test() {
        test_clipper();        
    }
    
    /** Epsilon size for angle comparisions (in rad) */
    public static final double ARCEPSILON = 1.0E-6;    

    static final double aepsilon = 0.0;
    static final double sqrEpsilon = 0.0;
    /** 2 * Math.PI */
    public static final double PIx2 = Math.PI * 2;
    /** Math.PI/2 */
    public static final double PId2 = Math.PI / 2;
    
    /** A line representation as used in math books : a * x + b * y = c */
    public static class NormalizedForm {
        public NormalizedForm(double a, double b, double c) {
            this.a=a;
            this.b=b;
            this.c=c;
        }
        public double a;
        public double b;
        public double c;
        
    }
    
    public final static class Line {
        public int side(Point2d pos) {
            double dx = x2-x1;
            double dy = y2-y1;
            // Cross product of the line direction and p1->pos: 1 when pos is left of p1->p2
            // (counter-clockwise), -1 when it is right, 0 when it is exactly on the line.
            double dline = dx * (pos.y-y1)-dy*(pos.x-x1);
            if (dline > 0) return 1;
            else if (dline < 0) return -1;
            return 0;
        }
        public Line(Point2d p1, Point2d p2) {
            this.x1 = p1.x;
            this.y1 = p1.y;
            this.x2 = p2.x;
            this.y2 = p2.y;
        }
        public Line(double x1,double y1, double x2, double y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
        public Line(Point2d p, double dx, double dy) {
            this.x1 = p.x;
            this.y1 = p.y;
            this.x2 = p.x+dx;
            this.y2 = p.y+dy;
        }
        public Line(Line org,double d) {
            double dx=org.x2-org.x1;
            double dy=org.y2-org.y1;
            // Unit direction of org; a zero-length org gives an infinite factor and NaN
            // coordinates.
            double factor = 1/Math.sqrt(dx*dx+dy*dy);
            dx=dx * factor;
            dy=dy * factor;
            // Offsets both ends by d along the right-hand normal (dy, -dx), so a positive d moves
            // the line to the right of its p1->p2 direction and a negative d moves it to the left.
            this.x1=org.x1+dy*d;
            this.y1=org.y1-dx*d;
            this.x2=org.x2+dy*d;
            this.y2=org.y2-dx*d;
        }
        
        /** A line starting at p that is orthogonal to org. */
        public Line(Line org, Point2d p) {
            // The direction (dy, -dx) is org's direction rotated 90 degrees clockwise and has the
            // same length as org.
            double dx = org.x2 - org.x1;
            double dy = org.y2 - org.y1;
            this.x1 = p.x;
            this.y1 = p.y;
            this.x2 = p.x + dy;
            this.y2 = p.y - dx;
        }
        
        public double length() {
            double dx = this.x2 - this.x1;
            double dy = this.y2 - this.y1;
            return Math.sqrt(dx * dx + dy * dy);
        }

        public double angle() {
            return GeoMath.angle(x1,y1,x2,y2);
        }
        
        /** Shortens the line by a given amount in each direction. 
         * @param d1 The shortening at the p1 end.
         * @param d2 The shortening at the p2 end.
         */
        public void shorten(double d1, double d2) {
            double dx = this.x2 - this.x1;
            double dy = this.y2 - this.y1;
            double len = Math.sqrt(dx * dx + dy * dy);
            // A zero-length line has no direction and is left unchanged. Amounts larger than half
            // the length make the ends pass each other.
            if (len > 0) {
                dx /= len;
                dy /= len;
                this.x1 += dx * d1;
                this.y1 += dy * d1;
                this.x2 -= dx * d2;
                this.y2 -= dy * d2;
            }
        } 
    
        public double x1;
        public double y1;
        public double x2;
        public double y2;
        
        public Point2d getP1() {
            return new Point2d(x1,y1);
        }
        
        public Point2d getP2() {
            return new Point2d(x2,y2);
        }
        public void setP1(Point2d p) {
            this.x1=p.x;
            this.y1=p.y;
        }
        public void setP2(Point2d p) {
            this.x2=p.x;
            this.y2=p.y;
        }
        public String toString() {
            return "Line "+x1+","+y1+","+x2+","+y2;
        }

        private double sqr(double a) {
            return a*a;
        }
        public double distance(Point2d p) {
            double x0=p.x;
            double y0=p.y;
            // Perpendicular distance to the infinite line, via the cross product divided by the
            // segment length. Coincident end points divide by zero.
            return Math.abs((x2-x1)*(y1-y0)-(x1-x0)*(y2-y1))/Math.sqrt(sqr(x2-x1)+sqr(y2-y1));
        }
        
        public Point2d direction() {
            return new Point2d(x2-x1,y2-y1);
        }
        
        /**
         * Tests with the line's normal at both end points. A point strictly between the two
         * perpendiculars through the ends gets opposite signs, so this checks projection onto the
         * segment, not distance to it. A point within 0.001 of either perpendicular also counts as
         * inside.
         */
        public boolean contains(Point2d p) {
            double vx = y2-y1;
            double vy = -(x2-x1);
            int res1 = sidetest(vx,vy,p.x-x1,p.y-y1);
            int res2 = sidetest(vx,vy,p.x-x2,p.y-y2);
            return res1 != res2;
        }
        
        /**
        * Tests if a point lies within a line segment. The line segment must be axis-aligned.
        */
       public boolean isOnAxisAlignedSegment(Point2d p)
       {
               double ax = p.x - x1;
               double ay = p.y - y1;
               double bx = x2 - x1;
               double by = y2 - y1;

               // Max x or y component of the edge. Used to make a 'fuzzy' comparison.
               double max = Math.max(Math.max(ax, ay), Math.max(bx, by));

               // Cross product of vectors AB and BC. A component of C is zero. If the edge
               // is axis aligned, this is equivalent to the distance from C to edge AB.
               double dist = by * ax - bx * ay; 

               //fuzzy compare distance to zero
               if(Math.abs(dist) > ( max * 0.001 /* epsilon */))
                       return false;

               // Dot product of AB and AC
               double dot = ax * bx + ay * by;

               // 'Fuzzy' compare 
               if(dot < -( max * 0.001 /* epsilon */))
                       return false;

               // Squared length of AB
               double len2 = bx * bx + by * by;

               // 'Fuzzy' compare 
               if(dot > len2 + max * 0.001 /* epsilon */)
                       return false;

               return true;
       } 
        
    }
    
    public final static class Circle {
        public Circle(Point2d center,double radius)
        {
            this(center.x,center.y,radius);
        }
        
        public Circle(double x1, double y1, double r) {
            this.x = x1;
            this.y = y1;
            if (r<0)
                r=0;
            this.r = r;
        }

        public String toString() {
            return "Circle "+x+","+y+","+r;
        }

        public Point2d getCenter() {
            return new Point2d(this.x,this.y);
        }
        public void setCenter(Point2d p) {
            this.x=p.x;
            this.y=p.y;
        }
        public void setRadius(double r) {
            this.r=r;
        }
        public double getRadius() {
            return this.r;
        }
        public double x;
        public double y;
        public double r;
    } 
    
    public static class Singularity extends Exception {
        
    }

    public static double adistance(double a1, double a2) {
        double r=Math.abs(a1-a2);
        // Folds a difference into [0, PI]. This assumes both angles lie within one turn of each
        // other, for example both from atan2.
        if (r>=Math.PI) {
            r=PIx2-r;
        }
        return r;
    }

    public static Point2d[] split(Point2d lp1, Point2d lp2, Point2d p, double d) {
        return split(lp1,lp2,p,d,0);
    }

    /**
     * Split a line in a given distance away from a given point.
     * @param lp1 The first end of the line.
     * @param lp2 The second end of the line.
     * @param p The point
     * @param dist The distance a new point should be inserted on the line
     * @param side If 1 the the split will always occur on the side near lp1. If 2 the the split will always occur on the side near lp2. If 0 the one of lp1 and lp2 closer to p is selected.
     * @return A array of the three points that result by the split: {start,newpoint,end} 
     */
    public static Point2d[] split(Point2d lp1, Point2d lp2, Point2d p, double dist, int side) {
        if (side == 0) {
            // A tie in distance picks side 2.
            side = p.distance(lp1) < p.distance(lp2) ? 1 : 2;
        }
        Point2d lpa;
        Point2d lpb;
        if (side == 1) {
            lpa = lp1;
            lpb = lp2;
        } else {
            lpa = lp2;
            lpb = lp1;
        }
        // The new point lies dist along lpa->lpb from lpa. It is not clamped, so a dist beyond the
        // segment length lies past lpb.
        Point2d d = GeoMath.unitVector(lpb.substract(lpa));
        Point2d center = new Point2d(lpa.x + d.x * dist, lpa.y + d.y * dist);
        Point2d[] result = new Point2d[3];
        result[0] = lpa;
        result[1] = center;
        result[2] = lpb;
        return result;
    }

    /** A point vector that has a length of 1 that points into the same direction as p */
    public static Point2d unitVector(Point2d v) {
        return unitVector(v, 1.0);
    }

    /** A point vector that has a length of d that points into the same direction as p */
    public static Point2d unitVector(Point2d v, double d) {
        double l = Math.sqrt(v.x * v.x + v.y * v.y);
        // A zero vector stays zero instead of producing NaN.
        double f = (l == 0) ? 0 : d / l;
        return new Point2d(v.x * f, v.y * f);
    }

    public static Point2d vector(Point2d v, double l) {
        v = unitVector(v);
        return new Point2d(l * v.x, l * v.y);
    }

    public static Point2d vector(Point2d p1, Point2d p2, double l) {
        return vector(unitVector(p2.substract(p1)), l);
    }

    /**
     * Return a vector with a given direction and length.
     * @param dir direction in rad. A value of zero will result in an east directed vector.
     * @param l lenght of the vector.
     */
    public static Point2d vector(double dir, double l) {
        return new Point2d(l * Math.cos(dir), l * Math.sin(dir));
    }

    /** Returns the vector rotated by 90 degrees counter clockwise. */
    public static Point2d orthoVector(Point2d v) {
        return new Point2d(-v.y,v.x);
    }

    public static Line orthoLine(Point2d pos, Point2d direction) {
        direction = orthoVector(direction);
        return new Line(pos,pos.add(direction));
    }

    /**
     * Returns the difference of two angles.
     * @param a1 angle 1
     * @param a2 angle 2
     * @return difference of two angles(always positive)
     */
    public static double angleDistance(double a1, double a2) {
        double diff = Math.abs(a1 - a2);
        // Only reduces the difference to at most 2*PI; it is not folded to the shorter way round,
        // unlike adistance.
        while (diff > PIx2) {
            diff -= PIx2;
        }
        return diff;
    }

    /**
     * A value > 0 means that both points are in the same direction. Otherwise they are in different directions.
     */
    public static boolean paradir(Point2d v1, Point2d v2) {
        return v1.x * v2.x + v1.y * v2.y > 0.0;
    }


    /**
     * Method that tries behaves like atan2 but tries to make high angles more accurate. The error should be even everywhere. 
     * @param x1 X-coord of the point.
     * @param y1 Y-coord of the point.
     * @return angle in rad.
     */
    public static double angle(double x1, double y1) {
        // atan2 is always called with the larger magnitude as its second argument, keeping its
        // ratio within [-1, 1]. The octant results are shifted by +-PI/2 so the result still
        // covers (-PI, PI] like atan2.
        if (Math.abs(x1) >= Math.abs(y1)) {
            return Math.atan2(y1, x1);
        } else if (y1 > 0) {
            return PId2 - Math.atan2(x1, y1);
        } else {
            return Math.atan2(x1, -y1) - PId2;
        }
    }
    
    /**
     * Returns the angle that is formed by a arc from p1 to p2 around center.
     * @param center Center of the arc.
     * @param p1 First point of the arc.
     * @param p2 Second point of the arc.
     * @return In rad
     */
    public static double angle(Point2d center, Point2d p1, Point2d p2) {
        // Angles are measured from center. The ccw sweep is folded into [0, PI], so this returns
        // the smaller angle between the two directions whatever their order.
        double a1 = angle(center,p1);
        double a2 = angle(center,p2);
        double angle=GeoMath.arcAngle(a1,a2,true);
        angle = Math.abs(angle);
        if (angle > Math.PI)
            angle = PIx2-angle;
        return angle;
    }
    
    public static double angle(double x1,double y1,double x2, double y2) {
        return angle(x2-x1,y2-y1);
    }
    
    public static double angle(Point2d p1, Point2d p2) {
        return angle(p2.x-p1.x,p2.y-p1.y);
    }

    public static double angle(Point2d p) {
        return angle(p.x, p.y);
    }

    /**
     * @param angle The Angle on the circle in rad.
     * @param r left or right (counter clock wise is a left turn). The direction of the vector depends only on if it is < 0 or > 0.
     * @param l lenght of the vector.
     */
    public static Point2d tangent_vector(double angle, double r, double l) {
        double x1 = Math.cos(angle) * l;
        double y1 = Math.sin(angle) * l;
        // A negative r rotates the radial vector clockwise, otherwise counter-clockwise. r == 0
        // counts as counter-clockwise.
        if (r < 0) {
            return new Point2d(y1, -x1);
        } else {
            return new Point2d(-y1, x1);
        }
    }

    /**
     * Calculates the vector which points in the direction of the tangent of a circle.
     * @param dir The point in reference to the center of the circle,which represents the angle, in which the tagent is to be calculated.
     * @param r left or right (counter clock wise is a left turn). The direction of the vector depends only on if it is < 0 or > 0.
     */
    public static Point2d tangent_vector(Point2d dir, double r) {
        if (r < 0) {
            return new Point2d(dir.y, -dir.x);
        } else {
            return new Point2d(-dir.y, dir.x);
        }
    }

    /** Calculates the angle between two angles. If ccw is true the angle is a1 is rotated counter clock wise to reach a2. If the angle is false the op. */
    public static double arcAngle(double a1, double a2, boolean ccw) {
        // Inputs are expected to be normalized, like atan2 output; a single 2*PI correction then
        // gives a ccw result in [0, 2*PI) and a cw result in (-2*PI, 0].
        if (ccw) {
            if (a2 < a1) {
                a2 += PIx2;
            }
        } else {
            if (a1 < a2) {
                a2 -= PIx2;
            }
        }
        return a2 - a1;
    }
    
    public static Point2d selectMax(Point2d from, Point2d p1, Point2d p2) {
        // On a tie selectMax returns p1 and selectMin returns p2.
        return from.distance_sqr(p1) < from.distance_sqr(p2) ? p2 : p1;
    }
    
    public static Point2d selectMin(Point2d from, Point2d p1, Point2d p2) {
        return from.distance_sqr(p1) < from.distance_sqr(p2) ? p1 : p2;
    }
    
    public static int findNearestIndex(Point2d pos, Point2d[] points) {
        if (points==null)
            return -1;
        double min_dist=0;
        int min_index=-1;
        for(int i=0;i<points.length;i++) {
            Point2d p = points[i];
            if (p==null)
                continue;
            double d = pos.distance_sqr(p);
            // The first non-null point seeds the minimum. Returns -1 when there are no non-null
            // entries.
            if (min_index==-1 || d<min_dist) {
                min_index=i;
                min_dist=d;
            }
        }
        return min_index;
    }
    
    /** Filters points out of an array which are unset, and finds the one nearest to a position. */
    public static Point2d findNearest(Point2d pos, Point2d[] points) {
        if (points==null)
            return null;
        double min_dist=0;
        Point2d min_point=null;
        for(int i=0;i<points.length;i++) {
            Point2d p = points[i];
            if (p==null)
                continue;
            double d = pos.distance_sqr(p);
            if (min_point==null || d<min_dist) {
                min_point=points[i];
                min_dist=d;
            }
        }
        // With no non-null points the result is pos itself, never null. Callers' null checks
        // therefore only catch a null array.
        return min_point!=null ? min_point : pos;
    }
    
    /** Calculates a line representation as used in math books. a * x + b * y = c  */
    public static NormalizedForm calcNormalizedForm(Line l) {
        double a, b, c;
        
        if(l.x1 == l.x2) {
            a = 1;
            b = 0;
            c = l.x1;
        } else {
            // Slope form a*x - y = a*x1 - y1. A nearly vertical line gives a huge slope and loses
            // precision, which is why intersect(Line, Line) does not go through this form.
            a = (l.y1 - l.y2)/(l.x1 - l.x2);
            b = -1;
            c = a*l.x1 - l.y1;
            
        }
        return new NormalizedForm( a, b, c);
    }

    
    /**
     * Calculates the intersection point of two lines.
     * @param l1 line 1
     * @param l2 line 2
     * @return null if there is no intersection otherwise a array with the length of 1.
     */
    public static Point2d[] intersectx(Line l1, Line l2) {

        // Slope-intercept based normal forms; a vertical line is kept exactly as x = c so that no
        // infinite slope is produced.
        NormalizedForm n1 = calcNormalizedForm(l1);
        NormalizedForm n2 = calcNormalizedForm(l2);

        double denominator = n1.a * n2.b - n2.a * n1.b;
        double numerator_x = n1.c * n2.b - n2.c * n1.b;
        double numerator_y = n1.a * n2.c - n2.a * n1.c;

        // Exact zero test only. Nearly parallel lines give very large coordinates rather than
        // null.
        if (denominator == 0) {
            return null; // lines are parallel or colinear
        }

        Point2d[] res = new Point2d[1];
        res[0] = new Point2d(numerator_x / denominator, numerator_y / denominator);
        return res;
    }

    static int sidetest(double normal_x, double normal_y, double dx, double dy) {
        // The 0.001 tolerance is absolute, so its effect depends on the coordinate scale and on
        // the unnormalized length of the normal.
        double d = normal_x * dy - normal_y * dx;
        final double epsilon = 0.001;
        if (d > epsilon) {
            return 1;
        } else if (d < -epsilon) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Solves a second decree equation. a * x * x + b * x + c = 0
     * @param a
     * @param b
     * @param c
     * @return null if there is no solution, otherwise an array with 1 or 2 values -> Length of the array is the # of solutions
     */
    private static double[] solveSecondDecree(double a, double b, double c) {
        // a * x^2 + b * x + c = 0
        // X = (-b +/- sqrt(b^2 - 4ac))/2a
        double rs = b * b - 4 * a * c;
        if (rs < 0) {
            return null;
        }
        double[] res;
        // Callers always pass a = m*m + 1, which is at least 1, so this never divides by zero
        // there.
        double t = 1.0 / (2 * a);
        // Only an exact zero discriminant yields a single root, so a near-tangent line returns two
        // almost equal points.
        if (rs > 0) {
            res = new double[2];
            double sq = Math.sqrt(rs);
            res[0] = (-b - sq) * t;
            res[1] = (-b + sq) * t;
        } else {
            res = new double[1];
            res[0] = (-b) * t;
        }
        return res;
    }

    /**
     * Calculates the intersection points of a circle and a line.
     * @param c a circle
     * @param l a line
     * @return an array of intersection points (Point) or null if there is none.
     */
    public static Point2d[] intersect(Circle c, Line l) {
        return intersect(l, c);
    }

    /**
     * Calculates the intersection points of a line and a circle.
     * @param l a line
     * @param c a circle
     * @return an array of intersection points (Point) or null if there is none.
     */
    public static Point2d[] intersect(Line l, Circle c) {
        // shift line so that circle is in (0,0)
        l = new Line(l.x1 - c.x, l.y1 - c.y, l.x2 - c.x, l.y2 - c.y);
        double vx, vy;
        Point2d[] res;
        vx = l.x1 - l.x2;
        vy = l.y1 - l.y2;
        // A degenerate line with two equal end points has no direction, so there is no
        // intersection to compute.
        if (vx == 0 && vy == 0) {
            return null;
        }
        // Parametrize along the dominant axis so the slope m stays within [-1, 1]. A steep line
        // would otherwise divide by a tiny vx.
        if (Math.abs(vx) > Math.abs(vy)) {
            double m = vy / vx;
            double b = l.y1 - m * l.x1;
            // x^2 + (mx+b)^2 = r^2
            // x^2 + m^2x^2 + 2mbx + b^2 - r^2 = 0
            double[] sol = solveSecondDecree(m * m + 1, 2 * m * b, b * b - c.r * c.r);
            if (sol == null) {
                return null;
            }
            // One entry when the line is tangent (discriminant exactly zero), two otherwise. The
            // points lie on the infinite line, not only on the segment.
            res = new Point2d[sol.length];
            res[0] = new Point2d(sol[0] + c.x, m * sol[0] + b + c.y);
            if (Double.isNaN(res[0].x) || Double.isNaN(res[0].y)) {
                System.out.println("BUG");
            }
            if (sol.length > 1) {
                res[1] = new Point2d(sol[1] + c.x, m * sol[1] + b + c.y);
                if (Double.isNaN(res[1].x) || Double.isNaN(res[1].y)) {
                    System.out.println("BUG");
                }
            }
            return res;
        } else {
            double m = vx / vy;
            double b = l.x1 - m * l.y1;
            // y^2 + (my+b)^2 = r^2
            // y^2 + m^2y^2 + 2mby + b^2 - r^2 = 0
            double[] sol = solveSecondDecree(m * m + 1, 2 * m * b, b * b - c.r * c.r);
            if (sol == null) {
                return null;
            }
            res = new Point2d[sol.length];
            res[0] = new Point2d(m * sol[0] + b + c.x, sol[0] + c.y);
            if (Double.isNaN(res[0].x) || Double.isNaN(res[0].y)) {
                System.out.println("BUG");
            }
            if (sol.length > 1) {
                res[1] = new Point2d(m * sol[1] + b + c.x, sol[1] + c.y);
                if (Double.isNaN(res[1].x) || Double.isNaN(res[1].y)) {
                    System.out.println("BUG");
                }
            }
            return res;
        }
    }

    /**
     * Calculates the intersection points of two circles.
     * @param c1 a circle
     * @param c2 a circle
     * @return an array of intersection points (Point) or null if there is none.
     */
    public static Point2d[] intersect(Circle c1, Circle c2) {
        Point2d[] intspos = null;

        double vx = c2.x - c1.x;
        double vy = c2.y - c1.y;
        double ad = Math.sqrt(vx * vx + vy * vy);
        // Circles too far apart to touch. The nested case, where one circle lies inside the other,
        // is caught below by sqq < 0.
        if (c1.r + c2.r < ad) {
            return null;
        }
        // Concentric circles, including identical ones, have either no intersection or infinitely
        // many, so null is returned either way.
        if (ad == 0) {
            return null;
        }
        if (vx == 0 && vy == 0 && c1.r == c2.r) {
            return null;
        }
        vx /= ad;
        vy /= ad;
        // px is the distance from c1's center along the center line to the chord joining the
        // intersections, from r1^2 - px^2 = r2^2 - (ad - px)^2. Example: r1 = r2 = 5 and ad = 8
        // gives px = 4 and sq = 3.
        double px = (c1.r * c1.r - c2.r * c2.r + ad * ad) / (2 * ad);
        double sqq = c1.r * c1.r - px * px;
        if (sqq < 0) {
            return null;
        }
        double sq = Math.sqrt(sqq);
        // Always two points, even when the circles touch (sq = 0), in which case both entries are
        // equal.
        intspos = new Point2d[2];
        double ax, ay;
        ax = px * vx - sq * vy + c1.x;
        ay = px * vy + sq * vx + c1.y;
        intspos[0] = new Point2d(ax, ay);
        // The second point mirrors the first across the line of centers.
        sq = -sq;
        ax = px * vx - sq * vy + c1.x;
        ay = px * vy + sq * vx + c1.y;
        intspos[1] = new Point2d(ax, ay);
        return intspos;
    }

    /**
     * Calculates a normal to a ray.
     * @param p the point, from which the normal has its origin.
     * @param l the line, to which the point gives a normal of
     */
    public static Point2d[] normal(Point2d p, Line l) throws Singularity {
        double vx, vy;
        vx = l.x2 - l.x1;
        vy = l.y2 - l.y1;
        Line l2 = new Line(p.x, p.y, p.x - vy, p.y + vx);
        return intersect(l, l2);
    }

    /**
     * Calculates a tangent touching two circles.
     * @return null if there is none otherwise a array with lenth 2 containing [0] the touching point on c1, [1] the touching point on c2.
     */
    public static Point2d[] tangent(Circle c1, Point2d p1, Circle c2, Point2d p2)
    {
        // A zero radius is swapped to c2 so that c1, which the angle math divides through, has a
        // radius. Two point circles give null.
        boolean swapped = c1.r == 0;
        if (c1.r == 0)
        {
            if (c2.r == 0)
                return null;
            Circle tmp_c = c1;
            c1 = c2;
            c2 = tmp_c;
            Point2d tmp_p = p1;
            p1 = p2;
            p2 = tmp_p;
        }
        double c1x = c1.x, c1y = c1.y, c2x = c2.x, c2y = c2.y, vx = c2x - c1x, vy = c2y - c1y;
        double base_angle, d = Math.sqrt(vx * vx + vy * vy);
        double p1x = p1.x - c1x, p1y = p1.y - c1y, p2x = p2.x - c2x, p2y = p2.y - c2y;
        Point2d [] res = null;

        double c1r = c1.r;
        double c2r = c2.r;
        // A tangent exists only when neither circle contains the other.
        if (d + Math.min(c1r,c2r) > Math.max(c1r,c2r)) {
            res = new Point2d[2];
            // The same sign of the cross products means p1 and p2 are on the same side of the
            // center line, which selects an outer (parallel) tangent. Opposite signs select an
            // inner (crossing) tangent.
            if ((p1x * vy - p1y * vx) * (p2x * vy - p2y * vx) > 0) {
                // Parallel tangent
                base_angle = angle(0, 0, vx, vy);
                double l = c2.r-c1r;
                // Angle between the center line and the radius to the tangent point, from the
                // right triangle with legs sqrt(d^2 - l^2) and l = c2r - c1r.
                double a2 = angle(0, 0, Math.sqrt(d * d - l * l), (c2.r - c1r)) + PId2;
                double angle;
                // Chooses, of the two mirror-image tangents, the one on p1's side of the center
                // line.
                if (p1x * vy - p1y * vx > 0) {
                    angle = base_angle - a2;
                } else {
                    angle = base_angle + a2;
                }

                double r1x = c1x + c1r * Math.cos(angle);
                double r1y = c1y + c1r * Math.sin(angle);
                double r2x = c2x + c2r * Math.cos(angle);
                double r2y = c2y + c2r * Math.sin(angle);
                res[0] = new Point2d(r1x, r1y);
                res[1] = new Point2d(r2x, r2y);
            } else {
                // Normal tagent
                base_angle = angle(0, 0, vx, vy);
                // Inner tangents cross the center line at the point dividing it in the ratio c1r :
                // c2r; l is that point's distance from c1. Overlapping circles have no inner
                // tangent and give null.
                if (d < c1r + c2r)
                    return null;
                double l = ((d * c1r) / (c1r + c2r));
                double a2 = angle(0, 0, c1r, Math.sqrt(l * l - c1r * c1r));
                double angle;
                if (p1x * vy - p1y * vx > 0) {
                    angle = base_angle - a2;
                } else {
                    angle = base_angle + a2;
                }
                double r1x = c1x + c1r * Math.cos(angle);
                double r1y = c1y + c1r * Math.sin(angle);
                double r2x = c2x - c2r * Math.cos(angle);
                double r2y = c2y - c2r * Math.sin(angle);
                res[0] = new Point2d(r1x, r1y);
                res[1] = new Point2d(r2x, r2y);
            }
        }
        if (swapped && res != null) {
            Point2d tmp_r = res[0];
            res[0] = res[1];
            res[1] = tmp_r;
        }
        return res;
    }

    /**
     * Copies points into projectedpos starting at o and returns the next free slot. A null points
     * array adds nothing.
     */
    private static int concat(Point2d[] projectedpos, Point2d[] points, int o) {
        if (points==null)
            return o;
        for(int i=0;i<points.length;i++) {
            projectedpos[i+o]=points[i];
        }
        return o + points.length;
    }
    
    /**
     * Applies the fillet algorithm to to two circles.
     * @param c1 Circle 1
     * @param c2 Circle 2
     * @param onpos The fillet circle must obviously be on a line with two intersection points with c1 and c2. Selects the one nearest to onpos.
     * @param r The radius of the fillet circle.
     * @return null if there is none otherwise a array with lenth 3 containing [0] the center of the filled circle, [1] connection point on c1, [2] connection point on c2.
     */
    public static Point2d[] fillet(Circle c1, Circle c2, Point2d onpos, double r) {
        // A fillet of radius r centered at distance c.r + r (outer touch) or c.r - r (inner touch)
        // from each center touches that circle. A negative c.r - r is clamped to 0 by Circle.
        Circle cr1 = new Circle(c1.x, c1.y, c1.r + r);
        Circle cr11 = new Circle(c1.x, c1.y, c1.r - r);
        Circle cr2 = new Circle(c2.x, c2.y, c2.r + r);
        Circle cr22 = new Circle(c2.x, c2.y, c2.r - r);
        // Four circle pairs with at most two hits each gives a capacity of 8.
        Point2d[] points = new Point2d[8];
        int o;
        o = 0;
        o = concat(points,intersect(cr1, cr2),o);
        o = concat(points,intersect(cr1, cr22),o);
        o = concat(points,intersect(cr11, cr2),o);
        o = concat(points,intersect(cr11, cr22),o);
        Point2d circlepos = findNearest(onpos, points);
        if (o==0)
            return null;
        Point2d[] p = new Point2d[3];
        p[0] = circlepos;
        // The contact point lies on the ray from the circle center through the fillet center.
        p[1] = findNearest(circlepos,intersect(new Line(c1.getCenter(), circlepos), c1));
        p[2] = findNearest(circlepos,intersect(new Line(c2.getCenter(), circlepos), c2));
        return p;
    }

    /**
     * Applies the fillet algorithm to to a line and a circle
     * @param l Line
     * @param c Circle
     * @param onpos The fillet circle must obviously be on a line with one intersection point with c and is tangential to l. Selects the one nearest to onpos.
     * @return null if there is none otherwise a array with lenth 3 containing [0] the center of the filled circle, [1] connection point on l, [2] connection point on c.
     */
    public static Point2d[] fillet(Line l, Circle c, Point2d onpos, double r) {
        // Lines offset by r to either side carry every center of a circle of radius r tangent to
        // l.
        Line l1 = new Line(l,r);
        Line l2 = new Line(l,-r);
        Circle cr1 = new Circle(c.x, c.y, c.r + r);
        Circle cr11 = new Circle(c.x, c.y, c.r - r);
        Point2d[] points = new Point2d[8];
        int o;
        o = 0;
        o = concat(points,intersect(l1, cr1),o);
        o = concat(points,intersect(l1, cr11),o);
        o = concat(points,intersect(l2, cr1),o);
        o = concat(points,intersect(l2, cr11),o);
        Point2d circlepos = findNearest(onpos, points);
        if (o==0)
            return null;
        Point2d[] p = new Point2d[3];
        p[0] = circlepos;
        // Foot of the perpendicular from the fillet center to l. A null from intersect throws here
        // before the check below.
        p[1] = intersect(l, new Line(l, circlepos))[0];
        if (p[1]==null)
            return null;
        Point2d[] p2 = intersect(new Line(c.getCenter(), circlepos), c);
        if (p2==null)
            return null;
        p[2] = findNearest(circlepos,p2);
        if (p[2]==null)
            return null;
        return p;
    }

    /**
     * Applies the fillet algorithm to to two lines
     * @param l3 Line 1
     * @param l4 Line 2
     * @param onpos The fillet circle must obviously be on two lines that are tangential to l3 and l4. Selects the one nearest to onpos.
     * @return null if there is none otherwise a array with lenth 3 containing [0] the center of the filled circle, [1] connection point on l3, [2] connection point on l4.
     */
    public static Point2d[] fillet(Line l3, Line l4, Point2d onpos, double r) {
        Line l1;
        Line l2;
        Line l5;
        Line l6;
        try {
            l1 = new Line(l3,r);
            l2 = new Line(l3,-r);
            l5 = new Line(l4,r);
            l6 = new Line(l4,-r);
            Point2d[] points = new Point2d[4];
            // Only the first pair is null-checked. If l3 and l4 are parallel every pair is null,
            // and any later failure throws and is turned into null by the catch.
            Point2d[] p = intersect(l1,l5);
            if (p==null)
                return null;
            points[0] = p[0];
            points[1] = intersect(l1,l6)[0];
            points[2] = intersect(l2,l5)[0];
            points[3] = intersect(l2,l6)[0];
            p = new Point2d[3];
            p[0] = findNearest(onpos, points);
            p[1] = intersect(l3, new Line(l3, p[0]))[0];
            p[2] = intersect(l4, new Line(l4, p[0]))[0];
            return p;
        } catch (Exception ex) {
            return null;
        }
    }
    
    /** Moves a point in the direction of another point. */
    public static Point2d movePoint(Point2d p1, Point2d p2, double d) {
        double px=p1.x;
        double py=p1.y;
        double vx=p2.x-px;
        double vy=p2.y-py;
        double f = Math.sqrt(vx*vx+vy*vy);
        // When p1 == p2 the factor stays 0, so p1 is returned unmoved.
        if (f!=0) {
            f=1/f;
        }
        return new Point2d(
             px+f*vx*d,
             py+f*vy*d);
    }
    
    public static void test_tangent() {
        Circle c0 = new Circle(2, 0.5, 2);
        Point2d v0 = new Point2d(2, 3);
        Circle c1 = new Circle(9, -0.5, 1);
        Point2d v1 = new Point2d(9, -4);
        Point2d[] ts = GeoMath.tangent(c0, v0, c1, v1);
        for (int i = 0; i < ts.length; i++) {
            System.out.println("Tangent " + ts[i]);
        }
        v1 = new Point2d(9, 4);
        ts = GeoMath.tangent(c0, v0, c1, v1);
        for (int i = 0; i < ts.length; i++) {
            System.out.println("Tangent " + ts[i]);
        }
    }
    
    public static void test_intersection_circle_circle()
    {
        Point2d[] ins = GeoMath.intersect(new Circle(-5.0, -158.5, 24.86), new Circle(-17.5, -143.0, 50.0));
        for (int i=0;i<ins.length;i++) {
            System.out.println("Intersection "+ins[i]);
        }
    }

    public static void test_intersection_line_line()
    {
        Point2d[] ins = GeoMath.intersect(new Line(0.0,0.0,10.0,10.0), new Line(0.0,10.0,10.0,0.0));
        for (int i=0;i<ins.length;i++) {
            System.out.println("Intersection "+ins[i]);
        }
    }

    public static void test_intersection_line_circle()
    {
        Point2d[] ins = GeoMath.intersect(new Circle(5.0,5.0,5.0), new Line(0.0,0.0,10.0,10.0));
        for (int i=0;i<ins.length;i++) {
            System.out.println("Intersection "+ins[i]);
        }
    }
    
    public static void test_clipper() {
        Clipper clipper = new Clipper(10,10,20,20);
        Point2d cliped[];
        cliped = clipper.clip(new Circle(15,15,6));
        for(int i=0;i<cliped.length;i++) {
            System.out.println("cliped["+i+"]="+cliped[i]);
        }
        System.out.println("");
        cliped = clipper.clip(new Circle(20,15,6));
        for(int i=0;i<cliped.length;i++) {
            System.out.println("cliped["+i+"]="+cliped[i]);
        }
        System.out.println("");
        cliped = clipper.clip(new Circle(20,10,5));
        for(int i=0;i<cliped.length;i++) {
            System.out.println("cliped["+i+"]="+cliped[i]);
        }
        System.out.println("");
    }

    /** Clips a line on a rectangle. */
    public static final class Clipper {
        
        public Clipper(double x1,double y1,double x2,double y2) {
            this.Vx1=x1;
            this.Vx2=x2;
            this.Vy1=y1;
            this.Vy2=y2;
        }

        private double Vx1;
        private double Vx2;
        private double Vy1;
        private double Vy2;

        public static final int LEFT = 1;
        public static final int RIGHT = 2;
        public static final int BOTTOM = 4;
        public static final int TOP = 8;

        /**
         * Cohen-Sutherland outcode: 0 inside; LEFT/RIGHT and BOTTOM/TOP are combined bitwise. ic
         * is not used. The bounds assume Vx1 <= Vx2 and Vy1 <= Vy2.
         */
        public int outside(double x, double y, int ic) {
            int ic1 = 0;
            if (x < Vx1) {
                ic1 = LEFT;
            } else if (x > Vx2) {
                ic1 = RIGHT;
            }
            if (y < Vy1) {
                ic1 += BOTTOM;
            } else if (y > Vy2) {
                ic1 += TOP;
            }
            return ic1;
        }

        public Point2d[] clip(Point2d p1, Point2d p2) {
            return clip(p1.x,p1.y,p2.x,p2.y);
        }
        public Point2d[] clip(Line l) {
            return clip(l.x1,l.y1,l.x2,l.y2);
        }
        public Point2d[] clip(double x1, double y1, double x2, double y2) {
            int ic1, ic2, icx, ic;
            double x = 0, y = 0;
            ic1 = outside(x1, y1, 0);
            ic2 = outside(x2, y2, 0);
            while (ic1 != 0 || ic2 != 0) {
                // Both ends are outside on the same side, so the segment cannot cross the
                // rectangle.
                if ((ic1 & ic2) != 0) {
                    return null;
                }
                if (ic1 == 0) {
                    icx = ic2;
                } else {
                    icx = ic1;
                }
                ic = icx;
                if ((LEFT & icx) != 0) {
                    y = y1 + (y2 - y1) * (Vx1 - x1) / (x2 - x1);
                    x = Vx1;
                } else if ((RIGHT & icx) != 0) {
                    y = y1 + (y2 - y1) * (Vx2 - x1) / (x2 - x1);
                    x = Vx2;
                } else if ((BOTTOM & icx) != 0) {
                    x = x1 + (x2 - x1) * (Vy1 - y1) / (y2 - y1);
                    y = Vy1;
                } else if ((TOP & icx) != 0) {
                    x = x1 + (x2 - x1) * (Vy2 - y1) / (y2 - y1);
                    y = Vy2;
                }
                // Replaces whichever end was outside with its clipped point, then recomputes its
                // outcode. Each pass removes one outside bit, so the loop ends.
                if (ic == ic1) {
                    x1 = x;
                    y1 = y;
                    ic1 = outside(x, y, ic1);
                } else {
                    x2 = x;
                    y2 = y;
                    ic2 = outside(x, y, ic2);
                }
            }
            Point2d[] r = new Point2d[2];

            // A zero-length axis division can leave NaN coordinates; these are reported as no
            // result.
            if (Double.isNaN(x1)) {
                return null;
            }
            if (Double.isNaN(y1)) {
                return null;
            }
            if (Double.isNaN(x2)) {
                return null;
            }
            if (Double.isNaN(y2)) {
                return null;
            }
            r[0] = new Point2d(x1, y1);
            r[1] = new Point2d(x2, y2);

            return r;
        }

        private Point2d[] codeAndCheck(Point2d[] points, Point2d point) {
            if (outside(point.x, point.y, 0) == 0) {
                Point2d[] r = new Point2d[points.length + 1];
                for (int j = 0; j < points.length; j++) {
                    r[j] = points[j];
                }
                r[points.length] = point;
                points = r;
            }
            return points;
        }

        private Point2d[] codeAndCheck(Point2d[] points, Point2d[] point) {
            if (point!=null) {
                points = codeAndCheck(points,point[0]);
                if (point.length>1)
                {
                    points = codeAndCheck(points,point[1]);
                }
            }
            return points;
        }
        
        /**
         * Collects the circle's hits with the four infinite edge lines and keeps only those inside
         * the rectangle. A corner hit can appear twice. null means no boundary crossing, including
         * a circle entirely inside.
         */
        public Point2d[] clip(Circle circle) {
            Point2d[] r = new Point2d[0];
            
            r = codeAndCheck(r,GeoMath.intersect(new Line(Vx1, Vy1, Vx1, Vy2), circle));
            r = codeAndCheck(r,GeoMath.intersect(new Line(Vx2, Vy1, Vx2, Vy2), circle));
            r = codeAndCheck(r,GeoMath.intersect(new Line(Vx1, Vy1, Vx2, Vy1), circle));
            r = codeAndCheck(r,GeoMath.intersect(new Line(Vx1, Vy2, Vx2, Vy2), circle));
            if (r.length==0)
                return null;
            return r;
        }

    }     
    
    /** Checks if the direction from arcPos to pos lies within an arc. */
    public static boolean arcContains(Point2d arcPos,double arcStart, double arcAngle, Point2d pos) {
        return arcContains(arcStart,arcAngle,angle(arcPos,pos));
    }
    
    /** Checks if an angle lies within an arc. */
    public static boolean arcContains(double arcStart, double arcAngle, double checkAngle) {
        // Tolerance grows with the arc size: 0.1% of the sweep on both ends.
        double err = Math.abs(arcAngle)*0.001;
        
        double arcHead;
        // A negative (clockwise) sweep is turned into the equivalent ccw range [arcStart +
        // arcAngle, arcStart].
        if (arcAngle>0) {
            arcHead=arcStart+arcAngle;
        } else {
            arcHead=arcStart;
            arcStart+=arcAngle;
        }
        
        // The check angle is moved by whole turns into the window just above the start (or just
        // below the head) before the comparison, so any representation of the angle works.
        if (checkAngle<arcStart-err) {
            // E.g. start is 0f180 and a90 would be between these values if angles were values range(-180..180) but we are transfering them to range(0..360)
            while (checkAngle<arcStart-err) {
                checkAngle+=PIx2;
            } 
            return checkAngle<arcHead+err;
        } else {
            // E.g. head is 0deg and a270 would be contained if angles were values range(-180..180) but we are transfering them to range(0..360)
            while (checkAngle>arcHead+err) {
                checkAngle-=PIx2;
            } 
            return checkAngle>arcStart-err;
        }
    }    

    /** Distance relative to arcStart. */
    public static double arcDistance(double arcStart, double arcAngle, double angle) {
        double d;
        if (arcAngle>0) {
            d=angle-arcStart;
        } else {
            d=arcStart-angle;
        }
        // Brings the distance into [0, 2*PI], measured in the arc's sweep direction.
        while (d<0) {
            d+=PIx2;
        }
        while (d>PIx2) {
            d-=PIx2;
        }
        return d;
    }    

    /** Transforms a rectangle according to an affine transformation and returns the bounding box of the result. */
    public static java.awt.geom.Rectangle2D getExtents(java.awt.geom.Rectangle2D rect, java.awt.geom.AffineTransform at) {
        double[] coords = new double[8];
        double minx = rect.getMinX();
        double miny = rect.getMinY();
        double maxx = rect.getMaxX();
        double maxy = rect.getMaxY();
        coords[0] = minx;
        coords[1] = miny;
        coords[2] = maxx;
        coords[3] = miny;
        coords[4] = maxx;
        coords[5] = maxy;
        coords[6] = minx;
        coords[7] = maxy;
        // All four corners are transformed, since a rotation or shear can make any corner the
        // extreme one.
        at.transform(coords,0,coords,0,4);
        minx = Math.min(Math.min(coords[0], coords[2]), Math.min(coords[4], coords[6]));
        miny = Math.min(Math.min(coords[1], coords[3]), Math.min(coords[5], coords[7]));
        maxx = Math.max(Math.max(coords[0], coords[2]), Math.max(coords[4], coords[6]));
        maxy = Math.max(Math.max(coords[1], coords[3]), Math.max(coords[5], coords[7]));
        return new java.awt.geom.Rectangle2D.Double(minx,miny,maxx-minx,maxy-miny);
    }
    
    public static java.awt.geom.AffineTransform invert(java.awt.geom.AffineTransform at) {
        java.awt.geom.AffineTransform origat = null;
        try {
            // Returns null for a non-invertible transform.
            origat = at.createInverse();
        } catch (java.awt.geom.NoninvertibleTransformException ex) {
            // Ignore
        }
        return origat;
    }
    
    public static double distance(Line line, Point2d p) {
        double m;
        double b;
        // Divides by the dominant axis so the slope stays within [-1, 1]. A zero-length line gives
        // NaN.
        if (Math.abs(line.y2-line.y1)>Math.abs(line.x2-line.x1)) {
            m=(line.x2-line.x1)/(line.y2-line.y1) ;
            b=line.x1-m*line.y1;
            return Math.abs(m*p.y-p.x+b)/Math.sqrt(m*m+1);
        } else {
            m=(line.y2-line.y1)/(line.x2-line.x1);
            b=line.y1-m*line.x1;
            return Math.abs(m*p.x-p.y+b)/Math.sqrt(m*m+1);
        }
    }
    
    public static boolean equal(double a, double b, double epsilon) {
        double absA = Math.abs(a);
        double absB = Math.abs(b);
        double diff = Math.abs(a - b);

        if (a == b) { // shortcut, handles infinities
            return true;
        } else if (a * b == 0) {
            // a or b is zero or both are extremely close to it
            // relative error is less meaningful here
            return diff < (epsilon * epsilon);
        } else { // use relative error
            return diff / (absA + absB) < epsilon;
        }        
    }
    
    /**
     * Parametric line-line intersection: solves p1 + t*v1 = p2 + s*v2 for t using 2D cross
     * products. Lines are treated as infinite, so the point may lie outside both segments. Returns
     * null when the lines are parallel.
     */
    public static Point2d[] intersect(Line l1, Line l2) {
        Point2d p1 = l1.getP1();
        Point2d v1 = l1.getP2().substract(p1);
        Point2d p2 = l2.getP1();
        Point2d v2 = l2.getP2().substract(p2);

        Point2d vp = p2.substract(p1);
        // Zero only for parallel or degenerate direction vectors.
        double denom = v1.x * v2.y - v1.y * v2.x;
        // Parallel test scaled by both squared lengths, so the cutoff compares the squared sine of
        // the angle between the lines to sqrEpsilon. With sqrEpsilon at 0.0 only an exact zero
        // cross product counts as parallel.
        if (denom * denom > sqrEpsilon * (v1.x * v1.x + v1.y * v1.y) * (v2.x * v2.x + v2.y * v2.y)) {
            // For l1 = (0,0)-(10,10) and l2 = (0,10)-(10,0): v1 = (10,10), v2 = (10,-10), vp =
            // (0,10), denom = -200, t = (0*-10 - 10*10) / -200 = 0.5, giving (5,5).
            double t = (vp.x * v2.y - vp.y * v2.x) / denom;
            Point2d p = p1.add(v1.scale(t));
            return new Point2d[]{p};
        } else // Lines are parallel.
        {
            return null;
        }
    }    
}
