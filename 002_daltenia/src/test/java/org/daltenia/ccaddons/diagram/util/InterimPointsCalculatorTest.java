/*
 * Checks how lines between two shapes of the test chart are routed. Anchor positions on a side are
 * checked first, then full point lists for several anchor pairs and shape positions. Relative
 * interim points for a bottom-to-top route follow, and finally a line whose interim points are
 * given explicitly. Point arrays are flat x,y pairs.
 */
package org.daltenia.ccaddons.diagram.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ENUMLineAnchor;
import org.daltenia.ccaddons.diagram.test.TestLibraryProvider;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class InterimPointsCalculatorTest
{
    @Test
    @DisplayName("Routing: anchors divide a side, lines leave and enter perpendicular to the side, explicit points win")
    void routing()
    {
        // shape1 (40,40) and shape2 (280,40), both 120x60
        Chart chart = TestLibraryProvider.createTestChart();
        ChartShapeInstance shape1 = chart.findShapeInstance("shape1");
        ChartLineInstance cli = chart.findLineInstance("line1");

        // The side fixes one coordinate: RIGHT gives x = 40 + 120 = 160, TOP gives y = 40, and
        // BOTTOM gives y = 40 + 60 = 100.
        assertArrayEquals(new int[] { 160, 55 }, InterimPointsCalculator.calculateAnchorPositionInShape(shape1, 3, ENUMLineAnchor.RIGHT, 0, true));
        assertArrayEquals(new int[] { 100, 40 }, InterimPointsCalculator.calculateAnchorPositionInShape(shape1, 3, ENUMLineAnchor.TOP, 1, false));
        assertArrayEquals(new int[] { 160, 100 }, InterimPointsCalculator.calculateAnchorPositionInShape(shape1, 3, ENUMLineAnchor.BOTTOM, 2, true));

        // right to left on one height: straight on
        assertArrayEquals(new int[] { 160, 70, 180, 70, 220, 70, 260, 70, 280, 70 }, InterimPointsCalculator.calculateLinePoints(cli, chart, 1, false, 1, false));
        // right to left, the end lower: over in the middle
        chart.findShapeInstance("shape2").setY(100);
        // In the straight case before this, the line runs from the right middle (160,70) out 20 to
        // 180, through the midpoint 220, then 260, to the left middle (280,70). With shape2 at y
        // 100 its left middle is at 130, so the route turns at x 220, halfway between the two
        // 20-long stubs.
        assertArrayEquals(new int[] { 160, 70, 180, 70, 220, 70, 220, 130, 260, 130, 280, 130 },
            InterimPointsCalculator.calculateLinePoints(cli, chart, 1, false, 1, false));
        // bottom to top, the end lower: down, across in the middle, down
        cli.setAnchorFrom(ENUMLineAnchor.BOTTOM);
        cli.setAnchorTo(ENUMLineAnchor.TOP);
        // The points are relative to the start (100,100): down 20 to 120, down to 140, halfway
        // between 120 and the end stub at 160, across 240 to x 340, then to 160, which is 20 above
        // the end (340,180).
        assertEquals("0,20,0,40,240,40,240,60", InterimPointsCalculator.calculateInterimPoints(cli, new int[] { 100, 100 }, 1, false,
            new int[] { 340, 180 }, 1, false));
        // bottom to left: down, then across
        cli.setAnchorTo(ENUMLineAnchor.LEFT);
        // The start is shape1's bottom middle (100,100) and the end is shape2's left middle
        // (280,130); after the 20 stub the line drops to 130 and runs across.
        assertArrayEquals(new int[] { 100, 100, 100, 120, 100, 130, 260, 130, 280, 130 },
            InterimPointsCalculator.calculateLinePoints(cli, chart, 1, false, 1, false));

        cli.setExplicitInterimPoints("0,60,100,60");
        // Explicit points replace both the routing and the stubs. They are offsets from the start
        // (100,100), giving (100,160) and (200,160), and the line then goes straight to the end
        // (280,130).
        assertArrayEquals(new int[] { 100, 100, 100, 160, 200, 160, 280, 130 }, InterimPointsCalculator.calculateLinePoints(cli, chart, 1, false, 1, false));
    }
}
