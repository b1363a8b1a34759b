/*
 * Tests bringing project directories into the tool set: importing one through a file field,
 * connecting one under a chosen name, removing a connection, and the refusals of connect and
 * import. writeProjectDirectory builds a directory outside the projects folder with a minimal
 * .ccproject. connectFile names the connect file a project gets in the config directory. Checks
 * read those connect files, the Project screen's selection and the status bar, and count projects
 * through Logic.readProjects.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProjectImportTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    @BeforeEach
    void open() throws Exception
    {
        m_host = new EditorHost(m_tmp);
    }

    @AfterEach
    void close()
    {
        m_host.close();
    }

    /**
     * A project directory of its own, with a .ccproject, that the tool set does not know yet.
     */
    Path writeProjectDirectory(String name) throws Exception
    {
        // The elsewhere folder keeps these directories apart from the ones writeProject creates
        // under projects.
        Path dir = m_tmp.resolve("elsewhere").resolve(name);
        // A minimal .ccproject: context root, host and port, and a deploy directory under the
        // temporary directory.
        EditorHost.write(dir.resolve(".ccproject"), "<project webcontextroot=\"" + name + "\" webhostport=\"localhost:8080\""
            + " webcontentdeploydirectory=\"" + m_tmp.resolve("deploy").resolve(name) + "\"></project>");
        EditorHost.write(dir.resolve("webcontent/start.jsp"), "<f:view/>");
        return dir;
    }

    Path connectFile(String name)
    {
        // Connect files are named after the project, not after its directory: connecting crm as
        // crm-test gives crm-test.xml.
        return m_host.m_configDir.resolve("projects").resolve(name + ".xml");
    }

    @Test
    @DisplayName("J06 import a project directory, connect an existing one, remove one: connect files follow, directories stay")
    void importConnectRemove() throws Exception
    {
        Project project = m_host.openProjectScreen();
        Path shop = writeProjectDirectory("shop");
        project.onImportProject(null);
        ProjectImport pi = ProjectJobs.popup(ProjectImport.class);
        ProjectJobs.enterFile(pi.getServerFileField(), shop);
        pi.onImportProject(null);
        // Import names the project after its context root and records the chosen directory in the
        // connect file.
        assertTrue(EditorHost.read(connectFile("shop")).contains("projectdirectory=\"" + shop + "\""));
        assertEquals("shop", project.getProject());
        assertEquals("shop", project.getProjectInfo().getWebcontextroot());
        // A successful import closes its popup.
        assertNull(ProjectJobs.popup(ProjectImport.class));

        Path crm = writeProjectDirectory("crm");
        project.onConnectToProject(null);
        ProjectConnect pc = ProjectJobs.popup(ProjectConnect.class);
        pc.setDirectory(crm.toString());
        pc.setProjectName("crm-test");
        pc.onConnect(null);
        assertTrue(Files.isRegularFile(connectFile("crm-test")));
        assertEquals("crm-test", project.getProject());
        // The connected directory is stored with a trailing "/".
        assertEquals(crm + "/", project.getProjectInfo().getProjectdirectory());

        project.onRemoveProject(null);
        // Removing asks first; yes deletes only the connect file.
        ProjectJobs.popup(YESNOPopup.class).onYes(null);
        assertFalse(Files.exists(connectFile("crm-test")));
        assertTrue(Files.isRegularFile(crm.resolve(".ccproject")));
        // After removal no project is selected, and only shop is still listed.
        assertNull(project.getProject());
        assertEquals(1, Logic.readProjects().size());
    }

    @Test
    @DisplayName("J06 a project is connected only once, by an unused name, and only with its .ccproject")
    void connectRefused() throws Exception
    {
        Project project = m_host.openProjectScreen();
        Path shop = writeProjectDirectory("shop");
        Path used = m_host.writeProject("used");
        // Each case holds the project name, the directory and the status-bar text expected; the
        // second reuses the directory the project "used" is already connected to.
        String[][] cases = {
            { "used", shop.toString(), "name already exists" },
            { "again", used.toString(), "already referenced by project: used" },
            { "empty", m_tmp.toString(), "does not contain a .ccproject" } };
        for (String[] c : cases)
        {
            project.onConnectToProject(null);
            ProjectConnect pc = ProjectJobs.popup(ProjectConnect.class);
            pc.setProjectName(c[0]);
            pc.setDirectory(c[1]);
            pc.onConnect(null);
            assertTrue(ProjectJobs.statusbar().contains(c[2]), ProjectJobs.statusbar());
            // Cancelling closes the popup so the next case opens a fresh one.
            pc.onCancel(null);
        }
        // Only the project written by writeProject is listed; no refused connect added one.
        assertEquals(1, Logic.readProjects().size());

        project.onImportProject(null);
        ProjectImport pi = ProjectJobs.popup(ProjectImport.class);
        // The temporary directory itself has no .ccproject, so import is refused as well.
        ProjectJobs.enterFile(pi.getServerFileField(), m_tmp);
        pi.onImportProject(null);
        assertTrue(ProjectJobs.statusbar().contains("does not contain a .ccproject file"), ProjectJobs.statusbar());
        assertEquals(1, Logic.readProjects().size());
    }
}
