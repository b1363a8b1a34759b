/*
 * Tests editing a layout in the editor: opening it, changing the control tree, undo, ids on save,
 * attributes with their value helps, palette drops and the edits that are refused. Each test first
 * calls loadProject, which copies the editor's web content, sets up an EditorHost and loads
 * project alpha; it then opens a layout through the project tree. EditorJobHost's helpers act as
 * the page would: popup menu commands, clicks on a row, and drops carrying a drag text and the
 * pointer position. Results are read from the control tree as text, from the attribute list, from
 * status bar messages and from the JSP that onSave writes. Because m_host is only set in
 * loadProject, every test must call it before anything else, so that close can tear the host down.
 */
package org.daltenia.editor;

import static org.daltenia.editor.EditorJobHost.menu;
import static org.daltenia.editor.EditorJobHost.node;
import static org.daltenia.editor.EditorJobHost.openLayout;
import static org.daltenia.editor.EditorJobHost.select;
import static org.daltenia.editor.EditorJobHost.tree;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;

import org.daltenia.ccaddons.pbc.imagepalette.CCImagePaletteBase;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.events.BaseActionEventPopupMenuItem;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.IWorkpage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EditorTest
{
    /**
     * A fresh directory for each test, holding the web app copy, the project, its deploy directory
     * and the stream store.
     */
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    @AfterEach
    void close()
    {
        m_host.close();
        EditorJobHost.restoreWebContent();
    }

    /**
     * Each layout file gets the same tree: rowbodypane g_1, row g_2 and label g_3 with text Hello.
     */
    Project loadProject(String... layouts) throws Exception
    {
        EditorJobHost.useEditorWebContent(m_tmp.resolve("webapp"));
        m_host = new EditorHost(m_tmp);
        return m_host.loadProject("alpha", layouts);
    }

    /**
     * Resolves a path below project alpha's web content, where the editor saves layouts.
     */
    Path webcontent(String file)
    {
        return m_tmp.resolve("projects/alpha/webcontent").resolve(file);
    }

    @Test
    @DisplayName("J13 open a layout from the project tree and from the history: its control tree matches the file")
    void openLayoutFromTreeAndHistory() throws Exception
    {
        Project project = loadProject("start.jsp");
        Editor editor = openLayout(project, "start.jsp");
        // The tree text is tag#id with the children in parentheses, built by walking the editor's
        // control tree.
        assertEquals("t:rowbodypane#g_1(t:row#g_2(t:label#g_3))", tree(editor));
        assertEquals("Hello", node(editor, "g_3").getAttributeValue("text").getValue());
        IWorkpage workpage = project.getWorkpageContainer().getCurrentWorkpage();

        // the history menu item names project, page and mode; it switches to the open workpage
        project.onHistoryMenuItemAction(new BaseActionEvent(reference("alpha|start.jsp|WEBCONTENT"), null));
        assertSame(workpage, project.getWorkpageContainer().getCurrentWorkpage());
        assertEquals(1, project.getWorkpageContainer().getAllWorkpages().size());
    }

    /**
     * Builds a component whose "reference" attribute carries the value, as a history menu item
     * would.
     */
    static UIComponent reference(String reference)
    {
        UIComponent component = new UIComponent();
        component.getAttributes().put("reference", reference);
        return component;
    }

    @Test
    @DisplayName("J16 edit the control tree: add in front/behind/inside, exchange, delete, move, cut/copy/paste, drop; tree and saved XML follow")
    void editControlTree() throws Exception
    {
        Project project = loadProject("start.jsp");
        Editor editor = openLayout(project, "start.jsp");
        // ids of the tree are renumbered by each preview: the test holds on to the nodes
        Editor.ControlNode pane = node(editor, "g_1");
        Editor.ControlNode row = node(editor, "g_2");
        Editor.ControlNode label = node(editor, "g_3");

        // Aside behind and aside in front insert next to the label, so the row becomes button,
        // label, field.
        menu(editor, label, "pm_asidebehind", "t:field");
        menu(editor, label, "pm_asideinfront", "t:button");
        assertEquals("t:button t:label t:field", tags(row));
        // Below last adds the new row as the pane's last child, at index 1; below first puts the
        // new label first inside that empty row.
        menu(editor, pane, "pm_belowlast", "t:row");
        Editor.ControlNode row2 = (Editor.ControlNode) pane.getChildNodes().get(1);
        menu(editor, row2, "pm_belowfirst", "t:label");
        assertEquals("t:label", tags(row2));

        // exchange the button for a field, delete it, move the label down
        menu(editor, (Editor.ControlNode) row.getChildNodes().get(0), "pm_exchange", "t:field");
        // Exchange replaces the control at the same position with the new tag.
        assertEquals("t:field t:label t:field", tags(row));
        menu(editor, (Editor.ControlNode) row.getChildNodes().get(0), "pm_remove");
        // After the remove the row holds label and field, and one down moves the label past the
        // field.
        menu(editor, label, "pm_onedown");
        assertEquals("t:field t:label", tags(row));

        // copy the label into the second row (upper half of the row: inside, first), cut the
        // field and paste it there too
        menu(editor, label, "pm_copy");
        // The copy goes in first in row2, in front of the label added earlier, and it keeps the
        // original's text.
        menu(editor, row2, "pm_paste");
        assertEquals("t:label t:label", tags(row2));
        assertEquals("Hello", ((Editor.ControlNode) row2.getChildNodes().get(0)).getAttributeValue("text").getValue());
        // After the cut, row2 is field, copied label, added label, and the row keeps only the
        // original label.
        menu(editor, (Editor.ControlNode) row.getChildNodes().get(0), "pm_cut");
        menu(editor, row2, "pm_paste");
        assertEquals("t:label", tags(row));
        assertEquals("t:field t:label t:label", tags(row2));

        // drag the original label from the first row onto the second row's field (left half:
        // beside it, lower half: behind it)
        select(editor, label);
        // At 20 and 80 percent the original label lands behind the field, giving field, original
        // label, copied label, added label.
        drop(label, (Editor.ControlNode) row2.getChildNodes().get(0), 20, 80);
        assertEquals("", tags(row));
        assertEquals("t:field t:label t:label t:label", tags(row2));
        // Each edit marks the content as changed until a save.
        assertTrue(editor.getContentChanged());

        editor.onSave(null);
        String saved = EditorHost.read(webcontent("start.jsp"));
        // Saved ids are renumbered in tree order: the emptied first row keeps g_2, and the second
        // row becomes g_3 with children g_4 to g_7; only the added label, last, has no text.
        assertTrue(saved.contains("<t:row id=\"g_2\"/>\n<t:row id=\"g_3\">\n<t:field id=\"g_4\"/>\n<t:label id=\"g_5\" text=\"Hello\"/>\n"
            + "<t:label id=\"g_6\" text=\"Hello\"/>\n<t:label id=\"g_7\"/>\n</t:row>"), saved);
        assertFalse(editor.getContentChanged());
    }

    @Test
    @DisplayName("J16 a control added from a menu entry with preset attributes gets an id")
    void addControlWithPresetAttributes() throws Exception
    {
        Project project = loadProject("start.jsp");
        Editor editor = openLayout(project, "start.jsp");
        // The text after the tag, "text:OK", presets an attribute; the new button gets the next id
        // in tree order, g_4.
        menu(editor, node(editor, "g_3"), "pm_asidebehind", "t:button|text:OK");
        editor.onSave(null);
        String saved = EditorHost.read(webcontent("start.jsp"));
        assertTrue(saved.contains("<t:label id=\"g_3\" text=\"Hello\"/>\n<t:button id=\"g_4\" text=\"OK\"/>"), saved);
    }

    @Test
    @DisplayName("J18 undo: the undo popup lists the versions, newest first; one of them restores an earlier state")
    void undo() throws Exception
    {
        Project project = loadProject("start.jsp");
        Editor editor = openLayout(project, "start.jsp");
        Editor.ControlNode label = node(editor, "g_3");
        // Two adds and one save give three entries in the undo list.
        menu(editor, label, "pm_asidebehind", "t:field");
        menu(editor, label, "pm_asidebehind", "t:button");
        editor.onSave(null);

        // the undo popup lists the versions, newest first: save, second add, first add
        editor.onUndo(null);
        assertEquals("/editor/editorundo.jsp", EditorJobHost.lastPopup().getPage());
        Editor.BackInfos versions = editor.getBackInfos();
        // Newest first: the save at index 0, the second add, and the first add at index 2.
        assertEquals(3, versions.getItems().size());
        assertTrue(versions.getItems().get(0).getSaved());
        Editor.BackInfo firstAdd = versions.getItems().get(2);
        assertEquals("Added component: t:field", firstAdd.getText());
        versions.selectItem(firstAdd);
        // Executing the first add's row brings back the tree as it was right after that add,
        // closes the undo popup and records the restore as a new newest entry.
        firstAdd.onRowExecute();
        assertEquals("t:rowbodypane(t:row(t:label t:field))", tree(editor, false));
        assertFalse(EditorJobHost.lastPopup() != null && "/editor/editorundo.jsp".equals(EditorJobHost.lastPopup().getPage()));
        assertTrue(versions.getItems().get(0).getText().startsWith("Undo"));
        // the undone tree differs from the saved file
        assertTrue(editor.getContentChanged());
    }

    @Test
    @DisplayName("J18 rule: ids on save - generated ids are renumbered in tree order, typed ids stay; with keepgeneratedids the old ids stay and all stay distinct")
    void idsOnSave() throws Exception
    {
        Project project = loadProject("start.jsp");
        Editor editor = openLayout(project, "start.jsp");
        Editor.ControlNode label = node(editor, "g_3");
        // Typing an id replaces the generated g_3 with a name that has no g_ form.
        label.getAttributeValue("id").setValue("greeting");
        menu(editor, label, "pm_asideinfront", "t:field");
        editor.onSave(null);
        String saved = EditorHost.read(webcontent("start.jsp"));
        // The field inserted in front becomes g_3 in tree order, while the typed id stays as it
        // was typed.
        assertTrue(saved.contains("<t:rowbodypane id=\"g_1\">\n<t:row id=\"g_2\">\n<t:field id=\"g_3\"/>\n<t:label id=\"greeting\" text=\"Hello\"/>"), saved);

        Path ccproject = m_tmp.resolve("projects/alpha/.ccproject");
        // With keepgeneratedids set in .ccproject, other.jsp's ids, written out of order as g_7,
        // g_2 and g_9, must survive the save.
        EditorHost.write(ccproject, EditorHost.read(ccproject).replace("<project ", "<project keepgeneratedids=\"true\" "));
        EditorHost.write(webcontent("other.jsp"), "<f:view><h:form><f:subview id=\"otherg_sv\"><t:rowbodypane id=\"g_7\"><t:row id=\"g_2\">"
            + "<t:label id=\"g_9\" text=\"A\"/></t:row></t:rowbodypane></f:subview></h:form></f:view>");
        // The refresh makes the project tree list other.jsp, so openLayout can find its row.
        project.onRefreshView(null);
        editor = openLayout(project, "other.jsp");
        menu(editor, node(editor, "g_9"), "pm_asidebehind", "t:field");
        editor.onSave(null);
        saved = EditorHost.read(webcontent("other.jsp"));
        // The new field's number isn't fixed, so only its g_ prefix is checked.
        assertTrue(saved.contains("<t:rowbodypane id=\"g_7\">\n<t:row id=\"g_2\">\n<t:label id=\"g_9\" text=\"A\"/>\n<t:field id=\"g_"), saved);
        List<String> ids = new ArrayList<String>();
        // Collects every id value in the saved file; a set of the same size as the list shows that
        // no id occurs twice.
        Matcher matcher = Pattern.compile(" id=\"([^\"]*)\"").matcher(saved);
        while (matcher.find())
            ids.add(matcher.group(1));
        assertEquals(ids.size(), new HashSet<String>(ids).size(), ids.toString());
    }

    @Test
    @DisplayName("J17 edit attributes: modes and filter list what they say; set, clear and value helps (font, colour, image, long text) and the toolbar write the value")
    void editAttributes() throws Exception
    {
        Project project = loadProject("start.jsp");
        EditorHost.write(webcontent("images/logo.png"), "png");
        Editor editor = openLayout(project, "start.jsp");
        Editor.ControlNode label = node(editor, "g_3");
        select(editor, label);
        // The label's default mode lists two attributes; all mode lists twelve, id first and the
        // rest in alphabetical order.
        assertEquals(List.of("text", "width"), attributes(editor));
        editor.onSwitchAttributeModeToAll(null);
        assertEquals(List.of("id", "align", "attributemacro", "comment", "font", "foreground", "height", "reference", "rendered", "stylevariant",
            "text", "width"), attributes(editor));
        editor.setAttributeSearchValue("fo");
        editor.onAttributeSearchValueAction(null);
        assertEquals(List.of("font", "foreground"), attributes(editor));
        // The filter's paint shows the matches against the mode's total: 2 of the 12 attributes
        // contain "fo".
        assertTrue(editor.getAttributeFilterBgpaint().contains("2 / 12"));
        editor.onAttributeSearchClearAction(null);

        // set and clear values in the list; a cleared mandatory text shows as mandatory
        Editor.AttributeValue width = attribute(editor, "width");
        width.setValue("100");
        Editor.AttributeValue text = attribute(editor, "text");
        // An empty value is stored as null, and the text, being mandatory, is then painted as
        // mandatory.
        text.setValue("");
        assertEquals(null, text.getValue());
        assertEquals("mandatory()", text.getBgpaint());
        editor.onSwitchAttributeModeToFilled(null);
        // In filled mode id and width come first, width being set just before; the cleared text no
        // longer counts as filled.
        assertEquals(List.of("id", "width"), attributes(editor).subList(0, 2));

        // value helps: each opens its editor in a popup, its OK writes the value
        attribute(editor, "font").onValueAction(new BaseActionEventValueHelp(new UIComponent()));
        EditorFont font = (EditorFont) EditorJobHost.lastPopup().getPageBean();
        font.getValues().put("size", "14");
        font.getValues().put("weight", "bold");
        font.onBuidFontExpression(null);
        font.onOK(null);
        attribute(editor, "foreground").onValueAction(new BaseActionEventValueHelp(new UIComponent()));
        EditorColor color = (EditorColor) EditorJobHost.lastPopup().getPageBean();
        color.setColorString("#FF0000");
        color.onOK(null);
        // The long text editor opens through a popup menu item command; its bean is taken from the
        // dispatcher, and the line break in the text is saved as "Hello;World".
        attribute(editor, "text").onValueAction(new BaseActionEventPopupMenuItem(new UIComponent(), "longtextedit", 0, 0, 0, 0));
        LongTextEditor longText = (LongTextEditor) editor.getOwningDispatcher().getDispatchedBean(LongTextEditor.class);
        longText.setText("Hello;\nWorld");
        longText.onOK(null);
        // Once each OK has run, no popup remains open.
        assertEquals(null, EditorJobHost.lastPopup());

        menu(editor, label, "pm_asidebehind", "t:button");
        // The new button is the row's second child, directly behind the label.
        select(editor, (Editor.ControlNode) label.getParentNode().getChildNodes().get(1));
        attribute(editor, "image").onValueAction(new BaseActionEventValueHelp(new UIComponent()));
        EditorImage image = (EditorImage) EditorJobHost.lastPopup().getPageBean();
        // The file is navigated to and then selected; the value written is its path from the web
        // content root with a leading slash.
        image.getFileSelectionUI().onNavigate(webcontent("images/logo.png").toFile());
        image.getFileSelectionUI().onSelect(webcontent("images/logo.png").toFile());
        // the toolbar sets the selected control's font
        editor.getToolbarCombi().setFont("size:20");
        editor.getToolbarCombi().onFontAction(null);

        editor.onSave(null);
        String saved = EditorHost.read(webcontent("start.jsp"));
        assertTrue(saved.contains("<t:label id=\"g_3\" font=\"size:14;weight:bold\" foreground=\"#FF0000\" text=\"Hello;World\" width=\"100\"/>"), saved);
        assertTrue(saved.contains("<t:button id=\"g_4\" font=\"size:20\" image=\"/images/logo.png\"/>"), saved);
    }

    @Test
    @DisplayName("J17 control data: the palette offers the page bean component, and it and the overview's controls bring the attributes the editor works with")
    void controlData() throws Exception
    {
        Project project = loadProject("start.jsp");
        Editor editor = openLayout(project, "start.jsp");
        Editor.ControlNode label = node(editor, "g_3");
        // The drag text of the page bean component in the PageBeans folder is decoded, and its
        // content entry is what the client sends on a drop.
        String dragSend = PaletteTest.image(editor.getControlPalette().getImagePalette(), "PageBeans", "t:pagebeancomponent").getImageInfo().getDragsend();
        // Dropped at 20 and 80 percent, the component goes behind the label and becomes the row's
        // second child.
        drop(ValueManager.decodeComplexValue(dragSend).get("cceditor_control.content"), label, 20, 80);
        select(editor, (Editor.ControlNode) label.getParentNode().getChildNodes().get(1));
        editor.onSwitchAttributeModeToAll(null);
        assertEquals(List.of("id", "comment", "pagebeanbinding", "pagebeanclass", "pagebeaninitdata", "rendered"), attributes(editor));
        for (String[] tagAndAttribute : new String[][] { { "t:checkbox", "imagetrue" }, { "t:combobox", "validvaluesbinding" },
            { "t:fixgrid", "objectbinding" }, { "t:gridcol", "text" } })
        {
            // Each new control goes directly behind the label, so it is always the row's second
            // child when it is selected.
            menu(editor, label, "pm_asidebehind", tagAndAttribute[0]);
            select(editor, (Editor.ControlNode) label.getParentNode().getChildNodes().get(1));
            assertTrue(attributes(editor).contains(tagAndAttribute[1]), tagAndAttribute[0] + " " + attributes(editor));
        }
    }

    /**
     * Throws IllegalArgumentException when the current mode or filter doesn't list the attribute.
     */
    static Editor.AttributeValue attribute(Editor editor, String name)
    {
        for (Editor.AttributeValue av : editor.getAlist().getItems())
            if (name.equals(av.getAttribute()))
                return av;
        throw new IllegalArgumentException(name);
    }

    static List<String> attributes(Editor editor)
    {
        List<String> result = new ArrayList<String>();
        for (Editor.AttributeValue av : editor.getAlist().getItems())
            result.add(av.getAttribute());
        return result;
    }

    /**
     * The drop event of the dragged node's drag send ("type:value;type.content:content") carries
     * "type:content", as the client sends it.
     */
    static void drop(Editor.ControlNode dragged, Editor.ControlNode target, int percH, int percV)
    {
        drop(ValueManager.decodeComplexValue(dragged.getDragSend()).get("cceditor_control.content"), target, percH, percV);
    }

    /**
     * The drag info is the control type, a colon and the content; it is passed both as the drag
     * text and as the drop's send value.
     */
    static void drop(String content, Editor.ControlNode target, int percH, int percV)
    {
        String dragInfo = "cceditor_control:" + content;
        // percH and percV give the pointer's position within the target row, in percent: 20 and 20
        // is the upper left, in front of the target, and 20 and 80 the lower half, behind it.
        target.processTREENDOEAction(new BaseActionEventDrop(new UIComponent(), "drop", dragInfo, percH, percV, 0, 0, 0, 0, dragInfo));
    }

    @Test
    @DisplayName("J16 find & add a control, drop controls from the control palette")
    void findAndAddAndPaletteDrop() throws Exception
    {
        Project project = loadProject("start.jsp");
        Editor editor = openLayout(project, "start.jsp");
        Editor.ControlNode row = node(editor, "g_2");
        Editor.ControlNode label = node(editor, "g_3");

        // The search popup splits its matches for "fie" into two grids: none to add below the
        // label, one to add beside it.
        menu(editor, label, "pm_search");
        EditorSearch search = (EditorSearch) EditorJobHost.lastPopup().getPageBean();
        search.setSearchText("fie");
        search.onSearchTextAction(null);
        assertEquals(0, search.getGridBelow().getItems().size());
        assertEquals(1, search.getGridAside().getItems().size());
        search.getGridAside().selectItem(search.getGridAside().getItems().get(0));
        // Adding behind the label puts the field after it and closes the search popup.
        search.onAddBehind(null);
        assertEquals("t:label t:field", tags(row));
        assertEquals(null, EditorJobHost.lastPopup());

        // the palette lists the controls by folder
        String paneDragSend = null;
        // Walks every row of every category; should several images be named t:pane, the last one
        // found wins.
        for (CCImagePaletteBase.CategoryItem category : editor.getControlPalette().getImagePalette().getCategoryItems())
            for (List<CCImagePaletteBase.ImageItem> images : category.getRows())
                for (CCImagePaletteBase.ImageItem image : images)
                    if ("t:pane".equals(image.getImageInfo().getText()))
                        paneDragSend = image.getImageInfo().getDragsend();
        // dropped onto the upper left of the label: in front of it
        drop(ValueManager.decodeComplexValue(paneDragSend).get("cceditor_control.content"), label, 20, 20);
        // Dropped at the upper left of the label, the pane goes in front of it.
        assertEquals("t:rowbodypane(t:row(t:pane t:label t:field))", tree(editor, false));
        editor.onSave(null);
        String saved = EditorHost.read(webcontent("start.jsp"));
        // On save the pane takes g_3 in tree order, so the label moves to g_4 and the field to
        // g_5.
        assertTrue(saved.contains("<t:row id=\"g_2\">\n<t:pane id=\"g_3\"/>\n<t:label id=\"g_4\" text=\"Hello\"/>\n<t:field id=\"g_5\"/>"), saved);
    }

    @Test
    @DisplayName("J16 rules: paste and drop only where the target can hold the controls, not into the own selection; one top control stays")
    void treeEditRules() throws Exception
    {
        Project project = loadProject("start.jsp");
        Editor editor = openLayout(project, "start.jsp");
        Editor.ControlNode pane = node(editor, "g_1");
        Editor.ControlNode row = node(editor, "g_2");
        Editor.ControlNode label = node(editor, "g_3");

        // a row pasted onto a label: neither the label nor its row can hold a row
        menu(editor, row, "pm_copy");
        // Neither the label nor its row can hold a row, so the paste leaves the tree as it was.
        menu(editor, label, "pm_paste");
        assertEquals("t:rowbodypane(t:row(t:label))", tree(editor, false));
        // the label dragged onto the rowbodypane: refused, the label stays
        select(editor, label);
        drop(label, pane, 20, 20);
        assertEquals("t:rowbodypane(t:row(t:label))", tree(editor, false));
        // A refused drop leaves the tree unchanged and writes an error to the status bar.
        assertTrue(EditorJobHost.messages().contains("ERROR: Placing the control(s) at target t:rowbodypane is not possible. Click right mouse button onto target to see options."),
            EditorJobHost.messages().toString());
        // the row dropped onto its own label
        select(editor, row);
        // Dropping the row onto its own label is refused, because the target lies inside the
        // dragged control.
        drop(row, label, 20, 20);
        assertTrue(EditorJobHost.messages().contains("ERROR: Invalid drop position (drop into own component)"));
        // the only top control can't be removed
        menu(editor, pane, "pm_remove");
        assertTrue(EditorJobHost.messages().contains("ERROR: You cannot remove all top components of your layout. One component needs to remain as anchor."));
        assertEquals("t:rowbodypane(t:row(t:label))", tree(editor, false));
    }

    /**
     * Lists only the direct children's tags, separated by spaces; a node without children gives
     * the empty string.
     */
    static String tags(Editor.ControlNode parent)
    {
        StringBuilder sb = new StringBuilder();
        for (Object child : parent.getChildNodes())
            sb.append(((Editor.ControlNode) child).getTag()).append(' ');
        return sb.toString().trim();
    }
}
