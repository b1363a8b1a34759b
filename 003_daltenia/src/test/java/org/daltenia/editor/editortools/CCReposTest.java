/*
 * Tests the template repository tab. One helper writes project shop with a repository tree Shop
 * templates > Pages > Order page, the template's two files, a faces-config and a tool list, loads
 * it and returns the Order page node with Pages opened. Another drops that node onto a project
 * folder and turns the write protocol popup into "file success" strings. The tests check the tool
 * URL, created and deployed files with parameters replaced, the tree update, and that a second
 * drop keeps existing files.
 */
package org.daltenia.editor.editortools;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

    /**
     * Searches one level only, by exact text; no match fails the test.
     */
    static FIXGRIDTreeItem child(FIXGRIDTreeItem node, String text)
    {
        for (Object child : node.getChildNodes())
            if (text.equals(((FIXGRIDTreeItem) child).getText()))
                return (FIXGRIDTreeItem) child;
        throw new AssertionError("No node " + text + " below " + node.getText());
    }

    /**
     * The drop's protocol and the tool's wrapper are both read as the newest popup's page bean.
     */
    static Object lastPopupBean()
    {
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        return popups.get(popups.size() - 1).getPageBean();
    }

    /**
     * Set by showOrderPageTemplate; drop uses m_project, so that helper must run first.
     */
    Path m_dir;

    Project m_project;

    /**
     * Project "shop" with a repository file holding the template "Order page" (a layout and a
     * properties file) and a repository tool; the tab shows the repository, "Pages" opened.
     */
    CCReposUI.TreeNode showOrderPageTemplate() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        m_dir = m_tmp.resolve("projects/shop");
        EditorHost.write(m_dir.resolve("webcontent/WEB-INF/faces-config.xml"),
            "<faces-config><managed-bean><managed-bean-name>d</managed-bean-name><managed-bean-class>com.shop.Dispatcher</managed-bean-class></managed-bean></faces-config>");
        // The template's root /orderpage/ matches the folder under repositories written below; the
        // drop test finds the WEBCONTENT file under webcontent and the RESOURCE file under src.
        EditorHost.write(m_dir.resolve("repositories/shop.xml"), "<reposnode text=\"Shop templates\">"
            + "<reposnode text=\"Pages\"><reposnode text=\"Order page\"><templatefiles root=\"/orderpage/\">"
            + "<file name=\"order.jsp\" type=\"WEBCONTENT\"/><file name=\"order_texts.properties\" type=\"RESOURCE\"/>"
            + "</templatefiles></reposnode></reposnode></reposnode>");
        // Placeholders are replaced on drop: dropped on pages, the label becomes "shop: pages/".
        EditorHost.write(m_dir.resolve("repositories/orderpage/order.jsp"), "<t:label text=\"${ccparam.projectName}: ${ccparam.relativeDirectory}\"/>");
        EditorHost.write(m_dir.resolve("repositories/orderpage/order_texts.properties"), "title=Orders");
        EditorHost.write(m_dir.resolve("webcontentbuild/WEB-INF/classes/ccrepostools.xml"),
            "<tools><tool><name>Repository admin</name><page>ccrepos/admin.jsp</page></tool></tools>");
        // pages/list.jsp gives the project tree the folder pages to drop on.
        m_project = m_host.loadProject("shop", "start.jsp", "pages/list.jsp");

        CCReposUI ui = (CCReposUI) m_host.m_tools.getDispatchedBean(CCReposUI.class);
        assertEquals("Shop templates", ui.getRepositoryVVS().getValidValues().next().getText());
        // Choosing repository 0 and confirming builds the tree; Pages must be toggled open before
        // its children can be found.
        ui.setRepository(0);
        ui.onRepositoryAction(null);
        FIXGRIDTreeItem pages = child(ui.getTree().getRootNode(), "Pages");
        pages.toggleNode();
        return (CCReposUI.TreeNode) child(pages, "Order page");
    }

    /**
     * The tree node's drag dropped on a folder of the project tree; returns the write protocol
     * shown then, one "file success" a line.
     */
    List<String> drop(CCReposUI.TreeNode template, String folder)
    {
        // The drag value is decoded, and its entry under cceditor_repostemplatefiles is prefixed
        // with that key again to form the drop's drag info.
        String dragInfo = "cceditor_repostemplatefiles:" + ValueManager.decodeComplexValue(template.getDragSend()).get("cceditor_repostemplatefiles");
        child(m_project.getTree().getRootNode(), folder).processTREENDOEAction(new BaseActionEventDrop(new UIComponent(), null, dragInfo, 50, 50, 0, 0, 0, 0));
        List<String> protocol = new ArrayList<String>();
        for (CCFileWriteProtocol.GridItem item : ((CCFileWriteProtocol) lastPopupBean()).getGrid().getItems())
            protocol.add(item.getFileName().substring(item.getFileName().lastIndexOf('/') + 1) + " " + item.getSuccess());
        return protocol;
    }

    @Test
    @DisplayName("J27 template repository tab: the tree of the project's repository file, a template dropped on a folder creates its files and the write protocol")
    void dropTemplateOnFolder() throws Exception
    {
        CCReposUI.TreeNode orderPage = showOrderPageTemplate();
        assertEquals(2, orderPage.getStatusInt());
        CCReposUI ui = (CCReposUI) m_host.m_tools.getDispatchedBean(CCReposUI.class);
        // The wrapper's URL joins host, context root, the tool's page and the project directory
        // with a trailing slash as ccprojectdirectory.
        ui.getTools().get(0).onMenuItemAction(null);
        assertEquals("http://localhost:8080/shop/ccrepos/admin.jsp?ccprojectdirectory=" + m_dir + "/", ((CCToolWrapperUI) lastPopupBean()).getUrl());

        // dropped on the folder "pages" of a deployed application
        m_project.onCopyProject(null);
        assertEquals(List.of("order.jsp true", "order_texts.properties true"), drop(orderPage, "pages"));
        assertEquals("<t:label text=\"shop: pages/\"/>", EditorHost.read(m_dir.resolve("webcontent/pages/order.jsp")));
        assertEquals("<t:label text=\"shop: pages/\"/>", EditorHost.read(m_tmp.resolve("deploy/shop/pages/order.jsp")));
        assertEquals("title=Orders", EditorHost.read(m_dir.resolve("src/pages/order_texts.properties")));
        assertEquals(2, child(m_project.getTree().getRootNode(), "pages").getChildNodes().size());
    }

    @Test
    @DisplayName("J27 a template dropped again keeps the existing files and lists them as problems")
    void dropKeepsExistingFiles() throws Exception
    {
        CCReposUI.TreeNode orderPage = showOrderPageTemplate();
        // After the first drop, order.jsp is changed by hand; the second drop reports false for
        // both files and leaves that content in place.
        drop(orderPage, "pages");
        EditorHost.write(m_dir.resolve("webcontent/pages/order.jsp"), "<t:label text=\"mine\"/>");
        assertEquals(List.of("order.jsp false", "order_texts.properties false"), drop(orderPage, "pages"));
        assertEquals("<t:label text=\"mine\"/>", EditorHost.read(m_dir.resolve("webcontent/pages/order.jsp")));
    }
}
