/*
 * Drives the editor's palettes and reference tools against projects written into a per-test
 * temporary directory, and checks the HTML and text they produce. The palettes test builds a
 * project by hand, with a control jar and template files, and opens an editor on it. It then
 * follows a control and a template from palette item to info popup. The component-overview test
 * checks the Project screen's workpage, a stand-alone ComponentBrowser and the overview's drag
 * sources. The generator test runs both reference generators on a hand-written TLD. Each test that
 * sets m_host has it closed afterwards.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.daltenia.ccaddons.pbc.imagepalette.CCImagePaletteBase;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PaletteTest
{
    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so projects and
     * generated pages never leak between tests.
     */
    @TempDir
    Path m_tmp;

    /**
     * Only the palette and component-overview tests assign it; referenceGenerators leaves it null.
     */
    EditorHost m_host;

    @AfterEach
    void close()
    {
        // Needed because referenceGenerators never creates a host; without the check close() would
        // throw a NullPointerException after that test.
        if (m_host != null)
            m_host.close();
    }

    /**
     * Searches every category whose text equals category, row by row, and returns the first item
     * whose image text matches; when none matches it throws an AssertionError naming
     * category/text, so the test fails with a readable message instead of a NullPointerException.
     */
    static CCImagePaletteBase.ImageItem image(CCImagePaletteBase palette, String category, String text)
    {
        for (CCImagePaletteBase.CategoryItem ci : palette.getCategoryItems())
            if (category.equals(ci.getText()))
                for (List<CCImagePaletteBase.ImageItem> row : ci.getRows())
                    for (CCImagePaletteBase.ImageItem item : row)
                        if (item.getImageInfo().getText().equals(text))
                            return item;
        throw new AssertionError("no image " + category + "/" + text);
    }

    /**
     * Arguments alternate entry name and entry content, so their count must be even: with an odd
     * count the last namesAndContents[i + 1] throws ArrayIndexOutOfBoundsException. Contents are
     * stored as UTF-8 bytes.
     */
    static void writeJar(Path jar, String... namesAndContents) throws Exception
    {
        // The jar goes to WEB-INF/lib, which the written project does not necessarily contain yet.
        Files.createDirectories(jar.getParent());
        // Closing the stream through try-with-resources finishes the last entry and writes the jar
        // directory; putNextEntry closes the entry before it.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)))
        {
            for (int i = 0; i < namesAndContents.length; i += 2)
            {
                out.putNextEntry(new JarEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    @DisplayName("J34 palettes: the editor's control palette shows the controls by folder and a control's documentation; the template palette shows a project template's layout, code and description")
    void palettes() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        // writeProject returns the project directory; controls and templates go under its
        // webcontent folder.
        Path webcontent = m_host.writeProject("shop", "start.jsp").resolve("webcontent");
        // the framework library of the project with its control data
        writeJar(webcontent.resolve("WEB-INF/lib/controls.jar"),
            "META-INF/daltenia.tld", "<taglib><short-name>t</short-name><tag><name>row</name><attribute><name>id</name></attribute></tag>"
                + "<tag><name>button</name><attribute><name>id</name></attribute><attribute><name>text</name></attribute>"
                + "<attribute><name>actionListener</name><deferred-method/></attribute></tag></taglib>",
            "org/daltenia/jsfserver/elements/impl/resources/controlsarrangement.xml",
            "<controlsarrangement><tag name=\"row\" below=\"button\" folder=\"Page structure\"/><tag name=\"button\" folder=\"Basic controls\"/></controlsarrangement>");
        // The template paths in cctemplates.xml below are written relative to this classes
        // directory, where the referenced files are placed.
        Path classes = webcontent.resolve("WEB-INF/classes");
        // One template has category "Forms" and two have none; the assertion further down expects
        // two categories, so the two uncategorised ones must end up together.
        EditorHost.write(classes.resolve("cctemplates.xml"), "<templates><template category=\"Forms\" text=\"Address form\" layoutXmlPath=\"shop/templates/address.xml\""
            + " javaSourcePath=\"shop/templates/AddressUI.java\" descriptionPath=\"shop/templates/address.html\"/>"
            + "<template text=\"Blank\"/><template text=\"Empty\"/></templates>");
        EditorHost.write(classes.resolve("shop/templates/address.xml"), "<t:row><t:label text=\"Street\"/><t:field text=\"#{d.AddressUI.street}\"/></t:row>");
        EditorHost.write(classes.resolve("shop/templates/AddressUI.java"), "public class AddressUI { String street; }");
        EditorHost.write(classes.resolve("shop/templates/address.html"), "<p>Street and city.</p>");
        // Loads the project from what is now on disk, so the jar and template files written above
        // are picked up.
        Project project = ToolScreens.loadWrittenProject(m_host, "shop");
        Editor editor = project.openEditor(ENUMFileMode.WEBCONTENT, "/start.jsp", false);

        // The item text joins the TLD short-name and tag name ("t" and "button" give "t:button"),
        // and the folder comes from the controlsarrangement entry for button.
        CCImagePaletteBase.ImageItem button = image(editor.getControlPalette().getImagePalette(), "Basic controls", "t:button");
        assertTrue(button.getImageInfo().getDragsend().contains("cceditor_control"), button.getImageInfo().getDragsend());
        // The image action opens the ControlInfoUI popup, which lastPopupBean then fetches.
        button.onImageAction(null);
        ControlInfoUI info = ToolScreens.lastPopupBean(ControlInfoUI.class);
        // The popup's URL is a path relative to the JVM's temporary directory, where the
        // documentation page was written.
        String html = EditorHost.read(new File(System.getProperty("java.io.tmpdir"), info.getUrl()).toPath());
        assertTrue(html.contains("Component BUTTON(t:button)"), html);
        // Matched with its exact markup, double spaces included; actionListener is the attribute
        // declared with deferred-method in the TLD.
        assertTrue(html.contains("<li  style=\"font-family: Trebuchet MS\" ><a   style=\"font-family: Trebuchet MS\" href=\"#actionListener\">actionListener</a></li>"), html);
        assertTrue(html.contains("<h3>Attribute text</h3>"), html);
        // The ROW relation comes from the arrangement entry for row, which names button in its
        // below attribute.
        assertTrue(html.contains("<b>Used inside:</b> ROW"), html);

        // Template items are looked up by their category and text attributes in cctemplates.xml.
        CCImagePaletteBase.ImageItem address = image(editor.getTemplatePalette().getImageTextList(), "Forms", "Address form");
        // The drag data carries the template's layout, whose root element in address.xml is t:row.
        assertTrue(address.getImageInfo().getDragsend().contains("t:row"), address.getImageInfo().getDragsend());
        // templates without a category share one category
        assertEquals(2, editor.getTemplatePalette().getImageTextList().getCategoryItems().size());
        // Opening the template shows the three files named by layoutXmlPath, javaSourcePath and
        // descriptionPath; the last two are compared verbatim.
        address.onImageAction(null);
        TemplateInfoUI template = ToolScreens.lastPopupBean(TemplateInfoUI.class);
        assertTrue(template.getXml().contains("<t:label text=\"Street\"/>"), template.getXml());
        assertEquals("public class AddressUI { String street; }", template.getJava());
        assertEquals("<p>Street and city.</p>", template.getHtml());
    }

    @Test
    @DisplayName("J34 component overview: the Project opens it, the component browser lists the controls and shows a control's documentation, the overview offers controls to drag")
    void componentOverview() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        // This project gets no control jar, so the browser and overview work from what the editor
        // itself provides.
        Project project = m_host.loadProject("shop", "start.jsp");
        project.onComponentOverview(null);
        // The workpage opened by onComponentOverview is found by the id COMPONENTBROWSER and must
        // show the component browser page.
        assertEquals("/editor/componentbrowser.jsp", project.getWorkpageContainer().getWorkpageForId("COMPONENTBROWSER").getJspPage());

        // Built directly rather than through the workpage; initialize() fills the component list
        // before it is read.
        ComponentBrowser browser = new ComponentBrowser();
        browser.getComponents().initialize();
        List<String> tags = new ArrayList<String>();
        for (ComponentBrowser.MyComponent c : browser.getComponents().getItems())
            tags.add(c.getTagName());
        // among them the ones the overview offers
        assertTrue(tags.containsAll(List.of("button", "label", "row", "checkbox", "combobox", "fixgrid", "gridcol")), tags.toString());
        // The search text narrows the list to tags containing "butt", which leaves exactly one
        // item: button.
        browser.setSearchText("butt");
        browser.onSearchTextAction(null);
        assertEquals(1, browser.getComponents().getItems().size());
        // Executing the row loads that control's documentation into getContent, in the same format
        // as the palette's info page.
        browser.getComponents().getItems().get(0).onRowExecute();
        assertTrue(browser.getContent().contains("Component BUTTON(t:button)") && browser.getContent().contains("href=\"#text\""), browser.getContent());

        ComponentOverviewUI overview = new ComponentOverviewUI(project.getOwningDispatcher());
        List<Object> drags = new ArrayList<Object>();
        // The overview's content is two levels deep, rows holding labels; only labels carrying a
        // dragsend attribute are collected.
        for (ROWDYNAMICCONTENTBinding.ComponentNode row : overview.getContent().getContentNode().getSubNodes())
            for (ROWDYNAMICCONTENTBinding.ComponentNode label : row.getSubNodes())
                if (label.getAttributes().containsKey("dragsend"))
                    drags.add(label.getAttributes().get("dragsend"));
        // A button is offered as a new column and a row as a new row, each as a cceditor_ prefix
        // followed by the tag to insert.
        assertTrue(drags.contains("cceditor_newcol:<t:button/>") && drags.contains("cceditor_newrow:<t:row/>"), drags.toString());
    }

    @Test
    @DisplayName("J34 reference generators: CreateCCRefDocu and CreateCCRefTextDocu write the HTML and text reference of the TLD their first argument names into their second")
    void referenceGenerators() throws Exception
    {
        // A framework source tree in the layout the generators read: the TLD lies under
        // WebContent/WEB-INF.
        Path source = m_tmp.resolve("framework");
        EditorHost.write(source.resolve("WebContent/WEB-INF/daltenia.tld"), "<taglib><short-name>t</short-name>"
            + "<tag><name>button</name><attribute><name>text</name></attribute><attribute><name>fxstyleseq</name></attribute></tag>"
            + "<tag><name>activex</name><attribute><name>id</name></attribute></tag></taglib>");
        // The run-time TLD info for prefix "t" is saved first; the finally block registers it
        // again and closes the dialog session, so the repository holds that saved info after the
        // generators have run.
        ComponentRepository.TLDInfo runTime = ComponentRepository.getRunTimeTLDInfo("t");
        try
        {
            // Both generators take the source tree as their first argument and an output directory
            // as their second.
            org.daltenia.editor.ccref.CreateCCRefDocu.main(new String[] { source.toString(), m_tmp.resolve("html").toString() });
            org.daltenia.editor.ccref.CreateCCRefTextDocu.main(new String[] { source.toString(), m_tmp.resolve("text").toString() });
        }
        finally
        {
            ComponentRepository.registerLibrary(runTime);
            HttpSessionAccess.closeDialogSession();
        }
        // The table of contents links each control page into a frame named RIGHT.
        String toc = EditorHost.read(m_tmp.resolve("html/tableofcontent.html"));
        assertTrue(toc.contains("<a href=\"button.html\" target=\"RIGHT\" "), toc);
        // the browser client has no ActiveX control and no FX style
        assertTrue(!toc.contains("activex") && !Files.exists(m_tmp.resolve("html/activex.html")), toc);
        // index.html is the frameset that loads the table of contents.
        assertTrue(EditorHost.read(m_tmp.resolve("html/index.html")).contains("<frame src=\"tableofcontent.html\">"));
        String button = EditorHost.read(m_tmp.resolve("html/button.html"));
        // fxstyleseq is declared in the TLD but must not appear in the browser reference.
        assertTrue(button.contains("Component BUTTON(t:button)") && button.contains("href=\"#text\"") && !button.contains("fxstyleseq"), button);
        String text = EditorHost.read(m_tmp.resolve("text/tag_button.txt"));
        // The text reference is one file per tag, named tag_<name>.txt, with attributes listed one
        // per line after a dash.
        assertTrue(text.startsWith("Reference information for component: t:button") && text.contains("All attributes:\n- text\n"), text);
    }
}
