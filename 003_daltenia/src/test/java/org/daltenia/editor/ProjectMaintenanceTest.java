/*
 * Drives the Project screen's maintenance actions through their popups, against a project that
 * EditorHost writes into a JUnit temp directory. Before each test, open builds the host, writes
 * the editor web application that the runtime update copies from, and points java.io.tmpdir below
 * the temp directory, where safety copies are written. The first test runs creating basic files,
 * updating the runtime, the 3.0 upgrade and a directory clean up one after the other on one
 * project. The second test checks the cases where each action refuses or does nothing. Each action
 * is continued by fetching its newest popup through ProjectJobs.popup.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.daltenia.jsfserver.defaultscreens.OKPopup;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProjectMaintenanceTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    /**
     * Read when the instance is created, which JUnit does once per test method by default, so
     * close can put back the JVM-wide property that open changes.
     */
    String m_tmpDirBefore = System.getProperty("java.io.tmpdir");

    @BeforeEach
    void open() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        // Writes editorwebapp/webappaddons/eclntjsfserver/version.xml below m_tmp and sets the web
        // content system property to that web application; the runtime update later takes its
        // files from there.
        ProjectJobs.createEditorWebapp(m_tmp);
        // the safety copies go below the temp directory
        System.setProperty("java.io.tmpdir", m_tmp.resolve("temp").toString());
    }

    @AfterEach
    void close()
    {
        // System properties are shared by the whole JVM, so both are restored here; otherwise
        // later tests would still see this test's temp directory and web application.
        System.setProperty("java.io.tmpdir", m_tmpDirBefore);
        ProjectJobs.clearEditorWebapp();
        m_host.close();
    }

    @Test
    @DisplayName("J08 maintenance: create basic files, update the runtime, check the 3.0 upgrade, clean up a directory")
    void maintainProject() throws Exception
    {
        Path dir = m_host.writeProject("alpha");
        Path webcontent = dir.resolve("webcontent");
        // the runtime files are kept apart from the project's own web content
        EditorHost.write(dir.resolve(".ccproject"), "<project webcontextroot=\"alpha\" webappaddonsdirectory=\"${project}/webcontentcc\""
            + " webcontentdeploydirectory=\"" + m_tmp.resolve("deploy/alpha") + "\"></project>");
        // A stale runtime file, which the update must delete when it replaces the content of
        // webcontentcc.
        EditorHost.write(dir.resolve("webcontentcc/eclntjsfserver/old.js"), "old");
        // The logo lies below eclntjsfserver in the web content, which the clean up removes, while
        // pages/own.jsp beside it must survive.
        EditorHost.write(webcontent.resolve("eclntjsfserver/images/logo.png"), "png");
        EditorHost.write(webcontent.resolve("pages/own.jsp"), "<f:view/>");
        // These two files feed the 3.0 upgrade: the versioned itext jar name in start.html is
        // rewritten to iText.jar and the old poi jar is deleted.
        EditorHost.write(webcontent.resolve("start.html"), "<applet archive=\"itext-1.3.1.jar\"/>");
        EditorHost.write(webcontent.resolve("daltenia/lib/poi-3.0.1-FINAL-20070705.jar"), "jar");
        Project project = ToolScreens.loadWrittenProject(m_host, "alpha");

        // With the popup's default selection, the create action writes web.xml, faces-config.xml
        // and Dispatcher.java, then closes the popup.
        project.onCreateBasicProjectFiles(null);
        ProjectJobs.popup(ProjectCreateBasicFiles.class).onCreateAction(null);
        assertTrue(EditorHost.read(webcontent.resolve("WEB-INF/web.xml")).contains("<tracking-mode>"));
        assertTrue(EditorHost.read(webcontent.resolve("WEB-INF/faces-config.xml")).contains("managedbeans.Dispatcher"));
        assertTrue(Files.isRegularFile(dir.resolve("src/managedbeans/Dispatcher.java")));
        assertNull(ProjectJobs.popup(ProjectCreateBasicFiles.class));

        // The project has no managedbycctoolset="false", so the update runs; it then asks through
        // a YES/NO popup whether to reload, and its text mentions the safety copy.
        project.onUpdateProject(null);
        assertTrue(Files.isRegularFile(dir.resolve("webcontentcc/eclntjsfserver/version.xml")));
        assertFalse(Files.exists(dir.resolve("webcontentcc/eclntjsfserver/old.js")));
        YESNOPopup reload = ProjectJobs.popup(YESNOPopup.class);
        assertTrue(reload.getText().contains("A safety copy"), reload.getText());
        reload.onNo(null);

        project.onUpgrade3(null);
        // The upgrade screen is a dispatched bean of the tool area rather than a popup, so it is
        // fetched from m_host.m_tools.
        Upgrade3UI upgrade = (Upgrade3UI) m_host.m_tools.getDispatchedBean(Upgrade3UI.class);
        assertTrue(upgrade.getProtocol().contains("start.html"), upgrade.getProtocol());
        assertTrue(upgrade.getButtonUpgradeRendered());
        upgrade.onExecuteUpgrade(null);
        assertEquals("<applet archive=\"iText.jar\"/>", EditorHost.read(webcontent.resolve("start.html")));
        assertFalse(Files.exists(webcontent.resolve("daltenia/lib/poi-3.0.1-FINAL-20070705.jar")));
        assertTrue(upgrade.getProtocol().contains("Removing file"), upgrade.getProtocol());

        project.onStartCleanUpAction(null);
        DirectoryCleanUpUI cleanUp = ProjectJobs.popup(DirectoryCleanUpUI.class);
        // The clean up dialog starts out with the project's web content directory, written with a
        // trailing slash.
        assertEquals(webcontent + "/", cleanUp.getServerFileField().getFileName());
        cleanUp.onCleanUpAction(null);
        // Nothing is deleted until this confirmation is answered YES.
        ProjectJobs.popup(YESNOPopup.class).onYes(null);
        assertFalse(Files.exists(webcontent.resolve("eclntjsfserver/images")));
        assertTrue(Files.isRegularFile(webcontent.resolve("pages/own.jsp")));
        OKPopup done = ProjectJobs.popup(OKPopup.class);
        // The closing message names where the safety copy went, which is below the java.io.tmpdir
        // redirected in open.
        assertTrue(done.getText().contains(m_tmp.resolve("temp").toString()), done.getText());
        done.onOK(null);
        // Confirming the OK popup also closes the clean up dialog.
        assertNull(ProjectJobs.popup(DirectoryCleanUpUI.class));
    }

    @Test
    @DisplayName("J08 nothing selected creates nothing, an unmanaged project is not updated, a clean up is done only when confirmed")
    void maintenanceRules() throws Exception
    {
        Path dir = m_host.writeProject("alpha");
        // managedbycctoolset="false" is what makes the runtime update refuse to touch this
        // project.
        EditorHost.write(dir.resolve(".ccproject"), "<project webcontextroot=\"alpha\" managedbycctoolset=\"false\"></project>");
        Path image = dir.resolve("webcontent/eclntjsfserver/images/logo.png");
        EditorHost.write(image, "png");
        Project project = ToolScreens.loadWrittenProject(m_host, "alpha");

        project.onCreateBasicProjectFiles(null);
        ProjectCreateBasicFiles basicFiles = ProjectJobs.popup(ProjectCreateBasicFiles.class);
        basicFiles.setSelectedWebXml(false);
        basicFiles.setSelectedFacesConfigXml(false);
        basicFiles.setSelectedDispatcherJava(false);
        basicFiles.onCreateAction(null);
        // With every file deselected, the create action only reports in the status bar and writes
        // no WEB-INF directory.
        assertTrue(ProjectJobs.statusbar().contains("No file selected for creation."), ProjectJobs.statusbar());
        assertFalse(Files.exists(dir.resolve("webcontent/WEB-INF")));

        project.onUpdateProject(null);
        assertTrue(ProjectJobs.statusbar().contains("NOT managed"), ProjectJobs.statusbar());
        assertFalse(Files.exists(dir.resolve("webcontent/eclntjsfserver/version.xml")));

        project.onStartCleanUpAction(null);
        DirectoryCleanUpUI cleanUp = ProjectJobs.popup(DirectoryCleanUpUI.class);
        // A directory that does not exist is reported in the status bar without any confirmation
        // being asked.
        cleanUp.getServerFileField().setFileName(dir.resolve("missing").toString());
        cleanUp.onCleanUpAction(null);
        assertTrue(ProjectJobs.statusbar().contains("missing does not exist"), ProjectJobs.statusbar());
        cleanUp.getServerFileField().setFileName(dir.resolve("webcontent").toString());
        cleanUp.onCleanUpAction(null);
        // Answering NO keeps the files, and the same dialog instance stays open for another try.
        ProjectJobs.popup(YESNOPopup.class).onNo(null);
        assertTrue(Files.isRegularFile(image));
        assertSame(cleanUp, ProjectJobs.popup(DirectoryCleanUpUI.class));
    }
}
