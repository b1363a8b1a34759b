package org.daltenia.ccaddons.diagram.pbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ENUMLineAnchor;
import org.daltenia.ccaddons.diagram.ShapeRepository;
import org.daltenia.ccaddons.diagram.test.TestLibraryProvider;
import org.daltenia.jsfserver.bufferedcontent.BufferedContentMgr;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.events.BaseActionEventFlush;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.PageReader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChartEditorTest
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
        System.clearProperty(PageReader.WEBCONTENT_SETTING);
    }

    @Test
    @DisplayName("J37 diagram editing: two shapes dropped from the library, joined by a line, one moved; undo and redo the move")
    void editDiagram()
    {
        ChartEditorUI editor = new ChartEditorUI();
        ChartingAreaUI area = editor.getChartingArea();
        Chart chart = drawChart(editor);
        ChartShapeInstance first = chart.getShapeInstances().get(0);
        ChartShapeInstance second = chart.getShapeInstances().get(1);
        assertEquals("40;40;120;60", area.getShapeInfos().get(first.getId()).getBounds());
        assertEquals("roundedrectangle", second.getShapeTypeId());
        assertEquals(1, chart.getLineInstances().size());
        ChartLineInstance line = chart.getLineInstances().get(0);
        assertEquals(first.getId(), line.getShapeInstanceIdFrom());
        assertEquals(second.getId(), line.getShapeInstanceIdTo());
        assertEquals(ENUMLineAnchor.RIGHT, line.getAnchorFrom());
        assertEquals(ENUMLineAnchor.LEFT, line.getAnchorTo());
        assertEquals("arrow", line.getLineTypeId());
        // the line runs from the first shape's right middle to the moved second shape's left middle
        assertEquals(160, second.getY());
        assertEquals("160;70;140;120", area.getLineInfos().get(line.getId()).getBounds());

        area.getActionController().getUndoAction().onAction(new ActionEvent(new UIComponent()));
        area.onBeforeRendering();
        assertEquals("300;40;120;60", area.getShapeInfos().get(second.getId()).getBounds());
        assertEquals("160;70;140;0", area.getLineInfos().get(line.getId()).getBounds());
        assertEquals(2, area.getChart().getShapeInstances().size());

        area.getActionController().getRedoAction().onAction(new ActionEvent(new UIComponent()));
        area.onBeforeRendering();
        assertEquals(160, area.getChart().findShapeInstance(second.getId()).getY());
        assertEquals(1, area.getChart().getLineInstances().size());
        assertFalse(area.getActionController().getRedoAction().isEnabled());
        assertTrue(area.getActionController().getUndoAction().isEnabled());
    }

    @Test
    @DisplayName("J38 diagram export: the snapshot popup downloads the drawn chart as SVG and as PNG of the chart's size")
    void exportDiagram() throws Exception
    {
        ChartEditorUI editor = new ChartEditorUI();
        ChartingAreaUI area = editor.getChartingArea();
        drawChart(editor);

        Document svg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(download(area, "SVG")));
        assertTrue(area.getDownloadFilename().matches("Snapshot_\\d+\\.svg"), area.getDownloadFilename());
        assertEquals("421", svg.getDocumentElement().getAttribute("width"));
        // the line's text box (150 high by default) below the middle of the line counts too
        assertEquals("281", svg.getDocumentElement().getAttribute("height"));
        // each shape's draw command gives its outline, the rounded one with radius 10
        NodeList rects = svg.getElementsByTagName("rect");
        assertEquals(2, rects.getLength());
        assertEquals("40", ((Element) rects.item(0)).getAttribute("x"));
        assertEquals("10", ((Element) rects.item(1)).getAttribute("rx"));
        assertEquals("160", ((Element) rects.item(1)).getAttribute("y"));
        // the line from (160,70) to (300,190), routed orthogonally, with its arrow at the end
        String points = ((Element) svg.getElementsByTagName("polyline").item(0)).getAttribute("points");
        assertTrue(points.startsWith("160,70,") && points.endsWith(",300,190"), points);
        assertEquals(1, svg.getElementsByTagName("polygon").getLength());

        BufferedImage png = ImageIO.read(new ByteArrayInputStream(download(area, "PNG")));
        assertTrue(area.getDownloadFilename().endsWith(".png"), area.getDownloadFilename());
        assertEquals(421, png.getWidth());
        assertEquals(281, png.getHeight());
        // white inside a shape, the line's colour where it leaves the first shape, clear outside
        assertEquals(0xFFFFFFFF, png.getRGB(100, 70));
        assertEquals(0xFF404040, png.getRGB(170, 70));
        assertEquals(0, png.getRGB(10, 10));
    }

    @Test
    @DisplayName("J38 diagram export outside a request: a shape drawing image(...) of a web content file is exported as SVG (image embedded) and as PNG (image drawn)")
    void exportDiagramWithImage() throws Exception
    {
        BufferedImage logo = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
        logo.setRGB(0, 0, 4, 2, new int[] { 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000 }, 0, 4);
        ImageIO.write(logo, "png", Files.createDirectories(m_tmp.resolve("web/images")).resolve("logo.png").toFile());
        System.setProperty(PageReader.WEBCONTENT_SETTING, m_tmp.resolve("web").toString());
        ChartEditorUI editor = new ChartEditorUI();
        editor.prepare(new ShapeRepository(TestLibraryProvider.createTestLibary()
            .replace("<text>Basic shapes</text>", "<text>Basic shapes</text><shapeTypeId>logo</shapeTypeId>")
            .replace("<lineType>", "<shapeType><shapeTypeId>logo</shapeTypeId><text>Logo</text><defaultWidth>40</defaultWidth><defaultHeight>20</defaultHeight>"
                + "<drawCommands>image(0,0,100%,100%,/images/logo.png,lefttop)</drawCommands></shapeType><lineType>")), new Chart(), null);
        ChartShapeInstance shape = dropShape(editor, "logo", 42, 38);

        Document svg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(download(editor.getChartingArea(), "SVG")));
        Element image = (Element) svg.getElementsByTagName("image").item(0);
        assertEquals("40", image.getAttribute("width"));
        assertTrue(image.getAttribute("xlink:href").startsWith("data:image/png;base64,"), image.getAttribute("xlink:href"));

        BufferedImage png = ImageIO.read(new ByteArrayInputStream(download(editor.getChartingArea(), "PNG")));
        assertEquals(0xFFFF0000, png.getRGB(shape.getX() + 20, shape.getY() + 10));
    }

    /**
     * The snapshot button opens the popup; the user picks the format and downloads, and the page
     * then fetches the content at the download URL.
     */
    static byte[] download(ChartingAreaUI area, String format)
    {
        area.getActionController().getSnapShotAction().onAction(new ActionEvent(new UIComponent()));
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        SnapShotUI snapShot = (SnapShotUI) popups.get(popups.size() - 1).getPageBean();
        snapShot.setFormat(format);
        snapShot.onDownload(new ActionEvent(new UIComponent()));
        assertTrue(popups.isEmpty());
        return BufferedContentMgr.readContent(area.getSnapShotURL());
    }

    /**
     * What the user does in a new diagram editor: drags a rectangle and a rounded rectangle from
     * the library onto the paint area, drags the first one's right anchor onto the second, and
     * moves the second down; the page renders after each step.
     */
    static Chart drawChart(ChartEditorUI editor)
    {
        ChartingAreaUI area = editor.getChartingArea();
        area.onBeforeRendering();
        ChartShapeInstance first = dropShape(editor, "rectangle", 42, 38);
        ChartShapeInstance second = dropShape(editor, "roundedrectangle", 302, 41);
        area.getShapeInfos().get(second.getId()).onAction(new BaseActionEventDrop(new UIComponent(), null,
            "SHAPEINSTANCE:" + first.getId() + "/RIGHT/0", 2, 50, 2, 30, 0, 0));
        area.onBeforeRendering();
        ChartingAreaUI.ShapeInfo si = area.getShapeInfos().get(second.getId());
        si.setBounds("300;160;120;60");
        si.onAction(new BaseActionEventFlush(new UIComponent()));
        area.onBeforeRendering();
        return area.getChart();
    }

    static ChartShapeInstance dropShape(ChartEditorUI editor, String shapeTypeId, int x, int y)
    {
        String dragInfo = editor.getLibraryBrowser().getShapeTypeInfos().get(shapeTypeId).getDragsend();
        editor.getChartingArea().onPaintAreaAction(new BaseActionEventDrop(new UIComponent(), null, dragInfo, 10, 10, x, y, 0, 0));
        editor.getChartingArea().onBeforeRendering();
        return editor.getChartingArea().getSelectedShape();
    }
}
