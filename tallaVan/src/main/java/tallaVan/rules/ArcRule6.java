/*
 * Inserts an arc through three picked points: start, middle and end. It finds the circle through
 * them, then picks the turning sense whose sweep from start to end passes the middle point.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;

public class ArcRule6 extends InsertShapeRule implements ArgTypes {

    public void solve(boolean runOnly) {

        Point2d c = solver.getArgPoint2d("enter start point");
        Point2d m = solver.getArgPoint2d("mid point");
        Point2d e = solver.getArgPoint2d("end point");
        solver.argsDone();
        try {
            // We compute the center of the circumscribed circle of the triangle cme.
            Point2d v1 = m.substract(c);
            Point2d v2 = e.substract(c);
            // a is the signed area of triangle c, m, e; collinear points give 0, and then no
            // circle passes through them, so no arc is made.
            double a = 1/2.*(v1.x*v2.y-v2.x*v1.y);
            if (a == 0)
                return;
            // Despite the names, ce_cn is |m−c| and cm_cn is |e−c|.
            double ce_cn = m.substract(c).length();
            double cm_cn = e.substract(c).length();
            // Circumcenter offset from c: with c=(0,0), m=(1,1) and e=(2,0), a is -1, and the
            // formula gives cnx=(0·2−1·4)/(-4)=1 and cny=(1·4−2·2)/(-4)=0, so the center is (1,0).
            double cnx = c.x + 1./(4*a)*(v2.y*ce_cn*ce_cn-v1.y*cm_cn*cm_cn);
            double cny = c.y + 1./(4*a)*(v1.x*cm_cn*cm_cn-v2.x*ce_cn*ce_cn);
            Point2d cn = new Point2d(cnx,cny);
            double cn_x = cnx - c.x;
            double cn_y = cny- c.y;
            // The radius is the distance from the center to the start point; with the example
            // above, r=1.
            double r = Math.sqrt(cn_x*(cnx-c.x)+cn_y*(cny-c.y));
            double mcn_angle = GeoMath.angle(cn,c);
            double mmcn_angle = GeoMath.angle(cn,m);
            double mme_angle = GeoMath.angle(cn,e);
            // Both sweeps are measured with the same turning flag; if reaching m takes a smaller
            // sweep than reaching e, m lies on that arc and that sweep is kept, otherwise the
            // other direction is used.
            double v = GeoMath.arcAngle(mcn_angle,mmcn_angle,false);
            double endArc = GeoMath.arcAngle(mcn_angle,mme_angle,false);
            if(Math.abs(v)<Math.abs(endArc)) {
                v = endArc;
            }else{
                v = GeoMath.arcAngle(mcn_angle,mme_angle,true);
            }
            ArcShape f = new ArcShape(m_Document.getLineStyle());
            f.set(cn,r,mcn_angle,v);
            newShape = f;
            if (!runOnly)
                m_Document.insertNewShape("Insert Arc", newShape);
        }catch (NullPointerException err) {
            System.out.println(err);
        }
    }
}
