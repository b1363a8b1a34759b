/*
 * Embeds an external editor-extension web page for the current project and keeps it showing the
 * page being edited. prepare builds the page URL from the project's host and context root, lets an
 * entry in ExtCcappextensionXml for the subclass's extension number override the base, and
 * registers listeners on the ProjectInfo. When the project loads a page, the page-load listener
 * stores its name and posts a "load" message to the asynchronous message bus; onReload posts the
 * same message again. The hint getters decide which placeholder shows while no project or no page
 * is loaded.
 */
package org.daltenia.editor;

import java.net.URLEncoder;

import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.AsynchMessageBus;
import org.daltenia.jsfserver.managedbean.DefaultDispatchedBean;
import org.daltenia.jsfserver.managedbean.IDispatcher;
import org.daltenia.util.valuemgmt.UniqueIdCreator;
import org.daltenia.util.valuemgmt.ValueManager;

public abstract class ExtBaseUI extends DefaultDispatchedBean implements IToolUI
{   
    private ProjectReloadListener m_reloadListener = new ProjectReloadListener();
    
    private ProjectPageLoadListener m_pageLoadListener = new ProjectPageLoadListener();
    
    private ExtBaseUI m_this = this;
    
    ProjectInfo m_currentProject;
    
    String m_currentPageName;
    
    /**
     * Null until prepare receives a project; isHeaderRendered is false while it stays null.
     */
    String m_url = null;
    
    /**
     * Static, so every instance in the same class loader sends the same editor instance id in its
     * URL.
     */
    static String s_editorinstance = "cceditor_" + UniqueIdCreator.createId();
    
    public ExtBaseUI(IDispatcher dispatcher)
    {
        super(dispatcher);
    }
    
    public boolean isHeaderRendered ()
    {
        if ( m_url == null)
            return false;
        return true;
    }
    
    public void onReload ( ActionEvent event)
    {
        sendLoadPageMessage ();
    }
    
    private void sendLoadPageMessage ()
    {
        // Encoded as a call to "cceditor" with arguments "load" and the page name prefixed by a
        // slash, e.g. "pages/a.jsp" becomes "/pages/a.jsp".
        String messageString = ValueManager.encodeMethod("cceditor", new String[] {"load", "/" + m_currentPageName});
        AsynchMessageBus.addMessage(messageString);
    }

    public String getUrl()
    {
        return m_url;
    }
    
    public boolean getHintNoProjectLoadedVisible ()
    {
        if ( m_currentProject == null || m_currentProject.getExpressionManager() == null )
            return true;
        return false;
    }
    
    public boolean getHintNoPageLoadedVisible ()
    {
        // Returns false while the no-project hint is visible, so at most one of the two hints
        // shows.
        if ( getHintNoProjectLoadedVisible() )
            return false;
        if ( m_currentProject.getCurrentPageName() == null)
            return true;
        return false;
    }

    public void prepare(ProjectInfo projectInfo)
    {
        m_currentProject = projectInfo;
        if (projectInfo != null)
        {
            String webapp = "http://" + projectInfo.getWebhostport() + "/" + projectInfo.getWebcontextroot();
            ExtCcappextensionXml.ExtensionInfo extensionInfo = ExtCcappextensionXml.getExtensionInfo(getExtensionNumber());
            if ( extensionInfo != null )
            {
                String webappEI = extensionInfo.getWebapp();
                if ( webappEI != null )
                    webapp = webappEI;
            }
            projectInfo.addProjectReloadListener(m_reloadListener);
            projectInfo.addProjectPageLoadListener(m_pageLoadListener);
            // The one-argument URLEncoder.encode uses the platform default charset and turns
            // spaces into "+".
            String encodedProjectName = URLEncoder.encode(projectInfo.getName());
            String encodedProjectDirectory = URLEncoder.encode(projectInfo.getProjectdirectory());
            String encodedWebcontentDirectory = URLEncoder.encode(projectInfo.getWebcontentdirectory());
            String encodedJavaSourceDirectory = URLEncoder.encode(projectInfo.getJavasourcedirectory());
            m_url = webapp + "/faces/eclnteditorextension/ext"+getExtensionNumber()+".jsp" + 
                    "?projectname="+encodedProjectName +
                    "&projectdirectory=" + encodedProjectDirectory +
                    "&webcontentdirectory=" + encodedWebcontentDirectory +
                    "&sourcedirectory=" + encodedJavaSourceDirectory +
                    "&editorinstance=" + s_editorinstance;
        }
        else
        {
            m_url = null;
        }
    }
    
    class ProjectReloadListener implements ProjectInfo.IProjectReloadListener
    {
        public void reactOnReload(ProjectInfo pi, Object trigger)
        {
        }
    }
    
    class ProjectPageLoadListener implements ProjectInfo.IProjectPageLoadListener
    {
        public void reactOnPageLoad(ProjectInfo pi, String pageName)
        {
            m_currentPageName = pageName;
            sendLoadPageMessage();
        }
    }
    
    /**
     * The returned number is both the index into ExtCcappextensionXml's 100-entry table and the
     * digit in the JSP name.
     */
    protected abstract int getExtensionNumber ();
    

}
