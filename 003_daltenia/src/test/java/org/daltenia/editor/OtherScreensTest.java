/*
 * Exercises the editor's smaller tool screens against a project that EditorHost writes into a
 * temporary directory. It covers layout synchronisation messages, the DOF tool, extension tabs and
 * the expression explorer, and test-case and test-creation tools. It also covers mobile file
 * transfer, the documentation popups, and creating a Maven project from a template served by a
 * local HTTP server. Most screens come from the tools dispatcher and are prepared with the
 * project's ProjectInfo before use. Results are read back from the files written, the status bar,
 * popups, and the asynchronous messages queued on the session.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.daltenia.ccaddons.dof.ui.DOFTool;
import org.daltenia.ccaddons.dof.ui.DOFToolXMLTreeNew;
import org.daltenia.editor.cctest.TestCasesUI;
import org.daltenia.editor.maven.logic.ENUMTemplateType;
import org.daltenia.editor.tools.ExpressionNode;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.elements.events.BaseActionEventMessage;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.ExpressionManagerV;
import org.daltenia.jsfserver.util.WebResourceReader;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.Workpage;
import org.daltenia.workplace.WorkpageByPageBean;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OtherScreensTest
{
    @TempDir
    Path m_tmp;

    /**
     * Created at the start of each test and closed after it, which also ends the session the
     * screens use.
     */
    EditorHost m_host;

    @AfterEach
    void close()
    {
        m_host.close();
    }

    /**
     * Sends a layout synchronisation message as the client does and returns the XML of the
     * response, null if there is none.
     */
    static String message(MessagingInterface messaging, String type, String xml)
    {
        // The size is taken before sending because a reply is only recognised by the session's
        // message list growing. A message that queues nothing, such as a save, therefore returns
        // null.
        List<String> responses = DefaultScreens.getSessionAccess().getAsynchMessages();
        int before = responses.size();
        messaging.onProcessLayoutSynchMessage(new BaseActionEventMessage(new UIComponent(), "layoutsynch", new String[] { type, xml }));
        if (responses.size() == before)
            return null;
        // The newest queued entry is the reply. Its first decoded parameter must echo the request
        // type, and its second is the response XML.
        String[] params = ValueManager.decodeMethodParams(responses.get(responses.size() - 1));
        assertEquals(type, params[0]);
        return params[1];
    }

    @Test
    @DisplayName("J35 layout synchronisation: the client lists the layouts of a directory, reads them and saves one with its stamps; a directory outside the web content is refused")
    void layoutSynchronisation() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        m_host.loadProject("shop", "pages/a.jsp", "pages/b.xml", "pages/notes.txt");
        Path pages = m_tmp.resolve("projects/shop/webcontent/pages");
        MessagingInterface messaging = (MessagingInterface) m_host.m_tools.getDispatchedBean(MessagingInterface.class);

        String list = message(messaging, "layoutlist", "<reqlayoutlist><directory>pages</directory></reqlayoutlist>");
        // Only a.jsp and b.xml are listed; notes.txt is left out although it sits in the same
        // directory.
        assertTrue(list.contains("<name>a.jsp</name>") && list.contains("<name>b.xml</name>") && !list.contains("notes.txt"), list);
        // Before any save through synchronisation, no layout carries a download stamp.
        assertTrue(!list.contains("lastDownloadTimeStamp"), list);

        String contents = message(messaging, "layoutcontents", "<reqlayoutcontents><directory>pages</directory><item><jspName>a.jsp</jspName></item></reqlayoutcontents>");
        // Layout contents come back XML-escaped inside the response, so the label tag appears as
        // &lt;...&gt;.
        assertTrue(contents.contains("<jspName>a.jsp</jspName>") && contents.contains("&lt;t:label id=\"g_3\" text=\"Hello\"/&gt;"), contents);

        // The content is escaped XML and is stored unescaped as "<t:row/>". The two stamps end up
        // in different places: the change stamp becomes the file's modification time, and the
        // download stamp becomes a version file below .ccrepossynch.
        String save = "<reqlayoutsaves><item><directory>pages</directory><jspName>c.jsp</jspName><content>&lt;t:row/&gt;</content>"
            + "<lastChangeTimeStamp>1700000000000</lastChangeTimeStamp><lastDownloadTimeStamp>1700000005000</lastDownloadTimeStamp></item></reqlayoutsaves>";
        assertEquals(null, message(messaging, "layoutsaves", save));
        assertEquals("<t:row/>", EditorHost.read(pages.resolve("c.jsp")));
        assertEquals(1700000000000L, pages.resolve("c.jsp").toFile().lastModified());
        assertEquals("1700000005000", EditorHost.read(pages.resolve(".ccrepossynch/c.jsp_version")));
        list = message(messaging, "layoutlist", "<reqlayoutlist><directory>pages</directory></reqlayoutlist>");
        // The version file written by the save is what makes the listing report the download stamp
        // for c.jsp.
        assertTrue(list.contains("<lastDownloadTimeStamp>1700000005000</lastDownloadTimeStamp>"), list);

        // A directory that climbs out of the web content is refused with an Error for saves and
        // for listings alike.
        Error outside = assertThrows(Error.class, () -> message(messaging, "layoutsaves", save.replace("<directory>pages</directory>", "<directory>../../..</directory>")));
        assertTrue(outside.getMessage().startsWith("File name outside of web content directory"), outside.getMessage());
        assertThrows(Error.class, () -> message(messaging, "layoutlist", "<reqlayoutlist><directory>../src</directory></reqlayoutlist>"));
    }

    @Test
    @DisplayName("J35 DOF tool: the addons tab opens the DOF workpage of the project, an object type is created, gets a property and is saved")
    void dofTool() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Project project = m_host.loadProject("shop", "start.jsp");
        // the tools tab prepares the addons page with the project
        AddonsUI addons = (AddonsUI) m_host.m_tools.getDispatchedBean(AddonsUI.class);
        // The addons page needs the project before its DOF action can open a workpage titled after
        // the project.
        addons.prepare(project.getProjectInfo());
        addons.onStartDOFToolingAction(null);
        Workpage wp = (Workpage) project.getWorkpageContainer().getCurrentWorkpage();
        assertEquals("DOF - shop", wp.getTitle());
        DOFTool dof = ((AddonDOFUI) wp.getDispatcher().getDispatchedBean(AddonDOFUI.class)).getDofToolUI();

        dof.getTreeUI().onNewAction(null);
        // The "new" action opens a popup, and its bean is fetched to fill in id and folder.
        DOFToolXMLTreeNew create = ToolScreens.lastPopupBean(DOFToolXMLTreeNew.class);
        create.setId("Customer");
        create.setFolder("shop/dof");
        create.onOkAction(null);
        // The object type id is the folder with slashes turned into dots plus the id: "shop/dof"
        // and "Customer" give "shop.dof.Customer".
        assertEquals("shop.dof.Customer", dof.getObjectType().getId());
        dof.onNewPropertyAction(null);
        dof.onSaveAction(null);

        // The type is stored below src in the folder's path, as DOFObjectType.<id>.xml.
        String xml = EditorHost.read(m_tmp.resolve("projects/shop/src/shop/dof/DOFObjectType.Customer.xml"));
        assertTrue(xml.contains("property1"), xml);
        assertTrue(ToolScreens.statusbar().contains("Object type shop.dof.Customer was saved."), ToolScreens.statusbar());
        // the IDE is told to refresh the sources
        assertTrue(m_tmp.resolve("projects/shop/.cctrigger_srcupdate").toFile().exists());
    }

    @Test
    @DisplayName("J35 tool tabs: the extension tabs embed their extension page and tell it the loaded layout; the expression explorer lists the beans the layout uses")
    void toolTabs() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Path dir = m_host.writeProject("shop");
        EditorHost.write(dir.resolve("webcontent/order.jsp"), "<t:row><t:field text=\"#{d.OrderUI.name}\"/><t:button actionListener=\"#{d.OrderUI.onSave}\"/></t:row>");
        String ccproject = EditorHost.read(dir.resolve(".ccproject"));
        // Adding the expressionmanager attribute makes the reloaded project resolve expressions
        // through ExpressionNodeManager; the explorer's bean list below relies on it.
        EditorHost.write(dir.resolve(".ccproject"), ccproject.replace("<project ", "<project expressionmanager=\"org.daltenia.editor.tools.ExpressionNodeManager\" "));
        Project project = ToolScreens.loadWrittenProject(m_host, "shop");
        ProjectInfo pi = project.getProjectInfo();

        // the tools tab prepares each tool with the project
        ExtBaseUI[] exts = { (Ext1UI) m_host.m_tools.getDispatchedBean(Ext1UI.class), (Ext2UI) m_host.m_tools.getDispatchedBean(Ext2UI.class),
            (Ext3UI) m_host.m_tools.getDispatchedBean(Ext3UI.class) };
        ExpressionExplorer explorer = (ExpressionExplorer) m_host.m_tools.getDispatchedBean(ExpressionExplorer.class);
        for (ExtBaseUI ext : exts)
            ext.prepare(pi);
        explorer.prepare(pi);
        // The extension URL joins host port and context root with the extension page and carries
        // the project name and directory as query parameters.
        assertTrue(exts[1].getUrl().startsWith("http://localhost:8080/shop/faces/eclnteditorextension/ext2.jsp?projectname=shop&projectdirectory="), exts[1].getUrl());
        assertTrue(exts[2].getUrl().contains("/ext3.jsp?"), exts[2].getUrl());

        // Announcing a loaded page queues one message for each prepared extension, three here. The
        // first decodes to "load" and the page path with a leading slash.
        pi.pageLoaded("order.jsp");
        List<String> messages = DefaultScreens.getSessionAccess().getAsynchMessages();
        assertEquals(3, messages.size());
        assertEquals("load", ValueManager.decodeMethodParams(messages.get(0))[0]);
        assertEquals("/order.jsp", ValueManager.decodeMethodParams(messages.get(0))[1]);
        exts[0].onReload(null);
        // Reload queues the same load message again, so the fourth entry equals the first.
        assertEquals(messages.get(0), messages.get(3));

        // OrderUI is the only bean used by order.jsp's two expressions and is the first child. Its
        // drag info is the bean expression with an "expression:" prefix.
        ExpressionExplorer.ExpressionItem order = (ExpressionExplorer.ExpressionItem) explorer.getExpressionTree().getRootNode().getChildNodes().get(0);
        assertEquals("OrderUI", order.getText());
        assertEquals("expression:#{d.OrderUI}", order.getDragInfo());
        order.onRowSelect();
        assertEquals("#{d.OrderUI}", explorer.getPath());
        // a bean typed by an interface shows the interface's properties
        ExpressionNode entry = new ExpressionNode(ExpressionNode.NODETYPE_BEAN, "entry", "#{d.OrderUI.entry}", java.util.Map.Entry.class);
        entry.loadChildNodes();
        assertEquals("#{d.OrderUI.entry.key}", entry.getChildNodes().get(0).getExpression());
    }

    @Test
    @DisplayName("J35 tool tabs before a project is loaded: the extension tabs and the expression explorer show the no-project hint")
    void toolTabsWithoutProject() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        m_host.openProjectScreen();
        ExtBaseUI ext = (Ext1UI) m_host.m_tools.getDispatchedBean(Ext1UI.class);
        ExpressionExplorer explorer = (ExpressionExplorer) m_host.m_tools.getDispatchedBean(ExpressionExplorer.class);
        // Without a loaded project, only the no-project hint shows and the no-page hint stays
        // hidden.
        assertTrue(ext.getHintNoProjectLoadedVisible() && !ext.getHintNoPageLoadedVisible());
        assertTrue(explorer.getHintNoProjectLoadedVisible() && !explorer.getHintNoPageLoadedVisible());
    }

    @Test
    @DisplayName("J35 smaller screens: test case management reports that it is no longer available, the new-layout popup opens without repository templates, the test creation tool writes a layout and has it opened, the mobile file transfer shows the project directory, the project documentation pages answer cancel")
    void smallerScreens() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Project project = m_host.loadProject("shop", "start.jsp", "pages/list.jsp");
        ProjectInfo pi = project.getProjectInfo();

        TestCasesUI testCases = (TestCasesUI) m_host.m_tools.getDispatchedBean(TestCasesUI.class);
        testCases.prepare(pi);
        testCases.onCreateTestInRoot(null);
        testCases.setNewName("login");
        testCases.setNewPage("/start.jsp");
        testCases.onSaveNewTest(null);
        // Saving a new test no longer creates anything; the status bar reports that the feature is
        // gone.
        assertTrue(ToolScreens.statusbar().contains("Test Case Management is not available anymore."), ToolScreens.statusbar());
        assertTrue(testCases.getCreateUITestVisible());

        // the new-layout popup opens in a project without repository templates
        EditorHost.write(m_tmp.resolve("projects/shop/webcontent/WEB-INF/faces-config.xml"), "<faces-config><managed-bean><managed-bean-name>d</managed-bean-name>"
            + "<managed-bean-class>managedbeans.Dispatcher</managed-bean-class></managed-bean></faces-config>");
        project.onCreateNewPageOpenPopup(null);
        // With no repository templates, the template tree has no selected row.
        assertEquals(null, ToolScreens.lastPopupBean(PageCreateOutestUI.class).getCreateTemplateUI().getTemplateTree().getSelectedItem());

        List<String> opened = new ArrayList<String>();
        TestCreationToolUI creation = new TestCreationToolUI();
        // The callback records each path the tool asks to open, so the list shows what would be
        // opened.
        creation.prepare(pi, "pages", ENUMFileMode.WEBCONTENT, opened::add);
        creation.setNewPageName("first.xml");
        creation.onTestAction(null);
        // A name that already carries an extension is refused with a status message; the program
        // appends the extension itself.
        assertTrue(ToolScreens.statusbar().contains("Extension is added by this program"), ToolScreens.statusbar());
        creation.setNewPageName("first");
        creation.onTestAction(null);
        // The bare name "first" is written as pages/first.xml and handed to the callback once.
        assertEquals(List.of("pages/first.xml"), opened);
        assertTrue(EditorHost.read(m_tmp.resolve("projects/shop/webcontent/pages/first.xml")).contains("<t:row/>"));

        project.onOpenMobileFileTransfer(null);
        MobileFileTransferUI mobile = ToolScreens.lastPopupBean(MobileFileTransferUI.class);
        assertEquals(pi.getProjectdirectory(), mobile.getProjectDirectory());

        // The documentation screens are fetched through the "t" expression root and are not taken
        // from the tools dispatcher.
        Object expression = ExpressionManagerV.getValueForExpressionString(FacesContext.getCurrentInstance(), "#{t.SpringBootProjectUI}");
        SpringBootProjectUI springBoot = (SpringBootProjectUI) expression;
        MavenProjectUI maven = (MavenProjectUI) ExpressionManagerV.getValueForExpressionString(FacesContext.getCurrentInstance(), "#{t.MavenProjectUI}");
        List<String> cancelled = new ArrayList<String>();
        springBoot.prepare(() -> cancelled.add("springboot"));
        maven.prepare(() -> cancelled.add("maven"));
        springBoot.onOpenSpringBootDocumentationAction(null);
        springBoot.onCancelAction(null);
        maven.onCancelAction(null);
        // Each screen runs its own cancel callback once, in the order cancelled; opening the
        // documentation does not trigger it.
        assertEquals(List.of("springboot", "maven"), cancelled);
        assertTrue(springBoot.getSpringBootURL().endsWith("_springboot") && maven.getMavenURL().endsWith("/maven"));
    }

    @Test
    @DisplayName("J35 HTML page viewer: once a Maven project was created from its template archive, its next steps page opens in the HTML page viewer")
    void htmlPageViewer() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Project project = m_host.openProjectScreen();
        // the template repository and the server manager of this machine
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String hostPort = "localhost:" + server.getAddress().getPort();
        Path template = m_tmp.resolve("template.jar");
        // The archive holds a .ccproject with ${artifactId} and ${project} placeholders and one
        // layout; the create dialog fills these in from its fields.
        PaletteTest.writeJar(template, "archetype-resources/.ccproject", "<project webcontextroot=\"${artifactId}\" webhostport=\"" + hostPort
            + "\" webcontentdirectory=\"${project}/src/main/webapp/\" webcontentdeploydirectory=\"" + m_tmp.resolve("deploy/demo") + "\"/>",
            "archetype-resources/src/main/webapp/index.jsp", "<t:row/>");
        server.createContext("/", exchange ->
        {
            // Any path ending in .jar gets the template archive, and every other request gets
            // "OK".
            byte[] body = exchange.getRequestURI().getPath().endsWith(".jar") ? Files.readAllBytes(template) : "OK".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The server is stopped in finally so the port is released even when creation throws.
        try
        {
            project.onCreateMavenProject(null);
            ProjectMavenCreateUI create = ToolScreens.lastPopupBean(ProjectMavenCreateUI.class);
            create.setRepositoryURL("http://" + hostPort + "/mavenrepository/");
            create.setTemplateType(ENUMTemplateType.MAVEN);
            create.setGroupId("com.example");
            create.setArtifactId("demo");
            create.getServerFileField().setFileName(m_tmp.resolve("workspace").toString());
            create.onCreateAction(null);
        }
        finally
        {
            server.stop(0);
        }
        // The new project, named by its artifact id, becomes the selected project.
        assertEquals("demo", project.getProject());
        HtmlPageViewerUI viewer = (HtmlPageViewerUI) ((WorkpageByPageBean) project.getWorkpageContainer().getCurrentWorkpage()).getPageBean();
        assertEquals("Next steps - Maven/Gradle", project.getWorkpageContainer().getCurrentWorkpage().getTitle());
        assertEquals("/htmlpages/editor_maven/all.html", viewer.getPageUrl());
        // The viewer's page URL names a web resource that must exist and contain the "Next steps"
        // text.
        assertTrue(WebResourceReader.readUTF8FileIntoString(viewer.getPageUrl(), true).contains("Next steps"));
    }
}
