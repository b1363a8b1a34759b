/*
 * Page bean behind the project workpage of the layout editor. It keeps the list of configured
 * projects and the selected one, and shows a lazily expanded tree of layout files read from either
 * the project's web content directory or its property files directory, depending on the selected
 * tab. Selecting a project runs readOrRefreshProject, which copies directory settings from the
 * matching ProjectInfo, rebuilds the tree, refreshes dependent beans, menus and class loaders, and
 * re-derives project flags. Most other actions open modal popups for configuration, create layouts
 * from templates, open layouts in editor workpages, or run deployment tasks inside an observer
 * popup followed by a tool reload. The tab selection field is shared state: it decides the file
 * mode, the directory used for new, removed and opened files, and so the ids of editor workpages.
 */
package org.daltenia.editor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.daltenia.ccaddons.pbc.CCFileWriteProtocol;
import org.daltenia.ccaddons.pbc.CCWorkplaceFileTreeEditor;
import org.daltenia.ccaddons.pbc.refactor.CCRefactorTool;
import org.daltenia.ccaddons.pbc.util.filewriteprotocol.FileWriteProtocol;
import org.daltenia.ccee.config.Config;
import org.daltenia.ccee.util.ObjectHolder;
import org.daltenia.editor.editortools.CCReposUI;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.maven.logic.ENUMProjectType;
import org.daltenia.editor.maven.logic.ENUMTemplateType;
import org.daltenia.editor.reposlink.api.IRepos;
import org.daltenia.editor.reposlink.api.ReposTemplateFileInfos;
import org.daltenia.editor.reposlink.api.ReposUtils;
import org.daltenia.editor.tools.ICCToolSet;
import org.daltenia.editor.tools.IResolvePageBeanIds;
import org.daltenia.editor.tools.IToolUI2;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.util.MapLogic;
import org.daltenia.editor.util.ToolXML;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.OKPopup;
import org.daltenia.jsfserver.defaultscreens.ObserverPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.elements.componentnodes.MENUITEMNode;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.impl.COMBOBOXComponent;
import org.daltenia.jsfserver.elements.impl.COMBOBOXITEMComponent;
import org.daltenia.jsfserver.elements.impl.DYNAMICCONTENTBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.elements.phases.PhaseManager;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.managedbean.IDispatcher;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.streamstore.personalization.PersonalizedValue;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.VersionXml;
import org.daltenia.jsfserver.util.WebResourceReader;
import org.daltenia.jsfserver.util.valuemgmt.IActionListenerDelegation;
import org.daltenia.tool.TransferJEE9;
import org.daltenia.util.classresolver.CCClassResolver;
import org.daltenia.util.classresolver.ENUMCallerType;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.IObserver;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.ICreatePageBeanInstance;
import org.daltenia.workplace.IWorkpage;
import org.daltenia.workplace.IWorkpageContainer;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.IWorkpageStarter;
import org.daltenia.workplace.WorkpageByPageBean;
import org.daltenia.workplace.WorkpageDispatchedPageBean;
import org.daltenia.workplace.WorkpageStartInfo;
import org.daltenia.workplace.WorkpageStarterFactory;

/**
 * Logic for reading/editing a project.
 */
public class Project extends WorkpageDispatchedPageBean implements Serializable, IEditorConstants {

    /**
     * Fully qualified name of the prompt page bean; onOpenAIPrompt resolves it reflectively
     * through CCClassResolver, so the class is referenced only by this string.
     */
    static final String CLASS_ToolsPrompt = "org.daltenia.dataapptools.view.ToolsPrompt";

    /**
     * Tab identifiers held in m_layoutTabSelection. WEBCONTENT and SOURCE show the file tree, over
     * the web content directory and the property files directory respectively; CONFIG and DATAAPP
     * hide the tree and show their own areas.
     */
    static final String TAB_WEBCONTENT = "WEBCONTENT";
    static final String TAB_SOURCE = "SOURCE";
    static final String TAB_CONFIG = "CONFIG";
    static final String TAB_DATAAPP = "DATAAPP";

    /**
     * Drag/drop key for repository template files. Directory nodes return it as their drop-receive
     * key, and processTREENDOEAction strips it plus one separator character before unmarshalling
     * the rest of the drag info.
     */
    public final static String DRAGSEND_REPOSTEMPLATFILES = "cceditor_repostemplatefiles";

    /**
     * Node of the layout file tree. A node with m_file set is a layout file (status 2, a leaf); a
     * node with m_file null is a directory whose children are read on demand from
     * m_absoluteFileName. Many methods below use m_file as the file-versus-directory test.
     */
    public class LayoutFile extends FIXGRIDTreeItem {

        /**
         * Guards readSubFiles so a directory's children are added only once;
         * refreshAndOpenSubNodes resets it to force a reread after files were added.
         */
        boolean m_subFilesRead = false;

        /**
         * Set only by addJspFiles for layout files, never for directories; removeFile uses its
         * absolute path to delete the file.
         */
        File m_file;

        /**
         * Absolute path, set for both directories and files. Directories read their children from
         * it, and navigateToFile takes the node name from it when m_file is null.
         */
        String m_absoluteFileName;

        /**
         * Cached encoded map item id, built on the first getDragSend call and reused afterwards.
         */
        String m_dragSend;

        /**
         * The asFirst flag is passed straight to the superclass; addJspFiles uses only the
         * single-argument constructor, appending nodes in the order it creates them.
         */
        public LayoutFile(FIXGRIDTreeItem parentNode, boolean asFirst) {
            super(parentNode, asFirst);
        }

        public LayoutFile(FIXGRIDTreeItem parentNode) {
            super(parentNode);
        }

        public void setFile(File file) {
            m_file = file;
        }

        public void setAbsolutFileName(String value) {
            m_absoluteFileName = value;
        }

        /**
         * Records this node as the selected file and proposes a directory for a new layout. A
         * directory "pages/sub" yields "pages/sub/"; a file "pages/a.jsp" yields "pages/"; a
         * top-level file "a.jsp" yields the empty string. The decision uses
         * Logic.checkIfLayoutFile on the node text, not m_file.
         */
        public void onRowSelect() {
            m_selectedFile = this;
            if (!Logic.checkIfLayoutFile(m_projectInfo, getText())) {
                // a directory was selected: we propose to add the new file into this directory
                m_newFileName = getRelativeFileName() + "/";
            } else {
                // a file was selected: we propose to add the new file into this directory
                m_newFileName = getRelativeFileName();
                // The slash is kept in the proposal (index + 1), so the user only has to type the
                // file name after it.
                int index = m_newFileName.lastIndexOf('/');
                if (index < 0) {
                    m_newFileName = "";
                } else {
                    m_newFileName = m_newFileName.substring(0, index + 1);
                }
            }

            // m_currentDirPath is handed to PageCreateOutestUI in createPageViaPopup, so the last
            // selected row decides where the create-layout popup proposes new files.
            m_currentDirPath = m_newFileName;
        }

        /**
         * Executing a file row opens it in an editor; executing a directory row loads its children
         * once and flips its status between "0" and "1", which navigateToFile treats as collapsed
         * when it is 1.
         */
        public void onRowExecute() {
            if (m_file != null) {
                openEditorWithSelectedFile();
            } else {
                readSubFiles();
                if (getStatus().equals("0")) {
                    setStatus(1);
                } else {
                    setStatus(0);
                }
            }
        }

        /**
         * The superclass toggles first; children are then loaded on demand. readSubFiles returns
         * at once for files and for directories already read, so repeated toggles do not duplicate
         * nodes.
         */
        public void onToggle() {
            super.onToggle();
            readSubFiles();
        }

        /**
         * Builds the path relative to the tree's base directory by walking up while the parent is
         * a LayoutFile and prepending "/" plus each node text; the root node is not a LayoutFile,
         * which ends the loop. Example: "b.jsp" under "a" under the root gives "/a/b.jsp",
         * returned as "a/b.jsp" without the leading slash.
         */
        private String getRelativeFileName() {
            String result = "";
            LayoutFile currentNode = this;
            while (true) {
                result = "/" + currentNode.getText() + result;
                if (currentNode.getParentNode() instanceof LayoutFile) {
                    currentNode = (LayoutFile) currentNode.getParentNode();
                } else {
                    break;
                }
            }
            return result.substring(1);
        }

        /**
         * Adds this directory's entries below this node at most once; file nodes never get
         * children.
         */
        private void readSubFiles() {
            if (m_file != null) {
                return;
            }
            if (m_subFilesRead) {
                return;
            }
            m_subFilesRead = true;
            // Passing false keeps "empty.jsp" visible in subdirectories; only onReadProject
            // suppresses it, and only at top level.
            addJspFiles(m_absoluteFileName, this, false);
        }

        /**
         * Leaf layout files (status 2 with a file that passes the layout check) get the "JSPFILE"
         * context menu; every other node gets "FILE".
         */
        public String getPopupMenu() {
            if (getStatusInt() == 2 && m_file != null && Logic.checkIfLayoutFile(m_projectInfo, m_file.getName())) {
                return "JSPFILE";
            } else {
                return "FILE";
            }
        }

        /**
         * Only directory nodes accept drops of repository template files; file nodes return null
         * and so accept no drop.
         */
        public String getDropReceive() {
            if (m_file == null) {
                return DRAGSEND_REPOSTEMPLATFILES;
            } else {
                return null;
            }
        }

        /**
         * Only layout files can be dragged. The payload is "cclayoutfile:" followed by the map
         * item id encoded from "/" plus the relative path and the current file mode.
         */
        public String getDragSend() {
            if (m_file != null && Logic.checkIfLayoutFile(m_projectInfo, m_file.getName())) {
                if (m_dragSend == null) {
                    m_dragSend = MapLogic.encodeMapItemId("/" + getRelativeFileName(), getCurrentFileMode());
                }
                return "cclayoutfile:" + m_dragSend;
            } else {
                return null;
            }
        }

        /**
         * Depth-first removal of the node whose relative path equals path. Children are iterated
         * over a copy because a matching child calls removeNode, which changes this node's child
         * list during the loop.
         */
        private void removeNodeWithPath(String path) {
            if (getRelativeFileName().equals(path)) {
                removeNode();
            } else {
                List<Object> children = new ArrayList<Object>(getChildNodes());
                for (Object child : children) {
                    ((LayoutFile) child).removeNodeWithPath(path);
                }
            }
        }

        /**
         * After the superclass handles the tree action, a drop whose drag info starts with the
         * repository key is decoded into template file infos; the files are created in this
         * directory and the node is reread so the new entries appear.
         */
        @Override
        public void processTREENDOEAction(ActionEvent event) {
            super.processTREENDOEAction(event);
            if (event instanceof BaseActionEventDrop) {
                BaseActionEventDrop e = (BaseActionEventDrop) event;
                if (e.getDragInfo().startsWith(DRAGSEND_REPOSTEMPLATFILES)) {
                    // Skips the key and one separator character; for key K the info "K:payload"
                    // leaves "payload".
                    String s = e.getDragInfo().substring(DRAGSEND_REPOSTEMPLATFILES.length() + 1);
                    ReposTemplateFileInfos fileInfos = ReposUtils.unmarshalTemplateFiles(s);
                    addRepositoryFiles(this, fileInfos);
                    refreshAndOpenSubNodes();
                }
            }
        }

        /**
         * Clears the children and the read flag so readSubFiles rereads the directory from disk.
         * Status 0 is set when entries exist, so the node shows expanded; status 2 makes an empty
         * directory look like a leaf.
         */
        private void refreshAndOpenSubNodes() {
            getChildNodes().clear();
            m_subFilesRead = false;
            readSubFiles();
            if (getChildNodes().size() > 0) {
                setStatus(0);
            } else {
                setStatus(2);
            }
        }
    }

    /**
     * The root node's children are the top-level nodes; onReadProject clears and refills them
     * whenever the project or tab changes.
     */
    FIXGRIDTreeBinding<LayoutFile> m_tree = new FIXGRIDTreeBinding<LayoutFile>(true);

    /**
     * Project combo, assigned by setProjectCombo and refilled from m_projects by
     * buildProjectCombo.
     */
    COMBOBOXComponent m_projectCombo;

    /**
     * Project list from Logic.readProjects, read in the constructor and again in refreshView;
     * readOrRefreshProject and getCurrentProjectInfo look projects up in it by name.
     */
    List<ProjectInfo> m_projects;

    /**
     * Name of the selected project; null means none is selected, in which case getProjectLoaded is
     * false and onReadProject leaves the tree empty.
     */
    String m_project;

    /**
     * The next five fields are copied from the matching ProjectInfo in readOrRefreshProject; the
     * web content directory (m_projectDirectory), deploy directory, context root and host are
     * passed to each Editor opened.
     */
    String m_projectRootDirectory;

    String m_projectDirectory;

    String m_projectDeployDirectory;

    String m_projectContextRoot;

    String m_projectHost;

    /**
     * Assigned in readOrRefreshProject from the entry whose name equals m_project; most actions
     * check it for null and refuse to work without a project.
     */
    ProjectInfo m_projectInfo;

    /**
     * Set by updateRenderedRapidAIAndMaven when the property files directory holds a non-empty
     * ccda_metadata.xml.
     */
    boolean m_isRapidAIProject = false;

    /**
     * Set by updateRenderedRapidAIAndMaven when the project directory holds a non-empty pom.xml.
     */
    boolean m_isMavenProject = false;

    /**
     * Set once in the constructor by intitializeAISetup when the API key configuration value is
     * non-empty; never reset afterwards.
     */
    boolean m_isAISetup = false;

    /**
     * Last row selected through onRowSelect; openEditorWithSelectedFile reads its relative path.
     */
    LayoutFile m_selectedFile;

    /**
     * Relative path, without extension, of the layout createPage will write. A value ending in "/"
     * only names a directory and is rejected by createPage.
     */
    String m_newFileName = "";

    /**
     * Directory part of the last selection, used as the start directory in the create-layout
     * popup.
     */
    String m_currentDirPath = "";

    /**
     * Extension appended to m_newFileName; updateFileNameExtensionForNewLayouts sets it together
     * with the allowed choices in m_newFileNameExtensionVVS.
     */
    String m_newFileNameExtension;

    ValidValuesBinding m_newFileNameExtensionVVS = new ValidValuesBinding();

    int m_newPageType = 0;

    String m_contentXML = "<No file selected yet>";

    /**
     * Web resource path of the template createPage reads; m_templateName is its file name, used
     * for the button text.
     */
    String m_template = "/config/templates/RICH - straight.jsp";

    String m_templateName = "RICH - straight.jsp";

    /**
     * Maps template names without their four-character extension to display texts, as looked up in
     * getTemplateButtonText.
     */
    Map<String, String> m_textsForTemplates = new HashMap<String, String>();

    ModalPopup m_modalPopup;

    /**
     * Non-null while the create-layout popup is open; closeCreateNewPagePopup closes it and resets
     * it together with the callback.
     */
    PageCreateOutestUI m_modalPopupCreatePage;

    /**
     * Menu contents rebuilt by renderHistoryIntoMenu, renderExistingStylesIntoMenu and
     * renderExistingFunctionTreesIntoMenu.
     */
    DYNAMICCONTENTBinding m_recentPagesMenuContent = new DYNAMICCONTENTBinding();

    DYNAMICCONTENTBinding m_existingStylesMenuContent = new DYNAMICCONTENTBinding();

    DYNAMICCONTENTBinding m_existingFunctionTreesContent = new DYNAMICCONTENTBinding();

    /**
     * Personalized flag stored as the string "true" or "false" and decoded with default false;
     * when false, page loads in editors do not move the file tree.
     */
    PersonalizedValue m_pvLayoutEditorConnected = new PersonalizedValue("layoutEditorConnected", "false");

    /**
     * URL, window features and target for the browser trigger. openComponentReference clears
     * features and target after the render response, so the documentation actions that set only
     * the URL open without them.
     */
    String m_browserURL;

    Trigger m_browserTrigger = new Trigger();

    String m_browserFeatures;

    String m_browserTarget;

    Set<String> m_projectNamesAlreadyOutputVersionError = new HashSet<String>();

    /**
     * Callback kept from createPageViaPopup until createPage calls it or the popup closes; it
     * receives "/" plus the new file name and extension.
     */
    ILayoutCreatedCallBack m_layoutCreatedCallBack;

    /**
     * Visibility of the tool pane, toggled by onShrinkLeft and onShrinkRight; it is also passed to
     * executeAutoReload.
     */
    boolean m_renderedToolPane = true;

    /**
     * Current tab. m_lastLayoutTabSelectionNoConfig keeps the last WEBCONTENT or SOURCE value, so
     * getFileDirectory still resolves a directory while CONFIG or DATAAPP is shown.
     */
    private String m_layoutTabSelection = TAB_WEBCONTENT;

    private String m_lastLayoutTabSelectionNoConfig = TAB_WEBCONTENT;

    IPageBean m_dataAppPlugin;

    /**
     * Setup order: AI flag, registration with the dispatcher, which is cast to Tools and so must
     * be one, project list, then menus. Any failure is logged and rethrown as Error, so the bean
     * is never handed out half built.
     */
    public Project(IWorkpageDispatcher dispatcher) {
        super(dispatcher);
        try {

            // check if AI setup
            intitializeAISetup();

            ((Tools) dispatcher).setCurrentProjectUI(this);
            m_projects = Logic.readProjects();
            renderHistoryIntoMenu();
            renderExistingStylesIntoMenu();
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Problem when creating Project-instance", t);
            throw new Error(t);
        }
    }

    public String getPageName() {
        return "/editor/wpproject.jsp";
    }

    @Override
    public String getRootExpressionUsedInPage() {
        return "#{t.Project}";
    }

    /**
     * The file tree is shown only with a project loaded and a WEBCONTENT or SOURCE tab; CONFIG and
     * DATAAPP show their own areas instead.
     */
    public boolean getRenderedFileTreeArea() {
        if (m_projectInfo == null) {
            return false;
        }

        return !(TAB_CONFIG.equals(m_layoutTabSelection) || TAB_DATAAPP.equals(m_layoutTabSelection));
    }

    public boolean getRenderedConfigurationArea() {
        if (m_projectInfo == null) {
            return false;
        }

        return TAB_CONFIG.equals(m_layoutTabSelection);
    }

    public boolean getRenderedDataAppArea() {
        if (m_projectInfo == null) {
            return false;
        }

        return TAB_DATAAPP.equals(m_layoutTabSelection);
    }

    public boolean getRenderedRapidAI() {
        return m_isRapidAIProject;
    }

    /**
     * The prompt action is shown only when an API key is configured and the project has a pom.xml.
     */
    public boolean getRenderedOpenAIPrompt() {
        if (!m_isAISetup) {
            return false;
        }
        return m_isMavenProject;
    }

    public Map<String, String> getTextsForTemplates() {
        return m_textsForTemplates;
    }

    public String getLayoutTabSelection() {
        return m_layoutTabSelection;
    }

    /**
     * Setting CONFIG or DATAAPP changes the visible area but leaves the last WEBCONTENT/SOURCE
     * choice, and so the file directory, unchanged.
     */
    public void setLayoutTabSelection(String layoutTabSelection) {
        m_layoutTabSelection = layoutTabSelection;
        updateLastLayoutSelectionNoConfig();
    }

    /**
     * Tab changes rebuild the tree for the newly selected tab.
     */
    public void onLayoutTabAction(ActionEvent event) {
        onReadProject(event);
    }

    public DYNAMICCONTENTBinding getRecentPagesMenuContent() {
        return m_recentPagesMenuContent;
    }

    public DYNAMICCONTENTBinding getExistingStylesMenuContent() {
        return m_existingStylesMenuContent;
    }

    public DYNAMICCONTENTBinding getExistingFunctionTreesContent() {
        return m_existingFunctionTreesContent;
    }

    public boolean getLayoutEditorConnected() {
        return ValueManager.decodeBoolean(m_pvLayoutEditorConnected.getValue(), false);
    }

    public void setLayoutEditorConnected(boolean layoutEditorConnected) {
        m_pvLayoutEditorConnected.setValue("" + layoutEditorConnected);
    }

    public IPageBean getDataAppPlugin() {
        return m_dataAppPlugin;
    }

    public void setDataAppPlugin(IPageBean dataAppPlugin) {
        m_dataAppPlugin = dataAppPlugin;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Standard getters & setters
    // /////////////////////////////////////////////////////////////////////////

    public void setProject(String value) {
        m_project = value;
    }

    public String getProject() {
        return m_project;
    }

    public void setProjectDirectory(String value) {
        m_projectDirectory = value;
    }

    public String getProjectDirectory() {
        return m_projectDirectory;
    }

    public String getProjectRootDirectory() {
        return m_projectRootDirectory;
    }

    public void setProjectRootDirectory(String projectRootDirectory) {
        m_projectRootDirectory = projectRootDirectory;
    }

    public void setProjectContextRoot(String value) {
        m_projectContextRoot = value;
    }

    public String getProjectContextRoot() {
        return m_projectContextRoot;
    }

    public void setProjectHost(String value) {
        m_projectHost = value;
    }

    public String getProjectHost() {
        return m_projectHost;
    }

    public void setProjectDeployDirectory(String value) {
        m_projectDeployDirectory = value;
    }

    public String getProjectDeployDirectory() {
        return m_projectDeployDirectory;
    }

    public void setNewFileName(String value) {
        m_newFileName = value;
    }

    public String getNewFileName() {
        return m_newFileName;
    }

    public String getNewFileNameExtension() {
        return m_newFileNameExtension;
    }

    public void setNewFileNameExtension(String newFileNameExtension) {
        m_newFileNameExtension = newFileNameExtension;
    }

    public ValidValuesBinding getNewFileNameExtensionVVS() {
        return m_newFileNameExtensionVVS;
    }

    /**
     * The extension combo is enabled only with two or more choices, which happens when the project
     * saves layout definitions as XML.
     */
    public boolean getNewFileNameExtensionEnabled() {
        if (m_newFileNameExtensionVVS.size() <= 1) {
            return false;
        }
        return true;
    }

    public String getNewFileDirectory() {
        return getFileDirectory();
    }

    /**
     * Resolves the base directory for file operations from the last WEBCONTENT/SOURCE tab:
     * WEBCONTENT gives the web content directory, SOURCE gives the property files directory. With
     * CONFIG selected after SOURCE, it still returns the property files directory.
     */
    public String getFileDirectory() {
        if (TAB_WEBCONTENT.equals(m_lastLayoutTabSelectionNoConfig)) {
            return m_projectDirectory;
        } else {
            return m_projectInfo.getPropertyfilesdirectory();
        }
    }

    public void setContentXML(String value) {
        m_contentXML = value;
    }

    public String getContentXML() {
        return m_contentXML;
    }

    public void setNewPageType(int value) {
        m_newPageType = value;
    }

    public int getNewPageType() {
        return m_newPageType;
    }

    public void setTemplate(String value) {
        m_template = value;
    }

    public String getTemplate() {
        return m_template;
    }

    public void setTemplateName(String value) {
        m_templateName = value;
    }

    public String getTemplateName() {
        return m_templateName;
    }

    public ProjectInfo getProjectInfo() {
        return m_projectInfo;
    }

    public String getBrowserURL() {
        return m_browserURL;
    }

    public Trigger getBrowserTrigger() {
        return m_browserTrigger;
    }

    public String getBrowserFeatures() {
        return m_browserFeatures;
    }

    public String getBrowserTarget() {
        return m_browserTarget;
    }

    /**
     * Without a project both resource tabs default to visible.
     */
    public boolean getRenderedResourcesWebContent() {
        return (m_projectInfo != null) ? m_projectInfo.getResourcesInWebContent() : true;
    }

    public boolean getRenderedResourcesSource() {
        return (m_projectInfo != null) ? m_projectInfo.getResourcesInSource() : true;
    }

    public boolean getProjectLoaded() {
        if (m_project != null) {
            return true;
        } else
            return false;
    }

    /**
     * Hot deployment needs a loaded project that is reloadable and whose configuration supports
     * hot deploy; each check short-circuits.
     */
    public boolean getProjectHotDeployable() {
        if (!getProjectLoaded()) {
            return false;
        }

        if (!getProjectReloadable()) {
            return false;
        }

        return m_projectInfo.getSupportsHotDeploy();
    }

    public boolean getProjectReloadable() {
        if (!getProjectLoaded()) {
            return false;
        }
        return m_projectInfo.getReloadwebapp();
    }

    /**
     * Button text for selected template
     */
    public String getTemplateButtonText() {
        // The last four characters are cut off as the extension: "RICH - straight.jsp" becomes
        // "RICH - straight", which is then looked up in m_textsForTemplates; with no entry the
        // stripped name is shown.
        if (m_templateName == null) {
            return "Select...";
        }
        String s = m_templateName.substring(0, m_templateName.length() - 4);
        String t = m_textsForTemplates.get(s);
        if (t != null) {
            return t;
        }
        return s;
    }

    public void setProjectCombo(COMBOBOXComponent value) {
        // The identity check avoids rebuilding the items each time the same component instance is
        // bound again.
        if (value == m_projectCombo)
            return;

        m_projectCombo = value;

        buildProjectCombo();
    }

    /**
     * Replaces all combo items with one item per project. Ids are "PR_0", "PR_1" and so on by list
     * position; value and text are both the project name, the key the rest of this class matches
     * against m_project.
     */
    private void buildProjectCombo() {
        m_projectCombo.getChildren().clear();

        for (int i = 0; i < m_projects.size(); i++) {

            COMBOBOXITEMComponent item = new COMBOBOXITEMComponent();

            item.getAttributes().put("id", "PR_" + i);

            item.getAttributes().put("value", m_projects.get(i).getName());

            item.getAttributes().put("text", m_projects.get(i).getName());

            m_projectCombo.getChildren().add(item);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Action handling and action enablement
    // /////////////////////////////////////////////////////////////////////////

    public void onComponentReference(ActionEvent ae) {
        openComponentReference(null);
    }

    /**
     * Builds the component reference URL, adding the component parameter only for a non-null tag
     * name, sets window features and target, and fires the browser trigger. The runnable after the
     * render response clears features and target so the next trigger opens without them.
     */
    public void openComponentReference(String tagNameWithPrefix) {
        m_browserURL = "http://www.demo-portal.example/ccdemos/workplace.componentreference.risc";
        if (tagNameWithPrefix != null) {
            m_browserURL += "?component=" + tagNameWithPrefix;
        }
        m_browserFeatures = "left=100,top=100,width=1400,height=900";
        m_browserTarget = "componentreference";
        m_browserTrigger.trigger();
        PhaseManager.runAfterRenderResponsePhase(new Runnable() {
            public void run() {
                m_browserFeatures = null;
                m_browserTarget = null;
            }
        });
    }

    /**
     * Reuses the workpage with id "COMPONENTBROWSER" when one is open, otherwise creates and adds
     * it, so only one component browser exists per container.
     */
    public void onComponentOverview(ActionEvent ae) {
        IWorkpageDispatcher wpd = getOwningDispatcher();
        IWorkpageContainer wpc = wpd.getWorkpageContainer();
        IWorkpage wp = wpc.getWorkpageForId("COMPONENTBROWSER");
        if (wp != null) {
            wpc.switchToWorkpage(wp);
        } else {
            wp = new WorkpageEditor(wpd, "/editor/componentbrowser.jsp", "COMPONENTBROWSER", "Component Overview", null, false);
            wpc.addWorkpage(wp);
        }
    }

    /**
     * Registered on each selected ProjectInfo. When a page of a project is loaded, it makes that
     * project current and, if the layout editor is connected, moves the tree selection to the
     * page.
     */
    ProjectInfo.IProjectPageLoadListener m_projectPageLoadListener = new ProjectInfo.IProjectPageLoadListener() {
        public void reactOnPageLoad(ProjectInfo pi, String pageName) {
            synchronizeProjectWithLayoutEditor(pi);
            synchronizeFileTreeWithLayoutEditor(pi, pageName);
        }
    };

    public void onProjectAction(ActionEvent ae) {

        readOrRefreshProject(true);

    }

    /**
     * Central refresh after the project name changed. It copies directories from the matching
     * entry, rebuilds the tree, refreshes the bean browser and the class loader, updates already
     * loaded map overviews, reloads design-time class loaders and control info, and rebuilds
     * menus, the extension choice and the project flags, finally marking all areas for update.
     * Order matters: updateProjectClassLoader and the menus read the m_projectInfo set by the
     * loop.
     */
    public void readOrRefreshProject(boolean withSwitchToBeanBrowser) {
        // If no entry matches, the fields keep their previous values and the loop ends without
        // change.
        for (int i = 0; i < m_projects.size(); i++) {
            ProjectInfo pi = m_projects.get(i);
            if (pi.getName().equals(m_project)) {
                m_projectRootDirectory = pi.getProjectdirectory();
                m_projectDirectory = pi.getWebcontentdirectory();
                m_projectDeployDirectory = pi.getWebcontentdeploydirectory();
                m_projectContextRoot = pi.getWebcontextroot();
                m_projectHost = pi.getWebhostport();
                m_projectInfo = pi;
                m_projectInfo.addProjectPageLoadListener(m_projectPageLoadListener);
                break;
            }
        }

        // Rebuilt before the dependent beans are refreshed, so the tree already reflects the
        // current tab and project.
        onReadProject(null);

        if (m_projectInfo != null) {
            ((WpTools) getOwningDispatcher().getDispatchedBean(WpTools.class)).prepare(m_projectInfo, true, withSwitchToBeanBrowser); // refresh
                                                                                                                                     // BeanBrowser
            ((Tools) getOwningDispatcher().getTopOwner()).getCurrentProjectClassLoader(); // force building of classloader which will
                                                                                          // build the project's tlds
        }

        // Only child dispatchers that already created a MapOverviewUI are updated;
        // checkIfDispatchedBeanIsLoaded avoids creating the bean just to refresh it.
        List<IDispatcher> childDispatchers = getOwningDispatcher().getTopOwner().getChildDispatchers();
        for (IDispatcher childDispatcher : childDispatchers) {
            if (childDispatcher.checkIfDispatchedBeanIsLoaded(MapOverviewUI.class)) {
                MapOverviewUI mui = (MapOverviewUI) childDispatcher.getDispatchedBean(MapOverviewUI.class);
                mui.prepare(m_projectInfo);
            }
        }

        updateProjectClassLoader();

        renderExistingStylesIntoMenu();
        renderExistingFunctionTreesIntoMenu();

        updateFileNameExtensionForNewLayouts();

        updateRenderedRapidAIAndMaven();

        ThreadData.getInstance().registerChangeUpdatingAllAreas();
    }

    /**
     * Both flags are reset first and set again only when the file exists with content: pom.xml in
     * the project directory marks a Maven project, ccda_metadata.xml in the property files
     * directory marks a RapidAI project. Without a project both stay false.
     */
    private void updateRenderedRapidAIAndMaven() {
        m_isRapidAIProject = false;
        m_isMavenProject = false;
        if (m_projectInfo != null) {
            String fileName = m_projectInfo.getProjectdirectory() + "/pom.xml";
            fileName = ValueManager.encodeIntoValidFileName(fileName);
            String xml = FileManager.readUTF8File(fileName, false);
            if (ValueManager.isNotEmpty(xml)) {
                m_isMavenProject = true;
            }

            fileName = m_projectInfo.getPropertyfilesdirectory() + "/ccda_metadata.xml";
            fileName = ValueManager.encodeIntoValidFileName(fileName);
            xml = FileManager.readUTF8File(fileName, false);
            if (ValueManager.isNotEmpty(xml)) {
                m_isRapidAIProject = true;
            }
        }
    }

    /**
     * ".jsp" is always offered and is the default; when the project saves layout definitions as
     * XML, ".xml" is added and becomes the default.
     */
    private void updateFileNameExtensionForNewLayouts() {
        m_newFileNameExtensionVVS.clear();
        m_newFileNameExtension = ".jsp";
        m_newFileNameExtensionVVS.addValidValue(".jsp", ".jsp");
        if (m_projectInfo != null && m_projectInfo.getLayoutDefinitionsSavedAsXml()) {
            m_newFileNameExtension = ".xml";
            m_newFileNameExtensionVVS.addValidValue(".xml", ".xml");
        }
    }

    /**
     * Closes the modeless popup it was created for when the user closes it.
     */
    class MyModelessPopupListener implements ModelessPopup.IModelessPopupListener {

        ModelessPopup i_popup;

        public MyModelessPopupListener(ModelessPopup popup) {
            i_popup = popup;
        }

        public void reactOnPopupClosedByUser() {
            i_popup.close();
        }
    }

    /**
     * Notified by createPage with the new layout's path, "/" plus name and extension.
     */
    public static interface ILayoutCreatedCallBack {
        public void reactOnNewLayoutCreated(String layoutName);
    }

    public boolean getCaptainCasaProjectCreationIsEnabled() {
        return Logic.checkIfCaptainCasaProjectCreationIsEnabled();
    }

    /**
     * Requires a project; opens the template selection as an undecorated popup that closes on a
     * click outside, and prepares TemplateSelectionUI with this bean and the current project.
     */
    public void onSelectTemplate(ActionEvent event) {

        if (m_projectInfo == null) {
            Statusbar.outputAlert("First select a project.");
            return;
        }

        ModelessPopup popup = ModelessPopup.createInstance();

        MyModelessPopupListener mpl = new MyModelessPopupListener(popup);

        popup.open("/editor/templateselection.jsp", "Template Selection", 600, 160, mpl);

        popup.setUndecorated(true);

        popup.setCloseonclickoutside(true);

        TemplateSelectionUI tui = (TemplateSelectionUI) getOwningDispatcher().getDispatchedBean(TemplateSelectionUI.class);

        tui.prepare(this, m_projectInfo);
    }

    /**
     * True when the toolset runtime version differs from the version read from the project's class
     * path and updates are enabled. A project without a readable version keeps "...unknown..." and
     * so also counts as different.
     */
    public boolean getUpdateRequired() {
        if (m_projectInfo == null) {
            return false;
        }
        return (!getRuntimeVersion().equals(getProjectRuntimeVersion()) && getUpdateEnabled());
    }

    /**
     * Enabled when no project is selected; otherwise the project must allow version updates by the
     * toolset and be managed by it.
     */
    public boolean getUpdateEnabled() {
        if (m_projectInfo == null) {
            return true;
        }

        if (!m_projectInfo.getAllowversionupdatebytoolset()) {
            return false;
        }

        if (!m_projectInfo.getManagedByCCToolSet()) {
            return false;
        }

        return true;
    }

    public FIXGRIDTreeBinding<LayoutFile> getTree() {
        return m_tree;
    }

    /**
     * Shows the relative path of the selected node, or a fixed text when nothing is selected.
     */
    public String getSelectedFileName() {
        if (m_selectedFile == null) {
            return "No file selected.";
        }

        return m_selectedFile.getRelativeFileName();
    }

    public void onRefreshView(ActionEvent ae) {
        refreshView(true);
    }

    /**
     * Rereads the project list, rebuilds the combo and the styles menu, then reselects the project
     * by its stored name, so edited configurations take effect.
     */
    public void refreshView(boolean withSwitchToBeanBrowser) {
        m_projects = Logic.readProjects();
        buildProjectCombo();
        renderExistingStylesIntoMenu();
        readOrRefreshProject(withSwitchToBeanBrowser);
        Statusbar.outputSuccess("Project configuration was read and refreshed.");
    }

    /**
     * Deployment actions share one pattern: refuse when the project cannot be deployed, prepare an
     * observer popup, run the work in r with progress reported through the observer, and run
     * rAfter to reload the tools. Here r refreshes the deployed web application.
     */
    public void onReload(ActionEvent ae) {
        if (!Logic.ensureProjectCanBeDeployed(m_projectInfo, true)) {
            return;
        }
        final BeanBrowser bb = (BeanBrowser) getOwningDispatcher().getTopOwner().getDispatchedBean(BeanBrowser.class);
        ObserverPopup op = DefaultScreens.getSessionAccess().getObserverPopup();
        IObserver observer = op.prepare("Reloading web application...", "/editor/images/pictures/waiting_reload.png");
        BeanBrowserLogic.upgradeObserver(observer);
        final Object thisProject = this;
        Runnable r = new Runnable() {
            public void run() {
                bb.executeRefresh(thisProject, observer, false);
            }
        };
        Runnable rAfter = new Runnable() {
            public void run() {
                bb.executeReloadOfTools(thisProject);
            }
        };
        op.run(r, rAfter, 900, 350);
    }

    /**
     * Same pattern as onReload, with r copying the project instead of refreshing it.
     */
    public void onCopyProject(ActionEvent ae) {
        if (!Logic.ensureProjectCanBeDeployed(m_projectInfo, true)) {
            return;
        }
        final BeanBrowser bb = (BeanBrowser) getOwningDispatcher().getTopOwner().getDispatchedBean(BeanBrowser.class);
        ObserverPopup op = DefaultScreens.getSessionAccess().getObserverPopup();
        IObserver observer = op.prepare("Copying web application...", "/editor/images/pictures/waiting_reload.png");
        BeanBrowserLogic.upgradeObserver(observer);
        final Object thisProject = this;
        Runnable r = new Runnable() {
            public void run() {
                bb.executeCopyProject(thisProject, observer, false);
            }
        };
        Runnable rAfter = new Runnable() {
            public void run() {
                bb.executeReloadOfTools(thisProject);
            }
        };
        op.run(r, rAfter, 900, 350);
    }

    public void onShowDeployInfo(ActionEvent ae) {
        DeployInfoUI.showInModalPopup(this, m_projectInfo);
    }

    public void onShowDeployProtocol(ActionEvent ae) {
        DeployprotocolUI.startAsPopup(this);
    }

    /**
     * Auto reload lets executeAutoReload decide the follow-on action; final messages stay visible
     * for the given duration before the popup closes.
     */
    public void onAutoReload(ActionEvent ae) {
        if (!Logic.ensureProjectCanBeDeployed(m_projectInfo, true)) {
            return;
        }
        final BeanBrowser bb = (BeanBrowser) getOwningDispatcher().getTopOwner().getDispatchedBean(BeanBrowser.class);
        ObserverPopup op = DefaultScreens.getSessionAccess().getObserverPopup();
        IObserver observer = op.prepare("Deployment of web application...", "/editor/images/pictures/waiting_auto.png");
        BeanBrowserLogic.upgradeObserver(observer);
        op.setDurationShowFinalMessages(1000);
        final Object thisProject = this;
        // The holder carries the action decided in r to rAfter, since anonymous classes cannot
        // assign a local variable.
        final ObjectHolder<ENUMDeploymentFollowOnAction> actionHolder = new ObjectHolder<ENUMDeploymentFollowOnAction>();
        Runnable r = new Runnable() {
            public void run() {
                ENUMDeploymentFollowOnAction action = bb.executeAutoReload(thisProject, observer, m_renderedToolPane);
                actionHolder.setInstance(action);
            }
        };
        Runnable rAfter = new Runnable() {
            public void run() {
                // RELOAD reloads the tools; HOTDEPLOY first writes the hot deployment trigger file
                // and then reloads the tools; NOTHING only reports success.
                switch (actionHolder.getInstance()) {
                case RELOAD:
                    bb.executeReloadOfTools(thisProject);
                    Statusbar.outputSuccess("Runtime files were updated - web application was restarted");
                    break;
                case HOTDEPLOY:
                    Logic.triggerHotDeploymentByTriggerFile(m_projectInfo);
                    bb.executeReloadOfTools(thisProject);
                    Statusbar.outputSuccess("Runtime files were updated - server classes were reloaded by hot-deployment");
                    break;
                case NOTHING:
                    Statusbar.outputSuccess("Runtime files were updated");
                    break;
                default:
                    break;
                }
            }
        };
        op.run(r, rAfter, 900, 350);
    }

    /**
     * Hot deployment writes the trigger file inside r, right after executeHotDeploy, and reloads
     * the tools afterwards.
     */
    public void onHotDeploy(ActionEvent ae) {
        if (!Logic.ensureProjectCanBeDeployed(m_projectInfo, true)) {
            return;
        }
        final BeanBrowser bb = (BeanBrowser) getOwningDispatcher().getTopOwner().getDispatchedBean(BeanBrowser.class);
        ObserverPopup op = DefaultScreens.getSessionAccess().getObserverPopup();
        IObserver observer = op.prepare("Hot deployment of web application...", "/editor/images/pictures/waiting_hotdeploy.png");
        BeanBrowserLogic.upgradeObserver(observer);
        final Object thisProject = this;
        Runnable r = new Runnable() {
            public void run() {
                bb.executeHotDeploy(thisProject, observer, false);
                Logic.triggerHotDeploymentByTriggerFile(m_projectInfo);
            }
        };
        Runnable rAfter = new Runnable() {
            public void run() {
                bb.executeReloadOfTools(thisProject);
            }
        };
        op.run(r, rAfter, 900, 350);
    }

    /**
     * Besides the deployability check, clearing requires the project's allow-clean setting; it
     * runs directly through the bean browser without an observer popup.
     */
    public void onClearWebappAndReloadServer(ActionEvent ae) {
        if (!Logic.ensureProjectCanBeDeployed(m_projectInfo, true)) {
            return;
        }
        if (!m_projectInfo.getAllowclean()) {
            Statusbar.outputAlert("Clearing deployment is not allowed due to the configuration of this project.");
            return;
        }
        BeanBrowser bb = (BeanBrowser) getOwningDispatcher().getTopOwner().getDispatchedBean(BeanBrowser.class);
        bb.executeClearWebappAndRefresh(this, true);
    }

    /**
     * Opens the upgrade check popup and prepares its bean after opening.
     */
    public void onUpgrade3(ActionEvent event) {
        ModalPopup mp = getOwningDispatcher().createModalPopup();
        mp.open("/editor/upgrade3.jsp", "Check Project after Release 3.0 Upgrade", 900, 500, new DefaultModalPopupListener(mp));
        Upgrade3UI u3 = (Upgrade3UI) getOwningDispatcher().getDispatchedBean(Upgrade3UI.class);
        u3.prepare();
    }

    /**
     * Parses a history reference "project|page|mode" as built by renderHistoryIntoMenu.
     * "demo|pages/a.jsp|SOURCES" gives project demo, page pages/a.jsp, mode SOURCES; a two-part
     * "demo|a.jsp" keeps WEBCONTENT. The project is switched only when it differs, then the mode
     * is set, which may rebuild the tree, and the page is opened. Failures are logged at info
     * level only.
     */
    public void onHistoryMenuItemAction(ActionEvent event) {
        try {
            String s = ((BaseActionEvent) event).getSourceReference();
            int index1 = s.indexOf('|');
            int index2 = s.indexOf('|', index1 + 1);
            String project = s.substring(0, index1);
            String page = null;
            ENUMFileMode fileMode = ENUMFileMode.WEBCONTENT;
            if (index2 < 0) {
                page = s.substring(index1 + 1);
            } else {
                page = s.substring(index1 + 1, index2);
                String fileModeString = s.substring(index2 + 1);

                // upgrade from old enums
                if ("0".equals(fileModeString)) {
                    fileModeString = ENUMFileMode.WEBCONTENT.toString();
                }
                if ("1".equals(fileModeString)) {
                    fileModeString = ENUMFileMode.SOURCES.toString();
                }
                fileMode = ENUMFileMode.valueOf(fileModeString);
            }
            if (!ValueManager.checkIfStringsAreEqual(m_project, project)) {
                setProject(project);
                onProjectAction(null);
            }
            setCurrentFileMode(fileMode);
            openEditor(getFileDirectory(), page, false);
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "Problem when opening history item", t);
        }
    }

    /**
     * Clears the tree and resets its scroll value, then refills the top level for the current tab
     * with empty.jsp suppressed. Every tab other than WEBCONTENT, including CONFIG and DATAAPP,
     * reads the property files directory.
     */
    public void onReadProject(ActionEvent ae) {
        m_tree.getRootNode().removeAllChildNodes();
        m_tree.setSbvalue(0);
        if (m_project == null) {
            return;
        }

        updateInitialTabSelection();

        if (TAB_WEBCONTENT.equals(m_layoutTabSelection)) {
            addJspFiles(m_projectDirectory, m_tree.getRootNode(), true);
        } else {
            addJspFiles(m_projectInfo.getPropertyfilesdirectory(), m_tree.getRootNode(), true);
        }
    }

    /**
     * Moves away from a tab whose resource location the project disables. A project with resources
     * only in sources turns WEBCONTENT into SOURCE; the second check then sees SOURCE enabled and
     * keeps it. Without a project nothing changes.
     */
    private void updateInitialTabSelection() {
        if (m_projectInfo != null) {
            if (TAB_WEBCONTENT.equals(m_layoutTabSelection)) {
                if (!m_projectInfo.getResourcesInWebContent()) {
                    m_layoutTabSelection = TAB_SOURCE;
                }
            }
            if (TAB_SOURCE.equals(m_layoutTabSelection)) {
                if (!m_projectInfo.getResourcesInSource()) {
                    m_layoutTabSelection = TAB_WEBCONTENT;
                }
            }
            updateLastLayoutSelectionNoConfig();
        }
    }

    /**
     * Connect dialog; on success the connected project is selected, the list refreshed and the
     * project read before the popup closes.
     */
    public void onConnectToProject(ActionEvent e) {
        final ProjectConnect pc = new ProjectConnect();
        pc.prepare(new ProjectConnect.IListener() {
            public void reactOnConnected(String projectName) {
                setProject(projectName);
                onRefreshView(null);
                onProjectAction(null);
                closePopup(pc);
            }

            public void reactOnCancel() {
                closePopup(pc);
            }
        });
        ModalPopup mp = openModalPopup(pc, "Connect to existing project", 450, 300, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(pc);
            }
        });
        mp.setLeftTopReferenceCentered();
    }

    public void onCreateBasicProjectFiles(ActionEvent event) {
        if (m_projectInfo == null) {
            Statusbar.outputError("Please select a project first.");
            return;
        }
        final ProjectCreateBasicFiles pcbf = new ProjectCreateBasicFiles();
        pcbf.prepare(m_projectInfo, new ProjectCreateBasicFiles.IListener() {
            public void reactOnCreated() {
                closePopup(pcbf);
            }
        });
        openModalPopup(pcbf, "Create basic project files", 450, 430, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(pcbf);
            }
        });
    }

    /**
     * After a successful import, the list is refreshed, the imported project selected and read,
     * and a reload of the deployment started.
     */
    public void onImportProject(ActionEvent ar) {
        final ProjectImport pi = new ProjectImport(getOwningDispatcher());
        pi.prepare(new ProjectImport.IListener() {
            public void reactOnSuccess(String projectName) {
                closePopup(pi);
                onRefreshView(null);
                setProject(projectName);
                onProjectAction(null);
                onReload(null);
            }
        });
        ModalPopup p = openModalPopup(pi, "Import project", 0, 0, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(pi);
            }
        });
        p.setLeftTopReferenceCentered();

    }

    /**
     * The project type follows the runtime: Jakarta projects when VersionXml reports Jakarta, JEE
     * ones otherwise. The Gradle and low-code variants below choose the same way.
     */
    public void onCreateMavenProject(ActionEvent ae) {
        if (!VersionXml.checkIfJakarta()) {
            createMavenProject(ENUMTemplateType.MAVEN, ENUMProjectType.JEE_DEFAULT, false);
        } else {
            createMavenProject(ENUMTemplateType.MAVEN, ENUMProjectType.JAKARTA_DEFAULT, false);
        }
    }

    public void onCreateGradleProject(ActionEvent ae) {
        if (!VersionXml.checkIfJakarta()) {
            createMavenProject(ENUMTemplateType.GRADLE, ENUMProjectType.JEE_DEFAULT, false);
        } else {
            createMavenProject(ENUMTemplateType.GRADLE, ENUMProjectType.JAKARTA_DEFAULT, false);
        }
    }

    public void onCreateLowCodeProject(ActionEvent ae) {
        if (!VersionXml.checkIfJakarta()) {
            createMavenProject(ENUMTemplateType.MAVEN, ENUMProjectType.JEE_DATAAPP, true);
        } else {
            createMavenProject(ENUMTemplateType.MAVEN, ENUMProjectType.JAKARTA_DATAAPP, true);
        }
    }

    /**
     * Opens the project creation popup preset with template type, project type and low-code mode.
     * On creation it selects and reads the new project, starts a reload and opens a next-steps
     * page matching the mode.
     */
    private void createMavenProject(ENUMTemplateType templateType, final ENUMProjectType projectType, final boolean lowCode) {
        ProjectMavenCreateUI ui = new ProjectMavenCreateUI();
        ui.prepare(new ProjectMavenCreateUI.IListener() {
            public void reactOnCreation(String fullDirectory, String projectName) {
                closePopup(ui);
                onRefreshView(null);
                setProject(projectName);
                onProjectAction(null);
                onReload(null);
                if (!lowCode) {
                    showHtmlPage("Next steps - Maven/Gradle", "/htmlpages/editor_maven/all.html");
                } else {
                    showHtmlPage("Next steps - RapidApp!", "/htmlpages/editor_rapidapp/all.html");
                }
            }

            public void reactOnCancel() {
                closePopup(ui);
            }
        });
        ui.setLowCode(lowCode);
        if (templateType != null) {
            ui.setTemplateType(templateType);
        }
        if (projectType != null) {
            ui.setProjecttType(projectType.toString());
            ui.fillValidValuesProjectType();
        }
        String title = "Create Project";
        if (lowCode) {
            title = "Create RapidApp! Project";
        }
        ModalPopup mp = openModalPopup(ui, title, 600, 0, new DefaultModalPopupListener(this, ui));
        mp.setLeftTopReferenceCentered();
    }

    public void onCreateAntCopyScript(ActionEvent ae) {
        final ConfigCreateAntCopyUI ui = new ConfigCreateAntCopyUI();
        ui.prepare(m_projectInfo, new ConfigCreateAntCopyUI.IListener() {
            public void reactOnCancel() {
                closePopup(ui);
            }
        });
        openModalPopup(ui, "Create ANT copy script", 800, 800, new DefaultModalPopupListener(this, ui));
    }

    /**
     * Creates style extension files and lists each created file in the status bar before the
     * success message.
     */
    public void onCreateStyleExtensions(ActionEvent event) {
        if (m_projectInfo == null) {
            Statusbar.outputError("No project selected.");
            return;
        }
        List<String> result = Logic.createStyleExtentions(m_projectInfo);
        String resultString = "Style extensions were created.";
        for (String fileName : result) {
            Statusbar.outputMessage("Created file: " + fileName);
        }
        Statusbar.outputSuccess(resultString);
    }

    /**
     * Confirms first; only the toolset's entry is removed, the project directory stays untouched.
     */
    public void onRemoveProject(final ActionEvent ae) {
        if (m_projectInfo != null) {
            YESNOPopup.createInstance("Remove project from tool-set", "The project will only be removed from the tool-set's view. The project directory itself will not be removed.\n\nDo you really want to remove the project from the tool-set?",
                    new YESNOPopup.IYesNoListener() {
                        public void reactOnYes() {
                            removeProjectExecute();
                        }

                        public void reactOnNo() {
                            // nothing
                        }
                    });
        }
    }

    /**
     * Removes any earlier ProjectCreate bean so the dialog starts from a fresh instance. After
     * creation the new project, named by its context root, is selected, read, announced to ToolXML
     * and reloaded; with three or fewer configured projects tutorial content is proposed.
     */
    public void onCreateProject(ActionEvent ae) {
        m_modalPopup = ModalPopup.createInstance();

        getOwningDispatcher().removeDispatchedBean(ProjectCreate.class);
        final ProjectCreate pc = (ProjectCreate) getOwningDispatcher().getDispatchedBean(ProjectCreate.class);
        pc.prepare(new Runnable() {
            public void run() {
                m_modalPopup.close();
                setProject(pc.getContextRoot());
                onRefreshView(null);
                onProjectAction(null);
                new ToolXML().notifyCreate(getProjectInfo());
                onReload(null);
                if (Logic.readProjects().size() <= 3) {
                    proposeAddTutorialContent();
                }
            }
        });

        ModalPopup.IModalPopupListener mpl = new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                m_modalPopup.close();
                onRefreshView(null);
            }
        };

        m_modalPopup.open("/editor/projectcreate.jsp", "Create new project", 650, 500, mpl);

    }

    public void onAddTutorialContent(ActionEvent ae) {
        YESNOPopup.createInstance("Adding tutorial files", "Please confirm: do you want to add the tutorial files into your project " + m_project + "?", new YESNOPopup.IYesNoListener() {
            public void reactOnYes() {
                addTutorialContent();
            }

            public void reactOnNo() {
                // nothing
            }
        });
    }

    /**
     * Edits the project's definition file, falling back to the bundled project template when the
     * file has no content yet.
     */
    public void onEditProjectFile(ActionEvent ae) {
        if (m_project == null) {
            Statusbar.outputAlert("No project selected yet");
            return;
        }

        ProjectInfo pi = getCurrentProjectInfo();
        String fileName = pi.getProjectFileName();
        editFile("Project", fileName, "org/daltenia/editor/resources/projecttemplate5.xml", false, true);
    }

    public void onEditToolConfiguration(ActionEvent ae) {
        String fileName = Logic.getToolConfigFileName();
        editFile("Layout Editor - Tool Configuration", fileName, "org/daltenia/editor/resources/config.xml_template", false, true);
    }

    /**
     * The configuration dialogs below share one pattern: prepare a UI bean with a listener, open
     * it in a modal popup, close the popup on save or cancel, and on save refresh the project view
     * and, where the change affects the runtime, ask whether to reload.
     */
    public void onEditResourceMode(ActionEvent ae) {
        final ConfigResourceModeUI rmui = new ConfigResourceModeUI(getOwningDispatcher());
        rmui.prepare(m_project, new ConfigResourceModeUI.IListener() {
            public void reactOnSave() {
                onRefreshView(null);
                closePopup(rmui);
            }

            public void reactOnCancel() {
                closePopup(rmui);
            }
        });
        ModalPopup mp = openModalPopup(rmui, "Resource mode", 600, 450, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(rmui);
            }
        });
        mp.setLeftTopReferenceCentered();
    }

    public void onEditSessionTrackingMode(ActionEvent ae) {
        final ConfigSessionMgmtUI rmui = new ConfigSessionMgmtUI();
        rmui.prepare(m_projectInfo, new ConfigSessionMgmtUI.IListener() {
            public void reactOnSave() {
                onRefreshView(null);
                closePopup(rmui);
                onRefreshView(null);
                askForReload(
                        "After changing the configuration we recommend to reload the deployed project, so that changes take effect in the runtime.\n\nDo you want to reload the project?",
                        false);
            }

            public void reactOnCancel() {
                closePopup(rmui);
            }
        });
        ModalPopup mp = openModalPopup(rmui, "Session management", 0, 0, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(rmui);
            }
        });
        mp.setLeftTopReferenceCentered();
    }

    public void onExecuteTomcatCommand(ActionEvent event) {
        final TomcatCommandUI ui = new TomcatCommandUI();
        ui.prepare(m_projectInfo, new TomcatCommandUI.IListener() {

            public void reactOnCancel() {
                closePopup(ui);
            }

        });
        openModalPopup(ui, "Start/Stop/Restart webapp in Tomcat", 500, 0, new DefaultModalPopupListener(this, ui));
    }

    public void onEditDirectories(ActionEvent ae) {
        final ConfigDirectoriesUI rmui = new ConfigDirectoriesUI(getOwningDispatcher());
        rmui.prepare(m_project, new ConfigDirectoriesUI.IListener() {
            public void reactOnSave() {
                closePopup(rmui);
                onRefreshView(null);
                // true asks for clean and reload, since directory changes need a cleared
                // deployment.
                askForReload(
                        "After changing the directory configuration we recommend to clean & reload the deployed project, so that changes take effect in the runtime.\n\nDo you want to clean & reload the project?",
                        true);
            }

            public void reactOnCancel() {
                closePopup(rmui);
            }
        });
        ModalPopup mp = openModalPopup(rmui, "Directories Configuration", 550, 650, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(rmui);
            }
        });
        mp.setLeftTopReferenceCentered();
    }

    public void onEditJspXmlInfo(ActionEvent ae) {
        final ConfigjspxmlUI jxui = new ConfigjspxmlUI();
        jxui.prepare(m_projectInfo, new ConfigjspxmlUI.IListener() {
            public void reactOnSave() {
                closePopup(jxui);
                onRefreshView(null);
            }

            public void reactOnCancel() {
                closePopup(jxui);
            }
        });
        ModalPopup mp = openModalPopup(jxui, "Layout Extension Configuration", 0, 0, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(jxui);
            }
        });
        mp.setLeftTopReferenceCentered();
    }

    public void onEditClasspathExtension(ActionEvent ae) {
        final ConfigClasspathUI rmui = new ConfigClasspathUI(getOwningDispatcher());
        rmui.prepare(m_project, new ConfigClasspathUI.IListener() {
            public void reactOnSave() {
                closePopup(rmui);
                onRefreshView(null);
            }

            public void reactOnCancel() {
                closePopup(rmui);
            }
        });
        ModalPopup mp = openModalPopup(rmui, "Class path configuration for toolset (Bean Browser)", 550, 450, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(rmui);
            }
        });
        mp.setLeftTopReferenceCentered();
    }

    public void onEditHotDeployment(ActionEvent ae) {
        final ConfigHotDeploymentUI chui = new ConfigHotDeploymentUI(getOwningDispatcher());
        chui.prepare(m_project, new ConfigHotDeploymentUI.IListener() {
            public void reactOnSave() {
                closePopup(chui);
                onRefreshView(null);
                askForReload(
                        "After changing the hot deployment configuration we recommend to clean & reload the deployed project, so that changes take effect in the runtime.\n\nDo you want to clean & reload the project?",
                        true);
            }

            public void reactOnCancel() {
                closePopup(chui);
            }
        });
        ModalPopup mp = openModalPopup(chui, "Hot Deployment Configuration", 1000, 700, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(chui);
            }
        });
        mp.setLeftTopReferenceCentered();
    }

    public void onCreateRISCStyle(ActionEvent event) {
        if (m_projectInfo == null) {
            Statusbar.outputError("Please select a project first.");
            return;
        }
        final CreateRISCStyleUI ui = new CreateRISCStyleUI();
        ui.prepare(m_projectInfo, new CreateRISCStyleUI.IListener() {
            public void onRISCStyleCreated(String styleName) {
                closePopup(ui);
                m_projectInfo.reloadProject(this);
                renderExistingStylesIntoMenu();
            }
        });
        openModalPopup(ui, "Create RISC Style", 0, 0, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(ui);
            }
        });
    }

    public void onCreateControlLibraryExtension(ActionEvent event) {
        if (m_projectInfo == null) {
            Statusbar.outputError("Please select a project first.");
            return;
        }
        final CreatecontrollibraryUI ui = new CreatecontrollibraryUI();
        ui.prepare(m_projectInfo, new CreatecontrollibraryUI.IListener() {
            public void reactOnExit() {
                closePopup(ui);
            }
        });
        openModalPopup(ui, "Create Control Library Extension", 800, 600, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(ui);
            }
        });
    }

    /**
     * Created once and reused, so repeated openings keep the creator's state.
     */
    AwesomeIconCreatorUI m_awesomeIconCreatorUI = null;

    public void onCreateAwesomeFontIcon(ActionEvent event) {
        if (m_awesomeIconCreatorUI == null) {
            m_awesomeIconCreatorUI = new AwesomeIconCreatorUI();
        }
        m_awesomeIconCreatorUI.prepare(m_projectInfo, new AwesomeIconCreatorUI.IListener() {

        });
        openModalPopup(m_awesomeIconCreatorUI, "Create Icon from Icon-Font", 0, 0, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(m_awesomeIconCreatorUI);
            }
        });
    }

    SVGImageCreatorUI m_svgImageCreatorUI = null;

    public void onCreateSVGIcon(ActionEvent event) {
        if (m_svgImageCreatorUI == null) {
            m_svgImageCreatorUI = new SVGImageCreatorUI(getOwningDispatcher());
        }
        m_svgImageCreatorUI.prepare(m_projectInfo, new SVGImageCreatorUI.IListener() {

        });
        openModalPopup(m_svgImageCreatorUI, "Create SVG Icon", 0, 0, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(m_svgImageCreatorUI);
            }
        });
    }

    /**
     * Non-null while the log popup is open; a second request only focuses it, and the close
     * listener resets the field so the next request opens a new one.
     */
    ModalPopup m_logPopup;

    public void onShowLayoutEditorLog(ActionEvent ae) {
        if (m_logPopup == null) {
            m_logPopup = ModalPopup.createInstance();
            m_logPopup.open("/eclntjsfserver/includes/logviewer.jsp", "Layout Editor's Log", 1000, 600, new ModelessPopup.IModelessPopupListener() {
                public void reactOnPopupClosedByUser() {
                    m_logPopup.close();
                    m_logPopup = null;
                }
            });
        } else {
            m_logPopup.requestFocus();
        }
    }

    public void onCopyPageBeanComponentLayouts(ActionEvent ae) {
        if (m_projectInfo == null) {
            Statusbar.outputError("Please select a project first.");
            return;
        }

        final PageBeanCopyUI pcui = new PageBeanCopyUI();
        pcui.prepare(m_projectInfo, new PageBeanCopyUI.IListener() {
            public void onSaveProcessed() {
                onRefreshView(null);
                closePopup(pcui);
            }

            public void onCopyProcessed() {
                onRefreshView(null);
                closePopup(pcui);
            }

        });
        openModalPopup(pcui, "Page Bean Copy", 500, 450, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(pcui);
            }
        });
    }

    /**
     * The editConfigFile wrappers edit files under the web content's eclntjsfserver/config
     * directory, each falling back to a template of the same name plus "_template".
     */
    public void onEditLogging(ActionEvent ae) {
        editConfigFile("Logging", "logging.xml", false);
    }

    public void onEditOnlineHelp(ActionEvent ae) {
        editConfigFile("Online Help", "onlinehelp.xml", false);
    }

    public void onEditResources(ActionEvent ae) {
        editConfigFile("Resources", "resources.xml", false);
    }

    public void onEditControlLibraries(ActionEvent ae) {
        editConfigFile("Control Libraries", "controllibraries.xml", false);
    }

    public void onEditSessionDefaults(ActionEvent ae) {
        editConfigFile("Session Defaults", "sessiondefaults.xml", false);
    }

    public void onEditSystemConfig(ActionEvent ae) {
        editConfigFile("System Config", "system.xml", false);
    }

    /**
     * These editors address files in the property files directory and dereference m_projectInfo,
     * so they need a selected project.
     */
    public void onEditMobileManifest(ActionEvent ae) {
        String fileNameContent = m_projectInfo.getPropertyfilesdirectory() + "/ccmanifest.json";
        String fileNameTemplate = "/org/daltenia/editor/resources/ccmanifest.json.template";
        editFile("Mobile manifest", fileNameContent, fileNameTemplate, false, false);
    }

    public void onEditCCEEConfig(ActionEvent ae) {
        String fileNameContent = m_projectInfo.getPropertyfilesdirectory() + "/ccee_config.properties";
        String fileNameTemplate = "/org/daltenia/editor/resources/ccee_config.properties.template";
        editFile("CCEE configuration", fileNameContent, fileNameTemplate, false, false);
    }

    public void onEditCCEECreateTables(ActionEvent ae) {
        String fileNameContent = m_projectInfo.getPropertyfilesdirectory() + "/ccee_dbcreatetables.sql";
        String fileNameTemplate = "/org/daltenia/editor/resources/ccee_dbcreatetables.sql.template";
        editFile("CCEE configuration", fileNameContent, fileNameTemplate, false, false);
    }

    public void onEditSystemConfigStartableDialogs(ActionEvent ae) {
        final ConfigstartpagesUI cui = new ConfigstartpagesUI();
        ModalPopup mp = openModalPopup(cui, "Start-able dialogs", 600, 800, new DefaultModalPopupListener(this, cui));
        mp.setLeftTopReferenceCentered();
        cui.prepare(m_projectInfo, new ConfigstartpagesUI.IListener() {
            public void reactOnSave() {
                closePopup(cui);
                askForReload(
                        "After changing the configuration we recommend to reload the deployed project, so that changes take effect in the runtime.\n\nDo you want to reload the project?",
                        false);
            }

            public void reactOnCancel() {
                closePopup(cui);
            }
        });
    }

    /**
     * The normalized file path doubles as the popup title.
     */
    public void onEditDispatcherInfo(ActionEvent ae) {
        String fileNameContent = m_projectInfo.getPropertyfilesdirectory() + "/ccdispatcherinfo.xml";
        fileNameContent = ValueManager.encodeIntoValidFileName(fileNameContent, false);
        String fileNameTemplate = "/org/daltenia/editor/resources/ccdispatcherinfo.xml.template";
        editFile(fileNameContent, fileNameContent, fileNameTemplate, false, false);
    }

    public void onEditWelcomeScreenInfo(ActionEvent ae) {
        final ConfigwelcomescrenUI cui = new ConfigwelcomescrenUI();
        cui.prepare(m_projectInfo, new ConfigwelcomescrenUI.IListener() {
            public void reactOnSave() {
                closePopup(cui);
                askForReload(
                        "After changing the configuration we recommend to reload the deployed project, so that changes take effect in the runtime.\n\nDo you want to reload the project?",
                        false);
            }

            public void reactOnCancel() {
                closePopup(cui);
            }
        });
        ModalPopup mp = openModalPopup(cui, "Welcome screen", 0, 0, new DefaultModalPopupListener(this, cui));
        mp.setLeftTopReferenceCentered();
    }

    public void onEditSecurityInfo(ActionEvent ae) {
        final ConfigSecurityUI cui = new ConfigSecurityUI();
        cui.prepare(m_projectInfo, new ConfigSecurityUI.IListener() {
            public void reactOnSave() {
                closePopup(cui);
                askForReload(
                        "After changing the configuration we recommend to reload the deployed project, so that changes take effect in the runtime.\n\nDo you want to reload the project?",
                        false);
            }

            public void reactOnCancel() {
                closePopup(cui);
            }
        });
        ModalPopup mp = openModalPopup(cui, "Security settings", 0, 0, new DefaultModalPopupListener(this, cui));
        mp.setLeftTopReferenceCentered();
    }

    public void onEditPageBeanComponentInfo(ActionEvent ae) {
        String fileNameContent = m_projectInfo.getPropertyfilesdirectory() + "/ccpagebeancomponentinfo.xml";
        fileNameContent = ValueManager.encodeIntoValidFileName(fileNameContent, false);
        String fileNameTemplate = "/org/daltenia/editor/resources/ccpagebeancomponentinfo.xml.template";
        editFile(fileNameContent, fileNameContent, fileNameTemplate, false, false);
    }

    public void onEditControlLibrary(ActionEvent ae) {
        String fileNameContent = m_projectInfo.getPropertyfilesdirectory() + "/cccontrollibrary.xml";
        fileNameContent = ValueManager.encodeIntoValidFileName(fileNameContent, false);
        String fileNameTemplate = "/org/daltenia/editor/resources/cccontrollibrary.xml.template";
        editFile(fileNameContent, fileNameContent, fileNameTemplate, false, false);
    }

    /**
     * Builds both paths from the web content directory. With web content "/p/web" and
     * "logging.xml", the content path is "/p/web/eclntjsfserver/config/logging.xml" and the
     * template path "/eclntjsfserver/config/logging.xml_template".
     */
    public void editConfigFile(String title, String fileName, final boolean withClean) {
        if (m_project == null) {
            Statusbar.outputAlert("No project selected yet");
            return;
        }

        ProjectInfo pi = getCurrentProjectInfo();
        String fileNameContent = pi.getWebcontentdirectory() + "/eclntjsfserver/config/" + fileName;
        String pathTemplate = "/eclntjsfserver/config/" + fileName + "_template";

        editFile(title, fileNameContent, pathTemplate, false, withClean);
    }

    /**
     * Normalizes the content path as a file name and the template path as a web resource path,
     * prepares the shared FileEditor bean and opens it in m_modalPopup. The close runnable, handed
     * to FileEditor, closes the popup, refreshes the project and asks for a reload, with clean
     * when withClean is set.
     */
    private void editFile(String title, String fileNameContent, String fileNameTemplate, boolean readViaFileSystem, final boolean withClean) {

        fileNameContent = ValueManager.encodeIntoValidFileName(fileNameContent, false);
        fileNameTemplate = ValueManager.encodeIntoValidWebResourcePath(fileNameTemplate, false);

        m_modalPopup = ModalPopup.createInstance();

        ModalPopup.IModalPopupListener mpl = new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                m_modalPopup.close();
            }
        };

        Runnable closeRunnable = new Runnable() {
            public void run() {
                m_modalPopup.close();
                onRefreshView(null);
                askForReload(
                        "After changing the configuration we recommend to reload the deployed project, so that changes take effect in the runtime.\n\nDo you want to reload the project?",
                        withClean);
            }
        };

        FileEditor fe = (FileEditor) getOwningDispatcher().getDispatchedBean(FileEditor.class);

        fe.prepare(fileNameContent, fileNameTemplate, readViaFileSystem, closeRunnable);

        m_modalPopup.open("/editor/fileeditor.jsp", title, 1400, 900, mpl);

        m_modalPopup.setLeftTopReferenceCentered();
    }

    /**
     * Opens the node from the last row selection relative to the current file directory.
     */
    public void openEditorWithSelectedFile() {
        openEditor(getNewFileDirectory(), m_selectedFile.getRelativeFileName(), false);
    }

    /**
     * Switches to the page maps workpage when one with the bean's simple name as id exists,
     * otherwise starts one undecorated.
     */
    public void onOpenPageMaps(ActionEvent ae) {

        if (m_projectInfo == null) {
            return;
        }

        try {
            IWorkpageDispatcher wpd = getOwningDispatcher();
            IWorkpageContainer wpc = wpd.getWorkpageContainer();
            String workpageId = MapOverviewUI.class.getSimpleName();
            IWorkpage wp = wpc.getWorkpageForId(workpageId);
            if (wp != null) {
                wpc.switchToWorkpage(wp);
            } else {

                WorkpageStartInfo wpsi = new WorkpageStartInfo();
                wpsi.setText("Page maps");
                wpsi.setPageBeanName(MapOverviewUI.class.getSimpleName());
                wpsi.setDecorated(false);
                wpsi.setId(workpageId);

                WorkpageStarterFactory.getWorkpageStarter().startWorkpage(wpd, wpc, wpsi);
            }
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error when adding page", t);
            Statusbar.outputAlert("Error when adding page: " + t.toString());
        }

    }

    public void onOpenMobileFileTransfer(ActionEvent event) {
        if (m_projectInfo == null) {
            return;
        }

        MobileFileTransferUI ui = new MobileFileTransferUI(getOwningDispatcher());
        ui.prepare(m_projectInfo, null);
        openModalPopup(ui, "Import info from mobile device", 800, 0, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(ui);
            }
        });

    }

    /**
     * Switches the tab to match the file mode first, which can rebuild the tree, then opens the
     * file relative to the resulting directory.
     */
    public Editor openEditor(final ENUMFileMode fileMode, String relativeFileName, final boolean immediatelySave) {
        setCurrentFileMode(fileMode);
        return openEditor(getFileDirectory(), relativeFileName, immediatelySave);
    }

    /**
     * The workpage id is the directory joined directly with the path stripped of its leading "/":
     * "/p/web" and "/pages/a.jsp" give "/p/webpages/a.jsp", the same id closeFileInContentArea
     * looks up. An open workpage with that id is reused. A new one gets a prepared Editor; if
     * preparing fails the workpage is force-closed and an alert shown. The page is added to the
     * history in both cases.
     */
    private Editor openEditor(String fileDirectory, String relativeFileName, final boolean immediatelySave) {

        // in case file name starts with / -> cut off
        try {
            if (relativeFileName.startsWith("/")) {
                relativeFileName = relativeFileName.substring(1);
            }

            IWorkpageDispatcher wpd = getOwningDispatcher();
            IWorkpageContainer wpc = wpd.getWorkpageContainer();
            String workpageId = fileDirectory + relativeFileName;
            IWorkpage wp = wpc.getWorkpageForId(workpageId);
            if (wp != null) {
                wpc.switchToWorkpage(wp);
            } else {
                try {
                    BeanBrowser bb = (BeanBrowser) wpd.getDispatchedBean(BeanBrowser.class);
                    ProjectInfo pi = getCurrentProjectInfo();
                    ClassLoader projectTldClassLoader = bb.getProjectIndependentClassLoader();
                    Logic.registerProjectLibrariesInComponentRepository(pi, projectTldClassLoader);

                    String displayString = Logic.convertRelativeLaoyutFileNameIntoTabTitle(relativeFileName);
                    wp = new WorkpageEditor(wpd, "/editor/editor.jsp", workpageId, displayString, null, false);
                    wpc.addWorkpage(wp);

                    // file mode passed to the editor depends on the selected tab
                    ENUMFileMode fileMode = ENUMFileMode.WEBCONTENT;
                    // SOURCE and DATAAPP open in SOURCES mode; WEBCONTENT and CONFIG open in
                    // WEBCONTENT mode.
                    if (m_layoutTabSelection.equals(TAB_SOURCE) || m_layoutTabSelection.equals(TAB_DATAAPP)) {
                        fileMode = ENUMFileMode.SOURCES;
                    }

                    Editor editor = (Editor) wp.getDispatcher().getDispatchedBean(Editor.class);
                    editor.prepare(m_projectDirectory, fileDirectory, m_projectDeployDirectory, m_projectContextRoot, m_projectHost, relativeFileName, pi, fileMode, immediatelySave);
                } catch (Throwable t) {
                    wpc.closeWorkpageForced(wp);
                    CLog.L.log(CLog.LL_ERR, "Editor could not be opened. " + fileDirectory + "/" + relativeFileName, t);
                    Statusbar.outputAlert("Editor could not be opened.\nPlease check file " + relativeFileName + ": is this really an XML file containing a layout definition?",
                            "Problem opening file");
                }
            }

            addPageToHistory(getCurrentFileMode(), relativeFileName);

            return (Editor) wp.getDispatcher().getDispatchedBean(Editor.class);
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error when adding page", t);
            Statusbar.outputAlert("Error when adding page: " + relativeFileName);
            return null;
        }
    }

    /**
     * Only the WEBCONTENT tab maps to WEBCONTENT; SOURCE, CONFIG and DATAAPP all map to SOURCES,
     * unlike the mapping openEditor uses.
     */
    private ENUMFileMode getCurrentFileMode() {
        if (TAB_WEBCONTENT.equals(m_layoutTabSelection)) {
            return ENUMFileMode.WEBCONTENT;
        } else {
            return ENUMFileMode.SOURCES;
        }
    }

    /**
     * Changes the tab only when it does not match the mode and then rebuilds the tree. SOURCES
     * switches only away from WEBCONTENT, so a selected CONFIG or DATAAPP tab stays as it is.
     */
    private void setCurrentFileMode(ENUMFileMode fileMode) {
        if (fileMode == ENUMFileMode.WEBCONTENT && !ValueManager.checkIfStringsAreEqual(m_layoutTabSelection, TAB_WEBCONTENT)) {
            m_layoutTabSelection = TAB_WEBCONTENT;
            updateLastLayoutSelectionNoConfig();
            onLayoutTabAction(null);
        } else if (fileMode == ENUMFileMode.SOURCES && ValueManager.checkIfStringsAreEqual(m_layoutTabSelection, TAB_WEBCONTENT)) {
            m_layoutTabSelection = TAB_SOURCE;
            updateLastLayoutSelectionNoConfig();
            onLayoutTabAction(null);
        }
    }

    private void addPageToHistory(ENUMFileMode fileMode, String relativeFileName) {
        EditorHistory.addJspPageToHistory(m_project, fileMode, relativeFileName);
        renderHistoryIntoMenu();
    }

    /**
     * Linear search by name over the project list; returns null when no entry matches.
     */
    private ProjectInfo getCurrentProjectInfo() {
        for (int i = 0; i < m_projects.size(); i++) {
            ProjectInfo pi = m_projects.get(i);
            if (pi.getName().equals(m_project)) {
                return pi;
            }
        }
        return null;
    }

    /**
     * Copies the workpages into an array first because closing modifies the container's list. Only
     * workpages whose Tools dispatcher holds an editor are considered; those with unsaved changes
     * stay open and trigger a warning.
     */
    public void onCloseAll(ActionEvent ae) {
        try {
            List<IWorkpage> wps = getWorkpageContainer().getAllWorkpages();
            IWorkpage[] wpsa = new IWorkpage[wps.size()];
            wps.toArray(wpsa);
            boolean allWasClosed = true;

            for (IWorkpage wp : wpsa) {
                Tools t = (Tools) wp.getDispatcher();
                if (t.getEditor() != null) {
                    if (t.getEditor() != null && t.getEditor().getContentChanged()) {
                        allWasClosed = false;
                    } else {
                        getWorkpageContainer().closeWorkpageForced(wp);
                    }
                }
            }

            if (!allWasClosed) {
                Statusbar.outputWarning("Layouts containing unsaved changed were not closed in order to avoid loss of data.");
            }
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "Problem during onCloseAll", t);
        }
    }

    public void onCreateNewPageOpenPopup(ActionEvent ae) {
        createPageViaPopup(null);
    }

    /**
     * The callback is stored before the project check, so a call without a project leaves it set.
     * The popup gets the current file mode and the directory of the last selection; when a
     * template generates a layout, the view is refreshed, the layout opened with immediate save,
     * and the popup closed.
     */
    public void createPageViaPopup(final ILayoutCreatedCallBack layoutCreatedCallBack) {
        m_layoutCreatedCallBack = layoutCreatedCallBack;

        if (m_projectInfo == null) {
            Statusbar.outputAlert("First select a project.");
            return;
        }

        TemplateSelectionUI tui = (TemplateSelectionUI) getOwningDispatcher().getDispatchedBean(TemplateSelectionUI.class);

        tui.prepare(this, m_projectInfo);

        m_modalPopupCreatePage = new PageCreateOutestUI(getOwningDispatcher());
        m_modalPopupCreatePage.prepare(m_projectInfo, getCurrentFileMode(), m_currentDirPath, new PageCreateOutestUI.IListener() {
            public void reactOnLayoutGeneratedByTemplate(String layout) {
                onRefreshView(null);
                openEditor(getCurrentFileMode(), layout, true);
                closeCreateNewPagePopup();
            }
        });

        openModalPopup(m_modalPopupCreatePage, "Create new layout", 1400, 800, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closeCreateNewPagePopup();
            }
        });
    }

    public void onCreateNewPageCancel(ActionEvent ae) {
        closeCreateNewPagePopup();
    }

    public void onCreateNewPage(ActionEvent ae) {
        createPage(false);
    }

    /**
     * Validates project, template and file name, builds the target path and refuses existing
     * files. It reads the template, fills in the dispatcher name and, for page bean templates,
     * runs extra checks. It then writes the file, rebuilds the tree, opens the editor, closes the
     * popup, notifies the callback, selects the new node and offers to create the Java class.
     */
    public void createPage(boolean ignorePageBeanComponentFileModeCheck) {
        if (m_projectInfo == null) {
            Statusbar.outputAlert("Please select a project first.");
            return;
        }

        if (m_template == null) {
            Statusbar.outputAlert("Please select a template first.");
            return;
        }

        if (m_newFileName == null || m_newFileName.trim().length() == 0 || m_newFileName.endsWith("/")) {
            Statusbar.outputAlert("Please specify a proper file name");
            return;
        }

        String creationDirectory = getFileDirectory();
        // Example: directory "/p/web", name "pages/Order" and extension ".jsp" give
        // "/p/web/pages/Order.jsp".
        String newFilePath = ValueManager.encodeIntoValidFileName(creationDirectory + "/" + m_newFileName + m_newFileNameExtension, false);

        // The path joins directory, name and extension with a separator, exactly as used for
        // writing below.
        if (FileManager.checkIfFileExists(newFilePath)) {
            Statusbar.outputAlert("File already exists.");
            return;
        }

        String template = WebResourceReader.readUTF8FileIntoString(m_template, false);
        if (template == null) {
            Statusbar.outputAlert("Could not read template: " + m_template);
            return;
        }
        template = template.replace("@@dispatchername@@", m_projectInfo.getDispatchername());

        // Templates containing a page bean root produce page bean components, which get the file
        // mode confirmation and the uppercase name check.
        if (template.contains("t:pagebeanroot")) {
            try {
                if (!ignorePageBeanComponentFileModeCheck) {
                    if (getCurrentFileMode() == ENUMFileMode.WEBCONTENT) {
                        YESNOPopup ynp = YESNOPopup.createInstance("Layout definition created in web content",
                                "Layout definitions for page bean components are normally stored within the sources part of your project.\n" + "Storing the layout "
                                        + "in the web content only is adequate "
                                        + "for older scenarios, in which page bean components were copied into the code by additional configurations.\n\nDo you want to continue?",
                                new YESNOPopup.IYesNoListener() {
                                    public void reactOnYes() {
                                        createPage(true);
                                    }

                                    public void reactOnNo() {
                                        // nothing
                                    }
                                });
                        ynp.getModalPopup().setLeftTopReferenceCentered();
                        ynp.setWidth(400);
                        ynp.setHeight(400);
                        // Nothing is written yet; answering yes calls createPage(true), which
                        // repeats all checks but skips this confirmation.
                        return;
                    }
                }
            } catch (Throwable t) {
                // if this goes fubar, we do not execute the additional consistency check
            }
            try {
                // Checks the first character of the simple file name: "pages/orderList" gives
                // "orderList", and "o" differs from its uppercase "O", so it is rejected. The
                // earlier trailing-slash check keeps the simple name non-empty.
                int lastSlashIndex = m_newFileName.lastIndexOf("/");
                String simpleNewFileName = m_newFileName.substring(lastSlashIndex + 1);
                String s1 = simpleNewFileName.substring(0, 1);
                String s2 = ValueManager.toUpperCaseId(s1);
                if (!s1.equals(s2)) {
                    Statusbar.outputAlert(
                            "Name of file must start with uppercase character.\n\nIn case of page bean components, the name of the .jsp file is also the name of the Java-class. Please use a name that is suitable for a Java-class as well.");
                    return;
                }
            } catch (Throwable t) {
                // if this goes fubar, we do not execute the additional consistency check
            }
        }

        // Missing parent directories of the new file are created before writing.
        FileManager.ensureDirectoryForFileExists(newFilePath);
        FileManager.writeUTF8File(newFilePath, template, true);

        // The tree is rebuilt from the top, collapsing all directories; navigateToFile below
        // expands the path to the new node again.
        onReadProject(null);

        Statusbar.outputMessage("Created new page: " + newFilePath);

        Editor editor = openEditor(creationDirectory, m_newFileName + m_newFileNameExtension, true);

        closeCreateNewPagePopup();

        if (m_layoutCreatedCallBack != null) {
            try {
                m_layoutCreatedCallBack.reactOnNewLayoutCreated("/" + m_newFileName + m_newFileNameExtension);
                m_layoutCreatedCallBack = null;
            } catch (Throwable t) {
                // nothing to do
            }
        }

        navigateToFile(m_newFileName + m_newFileNameExtension);

        try {
            BeanBrowser bb = ((Tools) getOwningDispatcher()).findBeanBrowser();
            // If the bean browser opens its class creation dialog, the created package and class
            // name are passed to the new layout's editor.
            boolean success = bb.openClassCreation(new BeanBrowser.IClassCreationCallback() {
                public void reactOnClassCreated(String packageName, String className) {
                    editor.passPageBean(packageName, className, true);
                }
            });
            if (success) {
                Statusbar.outputSuccess("You may immediately create the Java bean class now. (...or you may do this later)");
            }
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "Problem opening bean browser class creation", t);
        }

    }

    public String getRuntimeVersion() {
        return VersionXml.getVersion();
    }

    /**
     * Refreshes the runtime files in the project's web content. The returned safety copy
     * directory, or null when web content is not separated, decides the extra sentence in the
     * reload question.
     */
    public void onUpdateProject(ActionEvent event) {
        if (m_projectInfo == null) {
            return;
        }

        try {
            String safetyDir = Logic.refreshWebcontentcc(m_projectInfo, false);
            onRefreshView(null);
            new ToolXML().notifyUpdate(m_projectInfo);

            Statusbar.outputSuccess("Your project was updated. The update will be applied to the server runtime with the next reload.");

            String safetyCopySentence = "";
            if (safetyDir != null) {
                safetyCopySentence = "\n\nA safety copy of the previous content was created in this directory:\n" + safetyDir;
            } else {
                safetyCopySentence = "\n\nPlease note: in your project definition there is no separation between your web content and the web content"
                        + " that is added by CaptainCasa. We strongly advise to separate.";
            }

            askForReload(
                    "Your project was updated. The update will be applied to the server runtime with the next reload." + safetyCopySentence + "\n\nDo you want to reload in order to update the runtime?",
                    false);
        } catch (Throwable t) {
            Statusbar.outputAlert(t.toString());
            CLog.L.log(CLog.LL_ERR, "Error when refreshing project", t);
        }

    }

    public boolean getNoProjectHintVisible() {
        if (m_projectInfo == null) {
            return true;
        }
        return false;
    }

    /**
     * Executes the selected row as a double click would: files open, directories toggle.
     */
    public void onOpenSelectedFile(ActionEvent event) {
        LayoutFile lf = (LayoutFile) m_tree.getSelectedItem();
        if (lf == null) {
            return;
        }
        lf.onRowExecute();
    }

    /**
     * Asks for confirmation before deleting the selected node's file.
     */
    public void onRemoveSelectedFile(ActionEvent event) {
        final LayoutFile lf = (LayoutFile) m_tree.getSelectedItem();
        if (lf == null) {
            return;
        }

        YESNOPopup.createInstance("Removing " + lf.getText(), "Do you really want to remove the layout definition " + lf.getText() + " ?", new YESNOPopup.IYesNoListener() {
            public void reactOnNo() {
                return;
            }

            public void reactOnYes() {
                removeFile(lf);
            }

        });

    }

    /**
     * Deletes the file on disk, removes its node and force-closes an editor open on it, using the
     * same id scheme as openEditor. Errors are logged and shown in the status bar.
     */
    private void removeFile(LayoutFile lf) {
        try {
            FileManager.deleteFile(lf.m_file.getAbsolutePath());
            lf.removeNode();
            closeFileInContentArea(lf.getRelativeFileName());
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error occurred when removing file", t);
            Statusbar.outputError("Error occurred when removing file - " + t.toString());
        }
    }

    /**
     * Aligns the tab with the file mode first, so the path resolves against the matching
     * directory.
     */
    public void removeFile(ENUMFileMode fileMode, String path) {
        setCurrentFileMode(fileMode);
        removeFile(path);
    }

    /**
     * Deletes the file relative to the current file directory and removes its node from the tree;
     * an open editor on it is left untouched here.
     */
    private void removeFile(String path) {

        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        String fileName = getFileDirectory() + "/" + path;
        fileName = ValueManager.encodeIntoValidFileName(fileName, false);

        FileManager.deleteFile(fileName);

        removeFileFromLayoutTree(path);
    }

    /**
     * Delegates to each top-level node's removeNodeWithPath, so a node at any loaded depth whose
     * relative path equals path is removed.
     */
    private void removeFileFromLayoutTree(String path) {
        // Only top-level nodes are visited here; removeNodeWithPath descends into each of them.
        // The loop runs over a copy, because a top-level node may remove itself.
        for (Object top : new ArrayList<Object>(m_tree.getRootNode().getChildNodes())) {
            ((LayoutFile) top).removeNodeWithPath(path);
        }
    }

    /**
     * Closes the workpage whose id is the file directory joined with the relative path without a
     * leading "/", the id openEditor gives it.
     */
    private void closeFileInContentArea(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        IWorkpageDispatcher wpd = getOwningDispatcher();
        IWorkpageContainer wpc = wpd.getWorkpageContainer();
        IWorkpage wp = wpc.getWorkpageForId(getFileDirectory() + path);
        if (wp != null) {
            wpc.closeWorkpageForced(wp);
        }

    }

    /**
     * Collapses every top-level node with all its descendants; failures are only logged.
     */
    public void onCollapseAll(ActionEvent event) {
        try {
            for (FIXGRIDTreeItem topNode : m_tree.getRootNode().getChildNodes()) {
                topNode.collapseNodeAndSubNodes();
            }
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "", t);
        }
    }

    /**
     * Orders files by name, ignoring case, so "B.jsp" sorts after "a.jsp".
     */
    private static class FileComparator implements Comparator<File> {
        public int compare(File o1, File o2) {
            String o1Name = o1.getName();
            String o2Name = o2.getName();
            return o1Name.compareToIgnoreCase(o2Name);
        }
    }

    /**
     * Adds one level of nodes under parentNode: directories first, then layout files, each group
     * sorted by name. Entries whose name contains any ignore entry are skipped, so "tmp" skips
     * both "tmpdir" and "mytmp.jsp". Files failing the layout check, files ending "_i.jsp" and,
     * when suppressed, "empty.jsp" are left out.
     */
    private void addJspFiles(String directoryName, FIXGRIDTreeItem parentNode, boolean suppressEmptyJsp) {

        String[] ignoreNames = m_projectInfo.getCopywebappIgnore();
        if (ignoreNames == null) {
            ignoreNames = new String[0];
        }

        // nodes for directories
        List<File> dirs = FileManager.getDirectoriesOfDirectory(directoryName);
        Collections.sort(dirs, new FileComparator());
        for (int i = 0; i < dirs.size(); i++) {
            String name = dirs.get(i).getName();

            boolean ignored = false;
            for (String ignoreName : ignoreNames) {
                if (name.contains(ignoreName)) {
                    ignored = true;
                    break;
                }
            }
            if (ignored) {
                continue;
            }

            LayoutFile lf = new LayoutFile(parentNode);

            lf.setText(name);
            lf.setAbsolutFileName(dirs.get(i).getAbsolutePath());
            // Status 1 marks a collapsed directory without children yet; expanding it reads them.
            lf.setStatus(1);
            lf.setImage("images/icons/folderlight.png");
        }

        // nodes for files
        List<File> files = FileManager.getFilesOfDirectory(directoryName);
        Collections.sort(files, new FileComparator());
        for (int i = 0; i < files.size(); i++) {
            String name = files.get(i).getName();

            boolean ignored = false;
            for (String ignoreName : ignoreNames) {
                if (name.contains(ignoreName)) {
                    ignored = true;
                    break;
                }
            }
            if (ignored) {
                continue;
            }

            if (Logic.checkIfLayoutFile(m_projectInfo, name)) {
                if (name.endsWith("_i.jsp")) {
                    continue;
                }

                if (suppressEmptyJsp && "empty.jsp".equals(name)) {
                    continue;
                }

                LayoutFile lf = new LayoutFile(parentNode);

                lf.setText(name);
                lf.setAbsolutFileName(files.get(i).getAbsolutePath());
                lf.setFile(files.get(i));
                lf.setImage("images/icons/layoutlight.png");
                // Status 2 marks a leaf, which getPopupMenu uses to pick the file menu.
                lf.setStatus(2);
            }
        }
    }

    /**
     * For every control library except prefix "t", loads attribute info, attribute usage and
     * favorite attributes. Each is read first from the project's Java source WEB-INF directory,
     * package "com.x.ctrl" giving "com/x/ctrl/resources/controlattributeinfo.xml", and falls back
     * to the class loader when that file is missing or empty. Each of the three loads fails on its
     * own and is logged at info level.
     */
    public void addControlAttributeInfo(ClassLoader classLoader) {
        if (m_projectInfo == null) {
            return;
        }

        List<ProjectInfo.DesignTimeTLDInfo> libs = m_projectInfo.getLibrariesForReadAccess();
        for (ProjectInfo.DesignTimeTLDInfo lib : libs) {
            if ("t".equals(lib.getPrefix())) {
                continue;
            }

            // Attribute info
            try {
                CLog.L.log(CLog.LL_INF, "Accessing controlattributeinfo.xml for control library: " + lib.getPrefix());
                String fileName = lib.getPackageName().replace(".", "/") + "/resources/controlattributeinfo.xml";
                fileName = m_projectInfo.getJavasourcewebinfdirectory() + "/" + fileName;
                String xml = FileManager.readUTF8File(fileName, false);
                if (xml == null || xml.length() == 0) {
                    String resourceName = lib.getPackageName().replace(".", "/") + "/resources/controlattributeinfo.xml";
                    xml = new ClassloaderReader(classLoader).readUTF8File(resourceName, true);
                }
                ControlAttributeInfo.addAttributeInfoForControlLibrary(xml);
                CLog.L.log(CLog.LL_INF, "Added controlattributeinfo.xml info for control library: " + lib.getPrefix());
            } catch (Throwable t) {
                CLog.L.log(CLog.LL_INF, "NO controlattributeinfo.xml found for control library: " + lib.getPrefix());
            }

            // Attribute usage
            try {
                CLog.L.log(CLog.LL_INF, "Accessing controlattributeusage.xml for control library: " + lib.getPrefix());
                String fileName = lib.getPackageName().replace(".", "/") + "/resources/controlattributeusage.xml";
                fileName = m_projectInfo.getJavasourcewebinfdirectory() + "/" + fileName;
                String xml = FileManager.readUTF8File(fileName, false);
                if (xml == null || xml.length() == 0) {
                    String resourceName = lib.getPackageName().replace(".", "/") + "/resources/controlattributeusage.xml";
                    xml = new ClassloaderReader(classLoader).readUTF8File(resourceName, true);
                }
                ControlAttributeUsage.addAttributeUsageForControlLibrary(xml);
                CLog.L.log(CLog.LL_INF, "Added controlattributeusage.xml info for control library: " + lib.getPrefix());
            } catch (Throwable t) {
                CLog.L.log(CLog.LL_INF, "NO controlattributeinfo.xml found for control library: " + lib.getPrefix());
            }

            // Favorite attributes
            try {
                CLog.L.log(CLog.LL_INF, "Accessing controlfavoriteattributes.xml for control library: " + lib.getPrefix());
                String fileName = lib.getPackageName().replace(".", "/") + "/resources/controlfavoriteattributes.xml";
                fileName = m_projectInfo.getJavasourcewebinfdirectory() + "/" + fileName;
                String xml = FileManager.readUTF8File(fileName, false);
                if (xml == null || xml.length() == 0) {
                    String resourceName = lib.getPackageName().replace(".", "/") + "/resources/controlfavoriteattributes.xml";
                    xml = new ClassloaderReader(classLoader).readUTF8File(resourceName, true);
                }
                ControlFavoriteAttributes.addFavoriteAttributesForControlLibrary(xml);
                CLog.L.log(CLog.LL_INF, "Added controlfavoriteattributes.xml info for control library: " + lib.getPrefix());
            } catch (Throwable t) {
                CLog.L.log(CLog.LL_INF, "NO controlattributeinfo.xml found for control library: " + lib.getPrefix());
            }

        }

    }

    /**
     * Builds one menu item per history entry with the reference "project|page|mode" that
     * onHistoryMenuItemAction parses. With no history a single item without action listener is
     * shown.
     */
    private void renderHistoryIntoMenu() {
        EditorHistory eh = EditorHistory.readEditorHistory();

        List<ROWDYNAMICCONTENTBinding.ComponentNode> l = new ArrayList<ROWDYNAMICCONTENTBinding.ComponentNode>();
        for (EditorHistoryItem ehi : eh.getHistoryItem()) {
            MENUITEMNode min = new MENUITEMNode();
            l.add(min);
            min.setText(ehi.getProject() + " - " + ehi.getPage());
            min.setReference(ehi.getProject() + "|" + ehi.getPage() + "|" + ehi.getFileMode());
            min.setActionListener("#{t.Project.onHistoryMenuItemAction}");
        }

        if (l.size() == 0) {
            MENUITEMNode min = new MENUITEMNode();
            l.add(min);
            min.setText("<No history available>");
        }

        m_recentPagesMenuContent.setContentNodes(l);

    }

    /**
     * Lists the project's function trees, each item opening its tree; placeholder items cover no
     * project and no trees.
     */
    @SuppressWarnings("rawtypes")
    private void renderExistingFunctionTreesIntoMenu() {
        List<ROWDYNAMICCONTENTBinding.ComponentNode> l = new ArrayList<ROWDYNAMICCONTENTBinding.ComponentNode>();

        if (m_projectInfo == null) {
            MENUITEMNode min = new MENUITEMNode().setText("...no project selected yet...");
            l.add(min);
        } else {
            List<String> fctTrees = Logic.readAvailableFunctionTreeNames(m_projectInfo);
            for (final String fctTree : fctTrees) {
                MENUITEMNode min = new MENUITEMNode().setText(fctTree).setReference(fctTree).bindActionListener(new IActionListenerDelegation() {
                    public void onAction(ActionEvent event) {
                        openWorkplaceFunctionTree(fctTree);
                    }
                });
                l.add(min);
            }

            if (l.size() == 0) {
                MENUITEMNode min = new MENUITEMNode().setText("...no function tree defined yet...");
                l.add(min);
            }
        }

        m_existingFunctionTreesContent.setContentNodes(l);
    }

    /**
     * Opens the function tree editor in a single-instance workpage with id
     * "Functions/<tree>/<project>". Saving rebuilds the menu and starts hot deployment when
     * RapidApp is active, else an auto reload; removing only rebuilds the menu.
     */
    private void openWorkplaceFunctionTree(String fctTree) {
        final String fileName = Logic.findFileNameForFunctionTree(m_projectInfo, fctTree);
        WorkpageStartInfo wpsi = new WorkpageStartInfo();
        wpsi.setPageBeanName(CCWorkplaceFileTreeEditor.class.getSimpleName());
        wpsi.setText("Functions - " + fctTree);
        wpsi.setId("Functions/" + fctTree + "/" + m_projectInfo.getName());
        wpsi.setOpenMultipleInstances(false);
        wpsi.setDecorated(false);

        WorkpageStarterFactory.getWorkpageStarter().startWorkpage(getOwningDispatcher(), getWorkpageContainer(), wpsi, new org.daltenia.workplace.ICreatePageBeanInstance() {
            public org.daltenia.jsfserver.pagebean.IPageBean createInstance(String pageBeanName, org.daltenia.workplace.IWorkpageDispatcher dispatcher) {
                CCWorkplaceFileTreeEditor editor = new CCWorkplaceFileTreeEditor();
                editor.setWorkpageDispatcher(getOwningDispatcher());
                editor.prepare(fileName, new CCWorkplaceFileTreeEditor.DefaultListener() {
                    public void reactOnSaved() {
                        renderExistingFunctionTreesIntoMenu();
                        if (Logic.checkIfRapidAppIsActive(m_projectInfo)) {
                            onHotDeploy(null);
                        } else {
                            onAutoReload(null);
                        }
                    }

                    public void reactOnRemoved() {
                        renderExistingFunctionTreesIntoMenu();
                    }

                    public IResolvePageBeanIds getResolverPageBeanIds() {
                        return Logic.getResolverPageBeanIds(m_projectInfo);
                    }

                });
                return editor;
            }
        });
    }

    public void onCreateWorkplaceFunctionTree(ActionEvent event) {
        final CreateworkpalcefunctiontreeUI ui = new CreateworkpalcefunctiontreeUI();
        ui.prepare(m_projectInfo, new CreateworkpalcefunctiontreeUI.IListener() {
            public void reactOnCreated(String name) {
                closePopup(ui);
                openWorkplaceFunctionTree(name);
            }
        });
        ModalPopup p = openModalPopup(ui, "Create function tree", 0, 0, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(ui);
            }

        });
        p.setLeftTopReferenceCentered();
    }

    /**
     * Lists own styles, skipping names starting with "cc" or "default"; each item carries the
     * style name as reference for onEditStyleAction. A project without own styles gets a
     * placeholder item.
     */
    @SuppressWarnings("rawtypes")
    private void renderExistingStylesIntoMenu() {
        List<ROWDYNAMICCONTENTBinding.ComponentNode> l = new ArrayList<ROWDYNAMICCONTENTBinding.ComponentNode>();

        if (m_projectInfo == null) {
            MENUITEMNode min = new MENUITEMNode().setText("...no project selected yet...");
            l.add(min);
        } else {
            List<String> styles = StyleLogic.readAvailableStyleNames(m_projectInfo);
            for (String style : styles) {
                if (style.startsWith("cc")) {
                    continue;
                }
                if (style.startsWith("default")) {
                    continue;
                }

                MENUITEMNode min = new MENUITEMNode().setText(style).setReference(style).setActionListener(pbx("onEditStyleAction"));
                l.add(min);
            }

            if (l.size() == 0) {
                MENUITEMNode min = new MENUITEMNode().setText("...no own style defined...");
                l.add(min);
            }
        }

        m_existingStylesMenuContent.setContentNodes(l);
    }

    /**
     * The style editor is prepared before the workpage lookup; if a workpage with id "Style
     * <name>" exists, it is shown and the new editor is discarded.
     */
    public void onEditStyleAction(ActionEvent event) {
        String styleName = ((BaseActionEvent) event).getSourceReference();
        StyleEditorUI ui = new StyleEditorUI(null);
        ui.prepare(m_projectInfo, styleName, null);

        IWorkpage ewp = getWorkpageContainer().getWorkpageForId("Style " + styleName);
        if (ewp != null) {
            getWorkpageContainer().switchToWorkpage(ewp);
        } else {
            WorkpageByPageBean wp = new WorkpageByPageBean(getOwningDispatcher(), ui, "Style " + styleName, "Style " + styleName, null, false);
            getWorkpageContainer().addWorkpage(wp);
            ui.prepareWorkpageListener();
        }
    }

    public void onLayoutEditorConnectedAction(ActionEvent actionEvent) {
        synchronizeFileTreeWithLayoutEditor();
    }

    /**
     * Only when the current workpage is a layout editor, the tree moves to that editor's page; any
     * failure is ignored.
     */
    private void synchronizeFileTreeWithLayoutEditor() {
        try {
            String currentJsp = getWorkpageContainer().getCurrentWorkpage().getJspPage();
            if (currentJsp.equals("/editor/editor.jsp")) {
                Editor editor = (Editor) getWorkpageContainer().getCurrentWorkpage().getDispatcher().getDispatchedBean(Editor.class);
                String currentPageName = editor.getPage();
                ProjectInfo currentProjectInfo = editor.getProjectInfo();
                synchronizeFileTreeWithLayoutEditor(currentProjectInfo, currentPageName);
            }
        } catch (Throwable t) {
            // in case of problems we do nothing
        }
    }

    /**
     * Makes the loaded page's project current unless it is already the same instance; errors while
     * reading the project are ignored.
     */
    private void synchronizeProjectWithLayoutEditor(ProjectInfo pi) {
        if (pi == null) {
            return;
        }

        if (m_projectInfo == pi) {
            return;
        }

        setProject(pi.getName());
        try {
            onProjectAction(null);
        } catch (Throwable t) {
            // problems are ignored
        }
    }

    /**
     * Moves the tree only when the layout editor is connected and the page belongs to the current
     * ProjectInfo instance.
     */
    private void synchronizeFileTreeWithLayoutEditor(ProjectInfo pi, String pageName) {
        if (!getLayoutEditorConnected()) {
            return;
        }

        if (m_projectInfo != pi) {
            return;
        }

        if (pageName.startsWith("/")) {
            pageName = pageName.substring(1);
        }

        navigateToFile(pageName);

    }

    /**
     * Aligns the tab with the file mode, which may rebuild the tree, before searching for the
     * node.
     */
    public void navigateToFile(ENUMFileMode fileMode, String pageName) {
        setCurrentFileMode(fileMode);
        navigateToFile(pageName);
    }

    /**
     * Splits the path into non-empty segments, so "/pages//a.jsp" becomes [pages, a.jsp], and
     * walks the tree from the top level; failures are logged at info level.
     */
    private void navigateToFile(String pageName) {
        try {
            if (pageName.startsWith("/")) {
                pageName = pageName.substring(1);
            }
            String[] partsArray = ValueManager.tokenize(pageName, "/");
            List<String> parts = new ArrayList<String>();
            for (String part : partsArray) {
                if (part == null || part.trim().length() == 0) {
                    continue;
                }
                parts.add(part);
            }
            navigateToFile(parts, m_tree.getRootNode().getChildNodes());
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "Problem when navigating to file: " + t.toString());
        }
    }

    /**
     * At each level only the first node whose name equals the first segment is followed. A
     * collapsed directory (status 1) is toggled first, which loads its children. The segment list
     * is consumed in place; when it is empty the node is selected and scrolled into view. If no
     * name matches, the search stops without selecting anything.
     */
    private void navigateToFile(List<String> parts, List<FIXGRIDTreeItem> items) {
        for (FIXGRIDTreeItem item : items) {
            LayoutFile fileItem = (LayoutFile) item;
            File file = fileItem.m_file;
            if (file == null) {
                file = new File(fileItem.m_absoluteFileName);
            }
            String fileName = file.getName();
            if (fileName.equals(parts.get(0))) {
                if (fileItem.getStatusInt() == 1) {
                    // collapsed folder => we expand it
                    fileItem.toggleNode();
                }
                parts.remove(0);
                if (parts.size() > 0) {
                    // we have to search further
                    navigateToFile(parts, fileItem.getChildNodes());
                } else {
                    // found it
                    m_tree.deselectCurrentSelection();
                    m_tree.selectItem(fileItem);
                    m_tree.ensureItemToBeDisplayed(fileItem);
                }
                return;
            }
        }
    }

    /**
     * Does nothing without a project. Yes starts a clean and reload when withClean is set,
     * otherwise a plain reload.
     */
    private void askForReload(String question, final boolean withClean) {
        if (m_projectInfo == null) {
            return;
        }
        YESNOPopup ynp = YESNOPopup.createInstance("Reload of application", question, new YESNOPopup.IYesNoListener() {
            public void reactOnNo() {
                // nothing
            }

            public void reactOnYes() {
                if (withClean) {
                    onClearWebappAndReloadServer(null);
                } else {
                    onReload(null);
                }
            }

        });
        ynp.getModalPopup().setWidth(800);
        ynp.getModalPopup().setHeight(300);
        ynp.getModalPopup().setLeftTopReferenceCentered();
    }

    /**
     * Searches layout files under the current file directory and opens the chosen one relative to
     * it.
     */
    public void onOpenJSPSearch(ActionEvent event) {
        final JSPSearchUI ui = new JSPSearchUI();
        ui.prepare(m_projectInfo, getFileDirectory(), new JSPSearchUI.IListener() {

            public void reactOnFileSelected(File selFile, String relativeFileName) {
                closePopup(ui);
                openEditor(getFileDirectory(), relativeFileName, false);
            }

        });
        openModalPopup(ui, "Layout file search", 400, 400, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(ui);
            }
        });
    }

    /**
     * The documentation actions set only the URL, fire the trigger and mark all areas for update,
     * so the page renders the trigger.
     */
    public void onJavaDoc(ActionEvent event) {
        m_browserURL = "https://www.docs-portal.example/javadoc/eclntjsfserver/index.html";
        m_browserTrigger.trigger();
        ThreadData.getInstance().registerChangeUpdatingAllAreas();
    }

    public void onTutorials(ActionEvent event) {
        m_browserURL = "https://learning-portal.example/first-steps";
        m_browserTrigger.trigger();
        ThreadData.getInstance().registerChangeUpdatingAllAreas();
    }

    public void onDevGuide(ActionEvent event) {
        m_browserURL = "https://www.docs-portal.example/docu/daltenia_risc_developersguide";
        m_browserTrigger.trigger();
        ThreadData.getInstance().registerChangeUpdatingAllAreas();
    }

    public void onKnowledgeCenter(ActionEvent event) {
        m_browserURL = "https://www.demo-portal.example/ccda_kbox";
        m_browserTrigger.trigger();
        ThreadData.getInstance().registerChangeUpdatingAllAreas();
    }

    /**
     * Resolves the prompt class by name with the TOOLS caller type and creates it with its
     * no-argument constructor. If it implements IToolUI2 it is prepared with the tool set and then
     * the project. Any failure becomes an Error.
     */
    public void onOpenAIPrompt(ActionEvent event) {
        WorkpageStartInfo wpsi = new WorkpageStartInfo();
        wpsi.setText("AI Prompt - " + m_projectInfo.getName());
        wpsi.setPageBeanName(CLASS_ToolsPrompt);
        wpsi.setDecorated(false);
        WorkpageStarterFactory.getWorkpageStarter().startWorkpage(wpsi, new ICreatePageBeanInstance() {

            public IPageBean createInstance(String pageBeanName, IWorkpageDispatcher dispatcher) {
                try {
                    Class tpClass = CCClassResolver.resolveClass(CLASS_ToolsPrompt, ENUMCallerType.TOOLS);
                    Object tp = tpClass.getConstructor().newInstance();
                    ICCToolSet toolSet = Tools.getDialogSessionInstance();
                    if (tp instanceof IToolUI2) {
                        ((IToolUI2) tp).prepare(toolSet);
                        ((IToolUI2) tp).prepare(m_projectInfo);
                    }
                    return (IPageBean) tp;
                } catch (Throwable t) {
                    throw new Error("Problem opening tools prompt", t);
                }
            }

        });
    }

    /**
     * Collects the source, property files and web content directories without duplicates as the
     * refactoring scope; closing the tool rereads the project so changes show in the tree.
     */
    public void onRefactor(ActionEvent event) {
        CCRefactorTool ui = new CCRefactorTool();
        List<String> directories = new ArrayList<String>();
        directories.add(m_projectInfo.getJavasourcedirectory());
        if (!directories.contains(m_projectInfo.getPropertyfilesdirectory())) {
            directories.add(m_projectInfo.getPropertyfilesdirectory());
        }
        if (!directories.contains(m_projectInfo.getWebcontentdirectory())) {
            directories.add(m_projectInfo.getWebcontentdirectory());
        }
        ui.prepare(directories, null);
        ModalPopup popup = openModalPopup(ui, "Refactoring tool", 1500, 800, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                onProjectAction(null);
                closePopup(ui);
            }
        });
        popup.setLeftTopReferenceCentered();
    }

    public void onShowLog(ActionEvent event) {
        WpTools wpt = (WpTools) getOwningDispatcher().getTopOwner().getDispatchedBean(WpTools.class);
        wpt.showPage("/editor/logviewertool.jsp");
        ThreadData.getInstance().registerChangeUpdatingAllAreas();
    }

    public void onStartCleanUpAction(ActionEvent event) {
        final DirectoryCleanUpUI ui = new DirectoryCleanUpUI();
        ui.prepare(m_projectInfo, new DirectoryCleanUpUI.IListener() {
            public void reactOnClosed() {
                closePopup(ui);
            }
        });
        openModalPopup(ui, "Clean up webcontent directory", 500, 360, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(ui);
            }
        });
    }

    /**
     * The tool pane is rendered only for RISC clients, and there only while not shrunk.
     */
    public boolean getRenderedToolPane() {
        if (!getBoolRISCClient()) {
            return false;
        }
        return m_renderedToolPane;
    }

    public void onShrinkLeft(ActionEvent event) {
        m_renderedToolPane = false;
    }

    public void onShrinkRight(ActionEvent event) {
        m_renderedToolPane = true;
    }

    public boolean getBoolRISCClient() {
        return HttpSessionAccess.checkIfCurrentClientTypeIsRisc();
    }

    public boolean getBoolProjectSelected() {
        return (m_projectInfo != null);
    }

    /**
     * Directory dialog preset with the current new-file name, which holds the selected directory
     * after a row selection.
     */
    public void onCreateNewDirectory(ActionEvent event) {
        final DirectoryInputUI ui = new DirectoryInputUI();
        ui.prepare(m_newFileName, new DirectoryInputUI.IListener() {
            public void reactOnDirectoryInput(String directory) {
                closePopup(ui);
                createDirectory(directory);
            }

            public void reactOnCancel() {
                closePopup(ui);
            }
        });
        openModalPopup(ui, "Create directory", 500, 160, new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser() {
                closePopup(ui);
            }
        });

    }

    /**
     * Empty or blank names are ignored. The true flag leaves the encoded names ending in a
     * separator, as the directory is created by appending a dummy file name. For base "/p/web" and
     * "pages/new", fullName is "/p/web/pages/new/", relName first "pages/new/" and then
     * "pages/new", which navigateToFile selects after the rebuild.
     */
    private void createDirectory(String directoryName) {
        try {

            if (directoryName == null) {
                return;
            }

            if (directoryName.trim().length() == 0) {
                return;
            }

            String fullName = getFileDirectory() + "/" + directoryName;
            fullName = ValueManager.encodeIntoValidFileName(fullName, true);

            FileManager.ensureDirectoryForFileExists(fullName + "dummy.dummy");

            onReadProject(null);

            String s = ValueManager.encodeIntoValidFileName(getFileDirectory(), true);
            String relName = fullName.substring(s.length());
            relName = relName.substring(0, relName.length() - 1);
            navigateToFile(relName);

        } catch (Throwable t) {
            Statusbar.outputAlert(t.getMessage(), ValueManager.getStackstraceString(t));
        }
    }

    /**
     * Shown after project creation when few projects exist; yes copies the tutorial files.
     */
    private void proposeAddTutorialContent() {
        try {
            YESNOPopup ynp = YESNOPopup.createInstance("Add tutorial content",
                    "This seems to be one of your first projects with CaptainCasa. What's about adding some demo pages and programs into your project that correspond to the content of the tutorials?",
                    new YESNOPopup.IYesNoListener() {
                        public void reactOnYes() {
                            addTutorialContent();
                        }

                        public void reactOnNo() {
                            // nothing
                        }

                    });
            ynp.setTextYes("Yes, add tutorial content!");
            ynp.setTextNo("Continue with empty project.");
            ynp.getModalPopup().setWidth(600);
            ynp.getModalPopup().setHeight(240);
        } catch (Throwable t) {
            Statusbar.outputError(t.toString(), ValueManager.getStackstraceString(t));
        }
    }

    /**
     * Copies the tutorial source and web content trees from the web application's template add-ons
     * into the project's source and web content directories, creating the targets first, runs
     * TransferJEE9 over the copied Java sources, and refreshes the view.
     */
    private void addTutorialContent() {
        try {

            // prepare the directories
            String toSrc = m_projectInfo.getJavasourcedirectory();
            String toWebContent = m_projectInfo.getWebcontentdirectory();
            String fromSrc = WebResourceReader.getRealPath("templateaddons/starter_tutorials/src");
            String fromWebContent = WebResourceReader.getRealPath("templateaddons/starter_tutorials/webcontent");
            toSrc = ValueManager.encodeIntoValidFileName(toSrc, true);
            toWebContent = ValueManager.encodeIntoValidFileName(toWebContent, true);
            fromSrc = ValueManager.encodeIntoValidFileName(fromSrc, true);
            fromWebContent = ValueManager.encodeIntoValidFileName(fromWebContent, true);

            FileManager.ensureDirectoryForFileExists(toSrc + "dummy.dummy");
            FileManager.ensureDirectoryForFileExists(toWebContent + "dummy.dummy");

            FileManager.copyDirectory(fromSrc, toSrc, null, true);
            FileManager.copyDirectory(fromWebContent, toWebContent, null, true);

            TransferJEE9.transferCodeInJavaFilesOfDirectory(toSrc, true);

            onRefreshView(null);

            OKPopup ok = OKPopup.createInstance("",
                    "The tutorial files were added to project. - Please note: for functionally running the demos you need to import and compile the project within your development environment.");
            ok.getModalPopup().setWidth(500);
            ok.getModalPopup().setHeight(300);

        } catch (Throwable t) {
            Statusbar.outputError(t.toString(), ValueManager.getStackstraceString(t));
        }
    }

    /**
     * Runtime version read from the project's class path: "...unknown..." initially and after
     * failures, the empty string when no project is selected.
     */
    String m_projectRuntimeVersion = "...unknown...";

    public String getProjectRuntimeVersion() {
        return m_projectRuntimeVersion;
    }

    /**
     * Passes the project and project-independent class loaders to ProjectInfo, registers the
     * project libraries, loads control attribute info and reads the runtime version. The version
     * is the text after the first name=" up to the next "/>": name="X"/> gives "X". Any failure
     * sets the version to "...unknown...".
     */
    private void updateProjectClassLoader() {
        try {
            if (m_projectInfo == null) {
                m_projectRuntimeVersion = "";
            } else {
                ClassLoader classLoader = ((Tools) getOwningDispatcher().getTopOwner()).getCurrentProjectClassLoader();
                ClassLoader independentClassLoader = ((Tools) getOwningDispatcher().getTopOwner()).getCurrentProjectIndependentClassLoader();
                m_projectInfo.updateCurrentDesignTimeClassLoaders(classLoader, independentClassLoader);
                Logic.registerProjectLibrariesInComponentRepository(m_projectInfo, independentClassLoader);

                // Read control attribute info
                addControlAttributeInfo(independentClassLoader);

                // Version
                ClassloaderReader clr = new ClassloaderReader(independentClassLoader);
                String xml = clr.readUTF8File("/org/daltenia/jsfserver/version.xml", true);
                int index1 = xml.indexOf("name=\"");
                int index2 = xml.indexOf("\"/>", index1 + "name=\"".length());
                m_projectRuntimeVersion = xml.substring(index1 + "name=\"".length(), index2);
            }
        } catch (Throwable t) {
            m_projectRuntimeVersion = "...unknown...";
        }
    }

    /**
     * Creates the dropped repository template files in the node's directory, recording each write
     * in a protocol rooted at the project directory, and shows that protocol in a popup. Without a
     * repository in the session it throws an Error.
     */
    private void addRepositoryFiles(LayoutFile layoutFile, ReposTemplateFileInfos fileInfos) {
        String absDir = layoutFile.m_absoluteFileName;
        IRepos repos = CCReposUI.getSessionInstance();
        if (repos == null) {
            throw new Error("No IRepos implementation available in session context.");
        }
        FileWriteProtocol protocol = new FileWriteProtocol(m_projectInfo.getProjectdirectory());

        LogicRepos.createReposFiles(protocol, m_projectInfo, absDir, layoutFile.getRelativeFileName(), getCurrentFileMode(), null, null, null, null, repos, fileInfos);

        ModalPopup p = CCFileWriteProtocol.openAsPopup(this, protocol, 1000, 600);
        p.setCloseonclickoutside(true);
        p.setLeftTopReferenceCentered();
    }

    /**
     * Opens an undecorated workpage showing the given HTML page.
     */
    private void showHtmlPage(final String title, final String pageUrl) {
        IWorkpageContainer wpc = getWorkpageContainer();
        IWorkpageStarter wps = WorkpageStarterFactory.getWorkpageStarter();
        WorkpageStartInfo wpsi = new WorkpageStartInfo();
        wpsi.setPageBeanName(HtmlPageViewerUI.class.getSimpleName());
        wpsi.setText(title);
        wpsi.setDecorated(false);
        wps.startWorkpage(getOwningDispatcher(), wpc, wpsi, new org.daltenia.workplace.ICreatePageBeanInstance() {
            public org.daltenia.jsfserver.pagebean.IPageBean createInstance(String pageBeanName, org.daltenia.workplace.IWorkpageDispatcher dispatcher) {
                HtmlPageViewerUI result = new HtmlPageViewerUI();
                result.prepare(pageUrl, null);
                return result;
            }
        });
    }

    /**
     * Removes the toolset entry, clears the project name and refreshes the view and the project.
     */
    private void removeProjectExecute() {
        Logic.removeProjectFromToolset(m_projectInfo);
        setProject(null);
        onRefreshView(null);
        onProjectAction(null);
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and nothing happens; it also
     * drops a pending layout callback.
     */
    private void closeCreateNewPagePopup() {
        if (m_modalPopupCreatePage != null) {
            closePopup(m_modalPopupCreatePage);
            m_modalPopupCreatePage = null;
            m_layoutCreatedCallBack = null;
        }
    }

    /**
     * Remembers only WEBCONTENT and SOURCE, so getFileDirectory ignores CONFIG and DATAAPP.
     */
    private void updateLastLayoutSelectionNoConfig() {
        if (TAB_SOURCE.equals(m_layoutTabSelection) || TAB_WEBCONTENT.equals(m_layoutTabSelection)) {
            m_lastLayoutTabSelectionNoConfig = m_layoutTabSelection;
        }
    }

    /**
     * The AI flag depends only on a non-empty API key in the configuration, read once at
     * construction.
     */
    private void intitializeAISetup() {
        // check if API key is defined
        String apiKey = Config.getConfigValue("claude_apikey");
        if (ValueManager.isNotEmpty(apiKey)) {
            m_isAISetup = true;
        }
    }

}
