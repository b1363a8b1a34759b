/*
 * Exercises the editor's deploy actions on a project named shop against a local HTTP server that
 * answers as the servlet container's manager. Each test's setup starts the server, writes
 * config.xml with a reload URL and credentials, and clears the tool configuration singleton so
 * this config directory is read. loadShop builds the project files and .ccproject and loads them.
 * The tests then call Project actions (copy, reload, auto reload, hot deploy, clean, protocol and
 * info popups) and check the deploy directory, the requests the server recorded, the status bar
 * and the popups. The teardown stops the server, closes the host and clears the singleton again.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.daltenia.editor.util.ToolConfigXML;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

public class DeployTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;
    HttpServer m_server;
    /**
     * Synchronized because the handler adds entries on the server's threads while the test reads
     * the list; each entry is the request URI, a space and the Authorization header.
     */
    List<String> m_requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Sent for every path ending in /reload; reloadStartsStoppedContext sets a FAIL text here
     * before loading the project.
     */
    String m_reloadAnswer = "OK - Reloaded application at context path [/shop]";
    Path m_projectDir;
    Path m_deployDir;

    @BeforeEach
    void start() throws Exception
    {
        // the servlet container's manager, on this machine
        m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        m_server.createContext("/", exchange ->
        {
            m_requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            String path = exchange.getRequestURI().getPath();
            // Only the path chooses the answer, and getPath leaves out the query, so
            // /manager/text/start?path=/shop answers OK - /manager/text/start.
            byte[] answer = (path.endsWith("/reload") ? m_reloadAnswer : "OK - " + path).getBytes(StandardCharsets.UTF_8);
            // The declared length matches the bytes written next, so the body is sent with that
            // content length.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody())
            {
                os.write(answer);
            }
        });
        // The server is started before any project is written, since writeShopProjectFile puts the
        // port it was given into webhostport.
        m_server.start();
        m_host = new EditorHost(m_tmp);
        // Cleared before config.xml is written, so the configuration is read from this test's
        // config directory.
        resetToolConfig();
        // ${webapp} in the reload URL becomes the web context root, shop, as the recorded request
        // /manager/text/reload?path=/shop shows.
        EditorHost.write(m_host.m_configDir.resolve("config.xml"),
            "<config><reload url=\"/manager/text/reload?path=/${webapp}\" username=\"tom\" password=\"cat\"/></config>");
    }

    @AfterEach
    void stop() throws Exception
    {
        m_server.stop(0);
        m_host.close();
        // Cleared again so the configuration of this test does not stay cached for later tests.
        resetToolConfig();
    }

    /**
     * The tool configuration is read once per process; each test has its own config directory.
     */
    static void resetToolConfig() throws Exception
    {
        // Sets the private static s_instance to null through reflection, so the configuration is
        // no longer cached.
        Field f = ToolConfigXML.class.getDeclaredField("s_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Project "shop": a layout, a hot deployment runtime (hotdeploy.xml) with the hot package
     * com.shop.logic, compiled classes, an extra directory and a zip copied into the deploy
     * directory too.
     */
    Project loadShop(String projectAttributes, String projectElements) throws Exception
    {
        m_projectDir = m_host.writeProject("shop", "start.jsp");
        // deploy/shop in the temp directory, outside the project, which .ccproject names as
        // webcontentdeploydirectory.
        m_deployDir = m_tmp.resolve("deploy").resolve("shop");
        Path web = m_projectDir.resolve("webcontent");
        // With hotdeploy.xml present and the hot package com.shop.logic.*, classes of that package
        // are deployed to eclnthotdeploy/classes instead of WEB-INF/classes, as copyAndReload
        // checks.
        EditorHost.write(web.resolve("eclntjsfserver/config/hotdeploy.xml"), "<hotdeploy/>");
        EditorHost.write(web.resolve("eclntjsfserver/config/system.xml"), "<system/>");
        Path classes = m_projectDir.resolve("webcontentbuild/WEB-INF/classes");
        // The class files only need to exist with some content to be copied; none of them is
        // loaded.
        EditorHost.write(classes.resolve("com/shop/ShopUI.class"), "ui");
        EditorHost.write(classes.resolve("com/shop/logic/Prices.class"), "prices");
        EditorHost.write(m_projectDir.resolve("extra/images/logo.svg"), "<svg/>");
        // addons.zip holds one entry, addons/readme.txt, which the fromzip copy info unpacks into
        // the deploy directory.
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(m_projectDir.resolve("addons.zip"))))
        {
            zos.putNextEntry(new ZipEntry("addons/readme.txt"));
            zos.write("addons".getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        writeShopProjectFile(projectAttributes, projectElements);
        return ToolScreens.loadWrittenProject(m_host, "shop");
    }

    /**
     * Writes .ccproject, and projectAttributes and projectElements are inserted as raw XML, e.g.
     * allowclean="true"; cleanOnlyWhereAllowed rewrites it and refreshes the view to apply the
     * change.
     */
    void writeShopProjectFile(String projectAttributes, String projectElements) throws Exception
    {
        // .ccproject is parsed on top of the connect file, so its values apply; backslashes in the
        // deploy path become slashes so that the path matches the form the deploy info reports.
        EditorHost.write(m_projectDir.resolve(".ccproject"), "<project webcontextroot=\"shop\""
            + " webhostport=\"localhost:" + m_server.getAddress().getPort() + "\""
            + " webcontentdeploydirectory=\"" + m_deployDir.toString().replace('\\', '/') + "\" " + projectAttributes + ">"
            + "<hotdeploymentpackage name=\"com.shop.logic.*\"/>"
            + "<deploycopyinfo fromdir=\"${project}/extra\" todir=\"${projectdeploy}\"/>"
            + "<deploycopyinfo fromzip=\"${project}/addons.zip\" todir=\"${projectdeploy}\"/>"
            + projectElements + "</project>");
    }

    /**
     * Page bean of the newest open popup, which callers cast to the popup the last action opened.
     */
    static Object lastPopupBean()
    {
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        return popups.get(popups.size() - 1).getPageBean();
    }

    /**
     * Text of the newest status bar message, e.g. SUCCESS: Runtime files were updated.
     */
    static String lastStatus()
    {
        List<?> messages = DefaultScreens.getSessionAccess().getStatusbar().getMessages();
        return messages.get(messages.size() - 1).toString();
    }

    @Test
    @DisplayName("J21 deploy: copy fills the deploy directory and writes the protocol, reload calls the server manager, info and protocol show it")
    void copyAndReload() throws Exception
    {
        Project project = loadShop("", "");

        project.onCopyProject(null);
        assertTrue(Files.exists(m_deployDir.resolve("start.jsp")));
        // The contents of extra land in the deploy root, so extra/images/logo.svg becomes
        // images/logo.svg.
        assertTrue(Files.exists(m_deployDir.resolve("images/logo.svg")));
        assertTrue(Files.exists(m_deployDir.resolve("addons/readme.txt")));
        assertTrue(Files.exists(m_deployDir.resolve("WEB-INF/classes/com/shop/ShopUI.class")));
        assertTrue(Files.exists(m_deployDir.resolve("eclnthotdeploy/classes/com/shop/logic/Prices.class")));
        // Prices.class is in the hot package, so it goes only to eclnthotdeploy/classes.
        assertFalse(Files.exists(m_deployDir.resolve("WEB-INF/classes/com/shop/logic/Prices.class")));

        project.onShowDeployProtocol(null);
        String protocol = ((DeployprotocolUI) lastPopupBean()).getProtocol();
        assertTrue(protocol.contains("Copied file: " + m_deployDir.resolve("start.jsp")), protocol);
        assertTrue(protocol.contains("Number of copied files: "), protocol);
        project.onShowDeployInfo(null);
        DeployInfoUI info = (DeployInfoUI) lastPopupBean();
        // The deploy directory is reported with a trailing slash.
        assertEquals(m_deployDir.toString() + "/", info.getDeployToDirectory());
        assertEquals(2, info.getDirectories().size());

        project.onReload(null);
        // Exactly one request, the reload URL for shop, sent with an Authorization header.
        assertEquals(List.of("/manager/text/reload?path=/shop Basic dG9tOmNhdA=="), m_requests);

        project.onHotDeploy(null);
        assertTrue(Files.exists(m_deployDir.resolve("eclnthotdeploy/.cctrigger")));

        project.onExecuteTomcatCommand(null);
        TomcatCommandUI tomcat = (TomcatCommandUI) lastPopupBean();
        tomcat.onReloadAction(null);
        tomcat.onExecuteAction(null);
        // The tool's protocol shows the server's reply to the reload URL, here m_reloadAnswer.
        assertEquals("OK - Reloaded application at context path [/shop]", tomcat.getProtocol());
    }

    /**
     * Changes a file's content and time stamp, as a compiler run would.
     */
    static void recompile(Path file, String content) throws Exception
    {
        EditorHost.write(file, content);
        // Adds 5000 ms to the time stamp so that the file counts as newer than the last copy even
        // on file systems with coarse time stamps.
        Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(Files.getLastModifiedTime(file).toMillis() + 5000));
    }

    @Test
    @DisplayName("J21 auto reload: a changed WEB-INF reloads, a changed hot package only hot-deploys with its trigger, no change does nothing")
    void autoReloadDecidesByStamps() throws Exception
    {
        Project project = loadShop("", "");
        Path classes = m_projectDir.resolve("webcontentbuild/WEB-INF/classes");
        Path trigger = m_deployDir.resolve("eclnthotdeploy/.cctrigger");

        // First auto reload with nothing deployed yet: all files are copied and the web
        // application is reloaded, which is one request.
        project.onAutoReload(null);
        assertEquals(1, m_requests.size());
        assertEquals("SUCCESS: Runtime files were updated - web application was restarted", lastStatus());

        // With nothing changed since, no request is sent and no trigger is written.
        project.onAutoReload(null);
        assertEquals(1, m_requests.size());
        assertEquals("SUCCESS: Runtime files were updated", lastStatus());
        assertFalse(Files.exists(trigger));

        recompile(classes.resolve("com/shop/logic/Prices.class"), "prices 2");
        // Only the hot package class changed: it is copied to eclnthotdeploy and the trigger is
        // written, with the request count still 1.
        project.onAutoReload(null);
        assertEquals(1, m_requests.size());
        assertEquals("prices 2", EditorHost.read(m_deployDir.resolve("eclnthotdeploy/classes/com/shop/logic/Prices.class")));
        assertTrue(Files.exists(trigger));
        assertTrue(lastStatus().endsWith("server classes were reloaded by hot-deployment"), lastStatus());

        // a WEB-INF change wins over a hot package change
        recompile(classes.resolve("com/shop/logic/Prices.class"), "prices 3");
        recompile(classes.resolve("com/shop/ShopUI.class"), "ui 2");
        project.onAutoReload(null);
        assertEquals(2, m_requests.size());
        // The changed WEB-INF class reached the deploy directory along with the second request.
        assertEquals("ui 2", EditorHost.read(m_deployDir.resolve("WEB-INF/classes/com/shop/ShopUI.class")));
    }

    @Test
    @DisplayName("J21 auto reload in a project that does not reload its web application: copied, the server never called")
    void autoReloadWithoutReload() throws Exception
    {
        // With reloadwebapp="false", the files are copied but the server is never called.
        Project project = loadShop("reloadwebapp=\"false\"", "");
        project.onAutoReload(null);
        assertTrue(Files.exists(m_deployDir.resolve("WEB-INF/classes/com/shop/ShopUI.class")));
        assertEquals(List.of(), m_requests);
        assertEquals("SUCCESS: Runtime files were updated", lastStatus());
    }

    @Test
    @DisplayName("J21 clean & reload: refused where the project does not allow it, else after the user's yes the deploy directory is emptied and filled again")
    void cleanOnlyWhereAllowed() throws Exception
    {
        Project project = loadShop("allowclean=\"false\"", "");
        Path stale = m_deployDir.resolve("old/stale.jsp");
        EditorHost.write(stale, "old");

        project.onClearWebappAndReloadServer(null);
        // With allowclean="false", the action is refused with an alert and the stale file stays.
        assertTrue(lastStatus().startsWith("ALERT: Clearing deployment is not allowed"), lastStatus());
        assertTrue(Files.exists(stale));

        writeShopProjectFile("allowclean=\"true\"", "");
        // The refresh reads the rewritten .ccproject, so allowclean="true" applies to the next
        // attempt.
        project.onRefreshView(null);
        project.onClearWebappAndReloadServer(null);
        ((YESNOPopup) lastPopupBean()).onYes(null);
        // After the yes, the deploy directory was emptied and copied again, and one reload request
        // was sent.
        assertFalse(Files.exists(stale));
        assertTrue(Files.exists(m_deployDir.resolve("start.jsp")));
        assertEquals(1, m_requests.size());
    }

    @Test
    @DisplayName("J21 reload: a context the manager reports as not started is started with the start URL")
    void reloadStartsStoppedContext() throws Exception
    {
        // A FAIL answer saying the container is not started.
        m_reloadAnswer = "FAIL - Encountered exception java.lang.IllegalStateException: Container not started";
        Project project = loadShop("", "");
        project.onReload(null);
        // After the failed reload, the start URL is called for the same path with the same header.
        assertEquals(List.of("/manager/text/reload?path=/shop Basic dG9tOmNhdA==", "/manager/text/start?path=/shop Basic dG9tOmNhdA=="), m_requests);
    }

    @Test
    @DisplayName("J21 deploy protocol: none before the first deployment, protocols older than five minutes removed, the newest shown")
    void deployProtocolShowsNewest() throws Exception
    {
        Project project = loadShop("", "");
        project.onShowDeployProtocol(null);
        assertEquals("No protocol available.", ((DeployprotocolUI) lastPopupBean()).getProtocol());

        // A protocol in the editor's deployment log folder, backdated 6 * 60000 ms = 6 minutes,
        // past the five-minute limit.
        Path old = m_tmp.resolve("servlettemp/cceditor/deploymentlogs/deployment_20200101_000000.txt");
        EditorHost.write(old, "old");
        Files.setLastModifiedTime(old, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() - 6 * 60000));
        project.onCopyProject(null);
        // The copy removed the outdated protocol and wrote a new one, which is shown next.
        assertFalse(Files.exists(old));
        project.onShowDeployProtocol(null);
        assertTrue(((DeployprotocolUI) lastPopupBean()).getProtocol().startsWith("Deployment: "));
    }

    @Test
    @DisplayName("J21 embedded functions: the project's hook class runs before and after the copy and the clean")
    void embeddedFunctionsAroundCopyAndClean() throws Exception
    {
        m_projectDir = m_host.writeProject("shop", "start.jsp");
        Path hooks = m_projectDir.resolve("src/com/shop/Hooks.java");
        // Each hook appends its name and flag to hooks.txt in the project directory, so the order
        // of the calls can be read back.
        EditorHost.write(hooks, "package com.shop;\n"
            + "import org.daltenia.editor.tools.ProjectInfo;\n"
            + "public class Hooks implements org.daltenia.editor.embeddedapi.IEmbeddedFunctions {\n"
            + "    void log(ProjectInfo pi, String text) {\n"
            + "        try { java.nio.file.Files.writeString(java.nio.file.Path.of(pi.getProjectdirectory() + \"hooks.txt\"), text + \"\\n\",\n"
            + "            java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND); } catch (Exception e) { throw new Error(e); }\n"
            + "    }\n"
            + "    public void beforeClean(ProjectInfo pi) { log(pi, \"beforeClean\"); }\n"
            + "    public void afterClean(ProjectInfo pi) { log(pi, \"afterClean\"); }\n"
            + "    public void beforeDeployCopy(ProjectInfo pi, boolean hot) { log(pi, \"beforeDeployCopy \" + hot); }\n"
            + "    public void afterDeployCopy(ProjectInfo pi, boolean hot) { log(pi, \"afterDeployCopy \" + hot); }\n"
            + "}\n");
        // Compiled into the project's build classes, from where the editor loads com.shop.Hooks,
        // the class named by embeddedfunctions.
        BeanBrowserTest.compile(m_projectDir.resolve("webcontentbuild/WEB-INF/classes"), hooks);
        Project project = loadShop("", "<embeddedfunctions classname=\"com.shop.Hooks\" errorifnotavailable=\"true\"/>");

        project.onHotDeploy(null);
        project.onClearWebappAndReloadServer(null);
        ((YESNOPopup) lastPopupBean()).onYes(null);
        // Hot deploy calls the copy hooks with true; the clean calls beforeClean and afterClean,
        // then a full copy with false.
        assertEquals("beforeDeployCopy true\nafterDeployCopy true\nbeforeClean\nafterClean\nbeforeDeployCopy false\nafterDeployCopy false\n",
            EditorHost.read(m_projectDir.resolve("hooks.txt")));
    }
}
