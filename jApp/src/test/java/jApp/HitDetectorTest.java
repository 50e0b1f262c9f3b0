/*
 * Tests HitDetector by painting into its Graphics2D and checking which paints the test expects to
 * count as hits near a point.
 */
package jApp;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;

import org.junit.jupiter.api.Test;

class HitDetectorTest {

    @Test
    void detectsWhatIsPaintedNearThePointThroughTheTransform() {
        Transform2d zoom = new Transform2d();
        zoom.scale(2, 2);
        HitDetector hit = new HitDetector(new Point(100, 40), 3, zoom);
        Graphics2D g = hit.getGraphics();
        // With the doubling transform, user y 21 lands at 42, two from the point's 40, and y 30
        // lands at 60; the second query right after a hit is expected to report false.
        g.draw(new Line2D.Double(0, 21, 100, 21));
        assertTrue(hit.hitDetected());
        assertFalse(hit.hitDetected());
        g.draw(new Line2D.Double(0, 30, 100, 30));
        assertFalse(hit.hitDetected());
    }

    @Test
    void recordsTheHandleHitLast() {
        HitDetector hit = new HitDetector(new Point(10, 10), 2, new Transform2d());
        Graphics2D g = hit.getGraphics();
        g.fillRect(9, 9, 2, 2);
        hit.hitDetect("shape", 0);
        g.fillRect(50, 50, 2, 2);
        hit.hitDetect("shape", 1);
        assertEquals("shape", hit.getHitObject());
        assertEquals(0, hit.getHitHandle());
    }
}
