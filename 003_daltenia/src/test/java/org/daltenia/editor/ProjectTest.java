/*
 * Writes two projects, opens the project screen and checks that Logic.readProjects lists both by
 * name. It then selects beta through the screen's action and checks the top level of the layout
 * tree. The expected tree holds beta's own main.jsp and the directory sub, which holds detail.jsp.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProjectTest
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
    @DisplayName("J04 select and load a project: the list shows both, the loaded one's layouts stand in the tree")
    void selectAndLoadProject() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        m_host.writeProject("alpha", "pages/start.jsp");
        m_host.writeProject("beta", "main.jsp", "sub/detail.jsp");
        Project project = m_host.openProjectScreen();

        List<String> names = new ArrayList<String>();
        for (ProjectInfo pi : Logic.readProjects())
            names.add(pi.getName());
        // readProjects gives no order the test relies on, so the names are sorted before
        // comparing.
        names.sort(null);
        assertEquals(List.of("alpha", "beta"), names);

        project.setProject("beta");
        project.onProjectAction(null);
        assertEquals("beta", project.getProject());
        List<String> tree = new ArrayList<String>();
        // Only the root's direct children are read, so detail.jsp appears just as its directory
        // sub.
        for (Object item : project.getTree().getRootNode().getChildNodes())
            tree.add(((FIXGRIDTreeItem) item).getText());
        assertTrue(tree.contains("main.jsp"), tree.toString());
        assertTrue(tree.contains("sub"), tree.toString());
    }
}
