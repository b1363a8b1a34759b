/*
 * Drives the layout editor's tools against a temporary project whose Start.jsp holds two rows,
 * each a label and a field bound to #{d.StartUI...}. The tools covered are control search, direct
 * XML editing with undo, expression management, conversion of texts to literals and creation of a
 * page bean class. Each test starts from the layout written and opened in open() and inspects the
 * editor's tree, popups and messages through the EditorJobHost helpers. It then reads back from
 * disk the files the tools wrote. close() releases the host and restores the web content location
 * that open() redirected.
 */
package org.daltenia.editor;

import static org.daltenia.editor.EditorJobHost.at;
import static org.daltenia.editor.EditorJobHost.lastPopup;
import static org.daltenia.editor.EditorJobHost.node;
import static org.daltenia.editor.EditorJobHost.openLayout;
import static org.daltenia.editor.EditorJobHost.tree;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.elements.events.BaseActionEventFlush;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EditorToolsTest
{
    /**
     * JUnit injects a fresh directory for each test; the host, project files and redirected web
     * content all live below it.
     */
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    Project m_project;

    Editor m_editor;

    @BeforeEach
    void open() throws Exception
    {
        // The web content is redirected before the host is created; restoreWebContent in close()
        // undoes it, and since @AfterEach also runs after a failed test the setting does not reach
        // the next test.
        EditorJobHost.useEditorWebContent(m_tmp.resolve("webapp"));
        m_host = new EditorHost(m_tmp);
        m_host.writeProject("alpha");
        // The tests find nodes by these ids: labels g_3 ("First name") and g_6 ("City"), and the
        // fields g_4 and g_7 bound to firstName and city.
        EditorHost.write(webcontent("Start.jsp"), "<f:view><h:form><f:subview id=\"Startg_sv\"><t:rowbodypane id=\"g_1\"><t:row id=\"g_2\">"
            + "<t:label id=\"g_3\" text=\"First name\"/><t:field id=\"g_4\" text=\"#{d.StartUI.firstName}\"/></t:row><t:row id=\"g_5\">"
            + "<t:label id=\"g_6\" text=\"City\"/><t:field id=\"g_7\" text=\"#{d.StartUI.city}\"/></t:row></t:rowbodypane></f:subview></h:form></f:view>");
        // the project's dispatcher bean and its resource bundle for literals
        EditorHost.write(webcontent("WEB-INF/faces-config.xml"), "<faces-config><managed-bean><managed-bean-name>d</managed-bean-name>"
            + "<managed-bean-class>org.daltenia.eclnteditor_springboot.managedbeans.Dispatcher</managed-bean-class>"
            + "<managed-bean-scope>session</managed-bean-scope></managed-bean></faces-config>");
        // The literals resource ties package com.acme.resources to #{rr.literals}; the literals
        // test expects its properties file under src/com/acme/resources and expressions built on
        // #{rr.literals}.
        EditorHost.write(webcontent("eclntjsfserver/config/resources.xml"),
            "<resources><resource name=\"literals\" package=\"com.acme.resources\" expression=\"#{rr.literals}\"/></resources>");
        m_project = m_host.loadProject("alpha");
        m_editor = openLayout(m_project, "Start.jsp");
    }

    @AfterEach
    void close()
    {
        m_host.close();
        EditorJobHost.restoreWebContent();
    }

    /**
     * Resolves a file inside project alpha's webcontent directory, where Start.jsp and the
     * configuration files are written and read.
     */
    Path webcontent(String file)
    {
        return m_tmp.resolve("projects/alpha/webcontent").resolve(file);
    }

    @Test
    @DisplayName("J20 editor tools: search controls, edit the XML (malformed refused), manage expressions")
    void searchEditXmlAndExpressions() throws Exception
    {
        // "city" matches the label text "City" and the field expression ending in .city, so label
        // g_6 gets selected and field g_7 is highlighted, while the unmatched label g_3 keeps no
        // background.
        m_editor.setControlSearchText("city");
        m_editor.onControlSearchTextAction(new BaseActionEventFlush(new UIComponent()));
        assertSame(node(m_editor, "g_6"), m_editor.getCtree().getSelectedItem());
        assertEquals("#C0C0FF50", node(m_editor, "g_7").getBackground());
        assertEquals(null, node(m_editor, "g_3").getBackground());

        // The XML editor shows only the layout below the subview, which is why its text starts
        // with the rowbodypane g_1.
        m_editor.onEditXMLAction(null);
        JSPTextEditorUI xmlEditor = (JSPTextEditorUI) lastPopup().getPageBean();
        assertTrue(xmlEditor.getText().startsWith("<t:rowbodypane id=\"g_1\">"), xmlEditor.getText());
        // Unclosed tags are refused with an error message, and the same popup bean stays open so
        // the text can be corrected.
        xmlEditor.setText("<t:rowbodypane id=\"g_1\"><t:row id=\"g_2\">");
        xmlEditor.onTakeOverAction(null);
        assertTrue(EditorJobHost.messages().contains("ERROR: Problem occurred: XML is not valid, please check."), EditorJobHost.messages().toString());
        assertSame(xmlEditor, lastPopup().getPageBean());
        // A well-formed text replaces the layout, giving the tree rowbodypane(row(button)), and
        // marks the content as changed.
        xmlEditor.setText("<t:rowbodypane id=\"g_1\"><t:row id=\"g_2\"><t:button id=\"g_3\" text=\"OK\"/></t:row></t:rowbodypane>");
        xmlEditor.onTakeOverAction(null);
        assertEquals("t:rowbodypane(t:row(t:button))", tree(m_editor, false));
        assertTrue(m_editor.getContentChanged());

        // Undo opens the back infos; executing the entry at index 1, "Before starting direct XML
        // editing", restores the two label and field rows.
        m_editor.onUndo(null);
        Editor.BackInfo before = m_editor.getBackInfos().getItems().get(1);
        assertEquals("Before starting direct XML editing", before.getText());
        m_editor.getBackInfos().selectItem(before);
        before.onRowExecute();

        // The manager lists the 2 field expressions and proposes their common base #{d.StartUI};
        // applying #{d.CustomerUI} rewrites both, checked by position because undo left the
        // controls with preview ids.
        m_editor.onManageExpressionsAction(null);
        ExpressionManagerUI expressions = (ExpressionManagerUI) lastPopup().getPageBean();
        assertEquals(2, expressions.getGrid().getItems().size());
        assertEquals("#{d.StartUI}", expressions.getExpressionToBeUsed());
        expressions.setExpressionToBeUsed("#{d.CustomerUI}");
        expressions.onApplyAction(null);
        // (the preview after the undo has given the controls preview ids)
        assertEquals("#{d.CustomerUI.firstName}", at(m_editor, 0, 0, 1).getAttributeValue("text").getValue());
        assertEquals("#{d.CustomerUI.city}", at(m_editor, 0, 1, 1).getAttributeValue("text").getValue());
    }

    @Test
    @DisplayName("J20 texts to literals (saved layout only): properties file written, texts replaced by expressions; page bean class from the template")
    void literalsAndBeanClass() throws Exception
    {
        // The changed label text leaves the layout unsaved, so conversion is refused with an alert
        // until onSave has run.
        node(m_editor, "g_3").getAttributeValue("text").setValue("Given name");
        m_editor.onConvertTextsAction(null);
        assertTrue(EditorJobHost.messages().contains("ALERT: Layout is not saved. Please save the layout before starting this function."));
        m_editor.onSave(null);

        m_editor.onConvertTextsAction(null);
        ConvertTextsToLiteralsUI literals = (ConvertTextsToLiteralsUI) lastPopup().getPageBean();
        // The root expression comes from the resources.xml entry written in open().
        assertEquals("#{rr.literals}", literals.getRootExpressionForLiterals());
        assertEquals(2, literals.getGrid().getItems().size());
        // The id is the prefix "lbl" plus the words of the text, capitalised and joined: "Given
        // name" gives lblGivenName and "City" gives lblCity.
        assertEquals("lblGivenName", literals.getGrid().getItems().get(0).getLiteralId());
        literals.onSaveAction(null);
        String properties = EditorHost.read(m_tmp.resolve("projects/alpha/src/com/acme/resources/literals.properties"));
        assertTrue(properties.contains("lblGivenName=Given name"), properties);
        assertTrue(properties.contains("lblCity=City"), properties);
        String saved = EditorHost.read(webcontent("Start.jsp"));
        // In the saved JSP the text becomes an expression indexing #{rr.literals} by the id, with
        // the quotes written as &apos;.
        assertTrue(saved.contains("<t:label id=\"g_3\" text=\"#{rr.literals[&apos;lblGivenName&apos;]}\"/>"), saved);

        // The class name StartUI is proposed from the layout's expression base #{d.StartUI}; only
        // the package is set before creating.
        m_editor.onCreateJavaClassAction(null);
        CreateBean createBean = (CreateBean) m_project.getOwningDispatcher().getDispatchedBean(CreateBean.class);
        assertEquals("StartUI", createBean.getBeanClassName());
        createBean.setBeanPackageName("com.acme");
        createBean.onCreate(null);
        String bean = EditorHost.read(m_tmp.resolve("projects/alpha/src/com/acme/StartUI.java"));
        assertTrue(bean.startsWith("package com.acme;\n"), bean);
        assertTrue(bean.contains("@CCGenClass (expressionBase=\"#{d.StartUI}\")\n\npublic class StartUI\n"), bean);
        assertTrue(bean.contains("getPageName() { return \"/Start.jsp\"; }"), bean);
        saved = EditorHost.read(webcontent("Start.jsp"));
        // Creating the class also inserts a beanprocessing component bound to #{d.StartUI} before
        // the rowbodypane, which takes id g_1 and moves the rowbodypane to g_2.
        assertTrue(saved.contains("<t:beanprocessing id=\"g_1\" beanbinding=\"#{d.StartUI}\"/>\n<t:rowbodypane id=\"g_2\">"), saved);
    }

    @Test
    @DisplayName("J20 texts to literals: a text of punctuation only is offered with the bare prefix as literal id")
    void literalOfPunctuationOnly() throws Exception
    {
        // A text of punctuation only contributes no words, so the second label's literal id (grid
        // item 1) is the bare prefix "lbl".
        node(m_editor, "g_6").getAttributeValue("text").setValue("...");
        m_editor.onSave(null);
        m_editor.onConvertTextsAction(null);
        ConvertTextsToLiteralsUI literals = (ConvertTextsToLiteralsUI) lastPopup().getPageBean();
        assertEquals("lbl", literals.getGrid().getItems().get(1).getLiteralId());
    }
}
