/*
 * Drives the editor's bean browser against a real project. Each test writes a faces-config with
 * managed beans and compiles bean sources with the system Java compiler into the project's build
 * classes. It then loads the project through EditorHost and ToolScreens and checks the bean tree,
 * the search popup, positioning and refresh. compile and texts are shared helpers, and DeployTest
 * also uses compile. Each test creates m_host itself, and the AfterEach closes it.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BeanBrowserTest
{
    @TempDir
    Path m_tmp;

    /**
     * Assigned at the start of each test rather than in a BeforeEach; close uses it after every
     * test.
     */
    EditorHost m_host;

    @AfterEach
    void close()
    {
        m_host.close();
    }

    /**
     * Compiles Java sources into a class directory against the editor's class path, as the
     * project's build would; returns the compiler's messages when it fails.
     */
    public static void compile(Path classDirectory, Path... sourceFiles) throws Exception
    {
        // getSystemJavaCompiler gives null on a runtime without a compiler, so these tests need a
        // JDK.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // The test's own class path lets the sources use editor and javax.faces types, as
        // ShopBean's ActionEvent parameter and DeployTest's Hooks do; -d writes the classes into
        // package folders under classDirectory.
        List<String> args = new ArrayList<String>(List.of("-classpath", System.getProperty("java.class.path"), "-d", classDirectory.toString()));
        for (Path sourceFile : sourceFiles)
            args.add(sourceFile.toString());
        Files.createDirectories(classDirectory);
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        // Standard output and error share one buffer, so a non-zero return code shows all the
        // compiler's messages as the assertion text.
        int rc = compiler.run(null, messages, messages, args.toArray(new String[args.size()]));
        assertEquals(0, rc, messages.toString());
    }

    /**
     * Returns the text of each direct child in order; every child must be a FIXGRIDTreeItem, or
     * the cast fails.
     */
    public static List<String> texts(FIXGRIDTreeItem node)
    {
        List<String> result = new ArrayList<String>();
        for (Object child : node.getChildNodes())
            result.add(((FIXGRIDTreeItem) child).getText());
        return result;
    }

    @Test
    @DisplayName("J22 bean browser: the faces config's managed beans with their properties and actions from the project's classes; search a bean")
    void browseAndSearchBeans() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        // writeProject returns the project directory; the faces config below declares shopBean
        // before orderBean, and the root order is checked against this.
        Path dir = m_host.writeProject("shop", "start.jsp");
        EditorHost.write(dir.resolve("webcontent/WEB-INF/faces-config.xml"), "<faces-config>"
            + "<managed-bean><managed-bean-name>shopBean</managed-bean-name><managed-bean-class>com.shop.ShopBean</managed-bean-class></managed-bean>"
            + "<managed-bean><managed-bean-name>orderBean</managed-bean-name><managed-bean-class>com.shop.OrderBean</managed-bean-class></managed-bean>"
            + "</faces-config>");
        Path src = dir.resolve("src/com/shop");
        EditorHost.write(src.resolve("ShopBean.java"), "package com.shop;\n"
            + "public class ShopBean {\n"
            + "    String m_name;\n"
            + "    public String getName() { return m_name; }\n"
            + "    public void setName(String value) { m_name = value; }\n"
            + "    public int getCount() { return 0; }\n"
            + "    public void onSaveAction(javax.faces.event.ActionEvent event) { }\n"
            + "}\n");
        EditorHost.write(src.resolve("OrderBean.java"), "package com.shop;\npublic class OrderBean { }\n");
        // The classes go to webcontentbuild/WEB-INF/classes, the project's build output, which is
        // where the browser reads the bean classes.
        compile(dir.resolve("webcontentbuild/WEB-INF/classes"), src.resolve("ShopBean.java"), src.resolve("OrderBean.java"));

        ToolScreens.loadWrittenProject(m_host, "shop");
        BeanBrowser bb = (BeanBrowser) m_host.m_tools.getDispatchedBean(BeanBrowser.class);
        // The root children keep the faces-config order, not alphabetical order.
        assertEquals(List.of("shopBean", "orderBean"), texts(bb.getBtree().getRootNode()));

        BeanBrowser.BeanNode shopBean = (BeanBrowser.BeanNode) bb.getBtree().getRootNode().getChildNodes().get(0);
        // The row is executed first so that the bean's members are loaded into the node.
        shopBean.onRowExecute();
        List<String> members = texts(shopBean);
        // getName and setName give one property, name; getCount gives count; onSaveAction is the
        // action. containsAll leaves the order and any other members open.
        assertTrue(members.containsAll(List.of("count", "name", "onSaveAction")), members.toString());
        // The position of name in the texts list is its index among the child nodes.
        BeanBrowser.BeanNode name = (BeanBrowser.BeanNode) shopBean.getChildNodes().get(members.indexOf("name"));
        // A property drags as the expression of bean name and property name.
        assertEquals("expression:#{shopBean.name}", name.getDragInfo());
        // The type is the simple name, String and not java.lang.String.
        assertEquals("String", name.getType());

        bb.onSearchBeanAction(null);
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        // The search opens as the newest modeless popup, so the last open popup's page bean is
        // taken.
        ClassSearchUI search = (ClassSearchUI) popups.get(popups.size() - 1).getPageBean();
        search.setSearchText("order");
        search.onSearchTextAction(null);
        // Of the two beans, only orderBean matches the text order, which gives one row.
        assertEquals(1, search.getGrid().getItems().size());
        // Executing the found row selects that bean in the browser's tree.
        search.getGrid().getItems().get(0).onRowExecute();
        assertEquals("orderBean", bb.getBtree().getSelectedItem().getText());
    }

    @Test
    @DisplayName("J22 bean browser: the position finds a bean listed after the dispatcher bean; a refresh rebuilds the class loader before the reload listeners run")
    void positionOnBeanAfterDispatcher() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Path dir = m_host.writeProject("shop", "start.jsp");
        // orderBean is listed second, after d, and both use the class OrderBean.
        EditorHost.write(dir.resolve("webcontent/WEB-INF/faces-config.xml"), "<faces-config>"
            + "<managed-bean><managed-bean-name>d</managed-bean-name><managed-bean-class>com.shop.OrderBean</managed-bean-class></managed-bean>"
            + "<managed-bean><managed-bean-name>orderBean</managed-bean-name><managed-bean-class>com.shop.OrderBean</managed-bean-class></managed-bean>"
            + "</faces-config>");
        Path src = dir.resolve("src/com/shop/OrderBean.java");
        EditorHost.write(src, "package com.shop;\npublic class OrderBean { }\n");
        compile(dir.resolve("webcontentbuild/WEB-INF/classes"), src);
        ToolScreens.loadWrittenProject(m_host, "shop");
        BeanBrowser bb = (BeanBrowser) m_host.m_tools.getDispatchedBean(BeanBrowser.class);
        bb.setPosition("orderBean");
        bb.onPositionAction(null);
        assertEquals("orderBean", bb.getBtree().getSelectedItem().getText());

        // A one-element array lets the lambda store a value, since a local captured by a lambda
        // must be effectively final.
        ClassLoader[] seen = new ClassLoader[1];
        // The listener records the class loader that the tool host reports at the moment the
        // reload listeners run.
        bb.getProjectInfo().addProjectReloadListener((pi, trigger) -> seen[0] = m_host.m_tools.getCurrentProjectClassLoader());
        bb.onRefresh(null);
        // The same instance shows that the refresh built its new class loader before calling the
        // listeners; if the listener had seen the previous loader, assertSame would fail.
        assertSame(bb.getProjectClassLoader(), seen[0]);
    }
}
