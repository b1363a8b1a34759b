/*
 * Walks the create-RISC-style flow of the editor on a written project. A reserved name is refused,
 * and a padded new name is trimmed and creates style.xml, riscstyle_<name>.xml and a protocol
 * popup. The style then shows in the style menu and opens in the style editor, where an added
 * value is saved into style.xml. Creating the same name again is refused.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.daltenia.editor.editortools.ExtendedValueList;
import org.daltenia.editor.editortools.ExtendedValueListNew;
import org.daltenia.editor.editortools.StyleEditor;
import org.daltenia.jsfserver.defaultscreens.OKPopup;
import org.daltenia.workplace.WorkpageByPageBean;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CreateRISCStyleUITest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    @AfterEach
    void close()
    {
        m_host.close();
    }

    @Test
    @DisplayName("J30 new RISC style: created on the runtime's default base, it shows in the style menu, opens in the style editor and saves")
    void createRISCStyle() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Path webcontent = m_host.writeProject("shop", "start.jsp").resolve("webcontent");
        Project project = ToolScreens.loadWrittenProject(m_host, "shop");

        project.onCreateRISCStyle(null);
        CreateRISCStyleUI ui = ToolScreens.lastPopupBean(CreateRISCStyleUI.class);
        ui.setStyleName("default2");
        // default2 is refused, and the status bar text is checked and also used as the failure
        // message.
        ui.onCreateAction(null);
        assertTrue(ToolScreens.statusbar().contains("reserved"), ToolScreens.statusbar());
        ui.setStyleName(" corporate ");
        // The spaces around the name are trimmed, so the directory and both files use corporate.
        ui.onCreateAction(null);
        Path styleDir = webcontent.resolve("eclntjsfserver/styles/corporate");
        // The new style extends default202507risc and starts with no values of its own.
        assertEquals("<style extends=\"default202507risc\">\n</style>", EditorHost.read(styleDir.resolve("style.xml")));
        assertEquals("<riscstyle>\n</riscstyle>", EditorHost.read(styleDir.resolve("riscstyle_corporate.xml")));
        OKPopup protocol = ToolScreens.lastPopupBean(OKPopup.class);
        assertTrue(protocol.getText().contains("riscstyle_corporate.xml"), protocol.getText());
        // The protocol popup is closed before the menu is checked.
        protocol.onOK(null);
        // After creation, the first node of the existing styles menu has corporate among its
        // attribute values.
        assertTrue(project.getExistingStylesMenuContent().getContentNodes().get(0).getAttributes().containsValue("corporate"));

        project.onEditStyleAction(ToolScreens.eventWithReference("corporate"));
        // The style editor opens as a workpage whose id is Style followed by the style name.
        WorkpageByPageBean wp = (WorkpageByPageBean) project.getWorkpageContainer().getWorkpageForId("Style corporate");
        StyleEditor editor = ((StyleEditorUI) wp.getPageBean()).getStyleEditor();
        // the runtime's default style has no values; a value set here is saved into the new style
        ExtendedValueList values = editor.getStyleValuesUI().getEvlUI();
        assertEquals(0, values.getGrid().getItems().size());
        values.onAddNewValue(null);
        ExtendedValueListNew newValue = (ExtendedValueListNew) ToolScreens.lastPopup().getPageBean();
        newValue.setNewName("fontsize");
        newValue.setNewValue("13");
        // onNewAction adds fontsize with value 13 to the editor's list; the file changes only when
        // onSaveAction runs.
        newValue.onNewAction(null);
        editor.onSaveAction(null);
        assertTrue(EditorHost.read(styleDir.resolve("style.xml")).contains("<stylevalue name=\"fontsize\" value=\"13\"/>"));

        // ui still holds the name corporate, so this second create finds the style already there.
        ui.onCreateAction(null);
        assertTrue(ToolScreens.statusbar().contains("Style already exists."), ToolScreens.statusbar());
    }
}
