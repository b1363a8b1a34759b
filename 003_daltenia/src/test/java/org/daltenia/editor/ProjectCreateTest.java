/*
 * Tests the create-project dialog opened from the Project screen: a full creation, three refusals
 * and a directory name with a dollar sign. Before each test a host and an editor webapp are set up
 * in the temporary directory; afterwards the webapp is cleared before the host is closed.
 * openDialog opens the dialog and fills in the project directory. Results are read back from the
 * files written, the config directory's connect files and the status bar.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProjectCreateTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    @BeforeEach
    void open() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        // Sets up the editor webapp in the temporary directory; the created project's runtime
        // files, such as version.xml, are checked against it below.
        ProjectJobs.createEditorWebapp(m_tmp);
    }

    @AfterEach
    void close()
    {
        // Clears the webapp before closing the host, the reverse of the set-up order.
        ProjectJobs.clearEditorWebapp();
        m_host.close();
    }

    /**
     * Opens the dialog from the Project screen's menu and enters the project directory.
     */
    ProjectCreate openDialog(Project project, Path projectDirectory)
    {
        project.onCreateProject(null);
        // getDispatchedBean returns the dialog's bean, which needs a cast.
        ProjectCreate pc = (ProjectCreate) m_host.m_tools.getDispatchedBean(ProjectCreate.class);
        // Fills the file field the way a user's choice would, and the dialog derives defaults from
        // it.
        ProjectJobs.enterFile(pc.getProjectDirectoryFileField(), projectDirectory);
        return pc;
    }

    @Test
    @DisplayName("J05 create a project: project tree, .ccproject and connect file are written, the project is listed and loaded")
    void createProject() throws Exception
    {
        // a fresh config directory, as configDir= may name one
        Files.delete(m_host.m_configDir.resolve("projects"));
        Project project = m_host.openProjectScreen();
        Path dir = m_tmp.resolve("projects/demo");
        ProjectCreate pc = openDialog(project, dir);
        // The context root defaults to the last name of the project directory, "demo".
        assertEquals("demo", pc.getContextRoot());
        pc.setDeployDirectory(m_tmp.resolve("deploy/demo").toString());
        pc.onCreateProject(null);

        String ccproject = EditorHost.read(dir.resolve(".ccproject"));
        assertTrue(ccproject.contains("webcontextroot=\"demo\""), ccproject);
        // A new project hot-deploys every package, as the name "*" says.
        assertTrue(ccproject.contains("<hotdeploymentpackage name=\"*\"/>"), ccproject);
        assertTrue(EditorHost.read(dir.resolve("webcontent/WEB-INF/web.xml")).contains("<tracking-mode>"));
        assertTrue(EditorHost.read(dir.resolve("src/managedbeans/Dispatcher.java")).contains("class Dispatcher"));
        assertTrue(Files.isRegularFile(dir.resolve("webcontent/eclntjsfserver/config/hotdeploy.xml")));
        assertTrue(Files.isRegularFile(dir.resolve("webcontentcc/eclntjsfserver/version.xml")));
        // The connect file in the config directory records the project directory.
        assertTrue(EditorHost.read(m_host.m_configDir.resolve("projects/demo.xml")).contains(dir.toString()));
        // the project is selected and loaded; its runtime files were deployed
        assertEquals("demo", project.getProject());
        // The deploy directory is stored with a trailing "/".
        assertEquals(m_tmp.resolve("deploy/demo") + "/", project.getProjectInfo().getWebcontentdeploydirectory());
        assertTrue(Files.isRegularFile(m_tmp.resolve("deploy/demo/eclntjsfserver/version.xml")));
        // After creation a YESNOPopup offers tutorial content.
        assertNotNull(ProjectJobs.popup(YESNOPopup.class), "tutorial content is offered");
    }

    @Test
    @DisplayName("J05 a project needs a directory, a deploy directory outside it and an unused name")
    void createProjectRefused() throws Exception
    {
        Project project = m_host.openProjectScreen();
        project.onCreateProject(null);
        ((ProjectCreate) m_host.m_tools.getDispatchedBean(ProjectCreate.class)).onCreateProject(null);
        // Submitting the empty dialog is refused with a status-bar message and nothing else
        // happens.
        assertTrue(ProjectJobs.statusbar().contains("All parameters need to be specified"), ProjectJobs.statusbar());

        Path dir = m_tmp.resolve("projects/demo");
        ProjectCreate pc = openDialog(project, dir);
        // The deploy directory lies inside the project directory, which is refused.
        pc.setDeployDirectory(dir.resolve("deploy").toString());
        pc.onCreateProject(null);
        assertTrue(ProjectJobs.statusbar().contains("must not be a sub-directory"), ProjectJobs.statusbar());
        // Refusal happens before anything is written, so the project directory is never created.
        assertFalse(Files.exists(dir));

        // "demo" is already connected to another directory: the user is asked, NO keeps it
        Path used = m_host.writeProject("demo");
        dir = m_tmp.resolve("other/demo");
        pc = openDialog(project, dir);
        pc.setDeployDirectory(m_tmp.resolve("deploy/demo").toString());
        pc.onCreateProject(null);
        // Answering no leaves the existing connection in place and writes nothing in the new
        // directory.
        ProjectJobs.popup(YESNOPopup.class).onNo(null);
        assertFalse(Files.exists(dir.resolve(".ccproject")));
        assertTrue(EditorHost.read(m_host.m_configDir.resolve("projects/demo.xml")).contains(used.toString()));
    }

    @Test
    @DisplayName("J05 create a project whose directory name has a $ and whose deploy directory lies beside it under a longer name")
    void createProjectBesideDeployDirectory() throws Exception
    {
        // The dollar sign must survive into the generated files.
        Path dir = m_tmp.resolve("projects/demo$1");
        ProjectCreate pc = openDialog(m_host.openProjectScreen(), dir);
        // The deploy path begins with the project path "demo$1" and yet lies beside it; the
        // subdirectory rule must not refuse it.
        pc.setDeployDirectory(m_tmp.resolve("projects/demo$1-deploy").toString());
        pc.onCreateProject(null);
        // The status bar is the failure message, showing why creation stopped if .project is
        // missing or wrong.
        assertTrue(EditorHost.read(dir.resolve(".project")).contains("ec_demo$1"), ProjectJobs.statusbar());
    }
}
