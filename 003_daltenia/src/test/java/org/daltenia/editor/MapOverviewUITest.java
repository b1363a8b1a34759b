/*
 * Drives the page-map screen from a loaded two-layout project through a whole round trip. A new
 * map is created, and one tile is dropped for each layout row of the project tree. One tile is
 * moved, the map's XML file is checked, and the map is read back through a fresh screen. Finally a
 * layout is removed from its tile. The steps share one project, one workpage and one map object,
 * so they only hold in the order written.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

import org.daltenia.ccaddons.pbc.CCObjectMap;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.workplace.Workpage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MapOverviewUITest
{
    @TempDir
    Path m_tmp;

    /**
     * Set by the test itself and closed after each test, so every test must create it before
     * anything else.
     */
    EditorHost m_host;

    @AfterEach
    void close()
    {
        m_host.close();
    }

    @Test
    @DisplayName("J32 page maps: a new map gets tiles for pages dropped from the project tree, one is moved; the .map.xml is saved and read back")
    void pageMap() throws Exception
    {
        // EditorHost sets up the project layout under the temporary directory; the later file
        // checks resolve paths below its "projects" folder.
        m_host = new EditorHost(m_tmp);
        Project project = m_host.loadProject("shop", "start.jsp", "detail.jsp");
        // Opening the page maps adds a workpage with the id MapOverviewUI; its own dispatcher
        // hands out the screen bean, which starts on the map "default".
        project.onOpenPageMaps(null);
        Workpage wp = (Workpage) project.getWorkpageContainer().getWorkpageForId("MapOverviewUI");
        MapOverviewUI maps = (MapOverviewUI) wp.getDispatcher().getDispatchedBean(MapOverviewUI.class);
        assertEquals("default", maps.getMapId());

        maps.setNewMapId("flow");
        // Creating the map switches the screen to it, so the tiles dropped below belong to "flow"
        // and not to "default".
        maps.onNewMapAction(null);
        assertEquals("flow", maps.getMapId());
        CCObjectMap map = maps.getContentUI().getContentUI();
        // Each drop lands 250 pixels right of the previous one. With two layouts the drops fall at
        // x 40 and 290, both at y 50; the read-back expects the first tile at 40;50 with a 200 by
        // 100 size.
        int x = 40;
        for (Object node : project.getTree().getRootNode().getChildNodes())
        {
            // The drag payload of a tree row is what the map's drop handler turns into a tile, as
            // if the row were dragged onto the paint area.
            String dragSend = ((Project.LayoutFile) node).getDragSend();
            map.onPaintAreaAction(new BaseActionEventDrop(new UIComponent(), null, dragSend, 10, 10, x, 50, 0, 0));
            x += 250;
        }
        assertEquals(2, map.getItemInfos().size());
        // The tree lists detail.jsp before start.jsp, so tile 0 is detail and tile 1 is start.
        assertEquals("detail", ((MapTileUI) map.getItemInfos().get(0).getPageBean()).getTitle());
        // Moving tile 1 to 290;300 gives the bounds that the read-back below expects for start.
        // The XML is checked right after with no explicit save call.
        map.getItemInfos().get(1).setBounds("290;300;200;100");

        String xml = EditorHost.read(m_tmp.resolve("projects/shop/.cc/maps/flow.map.xml"));
        assertTrue(xml.contains("/start.jsp|WEBCONTENT"), xml);

        // a new screen reads the map back
        MapOverviewUI again = new MapOverviewUI(wp.getDispatcher());
        // Setting the id alone loads nothing; the id action is what reads the stored map into the
        // new screen.
        again.setMapId("flow");
        again.onMapIdAction(null);
        List<String> tiles = new ArrayList<String>();
        for (CCObjectMap.ItemInfo info : again.getContentUI().getContentUI().getItemInfos())
            tiles.add(((MapTileUI) info.getPageBean()).getTitle() + " " + info.getBounds());
        // Tiles come back in stored order with their bounds: detail keeps its drop position, and
        // start has its moved one.
        assertEquals(List.of("detail 40;50;200;100", "start 290;300;200;100"), tiles);

        // "remove layout" on the tile of the top-level start.jsp: file, tree row, tile and map entry go
        ((MapTileUI) map.getItemInfos().get(1).getPageBean()).onRemoveAction(null);
        ((YESNOPopup) EditorJobHost.lastPopup().getPageBean()).onYes(null);
        // The confirmed removal deletes the layout file, its tree row, its tile and its entry in
        // the map's XML.
        assertFalse(Files.exists(m_tmp.resolve("projects/shop/webcontent/start.jsp")));
        assertEquals(List.of("detail.jsp"), PageCreateTest.texts(project));
        assertEquals(1, map.getItemInfos().size());
        xml = EditorHost.read(m_tmp.resolve("projects/shop/.cc/maps/flow.map.xml"));
        assertFalse(xml.contains("/start.jsp"), xml);
    }
}
