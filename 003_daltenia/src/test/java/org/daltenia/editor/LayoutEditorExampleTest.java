package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.elements.events.BaseActionEventPopupMenuItem;
import org.daltenia.jsfserver.elements.impl.COMBOBOXComponent;
import org.daltenia.jsfserver.elements.impl.POPUPMENUComponent;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The host's part for the layout editor's main path, written out step by step: what the
 * framework does when a user opens a layout, adds a control and saves.
 */
public class LayoutEditorExampleTest
{
    @TempDir
    Path m_tmp;

    @AfterEach
    void close()
    {
        Logic.initConfigDir(null);
        HttpSessionAccess.closeDialogSession();
    }

    @Test
    @DisplayName("J18 save a layout: open it, add a field behind the label, save; source and deploy copy hold the field")
    void openAddSave() throws Exception
    {
        // a project "demo" with one layout, and a config directory that connects it
        Path projectDir = m_tmp.resolve("demo");
        write(projectDir.resolve(".ccproject"), "<project webcontextroot=\"demo\" webhostport=\"localhost:8080\""
            + " webcontentdeploydirectory=\"" + m_tmp.resolve("deploy") + "\"></project>");
        write(projectDir.resolve("webcontent/start.jsp"), "<f:view><h:form><f:subview id=\"startg_sv\"><t:rowbodypane id=\"g_1\">"
            + "<t:row id=\"g_2\"><t:label id=\"g_3\" text=\"Name\"/></t:row></t:rowbodypane></f:subview></h:form></f:view>");
        Path configDir = Files.createDirectories(m_tmp.resolve("config/projects"));
        System.setProperty("daltenia.streamstore.dir", m_tmp.resolve("streamstore").toString());

        // the session of the user's browser, the root dispatcher and the project screen
        HttpSessionAccess.openDialogSession(Files.createDirectories(m_tmp.resolve("servlettemp")).toFile());
        Logic.initConfigDir(configDir.getParent().toString());
        Logic.createProjectConnectFile("demo", projectDir.toString());
        Tools tools = new Tools();
        Project project = (Project) tools.getDispatchedBean(Project.class);
        project.setProjectCombo(new COMBOBOXComponent());
        project.refreshView(false);
        project.setProject("demo");
        project.onProjectAction(null);

        // open the layout: a workpage with its own dispatcher and Editor
        Editor editor = project.openEditor(ENUMFileMode.WEBCONTENT, "start.jsp", false);
        editor.setControlPopup(new POPUPMENUComponent());

        // select the label and choose "Add behind > t:field" in its popup menu
        Editor.ControlNode label = ((Editor.ControlNode) editor.getCtree().getRootNode()).findContainedControlNodeWithId("g_3");
        editor.getCtree().selectItem(label);
        label.onRowSelect();
        label.processTREENDOEAction(new BaseActionEventPopupMenuItem(new UIComponent(), "pm_asidebehind", 20, 20, 0, 0, "t:field", "", "", "0", "0"));

        editor.onSave(null);
        String saved = Files.readString(projectDir.resolve("webcontent/start.jsp"));
        System.out.println(saved);
        assertTrue(saved.contains("<t:row id=\"g_2\">\n<t:label id=\"g_3\" text=\"Name\"/>\n<t:field id=\"g_4\"/>\n</t:row>"), saved);
        assertEquals(saved, Files.readString(m_tmp.resolve("deploy/start.jsp")));
    }

    static void write(Path file, String content) throws Exception
    {
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }
}
