/*
 * Covers a project's workplace function tree tools and its refactoring tool. Creating a tree opens
 * a workpage "Functions/<name>/shop" whose page bean is the tree editor. The edits are saved as
 * XML under eclntjsfserver/config/ccworkplace/functiontrees, and a fresh editor reads them back
 * with prepare. The refactoring tool searches the project's files for a text and replaces it in
 * place; the second test checks that a replace keeps the bytes of an ISO-8859-1 file. The last
 * test writes faces-config and dispatcher sources so the editor can offer page bean ids for a
 * node.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.daltenia.ccaddons.pbc.CCWorkplaceFileTreeEditor;
import org.daltenia.ccaddons.pbc.refactor.CCRefactorTool;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.workplace.WorkpageByPageBean;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FunctionTreeTest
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
    @DisplayName("J33 workplace function tree: created from the Project, opened in its editor, a node renamed and one added, saved; the refactoring tool replaces a text in the project's directories")
    void functionTreeAndRefactoring() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Project project = m_host.loadProject("shop", "start.jsp");
        Path webcontent = m_tmp.resolve("projects/shop/webcontent");

        project.onCreateWorkplaceFunctionTree(null);
        CreateworkpalcefunctiontreeUI create = ToolScreens.lastPopupBean(CreateworkpalcefunctiontreeUI.class);
        // The name is trimmed, so " main " yields the workpage id Functions/main/shop and the file
        // main.xml.
        create.setName(" main ");
        create.onCreateAction(null);
        WorkpageByPageBean wp = (WorkpageByPageBean) project.getWorkpageContainer().getWorkpageForId("Functions/main/shop");
        CCWorkplaceFileTreeEditor editor = (CCWorkplaceFileTreeEditor) wp.getPageBean();
        CCWorkplaceFileTreeEditor.TreeNode top = (CCWorkplaceFileTreeEditor.TreeNode) editor.getTree().getRootNode().getChildNodes().get(0);
        assertEquals("Top item", top.getText());
        // Selecting the node first makes setNodeText rename it; onNewNodeAction then adds "New
        // item" as its child, as the reloaded tree shows.
        top.onRowSelect();
        editor.setNodeText("Orders");
        editor.onNewNodeAction(null);
        editor.onSaveAction(null);

        String xml = EditorHost.read(webcontent.resolve("eclntjsfserver/config/ccworkplace/functiontrees/main.xml"));
        assertTrue(xml.contains("<text>Orders</text>") && xml.contains("<text>New item</text>"), xml);
        // The project's existing function trees are listed as one content node per tree, whose
        // reference attribute is the tree name.
        List<Object> menu = new ArrayList<Object>();
        for (ROWDYNAMICCONTENTBinding.ComponentNode node : project.getExistingFunctionTreesContent().getContentNodes())
            menu.add(node.getAttributes().get("reference"));
        assertEquals(List.of("main"), menu);
        // opened again, the editor shows the saved tree
        CCWorkplaceFileTreeEditor again = new CCWorkplaceFileTreeEditor();
        again.prepare(editor.getFileName(), null);
        FIXGRIDTreeItem orders = (FIXGRIDTreeItem) again.getTree().getRootNode().getChildNodes().get(0);
        assertEquals("Orders", orders.getText());
        assertEquals("New item", ((FIXGRIDTreeItem) orders.getChildNodes().get(0)).getText());

        // The Java source is the only file containing the search text, so the search lists 1 item
        // and the replace reports 1 file.
        EditorHost.write(m_tmp.resolve("projects/shop/src/shop/OrderUI.java"), "class OrderUI { String page = \"/start.jsp\"; }");
        project.onRefactor(null);
        CCRefactorTool refactor = ToolScreens.lastPopupBean(CCRefactorTool.class);
        refactor.setSearchText("start.jsp");
        refactor.onSearchAction(null);
        assertEquals(1, refactor.getGrid().getItems().size());
        refactor.setReplaceText("begin.jsp");
        refactor.onReplaceAction(null);
        assertEquals("class OrderUI { String page = \"/begin.jsp\"; }", EditorHost.read(m_tmp.resolve("projects/shop/src/shop/OrderUI.java")));
        assertTrue(ToolScreens.statusbar().contains("Text was replaced in 1 file(s)."), ToolScreens.statusbar());
    }

    @Test
    @DisplayName("J33 refactoring tool: a replace in an ISO-8859-1 file keeps its other characters")
    void refactorLatin1File() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Project project = m_host.loadProject("shop", "start.jsp");
        Path file = m_tmp.resolve("projects/shop/src/shop/texts.properties");
        Files.createDirectories(file.getParent());
        // The umlauts are written as ISO-8859-1 bytes; after the replace the file is read with the
        // same charset and they must come back unchanged around the replaced text.
        Files.write(file, "title=Gr\u00fc\u00dfe /start.jsp".getBytes(StandardCharsets.ISO_8859_1));
        project.onRefactor(null);
        CCRefactorTool refactor = ToolScreens.lastPopupBean(CCRefactorTool.class);
        refactor.setSearchText("start.jsp");
        refactor.onSearchAction(null);
        refactor.setReplaceText("begin.jsp");
        refactor.onReplaceAction(null);
        assertEquals("title=Gr\u00fc\u00dfe /begin.jsp", Files.readString(file, StandardCharsets.ISO_8859_1));
    }

    @Test
    @DisplayName("J33 function tree node: its page bean is picked from the project's page bean ids (the editor's resolver, registered by its cctool.xml) and saved with the node")
    void functionTreeNodePageBean() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Project project = m_host.loadProject("shop", "start.jsp");
        Path dir = m_tmp.resolve("projects/shop");
        // Dispatcher d is shop.Dispatcher, and src/shop holds it and OrderUI; the editor offers
        // OrderUI as the only page bean id.
        EditorHost.write(dir.resolve("webcontent/WEB-INF/faces-config.xml"),
            "<faces-config><managed-bean><managed-bean-name>d</managed-bean-name><managed-bean-class>shop.Dispatcher</managed-bean-class></managed-bean></faces-config>");
        EditorHost.write(dir.resolve("src/shop/Dispatcher.java"), "class Dispatcher {}");
        EditorHost.write(dir.resolve("src/shop/OrderUI.java"), "class OrderUI {}");

        project.onCreateWorkplaceFunctionTree(null);
        CreateworkpalcefunctiontreeUI create = ToolScreens.lastPopupBean(CreateworkpalcefunctiontreeUI.class);
        create.setName("main");
        create.onCreateAction(null);
        CCWorkplaceFileTreeEditor editor = (CCWorkplaceFileTreeEditor) ((WorkpageByPageBean) project.getWorkpageContainer().getWorkpageForId("Functions/main/shop")).getPageBean();
        ((CCWorkplaceFileTreeEditor.TreeNode) editor.getTree().getRootNode().getChildNodes().get(0)).onRowSelect();
        Iterator<ValidValuesBinding.ValidValue> ids = editor.getPageBeanNameVvb().getValidValues();
        String id = ids.next().getValue();
        assertEquals("OrderUI", id);
        assertFalse(ids.hasNext());
        editor.setNodePageBeanName(id);
        editor.onSaveAction(null);

        // The node's page bean name is saved with the tree, so a freshly prepared editor shows
        // OrderUI once the node is selected.
        CCWorkplaceFileTreeEditor again = new CCWorkplaceFileTreeEditor();
        again.prepare(editor.getFileName(), null);
        ((CCWorkplaceFileTreeEditor.TreeNode) again.getTree().getRootNode().getChildNodes().get(0)).onRowSelect();
        assertEquals("OrderUI", again.getNodePageBeanName());
        // a broken ccdispatcherinfo.xml does not hide the packages of the dispatcher's dispatcherinfo.xml
        EditorHost.write(dir.resolve("src/ccdispatcherinfo.xml"), "<dispatcherinfo>");
        EditorHost.write(dir.resolve("src/shop/dispatcherinfo.xml"), "<dispatcherinfo><managedpackage name=\"shop.lists\"/></dispatcherinfo>");
        EditorHost.write(dir.resolve("src/shop/lists/ListUI.java"), "class ListUI {}");
        assertEquals(2, editor.getPageBeanNameVvb().size());
    }
}
