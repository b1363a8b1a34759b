/*
 * Runs the resource editor and its translation page against a project in a temporary directory,
 * with a local HTTP server answering at the DeepL URL. The server records each request and always
 * returns the same three translations, and the system property daltenia.deepl.url points the
 * translation call at it. The project gets an API key in .ccproject, a resources.xml built from
 * the shipped template, and default and German property files. The editor adds, refuses, changes
 * and removes properties, checked against Texts.properties. The translation page then adds French
 * and a literal cart, fetches French texts and saves every language file.
 */
package org.daltenia.editor.resourceeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.faces.component.UIComponent;

import org.daltenia.editor.EditorHost;
import org.daltenia.editor.ToolScreens;
import org.daltenia.editor.TranslateDeeplUI;
import org.daltenia.editor.TranslateUI;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

public class ResourceEditorTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;
    HttpServer m_server;

    @AfterEach
    void close()
    {
        // m_server is still null if the test failed before creating it; stop(0) stops without
        // waiting for open exchanges.
        if (m_server != null)
            m_server.stop(0);
        // The property is global to the JVM, and clearing it keeps later tests from calling the
        // stopped server.
        System.clearProperty("daltenia.deepl.url");
        m_host.close();
    }

    /**
     * Loading through a StringReader reads the file as text rather than ISO-8859-1 bytes;
     * backslash escapes are still decoded.
     */
    static Properties load(Path file) throws Exception
    {
        Properties result = new Properties();
        result.load(new java.io.StringReader(EditorHost.read(file)));
        return result;
    }

    /**
     * Gives the grid's rows in grid order as "name=value", so an assertion on the list checks both
     * order and values.
     */
    static List<String> properties(ResourceEditor re)
    {
        List<String> result = new ArrayList<String>();
        for (ResourceEditor.MyRow row : re.getRows().getItems())
            result.add(row.getProperty() + "=" + row.getValue());
        return result;
    }

    /**
     * Null when no row has that property name.
     */
    static ResourceEditor.MyRow row(ResourceEditor re, String property)
    {
        for (ResourceEditor.MyRow row : re.getRows().getItems())
            if (row.getProperty().equals(property))
                return row;
        return null;
    }

    @Test
    @DisplayName("J24 resources and translation: a bundle's property added, changed, removed; literals per language saved as <name>_<lang>.properties, DeepL asked at the set URL")
    void editBundleAndTranslate() throws Exception
    {
        // the translation service, on this machine
        List<String> requests = new ArrayList<String>();
        // Port 0 lets the OS pick a free port, which is read back when the URL property is set;
        // backlog 0 means the system default.
        m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        m_server.createContext("/v2/translate", exchange ->
        {
            // The Authorization header and the URL-decoded form body are joined with one space, so
            // a single string comparison checks the key, the texts, their order and both
            // languages.
            requests.add(exchange.getRequestHeaders().getFirst("Authorization") + " "
                + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            // The answer ignores the request: it always holds Bonjour!, Boutique and Panier. These
            // are matched by position to the texts sent (Hello!, Shop, Cart), giving
            // greeting=Bonjour!, title=Boutique and cart=Panier.
            byte[] answer = ("{\"translations\":[{\"detected_source_language\":\"EN\",\"text\":\"Bonjour!\"},"
                + "{\"detected_source_language\":\"EN\",\"text\":\"Boutique\"},{\"detected_source_language\":\"EN\",\"text\":\"Panier\"}]}")
                .getBytes(StandardCharsets.UTF_8);
            // The content length is the byte length of the UTF-8 answer; closing the body stream
            // in the try block ends the exchange.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody())
            {
                os.write(answer);
            }
        });
        m_server.start();
        // The URL is set before the host and project exist, so the later translation call finds
        // it.
        System.setProperty("daltenia.deepl.url", "http://localhost:" + m_server.getAddress().getPort() + "/v2/translate");

        m_host = new EditorHost(m_tmp);
        Path dir = m_host.writeProject("shop", "start.jsp");
        // The deeplapikey value key-1 must come back in the Authorization header of the recorded
        // request.
        EditorHost.write(dir.resolve(".ccproject"), "<project webcontextroot=\"shop\" deeplapikey=\"key-1\"></project>");
        // the bundle declared as the shipped template shows
        String template = new String(getClass().getResourceAsStream("/eclntjsfserver/config/resources.xml_template").readAllBytes(), StandardCharsets.UTF_8);
        // The replacements make the template declare the bundle Texts in package com.shop,
        // matching the file written next; the resource name Texts is asserted below.
        EditorHost.write(dir.resolve("webcontent/eclntjsfserver/config/resources.xml"), template.replace("literals", "Texts").replace("org.sample.resources", "com.shop"));
        Path texts = dir.resolve("src/com/shop/Texts.properties");
        EditorHost.write(texts, "farewell=Bye\ngreeting=Hello\n");
        // The German file holds only greeting; cart is added to it later through the translation
        // grid.
        EditorHost.write(dir.resolve("src/com/shop/Texts_de.properties"), "greeting=Hallo\n");
        ToolScreens.loadWrittenProject(m_host, "shop");

        ResourceEditor re = (ResourceEditor) m_host.m_tools.getDispatchedBean(ResourceEditor.class);
        assertEquals("Texts", re.getResourceName());
        assertEquals(List.of("farewell=Bye", "greeting=Hello"), properties(re));
        // A row's drag info is an expression over rr with the bundle name and the property as key.
        assertEquals("expression:#{rr.Texts['greeting']}", row(re, "greeting").getDragInfo());
        re.setNewProperty("title");
        re.setNewValue("Shop");
        re.onCreateNewProperty(null);
        // a name the filter hides is still refused
        re.setAttributeSearchValue("Shop");
        // The filter on Shop hides greeting, whose value is Hello, yet adding greeting again must
        // still be refused. After the filter is cleared, the rows stay at 3 (farewell, greeting,
        // title).
        re.onAttributeSearchValueAction(null);
        re.setNewProperty("greeting");
        re.onCreateNewProperty(null);
        re.onAttributeSearchClearAction(null);
        assertEquals(3, re.getRows().getItems().size());
        // Editing and removing act on the selected row, so each is preceded by onRowSelect.
        row(re, "greeting").onRowSelect();
        re.setEditValue("Hello!");
        re.onTakeOverEditProperty(null);
        row(re, "farewell").onRowSelect();
        re.onRemoveProperty(null);
        // No save action is called, so the edits, add and remove must already have been written to
        // Texts.properties by the time it is read here.
        Properties saved = load(texts);
        assertEquals(2, saved.size());
        assertEquals("Shop", saved.getProperty("title"));
        assertEquals("Hello!", saved.getProperty("greeting"));

        re.onTranslateLiterals(null);
        // The translation page opens as a workpage whose id is the bundle name.
        TranslateUI tui = (TranslateUI) re.getWorkpageContainer().getWorkpageForId("Texts").getDispatcher().getDispatchedBean(TranslateUI.class);
        assertEquals("Hallo", tui.getGrid().getLiteralItemForId("greeting").getTexts().get("de"));
        // A new language takes three steps in order: open the popup, set the code, confirm.
        tui.onCreateNewLanguage(null);
        tui.setNewLanguage("fr");
        tui.onOKNewLanguagePopup(null);
        tui.onCreateNewLiteral(null);
        tui.setNewLiteralId("cart");
        tui.setNewLiteralDefaultText("Cart");
        tui.onOKNewLiteralPopup(null);
        // The German text for cart goes straight into the literal's text map, keyed by language
        // code; saving all writes it to Texts_de.properties.
        tui.getGrid().getLiteralItemForId("cart").getTexts().put("de", "Warenkorb");

        // A bare component with the attribute reference=fr acts as the clicked button; the target
        // language is taken from that attribute.
        UIComponent deeplButton = new UIComponent();
        deeplButton.getAttributes().put("reference", "fr");
        tui.onDeeplAction(new BaseActionEvent(deeplButton, null));
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        TranslateDeeplUI deepl = (TranslateDeeplUI) popups.get(popups.size() - 1).getPageBean();
        // One row per literal: greeting, title and cart.
        assertEquals(3, deepl.getGrid().getItems().size());
        deepl.onTranslateAction(null);
        // All three texts go in one request, in grid order, with the languages upper-cased (EN to
        // FR).
        assertEquals(List.of("DeepL-Auth-Key key-1 text=Hello!&text=Shop&text=Cart&source_lang=EN&target_lang=FR"), requests);
        deepl.onRemovePrefix(null);
        // Taking over puts the fetched texts into the French column; onSaveAll then writes a file
        // per language, Texts_fr.properties among them.
        deepl.onTakeOverAction(null);
        tui.onSaveAll(null);

        Properties fr = load(dir.resolve("src/com/shop/Texts_fr.properties"));
        assertEquals("Panier", fr.getProperty("cart"));
        assertEquals("Bonjour!", fr.getProperty("greeting"));
        assertEquals("Warenkorb", load(dir.resolve("src/com/shop/Texts_de.properties")).getProperty("cart"));
        // The new literal's default text lands in the base bundle.
        assertEquals("Cart", load(texts).getProperty("cart"));
        // the resource tab shows the saved bundle
        assertTrue(properties(re).contains("cart=Cart"), properties(re).toString());
    }
}
