/*
 * Runs the Project screen's generators on a loaded project "alpha": the control-library extension,
 * the workplace function tree and the Ant copy script. Each generator is reached through its
 * Project action and the popup bean it opens, then driven through setters and action methods. A
 * successful run and the refusals are checked through the files written, the generator's protocol
 * and the status bar. A second project "beta" checks the Ant script's copy of the property-files
 * directory.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.daltenia.editor.util.JAXBUtil;
import org.daltenia.workplace.WorkplaceFunctionTreeInfoNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProjectGeneratorsTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    Project m_project;

    Path m_dir;

    @BeforeEach
    void open() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        // loadProject writes the project under projects/alpha in the temporary directory, which
        // m_dir names.
        m_project = m_host.loadProject("alpha");
        m_dir = m_tmp.resolve("projects/alpha");
    }

    @AfterEach
    void close()
    {
        m_host.close();
    }

    CreatecontrollibraryUI openControlLibraryDialog(String prefix, String packageName)
    {
        // Each call opens a fresh dialog popup, so the caller must close the previous one with
        // onExitAction first.
        m_project.onCreateControlLibraryExtension(null);
        CreatecontrollibraryUI ui = ProjectJobs.popup(CreatecontrollibraryUI.class);
        ui.setPrefix(prefix);
        ui.setPackageName(packageName);
        return ui;
    }

    @Test
    @DisplayName("J12 generators: a control library from the template, an empty function tree, the Ant copy script")
    void generate() throws Exception
    {
        CreatecontrollibraryUI library = openControlLibraryDialog("shop", "com.acme.controls");
        library.onCreateAction(null);
        // The protocol lists one "OK - " line per generated file.
        assertTrue(library.getProtocol().contains("OK - com/acme/controls/resources/controlsarrangement.xml"), library.getProtocol());
        assertTrue(EditorHost.read(m_dir.resolve("src/cccontrollibrary.xml")).contains("prefix=\"shop\" packagename=\"com.acme.controls\""));
        assertTrue(EditorHost.read(m_dir.resolve("src/com/acme/controls/YOURCOMPONENTComponent.java")).startsWith("package com.acme.controls;"));
        // Counts occurrences by splitting: "a OK - x OK - y" gives 3 parts, so 2 files. split
        // drops trailing empty strings, so a protocol ending exactly in "OK - " would count one
        // less.
        assertEquals(11, library.getProtocol().split("OK - ").length - 1, library.getProtocol());
        // Once the library exists the project is recognised as having a control-library extension.
        assertTrue(Logic.checkIfProjectHasControlLibraryExtension(m_project.getProjectInfo()));
        library.onExitAction(null);

        m_project.onCreateWorkplaceFunctionTree(null);
        CreateworkpalcefunctiontreeUI tree = ProjectJobs.popup(CreateworkpalcefunctiontreeUI.class);
        // Surrounding spaces are trimmed, so the file is orders.xml.
        tree.setName(" orders ");
        tree.onCreateAction(null);
        Path treeFile = m_dir.resolve("webcontent/eclntjsfserver/config/ccworkplace/functiontrees/orders.xml");
        // The tree file is read back through JAXB; a new tree starts with one item, "Top item".
        WorkplaceFunctionTreeInfoNode root = JAXBUtil.unmarshalSimpleObject(EditorHost.read(treeFile), WorkplaceFunctionTreeInfoNode.class);
        assertEquals("Top item", root.getSubNodes().get(0).getText());
        // A successful creation closes the popup.
        assertNull(ProjectJobs.popup(CreateworkpalcefunctiontreeUI.class));

        m_project.onCreateAntCopyScript(null);
        String ant = ProjectJobs.popup(ConfigCreateAntCopyUI.class).getAntText();
        // Project and deploy directories appear as Ant properties, each ending in "/".
        assertTrue(ant.contains("<property name=\"cc.projectDir\" value=\"" + m_dir + "/\"/>"), ant);
        assertTrue(ant.contains("<property name=\"cc.deployDir\" value=\"" + m_tmp.resolve("deploy/alpha") + "/\"/>"), ant);
        assertTrue(ant.contains("<!-- WEBCONTENT: ${cc.projectDir}webcontent/ -->"), ant);
        assertTrue(ant.contains("<fileset dir=\"${cc.projectDir}webcontent/\">"), ant);
        // No hot-deploy trigger target appears in the script generated for this project.
        assertFalse(ant.contains("TRIGGERHOTDEPLOY"), ant);
    }

    @Test
    @DisplayName("J12 the Ant copy script copies the resources from the property files directory")
    void antCopyResources() throws Exception
    {
        Path dir = m_host.writeProject("beta");
        // Inserts the attribute by replacing "<project " in the written .ccproject; the replace
        // changes every occurrence of that text in the file.
        EditorHost.write(dir.resolve(".ccproject"), EditorHost.read(dir.resolve(".ccproject")).replace("<project ", "<project propertyfilesdirectory=\"${project}/resources\" "));
        ToolScreens.loadWrittenProject(m_host, "beta").onCreateAntCopyScript(null);
        String ant = ProjectJobs.popup(ConfigCreateAntCopyUI.class).getAntText();
        // The resources directory, given as ${project}/resources, is copied into the deploy
        // directory's WEB-INF/classes.
        assertTrue(ant.contains("<!-- RESOURCES: ${cc.projectDir}resources/ -->\n        <copy todir=\"${cc.deployDir}WEB-INF/classes/\">\n            <fileset dir=\"${cc.projectDir}resources/\">"), ant);
    }

    @Test
    @DisplayName("J12 a library needs a simple prefix of 4 characters and a package, files that exist are kept; a function tree needs a new name")
    void generatorsRefused() throws Exception
    {
        // Each case holds a prefix, a package name and the status-bar text expected for it,
        // matched as a substring.
        String[][] cases = { { "abc", "com.acme", "minimum lenght of 4" }, { "ab-cd", "com.acme", "simple characters" },
            { "shop", "com..acme", "separated by" }, { "shop", "", "Package name is not defined" } };
        for (String[] c : cases)
        {
            CreatecontrollibraryUI library = openControlLibraryDialog(c[0], c[1]);
            library.onCreateAction(null);
            assertTrue(ProjectJobs.statusbar().contains(c[2]), ProjectJobs.statusbar());
            // Closing each popup lets the next case open a fresh dialog.
            library.onExitAction(null);
        }
        // No refused case wrote the library descriptor.
        assertFalse(Files.exists(m_dir.resolve("src/cccontrollibrary.xml")));

        EditorHost.write(m_dir.resolve("src/cccontrollibrary.xml"), "<controllibrary prefix=\"mine\" packagename=\"com.acme\"/>");
        CreatecontrollibraryUI library = openControlLibraryDialog("shop", "com.acme");
        library.onCreateAction(null);
        // An existing cccontrollibrary.xml is reported in the protocol and left with its old
        // content.
        assertTrue(library.getProtocol().contains("Problem - cccontrollibrary.xml - File already exists."), library.getProtocol());
        assertEquals("<controllibrary prefix=\"mine\" packagename=\"com.acme\"/>", EditorHost.read(m_dir.resolve("src/cccontrollibrary.xml")));

        Path treeFile = m_dir.resolve("webcontent/eclntjsfserver/config/ccworkplace/functiontrees/orders.xml");
        EditorHost.write(treeFile, "<workplaceFunctionTreeInfoNode/>");
        m_project.onCreateWorkplaceFunctionTree(null);
        CreateworkpalcefunctiontreeUI tree = ProjectJobs.popup(CreateworkpalcefunctiontreeUI.class);
        tree.setName("orders");
        tree.onCreateAction(null);
        // A tree whose file exists is refused, and a blank name is refused after trimming; the
        // existing file keeps its content.
        assertTrue(ProjectJobs.statusbar().contains("This function tree already exists"), ProjectJobs.statusbar());
        tree.setName("  ");
        tree.onCreateAction(null);
        assertTrue(ProjectJobs.statusbar().contains("Please define a name"), ProjectJobs.statusbar());
        assertEquals("<workplaceFunctionTreeInfoNode/>", EditorHost.read(treeFile));
    }
}
