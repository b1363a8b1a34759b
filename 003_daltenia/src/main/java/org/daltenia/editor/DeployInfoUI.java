/*
 * Backs a JSF page that shows a project's web content deploy directory and the extra sources
 * copied during deployment. showInModalPopup is the usual entry point: it builds the bean,
 * prepares it with a listener that closes the popup on cancel, and opens a centered 1000 by 600
 * modal popup. prepare turns each AdditionalDeployCopyInfo of the project into a DirectoriesItem
 * row for the page's list. In the layout editor preview, the constructor prepares itself with the
 * "demos" project so the page can render without a caller.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.tools.ProjectInfo.AdditionalDeployCopyInfo;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass(
    expressionBase = "#{t.DeployInfoUI}"
)

public class DeployInfoUI
    extends PageBean
    implements Serializable
{
    private IListener m_listener;
    
    /**
     * Wraps one additional copy entry as a list row, so the page can ask for a display name.
     */
    public class DirectoriesItem
        implements Serializable
    {
        AdditionalDeployCopyInfo i_info;
        
        public DirectoriesItem( AdditionalDeployCopyInfo info_p )
        {
            i_info = info_p;
        }
        public AdditionalDeployCopyInfo getInfo()
        {
            return i_info;
        }
        
        /**
         * A source directory wins over a zip file, so an entry with both shows the directory; with
         * neither, the placeholder text is shown.
         */
        public String getName()
        {
            if (i_info.getFromdir() != null)
                return i_info.getFromdir();
            if (i_info.getFromzip() != null)
                return i_info.getFromzip();
            return "<no name found>";
        }
    }
    
    public static interface IListener
    	extends Serializable
    {
        public void reactOnCancel();
    }
    
    ProjectInfo m_projectInfo;
    
    List<DirectoriesItem> m_directories = new ArrayList<>();

    public DeployInfoUI()
    {
        // No caller runs prepare in the preview, so the bean loads a sample project itself and has
        // no listener.
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            ProjectInfo pi = Logic.readProject( "demos" );
            prepare( pi, null );
        }
    }

    @Override
    public String getPageName()
    {
        return "/editor/deployinfo.jsp";
    }

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.DeployInfoUI}";
    }
    
    public static void showInModalPopup( IPageBean caller, ProjectInfo pi )
    {
        DeployInfoUI ui = new DeployInfoUI();
        // The anonymous listener captures both caller and ui, so cancelling closes exactly the
        // popup opened below.
        ui.prepare( pi, new IListener()
        {
            @Override
            public void reactOnCancel()
            {
                caller.closePopup( ui );
            }
        } );
        ModalPopup p = caller.openModalPopup( ui, "Deploy information", 1000, 600, new DefaultModalPopupListener( caller, ui ) );
        p.setLeftTopReferenceCentered();
    }
    
    public void prepare( ProjectInfo pi, IListener listener )
    {
        m_listener = listener;
        m_projectInfo = pi;
        // Clearing first keeps rows from being duplicated if prepare is called again on the same
        // bean.
        m_directories.clear();
        for (AdditionalDeployCopyInfo info : pi.getAdditionalDeployInfos())
        {
            m_directories.add( new DirectoriesItem( info ) );
        }
    }
    
    public List<DirectoriesItem> getDirectories()
    {
        return m_directories;
    }
    
    /**
     * Depends on prepare having set m_projectInfo, which is only assigned there.
     */
    public String getDeployToDirectory()
    {
        return m_projectInfo.getWebcontentdeploydirectory();
    }
    
    /**
     * Lets the page show the directory list only when the project has at least one copy entry.
     */
    public boolean getAvailableDirectories()
    {
        return m_directories.size() > 0;
    }
    
    public ProjectInfo getProjectInfo()
    {
        return m_projectInfo;
    }
    
    /**
     * With a null listener, as in the preview, cancel has no effect.
     */
    public void onCancelAction( ActionEvent event )
    {
        if (m_listener != null)
            m_listener.reactOnCancel();
    }
}
