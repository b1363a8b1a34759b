/*
 * Loads the shape library text bundled beside the class and turns it into a ShapeRepository, and
 * separately builds a small Chart in code. The chart names its shape and line types only by id
 * ("rectangle", "arrow"). Every call builds new objects, so callers may change what they get.
 */
package org.daltenia.ccaddons.diagram.test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ENUMLineAnchor;
import org.daltenia.ccaddons.diagram.ENUMLineArrow;
import org.daltenia.ccaddons.diagram.ENUMTextAnchor;
import org.daltenia.ccaddons.diagram.ShapeRepository;

/**
 * Data for a diagram editor that is shown without an application behind it: the shape library in
 * testlibrary.xml beside this class (three shape types in one category, one line type) and a
 * chart of two rectangles joined by a line.
 */
public class TestLibraryProvider
{
    public static String createTestLibary()
    {
        // getResourceAsStream looks the name up relative to this class's package; a missing
        // resource gives null, and readAllBytes then throws inside the try.
        try (InputStream is = TestLibraryProvider.class.getResourceAsStream("testlibrary.xml"))
        {
            // Decoded as UTF-8 whatever the platform default charset is.
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            // Any failure, a missing resource included, surfaces as an unchecked Error, so callers
            // need no exception handling.
            throw new Error(e);
        }
    }

    public static ShapeRepository createTestRepository()
    {
        // Reads and parses the library again on each call.
        return new ShapeRepository(createTestLibary());
    }

    public static Chart createTestChart()
    {
        Chart chart = new Chart();
        // Both shapes are 120 wide, so shape1 ends at x=160 and a 120-pixel gap is left before
        // shape2 at x=280.
        chart.getShapeInstances().add(createShape("shape1", 40, 40, "Start"));
        chart.getShapeInstances().add(createShape("shape2", 280, 40, "End"));
        ChartLineInstance cli = new ChartLineInstance();
        cli.setId("line1");
        cli.setLineTypeId("arrow");
        cli.setShapeInstanceIdFrom("shape1");
        // RIGHT on the left shape and LEFT on the right shape make the two anchors face each
        // other.
        cli.setAnchorFrom(ENUMLineAnchor.RIGHT);
        cli.setShapeInstanceIdTo("shape2");
        cli.setAnchorTo(ENUMLineAnchor.LEFT);
        cli.setArrowFrom(ENUMLineArrow.NOARROW);
        cli.setArrowTo(ENUMLineArrow.FILLEDARROW);
        chart.getLineInstances().add(cli);
        return chart;
    }

    private static ChartShapeInstance createShape(String id, int x, int y, String text)
    {
        ChartShapeInstance csi = new ChartShapeInstance();
        csi.setId(id);
        csi.setShapeTypeId("rectangle");
        csi.setX(x);
        csi.setY(y);
        csi.setWidth(120);
        csi.setHeight(60);
        csi.setText(text);
        csi.setTextAnchor(ENUMTextAnchor.MIDDLECENTER);
        return csi;
    }
}
