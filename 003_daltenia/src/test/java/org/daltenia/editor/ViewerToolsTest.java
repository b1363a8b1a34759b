/*
 * Checks the editor's viewer tools against a project whose .ccproject names host and port, context
 * root and a runtime temp directory. The log and profiling viewers build their URLs from these
 * settings, showing the log switches the tools page, and the layout editor log opens as a popup.
 * The runtime messages tab of an opened page reads the log file under the runtime temp directory,
 * shows one row per request and opens a detail popup for a row.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ViewerToolsTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    Editor m_editor;

    @AfterEach
    void close()
    {
        // closing the editor's workpage ends the runtime messages' observer
        if (m_editor != null)
            m_editor.getWorkpage().closeForced();
        m_host.close();
    }

    /**
     * Page of the session's newest popup; with none open the index -1 throws.
     */
    static ModelessPopup lastPopup()
    {
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        return popups.get(popups.size() - 1);
    }

    @Test
    @DisplayName("J28 viewer tabs: log and profiling viewer URLs from the project's host and context root, runtime messages read from the log file, editor log")
    void viewers() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Path dir = m_tmp.resolve("projects/shop");
        Path runtimeTemp = m_tmp.resolve("runtime");
        // Three tab-separated lines, req2 first and then two lines of req1; the grid later lists
        // req1 before req2, and req1 only once.
        EditorHost.write(runtimeTemp.resolve("log_devlog/log_1.txt"),
            "20261217_101502000\treq2\tREQUESTPROCESSED\t#{d.ShopUI.onSave}\n"
            + "20261217_101500000\treq1\tREQUESTPROCESSED\t#{d.ShopUI.title}\n"
            + "20261217_101500000\treq1\tREQUESTPROCESSED\t#{d.ShopUI.name}\n");
        Project project = m_host.loadProject("shop", "start.jsp");
        // Written after loading, so onRefreshView is needed for the tools to see the host, context
        // root and temp directory.
        EditorHost.write(dir.resolve(".ccproject"), "<project webcontextroot=\"shop\" webhostport=\"localhost:8080\""
            + " runtimeservlettempdirectory=\"" + runtimeTemp + "\"></project>");
        project.onRefreshView(null);

        LogViewerTool log = (LogViewerTool) m_host.m_tools.getDispatchedBean(LogViewerTool.class);
        assertEquals("http://localhost:8080/shop/faces/eclntjsfserver/includes/logviewerisolated.jsp?ccstyle=defaultrisc&ccnowelcome=true", log.getUrl());
        ProfilingViewerTool profiling = (ProfilingViewerTool) m_host.m_tools.getDispatchedBean(ProfilingViewerTool.class);
        assertEquals("http://localhost:8080/shop/faces/eclntjsfserver/includes/profilingviewerisolated.jsp?ccnowelcome=true", profiling.getUrl());
        project.onShowLog(null);
        WpTools wpTools = (WpTools) m_host.m_tools.getDispatchedBean(WpTools.class);
        assertEquals("/editor/logviewertool.jsp", wpTools.getToolPage());

        project.onShowLayoutEditorLog(null);
        assertEquals("/eclntjsfserver/includes/logviewer.jsp", lastPopup().getPage());

        m_host.m_tools.openPage(ENUMFileMode.WEBCONTENT, "start.jsp");
        m_editor = m_host.m_tools.getCurrentEditor();
        // Index 1 is the runtime messages tab; onToolSwitched is called as the UI would after the
        // index changes.
        m_editor.setToolIndex(1);
        m_editor.onToolSwitched(null);
        List<String> lines = new ArrayList<String>();
        for (RuntimeMessagesUI.GridItem item : m_editor.getRuntimeMessagesUI().getGrid().getItems())
            lines.add(item.getLine().getRequestId() + " " + item.isFirstLineOfRequest());
        // one line per request: the further lines of a processed request are left out
        assertEquals(List.of("req1 true", "req2 true"), lines);
        // Row 1 is req2, so its detail shows the onSave expression.
        m_editor.getRuntimeMessagesUI().getGrid().getItems().get(1).onRowExecute();
        RuntimemessageUI detail = (RuntimemessageUI) lastPopup().getPageBean();
        assertEquals("#{d.ShopUI.onSave}", detail.getLine().getExpression());
    }
}
