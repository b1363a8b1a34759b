/*
 * Drives small page-bean components of this package through their public actions and setters, the
 * way a page would: text diff, pick list, touch date, comment thread, graphical tree, string list,
 * comment attacher, markdown directory, object map, file write protocol and image palette. Each
 * test checks what the component renders, what it stores on disk and what it reports to listeners.
 * Each test runs inside a PageHost opened on that test's own temporary directory and closed after
 * it. Listener callbacks append to m_told, so its final content shows both which callbacks fired
 * and in what order. Popups a component opens are read back from PageHost.popups().
 */
package org.daltenia.ccaddons.pbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.daltenia.ccaddons.pbc.imagepalette.CCImagePalette;
import org.daltenia.ccaddons.pbc.imagepalette.CCImageTextList;
import org.daltenia.ccaddons.pbc.imagepalette.logic.CategoryInfo;
import org.daltenia.ccaddons.pbc.imagepalette.logic.ImageInfo;
import org.daltenia.ccaddons.pbc.imagepalette.logic.PaletteInfo;
import org.daltenia.ccaddons.pbc.markdown.CCMarkDownDirectory;
import org.daltenia.ccaddons.pbc.markdown.CCMarkDownEditor;
import org.daltenia.ccaddons.pbc.util.GraphicalTreeNode;
import org.daltenia.ccaddons.pbc.util.filewriteprotocol.FileWriteProtocol;
import org.daltenia.ccaddons.pbc.util.objectmap.DOObjectMap;
import org.daltenia.ccaddons.pbc.util.objectmap.DOObjectMapItem;
import org.daltenia.ccaddons.pbc.util.objectmap.ObjectMapLogic;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.componentnodes.ICONNode;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.util.valuemgmt.IActionListenerDelegation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SmallComponentsTest
{
    /**
     * JUnit creates a fresh temporary directory for each test; the comment files, markdown files
     * and file write protocol paths all live below it.
     */
    @TempDir
    Path m_tmp;

    /**
     * Record of listener calls; JUnit's default lifecycle makes a new instance per test, so it
     * starts empty each time.
     */
    List<String> m_told = new ArrayList<String>();

    @BeforeEach
    void open()
    {
        // Opened before every test and paired with the close after it, so each test's host is
        // bound to that test's own temporary directory.
        PageHost.open(m_tmp);
    }

    @AfterEach
    void close()
    {
        PageHost.close();
    }

    @Test
    @DisplayName("J40 text diff: two texts compared give HTML marking the deleted and the inserted words")
    void textDiff()
    {
        CCTextDiff diff = new CCTextDiff();
        // Old text first, new text second; words found in both stay unmarked.
        diff.prepareTexts("The quick brown fox", "The quick fox jumps");
        // The view update is fired with an event from a control before the result is read, and
        // afterwards the comparison is expected to be visible.
        diff.onUpdateView(new BaseActionEvent(PageHost.control("0"), null));

        assertTrue(diff.getVisibleCompare());
        // Traced: the shared "The quick " and "fox" stay plain. "brown " exists only in the old
        // text and goes into del, and " jumps" exists only in the new text and goes into ins, each
        // with an inline background style.
        assertEquals("The quick <del style='background-color: #FFE0E0'>brown </del>fox<ins style='background-color: #E0FFE0'> jumps</ins>",
            diff.getComparisonHTML());
    }

    @Test
    @DisplayName("J40 text diff in DaisyDiff mode: the new text's tags stay, changed words and punctuation are marked, the mode stays")
    void textDiffDaisy()
    {
        CCTextDiff diff = new CCTextDiff();
        // The third argument true selects DaisyDiff mode, where both texts are HTML and the markup
        // of the new text is kept.
        diff.prepareTexts("<p>Hello <b>world</b>, it is nice.</p>", "<p>Hello <b>Welt</b>, it is nice today.</p>", true);
        // Inside the kept b tag the removed word comes first, then the added one. " today" is
        // marked before the unchanged period, so punctuation is compared as a token of its own.
        assertEquals("<p>Hello <b><span class='diff-html-removed' style='background-color: #FFE0E0; text-decoration: line-through'>world</span>"
            + "<span class='diff-html-added' style='background-color: #E0FFE0'>Welt</span></b>, it is nice"
            + "<span class='diff-html-added' style='background-color: #E0FFE0'> today</span>.</p>", diff.getComparisonHTML());

        // A two-argument call after a DaisyDiff call keeps that mode, as the diff-html-added class
        // in the result shows.
        diff.prepareTexts("a b", "a c");
        assertTrue(diff.getComparisonHTML().contains("diff-html-added"), diff.getComparisonHTML());
    }

    @Test
    @DisplayName("J40 pick list, touch date and comment thread follow the user's actions")
    void pickListTouchDateComposedText()
    {
        CCFilteredPickList pick = new CCFilteredPickList();
        // The runnable is the selection listener; m_told later shows it ran exactly once, for the
        // drop.
        pick.prepare(() -> m_told.add("picked"));
        pick.addItem("A", "Cabbage", null);
        pick.addItem("B", "Carrot", null);
        pick.addItem("C", "Abacus", null);
        // With B selected, Carrot sits in the left (selected) grid, while Cabbage and Abacus are
        // candidates on the right.
        pick.setSelection(Set.of("B"));
        // Filter "AB" matches Cabbage and Abacus regardless of case.
        pick.setFilterText("AB");
        pick.onFilterAction(null);
        assertEquals(List.of("Cabbage", "Abacus"), texts(pick.getRightGrid().getItems()));
        // Index 1 of the filtered right grid is Abacus, the item marked for moving.
        pick.getRightGrid().selectItem(pick.getRightGrid().getItems().get(1));
        // A drop on the left grid whose drag-send value is the right grid's moves the marked item
        // across, which adds C to the selection.
        pick.getLeftGrid().onGridAction(new BaseActionEventDrop(PageHost.control(null), null, pick.getRightDragSend(), 50, 50, 10, 10, 0, 0));
        assertEquals(Set.of("B", "C"), pick.getSelection());
        // The left grid lists selected items in the order they were added, so Carrot comes before
        // Abacus.
        assertEquals(List.of("Carrot", "Abacus"), texts(pick.getLeftGrid().getItems()));
        assertEquals(List.of("picked"), m_told);
        assertEquals("Selected", pick.getLeftTitle());

        CCTouchDate date = new CCTouchDate();
        date.prepare(() -> m_told.add("date"));
        Calendar cal = Calendar.getInstance();
        // 31 January 2024 at 14:30; Calendar months count from 0.
        cal.set(2024, Calendar.JANUARY, 31, 14, 30, 0);
        date.setDate(cal.getTime(), null);
        // Month 1 is February. 2024 is a leap year, so day 31 cannot stay and is clamped to 29,
        // the last day of the month.
        date.setMonth(1);
        date.onMonthAction(null);
        assertEquals(29, date.getDay());
        // The day value list follows the chosen month and holds 29 entries.
        assertEquals(29, date.getDayVVS().size());
        assertEquals("December", date.getMonthVVS().getValidValues().next().getText());
        // updateDate carries the chosen year, month and day into the given time, while the hour of
        // 14 is kept.
        cal.setTime(date.updateDate(cal.getTime(), null));
        assertEquals(List.of(2024, Calendar.FEBRUARY, 29, 14), List.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY)));

        CCComposedText thread = new CCComposedText();
        CCComposedText.TextItem bobs = new CCComposedText.TextItem("bob", "Hi Anna", new Date());
        // Only Bob's text is removable, so exactly one delete icon is expected later.
        bobs.setRemoveable(true);
        // Anna is the current user, so texts added from now on are attributed to her.
        thread.prepare("anna", List.of(bobs), new CCComposedText.IListener()
        {
            public void reactOnTextAdded(CCComposedText.TextItem textItem)
            {
                m_told.add("added " + textItem.getBy() + ": " + textItem.getText());
            }

            public void reactOnTextRemoved(CCComposedText.TextItem textItem)
            {
                m_told.add("removed " + textItem.getText());
            }
        });
        thread.setNewText("Hi Bob");
        thread.onAddAction(null);
        // Two texts exist now, but only the removable one gets a delete icon in the rendered
        // content.
        List<ICONNode> deleteIcons = PageHost.findNodes(thread.getDynTextContent().getContentNode(), ICONNode.class);
        assertEquals(1, deleteIcons.size());
        ((IActionListenerDelegation) deleteIcons.get(0).getAttributes().get("actionListener")).onAction(null);
        YESNOPopup question = (YESNOPopup) PageHost.popups().get(0).getPageBean();
        assertEquals("Delete text", question.getTitle());
        // Confirming removes Bob's "Hi Anna" and tells the listener.
        question.onYes(null);
        assertEquals(List.of("Hi Bob"), thread.getTextItems().stream().map(CCComposedText.TextItem::getText).toList());
        // One shared list across three components shows that each listener fired once, in the
        // order of the actions.
        assertEquals(List.of("picked", "date", "added anna: Hi Bob", "removed Hi Anna"), m_told);
    }

    @Test
    @DisplayName("J40 pick list in single-item mode keeps only the item moved last; a graphical tree without top node renders empty")
    void singlePickAndEmptyTree()
    {
        CCFilteredPickList pick = new CCFilteredPickList();
        pick.prepare(() -> m_told.add("picked"));
        // In single-item mode, moving an item into the selection replaces whatever was selected
        // before.
        pick.setSingleItemSelection(true);
        pick.addItem("A", "Apple", null);
        pick.addItem("B", "Banana", null);
        pick.setSelection(Set.of("A"));
        // With A selected, the right grid holds only Banana, so index 0 is Banana.
        pick.getRightGrid().selectItem(pick.getRightGrid().getItems().get(0));
        pick.toLeftAction(null);
        // Banana replaces Apple instead of joining it.
        assertEquals(Set.of("B"), pick.getSelection());

        CCGraphicalTree tree = new CCGraphicalTree();
        // No top node was set, so rendering produces no content nodes.
        tree.onBeforeRendering();
        assertTrue(tree.getContent().getContentNodes().isEmpty());
    }

    @Test
    @DisplayName("J40 graphical tree: boxes laid out by level, a click selects the node, collapsing hides the children")
    void graphicalTree()
    {
        CCDiagramBox topBox = new CCDiagramBox();
        CCDiagramBox leftBox = new CCDiagramBox();
        CCDiagramBox rightBox = new CCDiagramBox();
        // Each tree node wraps the diagram box that is shown for it.
        GraphicalTreeNode top = new GraphicalTreeNode(topBox);
        GraphicalTreeNode left = new GraphicalTreeNode(leftBox);
        GraphicalTreeNode right = new GraphicalTreeNode(rightBox);
        top.addChildNode(left);
        top.addChildNode(right);
        List<GraphicalTreeNode> selected = new ArrayList<GraphicalTreeNode>();
        CCGraphicalTree tree = new CCGraphicalTree();
        tree.setTopNode(top);
        // The selection listener receives the selected node and a source; only the node is
        // recorded.
        tree.addListener((node, source) -> selected.add(node));
        tree.onBeforeRendering();

        List<Object> bounds = new ArrayList<Object>();
        for (ComponentNode node : tree.getContent().getContentNodes())
            bounds.add(node.getAttributes().get("bounds"));
        // The first content node is the top box. The order of the two children is not fixed by
        // these checks, hence contains.
        assertEquals("0;0;165;50", bounds.get(0));
        assertTrue(bounds.contains("235;0;150;50"), bounds.toString());
        // Read as x;y;width;height, both children sit in the next column at x 235 and are stacked
        // 60 apart, which is a height of 50 plus a gap of 10.
        assertTrue(bounds.contains("235;60;150;50"), bounds.toString());

        rightBox.onSelectAction(null);
        assertEquals(List.of(right), selected);
        // Rendered items are top, left, right in that order here. The selected box gets the
        // highlight background while the top stays white.
        assertEquals("#FFFFC0", tree.getRenderedItems().get(2).getBackground());
        assertEquals("#FFFFFF", tree.getRenderedItems().get(0).getBackground());
        leftBox.onSelectAction(null);
        // Selecting another node clears the previous node's flag, so the selection moves rather
        // than grows.
        assertFalse(right.getSelected());

        // An action on the top item collapses it, which leaves only the top node rendered.
        tree.getRenderedItems().get(0).onAction(null);
        assertEquals(1, tree.getRenderedItems().size());
    }

    @Test
    @DisplayName("J40 the editor's string list, comment attacher and markdown directory keep and write what the user enters")
    void stringListCommentsMarkdown() throws Exception
    {
        CCStringList list = new CCStringList();
        // The grid starts with one row per given string.
        list.prepare(new String[] { "/a.xml", "/b.xml" }, null);
        // Adds an empty third row at index 2, which the next line fills.
        list.onAddAction(null);
        list.getGrid().getItems().get(2).setValue("/c*.xml");
        list.getGrid().getItems().get(0).onRemoveAction(null);
        // Row order is kept after the first row is removed, and the pattern string is stored
        // exactly as typed.
        assertEquals(List.of("/b.xml", "/c*.xml"), list.getStringList());

        // The comments folder does not exist yet, so the first save has to work without it.
        String commentFile = m_tmp.resolve("comments/styles.properties").toString();
        writeComment(commentFile, "button", "Blue buttons");
        // Non-ASCII letters must survive the write and the read back.
        writeComment(commentFile, "label", "Grün, für Überschriften");
        CCCommentAttacher button = new CCCommentAttacher();
        button.prepare(commentFile, "button", null);
        assertEquals("Blue buttons", button.getComment());
        // Saving a blank text clears the comment: reading it back gives null, not a space.
        writeComment(commentFile, "button", " ");
        button.prepare(commentFile, "button", null);
        assertNull(button.getComment());
        CCCommentAttacher label = new CCCommentAttacher();
        // The label key is unaffected by rewriting the button key in the same file.
        label.prepare(commentFile, "label", null);
        assertEquals("Grün, für Überschriften", label.getComment());

        Files.createDirectories(m_tmp.resolve("help/sub"));
        Files.writeString(m_tmp.resolve("help/sub/intro.md"), "# Intro");
        Files.writeString(m_tmp.resolve("help/details.md"), "# Details");
        // Only details.md is expected in the grid; the file in the subfolder and the .txt file are
        // left out.
        Files.writeString(m_tmp.resolve("help/notes.txt"), "no markdown");
        CCMarkDownDirectory directory = new CCMarkDownDirectory();
        directory.setDirectory(m_tmp.resolve("help").toString());
        List<String> names = new ArrayList<String>();
        for (CCMarkDownDirectory.FileInfo fi : directory.getGrid().getItems())
            names.add(fi.getRelFileName());
        assertEquals(List.of("details.md"), names);
        // The drag-send value is the file name relative to the directory.
        assertEquals("details.md", directory.getGrid().getItems().get(0).getDragsend());
        // Executing the row opens the editor as a popup on the file's text.
        directory.getGrid().getItems().get(0).onRowExecute();
        CCMarkDownEditor editor = (CCMarkDownEditor) PageHost.popups().get(0).getPageBean();
        assertEquals("# Details", editor.getText());
        editor.setText("# Details\n\nMore.");
        // Saving writes the text back to the same file and closes the popup.
        editor.onSaveAction(null);
        assertEquals("# Details\n\nMore.", Files.readString(m_tmp.resolve("help/details.md")));
        assertTrue(PageHost.popups().isEmpty());
    }

    @Test
    @DisplayName("J40 the editor's object map, file write protocol and image palette: drops, moves and clicks reach the data and the listener")
    void objectMapProtocolPalette()
    {
        // Collects the item UI handed to createItemBean, keyed by item id, so the test can act on
        // an item later.
        Map<String, CCObjectMap.IItemUI> itemUIs = new HashMap<String, CCObjectMap.IItemUI>();
        DOObjectMap data = new DOObjectMap();
        CCObjectMap map = new CCObjectMap();
        // Only drops whose value starts with "cclayoutfile:" are accepted; the rest after the
        // colon, such as "/a.jsp", becomes the item id.
        map.setDropReceive("cclayoutfile");
        map.setNewItemWidth(200);
        map.setNewItemHeight(100);
        map.setNewItemBackground("#F0F0F0");
        // DefaultListener is subclassed for the two callbacks used here; each change reports the
        // current item count.
        map.prepare(data, new CCObjectMap.DefaultListener()
        {
            public void reactOnObjectMapChanged(DOObjectMap objectMap)
            {
                m_told.add("changed " + objectMap.getItems().size());
            }

            public IPageBean createItemBean(DOObjectMap objectMap, DOObjectMapItem item, CCObjectMap.IItemUI itemUI)
            {
                itemUIs.put(item.getId(), itemUI);
                return new CCDiagramBox();
            }
        });
        // The item is placed at 30;40, taken from the event's third and fourth numbers, with the
        // width 200, height 100 and background set above.
        map.onPaintAreaAction(new BaseActionEventDrop(PageHost.control(null), null, "cclayoutfile:/a.jsp", 10, 10, 30, 40, 0, 0));
        map.onPaintAreaAction(new BaseActionEventDrop(PageHost.control(null), null, "cclayoutfile:/b.jsp", 50, 10, 300, 40, 0, 0));
        // A different prefix is ignored: it creates no item and no change call, as the two content
        // nodes and m_told show.
        map.onPaintAreaAction(new BaseActionEventDrop(PageHost.control(null), null, "ccother:/c.jsp", 50, 10, 300, 40, 0, 0));
        assertEquals("30;40;200;100", map.getItemInfos().get(0).getBounds());
        assertEquals("#F0F0F0", map.getItemInfos().get(0).getBackground());
        // Setting bounds on the item info writes through to the data item, as the round trip below
        // shows.
        map.getItemInfos().get(0).setBounds("50;60;200;120");
        // Pushing b to the back moves it to the front of the item list, ahead of a.
        itemUIs.get("/b.jsp").pushItemToBack();
        // Marshalling and then unmarshalling keeps both the item order and the bounds.
        DOObjectMap read = ObjectMapLogic.unmarshalObjectMap(ObjectMapLogic.marshalObjectMap(data));
        assertEquals(List.of("/b.jsp", "/a.jsp"), read.getItems().stream().map(DOObjectMapItem::getId).toList());
        assertEquals(List.of(50, 60, 200, 120), List.of(read.getItems().get(1).getX(), read.getItems().get(1).getY(),
            read.getItems().get(1).getWidth(), read.getItems().get(1).getHeight()));
        assertEquals(2, map.getDynContent().getContentNodes().size());
        map.deleteAllItemsWithId("/a.jsp");
        // Traced: the two accepted drops give counts 1 and 2, the bounds change 2, the push to
        // back 2 and the delete 1. The refused drop adds nothing.
        assertEquals(List.of("changed 1", "changed 2", "changed 2", "changed 2", "changed 1"), m_told);

        // The protocol's base directory; file names written below it are shown relative to it.
        FileWriteProtocol protocol = new FileWriteProtocol(m_tmp.resolve("project").toString());
        protocol.addSuccess(m_tmp.resolve("project/web/a.jsp").toString(), "<page/>".getBytes(StandardCharsets.UTF_8));
        // A file outside the base directory keeps its full path, and the problem text is shown as
        // given.
        protocol.addProblem(m_tmp.resolve("elsewhere/B.java").toString(), "class B {}".getBytes(StandardCharsets.UTF_8), "File exists");
        ModalPopup popup = CCFileWriteProtocol.openAsPopup(new CCDiagramBox(), protocol, 1000, 600);
        // The page bean inside the returned popup is the protocol UI.
        CCFileWriteProtocol protocolUI = (CCFileWriteProtocol) popup.getPageBean();
        CCFileWriteProtocol.GridItem written = protocolUI.getGrid().getItems().get(0);
        CCFileWriteProtocol.GridItem refused = protocolUI.getGrid().getItems().get(1);
        assertEquals("web/a.jsp", written.getFileName());
        assertTrue(written.getSuccess());
        assertEquals(m_tmp.resolve("elsewhere/B.java").toString(), refused.getFileName());
        assertEquals("File exists", refused.getProblem());
        // Selecting a row shows that file's bytes as text.
        refused.onRowSelect();
        assertEquals("class B {}", protocolUI.getSelectedContent());

        PaletteInfo palette = new PaletteInfo();
        CategoryInfo controls = new CategoryInfo();
        controls.setText("Controls");
        palette.getCategories().add(controls);
        // Five images, with only the last one disabled.
        for (int i = 0; i < 5; i++)
        {
            ImageInfo ii = new ImageInfo();
            ii.setText("control" + i);
            ii.setEnabled(i != 4);
            controls.getImageInfos().add(ii);
        }
        List<ImageInfo> clicked = new ArrayList<ImageInfo>();
        CCImagePalette imagePalette = new CCImagePalette();
        imagePalette.prepare(palette, clicked::add);
        List<List<CCImagePalette.ImageItem>> rows = imagePalette.getCategoryItems().get(0).getRows();
        // Rows hold four images each, so five images give one row of 4 and one row of 1.
        assertEquals(List.of(4, 1), rows.stream().map(List::size).toList());
        rows.get(0).get(1).onImageAction(null);
        // The disabled fifth image is clicked too, but only control1 reaches the listener.
        rows.get(1).get(0).onImageAction(null);
        assertEquals(List.of(controls.getImageInfos().get(1)), clicked);
        CCImageTextList textList = new CCImageTextList();
        textList.prepare(palette, clicked::add);
        // The text list puts one image in each row, so five images give five rows.
        assertEquals(5, textList.getCategoryItems().get(0).getRows().size());
    }

    /**
     * Writes a comment the way a user would: a fresh attacher is prepared on the file and key,
     * switched into edit mode, given the text and saved.
     */
    private static void writeComment(String file, String key, String text)
    {
        CCCommentAttacher attacher = new CCCommentAttacher();
        attacher.prepare(file, key, null);
        attacher.onEditAction(null);
        attacher.setEditText(text);
        attacher.onSaveAction(null);
    }

    /**
     * Maps grid items to their texts; every item must be a pick list grid item, or the cast throws
     * ClassCastException.
     */
    private static List<String> texts(List<? extends FIXGRIDItem> items)
    {
        List<String> result = new ArrayList<String>();
        for (FIXGRIDItem item : items)
            result.add(((CCFilteredPickList.GridItem) item).getText());
        return result;
    }
}
