/*
 * Tool page that shows the stream-store configuration tree of the current project and offers to
 * create a fixed set of starter files in it. prepare derives the config root from the ProjectInfo,
 * builds the tree on that root and sets m_availableCreateDefaultContent according to whether any
 * starter file is missing. Creating content asks for confirmation, copies each missing file from a
 * class path resource, and then refreshes, which reloads the tree and recomputes the flag. The
 * create and refresh paths rely on prepare having run with a non-null project.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.rttools.StreamStoreTreeUI;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass (expressionBase="#{t.StStConfigurationUI}")
public class StStConfigurationUI extends WorkpageDispatchedPageBean implements Serializable, IToolUI {

    public StStConfigurationUI(IWorkpageDispatcher workpageDispatcher) {
        super(workpageDispatcher);
    }

    StreamStoreTreeUI m_ststTree;
    ProjectInfo m_currentProject;
    // Config root, ending in "eclntjsfserver/config/"; every starter path is appended directly to
    // it.
    String m_streamStoreRootWS;
    // True when at least one starter file is missing. The page reads it through
    // getAvailableCreateDefaultContent.
    boolean m_availableCreateDefaultContent = false;

    // Paths relative to the config root. The same list drives both the existence check and the
    // creation.
    static List<String> s_defaultRelFileNames = new ArrayList<String>();
    
    static
    {
        s_defaultRelFileNames.add("ccworkplace/functiontrees/default.xml");
        s_defaultRelFileNames.add("ccworkplace/functiontrees/functions1.xml");
        s_defaultRelFileNames.add("ccworkplace/functiontrees/functions2.xml");
        s_defaultRelFileNames.add("ccworkplace/functiontrees/functions3.xml");
        s_defaultRelFileNames.add("ccworkplace/perspectives/default.xml");
        s_defaultRelFileNames.add("ccworkplace/userinfo/undefined.xml");
    }
    

    //<editor-fold defaultstate="collapsed" desc="generated code">
    public String getPageName() {
        return "/editor/ststconfiguration.jsp";
    }

    public String getRootExpressionUsedInPage() {
        return "#{t.StStConfigurationUI}";
    }

    //</editor-fold>:d1*MKqm2gAADC/43JcAAAAp

    public StreamStoreTreeUI getStstTree ()
    {
        return m_ststTree;
    }
    
    @Override
    public void prepare (ProjectInfo projectInfo)
    {
        if (projectInfo != null)
        {
            // The web content directory is the default. The property files directory is used only
            // when resources live in sources and not in web content, so a sources-only project
            // uses the property files directory while a project with both flags set uses web
            // content.
            m_streamStoreRootWS = projectInfo.getWebcontentdirectory();
            if (projectInfo.getResourcesInSource() == true && projectInfo.getResourcesInWebContent() == false)
                m_streamStoreRootWS = projectInfo.getPropertyfilesdirectory();
            m_streamStoreRootWS = ValueManager.encodeIntoValidFileName(m_streamStoreRootWS, true);
            m_streamStoreRootWS += "eclntjsfserver/config/";
            // A new tree is built on every prepare, with its header hidden and
            // "/editor/ststdetail.jsp", the page of StStDetailUI, as its detail page.
            m_ststTree = new StreamStoreTreeUI (getOwningDispatcher(), m_streamStoreRootWS, false, "/editor/ststdetail.jsp");   
            m_ststTree.setRenderedHeader(false);
            if (checkIfDefaultContentIsAvailble () == true)
                m_availableCreateDefaultContent = false;
            else
                m_availableCreateDefaultContent = true;
        }
        else
        {
            // A null project clears the tree, the root and the flag together.
            m_ststTree = null;
            m_streamStoreRootWS = null;
            m_availableCreateDefaultContent = false;
        }
    }

    // Returns false at the first missing file and true only when every listed file exists under
    // the current root.
    private boolean checkIfDefaultContentIsAvailble () 
    {
        for (String relFileName : s_defaultRelFileNames)
        {
            if (FileManager.checkIfFileExists(m_streamStoreRootWS + relFileName) == false)
            {
                return false;
            }
        }
        return true;
    }
    
    //<editor-fold defaultstate="collapsed" desc="generated method">
    public void onCreateDefaultContentAction(ActionEvent event) {
        // Files are written only on YES; NO does nothing.
        YESNOPopup.createInstance("Create starter content", "When pressing YES, then some default starter content files will be created in the area of workplace perspectives and workplace functions trees. The files will only be created if they do not yet exist in your project.", new YESNOPopup.IYesNoListener() {
            public void reactOnYes() {
                createDefaultContentExecute ();
            }
            
            public void reactOnNo() {
            }
        });        
        
    }
    //</editor-fold>:e1*1oNUBSxs7Iw28Q4vRSLuuw
    
    public void createDefaultContentExecute ()
    {
        // Files that already exist are skipped, so running this again only fills gaps. Each
        // missing file is read from the class path resource with the same relative path, and its
        // directory is created before the file is written.
        for (String relFileName : s_defaultRelFileNames)
        {
            if (FileManager.checkIfFileExists(m_streamStoreRootWS + relFileName) == false)
            {
                ClassloaderReader clr = new ClassloaderReader (true);
                String content = clr.readUTF8File("/org/daltenia/editor/resources/projectcreate/webcontent/eclntjsfserver/config/" + relFileName, true);
                FileManager.ensureDirectoryForFileExists(m_streamStoreRootWS + relFileName);
                FileManager.writeUTF8File(m_streamStoreRootWS + relFileName, content, true);
            }
        }
        // The refresh reloads the tree and recomputes the flag from the files now on disk.
        onRefreshAction(null);
    }
    
    public boolean getAvailableCreateDefaultContent ()
    {
        return m_availableCreateDefaultContent;
    }
    public void setAvailableCreateDefaultContent (boolean value)
    {
        m_availableCreateDefaultContent = value;
    }
    
    //<editor-fold defaultstate="collapsed" desc="generated method">
    public void onRefreshAction(ActionEvent event) {
        // The flag is recomputed after the tree reload, so it reflects files created or deleted
        // since prepare.
        m_ststTree.onRefresh(null);
        if (checkIfDefaultContentIsAvailble() == true)
            m_availableCreateDefaultContent = false;
        else
            m_availableCreateDefaultContent = true;
    }
    //</editor-fold>:e1*U+EH8wXytcQZDQyEJisE5Q
}
