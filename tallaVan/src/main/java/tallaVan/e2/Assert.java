/*
 * Collects assertion failures in one static flag instead of stopping the program. ASSERT clears ok
 * and prints a stack trace, and the VALIDATE overloads check transforms, doubles and points
 * through ASSERT. Callers reset the flag with clearOK, run their checks, then read the result with
 * getOK.
 */
package tallaVan.e2;

import jApp.Point2d;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public
    class Assert
    {
        /**
         * Defaults to false, so getOK reports failure until clearOK has been called.
         */
        static boolean ok;

        public static
            void clearOK()
            {
                ok = true;
            }

        public static
            boolean getOK()
            {
                return ok;
            }

        public static
            void ASSERT(boolean b)
            {
                if (!b) {
                    ok = false;
                    try {
                        // The exception is thrown and caught at once only to print a stack trace
                        // of the failed check; execution then goes on.
                        throw new RuntimeException("Assert Failed");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        public static
            void VALIDATE(AffineTransform m)
            {
                try {
                    m.createInverse();
                } catch (NoninvertibleTransformException e) {
                    ASSERT(false);
                }
            }

        public static
            void VALIDATE(double d)
            {
                ASSERT(!Double.isNaN(d));
                ASSERT(!Double.isInfinite(d));
            }

        public static
            void VALIDATE(Point2d p)
            {
                ASSERT(p != null);
                VALIDATE(p.x);
                VALIDATE(p.y);
            }

    }
