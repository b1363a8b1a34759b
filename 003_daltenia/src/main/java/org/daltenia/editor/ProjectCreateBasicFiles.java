/*
 * Writes starter project files from bundled templates: web.xml and faces-config.xml go under
 * WEB-INF of the web content directory, and Dispatcher.java goes under managedbeans of the Java
 * source directory. The page binds the selection flags through the getters and setters. prepare
 * must run first to supply the ProjectInfo and an optional listener. onCreateAction then writes
 * each of the three selected files, reports each path on the status bar, and refreshes the sources
 * in Eclipse.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Creates the basic files of the project:
 * - web.xml - faces-config.xml - Dispatcher.java
 */
@CCGenClass(expressionBase = "#{t.ProjectCreateBasicFiles}")
public class ProjectCreateBasicFiles extends PageBean implements Serializable {

    //
    // Interface for dispatching
    //
    public static interface IListener {
        /**
         * Called after the selected files are written and before the empty-selection check runs.
         */
        public void reactOnCreated();
    }

    //
    // Initialization data
    //
    private IListener m_listener;
    /**
     * Set by prepare; onCreateAction reads the target directories from it, so prepare must run
     * before the action.
     */
    ProjectInfo m_projectInfo;
    /**
     * All flags start as true, so a page the user leaves untouched creates every file.
     */
    boolean m_selectedDispatcherJava = true;
    boolean m_selectedFacesConfigXml = true;
    boolean m_selectedWebXml = true;
    boolean m_selectedContextXML = true;

    public String getPageName() {
        return "/editor/projectcreatebasicfiles.jsp";
    }

    public String getRootExpressionUsedInPage() {
        return "#{t.ProjectCreateBasicFiles}";
    }

    /**
     * The listener may be null, in which case no callback is made.
     */
    public void prepare(ProjectInfo pi, IListener listener) {

        m_projectInfo = pi;

        m_listener = listener;

    }

    //
    // onCreate
    //
    public void onCreateAction(javax.faces.event.ActionEvent event) {
        // Every failure is caught below and shown as an alert, so the action never throws to the
        // page; this covers template reads, file writes and the empty-selection Error.
        try {
            // Counts the selected files; if it stays at zero, the "No file selected" error is
            // raised.
            int counter = 0;
            //
            // web.xml
            //
            if (m_selectedWebXml) {
                counter++;

                String template = Logic.readTemplateFile("org/daltenia/editor/resources/projecttemplateweb.xml");
                String fileName = m_projectInfo.getWebcontentdirectory() + "/WEB-INF/web.xml";
                // The path is normalized before the directory check, so both the directory
                // creation and the write use the same name.
                fileName = ValueManager.encodeIntoValidFileName(fileName, false);
                // Creates WEB-INF when it is missing, so the write does not fail on a fresh
                // project.
                FileManager.ensureDirectoryForFileExists(fileName);
                FileManager.writeUTF8File(fileName, template, true);

                Statusbar.outputMessage("Created file: " + fileName);

            }
            //
            // faces-config.xml
            //
            if (m_selectedFacesConfigXml) {
                counter++;

                String template = Logic.readTemplateFile("org/daltenia/editor/resources/projecttemplatefaces-config.xml");
                String fileName = m_projectInfo.getWebcontentdirectory() + "/WEB-INF/faces-config.xml";
                fileName = ValueManager.encodeIntoValidFileName(fileName, false);
                FileManager.ensureDirectoryForFileExists(fileName);
                FileManager.writeUTF8File(fileName, template, true);

                Statusbar.outputMessage("Created file: " + fileName);

            }
            //
            // Dispatcher.java
            //
            if (m_selectedDispatcherJava) {
                counter++;

                String template = Logic.readTemplateFile("org/daltenia/editor/resources/projecttemplatedispatcherclass.txt");
                String fileName = m_projectInfo.getJavasourcedirectory() + "/managedbeans/Dispatcher.java";
                fileName = ValueManager.encodeIntoValidFileName(fileName, false);
                FileManager.ensureDirectoryForFileExists(fileName);
                FileManager.writeUTF8File(fileName, template, true);

                Statusbar.outputMessage("Created file: " + fileName);

            }

            // The listener fires even when no flag is set, because the counter is checked only
            // afterwards.
            if (m_listener != null) {
                m_listener.reactOnCreated();
            }

            // Example: all three flags false leaves counter at 0; the catch block then shows "No
            // file selected for creation." and the Eclipse update is skipped.
            if (counter == 0) {
                throw new Error("No file selected for creation.");
            }

            // Reached only when at least one file was written.
            Logic.triggerSrcUpdateInEclipse(m_projectInfo);

            Statusbar.outputSuccess("Files were created.");

        } catch (Throwable t) {
            Statusbar.outputAlert(t.getMessage());
        }

    }

    //
    // Property getters/setters
    //
    public boolean getSelectedDispatcherJava() {
        return m_selectedDispatcherJava;
    }

    public void setSelectedDispatcherJava(boolean value) {
        m_selectedDispatcherJava = value;
    }

    public boolean getSelectedFacesConfigXml() {
        return m_selectedFacesConfigXml;
    }

    public void setSelectedFacesConfigXml(boolean value) {
        m_selectedFacesConfigXml = value;
    }

    public boolean getSelectedWebXml() {
        return m_selectedWebXml;
    }

    public void setSelectedWebXml(boolean value) {
        m_selectedWebXml = value;
    }

    public boolean getSelectedContextXML() {
        return m_selectedContextXML;
    }

    public void setSelectedContextXML(boolean value) {
        m_selectedContextXML = value;
    }

}
