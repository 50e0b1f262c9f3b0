/*
 * Samples a Catmull-Rom spline through a flat array of x,y pairs. generate pads the points with
 * extra control points at both ends. p then evaluates each span at evenly spaced parameters,
 * weighting four neighbouring points with the cubic weights from blend, and main prints a closed
 * sample.
 */
package tallaVan.e2;

public class CatmullRomSpline2D {
    public CatmullRomSpline2D() {
    }
    
    public static
        double[] generate(double[] a, int segmentsPerSpan, boolean bClosed) 
        {
            // An open curve repeats the first and last points as outer controls. A closed curve
            // puts the last point in front and the first two points after the end. The four points
            // in main, closed, give seven padded points.
            double[] b = new double[a.length + 4 + (bClosed ? 2 : 0)];
            System.arraycopy(a, 0, b, 2, a.length);
            if (bClosed) {
                b[0] = b[b.length-6];
                b[1] = b[b.length-5];
                b[b.length-4] = b[2];
                b[b.length-3] = b[3];
                b[b.length-2] = b[4];
                b[b.length-1] = b[5];
            } else {
                b[0] = b[2];
                b[1] = b[3];
                b[b.length-2] = b[b.length-4];
                b[b.length-1] = b[b.length-3];
            }
            int n = b.length / 2;
            // There are n - 3 spans, each adding segmentsPerSpan points, plus one starting point.
            // Four closed points with 20 segments give 4*20+1 = 81 points, that is 162 doubles.
            int k = ((n - 3) * segmentsPerSpan + 1) * 2;
            double[] c = new double[k];
            k = 0;
            p(2, 0.0, b, c, k);
            k += 2;
            for (int v = 2; v < n - 1; ++v) {
                for (int i = 1; i <= segmentsPerSpan; ++i) {
                    p(v, i / (double)segmentsPerSpan, b, c, k);
                    k += 2;
                }
            }
            return c;
        }

    private static 
        void p(int v, double t, double[] b, double[] c, int k)
        {
            double x = 0.0;
            double y = 0.0;
            // The window of four starts at point v - 2. The weights give point v - 1 at t = 0 and
            // point v at t = 1, so each span joins two neighbouring points.
            v = (v - 2) * 2;
            for (int i = -2; i <= 1; ++i) {
                double r = blend(i, t);
                x += r * b[v++];
                y += r * b[v++];
            }
            c[k+0] = x;
            c[k+1] = y;
        }

    private static 
        double blend(int i, double t)
        {
            if (i == -2) return (((-t + 2.0)*t -1.0)*t)/2.0;
            else if (i == -1) return ((3.0*t - 5.0)*t*t + 2) / 2.0;
            else if (i == 0) return ((-3.0*t + 4.0)*t + 1.0)*t / 2.0;
            else return ((t - 1.0)*t*t / 2.0);
        }

    public static
        void main(String[] args)
        {
            double[] coord = { 1,1, 2,2, 3,2, 4,0 };
            double[] res = generate(coord, 20, true);
            for(int i = 0; i < res.length; ++i) {
                System.out.print(res[i] + ( (i & 1) == 1 ? "\n" : " "));
            }
        }
}
