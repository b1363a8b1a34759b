/*
 * Drives the server file field and selector, the directory file search, the icon explorer, the
 * image selector and the generic file selector against real files created in a per-test temporary
 * directory. Each test checks what the component shows and what it hands to its listener or
 * callback. Components opened as popups are reached through PageHost.popups() in opening order, so
 * index 0 is the first popup. Callbacks are logged in m_told in call order. The web content
 * setting that imageSelector sets is cleared again after every test.
 */
package org.daltenia.ccaddons.pbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.daltenia.ccaddons.pbc.util.genericfile.impl.GFMFileBased;
import org.daltenia.jsfserver.bufferedcontent.BufferedContentMgr;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.util.PageReader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ServerFilesTest
{
    @TempDir
    Path m_tmp;

    /**
     * Callback log in call order, compared as a whole in the assertions.
     */
    List<String> m_told = new ArrayList<String>();

    @BeforeEach
    void open()
    {
        PageHost.open(m_tmp);
    }

    @AfterEach
    void close()
    {
        PageHost.close();
        // imageSelector sets this setting, and clearing it keeps it from reaching other tests;
        // clearing an unset property does nothing.
        System.clearProperty(PageReader.WEBCONTENT_SETTING);
    }

    @Test
    @DisplayName("J36 server file field: value help opens the file selector on the field's file, the chosen file goes to the field and its listener")
    void serverFileField() throws Exception
    {
        Files.createDirectories(m_tmp.resolve("files/sub"));
        Files.writeString(m_tmp.resolve("files/a.txt"), "a");
        Files.writeString(m_tmp.resolve("files/b.txt"), "b");
        List<File> chosen = new ArrayList<File>();
        CCServerFileField field = new CCServerFileField();
        field.setLabelText("Template");
        // The initial file a.txt is what the selector later opens on; the listener collects each
        // chosen file.
        field.prepare(m_tmp.resolve("files/a.txt").toFile(), false, chosen::add);

        // A value help event on the field opens the file selector as the first popup.
        field.onFileNameAction(new BaseActionEventValueHelp(PageHost.control(null)));
        CCServerFileSelector selector = (CCServerFileSelector) PageHost.popups().get(0).getPageBean();
        CCServerFileSelector.TreeNode shown = selector.getTree().getSelectedItem();
        assertEquals("a.txt", shown.getText());
        // The field's file is selected and its parent nodes are open, so the node is among the
        // visible rows.
        assertTrue(selector.getTree().getRows().contains(shown));
        // The directory "sub" comes before the files although "a.txt" sorts before it by name.
        assertEquals(List.of("sub", "a.txt", "b.txt"), texts(shown.getParentNode().getChildNodes()));
        ((CCServerFileSelector.TreeNode) shown.getParentNode().getChildNodes().get(2)).onRowExecute();

        // Executing b.txt hands the file to the listener, puts its absolute path in the field, and
        // closes the popup.
        assertEquals(List.of(m_tmp.resolve("files/b.txt").toFile()), chosen);
        assertEquals(m_tmp.resolve("files/b.txt").toString(), field.getFileName());
        assertTrue(PageHost.popups().isEmpty());
    }

    @Test
    @DisplayName("J36 directory file search: several extensions, case-insensitive search text, names below the root, execute hands on the file")
    void directoryFileSearch() throws Exception
    {
        Files.createDirectories(m_tmp.resolve("web/pages"));
        Files.createDirectories(m_tmp.resolve("web/config"));
        Files.writeString(m_tmp.resolve("web/pages/Main.jsp"), "");
        Files.writeString(m_tmp.resolve("web/config/main.xml"), "");
        Files.writeString(m_tmp.resolve("web/main.txt"), "");
        Files.writeString(m_tmp.resolve("web/pages/other.jsp"), "");
        CCServerDirectoryFileSearch search = new CCServerDirectoryFileSearch();
        // Only the two listed extensions count; the listener gets the file and its name below the
        // root.
        search.prepare(m_tmp.resolve("web").toString(), new String[] { ".jsp", ".xml" }, (file, displayName) -> m_told.add(displayName + " " + file));

        // "MAIN" matches "Main.jsp" and "main.xml" regardless of case, "main.txt" is left out by
        // its extension, and "other.jsp" by the text.
        search.setSearchText("MAIN");
        search.onSearchTextAction(null);
        List<String> names = new ArrayList<String>();
        for (CCServerDirectoryFileSearch.GridItem item : search.getGrid().getItems())
            names.add(item.getDisplayName());
        // Display names are relative to the web directory and use "/" between parts.
        assertEquals(List.of("config/main.xml", "pages/Main.jsp"), names);
        // Index 1 is "pages/Main.jsp", so the listener gets that name with the full path.
        search.getGrid().getItems().get(1).onRowExecute();
        assertEquals(List.of("pages/Main.jsp " + m_tmp.resolve("web/pages/Main.jsp")), m_told);

        // A blank search text empties the grid.
        search.setSearchText(" ");
        search.onSearchTextAction(null);
        assertTrue(search.getGrid().getItems().isEmpty());
    }

    @Test
    @DisplayName("J36 icon explorer: a chosen directory shows its images four in a row, serves them only from there, and reopens for the same user")
    void iconExplorer() throws Exception
    {
        Path icons = Files.createDirectories(m_tmp.resolve("icons"));
        // Five images, one with an upper-case extension, plus a text file that must not be shown.
        for (String name : new String[] { "add.png", "cut.PNG", "copy.gif", "home.svg", "icon_paste.jpg", "readme.txt" })
            Files.writeString(icons.resolve(name), name);
        // Lies outside the icons directory and is used to check that the image URLs cannot reach
        // it.
        Files.writeString(m_tmp.resolve("secret.png"), "secret");
        // The explorer remembers the chosen directory per user, so the user is set before the
        // explorer is used.
        PageHost.actAs("anna");
        CCServerIconExplorer explorer = new CCServerIconExplorer();
        List<File> selected = new ArrayList<File>();
        explorer.prepare(selected::add);
        // No directory has been chosen yet, so no images are shown.
        assertTrue(explorer.getGrid().getItems().isEmpty());

        // Clicks down from the file system root to the icons directory and selects it.
        openPath(explorer.getFileSelectorUI().getTree(), icons).onRowSelect();
        // The five images fill rows of four, giving 4 and 1; readme.txt is not counted.
        assertEquals(List.of(4, 1), explorer.getGrid().getItems().stream().map(gi -> gi.getImageInfos().size()).toList());
        CCServerIconExplorer.ImageInfo home = imageInfo(explorer, "home.svg");
        assertEquals("home.svg", new String(BufferedContentMgr.readContent(home.getImageURL())));
        // A relative "../" step out of the directory is refused with an Error instead of serving
        // secret.png.
        assertThrows(Error.class, () -> BufferedContentMgr.readContent(home.getImageURL().replace("home.svg", "../secret.png")));
        home.onImageAction(null);
        assertEquals(List.of(icons.resolve("home.svg").toFile()), selected);
        // The selected image is marked with this background.
        assertEquals("#00000018", home.getBackground());

        explorer.setSearchName("PASTE");
        explorer.onSearchNameAction(null);
        // The search matches one image, "icon_paste.jpg", regardless of case.
        assertEquals("1/6", explorer.getSearchResult());
        assertEquals("icon_paste.jpg", explorer.getGrid().getItems().get(0).getImageInfos().get(0).getImageName());

        // A new explorer for the same user reopens the icons directory, so its first row again
        // holds four images.
        assertEquals(4, new CCServerIconExplorer().getGrid().getItems().get(0).getImageInfos().size());
        PageHost.actAs("bob");
        assertTrue(new CCServerIconExplorer().getGrid().getItems().isEmpty());
    }

    @Test
    @DisplayName("J36 image selector: the web directory's images in rows of the configured columns, the current one marked, a click hands on the image")
    void imageSelector() throws Exception
    {
        Path icons = Files.createDirectories(m_tmp.resolve("web/icons"));
        // Three PNG files in unsorted order and one GIF file.
        for (String name : new String[] { "c.png", "a.png", "b.png", "d.gif" })
            Files.writeString(icons.resolve(name), "");
        // Makes "/icons" resolve to the icons folder below this web directory.
        System.setProperty(PageReader.WEBCONTENT_SETTING, m_tmp.resolve("web").toString());
        CCImageSelector selector = new CCImageSelector();
        // "nofcolumns" of 2 gives rows of two images.
        selector.initializePageBean(Map.of("nofcolumns", "2"));
        selector.prepare("/icons/b.png", "/icons", new CCImageSelector.DefaultListener()
        {
            public void reactOnImageSelected(String image)
            {
                m_told.add(image);
            }
        });
        selector.setTexts(List.of("A", "B", "C"));

        CCImageSelector.GridItem first = selector.getGrid().getItems().get(0);
        // Sorted by name, a and b form the first row and c the second; d.gif is not listed.
        assertEquals(List.of("/icons/a.png", "/icons/b.png"), first.getItemImages());
        assertEquals(List.of("/icons/c.png"), selector.getGrid().getItems().get(1).getItemImages());
        // The texts are assigned by position, so the first row gets "A" and "B".
        assertEquals(List.of("A", "B"), first.getItemTexts());
        assertNull(first.getBackgrounds().get(0));
        // Column 1 of the first row holds "/icons/b.png", the current image, and is the only one
        // marked.
        assertEquals("#00000030", first.getBackgrounds().get(1));
        // The reference "1" is the column index; the first row's column 1 is b.png, which reaches
        // the listener.
        first.onItemImageAction(new BaseActionEvent(PageHost.control("1"), null));
        // The second row has no column 1, so this click hands on nothing.
        selector.getGrid().getItems().get(1).onItemImageAction(new BaseActionEvent(PageHost.control("1"), null));
        assertEquals(List.of("/icons/b.png"), m_told);
    }

    @Test
    @DisplayName("J36 generic file selector: files of the chosen directory go to the basket, limits block the upload, the upload hands on each file's content")
    void genericFileSelector() throws Exception
    {
        // The store holds a subdirectory, a 10 byte and a 30 byte file below "docs", and a file at
        // the top.
        Files.createDirectories(m_tmp.resolve("store/docs/old"));
        Files.writeString(m_tmp.resolve("store/docs/a.txt"), "0123456789");
        Files.writeString(m_tmp.resolve("store/docs/B.txt"), "012345678901234567890123456789");
        Files.writeString(m_tmp.resolve("store/top.txt"), "top");
        // An unrelated component serves as the opener of the popup.
        CCDiagramBox caller = new CCDiagramBox();
        CCGenericFileSelector selector = CCGenericFileSelector.openAsPopup("Upload", caller, new GFMFileBased(m_tmp.resolve("store").toString()),
            new CCGenericFileSelector.IListener()
            {
                public void onUploadStarted(int numberOfFiles, long totalSize)
                {
                    m_told.add("started " + numberOfFiles + " " + totalSize);
                }

                public void onUploadFile(String path, long size, File file)
                {
                    try
                    {
                        m_told.add(new File(path).getName() + " " + size + " " + Files.readString(file.toPath()));
                    }
                    catch (Exception e)
                    {
                        // Wrapping the checked exception lets the read fail the test's expected
                        // log instead of going unnoticed.
                        throw new Error(e);
                    }
                }

                public void onUploadFinished()
                {
                    m_told.add("finished");
                }

                public void onUploadError(Throwable t)
                {
                    m_told.add("error " + t);
                }
            }).getFileSelector();

        CCGenericFileSelector.TreeNode top = selector.getTree().getSelectedItem();
        // The tree lists directories only, so top.txt is missing and "docs" is the single child.
        assertEquals(List.of("docs"), texts(top.getChildNodes()));
        ((CCGenericFileSelector.TreeNode) top.getChildNodes().get(0)).onRowSelect();
        List<String> files = new ArrayList<String>();
        for (CCGenericFileSelector.FileGridItem item : selector.getFileGrid().getItems())
            files.add(item.getFile().getName());
        // The file grid shows files only; the directory "old" is missing.
        assertEquals(List.of("a.txt", "B.txt"), files);
        CCGenericFileSelector.FileGridItem a = selector.getFileGrid().getItems().get(0);
        CCGenericFileSelector.FileGridItem b = selector.getFileGrid().getItems().get(1);
        a.onRowExecute();
        a.onRowExecute();
        // Executing a row toggles it in and out of the basket, so two executions leave a.txt
        // outside.
        assertFalse(a.getPartOfBasket());
        a.onRowExecute();
        // Both files are now in the basket, a.txt first.
        b.onRowExecute();

        selector.setMaxSingleSize(20);
        // The limits are checked while rendering; B.txt has 30 bytes, above 20, so upload is
        // disabled and the status bar names the file.
        selector.onRenderBeginAction(null);
        assertFalse(selector.getEnabledUpload());
        assertEquals("File " + m_tmp.resolve("store/docs/B.txt") + " is too big: at most 20 bytes per file can be uploaded.",
            selector.getStatusbar().getMessages().get(0).getText());
        // With -1 the single file limit no longer blocks, as the next assertion shows.
        selector.setMaxSingleSize(-1);
        selector.onRenderBeginAction(null);
        assertTrue(selector.getEnabledUpload());

        selector.onUploadAction(null);
        // The upload runs as a job whose protocol opens as the second popup, after the selector.
        CCAsynchronousJobProtocol protocol = (CCAsynchronousJobProtocol) PageHost.popups().get(1).getPageBean();
        // Polls until the job reports finished or ten seconds pass, so a stuck job fails the
        // assertion below instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!protocol.getFinished() && System.currentTimeMillis() < end)
        {
            protocol.onPollingAction(null);
            Thread.sleep(10);
        }
        // The start callback gets 2 files and 40 bytes in all, 10 + 30, then each file in basket
        // order, then the finish.
        assertEquals(List.of("started 2 40", "a.txt 10 0123456789", "B.txt 30 012345678901234567890123456789", "finished"), m_told);
        assertEquals(2, protocol.getItems().size());
        assertTrue(selector.getBasket().getItems().isEmpty());
        assertEquals(1, PageHost.popups().size());
        // The directory for the uploaded files' temporary copies exists and is left empty after
        // the upload.
        assertEquals(0, m_tmp.resolve("ccgenericfileselector").toFile().list().length);
    }

    @Test
    @DisplayName("J36 generic file selector for one file: executing a file above the size limit does not start the upload")
    void genericFileSelectorSingleFileLimit() throws Exception
    {
        Files.createDirectories(m_tmp.resolve("store/docs"));
        Files.writeString(m_tmp.resolve("store/docs/B.txt"), "012345678901234567890123456789");
        CCGenericFileSelector selector = CCGenericFileSelector.openAsPopup("Upload", new CCDiagramBox(), new GFMFileBased(m_tmp.resolve("store").toString()),
            null).getFileSelector();
        selector.setSingleFileOnly(true);
        selector.setMaxSingleSize(20);
        ((CCGenericFileSelector.TreeNode) selector.getTree().getSelectedItem().getChildNodes().get(0)).onRowSelect();
        // In single file mode executing a file starts the upload, but this file exceeds the limit,
        // so no protocol popup opens.
        selector.getFileGrid().getItems().get(0).onRowExecute();
        assertEquals(1, PageHost.popups().size());
        selector.onRenderBeginAction(null);
        assertFalse(selector.getEnabledUpload());
    }

    /**
     * The tree's nodes from the file system root down to the directory, opened as the user clicks
     * through them.
     */
    static FIXGRIDTreeItem openPath(FIXGRIDTreeBinding<?> tree, Path directory)
    {
        List<String> names = new ArrayList<String>();
        // The tree starts at the file system root, and iterating a Path yields its names without
        // the root; /tmp/x/icons gives "/", "tmp", "x", "icons".
        names.add(directory.getRoot().toString());
        for (Path name : directory)
            names.add(name.toString());
        return PageHost.openNodes(tree.getRootNode(), names);
    }

    /**
     * Searches every row and returns the first image with that name; an AssertionError fails the
     * test when none matches.
     */
    static CCServerIconExplorer.ImageInfo imageInfo(CCServerIconExplorer explorer, String name)
    {
        for (CCServerIconExplorer.GridItem gi : explorer.getGrid().getItems())
            for (CCServerIconExplorer.ImageInfo ii : gi.getImageInfos())
                if (ii.getImageName().equals(name))
                    return ii;
        throw new AssertionError("No image " + name);
    }

    /**
     * Gives the nodes' texts in list order, for comparison with expected lists.
     */
    static List<String> texts(List<? extends FIXGRIDTreeItem> nodes)
    {
        List<String> result = new ArrayList<String>();
        for (FIXGRIDTreeItem node : nodes)
            result.add(node.getText());
        return result;
    }
}
