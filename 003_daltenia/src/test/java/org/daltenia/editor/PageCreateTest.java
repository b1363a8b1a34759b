/*
 * Covers creating, finding and deleting layouts in a project named "alpha" written below a
 * temporary directory. The sources are built-in page templates, repository templates from project
 * files or class path resources, the new-directory dialog, the name search, and deletion from the
 * tree. Each test starts from the same project with start.jsp and a faces-config declaring the
 * session dispatcher "d". Results are read back from the files written, the editor opened, the
 * project tree rows and the messages shown. Popups are driven through the last opened popup's page
 * bean.
 */
package org.daltenia.editor;

import static org.daltenia.editor.EditorJobHost.currentEditor;
import static org.daltenia.editor.EditorJobHost.lastPopup;
import static org.daltenia.editor.EditorJobHost.openLayout;
import static org.daltenia.editor.EditorJobHost.tree;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.faces.component.UIComponent;

import org.daltenia.editor.repostool.TemplateEditorUI;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.workplace.IWorkpage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PageCreateTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    Project m_project;

    @BeforeEach
    void open() throws Exception
    {
        // Set before the host is built and undone after each test, so every test sees editor web
        // content below the temporary directory.
        EditorJobHost.useEditorWebContent(m_tmp.resolve("webapp"));
        m_host = new EditorHost(m_tmp);
        m_host.writeProject("alpha", "start.jsp");
        // the project's dispatcher bean, where the dialogs find the packages of page beans
        EditorHost.write(webcontent("WEB-INF/faces-config.xml"), "<faces-config><managed-bean><managed-bean-name>d</managed-bean-name>"
            + "<managed-bean-class>managedbeans.Dispatcher</managed-bean-class><managed-bean-scope>session</managed-bean-scope></managed-bean></faces-config>");
        // Loading comes after the faces-config is written, so the project is read with its
        // dispatcher declared.
        m_project = m_host.loadProject("alpha", "start.jsp");
    }

    @AfterEach
    void close()
    {
        m_host.close();
        EditorJobHost.restoreWebContent();
    }

    Path webcontent(String file)
    {
        // Resolves a path inside alpha's web content directory; the file need not exist.
        return m_tmp.resolve("projects/alpha/webcontent").resolve(file);
    }

    @Test
    @DisplayName("J14 create a layout from a page template: written with ids, opened in the editor, listed in the tree")
    void createFromTemplate() throws Exception
    {
        m_project.onSelectTemplate(null);
        TemplateSelectionUI templates = (TemplateSelectionUI) m_project.getOwningDispatcher().getDispatchedBean(TemplateSelectionUI.class);
        // Selecting image 0 of the template selection chooses the first built-in page template for
        // the next create.
        templates.getShaker().reactOnImageSelect(0);
        m_project.setNewFileName("Customer");
        m_project.onCreateNewPage(null);

        String saved = EditorHost.read(webcontent("Customer.jsp"));
        // The created layout gets fresh ids from g_2 on and is written one tag per line, keeping
        // the template's widths.
        assertTrue(saved.contains("<t:row id=\"g_2\">\n<t:label id=\"g_3\" text=\"Name\" width=\"100\"/>\n<t:field id=\"g_4\" width=\"200\"/>"), saved);
        Editor editor = currentEditor(m_project);
        assertEquals("Customer.jsp", editor.getPage());
        // The tree format lists each control with its children in brackets, here a row body pane
        // holding two rows.
        assertEquals("t:rowbodypane(t:row(t:label t:field) t:row(t:button))", tree(editor, false));
        assertTrue(texts(m_project).contains("Customer.jsp"), texts(m_project).toString());

        // the same name again is refused
        m_project.onCreateNewPage(null);
        // A second create with the same name writes nothing and raises an alert instead.
        assertTrue(EditorJobHost.messages().contains("ALERT: File already exists."), EditorJobHost.messages().toString());
    }

    @Test
    @DisplayName("J14 rules: a page bean component layout needs an upper-case name and, in the web content, the user's yes")
    void pageBeanComponentTemplateRules() throws Exception
    {
        m_project.onSelectTemplate(null);
        TemplateSelectionUI templates = (TemplateSelectionUI) m_project.getOwningDispatcher().getDispatchedBean(TemplateSelectionUI.class);
        // Image 2 is a page bean component template, which asks a yes/no question before writing
        // into the web content.
        templates.getShaker().reactOnImageSelect(2);

        m_project.setNewFileName("orders");
        m_project.onCreateNewPage(null);
        YESNOPopup question = (YESNOPopup) lastPopup().getPageBean();
        question.onYes(null);
        // Even after "yes", a lower-case name is refused and no file is written.
        assertTrue(EditorJobHost.messages().toString().contains("Name of file must start with uppercase character."), EditorJobHost.messages().toString());
        assertFalse(Files.exists(webcontent("orders.jsp")));

        m_project.setNewFileName("Orders");
        m_project.onCreateNewPage(null);
        ((YESNOPopup) lastPopup().getPageBean()).onNo(null);
        // Answering "no" leaves the file unwritten, so the same name can be created again right
        // after.
        assertFalse(Files.exists(webcontent("Orders.jsp")));
        m_project.onCreateNewPage(null);
        ((YESNOPopup) lastPopup().getPageBean()).onYes(null);
        // With the user's yes, the layout is written with a pagebeanroot as its top control.
        assertTrue(EditorHost.read(webcontent("Orders.jsp")).contains("<t:pagebeanroot id=\"g_1\">"));
        assertEquals("t:pagebeanroot(t:row)", tree(currentEditor(m_project), false));
    }

    @Test
    @DisplayName("J14 create a layout from a repository template: the dialog writes layout and bean class and opens the layout")
    void createFromRepositoryTemplate() throws Exception
    {
        Path repositories = m_tmp.resolve("projects/alpha/repositories");
        // Two templates hang below Team > Dialogs. Form's files lie below /form/ and include a
        // bean class; Grid's layout is named with its sub-folder, relative to the root /.
        EditorHost.write(repositories.resolve("team.xml"), "<reposnode text=\"Team\"><reposnode text=\"Dialogs\"><reposnode text=\"Form\">"
            + "<templatefiles root=\"/form/\"><file name=\"Form.jsp\" type=\"WEBCONTENT\"/><file name=\"Form.java\" type=\"SOURCE\"/></templatefiles>"
            + "</reposnode><reposnode text=\"Grid\"><templatefiles root=\"/\"><file name=\"grid/GridUI.jsp\" type=\"WEBCONTENT\"/></templatefiles>"
            + "</reposnode></reposnode></reposnode>");
        EditorHost.write(repositories.resolve("form/Form.jsp"), "<f:view><h:form><f:subview id=\"formg_sv\"><t:rowbodypane id=\"g_1\"><t:row id=\"g_2\">"
            + "<t:field id=\"g_3\" text=\"#{d.Form.name}\"/></t:row></t:rowbodypane></f:subview></h:form></f:view>");
        EditorHost.write(repositories.resolve("form/Form.java"), "package form;\n\npublic class Form\n{\n    public Form()\n    {\n    }\n}\n");

        m_project.onCreateNewPageOpenPopup(null);
        PageCreateOutestUI dialog = (PageCreateOutestUI) lastPopup().getPageBean();
        TemplateEditorUI repository = dialog.getCreateTemplateUI();
        FIXGRIDTreeItem team = repository.getTemplateTree().getRootNode().getChildNodes().get(0);
        assertEquals("Team", team.getText());
        FIXGRIDTreeItem dialogs = team.getChildNodes().get(0);
        dialogs.onRowSelect();
        // Clicking image 0 picks the first template of the selected tree row and fills the layout
        // name from its file name, here "Form".
        repository.getImageSelector().getGrid().getItems().get(0).onItemImageAction(new BaseActionEvent(EditorTest.reference("0"), null));
        assertEquals("Form", repository.getLayoutName());
        repository.setLayoutName("Customer");
        repository.setBeanClassName("Customer");
        repository.setBeanPackageName("com.acme");
        // Generate writes the layout renamed to the bean name and the bean class below its
        // package. The expressions switch from d.Form to d.Customer.
        repository.onGenerateAction(null);
        // a template with its layout in a sub-folder and no bean class: written once below that folder
        EditorHost.write(repositories.resolve("grid/GridUI.jsp"), EditorHost.read(repositories.resolve("form/Form.jsp")));
        repository.getImageSelector().getGrid().getItems().get(0).onItemImageAction(new BaseActionEvent(EditorTest.reference("1"), null));
        repository.setLayoutName("ProductListUI");
        repository.onGenerateAction(null);
        // A layout path with a folder in the template keeps that folder below the web content.
        assertTrue(Files.exists(webcontent("grid/ProductListUI.jsp")), EditorJobHost.messages().toString());
        repository.getImageSelector().getGrid().getItems().get(0).onItemImageAction(new BaseActionEvent(EditorTest.reference("0"), null));
        repository.setLayoutName("Customer");
        // Opening the generated layout puts it in the editor and closes the dialog.
        repository.onOpenAction(null);

        // opened with an immediate save: the template's layout with the bean's name, as the editor writes it
        String layout = EditorHost.read(webcontent("Customer.jsp"));
        assertTrue(layout.contains("<t:row id=\"g_2\">\n<t:field id=\"g_3\" text=\"#{d.Customer.name}\"/>"), layout);
        String bean = EditorHost.read(m_tmp.resolve("projects/alpha/src/com/acme/Customer.java"));
        // The bean class gets the chosen package and its class and constructor names replaced.
        assertTrue(bean.startsWith("package com.acme;\n\npublic class Customer\n{\n    public Customer()"), bean);
        Editor editor = currentEditor(m_project);
        assertEquals("Customer.jsp", editor.getPage());
        assertFalse(lastPopup() != null && lastPopup().getPageBean() == dialog);
    }

    @Test
    @DisplayName("J14 a repository shipped as a class path resource in a sub-folder: its template, picked from the drop-down, is written")
    void createFromResourceRepositoryTemplate() throws Exception
    {
        Path classes = webcontent("WEB-INF/classes");
        // ccrepostools.xml names the repository as a class path resource, so it is read from
        // WEB-INF/classes and not from the project's repositories folder.
        EditorHost.write(classes.resolve("ccrepostools.xml"), "<tools><resource><path>/acme/repos/team.xml</path></resource></tools>");
        EditorHost.write(classes.resolve("acme/repos/team.xml"), "<reposnode text=\"Team\"><reposnode text=\"Form\">"
            + "<templatefiles root=\"/form/\"><file name=\"Form.jsp\" type=\"WEBCONTENT\"/></templatefiles></reposnode></reposnode>");
        EditorHost.write(classes.resolve("acme/repos/form/Form.jsp"), "<f:view><h:form><t:rowbodypane id=\"g_1\"/></h:form></f:view>");
        // The refresh makes the project read the newly written repository declaration.
        m_project.onRefreshView(null);

        m_project.onCreateNewPageOpenPopup(null);
        TemplateEditorUI repository = ((PageCreateOutestUI) lastPopup().getPageBean()).getCreateTemplateUI();
        // no tree row selected yet: the drop-down's key is the template's place in the whole list
        repository.setTemplateId("0");
        repository.onTemplateIdAction(null);
        assertEquals("Form", repository.getLayoutName());
        repository.setLayoutName("Customer");
        repository.setBeanPackageName("com.acme");
        repository.onGenerateAction(null);
        // The template is written even though no tree row was selected, which proves the
        // whole-list key was used.
        assertTrue(Files.exists(webcontent("Customer.jsp")), EditorJobHost.messages().toString());
    }

    @Test
    @DisplayName("J14 a repository template's resource file marked for the package directory is written below the bean's package")
    void repositoryResourceInPackage() throws Exception
    {
        Path repositories = m_tmp.resolve("projects/alpha/repositories");
        // The ${dispatchedPackageDir} placeholder in a RESOURCE file name places that file below
        // the bean package's directory.
        EditorHost.write(repositories.resolve("team.xml"), "<reposnode text=\"Team\"><reposnode text=\"Form\"><templatefiles root=\"/form/\">"
            + "<file name=\"Form.jsp\" type=\"WEBCONTENT\"/><file name=\"${dispatchedPackageDir}form.properties\" type=\"RESOURCE\"/></templatefiles></reposnode></reposnode>");
        EditorHost.write(repositories.resolve("form/Form.jsp"), "<t:row id=\"g_1\"/>");
        EditorHost.write(repositories.resolve("form/${dispatchedPackageDir}form.properties"), "title=Form\n");

        m_project.onCreateNewPageOpenPopup(null);
        TemplateEditorUI repository = ((PageCreateOutestUI) lastPopup().getPageBean()).getCreateTemplateUI();
        repository.getTemplateTree().getRootNode().getChildNodes().get(0).onRowSelect();
        repository.getImageSelector().getGrid().getItems().get(0).onItemImageAction(new BaseActionEvent(EditorTest.reference("0"), null));
        repository.setBeanPackageName("com.acme");
        repository.onGenerateAction(null);
        // Package com.acme turns the placeholder into com/acme/, so the properties file lands at
        // src/com/acme/form.properties with its content unchanged.
        assertEquals("title=Form\n", EditorHost.read(m_tmp.resolve("projects/alpha/src/com/acme/form.properties")));
    }

    @Test
    @DisplayName("J14 the dialog with repository templates offers .jsp for a project of JSP layouts, .xml first and .jsp for one of XML layouts")
    void repositoryLayoutExtensions() throws Exception
    {
        m_project.onCreateNewPageOpenPopup(null);
        TemplateEditorUI repository = ((PageCreateOutestUI) lastPopup().getPageBean()).getCreateTemplateUI();
        // A project of JSP layouts offers only ".jsp", and the choice is disabled.
        assertEquals(".jsp", repository.getLayoutNameExtension());
        assertFalse(repository.getLayoutNameExtensionEnabled());

        Path ccproject = m_tmp.resolve("projects/alpha/.ccproject");
        // The attribute is inserted with the spelling the project file uses; the project is then
        // reloaded so the dialog sees it.
        EditorHost.write(ccproject, EditorHost.read(ccproject).replace("<project ", "<project layoutdefinintionssavedasxml=\"true\" "));
        ToolScreens.loadWrittenProject(m_host, "alpha").onCreateNewPageOpenPopup(null);
        repository = ((PageCreateOutestUI) lastPopup().getPageBean()).getCreateTemplateUI();
        assertEquals(".xml", repository.getLayoutNameExtension());
        // For XML layouts, ".xml" is preselected and two extensions are offered.
        assertEquals(2, repository.getLayoutNameExtensionVVS().size());
    }

    @Test
    @DisplayName("J15 layout files: new directory, search by name, delete an open layout (its editor closes)")
    void layoutFiles() throws Exception
    {
        m_project.onCreateNewDirectory(null);
        DirectoryInputUI directory = (DirectoryInputUI) lastPopup().getPageBean();
        directory.setDirectoy("pages/sub");
        // The directory path may hold several levels; both pages and pages/sub are created.
        directory.onOKAction(null);
        assertTrue(Files.isDirectory(webcontent("pages/sub")));
        assertTrue(texts(m_project).contains("pages"), texts(m_project).toString());

        EditorHost.write(webcontent("pages/sub/Detail.jsp"), EditorHost.read(webcontent("start.jsp")));
        m_project.onOpenJSPSearch(null);
        JSPSearchUI search = (JSPSearchUI) lastPopup().getPageBean();
        search.getSearchUI().setSearchText("deta");
        search.getSearchUI().onSearchTextAction(null);
        // "deta" matches only Detail.jsp; start.jsp does not match.
        assertEquals(1, search.getSearchUI().getGrid().getItems().size());
        search.getSearchUI().getGrid().getItems().get(0).onRowExecute();
        // Executing the search row opens that layout in the editor under its path relative to the
        // web content.
        assertEquals("pages/sub/Detail.jsp", currentEditor(m_project).getPage());

        // delete the open pages/sub/Detail.jsp: file, tree row and editor go
        IWorkpage workpage = m_project.getWorkpageContainer().getCurrentWorkpage();
        // Reading the project again makes the tree show the sub-folder and the file written after
        // the last read.
        m_project.onReadProject(null);
        FIXGRIDTreeItem sub = child(child(m_project.getTree().getRootNode(), "pages"), "sub");
        FIXGRIDTreeItem detail = child(sub, "Detail.jsp");
        m_project.getTree().selectItem(detail);
        m_project.onRemoveSelectedFile(null);
        ((YESNOPopup) lastPopup().getPageBean()).onYes(null);
        assertFalse(Files.exists(webcontent("pages/sub/Detail.jsp")));
        assertFalse(EditorJobHost.texts(sub.getChildNodes()).contains("Detail.jsp"));
        // The editor workpage of the deleted layout is closed as well as the file being removed.
        assertFalse(m_project.getWorkpageContainer().getAllWorkpages().contains(workpage));
    }

    static FIXGRIDTreeItem child(FIXGRIDTreeItem node, String text)
    {
        // Toggling expands the node so its children are present. orElseThrow fails the calling
        // test when no child has that text.
        node.onToggle();
        return node.getChildNodes().stream().filter(c -> text.equals(c.getText())).findFirst().orElseThrow();
    }

    static List<String> texts(Project project)
    {
        // Only the top level of the project tree is listed, so files in sub-folders appear only
        // through their folder's name.
        return EditorJobHost.texts(project.getTree().getRootNode().getChildNodes());
    }
}
