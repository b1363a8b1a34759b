/*
 * Tests the code generator that rewrites a managed bean's Java source. The first test registers
 * the bean in faces-config, writes and compiles its source, reaches the generator through the bean
 * browser's generate command, adds a property, an action method and a grid, and checks the
 * rewritten text and that it still compiles; after a refresh the tree lists the new members. The
 * other tests call the generator bean and the source parser directly, covering expansion of a
 * property's class and members of anonymous classes and nested enums.
 */
package org.daltenia.editor.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javax.faces.component.UIComponent;

import org.daltenia.editor.BeanBrowser;
import org.daltenia.editor.BeanBrowserTest;
import org.daltenia.editor.EditorHost;
import org.daltenia.editor.Parser.JavaSourceParser;
import org.daltenia.editor.Parser.ParsedClass;
import org.daltenia.editor.Parser.ParsedMethod;
import org.daltenia.editor.ToolScreens;
import org.daltenia.editor.WpTools;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CodeGeneratorTest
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
    @DisplayName("J23 code generator: the bean's source is parsed, a property, an action method and a grid are added, the rewritten file compiles")
    void generateIntoBeanSource() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Path dir = m_host.writeProject("shop", "start.jsp");
        // Maps the bean name shopUI to com.shop.ShopUI so the bean browser lists it.
        EditorHost.write(dir.resolve("webcontent/WEB-INF/faces-config.xml"), "<faces-config><managed-bean>"
            + "<managed-bean-name>shopUI</managed-bean-name><managed-bean-class>com.shop.ShopUI</managed-bean-class>"
            + "</managed-bean></faces-config>");
        Path source = dir.resolve("src/com/shop/ShopUI.java");
        EditorHost.write(source, "package com.shop;\n\n"
            + "import java.io.Serializable;\n"
            + "import javax.faces.event.ActionEvent;\n"
            + "import org.daltenia.editor.annotations.CCGenClass;\n"
            + "import org.daltenia.jsfserver.elements.impl.*;\n\n"
            + "@CCGenClass(expressionBase = \"#{shopUI}\")\n"
            + "public class ShopUI implements Serializable\n"
            + "{\n"
            + "    String m_title;\n"
            + "    public String getTitle() { return m_title; }\n"
            + "    public void setTitle(String value) { m_title = value; }\n"
            + "    public void onCloseAction(ActionEvent event) { }\n"
            + "}\n");
        // Compiled into the project's build classes before loading; the same compile at the end
        // proves the rewritten source still compiles.
        Path classes = dir.resolve("webcontentbuild/WEB-INF/classes");
        BeanBrowserTest.compile(classes, source);

        ToolScreens.loadWrittenProject(m_host, "shop");
        BeanBrowser bb = (BeanBrowser) m_host.m_tools.getDispatchedBean(BeanBrowser.class);
        ((FIXGRIDTreeItem) bb.getBtree().getRootNode().getChildNodes().get(0)).processTREENDOEAction(new BaseActionEvent(new UIComponent(), "cmdGENERATE"));
        assertEquals(1, ((WpTools) m_host.m_tools.getDispatchedBean(WpTools.class)).getToolValue());
        CodeGeneratorBean cgb = (CodeGeneratorBean) m_host.m_tools.getDispatchedBean(CodeGeneratorBean.class);
        CodeGeneratorBean.MyRow top = (CodeGeneratorBean.MyRow) cgb.getRows().getRootNode();
        assertEquals("class ShopUI", top.getText());
        assertEquals(List.of("title", "onCloseAction"), BeanBrowserTest.texts(top));

        // The class row is selected before each of its popup commands; the new property and method
        // get their names and are confirmed with the OK actions.
        top.onRowSelect();
        top.processTREENDOEAction(new BaseActionEvent(new UIComponent(), "cmdNEWPROPERTY"));
        cgb.getSelectedProperty().setName("customer");
        cgb.onOKNewProperty(null);
        top.onRowSelect();
        top.processTREENDOEAction(new BaseActionEvent(new UIComponent(), "cmdNEWMETHOD"));
        cgb.getSelectedMethod().setName("onOrderAction");
        cgb.onOKNewMethod(null);
        // The grid command comes from the generator's grid popup, not from a row; the name orders
        // yields the item class OrdersItem and the field m_orders.
        cgb.onGridPopupAction(new BaseActionEvent(new UIComponent(), "cmdNEWGRID"));
        cgb.setNewGridName("orders");
        cgb.onOKNewGrid(null);

        String code = EditorHost.read(source);
        assertTrue(code.contains("String m_customer;"), code);
        assertTrue(code.contains("public void onOrderAction(javax.faces.event.ActionEvent event) {}"), code);
        assertTrue(code.contains("public class OrdersItem extends FIXGRIDItem"), code);
        assertTrue(code.contains("FIXGRIDListBinding<OrdersItem> m_orders = new FIXGRIDListBinding<OrdersItem>();"), code);
        BeanBrowserTest.compile(classes, source);

        // After refresh the nested class comes first, then the properties customer, orders and
        // title, then the two action methods.
        cgb.onRefresh(null);
        top = (CodeGeneratorBean.MyRow) cgb.getRows().getRootNode();
        assertEquals(List.of("class OrdersItem", "customer", "orders", "title", "onCloseAction", "onOrderAction"), BeanBrowserTest.texts(top));
    }

    @Test
    @DisplayName("J23 code generator: expanding a property lists its class's properties and action methods by name")
    void expandPropertyClass() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        EditorHost.write(m_tmp.resolve("src/com/shop/OrderUI.java"), "package com.shop;\npublic class OrderUI\n{\n"
            + "    public org.daltenia.jsfserver.defaultscreens.OKPopup getConfirm() { return null; }\n}\n");
        CodeGeneratorBean cgb = new CodeGeneratorBean();
        // The source exists only under src and is not compiled; the test's class loader is passed
        // in.
        cgb.prepare("com.shop.OrderUI", "#{orderUI}", new ProjectInfo(), m_tmp.resolve("src").toString(), getClass().getClassLoader(), "UTF-8");
        CodeGeneratorBean.MyRow confirm = (CodeGeneratorBean.MyRow) cgb.getRows().getRootNode().getChildNodes().get(0);
        // Toggling the confirm row expands its OKPopup type; its members must include the action
        // method onOK.
        confirm.onToggle();
        assertTrue(BeanBrowserTest.texts(confirm).contains("onOK"), BeanBrowserTest.texts(confirm).toString());
    }

    @Test
    @DisplayName("J23 parsing the bean's source: public methods of an anonymous class or of a nested enum are not the bean's")
    void parseSkipsAnonymousClassAndEnum() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        // getName sits in an anonymous Object subclass and getLabel in an enum; only getTitle,
        // declared directly in ShopUI, may be parsed as a method.
        ParsedClass pc = new JavaSourceParser("public class ShopUI\n{\n    Object m_o = new Object() { public String getName() { return null; } };\n"
            + "    public enum Mode { A; public String getLabel() { return null; } }\n    public String getTitle() { return null; }\n}\n").parseJavaCode();
        assertEquals(List.of("getTitle"), pc.getMethods().stream().map(ParsedMethod::getName).toList());
    }
}
