/*
 * Runs the Maven project creation dialog against a local HttpServer that plays the Maven
 * repository and serves one archetype jar built in memory. open starts the server and redirects
 * java.io.tmpdir into the temp directory, and close stops the server and restores the property.
 * openDialog fills the dialog with the groupId com.acme and the artifactId shop below m_tmp/maven.
 * The first test checks that the unpacked files have their placeholders replaced, the Dispatcher
 * moved into the new package and the project imported. The second test checks that a missing
 * archetype leaves no project behind and the dialog open.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

public class ProjectMavenCreateUITest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    HttpServer m_server;

    String m_tmpDirBefore = System.getProperty("java.io.tmpdir");

    /**
     * The Maven repository the dialog's URL points at: it serves the default project's archetype
     * of this version.
     */
    @BeforeEach
    void open() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        System.setProperty("java.io.tmpdir", m_tmp.toString());
        byte[] archetype = createArchetype();
        // Port 0 lets the system pick a free port; the tests read it back through getAddress() to
        // build the repository URL.
        m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        m_server.createContext("/mavenrepository/", exchange ->
        {
            // Only this one path is found; every other request gets a 404.
            boolean found = exchange.getRequestURI().getPath().equals("/mavenrepository/org/daltenia/eclntwebapparchetype/20250701/eclntwebapparchetype-20250701.jar");
            // A length of -1 tells HttpServer that the response has no body, which is what the 404
            // case sends.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? archetype.length : -1);
            // The body stream is closed in every case, because closing it is what ends the
            // exchange for the client.
            try (OutputStream os = exchange.getResponseBody())
            {
                if (found)
                    os.write(archetype);
            }
        });
        m_server.start();
    }

    @AfterEach
    void close()
    {
        m_server.stop(0);
        System.setProperty("java.io.tmpdir", m_tmpDirBefore);
        m_host.close();
    }

    static byte[] createArchetype() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            String[][] entries = {
                { "META-INF/maven/archetype-metadata.xml", "<archetype-descriptor/>" },
                { "archetype-resources/pom.xml", "<project><groupId>${groupId}</groupId><artifactId>${artifactId}</artifactId><version>${version}</version></project>" },
                { "archetype-resources/.ccproject", "<project webcontextroot=\"ccapp\" webcontentdirectory=\"${project}/src/main/webapp\""
                    + " javasourcedirectory=\"${project}/src/main/java\" webcontentdeploydirectory=\"${project}/target/ccapp-0.0.1-SNAPSHOT\">"
                    + "<hotdeploymentpackage name=\"*\"/></project>" },
                { "archetype-resources/src/main/java/managedbeans/Dispatcher.java", "package managedbeans;\n// dispatcher of @@projectName@@\npublic class Dispatcher {}\n" },
                { "archetype-resources/src/main/webapp/WEB-INF/faces-config.xml", "<faces-config><managed-bean><managed-bean-name>d</managed-bean-name>"
                    + "<managed-bean-class>managedbeans.Dispatcher</managed-bean-class></managed-bean></faces-config>" } };
            // Each entry is written as UTF-8 and closed before the next one is opened, as
            // ZipOutputStream requires.
            for (String[] entry : entries)
            {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * The target directory goes in through ProjectJobs.enterFile, so the file field's action runs
     * as it does when a user leaves the field.
     */
    ProjectMavenCreateUI openDialog(Project project, String repositoryURL)
    {
        project.onCreateMavenProject(null);
        ProjectMavenCreateUI ui = ProjectJobs.popup(ProjectMavenCreateUI.class);
        ui.setRepositoryURL(repositoryURL);
        ui.setGroupId("com.acme");
        ui.setArtifactId("shop");
        ProjectJobs.enterFile(ui.getServerFileField(), m_tmp.resolve("maven"));
        return ui;
    }

    @Test
    @DisplayName("J07 create a Maven project: the archetype from the repository is unpacked, its values replaced, and the project imported")
    void createMavenProject() throws Exception
    {
        Project project = m_host.openProjectScreen();
        ProjectMavenCreateUI ui = openDialog(project, "http://localhost:" + m_server.getAddress().getPort() + "/mavenrepository/");
        // The sub directory is taken from the artifact id.
        assertEquals("shop", ui.getSubDirectory());
        ui.onCreateAction(null);

        // Traced through: com.acme and shop give the package com.acme.shop.view, and the version,
        // which is never set, comes out as 0.0.1-SNAPSHOT.
        Path dir = m_tmp.resolve("maven/shop");
        assertEquals("<project><groupId>com.acme</groupId><artifactId>shop</artifactId><version>0.0.1-SNAPSHOT</version></project>", EditorHost.read(dir.resolve("pom.xml")));
        assertEquals("package com.acme.shop.view.managedbeans;\n// dispatcher of shop\npublic class Dispatcher {}\n",
            EditorHost.read(dir.resolve("src/main/java/com/acme/shop/view/managedbeans/Dispatcher.java")));
        assertFalse(Files.exists(dir.resolve("src/main/java/managedbeans")));
        assertTrue(EditorHost.read(dir.resolve("src/main/webapp/WEB-INF/faces-config.xml")).contains("com.acme.shop.view.managedbeans.Dispatcher"));
        // The archetype's hot deployment entry "*" is replaced by the new package.
        assertTrue(EditorHost.read(dir.resolve(".ccproject")).contains("<hotdeploymentpackage name=\"com.acme.shop.view\"/>"));
        // Importing writes projects/shop.xml into the host's config directory and selects shop on
        // the project screen.
        assertTrue(Files.isRegularFile(m_host.m_configDir.resolve("projects/shop.xml")));
        assertEquals("shop", project.getProject());
        assertTrue(project.getProjectInfo().getWebcontentdirectory().endsWith("/maven/shop/src/main/webapp/"));
    }

    @Test
    @DisplayName("J07 an archetype the repository does not have is reported, nothing is imported")
    void archetypeNotFound() throws Exception
    {
        Project project = m_host.openProjectScreen();
        ProjectMavenCreateUI ui = openDialog(project, "http://localhost:" + m_server.getAddress().getPort() + "/mavenrepository/");
        // With this version the dialog does not find its archetype in the repository, which
        // answers 404 for every path but one.
        ui.setCcVersion("0.9");
        ui.onCreateAction(null);
        assertTrue(ProjectJobs.statusbar().contains("Problem when creating Maven project"), ProjectJobs.statusbar());
        assertTrue(Logic.readProjects().isEmpty());
        assertNotNull(ProjectJobs.popup(ProjectMavenCreateUI.class), "the dialog stays open");
    }
}
