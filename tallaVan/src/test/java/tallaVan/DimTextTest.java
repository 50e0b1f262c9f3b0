/*
 * Checks the texts that LengthRule.createAlignedMeasurement puts into a dimension group for one 50
 * mm length under each of the four variance modes, with the length format set to centimetres,
 * pattern 0.00 and units shown.
 */
package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jApp.Point2d;
import jApp.Unit;
import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.TextPrimitive;
import tallaVan.rules.LengthRule;

/**
 * The texts DimEngine writes for a length under the length format and tolerance that the
 * dimension parameters hold.
 */
class DimTextTest
{
    /**
     * Collects the text of every TextPrimitive in the group, in the group's iteration order, so
     * the assertions can compare whole lists.
     */
    private static List<String> texts(ShapeGroup dimension)
    {
        List<String> texts = new LinkedList<String>();
        for (DraftShape shape : dimension)
            if (shape instanceof TextPrimitive)
                texts.add(((TextPrimitive) shape).getText());
        return texts;
    }

    @Test
    void lengthTextFollowsFormatUnitsAndEachVarianceMode() throws Exception
    {
        tallaVanDocument doc = TestSession.newDocument();
        // Settings are changed and dimensions built on the event thread, and the lambda's result
        // is handed back to the test thread for the asserts.
        List<List<String>> byMode = TestSession.onEventThread(() -> {
            DimFormat fmt = doc.m_DimParametersDialog.getLengthFormat();
            fmt.units.setValue("cm");
            fmt.formatPattern.setValue("0.00");
            fmt.showUnits.setValue(true);
            VarianceMode vm = doc.m_DimParametersDialog.getVarianceMode();
            // Variances of minus and plus 0.1 mm, which show as 0.01cm in the centimetre format.
            vm.minusVariance.setValue(Unit.MM.convertFrom(-0.1));
            vm.plusVariance.setValue(Unit.MM.convertFrom(0.1));

            double mm = Unit.MM.convertFrom(1);
            List<List<String>> result = new LinkedList<List<String>>();
            for (long mode = 0; mode <= 3; mode++)
            {
                vm.varianceMode.setValue(mode);
                result.add(texts(LengthRule.createAlignedMeasurement(doc,
                    new Point2d(10 * mm, 10 * mm), new Point2d(60 * mm, 10 * mm), new Point2d(35 * mm, 30 * mm))));
            }
            return result;
        });
        assertEquals(List.of("5.00cm"), byMode.get(0));
        assertEquals(List.of("5.00cm", "\u00B10.01cm"), byMode.get(1));
        assertEquals(List.of("5.00cm", "-0.01cm", "+0.01cm"), byMode.get(2));
        // Mode 3 expects 4.99cm, which is the 5.00cm length plus the -0.01cm minus variance,
        // followed by a second text, -5.01cm.
        assertEquals(List.of("4.99cm", "-5.01cm"), byMode.get(3));
    }
}
