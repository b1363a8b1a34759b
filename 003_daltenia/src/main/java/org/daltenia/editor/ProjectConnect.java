/*
 * Form for registering an existing project directory under a new project name. The page fills in
 * the name and directory through the setters. onConnect checks that both are set, then encodes the
 * directory. It rejects a name already in use, a directory already referenced by another project,
 * and a directory without a .ccproject file. If all checks pass, it writes a connect file through
 * Logic. Each failed check only shows an alert and returns, so the listener hears reactOnConnected
 * only after the connect file was created.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * UI for connecting an existing project directory
 * 
 */
@CCGenClass(expressionBase = "#{t.ProjectConnect}")
public class ProjectConnect extends PageBean implements Serializable {

	public static interface IListener {

		public void reactOnConnected(String projectName);

		public void reactOnCancel();
	}

	/**
	 * This may be null; both actions check it before calling.
	 */
	private IListener m_listener;

	public ProjectConnect() {

	}

	String m_projectName;

	String m_directory;

	public String getProjectName() {
		return m_projectName;
	}

	public void setProjectName(String value) {
		m_projectName = value;
	}

	public String getDirectory() {
		return m_directory;
	}

	public void setDirectory(String value) {
		m_directory = value;
	}

	@Override
	public String getPageName() {
		return "/editor/projectconnect.jsp";
	}

	@Override
	public String getRootExpressionUsedInPage() {
		return "#{t.ProjectConnect}";
	}

	public void prepare(IListener listener) {
		m_listener = listener;
	}

	public void onCancel(ActionEvent event) {
		if (m_listener != null) {
			m_listener.reactOnCancel();
		}
	}

	public void onConnect(ActionEvent event) {
		try {
			if (m_directory == null || m_directory.length() == 0) {
				Statusbar.outputAlert("Please define a directory.");
				return;
			}
			if (m_projectName == null || m_projectName.length() == 0) {
				Statusbar.outputAlert("Please define a project name.");
				return;
			}

			// The field itself is overwritten with the encoded value, so the following checks and
			// any later reads of getDirectory see the encoded form.
			m_directory = ValueManager.encodeIntoValidFileName(m_directory, true);
			if (Logic.checkIfProjectAlreadyExists(m_projectName)) {
				Statusbar.outputAlert("The project name already exists. Please define a different name.");
				return;
			}
			String exisitingProjectForDirectory = Logic.checkIfProjectDirectoryAlreadyUsed(m_directory);
			if (exisitingProjectForDirectory != null) {
				Statusbar.outputAlert("The project directory is already referenced by project: " + exisitingProjectForDirectory);
				return;
			}
			// No separator is inserted: a directory "/work/proj/" gives "/work/proj/.ccproject".
			String ccprojectFileName = m_directory + ".ccproject";
			if (FileManager.checkIfFileExists(ccprojectFileName) == false) {
				Statusbar.outputAlert("The project directory does not contain a .ccproject configuration file.");
				return;
			}

			Logic.createProjectConnectFile(m_projectName, m_directory);

		} catch (Throwable t) {
			// Any exception is shown in the status bar and logged at info level, and the method
			// returns without notifying the listener.
			Statusbar.outputAlert("Problem occurred when connecting to project: " + t.toString());
			CLog.L.log(CLog.LL_INF, "Problem when importing project directory.", t);
			return;
		}
		if (m_listener != null) {
			m_listener.reactOnConnected(m_projectName);
		}
	}

}
