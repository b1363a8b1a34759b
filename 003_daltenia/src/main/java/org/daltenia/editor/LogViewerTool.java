/*
 * Tool that shows a log viewer page for the current project. prepare stores the project, registers
 * a reload and a page-load listener on it and builds the viewer URL from its host and port and
 * context root. The two hint getters let the page say whether no project or no page is loaded;
 * both read the stored project, so they reflect the last prepare call.
 */
package org.daltenia.editor;

import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.managedbean.DefaultDispatchedBean;
import org.daltenia.jsfserver.managedbean.IDispatcher;
import org.daltenia.jsfserver.util.HttpSessionAccess;

public class LogViewerTool extends DefaultDispatchedBean implements IToolUI
{

	class ProjectReloadListener implements ProjectInfo.IProjectReloadListener
    {
		public void reactOnReload(final ProjectInfo pi, final Object trigger)
        {
        }
    }
    
    class ProjectPageLoadListener implements ProjectInfo.IProjectPageLoadListener
    {
		public void reactOnPageLoad(final ProjectInfo pi, final String pageName)
        {
        }
    }
    
    private ProjectReloadListener m_reloadListener = new ProjectReloadListener ();
    private ProjectPageLoadListener m_pageLoadListener = new ProjectPageLoadListener ();
    
	public LogViewerTool(IDispatcher dispatcher) 
    {
		super(dispatcher);
	}

	private LogViewerTool m_this = this;
    
    ProjectInfo m_currentProject;

    String m_url = null;

    public String getUrl ()
    {
    	return m_url;
    }
    
    
    public boolean getHintNoProjectLoadedVisible ()
    {
    	if ( m_currentProject == null || m_currentProject.getExpressionManager() == null )
    		return true;
    	return false;
    }

    /**
     * Returns false while the project hint shows, so at most one hint is visible; this also keeps
     * the next line from reading a null project.
     */
    public boolean getHintNoPageLoadedVisible ()
    {
    	if ( getHintNoProjectLoadedVisible() )
    		return false;
    	if ( m_currentProject.getCurrentPageName() == null )
    		return true;
    	else
    		return false;
    }
    
    
    @Override
    public void prepare(ProjectInfo projectInfo) 
    {
        m_currentProject = projectInfo;
        if (projectInfo != null) 
        {
        	projectInfo.addProjectReloadListener(m_reloadListener);
            projectInfo.addProjectPageLoadListener(m_pageLoadListener);
            
            // The URL points to the isolated log viewer JSP under the faces path of the project's
            // context root.
            m_url = "http://" + projectInfo.getWebhostport() + "/" + projectInfo.getWebcontextroot() + "/faces/eclntjsfserver/includes/logviewerisolated.jsp";
            
        	// RISC clients get ccstyle and ccnowelcome query parameters appended.
        	if ( HttpSessionAccess.checkIfCurrentClientTypeIsRisc() )
        		m_url += "?ccstyle=defaultrisc&ccnowelcome=true";
            
        } 
        else
        {
        	m_url = null;
        }
    }
}
