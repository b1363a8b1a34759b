/*
 * Checks the online help tab from start to finish in a temporary workspace. A project whose
 * onlinehelp.xml names the content directory help gets pages under src/help and is loaded, and the
 * tool's grid must then list only the top-level .md page. Executing that row opens a markdown
 * editor popup. Saving the edited text must write the same content to the source file, the build
 * classes copy and the deploy copy, and close the popup. close() calls m_host.close() with no null
 * check, so each test assigns m_host before anything else.
 */
package org.daltenia.editor.onlinehelptool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.ccaddons.pbc.markdown.CCMarkDownDirectory;
import org.daltenia.ccaddons.pbc.markdown.CCMarkDownEditor;
import org.daltenia.editor.EditorHost;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OnlineHelpToolTest
{
    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards; the project and the
     * deploy directory both live inside it.
     */
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    @AfterEach
    void close()
    {
        m_host.close();
    }

    @Test
    @DisplayName("J26 online help tab: the markdown files of the directory of onlinehelp.xml listed, a page edited and saved, copies in the class and deploy class directories")
    void editHelpPage() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Path dir = m_tmp.resolve("projects/shop");
        EditorHost.write(dir.resolve("webcontent/eclntjsfserver/config/onlinehelp.xml"), "<onlinehelp contentdirectory=\"help\"/>");
        EditorHost.write(dir.resolve("src/help/intro.md"), "# Intro");
        // This page sits in a subdirectory and notes.txt is not markdown, so the grid asserted
        // below must list neither of them.
        EditorHost.write(dir.resolve("src/help/sub/orders.md"), "# Orders");
        EditorHost.write(dir.resolve("src/help/notes.txt"), "no help page");
        m_host.loadProject("shop", "start.jsp");

        OnlineHelpToolUI ui = (OnlineHelpToolUI) m_host.m_tools.getDispatchedBean(OnlineHelpToolUI.class);
        assertTrue(ui.isActive());
        List<String> names = new ArrayList<String>();
        for (CCMarkDownDirectory.FileInfo fi : ui.getDirectoryUI().getGrid().getItems())
            names.add(fi.getRelFileName());
        // only the directory's own pages: the runtime copies go by file name into the help directory
        assertEquals(List.of("intro.md"), names);
        // A row's drag data carries the page's path under the help directory.
        assertTrue(ui.getDirectoryUI().getGrid().getItems().get(0).getDragsend().contains("/help/intro"));

        ui.getDirectoryUI().getGrid().getItems().get(0).onRowExecute();
        // Executing the row opens the editor as a modeless popup, and the newest popup is the last
        // entry in the session's list.
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        ModelessPopup popup = popups.get(popups.size() - 1);
        CCMarkDownEditor editor = (CCMarkDownEditor) popup.getPageBean();
        assertEquals("# Intro", editor.getText());
        editor.setText("# Intro\n\nHow to order.");
        editor.onSaveAction(null);
        assertEquals("# Intro\n\nHow to order.", EditorHost.read(dir.resolve("src/help/intro.md")));
        assertEquals("# Intro\n\nHow to order.", EditorHost.read(dir.resolve("webcontentbuild/WEB-INF/classes/help/intro.md")));
        assertEquals("# Intro\n\nHow to order.", EditorHost.read(m_tmp.resolve("deploy/shop/WEB-INF/classes/help/intro.md")));
        // Saving also closes the popup, so it must be gone from the session's open popups.
        assertFalse(DefaultScreens.getSessionAccess().getOpenPopups().contains(popup));
    }
}
