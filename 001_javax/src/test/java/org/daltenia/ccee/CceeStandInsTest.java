package org.daltenia.ccee;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.daltenia.ccee.deepl.DeeplFreeTranslation;
import org.daltenia.ccee.file.ZipFileUtil;
import org.daltenia.ccee.http.HttpDataTransfer;
import org.daltenia.ccee.simplexml.SimpleXML;
import org.daltenia.ccee.simplexml.SimpleXMLElement;
import org.daltenia.ccee.util.CloneUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class CceeStandInsTest
{
    @TempDir
    Path m_dir;

    @Test
    void simpleXmlRoundTripKeepsOrderCommentsAndText()
    {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- head -->\n<system b=\"2\" a=\"x&amp;y\">\n"
                + "    <!-- note -->\n    <riscstarter welcomeimage=\"i.png\">\n        <allowstart page=\"/a.xml\"/>\n    </riscstarter>\n"
                + "    <text>Hello <b>w</b> end</text>\n    <filterconfiguration classname=\"X\" active=\"false\"/>\n</system>\n";
        SimpleXMLElement root = SimpleXML.parseXML(xml);
        assertEquals(xml, SimpleXML.createXML(root));
        assertEquals("x&y", root.getValue("a"));
        assertEquals("/a.xml", root.getSubElement("riscstarter").getSubElements("allowstart").get(0).getValue("page"));

        root.getSubElement("riscstarter").setValue("welcomeimage", null);
        root.removeAllSubElements("filterconfiguration");
        root.addSubElement("sessionmanagement").setValue("type", "COOKIE");
        SimpleXMLElement reread = SimpleXML.parseXML(root.toXML(false));
        assertNull(reread.getSubElement("riscstarter").getValue("welcomeimage"));
        assertTrue(reread.getSubElements("filterconfiguration").isEmpty());
        assertEquals("COOKIE", reread.getSubElement("sessionmanagement").getValue("type"));
        assertEquals(List.of("riscstarter", "text", "sessionmanagement"), reread.getSubElements().stream().map(SimpleXMLElement::getName).toList());
    }

    @Test
    void httpGetWithBasicAuthAndDeeplPost() throws Exception
    {
        List<String> received = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reload", exchange -> {
            received.add(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "OK - reloaded".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/v2/translate", exchange -> {
            received.add(exchange.getRequestHeaders().getFirst("Authorization"));
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"translations\":[{\"detected_source_language\":\"EN\",\"text\":\"Hallo \\\"Welt\\\"\"},{\"detected_source_language\":\"EN\",\"text\":\"Gr\\u00fc\\u00dfe\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try
        {
            assertEquals("OK - reloaded", HttpDataTransfer.instance().readUrlContentAsUTF8String(base + "/reload", "admin", "pw", true));
            assertEquals("Basic " + Base64.getEncoder().encodeToString("admin:pw".getBytes(StandardCharsets.UTF_8)), received.get(0));
            assertThrows(java.io.IOException.class, () -> HttpDataTransfer.instance().readURLContent(base + "/missing", true));

            System.setProperty(DeeplFreeTranslation.URL_SETTING, base + "/v2/translate");
            DeeplFreeTranslation.initializeDeeplAPIKey("key1");
            String[] result = DeeplFreeTranslation.instance().translateLiterals(new String[] { "Hello \"World\"", "Greetings" }, "EN", "DE", null);
            assertArrayEquals(new String[] { "Hallo \"Welt\"", "Grüße" }, result);
            assertEquals("DeepL-Auth-Key key1", received.get(1));
            assertEquals("text=Hello+%22World%22&text=Greetings&source_lang=EN&target_lang=DE", received.get(2));
        }
        finally
        {
            System.clearProperty(DeeplFreeTranslation.URL_SETTING);
            server.stop(0);
        }
    }

    @Test
    void unzipAndClone() throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos))
        {
            zos.putNextEntry(new ZipEntry("a/b.txt"));
            zos.write("content".getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        Path zip = m_dir.resolve("t.zip");
        Files.write(zip, bos.toByteArray());
        ZipFileUtil.unzipFileIntoDirectory(zip.toString(), m_dir.resolve("out").toString());
        assertEquals("content", Files.readString(m_dir.resolve("out/a/b.txt")));

        ArrayList<String> list = new ArrayList<String>(List.of("x"));
        Object clone = CloneUtil.createClone(list);
        assertEquals(list, clone);
        assertNotSame(list, clone);
    }
}
