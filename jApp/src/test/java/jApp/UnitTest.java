/*
 * Tests Unit conversions against points and radians, and lookup by symbol.
 */
package jApp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UnitTest {

    @Test
    void convertsBetweenUnitsAndPoints() {
        // 2 inches give 144 points, 72 points give 25.4 mm, and 180 degrees give π; an unknown
        // name gives null.
        assertEquals(144.0, Unit.INCH.convertFrom(2), 1e-9);
        assertEquals(25.4, Unit.MM.convertTo(72), 1e-9);
        assertEquals(Math.PI, Unit.DEG.convertFrom(180), 1e-12);
    }

    @Test
    void findsLengthAndAngleUnitsByName() {
        assertSame(Unit.MM, Unit.getUnit("mm"));
        assertSame(Unit.INCH, Unit.getUnit("\""));
        assertSame(Unit.DEG, Unit.getUnit("°"));
        assertNull(Unit.getUnit("parsec"));
    }
}
