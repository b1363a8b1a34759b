/*
 * Drives the style editor end to end on a temporary project: two styles are written, "mystyle"
 * extending "base", the project is loaded, and "mystyle" is opened from the existing-styles menu.
 * The test walks the editor's tabs in order, changing values through grid rows: style values, the
 * control tree with its attributes and value help, CSS variables, CSS classes and cross
 * references. Each popup is taken as the session's newest, so every popup step must follow the
 * action that opens it. Saving is checked by reading back the written XML, the generated CSS and
 * its deployed copy.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

import org.daltenia.editor.editortools.ExtendedValueList;
import org.daltenia.editor.editortools.ExtendedValueListNew;
import org.daltenia.editor.editortools.StyleCrossReference;
import org.daltenia.editor.editortools.StyleEditor;
import org.daltenia.editor.editortools.StyleEditorCSSClassList;
import org.daltenia.editor.editortools.StyleEditorControlTree;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.workplace.WorkpageByPageBean;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StyleEditorUITest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    @AfterEach
    void close()
    {
        m_host.close();
    }

    /**
     * Writes a style in the layout the editor reads, e.g. name "base" gives
     * eclntjsfserver/styles/base/style.xml and styles/base/riscstyle_base.xml.
     */
    static void writeStyle(Path webcontent, String name, String styleXml, String riscXml) throws Exception
    {
        Path dir = webcontent.resolve("eclntjsfserver/styles/" + name);
        EditorHost.write(dir.resolve("style.xml"), styleXml);
        EditorHost.write(dir.resolve("riscstyle_" + name + ".xml"), riscXml);
    }

    /**
     * Linear search by value name that returns the first matching row; a missing row fails the
     * test with an AssertionError instead of yielding null.
     */
    static ExtendedValueList.GridItem row(ExtendedValueList list, String name)
    {
        for (ExtendedValueList.GridItem item : list.getGrid().getItems())
            if (item.getXv().getName().equals(name))
                return item;
        throw new AssertionError("no row " + name);
    }

    @Test
    @DisplayName("J29 style editor: a style extending a parent is opened from the menu, values, variants, variables and classes are changed, cross references listed, save writes the files and the CSS")
    void editStyle() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Path dir = m_host.writeProject("shop", "start.jsp");
        Path webcontent = dir.resolve("webcontent");
        // The parent holds a style value, a button variant, two variables and a class using
        // @color1@; the child only adds rowheight, so everything else the editor shows must come
        // from base.
        writeStyle(webcontent, "base",
            "<style><stylevalue name=\"fontsize\" value=\"12\"/><variant name=\"default\"><tag name=\"t:button\"><attribute name=\"background\" value=\"#ffffff\"/></tag></variant></style>",
            "<riscstyle><variable name=\"@color1@\" value=\"#ff0000\" category=\"Colors\"/><variable name=\"@baseColor@\" value=\"#336699\"/>"
            + "<class name=\"riscbutton\"><style name=\"color\" value=\"@color1@\"/></class></riscstyle>");
        writeStyle(webcontent, "mystyle", "<style extends=\"base\"><stylevalue name=\"rowheight\" value=\"20\"/></style>", "<riscstyle></riscstyle>");
        Project project = ToolScreens.loadWrittenProject(m_host, "shop");

        List<Object> menu = new ArrayList<Object>();
        for (ROWDYNAMICCONTENTBinding.ComponentNode node : project.getExistingStylesMenuContent().getContentNodes())
            menu.add(node.getAttributes().get("reference"));
        assertEquals(List.of("base", "mystyle"), menu);
        // The event carries the reference as a menu item sends it; the opened workpage's id is
        // "Style " plus the style name.
        project.onEditStyleAction(ToolScreens.eventWithReference("mystyle"));
        WorkpageByPageBean wp = (WorkpageByPageBean) project.getWorkpageContainer().getWorkpageForId("Style mystyle");
        StyleEditor editor = ((StyleEditorUI) wp.getPageBean()).getStyleEditor();

        // style values: own and inherited
        ExtendedValueList values = editor.getStyleValuesUI().getEvlUI();
        // fontsize is defined only in base, so the row shows the inherited 12 without a remove
        // button.
        assertEquals("12", row(values, "fontsize").getValue());
        assertEquals(false, row(values, "fontsize").getRenderedRemove());
        // This change is what later gives the child's own style.xml a fontsize 14 entry.
        row(values, "fontsize").setValue("14");

        // control variant inherited from the parent
        StyleEditorControlTree tree = editor.getControlsUI().getControlTreeUI();
        // The first root child is t:button from base's default variant; selecting its first child,
        // the variant node, fills the attributes list.
        FIXGRIDTreeItem button = (FIXGRIDTreeItem) tree.getTree().getRootNode().getChildNodes().get(0);
        assertEquals("t:button", button.getText());
        ((StyleEditorControlTree.TreeNode) button.getChildNodes().get(0)).onRowSelect();
        ExtendedValueList attributes = editor.getControlsUI().getControlUI().getAttributesUI();
        assertEquals("#ffffff", row(attributes, "background").getValue());
        // the value help offers the style's variables
        row(attributes, "background").onValueAction(new BaseActionEventValueHelp(new UIComponent()));
        StyleValueSelectionUI help = (StyleValueSelectionUI) ToolScreens.lastPopup().getPageBean();
        assertEquals("@color1@", help.getGrid().getItems().get(1).getStyleValue().getName());
        help.getGrid().getItems().get(1).onRowExecute();
        assertEquals("@color1@", row(attributes, "background").getValue());

        // CSS variables, the important ones on their own tab
        assertEquals("#336699", row(editor.getBasicsUI().getListUI(), "@baseColor@").getValue());
        ExtendedValueList variables = editor.getCssVariablesUI().getVariablesUI();
        assertEquals("#ff0000", row(variables, "@color1@").getValue());
        row(variables, "@color1@").setValue("#00ff00");

        // CSS class
        StyleEditorCSSClassList.GridItem cls = editor.getCssClassesUI().getClassesUI().getGrid().getItems().get(0);
        assertEquals("riscbutton", cls.getName());
        cls.onRowSelect();
        ExtendedValueList classStyles = editor.getCssClassesUI().getClassUI().getStyleUI();
        assertEquals("@color1@", row(classStyles, "color").getValue());
        // Adding opens a popup for name and value; onNewAction adds height 30px to the selected
        // class.
        classStyles.onAddNewValue(null);
        ExtendedValueListNew newValue = (ExtendedValueListNew) ToolScreens.lastPopup().getPageBean();
        newValue.setNewName("height");
        newValue.setNewValue("30px");
        newValue.onNewAction(null);
        assertEquals("30px", row(classStyles, "height").getValue());

        // cross references of the variable
        row(variables, "@color1@").onCrossReferenceAction(null);
        StyleCrossReference cr = (StyleCrossReference) ToolScreens.lastPopup().getPageBean();
        FIXGRIDTreeItem root = (FIXGRIDTreeItem) cr.getTree().getRootNode().getChildNodes().get(0);
        List<String> uses = new ArrayList<String>();
        for (Object o : root.getChildNodes())
            uses.add(((FIXGRIDTreeItem) o).getText());
        assertTrue(uses.contains("riscbutton"), uses.toString());
        assertTrue(uses.contains("t:button.default"), uses.toString());

        // Only the child's files are written: extends is kept, and the changed fontsize, the
        // attribute set to @color1@, the new variable value and the class's height all land in
        // mystyle's files.
        editor.onSaveAction(null);
        Path styleDir = webcontent.resolve("eclntjsfserver/styles/mystyle");
        String styleXml = EditorHost.read(styleDir.resolve("style.xml"));
        assertTrue(styleXml.contains("<style extends=\"base\">"), styleXml);
        assertTrue(styleXml.contains("<stylevalue name=\"fontsize\" value=\"14\"/>"), styleXml);
        assertTrue(styleXml.contains("<attribute name=\"background\" value=\"@color1@\"/>"), styleXml);
        String riscXml = EditorHost.read(styleDir.resolve("riscstyle_mystyle.xml"));
        assertTrue(riscXml.contains("<variable name=\"@color1@\" value=\"#00ff00\"/>"), riscXml);
        assertTrue(riscXml.contains("<style name=\"height\" value=\"30px\"/>"), riscXml);
        // the CSS is built over the chain: the class and its color come from the parent
        String css = EditorHost.read(styleDir.resolve("riscstyle.css"));
        assertTrue(css.contains(".riscbutton\n{\n    color: #00ff00;\n    height: 30px;\n}"), css);
        // the parent's files stay as they were, and the save was hot-deployed
        assertTrue(EditorHost.read(webcontent.resolve("eclntjsfserver/styles/base/style.xml")).contains("value=\"12\""));
        assertEquals(css, EditorHost.read(m_tmp.resolve("deploy/shop/eclntjsfserver/styles/mystyle/riscstyle.css")));
    }
}
