/*
 * Checks the runtime configuration tab of a loaded project. A perspective file is written under
 * the project's config directory before the project loads. The test then creates the missing
 * starter files, answering YES to the newest popup. Last it opens one file in its detail workpage,
 * edits it and saves it. The tree lists file names relative to the config directory.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.workplace.IWorkpage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StStConfigurationTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    @AfterEach
    void close()
    {
        m_host.close();
    }

    @Test
    @DisplayName("J25 runtime configuration tab: the config tree of the project, missing starter files created on yes, a file edited and saved in its detail page")
    void runtimeConfiguration() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Path dir = m_tmp.resolve("projects/shop");
        Path config = dir.resolve("webcontent/eclntjsfserver/config");
        // This existing file must survive creating the default content unchanged.
        EditorHost.write(config.resolve("ccworkplace/perspectives/default.xml"), "<perspective name=\"mine\"/>");
        m_host.loadProject("shop", "start.jsp");
        StStConfigurationUI ui = (StStConfigurationUI) m_host.m_tools.getDispatchedBean(StStConfigurationUI.class);
        assertEquals(List.of("ccworkplace/perspectives/default.xml"), ui.getStstTree().getFileNames());
        assertTrue(ui.getAvailableCreateDefaultContent());

        ui.onCreateDefaultContentAction(null);
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        ((YESNOPopup) popups.get(popups.size() - 1).getPageBean()).onYes(null);
        // Six files in total afterwards, the existing perspective among them, and the create
        // action is no longer offered.
        assertEquals(6, ui.getStstTree().getFileNames().size());
        assertTrue(EditorHost.read(config.resolve("ccworkplace/functiontrees/functions2.xml")).contains("<workplaceFunctionTreeInfoNode>"));
        assertEquals("<perspective name=\"mine\"/>", EditorHost.read(config.resolve("ccworkplace/perspectives/default.xml")));
        assertFalse(ui.getAvailableCreateDefaultContent());

        // Opening a file from the tree shows it in the ststdetail.jsp workpage of the tab's
        // workpage container.
        ui.getStstTree().onOpenFile("ccworkplace/userinfo/undefined.xml");
        IWorkpage wp = ui.getWorkpageContainer().getCurrentWorkpage();
        assertEquals("/editor/ststdetail.jsp", wp.getJspPage());
        StStDetailUI detail = (StStDetailUI) wp.getDispatcher().getDispatchedBean(StStDetailUI.class);
        assertTrue(detail.getDetailPage().getContent().contains("<userinfo"));
        detail.getDetailPage().setContent("<userinfo user=\"anna\"/>");
        detail.getDetailPage().onSave(null);
        assertEquals("<userinfo user=\"anna\"/>", EditorHost.read(config.resolve("ccworkplace/userinfo/undefined.xml")));
        // Saving also leaves a .cctrigger_srcupdate file in the project directory.
        assertTrue(Files.exists(dir.resolve(".cctrigger_srcupdate")));
    }
}
