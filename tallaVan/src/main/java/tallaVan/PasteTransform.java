/*
 * Computes the placement transform of each pasted copy, laid out around a circle, along a line, as
 * a grid, or as a single copy. The mode is a bit set: CIRCULAR, LINEAR and ARRAY pick the layout,
 * DISTRIBUTED makes the reference points span all copies rather than one step, and ROTATE_EACH
 * turns copies. The constructor turns the reference points into a step angle or step offsets, and
 * getInstanceTransform builds copy i from them.
 */
package tallaVan;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

public class PasteTransform {

    public static final int DISTRIBUTED = 1;
    public static final int INCREMENTAL = 2;
    public static final int DISTRIBUTION_MASK = 
        DISTRIBUTED | INCREMENTAL;
    public static final int ROTATE_EACH = 4;
    public static final int CIRCULAR = 8;
    public static final int LINEAR = 32;
    public static final int ARRAY = 64;
    public static final int FORMATION = CIRCULAR | LINEAR | ARRAY;
    
    private int m_Mode;
    private Point2d[] m_Points;
    private int m_N;
    private int m_M;
    private double m_Scale;
    private double m_PreRotate;
    private double deltaAngle;
    private double rotationAngle;
    private Point2d delta1;
    private Point2d delta2;
    
    /**
     * With several layout bits set the later checks win: ARRAY gives 3 points, else LINEAR 2, else
     * CIRCULAR 3, otherwise 1.
     */
    public static Point2d[] newDefPoints(int mode) {
        int count = 1;
        if((mode & CIRCULAR) != 0)
            count = 3;
        if((mode & LINEAR) != 0)
            count = 2;
        if((mode & ARRAY) != 0)
            count = 3;
        return new Point2d[count];
    }
    
    public int getMN() {
        int mn = 1;
        if((m_Mode & (LINEAR | CIRCULAR)) != 0)
             mn = m_N;
        // e.g. ARRAY with n 4 and m 3 gives 12 copies.
        if((m_Mode & ARRAY) != 0)
             mn = m_N * m_M;
        return mn;
    }
        
    
    public PasteTransform(int n, int m, Point2d[] points, int mode, boolean ccw, double preRotate, double scale) {
        m_Scale = scale;
        m_Mode = mode;
        m_Points = points;
        m_N = n;
        m_M = m;
        m_PreRotate = preRotate;
        if(mode == 0) return;
        rotationAngle = GeoMath.angle(points[0], points[1]);
        if((mode & CIRCULAR) != 0) {
            double startAngle = -GeoMath.angle(points[0], points[1]);
            double endAngle = -GeoMath.angle(points[0], points[2]);
            // The 2π wrap makes the sweep sign follow ccw; equal start and end angles mean a full
            // turn, which DISTRIBUTED splits into n steps so the last copy misses the first, e.g.
            // n 4 gives π/2, while a partial sweep is split into n-1 so the end copies sit on both
            // points.
            if(!ccw && endAngle < startAngle)
            endAngle += Math.PI*2;
            if(ccw && startAngle < endAngle)
            startAngle += Math.PI*2;
            deltaAngle = -(endAngle-startAngle);
            boolean fullTurn = Math.abs(deltaAngle) < 1E-6;
            if(fullTurn) {
                deltaAngle = Math.PI * 2;
            }
            if((mode & DISTRIBUTED) != 0) {
                deltaAngle /= fullTurn ? n : (n-1);
            }
        }
        if((mode & (LINEAR | ARRAY)) != 0) {
            delta1 = Func.delta(points[0], points[1]);
            // e.g. points (0,0) and (30,0) with n 4 give a step of (10,0); DISTRIBUTED needs n
            // above 1, and m above 1 for ARRAY.
            if((mode & DISTRIBUTED) != 0)
                delta1 = Func.scale(delta1, 1.0/(n-1));
            if((mode & ARRAY) != 0) {
                delta2 = Func.delta(points[0], points[2]);
                if((mode & DISTRIBUTED) != 0)
                delta2 = Func.scale(delta2, 1.0/(m-1));
            }
        }
    }
     
    public Transform2d getInstanceTransform(int i) {
        Point2d np = null;
        double rotate = 0;
        Transform2d transf;
        if(m_Mode != 0) {
            if((m_Mode & CIRCULAR) != 0) {
                np = TransformFactory.getRotateInstance(deltaAngle*i,
                    m_Points[0].x, m_Points[0].y).transform(m_Points[1], null);
                if((m_Mode & ROTATE_EACH) != 0)
                rotate = rotationAngle + i*deltaAngle;
            }
            if((m_Mode & (LINEAR | ARRAY)) != 0) {
                // Copy i goes to column i % n and row i / n, e.g. n 3 and i 4 give points[0] +
                // delta1 + delta2; this overrides the circular position when both bits are set.
                np = Func.move(m_Points[0] ,Func.scale(delta1,i % m_N));
                if((m_Mode & ROTATE_EACH) != 0)
                rotate = rotationAngle;
                if((m_Mode & ARRAY) != 0) {
                    np = Func.move(np ,Func.scale(delta2,i / m_N));
                }
            }
            transf = new Transform2d();
            if( (m_Mode & ROTATE_EACH) != 0) {
                transf.preConcatenate(Transform2d.getRotateInstance(m_PreRotate));
            }
            transf.preConcatenate(Transform2d.getRotateInstance(rotate));
            transf.preConcatenate(Transform2d.getTranslateInstance(np.x, np.y));
        } else {
            transf = TransformFactory.getTranslateInstance(m_Points[0].x, m_Points[0].y);
        }
        transf.concatenate(TransformFactory.getScaleInstance(m_Scale, m_Scale));
        return transf;
    }
}
