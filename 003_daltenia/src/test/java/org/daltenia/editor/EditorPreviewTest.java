/*
 * Tests the layout editor's preview and run commands against a project written into a temporary
 * directory. Before each test, the editor's web content is copied and the web-content setting is
 * pointed at it, and a host with its config directory and dialog session is set up. Project alpha
 * then gets a start page whose label carries a rendered expression, plus a copy of the runtime's
 * version.xml, and that page is opened in an editor. Each test drives the editor's preview or run
 * handlers and checks the URLs, the files below deploy/alpha and the popups. After each test the
 * host is closed first and the web-content setting restored second, the reverse of the setup
 * order.
 */
package org.daltenia.editor;

import static org.daltenia.editor.EditorJobHost.lastPopup;
import static org.daltenia.editor.EditorJobHost.openLayout;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.daltenia.jsfserver.session.DialogSession;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EditorPreviewTest
{
    /**
     * JUnit gives each test a fresh directory, so the project, deploy and stream store directories
     * never carry over from one test to the next.
     */
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    Editor m_editor;

    @BeforeEach
    void open() throws Exception
    {
        // The copy must come before the host and the editor, because it also sets the web-content
        // setting that the editor reads its templates from.
        EditorJobHost.useEditorWebContent(m_tmp.resolve("webapp"));
        m_host = new EditorHost(m_tmp);
        // Writes .ccproject with context root alpha, host localhost:8080 and deploy directory
        // deploy/alpha below the temp directory, which the preview URL and file checks depend on.
        m_host.writeProject("alpha");
        // The page lies in the pages subfolder, so writeProject with layout names can't create it;
        // the label's rendered expression is what the preview with rendered true replaces.
        EditorHost.write(m_tmp.resolve("projects/alpha/webcontent/pages/start.jsp"), "<f:view><h:form><f:subview id=\"pages_startg_sv\">"
            + "<t:rowbodypane id=\"g_1\"><t:row id=\"g_2\"><t:label id=\"g_3\" text=\"Hello\" rendered=\"#{d.Start.visible}\"/></t:row></t:rowbodypane>"
            + "</f:subview></h:form></f:view>");
        // the project runs on this runtime
        EditorHost.write(m_tmp.resolve("projects/alpha/webcontent/WEB-INF/classes/org/daltenia/jsfserver/version.xml"),
            new String(getClass().getResourceAsStream("/org/daltenia/jsfserver/version.xml").readAllBytes(), StandardCharsets.UTF_8));
        // loadProject writes the project a second time, which rewrites .ccproject and the connect
        // file but leaves start.jsp and version.xml in place, and then loads it as the tool
        // screens would.
        Project project = m_host.loadProject("alpha");
        // Opens the page by mode and a path relative to the web content, instead of through a row
        // of the project tree.
        project.openEditor(org.daltenia.jsfserver.util.ENUMFileMode.WEBCONTENT, "pages/start.jsp", false);
        // Besides taking the current workpage's editor, currentEditor binds a new popup menu
        // component to it.
        m_editor = EditorJobHost.currentEditor(project);
    }

    @AfterEach
    void close()
    {
        m_host.close();
        EditorJobHost.restoreWebContent();
    }

    @Test
    @DisplayName("J19 preview writes the preview page and the around page into the deploy directory and gives the URL of project host and context root")
    void preview() throws Exception
    {
        // the preview reads and compares the project's runtime version without a problem
        List<String> logged = new ArrayList<String>();
        // Collects the text of each record that reaches the handler while the preview runs, so the
        // test can look for the version message.
        Handler handler = new Handler()
        {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        // The handler is added only around this one preview and removed right after, because the
        // logger is global and would otherwise collect records in later tests.
        Logger.getLogger("daltenia").addHandler(handler);
        // With this flag the preview page shows rendered="true" instead of the label's expression.
        m_editor.setPreviewWithRenderedTrue(true);
        m_editor.onPreview(null);
        Logger.getLogger("daltenia").removeHandler(handler);
        assertFalse(logged.contains("Could not read project version"), logged.toString());

        String url = m_editor.getPreviewUrl();
        // Host and context root come from .ccproject's webhostport and webcontextroot, and the
        // around page gets the tested page's path.
        assertTrue(url.startsWith("http://localhost:8080/alpha/faces/zz_cceditoraround.jsp?cc_preview=true&ccaroundoutestpage=/pages/start_ZZZZZ_"), url);
        Path deploy = m_tmp.resolve("deploy/alpha");
        assertTrue(Files.exists(deploy.resolve("zz_cceditoraround.jsp")));
        List<Path> previews;
        try (Stream<Path> files = Files.list(deploy.resolve("pages")))
        {
            previews = files.collect(Collectors.toList());
        }
        // Only the preview page is written below pages; the around page lies directly in
        // deploy/alpha.
        assertEquals(1, previews.size());
        String previewPage = previews.get(0).getFileName().toString();
        // The URL names the very file that was written, between its own parameter and the next
        // "&".
        assertTrue(url.contains("&ccpreviewpagename=/pages/" + previewPage + "&"), url);
        // the project names no style: the preview runs with the default one
        assertTrue(url.contains("&ccstyle=default&"), url);
        // preview ids and editor references; rendered expressions are shown as rendered
        String xml = EditorHost.read(previews.get(0));
        // The label's id g_3 becomes g_ccpreview_3, the editorreference repeats that id, and the
        // attribute order must match exactly for the string to be found.
        assertTrue(xml.contains("<t:label id=\"g_ccpreview_3\" rendered=\"true\" text=\"Hello\" editorreference=\"g_ccpreview_3\"/>"), xml);

        // a second preview replaces the first preview page
        m_editor.onPreview(null);
        try (Stream<Path> files = Files.list(deploy.resolve("pages")))
        {
            // The count stays at one, so a repeated preview never leaves an older preview page
            // behind.
            assertEquals(1, files.count());
        }
    }

    @Test
    @DisplayName("J19 run: the browser client gets the page's URL, the Java client a preview popup; applet run URL and applet HTML/JNLP files")
    void runAndApplet() throws Exception
    {
        // the project names no style, so the URLs carry the default one
        m_editor.onRunDialog(null);
        // On the default browser client the page path pages/start.jsp becomes the dotted name
        // pages.start with the .risc suffix.
        assertEquals("http://localhost:8080/alpha/pages.start.risc?ccstyle=default&ccnowelcome=true", m_editor.getRunUrl());

        // Switching the session's client type to Swing makes the same command open a preview popup
        // instead of only setting the run URL.
        HttpSessionAccess.getCurrentDialogSession().setClientType(DialogSession.CLIENTTYPE_SWING);
        m_editor.onRunDialog(null);
        PagePreviewPopuUI preview = (PagePreviewPopuUI) lastPopup().getPageBean();
        // Only the prefix is checked because the counter parameter at its end changes from call to
        // call.
        assertTrue(preview.getSubPageURL().startsWith("http://localhost:8080/alpha/faces/pages/start.jsp?ccstyle=default&counter="), preview.getSubPageURL());
        assertEquals("Page Preview: pages/start.jsp", lastPopup().getTitle());

        m_editor.onRunApplet(null);
        assertEquals("http://localhost:8080/alpha/pages.start.ccapplet?ccstyle=default", m_editor.getRunUrl());
        m_editor.onCreateApplet(null);
        // The create-applet dialog's bean is fetched from the editor's own dispatcher so that the
        // test can fill in its fields as the dialog page would.
        EditorCreateApplet applet = (EditorCreateApplet) m_editor.getOwningDispatcher().getDispatchedBean(EditorCreateApplet.class);
        applet.setWithSWT(true);
        applet.setWithJFREECHART(true);
        applet.setAppletPageName("startapplet");
        // The HTML and JNLP files are named after the applet page name and written into the
        // project's web content root.
        applet.onCreateAppletPage(null);
        Path webcontent = m_tmp.resolve("projects/alpha/webcontent");
        String html = EditorHost.read(webcontent.resolve("startapplet.html"));
        // Both options are set, so the archive list holds the base jar, swt.jar and jfreechart.jar
        // together with jcommon.jar.
        assertTrue(html.contains("archive=\"daltenia/lib/daltenia.jar,daltenia/lib/swt.jar,daltenia/lib/jfreechart.jar,daltenia/lib/jcommon.jar\""), html);
        assertTrue(html.contains("value=\"faces/pages/start.jsp\""), html);
        String jnlp = EditorHost.read(webcontent.resolve("startapplet.jnlp"));
        // Chosen jar lines stand between a closing and a reopening comment in the JNLP text, so
        // they take effect; the batik section, not chosen, stays commented.
        assertTrue(jnlp.contains("-->\n<jar href=\"daltenia/lib/swt.jar\"/>\n<!--"), jnlp);
        assertTrue(jnlp.contains("-->\n<jar href=\"daltenia/lib/jfreechart.jar\"/>\n<jar href=\"daltenia/lib/jcommon.jar\"/>\n<!--"), jnlp);
        assertTrue(jnlp.contains("<!-- @@batikbegin@@"), jnlp);
        assertTrue(jnlp.contains("-->\n<application-desc"), jnlp);
        // The applet variant gets its own JNLP file, with applet-desc in place of
        // application-desc.
        assertTrue(EditorHost.read(webcontent.resolve("startapplet_applet.jnlp")).contains("-->\n<applet-desc"));
        assertTrue(Files.exists(webcontent.resolve("startapplet_fx.html")));
    }

    @Test
    @DisplayName("J19 preview with rows shown gives each row icon a well-formed paint; run in preview mode on the Java client runs without profiling")
    void previewWithRowsAndRunInPreviewMode() throws Exception
    {
        // Showing rows makes the preview give each row an icon item, with the row's tag as
        // tooltip.
        m_editor.setPreviewWithRowVisible(true);
        m_editor.onPreview(null);
        String xml;
        try (Stream<Path> files = Files.list(m_tmp.resolve("deploy/alpha/pages")))
        {
            // The pages folder holds exactly one preview page, so the first file listed is that
            // page.
            xml = EditorHost.read(files.findFirst().get());
        }
        // The row icon's paint must be the enhancer's constant and nothing else, followed directly
        // by a space.
        assertTrue(xml.contains("tooltip='t:row' width='12' height='1000%;12' id='g_ccpreview_2' bgpaint='"
            + EditorPreviewXMLEnhancerWysiwygPreview.BGPAINT_ROWICON_RISC + "' "), xml);

        HttpSessionAccess.getCurrentDialogSession().setClientType(DialogSession.CLIENTTYPE_SWING);
        // On the Swing client this run opens a preview popup whose URL must not switch profiling
        // on.
        m_editor.onRunDialogInPreviewMode(null);
        String url = ((PagePreviewPopuUI) lastPopup().getPageBean()).getSubPageURL();
        assertFalse(url.contains("cc_profilemode"), url);
    }
}
