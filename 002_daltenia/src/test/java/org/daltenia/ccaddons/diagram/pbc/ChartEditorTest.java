/*
 * Tests the diagram editor page beans by acting like a user. The helpers dropShape, drawChart and
 * download drive drops, bounds flushes, button actions and popups. Each test then checks the chart
 * model, the shape and line infos bound to the page, or the exported SVG and PNG. Every test gets
 * its own dialog session in a JUnit temp directory, opened before and closed after. The infos are
 * read only after onBeforeRendering has run following the last action.
 */
package org.daltenia.ccaddons.diagram.pbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ENUMLineAnchor;
import org.daltenia.ccaddons.diagram.ENUMTextAnchor;
import org.daltenia.ccaddons.diagram.ShapeRepository;
import org.daltenia.ccaddons.diagram.svg.SVGExport;
import org.daltenia.ccaddons.diagram.svg.SVGExportMode;
import org.daltenia.ccaddons.diagram.svg.SVGExportProperties;
import org.daltenia.ccaddons.diagram.test.TestLibraryProvider;
import org.daltenia.jsfserver.bufferedcontent.BufferedContentMgr;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.events.BaseActionEventFlush;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;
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
    /**
     * Fresh directory per test, used for the dialog session and for web content files.
     */
    @TempDir
    Path m_tmp;

    @BeforeEach
    void open()
    {
        // The editor's popups and download content are reached through this session.
        HttpSessionAccess.openDialogSession(m_tmp.toFile());
    }

    @AfterEach
    void close()
    {
        HttpSessionAccess.closeDialogSession();
        // Only exportDiagramWithImage sets this property; clearing it keeps later tests on the
        // default web content.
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
        // Dropped at (42,38), the first shape shows x;y;width;height as 40;40;120;60.
        assertEquals("40;40;120;60", area.getShapeInfos().get(first.getId()).getBounds());
        assertEquals("roundedrectangle", second.getShapeTypeId());
        assertEquals(1, chart.getLineInstances().size());
        ChartLineInstance line = chart.getLineInstances().get(0);
        assertEquals(first.getId(), line.getShapeInstanceIdFrom());
        assertEquals(second.getId(), line.getShapeInstanceIdTo());
        // The from side is the anchor named in drawChart's drag info; the to side is asserted as
        // LEFT.
        assertEquals(ENUMLineAnchor.RIGHT, line.getAnchorFrom());
        assertEquals(ENUMLineAnchor.LEFT, line.getAnchorTo());
        assertEquals("arrow", line.getLineTypeId());
        // the line runs from the first shape's right middle to the moved second shape's left middle
        assertEquals(160, second.getY());
        // The box runs from the first shape's right middle (40+120, 40+30) = (160,70) to the moved
        // shape's left middle (300, 160+30) = (300,190), giving width 140 and height 120.
        assertEquals("160;70;140;120", area.getLineInfos().get(line.getId()).getBounds());

        // Undo reverts only the last step, the move; the render afterwards refreshes the infos
        // checked next.
        area.getActionController().getUndoAction().onAction(new ActionEvent(new UIComponent()));
        area.onBeforeRendering();
        // Back at 300;40, the second shape's left middle is at y 70, so the line is flat: height
        // 0.
        assertEquals("300;40;120;60", area.getShapeInfos().get(second.getId()).getBounds());
        assertEquals("160;70;140;0", area.getLineInfos().get(line.getId()).getBounds());
        // Undoing the move removes no shape.
        assertEquals(2, area.getChart().getShapeInstances().size());

        area.getActionController().getRedoAction().onAction(new ActionEvent(new UIComponent()));
        area.onBeforeRendering();
        assertEquals(160, area.getChart().findShapeInstance(second.getId()).getY());
        assertEquals(1, area.getChart().getLineInstances().size());
        // After redoing the only undone step, nothing is left to redo, and the move can be undone
        // again.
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

        // download returns the bytes the snapshot popup placed at the download URL; for SVG they
        // parse as XML.
        Document svg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(download(area, "SVG")));
        assertTrue(area.getDownloadFilename().matches("Snapshot_\\d+\\.svg"), area.getDownloadFilename());
        // Width 421 is the second shape's right edge 300+120 plus one. Height 281 is the line's
        // middle y, (70+190)/2 = 130, plus the 150 text box, plus one.
        assertEquals("421", svg.getDocumentElement().getAttribute("width"));
        // the line's text box (150 high by default) below the middle of the line counts too
        assertEquals("281", svg.getDocumentElement().getAttribute("height"));
        // each shape's draw command gives its outline, the rounded one with radius 10
        NodeList rects = svg.getElementsByTagName("rect");
        // Only the two shapes draw rects, in drop order: the first at x 40, then the rounded one
        // moved to y 160.
        assertEquals(2, rects.getLength());
        assertEquals("40", ((Element) rects.item(0)).getAttribute("x"));
        assertEquals("10", ((Element) rects.item(1)).getAttribute("rx"));
        assertEquals("160", ((Element) rects.item(1)).getAttribute("y"));
        // the line from (160,70) to (300,190), routed orthogonally, with its arrow at the end
        String points = ((Element) svg.getElementsByTagName("polyline").item(0)).getAttribute("points");
        // Only the ends are fixed; the orthogonal route may add interim points between them.
        assertTrue(points.startsWith("160,70,") && points.endsWith(",300,190"), points);
        // The single polygon is the arrow head.
        assertEquals(1, svg.getElementsByTagName("polygon").getLength());

        // A second download from the same area reopens the popup and changes the download name to
        // .png.
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(download(area, "PNG")));
        assertTrue(area.getDownloadFilename().endsWith(".png"), area.getDownloadFilename());
        assertEquals(421, png.getWidth());
        assertEquals(281, png.getHeight());
        // white inside a shape, the line's colour where it leaves the first shape, clear outside
        assertEquals(0xFFFFFFFF, png.getRGB(100, 70));
        // (170,70) lies 10 px right of the first shape's edge at x 160, on the line's horizontal
        // start.
        assertEquals(0xFF404040, png.getRGB(170, 70));
        // 0 is a fully transparent pixel, so the PNG background is left unfilled.
        assertEquals(0, png.getRGB(10, 10));
    }

    @Test
    @DisplayName("J38 diagram export outside a request: a shape drawing image(...) of a web content file is exported as SVG (image embedded) and as PNG (image drawn)")
    void exportDiagramWithImage() throws Exception
    {
        // A 4 by 2 image of opaque red pixels, so any pixel drawn from it reads 0xFFFF0000.
        BufferedImage logo = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
        logo.setRGB(0, 0, 4, 2, new int[] { 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000 }, 0, 4);
        // Written to web/images/logo.png; the web content setting below points at web, so
        // /images/logo.png resolves to this file.
        ImageIO.write(logo, "png", Files.createDirectories(m_tmp.resolve("web/images")).resolve("logo.png").toFile());
        System.setProperty(PageReader.WEBCONTENT_SETTING, m_tmp.resolve("web").toString());
        ChartEditorUI editor = new ChartEditorUI();
        // The test library gains a logo shape type, 40 by 20 and listed under Basic shapes,
        // inserted before the first lineType. Its only draw command stretches the image over the
        // whole shape.
        editor.prepare(new ShapeRepository(TestLibraryProvider.createTestLibary()
            .replace("<text>Basic shapes</text>", "<text>Basic shapes</text><shapeTypeId>logo</shapeTypeId>")
            .replace("<lineType>", "<shapeType><shapeTypeId>logo</shapeTypeId><text>Logo</text><defaultWidth>40</defaultWidth><defaultHeight>20</defaultHeight>"
                + "<drawCommands>image(0,0,100%,100%,/images/logo.png,lefttop)</drawCommands></shapeType><lineType>")), new Chart(), null);
        ChartShapeInstance shape = dropShape(editor, "logo", 42, 38);

        Document svg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(download(editor.getChartingArea(), "SVG")));
        Element image = (Element) svg.getElementsByTagName("image").item(0);
        // The image spans 100% of the 40-wide shape.
        assertEquals("40", image.getAttribute("width"));
        // The image is embedded as a base64 data URL, not linked.
        assertTrue(image.getAttribute("xlink:href").startsWith("data:image/png;base64,"), image.getAttribute("xlink:href"));

        BufferedImage png = ImageIO.read(new ByteArrayInputStream(download(editor.getChartingArea(), "PNG")));
        // The shape's middle, 20 and 10 px in, lies inside the stretched image and so is red.
        assertEquals(0xFFFF0000, png.getRGB(shape.getX() + 20, shape.getY() + 10));
    }

    @Test
    @DisplayName("J37 diagram editing: zoom values and unique ids; a line without arrows edited in the property popup; a pasted shape's text follows its width; read-only keeps a line's route")
    void editProperties()
    {
        ChartEditorUI editor = new ChartEditorUI();
        ChartingAreaUI area = editor.getChartingArea();
        Chart chart = drawChart(editor);
        ChartingAreaActionController actions = area.getActionController();
        ActionEvent click = new ActionEvent(new UIComponent());
        // Scale values form a semicolon-separated list beginning 0:10;1:20.
        assertTrue(area.getScaleValues().startsWith("0:10;1:20;"), area.getScaleValues());
        // One shared set walks the whole dynamic content tree.
        assertTrue(uniqueIds(area.getDynContent().getContentNodes(), new HashSet<Object>()), "a component id given twice");

        ChartLineInstance line = chart.getLineInstances().get(0);
        // With the start arrow null, the popup reads that value and writes it back before the text
        // change.
        line.setArrowFrom(null);
        area.selectLineInstance(line);
        actions.getOpenPropertyEditorAction().onAction(click);
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        // The property editor is the most recently opened popup.
        PropertyEditorUI properties = (PropertyEditorUI) popups.get(popups.size() - 1).getPageBean();
        properties.setArrowFrom(properties.getArrowFrom());
        properties.setText("yes");
        // Applying the popup writes the text to the line model.
        properties.onPropertyChangeAction(click);
        assertEquals("yes", line.getText());

        // a negative extern text width means: as wide as the shape
        ChartShapeInstance first = chart.getShapeInstances().get(0);
        first.setExternTextWidth(-1);
        area.selectShapeInstance(first);
        actions.getCopyAction().onAction(click);
        actions.getPasteAction().onAction(click);
        // The paste adds a third shape, at index 2.
        ChartShapeInstance pasted = chart.getShapeInstances().get(2);
        pasted.setWidth(200);
        // With -1 the text width follows the shape, so the new width of 200 is reported.
        assertEquals(200, pasted.getExternTextWidth());

        // a read-only chart
        line.setExplicitInterimPoints("230,70,230,190");
        // On a disabled area the reset action leaves the interim points set above unchanged.
        area.setEnabled(false);
        area.selectLineInstance(line);
        actions.getResetInterimsPointAction().onAction(click);
        assertEquals("230,70,230,190", line.getExplicitInterimPoints());
    }

    @Test
    @DisplayName("J38 diagram export: the document holds each element's last pixel; text anchored on top stands above the shape")
    void exportExtent() throws Exception
    {
        // Works on the model without the editor; lines are removed so only the shapes set the
        // extent.
        Chart chart = TestLibraryProvider.createTestChart();
        chart.getLineInstances().clear();
        ChartShapeInstance second = chart.getShapeInstances().get(1);
        // x 41 plus the shape's width puts its right edge at 161, so the document is 162 wide.
        second.setX(41);
        // With TOPCENTER and an extern text height of 30, the text box is placed above the shape.
        second.setTextAnchor(ENUMTextAnchor.TOPCENTER);
        second.setExternTextHeight(30);
        SVGExport export = new SVGExport(TestLibraryProvider.createTestRepository(), chart, new SVGExportProperties());
        // the second shape's right edge at 161 is one past the first's
        assertEquals(162, export.getDimension().width);
        Element text = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(export.createSVG(SVGExportMode.SERVER).getBytes(StandardCharsets.UTF_8)))
            .getElementsByTagName("text").item(1);
        // The check only requires a y under 40.
        assertTrue(Integer.parseInt(text.getAttribute("y")) < 40, text.getAttribute("y"));
    }

    /**
     * False when a component node below the given ones has the id of another.
     */
    static boolean uniqueIds(List<? extends ComponentNode> nodes, Set<Object> ids)
    {
        for (ComponentNode node : nodes)
        {
            // A node without an id is skipped, but its children are still checked.
            Object id = node.getAttributes().get("id");
            // && binds tighter than ||: a repeated id fails, and so does any failing subtree. The
            // set is shared, so the same id in two branches clashes.
            if (id != null && !ids.add(id) || !uniqueIds(node.getSubNodes(), ids))
                return false;
        }
        return true;
    }

    /**
     * The snapshot button opens the popup; the user picks the format and downloads, and the page
     * then fetches the content at the download URL.
     */
    static byte[] download(ChartingAreaUI area, String format)
    {
        // Opens the snapshot popup, which becomes the newest entry in the session's open popups.
        area.getActionController().getSnapShotAction().onAction(new ActionEvent(new UIComponent()));
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        SnapShotUI snapShot = (SnapShotUI) popups.get(popups.size() - 1).getPageBean();
        snapShot.setFormat(format);
        snapShot.onDownload(new ActionEvent(new UIComponent()));
        // The popup list read before the download is empty afterwards, because downloading closes
        // the popup.
        assertTrue(popups.isEmpty());
        // The bytes are fetched from the URL the area exposes, as the page would fetch them.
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
        // Renders once before any drop, as a newly shown page would.
        area.onBeforeRendering();
        ChartShapeInstance first = dropShape(editor, "rectangle", 42, 38);
        ChartShapeInstance second = dropShape(editor, "roundedrectangle", 302, 41);
        // Dropping onto the second shape with drag info SHAPEINSTANCE:<first id>/RIGHT/0 creates
        // the line from the first shape's right anchor.
        area.getShapeInfos().get(second.getId()).onAction(new BaseActionEventDrop(new UIComponent(), null,
            "SHAPEINSTANCE:" + first.getId() + "/RIGHT/0", 2, 50, 2, 30, 0, 0));
        area.onBeforeRendering();
        ChartingAreaUI.ShapeInfo si = area.getShapeInfos().get(second.getId());
        // Moves the second shape from y 40 to 160, keeping x 300 and its 120 by 60 size; the flush
        // event applies the new bounds.
        si.setBounds("300;160;120;60");
        si.onAction(new BaseActionEventFlush(new UIComponent()));
        area.onBeforeRendering();
        return area.getChart();
    }

    static ChartShapeInstance dropShape(ChartEditorUI editor, String shapeTypeId, int x, int y)
    {
        // The drag info for the shape type comes from the library browser, as the page's drag
        // source would send it.
        String dragInfo = editor.getLibraryBrowser().getShapeTypeInfos().get(shapeTypeId).getDragsend();
        // Dropping at (x,y) on the paint area adds the shape; after rendering, the new shape is
        // returned as the selected one.
        editor.getChartingArea().onPaintAreaAction(new BaseActionEventDrop(new UIComponent(), null, dragInfo, 10, 10, x, y, 0, 0));
        editor.getChartingArea().onBeforeRendering();
        return editor.getChartingArea().getSelectedShape();
    }
}
