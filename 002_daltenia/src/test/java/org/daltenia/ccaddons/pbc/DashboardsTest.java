/*
 * Exercises the launch pad, the grid dashboard and the split dashboard through the calls a page
 * makes: prepare, action handlers fed with drop events, and save or cancel. Each test then checks
 * what a newly prepared instance reads back. Every test runs in a dialog session opened on its own
 * temporary directory, with the stream store pointed below it, acting as user "anna". Switching to
 * "bob" through PageHost.actAs shows that stored arrangements belong to one user. Listener
 * callbacks are recorded in m_told so the order of calls can be compared.
 */
package org.daltenia.ccaddons.pbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.ccaddons.pbc.util.splitlaunchpad.CCSplitDashboardLogic;
import org.daltenia.ccaddons.pbc.util.splitlaunchpad.ENUMSplitInfoType;
import org.daltenia.ccaddons.pbc.util.splitlaunchpad.SplitInfo;
import org.daltenia.jsfserver.elements.componentnodes.PANENode;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.streamstore.StreamStore;
import org.daltenia.jsfserver.util.valuemgmt.IActionListenerDelegation;
import org.daltenia.jsfserver.util.valuemgmt.impl.StringDelegation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DashboardsTest
{
    /**
     * JUnit gives each test a new directory, and open() points both the dialog session and the
     * stream store at it.
     */
    @TempDir
    Path m_tmp;

    /**
     * Callback log in call order: "edit" and "display" from the pad listener, "type config" from
     * the split dashboard's factory; splitDashboard clears it before reopening.
     */
    List<String> m_told = new ArrayList<String>();

    /**
     * A tile that knows its dashboard id and its size.
     */
    static class Tile
        extends CCLaunchPadInfoTile
        implements CCDashboard.IDashboardAware
    {
        /**
         * Switched by sizeToSmall and sizeToBig when the dashboard moves the tile between a small
         * and a full slot; dashboardPositions expects "big" after a drop on a full slot.
         */
        String m_size = "small";

        Tile(String title)
        {
            setTitle(title);
        }

        /**
         * The title is the id that positions are stored under, so tiles created again with the
         * same titles find their saved slots.
         */
        public String getIdForDashboard()
        {
            return getTitle();
        }

        public void sizeToSmall()
        {
            m_size = "small";
        }

        public void sizeToBig()
        {
            m_size = "big";
        }
    }

    /**
     * Factory and mode listener shared by every launch pad in this class; the drop strings
     * "INFOTILE:Orders" end up as tiles titled "Orders", as layout() shows.
     */
    CCLaunchPad.IListener m_padListener = new CCLaunchPad.IListener()
    {
        public IPageBean createTile(String type, String tileInfo)
        {
            // Any other tile type yields null, so only the one type registered in prepare produces
            // tiles.
            return "INFOTILE".equals(type) ? new Tile(tileInfo) : null;
        }

        public void reactOnSwitchToEditMode()
        {
            m_told.add("edit");
        }

        public void reactOnSwitchToDisplayMode()
        {
            m_told.add("display");
        }
    };

    /**
     * The session must be open before actAs, which reads the session and subpage id from the
     * current ThreadData to start a request for the user.
     */
    @BeforeEach
    void open()
    {
        PageHost.open(m_tmp);
        System.setProperty(StreamStore.SETTING_DIRECTORY, m_tmp.resolve("streamstore").toString());
        PageHost.actAs("anna");
    }

    @AfterEach
    void close()
    {
        // Cleared so that later tests do not write to a directory JUnit has already deleted.
        System.clearProperty(StreamStore.SETTING_DIRECTORY);
        PageHost.close();
    }

    @Test
    @DisplayName("J39 launch pad: sections and tiles arranged in edit mode and saved come back for the same user, not for another")
    void launchPadSavedPerUser()
    {
        CCLaunchPad pad = new CCLaunchPad();
        pad.prepare("home", new String[] { "INFOTILE" }, m_padListener);
        // Nothing is stored yet in this test's directory, so the pad starts without sections.
        assertTrue(pad.getSections().isEmpty());
        // Sections and tiles are added only after switching to edit mode, which also logs "edit".
        pad.onEditModeAction(null);
        pad.onNewSectionAction(null);
        pad.onNewSectionAction(null);
        CCLaunchPad.SectionsItem sales = pad.getSections().get(0);
        CCLaunchPad.SectionsItem other = pad.getSections().get(1);
        sales.setTitle("Sales");
        sales.onSectionAction(drop("INFOTILE:Orders", 50));
        sales.onSectionAction(drop("INFOTILE:Revenue", 50));
        // A drop at 10 percent horizontally on the tile "Orders" puts "Customers" in front of it,
        // giving Customers, Orders, Revenue.
        sales.getTiles().get(0).onTileAction(drop("INFOTILE:Customers", 10));
        // Index 2 is "Revenue" after the insert above; its drag string moves it into the second
        // section.
        other.onSectionAction(drop(sales.getTiles().get(2).getDragsend(), 50));
        pad.onSaveAction(null);

        CCLaunchPad again = new CCLaunchPad();
        again.prepare("home", new String[] { "INFOTILE" }, m_padListener);
        // The second section keeps its default title "New section" because only the first was
        // renamed.
        assertEquals(List.of("Sales: Customers, Orders", "New section: Revenue"), layout(again));
        // Saving also switches back to display mode, so exactly one "edit" and one "display" were
        // logged.
        assertEquals(List.of("edit", "display"), m_told);

        PageHost.actAs("bob");
        CCLaunchPad bobs = new CCLaunchPad();
        bobs.prepare("home", new String[] { "INFOTILE" }, m_padListener);
        assertTrue(bobs.getSections().isEmpty());
    }

    @Test
    @DisplayName("J39 launch pad edit: tiles and sections go to the delete area or move, drags of another pad are refused, cancel restores the saved pad")
    void launchPadEditAndCancel()
    {
        CCLaunchPad pad = new CCLaunchPad();
        pad.prepare("home", new String[] { "INFOTILE" }, m_padListener);
        pad.onEditModeAction(null);
        pad.onNewSectionAction(null);
        pad.onNewSectionAction(null);
        pad.getSections().get(0).setTitle("First");
        pad.getSections().get(1).setTitle("Second");
        pad.getSections().get(0).onSectionAction(drop("INFOTILE:A", 50));
        pad.getSections().get(0).onSectionAction(drop("INFOTILE:B", 50));
        pad.save();

        CCLaunchPad otherPad = new CCLaunchPad();
        otherPad.prepare("other", new String[] { "INFOTILE" }, m_padListener);
        otherPad.onEditModeAction(null);
        otherPad.onNewSectionAction(null);
        otherPad.getSections().get(0).onSectionAction(drop("INFOTILE:X", 50));
        // The drag string comes from the pad "other", so this pad refuses it and "Second" stays
        // empty, as asserted below.
        pad.getSections().get(1).onSectionAction(drop(otherPad.getSections().get(0).getTiles().get(0).getDragsend(), 50));
        // Dropping tile "A" on the delete area removes it from "First".
        pad.onDeleteAction(drop(pad.getSections().get(0).getTiles().get(0).getDragsend(), 50));
        // An outer drop at 20 percent on "First" moves the section "Second" in front of it.
        pad.getSections().get(0).onOuterSectionAction(drop(pad.getSections().get(1).getOuterDragsend(), 20));
        assertEquals(List.of("Second: ", "First: B"), layout(pad));

        pad.onCancelAction(null);
        // Cancel drops the unsaved edits and rebuilds the state saved at pad.save().
        assertEquals(List.of("First: A, B", "Second: "), layout(pad));
        // After cancel the section no longer carries a drop target.
        assertNull(pad.getSections().get(0).getDropreceive());
    }

    @Test
    @DisplayName("J39 dashboard: beans fill the free small slots, a drag to a full slot enlarges the bean and is kept for the user")
    void dashboardPositions()
    {
        CCDashboard board = createDashboard();
        // A, B and C fill the first tile info's small slots in order, so B sits at small index 1.
        Tile b = (Tile) board.getTileInfos().get(0).getSmallBeans().get(1);
        assertEquals(List.of("A", "B", "C"), board.getTileInfos().get(0).getSmallBeans().stream().limit(3).map(t -> ((Tile) t).getTitle()).toList());
        // onBeforeRendering builds the dynamic content whose pane nodes are inspected below.
        board.onBeforeRendering();
        List<? extends ComponentNode> panes = board.getDynContent().getContentNodes();
        assertNull(panes.get(0).getAttributes().get("dropreceive"));
        // The second pane accepts drags of both kinds, SMALL and FULL.
        assertEquals("SMALL;FULL", panes.get(1).getAttributes().get("dropreceive"));
        // B's drag string names its slot, SMALL_0/1, which is tile info 0, small index 1.
        assertEquals("SMALL:SMALL_0/1;ME_0:SMALL_0/1", panes.get(0).getSubNodes().get(0).getSubNodes().get(1).getAttributes().get("dragsend"));

        // The event's control carries the reference "FULL_1", so B goes to the full slot of tile
        // info 1.
        board.onPaneAction(new BaseActionEventDrop(PageHost.control("FULL_1"), null, "SMALL:SMALL_0/1", 50, 50, 10, 10, 0, 0));
        assertSame(b, board.getTileInfos().get(1).getFullBean());
        // The small slot B left becomes null; the remaining beans are not moved up.
        assertNull(board.getTileInfos().get(0).getSmallBeans().get(1));
        assertEquals("big", b.m_size);

        CCDashboard again = createDashboard();
        assertEquals("B", ((Tile) again.getTileInfos().get(1).getFullBean()).getTitle());
        // C stays at small index 2 after reloading, so the gap at index 1 is kept in the stored
        // positions.
        assertEquals("C", ((Tile) again.getTileInfos().get(0).getSmallBeans().get(2)).getTitle());
        PageHost.actAs("bob");
        assertNull(createDashboard().getTileInfos().get(1).getFullBean());
    }

    @Test
    @DisplayName("J39 dashboard on a smaller grid: a stored position outside it places that bean once, the others stay, the panes follow the grid")
    void dashboardSmallerGrid()
    {
        CCDashboard board = createDashboard();
        // B is stored at FULL_2, the full slot of the third tile info, which the smaller grid
        // below no longer has.
        board.onPaneAction(new BaseActionEventDrop(PageHost.control("FULL_2"), null, "SMALL:SMALL_0/1", 50, 50, 10, 10, 0, 0));
        board.onBeforeRendering();
        // Preparing again with 2 instead of 3 shrinks the grid, and the next rendering has two
        // panes.
        board.prepare(2, 2, 2, null);
        board.onBeforeRendering();
        assertEquals(2, board.getDynContent().getContentNodes().size());
        board.addDashboardItemsUsingPersistedPosition(List.of(new Tile("A"), new Tile("B"), new Tile("C")), "board");
        assertEquals(List.of("A", "B", "C"), board.getTileInfos().get(0).getSmallBeans().stream().limit(3).map(t -> ((Tile) t).getTitle()).toList());
        // B's position lies outside the grid, so it is placed once in a free small slot, and slot
        // 3 stays empty rather than holding a copy.
        assertNull(board.getTileInfos().get(0).getSmallBeans().get(3));
    }

    @Test
    @DisplayName("J39 split dashboard: contents dropped split the pane by the drop position, moved and removed panes keep the tree, the layout comes back for the user")
    void splitDashboard()
    {
        CCSplitDashboard dashboard = createSplitDashboard();
        // With nothing stored, the first content dropped fills the whole board.
        dashboard.createPageBeanByDropReceiveEvent(drop(CCSplitDashboard.createDragSendString("chart", "sales"), 50));
        // A drop at 90 percent vertically on "sales" splits that pane top and bottom, giving the
        // non-horizontal root split with "orders" second.
        dropOn(contentPanes(dashboard).get(0), CCSplitDashboard.createDragSendString("table", "orders"), 50, 90);
        // A drop at 10 percent horizontally on "orders" splits it side by side, with "notes"
        // placed first.
        dropOn(contentPanes(dashboard).get(1), CCSplitDashboard.createDragSendString("text", "notes"), 10, 50);

        SplitInfo root = CCSplitDashboardLogic.readSplitInfo("board", true);
        assertEquals(ENUMSplitInfoType.SPLITPANE, root.getType());
        assertEquals(false, root.isSplitPaneHorizontal());
        assertEquals("sales", root.getSplitPaneSplit1().getContentConfig());
        assertEquals(true, root.getSplitPaneSplit2().isSplitPaneHorizontal());
        assertEquals("notes", root.getSplitPaneSplit2().getSplitPaneSplit1().getContentConfig());
        assertEquals("orders", root.getSplitPaneSplit2().getSplitPaneSplit2().getContentConfig());

        m_told.clear();
        CCSplitDashboard again = createSplitDashboard();
        // Reopening calls the factory once per stored content, in page order.
        assertEquals(List.of("chart sales", "text notes", "table orders"), m_told);
        String notesDrag = dragsend(contentPanes(again).get(1));
        // The drag string is DRAG_SPLITEXISTING, one separator character, then the bean id; the
        // substring keeps the id.
        IPageBean notes = again.findPageBeanForId(notesDrag.substring(CCSplitDashboard.DRAG_SPLITEXISTING.length() + 1));
        assertEquals("notes", ((CCLaunchPadInfoTile) notes).getTitle());
        // Dropping "notes" at 90 percent horizontally on "sales" splits that pane with notes
        // second; the split left behind by notes collapses, so "orders" becomes the root's second
        // part.
        dropOn(contentPanes(again).get(0), notesDrag, 90, 50);
        root = CCSplitDashboardLogic.readSplitInfo("board", true);
        assertEquals("orders", root.getSplitPaneSplit2().getContentConfig());
        assertEquals("notes", root.getSplitPaneSplit1().getSplitPaneSplit2().getContentConfig());
        // Removing "notes" collapses its split again, leaving the original top and bottom split of
        // sales and orders.
        again.removeSplitContent(notes);
        root = CCSplitDashboardLogic.readSplitInfo("board", true);
        assertEquals(false, root.isSplitPaneHorizontal());
        assertEquals("sales", root.getSplitPaneSplit1().getContentConfig());
        assertEquals("orders", root.getSplitPaneSplit2().getContentConfig());

        PageHost.actAs("bob");
        // Bob has no stored layout, so the info read for him carries no content type.
        assertNull(CCSplitDashboardLogic.readSplitInfo("board", false).getContentType());
    }

    @Test
    @DisplayName("J39 split dashboard: content dropped on an empty pane of a stored split fills that pane, the other pane stays")
    void splitDashboardEmptyPane()
    {
        // A stored split whose second part is left unset.
        SplitInfo stored = new SplitInfo(ENUMSplitInfoType.SPLITPANE);
        stored.setSplitPaneSplit1(new SplitInfo(ENUMSplitInfoType.CONTENT));
        stored.getSplitPaneSplit1().setContentType("chart");
        stored.getSplitPaneSplit1().setContentConfig("sales");
        CCSplitDashboardLogic.saveSplitInfo("board", stored);
        // Pane 1 is the empty second part; a drop there fills it instead of splitting, even at the
        // centre position 50/50.
        dropOn(contentPanes(createSplitDashboard()).get(1), CCSplitDashboard.createDragSendString("table", "orders"), 50, 50);
        SplitInfo root = CCSplitDashboardLogic.readSplitInfo("board", true);
        assertEquals("sales", root.getSplitPaneSplit1().getContentConfig());
        assertEquals("orders", root.getSplitPaneSplit2().getContentConfig());
    }

    private CCDashboard createDashboard()
    {
        CCDashboard board = new CCDashboard();
        // The same grid sizes and the same three titles every time, so positions stored under
        // "board" match on reload.
        board.prepare(3, 2, 2, null);
        board.addDashboardItemsUsingPersistedPosition(List.of(new Tile("A"), new Tile("B"), new Tile("C")), "board");
        return board;
    }

    private CCSplitDashboard createSplitDashboard()
    {
        CCSplitDashboard dashboard = new CCSplitDashboard();
        // The factory logs each creation and titles the tile with the config, so tests identify
        // contents by title.
        dashboard.prepare("board", (type, config) ->
        {
            m_told.add(type + " " + config);
            CCLaunchPadInfoTile tile = new CCLaunchPadInfoTile();
            tile.setTitle(config);
            return tile;
        });
        // Renders once so that the content nodes that contentPanes() walks exist.
        dashboard.onBeforeRendering();
        return dashboard;
    }

    /**
     * The panes showing a content, in page order.
     */
    private static List<PANENode> contentPanes(CCSplitDashboard dashboard)
    {
        // Filters the dynamic content tree with PageHost.findNodes, depth-first, parent before
        // children.
        return PageHost.findNodes(dashboard.getContent().getContentNode(), PANENode.class);
    }

    /**
     * Calls the pane's "actionListener" attribute directly, as the page would on a drop; the
     * percentages give the drop position within the pane.
     */
    private static void dropOn(PANENode pane, String dragInfo, int percentageHorizontal, int percentageVertical)
    {
        ((IActionListenerDelegation) pane.getAttributes().get("actionListener")).onAction(new BaseActionEventDrop(PageHost.control(null), null,
            dragInfo, percentageHorizontal, percentageVertical, 0, 0, 0, 0));
    }

    private static String dragsend(PANENode pane)
    {
        return ((StringDelegation) pane.getAttributes().get("dragsend")).getValue();
    }

    private static BaseActionEventDrop drop(String dragInfo, int percentageHorizontal)
    {
        // The vertical position is fixed at 50 percent; only the horizontal one varies between
        // calls.
        return new BaseActionEventDrop(PageHost.control(null), null, dragInfo, percentageHorizontal, 50, 10, 10, 0, 0);
    }

    /**
     * Flattens the pad into "title: tile, tile" per section; an empty section gives "title: ".
     */
    private static List<String> layout(CCLaunchPad pad)
    {
        List<String> result = new ArrayList<String>();
        for (CCLaunchPad.SectionsItem si : pad.getSections())
        {
            List<String> titles = new ArrayList<String>();
            for (CCLaunchPad.TilesItem ti : si.getTiles())
                titles.add(((CCLaunchPadInfoTile) ti.getTile()).getTitle());
            result.add(si.getTitle() + ": " + String.join(", ", titles));
        }
        return result;
    }
}
