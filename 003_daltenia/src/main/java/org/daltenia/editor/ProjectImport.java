/*
 * Imports an existing project from a root directory that the user picks on the server. The
 * constructor sets the file field up as mandatory. onImportProject passes the chosen directory's
 * absolute path and an optional explicit name to Logic.importProject. It then reports the returned
 * project name on the status bar and to the listener given to prepare.
 */
package org.daltenia.editor;

import java.io.File;
import java.io.Serializable;

import org.daltenia.ccaddons.pbc.CCServerFileField;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.managedbean.DefaultDispatchedPageBean;
import org.daltenia.jsfserver.managedbean.IDispatcher;

public class ProjectImport extends DefaultDispatchedPageBean implements Serializable {

    //
    // Listener
    //
    public static interface IListener {
        public void reactOnSuccess(String projectId);
    }

    // sub objects
    CCServerFileField m_serverFileField = new CCServerFileField();

    // property data
    String m_explicitProjectName = null;

    // listener
    IListener m_listener;

    public ProjectImport(IDispatcher dispatcher) {
        super(dispatcher);

        m_serverFileField.prepare(null, true, null);
        m_serverFileField.setFieldBgpaint("mandatory()");

    }

    public String getPageName() {
        return "/editor/projectimport.jsp";
    }

    public String getRootExpressionUsedInPage() {
        return "#{t.ProjectImport}";
    }

    public void prepare(IListener listener) {
        m_listener = listener;
    }

    public CCServerFileField getServerFileField() {
        return m_serverFileField;
    }

    public String getExplicitProjectName() {
        return m_explicitProjectName;
    }

    public void setExplicitProjectName(String explicitProjectName) {
        m_explicitProjectName = explicitProjectName;
    }

    public void onImportProject(javax.faces.event.ActionEvent ae) {
        File f = m_serverFileField.getSelectedFile();
        // With nothing selected, an alert is shown and the importer is never called.
        if (f == null) {
            Statusbar.outputAlert("Please define the root directory of the project");
            return;
        }
        String projectDirectory = f.getAbsolutePath();
        // A failed import is shown as an alert, and the listener is not notified.
        try {
            String projectName = Logic.importProject(projectDirectory, m_explicitProjectName);
            Statusbar.outputSuccess("Project was succesfully imported. The name of project is: " + projectName + ".");
            if (m_listener != null)
                m_listener.reactOnSuccess(projectName);
        } catch (Throwable t) {
            Statusbar.outputAlert(t.getMessage());
        }
    }
}
