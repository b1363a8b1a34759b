/*
 * Checks that SVG export draws a shape type's commands and a line's text the way the editor does.
 * The first test defines a shape type inline in library XML, exports one shape in server mode,
 * parses the SVG with DOM and compares element attributes. It then renders the same chart to PNG
 * and samples pixels. The second test prepares a charting area over the test chart and, for each
 * of two anchors, compares the exported text position with the area's text bounds. A dialog
 * session in a temporary folder is opened around each test.
 */
package org.daltenia.ccaddons.diagram.svg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ENUMTextAnchor;
import org.daltenia.ccaddons.diagram.ShapeRepository;
import org.daltenia.ccaddons.diagram.pbc.ChartingAreaUI;
import org.daltenia.ccaddons.diagram.test.TestLibraryProvider;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SVGExportTest
{
    @TempDir
    Path m_tmp;

    @BeforeEach
    void open()
    {
        HttpSessionAccess.openDialogSession(m_tmp.toFile());
    }

    @AfterEach
    void close()
    {
        HttpSessionAccess.closeDialogSession();
    }

    @Test
    @DisplayName("A shape's draw commands and background colour: sizes in pixels and percent, the commands' colours, no border on the background")
    void drawCommands() throws Exception
    {
        // Percent values are taken of the shape's width or height; the third command name is not
        // one the export draws.
        ShapeRepository repository = new ShapeRepository("<shapeLibrary><shapeType><shapeTypeId>box</shapeTypeId>"
            + "<backgroundColor>#FF0000</backgroundColor>"
            + "<drawCommands>filledroundedrectangle(10%,0,50%,100%,4,#00FF00,2,#0000FF),line(0,50%,100%,50%,#123456,3),unknown(1,2)</drawCommands>"
            + "</shapeType></shapeLibrary>");
        Chart chart = new Chart();
        ChartShapeInstance csi = new ChartShapeInstance();
        csi.setId("s1");
        csi.setShapeTypeId("box");
        csi.setX(100);
        csi.setY(50);
        csi.setWidth(200);
        csi.setHeight(80);
        csi.setTextAnchor(ENUMTextAnchor.MIDDLECENTER);
        chart.getShapeInstances().add(csi);

        // The first rect is the background; the second comes from the filledroundedrectangle
        // command.
        String svg = new SVGExport(repository, chart, new SVGExportProperties()).createSVG(SVGExportMode.SERVER);
        Document doc = parse(svg);
        Element background = (Element) doc.getElementsByTagName("rect").item(0);
        assertEquals("fill:#FF0000;stroke-width:0;stroke:rgb(0,0,0)", background.getAttribute("style"));
        Element rect = (Element) doc.getElementsByTagName("rect").item(1);
        // For the shape at (100,50), 200x80: x = 100 + 10% of 200 = 120, width = 50% of 200 = 100,
        // height = 100% of 80 = 80, and rx comes from the fifth argument, 4.
        assertEquals("120;50;100;80;4", rect.getAttribute("x") + ";" + rect.getAttribute("y") + ";" + rect.getAttribute("width") + ";"
            + rect.getAttribute("height") + ";" + rect.getAttribute("rx"));
        assertEquals("fill:#00FF00;stroke-width:2;stroke:#0000FF", rect.getAttribute("style"));
        Element line = (Element) doc.getElementsByTagName("line").item(0);
        // The line runs across the middle: y = 50 + 50% of 80 = 90, from x 100 to 100 + 200 = 300.
        assertEquals("100;90;300;90", line.getAttribute("x1") + ";" + line.getAttribute("y1") + ";" + line.getAttribute("x2") + ";"
            + line.getAttribute("y2"));
        assertEquals("stroke:#123456;stroke-width:3", line.getAttribute("style"));
        // The root holds three descendants, the background, the rect and the line; the unknown
        // command and the shape without text add no element.
        assertEquals(3, doc.getDocumentElement().getElementsByTagName("*").getLength());

        BufferedImage png = ImageIO.read(new ByteArrayInputStream(PNGExport.createPNG(repository, chart, new SVGExportProperties())));
        // At x 110 the pixel is left of the green rect, which starts at 120, so it shows the red
        // background; x 150 falls inside the rect. Both values are opaque ARGB.
        assertEquals(0xFFFF0000, png.getRGB(110, 60));
        assertEquals(0xFF00FF00, png.getRGB(150, 60));
    }

    @Test
    @DisplayName("A line's text stands in the export where the editor shows it, at the line's start or end")
    void lineTextAsInEditor() throws Exception
    {
        ShapeRepository repository = TestLibraryProvider.createTestRepository();
        Chart chart = TestLibraryProvider.createTestChart();
        ChartLineInstance cli = chart.getLineInstances().get(0);
        cli.setText("label");
        cli.setTextWidth(80);
        cli.setTextRelX(5);
        ChartingAreaUI area = new ChartingAreaUI();
        // The area is prepared once; its text bounds are read again after each anchor change,
        // using the first field as the left edge and the third as the width.
        area.prepare(repository, chart, null);

        // the end shape's LEFT anchor: the text is right-aligned, ending at the box's right edge
        cli.setTextAnchor(ENUMTextAnchor.LINETO);
        String[] bounds = area.getLineInfos().get("line1").getTextBounds().split(";");
        // Client mode is used here, unlike the server mode of the first test.
        Element text = (Element) parse(new SVGExport(repository, chart, new SVGExportProperties()).createSVG(SVGExportMode.CLIENT))
            .getElementsByTagName("text").item(0);
        assertEquals("end", text.getAttribute("text-anchor"));
        assertEquals(Integer.parseInt(bounds[0]) + Integer.parseInt(bounds[2]), Integer.parseInt(text.getAttribute("x")));

        // the start shape's RIGHT anchor: left-aligned, starting at the box's left edge
        cli.setTextAnchor(ENUMTextAnchor.LINEFROM);
        bounds = area.getLineInfos().get("line1").getTextBounds().split(";");
        text = (Element) parse(new SVGExport(repository, chart, new SVGExportProperties()).createSVG(SVGExportMode.CLIENT))
            .getElementsByTagName("text").item(0);
        assertEquals("start", text.getAttribute("text-anchor"));
        assertEquals(Integer.parseInt(bounds[0]), Integer.parseInt(text.getAttribute("x")));
    }

    /**
     * The default DOM builder is not namespace aware, so elements are found by their plain tag
     * names.
     */
    static Document parse(String svg) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)));
    }
}
