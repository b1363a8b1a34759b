/*
 * Works through the project settings dialogs that the Project screen opens, checking what each one
 * writes to disk. Each dialog is opened by an onEdit or onCopy action, fetched as the newest
 * popup, changed and saved. Some saves are followed by a reload question, which answerReloadWithNo
 * dismisses. The first two tests check .ccproject, hotdeploy.xml and the reloaded ProjectInfo,
 * including the rules for all packages, switching off and a missing Java package. The last two
 * test the session, start page, welcome screen and security dialogs against system.xml and
 * web.xml, and that a filter switched off stays off across saves.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProjectSettingsTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    Project m_project;

    Path m_dir;

    @BeforeEach
    void open() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        // The assertions rely on loadProject placing the project alpha at m_tmp/projects/alpha.
        m_project = m_host.loadProject("alpha");
        m_dir = m_tmp.resolve("projects/alpha");
    }

    @AfterEach
    void close()
    {
        m_host.close();
    }

    /**
     * The reload question that follows some of the dialogs, answered with NO.
     */
    void answerReloadWithNo()
    {
        // Fails with a NullPointerException if no YES/NO popup is open, so it is called only after
        // the dialogs that ask about reloading.
        ProjectJobs.popup(YESNOPopup.class).onNo(null);
    }

    @Test
    @DisplayName("J10 the project settings dialogs save into the project file, which the project then shows")
    void projectFileSettings() throws Exception
    {
        m_project.onEditClasspathExtension(null);
        ConfigClasspathUI classpath = ProjectJobs.popup(ConfigClasspathUI.class);
        // A new row starts empty, and its path is set afterwards; ProjectInfo later resolves
        // ${project}, so the path reads back as m_dir + "/lib/extra.jar".
        classpath.onAddAction(null);
        classpath.getList().get(0).setPath("${project}/lib/extra.jar");
        classpath.onSaveAction(null);

        m_project.onEditDirectories(null);
        ConfigDirectoriesUI directories = ProjectJobs.popup(ConfigDirectoriesUI.class);
        // A copy row becomes a deploycopyinfo entry in .ccproject, whose target is
        // ${projectdeploy}.
        directories.onCreateCopyDirAction(null);
        directories.getCopyDirs().get(0).setFileName("${project}/lib/runtime.zip");
        directories.onSaveAction(null);
        answerReloadWithNo();

        m_project.onEditHotDeployment(null);
        ConfigHotDeploymentUI hotDeployment = ProjectJobs.popup(ConfigHotDeploymentUI.class);
        // Hot deployment switched on with one package also writes hotdeploy.xml into the runtime
        // config directory.
        hotDeployment.setHotDeploymentActive(true);
        hotDeployment.onAddItem(null);
        hotDeployment.getGrid().getItems().get(0).setPackageName("com.acme.view");
        hotDeployment.onSave(null);
        answerReloadWithNo();

        m_project.onEditResourceMode(null);
        ConfigResourceModeUI resourceMode = ProjectJobs.popup(ConfigResourceModeUI.class);
        // FMV_SOURCES is what makes getResourcesInWebContent return false below.
        resourceMode.setFileModeValue(ConfigResourceModeUI.FMV_SOURCES);
        resourceMode.onSaveAction(null);

        m_project.onEditJspXmlInfo(null);
        ConfigjspxmlUI jspXml = ProjectJobs.popup(ConfigjspxmlUI.class);
        // Not using JSP makes layouts saved as XML, so the choices for a new file name extension
        // grow to two.
        jspXml.setUseJsp(false);
        jspXml.onSaveAction(null);

        m_project.onCopyPageBeanComponentLayouts(null);
        PageBeanCopyUI pageBeanCopy = ProjectJobs.popup(PageBeanCopyUI.class);
        pageBeanCopy.onAddItemAction(null);
        pageBeanCopy.getGrid().getItems().get(0).getCi().setJspDirectory("components");
        pageBeanCopy.getGrid().getItems().get(0).getCi().setJavaPackage("com.acme.components");
        // The Java package is set on this row, so the save succeeds, unlike in
        // projectFileSettingsRules.
        pageBeanCopy.onSaveAction(null);

        // The raw file keeps the ${project} placeholders, while ProjectInfo gives the resolved
        // paths.
        String ccproject = EditorHost.read(m_dir.resolve(".ccproject"));
        assertTrue(ccproject.contains("<deploycopyinfo fromzip=\"${project}/lib/runtime.zip\" todir=\"${projectdeploy}\"/>"), ccproject);
        assertTrue(Files.isRegularFile(m_dir.resolve("webcontent/eclntjsfserver/config/hotdeploy.xml")));
        ProjectInfo pi = m_project.getProjectInfo();
        assertEquals(m_dir + "/lib/extra.jar", pi.getClassPathExtension());
        assertEquals(m_dir + "/lib/runtime.zip", pi.getAdditionalDeployInfos().get(0).getFromzip());
        assertEquals("com.acme.view", pi.getHotDeploymentPackages().get(0).getName());
        assertFalse(pi.getResourcesInWebContent());
        assertTrue(pi.getLayoutDefinitionsSavedAsXml());
        assertEquals("com.acme.components", pi.getPbcinfos().get(0).getJavaPackage());
        assertTrue(m_project.getNewFileNameExtensionVVS().size() == 2, "new layouts may be .xml");
    }

    @Test
    @DisplayName("J10 hot deployment of all packages is stored as \"*\", switching it off removes hotdeploy.xml; a copy row needs its package")
    void projectFileSettingsRules() throws Exception
    {
        m_project.onEditHotDeployment(null);
        ConfigHotDeploymentUI hotDeployment = ProjectJobs.popup(ConfigHotDeploymentUI.class);
        hotDeployment.setHotDeploymentActive(true);
        // All packages is stored as a single "*" entry instead of a list.
        hotDeployment.setAllPackages(true);
        hotDeployment.onSave(null);
        answerReloadWithNo();
        assertTrue(EditorHost.read(m_dir.resolve(".ccproject")).contains("<hotdeploymentpackage name=\"*\"/>"));
        m_project.onEditHotDeployment(null);
        hotDeployment = ProjectJobs.popup(ConfigHotDeploymentUI.class);
        // When reopened, "*" shows as the all packages switch with an empty grid, not as a row.
        assertTrue(hotDeployment.getAllPackages());
        assertTrue(hotDeployment.getGrid().getItems().isEmpty());
        // Switching off removes both hotdeploy.xml and every hotdeploymentpackage entry.
        hotDeployment.setHotDeploymentActive(false);
        hotDeployment.onSave(null);
        answerReloadWithNo();
        assertFalse(Files.exists(m_dir.resolve("webcontent/eclntjsfserver/config/hotdeploy.xml")));
        assertFalse(EditorHost.read(m_dir.resolve(".ccproject")).contains("hotdeploymentpackage"));

        // Snapshot taken so the failed save can be shown to leave .ccproject unchanged.
        String before = EditorHost.read(m_dir.resolve(".ccproject"));
        m_project.onCopyPageBeanComponentLayouts(null);
        PageBeanCopyUI pageBeanCopy = ProjectJobs.popup(PageBeanCopyUI.class);
        pageBeanCopy.onAddItemAction(null);
        pageBeanCopy.getGrid().getItems().get(0).getCi().setJspDirectory("components");
        // The row has no Java package, so the save is refused with a status bar message.
        pageBeanCopy.onSaveAction(null);
        assertTrue(ProjectJobs.statusbar().contains("Java package needs to be defined"), ProjectJobs.statusbar());
        assertEquals(before, EditorHost.read(m_dir.resolve(".ccproject")));
    }

    @Test
    @DisplayName("J11 the session, start page, welcome screen and security dialogs save into system.xml and web.xml")
    void systemXmlSettings() throws Exception
    {
        Path config = m_dir.resolve("webcontent/eclntjsfserver/config");
        EditorHost.write(config.resolve("system.xml"), "<system><sessionmanagement type=\"URL\"/></system>");
        // The first tracking-mode sits inside an XML comment; only the one in session-config may
        // be changed.
        EditorHost.write(m_dir.resolve("webcontent/WEB-INF/web.xml"), "<web-app><!-- <tracking-mode>SSL</tracking-mode> -->"
            + "<session-config><tracking-mode>URL</tracking-mode></session-config></web-app>");

        m_project.onEditSessionTrackingMode(null);
        ConfigSessionMgmtUI session = ProjectJobs.popup(ConfigSessionMgmtUI.class);
        // The dialog reads its starting value from the sessionmanagement entry of system.xml.
        assertEquals("URL", session.getSessionModeValue());
        session.setSessionModeValue("COOKIE");
        session.onSaveAction(null);
        answerReloadWithNo();

        m_project.onEditSystemConfigStartableDialogs(null);
        ConfigstartpagesUI startPages = ProjectJobs.popup(ConfigstartpagesUI.class);
        startPages.getAllowStarts().onAddAction(null);
        // The surrounding spaces are trimmed when saved, as the allowstart check below shows.
        startPages.getAllowStarts().getGrid().getItems().get(0).setValue(" /pages/*.xml ");
        startPages.onSaveAction(null);
        answerReloadWithNo();

        m_project.onEditWelcomeScreenInfo(null);
        ConfigwelcomescrenUI welcome = ProjectJobs.popup(ConfigwelcomescrenUI.class);
        welcome.setColor("#336699");
        welcome.setDuration(1000);
        welcome.onSaveAction(null);
        answerReloadWithNo();

        m_project.onEditSecurityInfo(null);
        ConfigSecurityUI security = ProjectJobs.popup(ConfigSecurityUI.class);
        // Even with this switched off, the filter's classname is still written to system.xml, and
        // the reopened dialog reads it as inactive.
        security.setActiveErrorAnonymizerFilter(false);
        security.setHeaderRP("no-referrer");
        security.onSaveAction(null);
        answerReloadWithNo();

        String system = EditorHost.read(config.resolve("system.xml"));
        assertTrue(system.contains("<sessionmanagement type=\"COOKIE\"/>"), system);
        assertTrue(system.contains("<allowstart page=\"/pages/*.xml\"/>"), system);
        assertTrue(system.contains("welcomebackgroundcolor=\"#336699\""), system);
        assertTrue(system.contains("welcomeduration=\"1000\""), system);
        assertTrue(system.contains("classname=\"org.daltenia.jsfserver.util.ErrorAnonymizerFilter\""), system);
        assertTrue(system.contains("referrer-policy=\"no-referrer\""), system);
        // Compared in full, so a change to the commented tracking-mode, or any other change, fails
        // here.
        assertEquals("<web-app><!-- <tracking-mode>SSL</tracking-mode> --><session-config><tracking-mode>COOKIE</tracking-mode></session-config></web-app>",
            EditorHost.read(m_dir.resolve("webcontent/WEB-INF/web.xml")));

        // opened again, the dialogs show what was saved
        m_project.onEditSecurityInfo(null);
        assertFalse(ProjectJobs.popup(ConfigSecurityUI.class).isActiveErrorAnonymizerFilter());
        m_project.onEditWelcomeScreenInfo(null);
        assertEquals(1000, ProjectJobs.popup(ConfigwelcomescrenUI.class).getDuration());
    }

    @Test
    @DisplayName("J11 a security filter switched off stays off when the dialog is saved again")
    void securityFilterStaysOff() throws Exception
    {
        EditorHost.write(m_dir.resolve("webcontent/eclntjsfserver/config/system.xml"), "<system/>");
        // Saved twice, so the second save starts from a system.xml in which the filter is already
        // off.
        for (int i = 0; i < 2; i++)
        {
            m_project.onEditSecurityInfo(null);
            ConfigSecurityUI security = ProjectJobs.popup(ConfigSecurityUI.class);
            security.setActiveErrorAnonymizerFilter(false);
            security.onSaveAction(null);
            answerReloadWithNo();
        }
        m_project.onEditSecurityInfo(null);
        assertFalse(ProjectJobs.popup(ConfigSecurityUI.class).isActiveErrorAnonymizerFilter());
    }
}
