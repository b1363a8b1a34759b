/*
 * Exercises the shared FileEditor page bean through the project's actions for editing
 * configuration files. Each action loads a file and its template into the same bean, which the
 * tests fetch from the host's tool dispatcher. onSave checks the content as XML before writing. A
 * successful save writes the file, asks through a YES/NO popup about reloading and closes the
 * editor popup. Invalid or blank content leaves the file as it was and the popup open.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileEditorTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    Project m_project;

    Path m_systemXml;

    @BeforeEach
    void open() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        m_project = m_host.loadProject("alpha");
        // system.xml starts as "<system/>", the content the refusal test expects to find unchanged
        // after each failed save.
        m_systemXml = m_tmp.resolve("projects/alpha/webcontent/eclntjsfserver/config/system.xml");
        EditorHost.write(m_systemXml, "<system/>");
    }

    @AfterEach
    void close()
    {
        m_host.close();
    }

    @Test
    @DisplayName("J09 edit a configuration file: the editor shows file and template, saving writes the edited text")
    void editSystemConfig() throws Exception
    {
        m_project.onEditSystemConfig(null);
        // Later edit actions reuse this same dispatched bean, so fe keeps reflecting whichever
        // file was opened last without being fetched again.
        FileEditor fe = (FileEditor) m_host.m_tools.getDispatchedBean(FileEditor.class);
        assertEquals("<system/>", fe.getContent());
        assertTrue(fe.getcontentTemplate().contains("<system>"), fe.getcontentTemplate());
        fe.setContent("<system><sessionmanagement type=\"COOKIE\"/></system>");
        fe.onSave(null);
        assertEquals("<system><sessionmanagement type=\"COOKIE\"/></system>", EditorHost.read(m_systemXml));
        // After the save the reload question is shown, and the file editor popup is no longer
        // among the open popups.
        assertTrue(ProjectJobs.popup(YESNOPopup.class).getText().contains("reload"));
        assertTrue(DefaultScreens.getSessionAccess().getOpenPopups().stream().noneMatch(p -> "/editor/fileeditor.jsp".equals(p.getPage())));

        m_project.onEditProjectFile(null);
        assertTrue(fe.getContent().contains("webcontextroot=\"alpha\""), fe.getContent());
        assertNotNull(fe.getcontentTemplate());
        m_project.onEditToolConfiguration(null);
        // The tool configuration is read from the host's configuration directory, not from the
        // project.
        assertEquals(m_host.m_configDir + "/config.xml", fe.getFileName());
        assertTrue(fe.getcontentTemplate().contains("<reload"), fe.getcontentTemplate());

        // the project's dispatcher info, page bean component info and control library: each template is valid content
        for (Runnable edit : List.<Runnable>of(() -> m_project.onEditDispatcherInfo(null), () -> m_project.onEditPageBeanComponentInfo(null),
            () -> m_project.onEditControlLibrary(null)))
        {
            // Each file is saved with its own unchanged template and read back through the bean's
            // file name, so each template must pass the XML check on save.
            edit.run();
            fe.setContent(fe.getcontentTemplate());
            fe.onSave(null);
            assertEquals(fe.getcontentTemplate(), EditorHost.read(Path.of(fe.getFileName())));
        }
        // The control library file saved from its template gives its package name as the library's
        // extension info.
        assertEquals("com.yourcompany.controls", Logic.findControlLibraryExtensionInfo(m_project.getProjectInfo()).getPackageName());

        // a file prepared without a template is checked as XML and saved
        fe.prepare(m_systemXml.toString(), null, false, () -> {});
        // This file was prepared with a null template and a no-op callback, and is still checked
        // as XML before writing.
        fe.setContent("<system/>");
        fe.onSave(null);
        assertEquals("<system/>", EditorHost.read(m_systemXml));
    }

    @Test
    @DisplayName("J09 malformed or empty XML is refused with a message and the file stays as it was")
    void malformedXmlRefused() throws Exception
    {
        m_project.onEditSystemConfig(null);
        FileEditor fe = (FileEditor) m_host.m_tools.getDispatchedBean(FileEditor.class);
        // The inputs are an unclosed element and a whitespace-only text; each must fail validation
        // and leave "<system/>" on disk.
        for (String content : new String[] { "<system><riscstarter></system>", "  " })
        {
            fe.setContent(content);
            fe.onSave(null);
            assertTrue(ProjectJobs.statusbar().contains("XML Validation failed"), ProjectJobs.statusbar());
            assertEquals("<system/>", EditorHost.read(m_systemXml));
        }
        // After the refusals the file editor popup is still among the open popups.
        assertFalse(DefaultScreens.getSessionAccess().getOpenPopups().stream().noneMatch(p -> "/editor/fileeditor.jsp".equals(p.getPage())));
    }
}
