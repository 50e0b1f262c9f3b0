package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import jApp.Point2d;
import jApp.Unit;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

/**
 * The G-code plugin's generator on a selected rectangle of four lines with a circular hole in it.
 */
class GCodeGeneratorTest
{
    /** The drawing point at (x, y) mm of the coordinate system. */
    private static Point2d at(CoordinateSystem ucs, double x, double y)
    {
        // x and y are mm in the coordinate system, so the expected G-code numbers are the same mm
        // values.
        return ucs.toWCS(new Point2d(Unit.MM.convertFrom(x), Unit.MM.convertFrom(y)));
    }

    /** The selected rectangle (20,30)-(120,90) mm of four lines with a hole of radius 10 mm at (70,60). */
    private static final double[][] PART = { { 20, 30, 120, 30 }, { 120, 90, 120, 30 }, { 120, 90, 20, 90 }, { 20, 90, 20, 30 }, { 70, 60, 10 } };

    /** The G-code lines for the selected drawing: lines x1, y1, x2, y2 and circles x, y, r in mm. */
    private static List<String> generate(double unitSize, double[]... drawing) throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        // The same output file is overwritten on every call.
        File out = new File(TestSession.home(), "gcode-test.nc");
        return TestSession.onEventThread(() -> {
            CoordinateSystem ucs = doc.getCoordinateSystem();
            for (double[] d : drawing)
            {
                CircleShape circle = new CircleShape(doc.getLineStyle());
                // A circle is made for every entry but used only for three-number entries; lines
                // take four numbers.
                DraftShape s = d.length == 4 ? new LineShape(doc.getLineStyle(), at(ucs, d[0], d[1]), at(ucs, d[2], d[3])) : circle;
                if (s == circle)
                    circle.set(at(ucs, d[0], d[1]), at(ucs, d[0] + d[2], d[1]));
                doc.insertNewShape("Insert", s);
                // The generator works on the selection, so every shape is selected as it is
                // inserted.
                doc.getSelection().add(s);
            }
            // the defaults GCodePlugin.onAct passes, but for the unit size
            new GCodePlugin2().generateGCodes("coordinate_system", 3. / 2., true, 4800., 1, out.getPath(), doc, true, true,
                unitSize, true, 3., 1.5, 1.25, 100., 100., 0.01, "%1.3f", "", 1.);
            // Read inside the same event-thread call, after generateGCodes has written the file.
            return Files.readAllLines(out.toPath());
        });
    }

    @Test
    void cutsTheHoleInInchesAsInMillimetres() throws Exception
    {
        List<String> lines = generate(25.4, PART);
        // Unit size 25.4 gives inches: 80 / 25.4 = 3.150, 60 / 25.4 = 2.362, -10 / 25.4 = -0.394.
        // The surrounding spaces make sure whole words match.
        assertTrue(lines.stream().anyMatch(l -> l.contains(" G3 X3.150 Y2.362 I-0.394 J0.000 ")), lines.toString());
    }

    @Test
    void writesCutsForASelectedOutlineAndItsHole() throws Exception
    {
        List<String> lines = generate(1., PART);

        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < lines.size(); i++)
        {
            String line = lines.get(i);
            // "N" plus a five-digit index plus a space is 7 characters, hence substring(7); every
            // line must end in a "(...)" comment, or lastIndexOf gives -1.
            assertTrue(line.startsWith(String.format("N%05d ", i)), line);
            codes.add(line.substring(7, line.lastIndexOf(" (")));
        }
        assertEquals("G21", codes.get(0));
        assertTrue(codes.contains("T1"));
        assertEquals("M2", codes.get(codes.size() - 1));

        List<String> moves = new ArrayList<String>();
        for (String code : codes)
            if (code.matches("G[0-3] X.*|G4[12] D1|M[0235]"))
                moves.add(code);
        // the hole is cut before the part around it, counterclockwise with the cutter inside it
        assertEquals(Arrays.asList("M5", "G0 X80.000 Y60.000", "G41 D1", "M3", "G3 X80.000 Y60.000 I-10.000 J0.000", "M5"),
            moves.subList(0, 6));
        // 16 = 6 for the hole, then G0, compensation, M3, four G1 sides and M5, M0, M2.
        assertEquals(16, moves.size(), moves.toString());
        assertTrue(moves.get(6).startsWith("G0 "));
        assertEquals("M3", moves.get(8));
        assertEquals(Arrays.asList("M5", "M0", "M2"), moves.subList(13, 16));

        // the outline: once round the rectangle along its sides, back to where it started
        double[][] p = new double[5][];
        for (int i = 0; i < 5; i++)
        {
            // p[0] is the rapid to the start and p[1..4] are the four G1 cuts in moves 9 to 12.
            String[] w = moves.get(i == 0 ? 6 : 8 + i).split(" ");
            assertEquals(i == 0 ? "G0" : "G1", w[0]);
            p[i] = new double[] { Double.parseDouble(w[1].substring(1)), Double.parseDouble(w[2].substring(1)) };
        }
        assertArrayEquals(p[0], p[4]);
        HashSet<String> corners = new HashSet<String>();
        double area = 0;
        for (int i = 0; i < 4; i++)
        {
            corners.add(p[i][0] + "," + p[i][1]);
            assertTrue(p[i][0] == p[i + 1][0] || p[i][1] == p[i + 1][1], "diagonal cut");
            // Shoelace sum: twice the signed area, negative for a clockwise path; this rectangle
            // gives ±12000.
            area += p[i][0] * p[i + 1][1] - p[i + 1][0] * p[i][1];
        }
        assertEquals(new HashSet<String>(Arrays.asList("20.0,30.0", "120.0,30.0", "120.0,90.0", "20.0,90.0")), corners);
        // the cutter stays outside the part: left of a clockwise cut, right of a counterclockwise one
        assertEquals(area < 0 ? "G41 D1" : "G42 D1", moves.get(7));
    }

    @Test
    void cutsLinesAndCirclesMeetingOthersOnce() throws Exception
    {
        // a line with two lines ending along its middle, and a circle touched by the other ends of both
        List<String> lines = generate(1., new double[] { 0, 0, 100, 0 }, new double[] { 30, 0, 30, 20 }, new double[] { 60, 0, 60, 20 },
            new double[] { 45, 35, Math.sqrt(450) });
        // The circle is centred at (45,35) with radius √450 ≈ 21.21, so (30,20) and (60,20) both
        // lie on it.
        double cut = 0, x = 0, y = 0;
        int circles = 0;
        for (String line : lines)
        {
            String[] w = line.split(" ");
            // Only G0–G3 words that carry an X coordinate count; w[0] is the line number.
            if (!w[1].matches("G[0-3]") || !w[2].startsWith("X"))
                continue;
            double x1 = Double.parseDouble(w[2].substring(1)), y1 = Double.parseDouble(w[3].substring(1));
            if (w[1].equals("G1"))
                cut += Math.hypot(x1 - x, y1 - y);
            else if (!w[1].equals("G0"))
                circles++;
            x = x1;
            y = y1;
        }
        assertEquals(140, cut, 1e-6, lines.toString());
        assertEquals(1, circles, lines.toString());
    }
}
