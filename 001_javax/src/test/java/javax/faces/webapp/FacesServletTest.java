/*
 * Runs the FacesServlet request cycle and the RISCPageServlet tag dump against Spring's mock
 * servlet objects. A page file is written once into a temporary web content directory, and a
 * system property points the servlets at it before any test runs. Each FacesServlet test puts a
 * DemoBean into a mock session under "demo", the name the page's "#{demo...}" expressions use. The
 * request helper sends a GET or POST through a servlet and returns the response body. Within one
 * test, the POST uses the same session as the GET before it.
 */
package javax.faces.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServlet;

import org.daltenia.jsfserver.base.servlet.RISCPageServlet;
import org.daltenia.jsfserver.util.PageReader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class FacesServletTest
{
    /**
     * Session bean the page binds to: the field edits name, the button's listener builds text from
     * name, and the label shows text.
     */
    public static class DemoBean
    {
        String m_name = "nobody";
        String m_text = "Start";
        public String getName() { return m_name; }
        public void setName(String value) { m_name = value; }
        public String getText() { return m_text; }
        /**
         * Builds the label text from the current name, e.g. "Hello World" once the field has
         * posted "World".
         */
        public void onGreet(ActionEvent event) { m_text = "Hello " + m_name; }
    }

    /**
     * One row holding a label, a field and a button, each with an id; a POST's parameter names
     * begin with these ids, as in "f1.text" or "b1.action".
     */
    static final String PAGE = "<t:page id=\"p\"><t:row id=\"r1\">"
        + "<t:label id=\"l1\" text=\"#{demo.text}\"/>"
        + "<t:field id=\"f1\" text=\"#{demo.name}\"/>"
        + "<t:button id=\"b1\" text=\"Greet\" actionListener=\"#{demo.onGreet}\"/>"
        + "</t:row></t:page>";

    /**
     * Static, so the BeforeAll method can fill it once for all tests of the class.
     */
    @TempDir
    static Path s_webContent;

    @BeforeAll
    static void writePage() throws Exception
    {
        Files.createDirectories(s_webContent.resolve("demo"));
        Files.writeString(s_webContent.resolve("demo/page.xml"), PAGE);
        // Points the web content setting at the temporary directory, so "demo/page.xml" in the
        // request URIs names the file written above.
        System.setProperty(PageReader.WEBCONTENT_SETTING, s_webContent.toString());
    }

    /**
     * Parameters alternate name and value: "f1.text", "World" adds f1.text=World.
     */
    static String request(HttpServlet servlet, MockHttpSession session, String method, String uri, String... params) throws Exception
    {
        MockHttpServletRequest request = new MockHttpServletRequest(method, uri);
        request.setSession(session);
        request.addParameter("cc_subpageId", "s1");
        for (int i = 0; i < params.length; i += 2)
            request.addParameter(params[i], params[i + 1]);
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response.getContentAsString();
    }

    @Test
    @DisplayName("J01 serve a page: render, then decode, update, invoke and render again")
    void servePage() throws Exception
    {
        DemoBean bean = new DemoBean();
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("demo", bean);
        FacesServlet servlet = new FacesServlet();

        // The GET only renders, so the label and the field show the bean's start values.
        String first = request(servlet, session, "GET", "/app/faces/demo/page.xml");
        assertTrue(first.contains("<label id=\"l1\" text=\"Start\"/>"), first);
        assertTrue(first.contains("<field id=\"f1\" text=\"nobody\"/>"), first);

        // The POST names f1 and b1, so both are decoded: the field writes "World" into the bean,
        // the button runs onGreet, and the rendered label shows the new text.
        String second = request(servlet, session, "POST", "/app/faces/demo/page.xml", "f1.text", "World", "b1.action", "true");
        assertEquals("World", bean.getName());
        assertTrue(second.contains("<label id=\"l1\" text=\"Hello World\"/>"), second);
    }

    @Test
    @DisplayName("J01 a request names only the components it decodes")
    void decodesOnlyNamedComponents() throws Exception
    {
        DemoBean bean = new DemoBean();
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("demo", bean);
        FacesServlet servlet = new FacesServlet();
        request(servlet, session, "GET", "/app/faces/demo/page.xml");

        // Only f1 is posted, so the name is updated; without b1.action the listener never runs and
        // the label keeps "Start".
        String second = request(servlet, session, "POST", "/app/faces/demo/page.xml", "f1.text", "World");
        assertEquals("World", bean.getName());
        assertTrue(second.contains("text=\"Start\""), "no button pressed, no action: " + second);
    }

    @Test
    @DisplayName("J02 RISCPageServlet prints the tag tree of the page")
    void riscPageDump() throws Exception
    {
        // The servlet prints the tag tree to System.out, so the stream is swapped for a buffer;
        // finally restores it even if the request fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            request(new RISCPageServlet(), new MockHttpSession(), "GET", "/app/riscpage/demo/page.xml");
        }
        finally
        {
            System.setOut(out);
        }
        // Each tag goes on its own line, indented four spaces per nesting level; carriage returns
        // are stripped so the check holds with either line separator.
        assertEquals("PAGEComponentTag\n    ROWComponentTag\n        LABELComponentTag\n        FIELDComponentTag\n        BUTTONComponentTag",
            printed.toString().replace("\r", "").trim());
    }

    @Test
    @DisplayName("J02 RISCPageServlet answers a missing page with an error status")
    void riscPageMissing() throws Exception
    {
        // This page was never written to the temporary directory; the servlet returns normally and
        // reports the failure as status 500.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/riscpage/demo/missing.xml");
        request.setSession(new MockHttpSession());
        MockHttpServletResponse response = new MockHttpServletResponse();
        new RISCPageServlet().service(request, response);
        assertEquals(500, response.getStatus());
    }
}
