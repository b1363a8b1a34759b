package org.daltenia.editor.editortools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

import org.daltenia.ccaddons.pbc.CCFileWriteProtocol;
import org.daltenia.editor.EditorHost;
import org.daltenia.editor.Project;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.util.valuemgmt.ValueManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CCReposTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    @AfterEach
    void close()
    {
        m_host.close();
    }

    static FIXGRIDTreeItem child(FIXGRIDTreeItem node, String text)
    {
        for (Object child : node.getChildNodes())
            if (text.equals(((FIXGRIDTreeItem) child).getText()))
                return (FIXGRIDTreeItem) child;
        throw new AssertionError("No node " + text + " below " + node.getText());
    }

    static Object lastPopupBean()
    {
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        return popups.get(popups.size() - 1).getPageBean();
    }

    @Test
    @DisplayName("J27 template repository tab: the tree of the project's repository file, a template dropped on a folder creates its files and the write protocol")
    void dropTemplateOnFolder() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Path dir = m_tmp.resolve("projects/shop");
        EditorHost.write(dir.resolve("webcontent/WEB-INF/faces-config.xml"),
            "<faces-config><managed-bean><managed-bean-name>d</managed-bean-name><managed-bean-class>com.shop.Dispatcher</managed-bean-class></managed-bean></faces-config>");
        EditorHost.write(dir.resolve("repositories/shop.xml"), "<reposnode text=\"Shop templates\">"
            + "<reposnode text=\"Pages\"><reposnode text=\"Order page\"><templatefiles root=\"/orderpage/\">"
            + "<file name=\"order.jsp\" type=\"WEBCONTENT\"/><file name=\"order_texts.properties\" type=\"RESOURCE\"/>"
            + "</templatefiles></reposnode></reposnode></reposnode>");
        EditorHost.write(dir.resolve("repositories/orderpage/order.jsp"), "<t:label text=\"${ccparam.projectName}: ${ccparam.relativeDirectory}\"/>");
        EditorHost.write(dir.resolve("repositories/orderpage/order_texts.properties"), "title=Orders");
        EditorHost.write(dir.resolve("webcontentbuild/WEB-INF/classes/ccrepostools.xml"),
            "<tools><tool><name>Repository admin</name><page>ccrepos/admin.jsp</page></tool></tools>");
        Project project = m_host.loadProject("shop", "start.jsp", "pages/list.jsp");

        CCReposUI ui = (CCReposUI) m_host.m_tools.getDispatchedBean(CCReposUI.class);
        assertEquals("Shop templates", ui.getRepositoryVVS().getValidValues().next().getText());
        ui.setRepository(0);
        ui.onRepositoryAction(null);
        FIXGRIDTreeItem pages = child(ui.getTree().getRootNode(), "Pages");
        pages.toggleNode();
        CCReposUI.TreeNode orderPage = (CCReposUI.TreeNode) child(pages, "Order page");
        assertEquals(2, orderPage.getStatusInt());

        ui.getTools().get(0).onMenuItemAction(null);
        assertEquals("http://localhost:8080/shop/ccrepos/admin.jsp?ccprojectdirectory=" + dir + "/", ((CCToolWrapperUI) lastPopupBean()).getUrl());

        // the tree's drag, dropped on the project's folder "pages" of a deployed application
        project.onCopyProject(null);
        String dragInfo = "cceditor_repostemplatefiles:" + ValueManager.decodeComplexValue(orderPage.getDragSend()).get("cceditor_repostemplatefiles");
        child(project.getTree().getRootNode(), "pages").processTREENDOEAction(new BaseActionEventDrop(new UIComponent(), null, dragInfo, 50, 50, 0, 0, 0, 0));
        assertEquals("<t:label text=\"shop: pages/\"/>", EditorHost.read(dir.resolve("webcontent/pages/order.jsp")));
        assertEquals("<t:label text=\"shop: pages/\"/>", EditorHost.read(m_tmp.resolve("deploy/shop/pages/order.jsp")));
        assertEquals("title=Orders", EditorHost.read(dir.resolve("src/pages/order_texts.properties")));
        List<String> protocol = new ArrayList<String>();
        for (CCFileWriteProtocol.GridItem item : ((CCFileWriteProtocol) lastPopupBean()).getGrid().getItems())
            protocol.add(item.getFileName() + " " + item.getSuccess());
        assertEquals(2, protocol.size(), protocol.toString());
        assertTrue(protocol.get(0).endsWith("order.jsp true"), protocol.toString());
        assertTrue(child(project.getTree().getRootNode(), "pages").getChildNodes().size() == 2);
    }
}
