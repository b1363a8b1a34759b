/*
 * Tool UI that shows the profiling viewer of the current project through a URL and exposes two
 * hint flags for the page. prepare stores the project, registers a reload listener and a page load
 * listener with it, and builds the URL. A null project sets the URL to null. The hints are derived
 * on each read from the stored project's state.
 */
package org.daltenia.editor;

import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.managedbean.DefaultDispatchedBean;
import org.daltenia.jsfserver.managedbean.IDispatcher;

/**
 * The tool UI for the pre-configured profiling viewer
 */
public class ProfilingViewerTool extends DefaultDispatchedBean implements IToolUI {

	public ProfilingViewerTool(IDispatcher dispatcher) {
		super(dispatcher);
	}

	/*
	 * Listeners
	 */
	class ProjectReloadListener implements ProjectInfo.IProjectReloadListener {
		public void reactOnReload(ProjectInfo pi, Object trigger) {

		}
	}

	class ProjectPageLoadListener implements ProjectInfo.IProjectPageLoadListener {
		public void reactOnPageLoad(ProjectInfo pi, String pageName) {
		}
	}

	/**
	 * These listeners are registered in prepare, but their bodies are empty, so reloads and page
	 * loads change nothing here.
	 */
	private ProjectReloadListener m_reloadListener = new ProjectReloadListener();
	private ProjectPageLoadListener m_pageLoadListener = new ProjectPageLoadListener();

	/*
	 * General
	 */
	private ProfilingViewerTool m_this = this;

	ProjectInfo m_currentProject;

	String m_url = null;

	/* Bindings */

	public String getUrl() {
		return m_url;
	}

	/* State info */
	public boolean getHintNoProjectLoadedVisible() {
		// The no-project hint also shows when a project is set but has no expression manager.
		if (m_currentProject == null || m_currentProject.getExpressionManager() == null)
			return true;
		return false;
	}

	public boolean getHintNoPageLoadedVisible() {
		// While the no-project hint is visible this one returns false, so at most one of the two
		// hints is shown.
		if (getHintNoProjectLoadedVisible())
			return false;
		if (m_currentProject.getCurrentPageName() == null)
			return true;
		return false;
	}

	/*
	 * Tool UI interface
	 */
	@Override
	public void prepare(ProjectInfo projectInfo) {
		m_currentProject = projectInfo;

		if (projectInfo != null) {
			projectInfo.addProjectReloadListener(m_reloadListener);
			projectInfo.addProjectPageLoadListener(m_pageLoadListener);
			m_url = "http://" + projectInfo.getWebhostport() + "/" + projectInfo.getWebcontextroot() + "/faces/eclntjsfserver/includes/profilingviewerisolated.jsp?ccnowelcome=true";
		} else {
			m_url = null;
		}

	}

}
