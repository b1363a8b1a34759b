/*
 * Shows the managed beans of a loaded project as a tree that the user expands step by step, and
 * offers the copy, reload, hot-deploy and clean actions of the web application, which it passes on
 * to BeanBrowserLogic. Preparing a project parses faces-config.xml with FacesConfigParser into
 * m_managedBeanInfos, appends the project's additional beans, builds the class loaders and creates
 * one top BeanNode for each bean whose class loads. Each BeanNode reads its children only on its
 * first expansion, by introspecting its class, and keeps the expression path that selecting it
 * copies into m_path. Page loads reach onPageLoad through the registered listener; it finds the
 * page's root expression and selects the matching bean with showBean. The inner classes read the
 * outer fields m_projectInfo, m_path and m_classNameFilter, so prepare must have set a project
 * before any node is built.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;

import org.daltenia.ccaddons.pbc.CCObjectListWithImage;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.codegen.CodeGeneratorBean;
import org.daltenia.editor.embeddedapiexecute.EmbeddedFunctionsExecutor;
import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.util.ClassForName;
import org.daltenia.editor.util.CopyingClassLoader;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.elements.impl.FIXGRIDBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.impl.ROWComponent;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.util.BeanIntrospector;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.IServerSideScrollList;
import org.daltenia.jsfserver.util.StyleManager;
import org.daltenia.jsfserver.util.parse.SAXParserCreator;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.IObserver;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serves both as a dispatched workpage bean for its JSP page and as an editor tool; the tool side
 * does almost nothing, because save has nothing to store and the tool row stays empty.
 */
public class BeanBrowser extends WorkpageDispatchedPageBean implements Serializable, IEditorTool, IToolUI {

    // Marker for classes that are not grouped into a package folder
    static String NO_PACKAGE_MARKER = "ZZZZZZZZZZ";

    /**
     * BeanNode.appendToPath compares node texts against these four texts, so a node carrying one
     * of them starts a relative ".{...}" path for every node below it; changing a text here
     * changes both the folder label and how paths are built.
     */
    static String NODETEXT_GRIDITEMS = "Grid Items";
    static String NODETEXT_TREEITEMS = "Tree Items";
    static String NODETEXT_LISTITEMS = "Java List Items";
    static String NODETEXT_SSSLISTITEMS = "Scrolling List Items";

    /**
     * Null until prepare has run; isProjectLoaded reports that state, and most actions read this
     * field without checking it first.
     */
    ProjectInfo m_projectInfo;
    IReloadCallback m_reloadCallback;

    /**
     * parseFacesConfig clears and refills this list, and prepare then appends the project's
     * additional beans, so after each prepare it holds exactly the beans of the current
     * configuration.
     */
    List<BeanIntrospectorDT.ManagedBeanInfo> m_managedBeanInfos = new ArrayList<BeanIntrospectorDT.ManagedBeanInfo>();

    /**
     * Replaced by the project's own value each time prepare runs with a project.
     */
    String m_webContentDeployFromDirectory = "c:/dev_workspace/eclipse/workspace/swingjsfserver/WebContent/";

    /**
     * Tree model
     */
    FIXGRIDTreeBinding<BeanNode> m_btree = new FIXGRIDTreeBinding<BeanNode>(true);
    /**
     * Expression of the selected node, written by BeanNode.onRowSelect; a selected folder node
     * sets it to null because folders have no path.
     */
    String m_path = "#{}";
    /**
     * Asterisk pattern that is applied only to the beans placed inside the package folders of a
     * dispatcher node, and only when that node is expanded.
     */
    String m_classNameFilter = "*";

    /*
     * Project classloader that is used to load the classes of the project
     */
    ClassLoader m_projectClassLoader;

    /**
     * Built together with m_projectClassLoader by Logic.createProjectClassloader and handed to the
     * project info alongside it; callers get it from getProjectIndependentClassLoader.
     */
    ClassLoader m_projectDalteniaTldClassLoader;

    /**
     * Holds the class-creation popup so that both its close listener and the creation runnable can
     * close the same instance.
     */
    ModalPopup m_popup;

    /**
     * Forwards page-load notifications from the project to onPageLoad; prepare registers it with
     * each project it is given.
     */
    ProjectInfo.IProjectPageLoadListener m_pageLoadListener = new ProjectInfo.IProjectPageLoadListener() {
        public void reactOnPageLoad(ProjectInfo pi, String pageName) {
            onPageLoad(pi, pageName);
        }
    };
    /**
     * Root expression found in the last loaded page; null hides the position display (see
     * isPositionRendered) and makes onPageLoad clear the selection.
     */
    String m_position;
    boolean m_positionNotUnique = false;

    /**
     * Kept so that onRefresh can work out the position again without waiting for another page
     * load.
     */
    String m_lastPageName;
    /**
     * Non-null while the log viewer is open, so a second request focuses the open popup instead of
     * creating another one.
     */
    ModelessPopup m_logPopup;

    public BeanBrowser(IWorkpageDispatcher dispatcher) {
        super(dispatcher);

        // Inside the layout editor's preview there is no real project, so a ProjectInfo with only
        // a deploy directory set is prepared so the page has content to render.
        if (HttpSessionAccess.checkIfInLayoutEditorPreview()) {
            ProjectInfo pi = new ProjectInfo();
            pi.setWebcontentdeploydirectory("C:/dev_workspace/eclipse/workspace/.metadata/.plugins/org.eclipse.wst.server.core/tmp0/wtpwebapps/daltenia_demos/");
            prepare(pi, null);
        }
    }

    @Override
    public String getPageName() {
        return "/editor/beanbrowser.jsp";
    }

    @Override
    public String getRootExpressionUsedInPage() {
        return "#{t.BeanBrowser}";
    }

    public FIXGRIDTreeBinding<BeanNode> getBtree() {
        return m_btree;
    }

    public String getClassNameFilter() {
        return m_classNameFilter;
    }

    public void setClassNameFilter(String classNameFilter) {
        m_classNameFilter = classNameFilter;
    }

    public void setPath(String value) {
        m_path = value;
    }

    public String getPath() {
        return m_path;
    }

    public ClassLoader getProjectClassLoader() {
        return m_projectClassLoader;
    }

    public ClassLoader getProjectIndependentClassLoader() {
        return m_projectDalteniaTldClassLoader;
    }

    public ProjectInfo getProjectInfo() {
        return m_projectInfo;
    }

    public boolean isProjectLoaded() {
        return m_projectInfo != null;
    }

    /**
     * True as soon as the tree has at least one top node, which is the same test isShowingContent
     * makes.
     */
    public boolean checkIfActive() {
        return m_btree.getRootNode().getChildNodes().size() > 0;
    }

    /**
     * Loads the managed beans of the project into the tree
     */
    public void prepare(ProjectInfo projectInfo, IReloadCallback reloadCallback) {
        try {
            // Registered on every call; the overload prepare(ProjectInfo) registers the listener
            // itself and then calls this method, which registers it again.
            projectInfo.addProjectPageLoadListener(m_pageLoadListener);
            // The selected node is only worth restoring when the same project is prepared again;
            // its chain of node texts from the top survives the rebuild, while the node objects do
            // not.
            List<String> currentNodeTexts = null;
            if (m_projectInfo != null && m_projectInfo == projectInfo) {
                BeanNode bn = (BeanNode) m_btree.getSelectedItem();
                if (bn != null)
                    currentNodeTexts = m_btree.getNodeTextsFromTop(bn);
            }

            //
            // Set project information
            //
            m_projectInfo = projectInfo;
            if (m_projectInfo != null) {

                m_webContentDeployFromDirectory = m_projectInfo.getWebcontentdeployfromdirectory();

                m_reloadCallback = reloadCallback;

                // Clears m_managedBeanInfos before parsing, so beans from an earlier preparation
                // do not pile up; the additional beans below are appended to the freshly parsed
                // list.
                parseFacesConfig();

                //
                // Add the additional managed beans
                //
                for (ProjectInfo.ManagedBeanInfoDT mbidt : m_projectInfo.getAdditionalManagedBeans()) {
                    // Additional beans defined in the project settings are treated exactly like
                    // beans from faces-config.xml, by name and class name only.
                    BeanIntrospectorDT.ManagedBeanInfo mbi = new BeanIntrospectorDT.ManagedBeanInfo();
                    mbi.m_name = mbidt.getName();
                    mbi.m_className = mbidt.getClassName();
                    m_managedBeanInfos.add(mbi);
                }

                //
                // Create the class loaders
                //
                createProjectClassloader();

                //
                // Render model
                //
                m_btree.getRootNode().removeAllChildNodes();
                // Classes are resolved through the project class loader that was just created, so
                // the loaders must be built before this loop; a bean whose class fails to load is
                // logged and left out while all other beans still appear.
                for (int i = 0; i < m_managedBeanInfos.size(); i++) {
                    BeanIntrospectorDT.ManagedBeanInfo mbi = m_managedBeanInfos.get(i);
                    try {
                        Class cl = ClassForName.invoke(mbi.m_className, m_projectClassLoader);
                        new BeanNode(m_btree.getRootNode(), mbi.m_name, cl, null);
                    } catch (Throwable t) {
                        CLog.L.log(CLog.LL_ERR, "", t);
                    }
                }

                // Looks the old selection up again by its text chain; if that bean is gone after
                // the rebuild, nothing is selected.
                if (currentNodeTexts != null) {
                    BeanNode bn = (BeanNode) m_btree.getItemByText(currentNodeTexts);
                    if (bn != null) {
                        m_btree.selectItem(bn);
                        m_btree.ensureItemToBeDisplayed(bn);
                    }
                }
                //
                // In case the project is not loaded: make sure the bean browser is completely empty
                //
            } else {
                m_btree.getRootNode().removeAllChildNodes();
            }
        } catch (Throwable t) {
            // Any failure during preparation is shown on the status bar with its stack trace, and
            // the callback passed in is still told to reload, so the caller is not left waiting.
            Statusbar.outputError("Problem when preparing bean browser: " + t, ValueManager.getStackstraceString(t));
            if (reloadCallback != null)
                reloadCallback.reactOnReload();
        }

    }

    /**
     * With withUserInfo false the clean and re-deploy starts at once; otherwise a yes/no popup
     * asks first, and only the yes answer continues, while no does nothing.
     */
    public void executeClearWebappAndRefresh(final Object trigger, boolean withUserInfo) {
        if (withUserInfo == false) {
            executeClearWebappAndRefreshDoit(trigger);
        } else {
            YESNOPopup ynp = YESNOPopup.createInstance("Clean & re-deploy application", "It is recommended to stop the servlet container (e.g. Tomcat) now, before starting the cleaning and re-deploying of your application."
                + "\n\nOtherwise file resources might be blocked and not be cleaned up properly." + "\n\nAfter cleaning: start your servlet container again.", new YESNOPopup.IYesNoListener() {

                public void reactOnYes() {
                    executeClearWebappAndRefreshDoit(trigger);
                }

                public void reactOnNo() {
                }

            });
            ynp.setTextYes("Continue with clean & reload");
            ynp.setTextNo("Cancel");
            ynp.getModalPopup().setWidth(750);
            ynp.getModalPopup().setHeight(400);
            ynp.getModalPopup().setLeftTopReferenceCentered();
            ynp.setIcon("/editor/images/pictures/waiting_cleanreload_small.png");
            ynp.setImageBackgroundColor("#827250");

        }
    }

    /**
     * Deletes the deploy directory's content only for projects that copy their web application,
     * with the embedded before-clean and after-clean functions around it; in both cases a full
     * copy, reload and tool reload follows.
     */
    public void executeClearWebappAndRefreshDoit(Object trigger) {
        if (m_projectInfo.isCopywebapp() == false) {
            Statusbar.outputWarning("Removing content was ignored - web application is not copied in this project (parameter copywebapp in project definition)");
        } else {
            EmbeddedFunctionsExecutor.executeBeforeClean(m_projectInfo);
            FileManager.deleteDirectoryContent(m_projectInfo.getWebcontentdeploydirectory());
            EmbeddedFunctionsExecutor.executeAfterClean(m_projectInfo);
        }
        executeRefresh(trigger, null, true);
    }

    public ENUMDeploymentFollowOnAction executeAutoReload(Object trigger, IObserver observer, boolean withReloadOfTools) {
        BeanBrowserLogic.upgradeObserver(observer);

        //
        // Check if application should be copied / reloaded / hotdeploy at all 
        //
        BeanBrowserLogic.DeploymentStamps stamps1 = BeanBrowserLogic.collectDeploymentStamps(m_projectInfo);
        // Deployment stamps are collected before and after this copy, and comparing the two sets
        // tells whether the copy changed anything that needs a reload.
        BeanBrowserLogic.copyWebapp(m_projectInfo, observer, false);
        observer.addMessage("Reload management: " + "-----------------------------------------------");
        observer.addMessage("Reload management: " + "checking changes in classes/resources...");
        BeanBrowserLogic.DeploymentStamps stamps2 = BeanBrowserLogic.collectDeploymentStamps(m_projectInfo);
        // When the project does not reload its web application, the copy above has still happened,
        // but NOTHING is returned and no reload takes place.
        if (m_projectInfo.getReloadwebapp()) {
            // For example, if the comparison gives HOTDEPLOY, only the classes are hot-deployed,
            // the tools are reloaded when withReloadOfTools is set, and HOTDEPLOY is returned to
            // the caller.
            ENUMDeploymentFollowOnAction action = BeanBrowserLogic.findFollowOnActionAfterCopy(stamps1, stamps2);
            switch (action) {
            case RELOAD:
                observer.addMessage("Reload management: " + "change detected that leads to RELOAD of complete web application");
                observer.addMessage("Reload management: " + "-----------------------------------------------");
                BeanBrowserLogic.reloadWebapp(m_projectInfo, observer);
                if (withReloadOfTools)
                    executeReloadOfTools(trigger);
                break;

            case HOTDEPLOY:
                observer.addMessage("Reload management: " + "change detected that leads to HOT-DEPLOYMENT of classes");
                observer.addMessage("Reload management: " + "-----------------------------------------------");
                BeanBrowserLogic.hotDeployWebapp(m_projectInfo, observer);
                if (withReloadOfTools)
                    executeReloadOfTools(trigger);
                break;

            default:
                observer.addMessage("Reload management: " + "no change in classes detected that requires reloading");
                observer.addMessage("Reload management: " + "-----------------------------------------------");
                break;
            }
            // Any other value falls into the default branch, which only logs, and that value is
            // still returned unchanged.
            return action;
        } else {
            return ENUMDeploymentFollowOnAction.NOTHING;
        }
    }

    /**
     * Full refresh: copies the web application and then always reloads it completely, with no
     * stamp comparison.
     */
    public void executeRefresh(Object trigger, IObserver observer, boolean withReloadOfTools) {
        BeanBrowserLogic.upgradeObserver(observer);
        BeanBrowserLogic.copyWebapp(m_projectInfo, observer, false);
        BeanBrowserLogic.reloadWebapp(m_projectInfo, observer);
        if (withReloadOfTools)
            executeReloadOfTools(trigger);
    }

    /**
     * Unlike the refresh, auto-reload and copy paths, this copies with the third argument set to
     * true and then hot-deploys instead of reloading.
     */
    public void executeHotDeploy(Object trigger, IObserver observer, boolean withReloadOfTools) {
        BeanBrowserLogic.upgradeObserver(observer);
        BeanBrowserLogic.copyWebapp(m_projectInfo, observer, true);
        BeanBrowserLogic.hotDeployWebapp(m_projectInfo, observer);
        if (withReloadOfTools)
            executeReloadOfTools(trigger);
    }

    /**
     * Copies only; the running web application is neither reloaded nor hot-deployed.
     */
    public void executeCopyProject(Object trigger, IObserver observer, boolean withReloadOfTools) {
        BeanBrowserLogic.upgradeObserver(observer);
        BeanBrowserLogic.copyWebapp(m_projectInfo, observer, false);
        if (withReloadOfTools)
            executeReloadOfTools(trigger);
    }

    /**
     * Reloads the project and rebuilds the tree for it, then notifies the stored reload callback.
     */
    public void executeReloadOfTools(Object trigger) {
        m_projectInfo.reloadProject(trigger);
        // prepare is called with a null callback and stores that null in m_reloadCallback, so the
        // current callback is saved here and put back afterwards.
        IReloadCallback reloadCallback = m_reloadCallback;
        prepare(m_projectInfo, null);
        m_reloadCallback = reloadCallback;
        if (m_reloadCallback != null)
            m_reloadCallback.reactOnReload();
    }

    /**
     * Rebuilds the tree while keeping the current callback, reloads the project, and then works
     * out the position again from the last page name.
     */
    public void onRefresh(ActionEvent ae) {
        prepare(m_projectInfo, m_reloadCallback);
        m_projectInfo.reloadProject(this);
        updatePosition(m_projectInfo, m_lastPageName);
    }

    public void onRefactorExpressions(ActionEvent ae) {
    }

    /**
     * Lists the directories the project class loader scans, which is only possible once a
     * CopyingClassLoader has been created for the project.
     */
    public void onShowClassLoaderDirectories(ActionEvent event) {
        if (m_projectClassLoader == null) {
            Statusbar.outputAlert("Classes of project are not yet loaded.");
            return;
        }
        if ((m_projectClassLoader instanceof CopyingClassLoader) == false) {
            Statusbar.outputAlert("The classloader used is not a CopyingClassLoader.");
            return;
        }
        List<Logic.DirectoryInfo> dirInfos = ((CopyingClassLoader) m_projectClassLoader)
            .getDirectoryInfos();
        List<CCObjectListWithImage.ListItemData> items = new ArrayList<>();
        for (Logic.DirectoryInfo dirInfo : dirInfos) {
            String text = dirInfo.directoryName;
            // The project directory inside each path is shown as "${project}/" so that the entries
            // stay short and independent of the machine.
            text = text.replace(m_projectInfo.getProjectdirectory(), "${project}/");
            text = ValueManager.encodeIntoValidFileName(text, false);
            String image = "/editor/images/icons/folder_24x24.svg";
            // Jar directories get "*.jar" and all other directories "*.class" appended, so each
            // entry reads as a pattern of what is scanned there.
            if (dirInfo.asJarDirectory) {
                image = "/editor/images/icons/jarfile_24x24.svg";
                text = text + "*.jar";
            } else
                text = text + "*.class";
            items.add(new CCObjectListWithImage.ListItemData(image, text, dirInfo.coment, dirInfo));
        }
        CCObjectListWithImage.ModalPopupReturn ret = CCObjectListWithImage.openAsModalPopup(this, "Classpath - Scanned directories", 800, 1000, items);
        ret.getPopup().setLeftTopReferenceCentered();
        ret.getBean().setItemPaneBackgroundColor(StyleManager.getStyleValue("@rowbodypaneBackground@"));
    }

    /**
     * Lists the original URLs of the project class loader: directories keep their full text, while
     * jar files show only their file name and keep the full text as the comment.
     */
    public void onShowClassLoaderContent(ActionEvent event) {
        if (m_projectClassLoader == null) {
            Statusbar.outputAlert("Classes of project are not yet loaded.");
            return;
        }
        if ((m_projectClassLoader instanceof CopyingClassLoader) == false) {
            Statusbar.outputAlert("The classloader used is not a CopyingClassLoader.");
            return;
        }
        URL[] urls = ((CopyingClassLoader) m_projectClassLoader).getOriginalUrls();
        List<CCObjectListWithImage.ListItemData> items = new ArrayList<>();
        for (URL url : urls) {
            String urlText = url.toString();
            // Drops the URL scheme, so that for example "file:/p/lib/a.jar" becomes "/p/lib/a.jar"
            // before the project directory is replaced.
            if (urlText.startsWith("file:"))
                urlText = urlText.substring("file:".length());
            urlText = urlText.replace(m_projectInfo.getProjectdirectory(), "${project}/");
            urlText = ValueManager.encodeIntoValidFileName(urlText, false);
            String shortText = urlText;
            String image = "/editor/images/icons/folder_24x24.svg";
            // Shortens jar entries to the part after the last slash, so "/p/lib/a.jar" is shown as
            // "a.jar".
            if (shortText.endsWith(".jar")) {
                int lastSlashIndex = shortText.lastIndexOf('/');
                if (lastSlashIndex >= 0)
                    shortText = shortText.substring(lastSlashIndex + 1);
                image = "/editor/images/icons/jarfile_24x24.svg";
            }
            items.add(new CCObjectListWithImage.ListItemData(image, shortText, urlText, url));
        }
        // Sorts directories before jar files and, within each group, by the full text stored as
        // the comment, since the shown jar names alone could repeat.
        Collections.sort(items, new Comparator<CCObjectListWithImage.ListItemData>() {

            @Override
            public int compare(CCObjectListWithImage.ListItemData o1, CCObjectListWithImage.ListItemData o2) {
                boolean o1Jar = o1.getComment().endsWith(".jar");
                boolean o2Jar = o2.getComment().endsWith(".jar");
                if (o1Jar && o2Jar == false)
                    return 1;
                if (o1Jar == false && o2Jar)
                    return -1;
                return o1.getComment().compareTo(o2.getComment());
            }

        });
        CCObjectListWithImage.ModalPopupReturn ret = CCObjectListWithImage.openAsModalPopup(this, "Classpath - Actual content", 800, 1000, items);
        ret.getPopup().setLeftTopReferenceCentered();
        ret.getBean().setItemPaneBackgroundColor(StyleManager.getStyleValue("@rowbodypaneBackground@"));
    }

    //---------------------------------------------------------------------------------------------------------
    // IEditorTool implementation
    //---------------------------------------------------------------------------------------------------------
    @Override
    public void popuplateToolRow(ROWComponent toolRow) {
    }

    /**
     * Bean Browser does not save anything
     */
    @Override
    public void save() {
        return;
    }

    /**
     * Opens the log viewer once; when the user closes it, the popup is closed and the field is
     * cleared, so the next call opens a new one.
     */
    public void onOpenEditorLog(ActionEvent event) {
        if (m_logPopup == null) {
            m_logPopup = getOwningDispatcher().createModelessPopup();
            m_logPopup.open("/eclntjsfserver/includes/logviewer.jsp", "Layout Editor's Log", 500, 600, new ModelessPopup.IModelessPopupListener() {
                @Override
                public void reactOnPopupClosedByUser() {
                    m_logPopup.close();
                    m_logPopup = null;
                }
            });
        } else
            m_logPopup.requestFocus();

    }

    /**
     * Entry point as an editor tool; there is no reload callback in this path.
     */
    @Override
    public void prepare(ProjectInfo projectInfo) {
        projectInfo.addProjectPageLoadListener(m_pageLoadListener);
        prepare(projectInfo, null);
    }

    /**
     * Notified after executeReloadOfTools has rebuilt the tree, and also when prepare fails.
     */
    public static interface IReloadCallback {
        public void reactOnReload();
    }

    //---------------------------------------------------------------------------------------------------------
    // Open creation of class for the current open editor
    //---------------------------------------------------------------------------------------------------------
    public static interface IClassCreationCallback {
        /**
         * Receives the package and class name that CreateBean reports once its creation action has
         * run.
         */
        public void reactOnClassCreated(String packageName, String className);
    }

    /**
     * Opens the class creation dialog below the dispatcher bean; the callback is notified after creation of the class
     */
    public boolean openClassCreation(IClassCreationCallback classCreationCallback) {
        // Returns false when no project is loaded, when showBean does not find the dispatcher
        // bean, or when an error occurs; true only means the dialog was opened, not that a class
        // was created.
        if (m_projectInfo == null)
            return false;
        try {
            BeanNode bn = showBean(m_projectInfo.getDispatchername());
            if (bn == null)
                return false;
            processClassCreation(bn, classCreationCallback);
            return true;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "problem opening class creation", t);
            return false;
        }
    }

    //---------------------------------------------------------------------------------------------------------
    // Helper methods
    //---------------------------------------------------------------------------------------------------------
    private void createProjectClassloader() {
        // Passes this class's own class loader to Logic.createProjectClassloader and then
        // publishes both resulting loaders to the project info.
        Logic.ResultCreateProjectClassloader r = Logic.createProjectClassloader(this.getClass().getClassLoader(), m_projectInfo);
        m_projectClassLoader = r.classLoader;
        m_projectDalteniaTldClassLoader = r.tldClassLoader;
        m_projectInfo.updateCurrentDesignTimeClassLoaders(m_projectClassLoader, m_projectDalteniaTldClassLoader);
    }

    private void parseFacesConfig() {
        try {
            // Entries are added as soon as their start tag is parsed, so a parse error logged
            // below leaves the beans parsed up to that point in the list.
            m_managedBeanInfos.clear();
            String xml = Logic.readProjectFacesConfigXml(m_projectInfo);

            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource(new StringReader(xml));
            FacesConfigParser fcp = new FacesConfigParser();
            saxParser.parse(is, fcp);
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error when reading/parsing faces-config.xml", t);
        }

    }

    /**
     * SAX handler that turns each managed-bean element into a ManagedBeanInfo. For input such as a
     * managed-bean element holding a managed-bean-name "d" and a managed-bean-class "a.D", one
     * entry with m_name "d" and m_className "a.D" is added. Text is taken exactly as parsed,
     * without trimming.
     */
    public class FacesConfigParser extends DefaultHandler {
        String i_currentTagCharacters;
        BeanIntrospectorDT.ManagedBeanInfo i_currentMBI;

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            // Compares the qualified name parameter, so elements are matched by their tag names as
            // written in the file.
            if (name.equals("managed-bean")) {
                BeanIntrospectorDT.ManagedBeanInfo mbi = new BeanIntrospectorDT.ManagedBeanInfo();
                m_managedBeanInfos.add(mbi);
                i_currentMBI = mbi;
            }
            // Reset at every start tag, so that at an end tag the buffer holds only the text of
            // the innermost element that was just closed.
            i_currentTagCharacters = "";
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            // The parser may deliver one text node in several chunks, so the chunks are joined
            // rather than replacing each other.
            i_currentTagCharacters += new String(ch, start, length);
        }

        /**
         * Only name and class elements are copied into the current entry; all other end tags are
         * ignored.
         */
        public void endElement(String uri, String localName, String name) throws SAXException {
            if (name.equals("managed-bean-name"))
                i_currentMBI.m_name = i_currentTagCharacters;
            else if (name.equals("managed-bean-class"))
                i_currentMBI.m_className = i_currentTagCharacters;
        }

    }

    /**
     * Tree item for a bean, a property, an action method or a folder. The code uses status 1 for
     * collapsed expandable nodes, 0 for expanded ones and 2 for action methods, which the searches
     * skip.
     */
    public class BeanNode extends FIXGRIDTreeItem implements Serializable {

        /**
         * Set once children have been read successfully, so later expansions do not introspect
         * again; package folders get it set at creation.
         */
        boolean m_alreadyReadSubNodes = false;
        Class m_class;
        /**
         * Passed on to BeanIntrospectorDT; for collection-like classes its first element is used
         * as the element type.
         */
        List m_references;
        String m_name;
        String m_type;
        /**
         * "#{...}" for paths from a top bean, ".{...}" below an items folder, and null for folder
         * nodes, which therefore cannot be dragged and add nothing to the paths below them.
         */
        String m_nodePath;
        boolean m_isGeneratedClass = false;
        boolean m_isDispatcherClass = false;
        boolean m_isFolderNode = false;
        /**
         * Raw text before abbreviation; searches, path building and selection restore compare this
         * text, while the tree shows the abbreviated one.
         */
        String m_nodeText;

        /**
         * Node for a bean or property that has a class; the class must not be null, because its
         * name is read at once.
         */
        public BeanNode(FIXGRIDTreeItem parentNode, String name, Class pClass, List references) {
            super(parentNode);
            m_class = pClass;
            m_name = name;
            m_references = references;
            setNodeText(m_name);
            setStatus(1);

            //
            // Get type name and document it
            //
            m_type = m_class.getName();
            // Keeps the simple name, for example "a.b.MyBean" gives "MyBean"; a name without a dot
            // stays whole because lastIndexOf returns -1 and the substring starts at 0.
            m_type = m_type.substring(m_type.lastIndexOf('.') + 1);

            StringBuffer sb = new StringBuffer();
            // For a top bean "d" this gives "#{d}", and for its property "x" it gives "#{d.x}",
            // because each ancestor adds its name followed by a dot.
            boolean relativePath = appendToPath(sb, false);
            if (relativePath == false)
                m_nodePath = "#{" + sb.toString() + "}";
            else
                m_nodePath = ".{" + sb.toString() + "}";

            //
            // Set the icon according to the type of object
            //
            if (BeanIntrospector.checkIfSimpleDataType(pClass) == true) {
                // The first match wins: simple data types, then grid bindings, then lists, then
                // server-side scroll lists; these checks use the editor's own classes.
                setImage("images/icons/bullet_green.png");
            } else if (FIXGRIDBinding.class.isAssignableFrom(pClass) == true) {
                setImage("images/icons/table.png");
            } else if (List.class.isAssignableFrom(pClass) == true) {
                setImage("images/icons/list.png");
            } else if (IServerSideScrollList.class.isAssignableFrom(pClass) == true) {
                setImage("images/icons/list.png");
            } else {
                setImage("images/icons/cup.png");
            }

            //
            // Check the different types of classes and prepare the respective fields
            //
            if (pClass.isAnnotationPresent(CCGenClass.class) == true)
                m_isGeneratedClass = true;
            // Marks classes for which BeanIntrospectorDT finds the static dispatcher info method;
            // this flag drives the background colour and the popup menu.
            m_isDispatcherClass = checkIfClassIsDispatcherClass(m_class);

        }

        /**
         * Node for an action method: it has no class and no type, its status is 2, and its path
         * ends with the method name, for example "#{d.onSave}".
         */
        public BeanNode(FIXGRIDTreeItem parentNode, String name) {
            super(parentNode);
            m_name = name;
            setNodeText(m_name);
            setStatus(2);
            setImage("images/icons/lightning.png");

            StringBuffer sb = new StringBuffer();
            boolean relativePath = appendToPath(sb, false);
            if (relativePath == false)
                m_nodePath = "#{" + sb.toString() + "}";
            else
                m_nodePath = ".{" + sb.toString() + "}";

        }

        /**
         * Folder node: it has no class and no path, and appendToPath skips it; passing false
         * throws an Error so that this constructor cannot be mixed up with the action constructor.
         */
        public BeanNode(FIXGRIDTreeItem parentNode, String name, boolean isFolder) {
            super(parentNode);
            // The check guards against calling the folder constructor with false, which would
            // create a node that is neither a folder nor an action.
            if (isFolder == false)
                throw new Error("boolean must be passed with true value (" + name + ")");
            m_name = name;
            setNodeText(m_name);
            setStatus(1);
            setImage("images/icons/folder.png");
            m_nodePath = null;
            m_isFolderNode = true;
        }

        public String getNodeText() {
            return m_nodeText;
        }

        /**
         * Keeps the raw text for comparisons and shows the abbreviated text in the tree.
         */
        public void setNodeText(String s) {
            m_nodeText = s;
            String text = updateNodeText(s);
            setText(text);
        }

        /**
         * Applies every matching package abbreviation in list order, each to the result of the
         * previous ones; with "org.x" abbreviated to "X", "org.x.ui.Bean" becomes "X.ui.Bean".
         * This reads the outer m_projectInfo, so a project must be set before nodes are built.
         */
        private String updateNodeText(String s) {
            for (ProjectInfo.PackageAbbreviation abbr : m_projectInfo.getPackageAbbreviations()) {
                if (s.startsWith(abbr.getPackageName())) {
                    s = abbr.getAbbreviation() + s.substring(abbr.getPackageName().length());
                }
            }
            return s;
        }

        /**
         * Full class name as tooltip; action and folder nodes have no class and show none.
         */
        public String getTooltip() {
            if (m_class == null)
                return null;
            return m_class.getName();
        }

        public String getBeanPackageName() {
            if (m_class == null)
                return null;
            return m_class.getPackage().getName();
        }

        /**
         * A generated class takes precedence over a dispatcher class when a class is both.
         */
        public String getBackground() {
            if (m_isGeneratedClass == true)
                return "#FFFF8030";
            if (m_isDispatcherClass == true)
                return "#80FF8030";
            return null;
        }

        /**
         * The menu name returned here decides which commands can reach processTREENDOEAction,
         * namely cmdGENERATE and cmdCREATE.
         */
        public String getPopupMenu() {
            if (m_isGeneratedClass == true)
                return "GENERATE";
            if (m_isDispatcherClass == true)
                return "DISPATCHER";
            return null;
        }

        private boolean appendToPath(StringBuffer sb, boolean withDot) {
            boolean result = false;
            // Walks up to the root recursively, with each ancestor adding its name and a dot; the
            // return value tells whether an items folder was met on the way up.
            Object parent = getParentNode();

            //
            // Item folder nodes start a relative path
            //
            if (getNodeText().equals(NODETEXT_GRIDITEMS) || getNodeText().equals(NODETEXT_TREEITEMS) || getNodeText().equals(NODETEXT_LISTITEMS) || getNodeText().equals(NODETEXT_SSSLISTITEMS))
                return true;

            //
            // Add parents path (if existing)
            //
            if (parent instanceof BeanNode)
                result = ((BeanNode) parent).appendToPath(sb, true);

            //
            // Special folder nodes do not belong into the path
            //
            if (m_isFolderNode == true)
                return result;

            //
            // Add the actuals part of the path
            //
            sb.append(m_name);
            // Only ancestors add a trailing dot; the node the path is built for adds its bare name
            // last.
            if (withDot == true) {
                sb.append(".");
            }
            return result;
        }

        /**
         * Reads children lazily on the first expansion; action and folder nodes have no class and
         * never get children from here.
         */
        public void onToggle() {
            // The toggle itself happens before the read, so the node changes state even if the
            // read below fails.
            super.onToggle();

            //
            // Stop here if already read
            //
            if (m_alreadyReadSubNodes == true)
                return;

            //
            // Stop here if no class assigned
            //
            if (m_class == null)
                return;

            //
            // Read sub nodes from bean class using introspection
            //
            try {
                //
                // Get bound properties
                //

                List<BeanIntrospectorDT.ManagedBeanInfo> mbis = BeanIntrospectorDT.readPropertiesOfClass(m_class, m_references, getPathList(), m_projectInfo);

                //
                // Create special folders if requested - normally we just render the properties. If the class however is a dispatcher
                // we render folders with its parallel content
                //
                boolean isDispatcher = BeanIntrospectorDT.checkIfDispatcherClass(m_class);
                // Dispatcher classes get their beans grouped into package folders; all other
                // classes get an optional items folder followed by their properties.
                if (isDispatcher == false) {
                    //
                    // Find "grid items", "tree items", "java.util.List", "IServerSideScrollList", ...
                    //
                    try {
                        Class flbClass;
                        Class ftbClass;
                        Class fitClass;
                        Class listClass;
                        Class ssslistClass;
                        // A null class loader means a bootstrap class, so the editor's own classes
                        // are used; otherwise the types are resolved through the bean's loader so
                        // that isAssignableFrom compares classes loaded by the same loader.
                        ClassLoader classLoader = m_class.getClassLoader();
                        if (classLoader != null) {
                            flbClass = ClassForName.invoke(FIXGRIDListBinding.class.getName(), m_class.getClassLoader());
                            ftbClass = ClassForName.invoke(FIXGRIDTreeBinding.class.getName(), m_class.getClassLoader());
                            fitClass = ClassForName.invoke(FIXGRIDItem.class.getName(), m_class.getClassLoader());
                            listClass = ClassForName.invoke(List.class.getName(), m_class.getClassLoader());
                            ssslistClass = ClassForName.invoke(IServerSideScrollList.class.getName(), m_class.getClassLoader());

                        } else {
                            flbClass = FIXGRIDListBinding.class;
                            ftbClass = FIXGRIDTreeBinding.class;
                            fitClass = FIXGRIDItem.class;
                            listClass = java.util.List.class;
                            ssslistClass = IServerSideScrollList.class;
                        }

                        // Any of the four collection-like kinds gets a single items folder whose
                        // children describe one element of the collection.
                        if (flbClass.isAssignableFrom(m_class) || ftbClass.isAssignableFrom(m_class) || listClass.isAssignableFrom(m_class) || ssslistClass.isAssignableFrom(m_class)) {

                            BeanNode bn = new BeanNode(this, NODETEXT_GRIDITEMS, true);
                            // The folder label, and with it the relative path, is chosen in the
                            // order tree, then Java list, then scrolling list, and stays "Grid
                            // Items" for a list binding.
                            if (ftbClass.isAssignableFrom(m_class))
                                bn.setNodeText(NODETEXT_TREEITEMS);
                            else if (listClass.isAssignableFrom(m_class))
                                bn.setNodeText(NODETEXT_LISTITEMS);
                            else if (ssslistClass.isAssignableFrom(m_class))
                                bn.setNodeText(NODETEXT_SSSLISTITEMS);

                            //
                            // Get the type of reference
                            //
                            Class typeClass = null;
                            // With no references the element type stays null and is passed on to
                            // BeanIntrospectorDT as it is.
                            try {
                                typeClass = (Class) m_references.get(0);
                            } catch (Throwable t) {
                            }
                            List<BeanIntrospectorDT.ManagedBeanInfo> mbis2 = BeanIntrospectorDT.readPropertiesOfClass(typeClass, m_references, getPathList(), m_projectInfo);
                            // Element properties go into the items folder, so their paths start
                            // with ".{", for example ".{name}".
                            for (int i = 0; i < mbis2.size(); i++) {
                                BeanIntrospectorDT.ManagedBeanInfo mbi = mbis2.get(i);
                                new BeanNode(bn, mbi.m_name, mbi.m_class, mbi.m_references);
                            }

                            //
                            // Read action methods
                            //
                            List<String> ams = BeanIntrospectorDT.readActionMethodsOfClass(typeClass, m_references, getPathList());
                            for (String am : ams)
                                new BeanNode(bn, am);
                        }
                    } catch (Throwable t) {
                        // A failure here only loses the items folder; the properties below are
                        // still added.
                        CLog.L.log(CLog.LL_WAR, "Problem when processing generic type", t);
                    }

                    //
                    // Parse properties with get method
                    //
                    for (int i = 0; i < mbis.size(); i++) {
                        // Properties are added after the items folder, so the folder appears first
                        // among the children.
                        BeanIntrospectorDT.ManagedBeanInfo mbi = mbis.get(i);
                        new BeanNode(this, mbi.m_name, mbi.m_class, mbi.m_references);
                    }

                    //
                    // It's a dispatcher class - so its beans are grouped by package
                    //
                } else {
                    // Get the distinct packages that exist
                    Set<String> packages = new HashSet<String>();
                    // A set makes each package name appear once, for example beans a.ui.X, a.ui.Y
                    // and java.lang.String give the set {a.ui, marker}.
                    for (BeanIntrospectorDT.ManagedBeanInfo mbi : mbis) {
                        String packageName = isolatePackageName(mbi.m_class);
                        packages.add(packageName);
                    }
                    List<String> packageList = new ArrayList<String>();
                    for (String p : packages) {
                        packageList.add(p);
                    }
                    // Sorted so that the package folders appear in alphabetical order.
                    Collections.sort(packageList);
                    for (String p : packageList) {
                        BeanNode bn = null;
                        // Comparing by identity works because isolatePackageName returns the
                        // constant itself for every ungrouped class, and the set keeps that same
                        // reference.
                        if (p == NO_PACKAGE_MARKER)
                            continue;

                        // Do intermediate folder node (for package of subpackage)
                        bn = new BeanNode(this, p, true);
                        // Its children are filled in right here, so expanding the folder must not
                        // trigger another read.
                        bn.m_alreadyReadSubNodes = true;

                        // Do managed beans
                        for (BeanIntrospectorDT.ManagedBeanInfo mbi : mbis) {
                            String packageName = isolatePackageName(mbi.m_class);
                            if (packageName.equals(p)) {
                                // Only beans inside package folders are filtered by the class name
                                // pattern; ungrouped beans below are added without it.
                                if (ValueManager.checkIfStringMatchesAsteriskExpression(mbi.m_name, m_classNameFilter))
                                    new BeanNode(bn, mbi.m_name, mbi.m_class, mbi.m_references);
                            }
                        }
                    }

                    //
                    // Add the beans which are not assigned to any package folder
                    //
                    for (BeanIntrospectorDT.ManagedBeanInfo mbi : mbis) {
                        // Ungrouped beans are added directly below the dispatcher, after all
                        // package folders; in the example above that is java.lang.String.
                        String packageName = isolatePackageName(mbi.m_class);
                        if (packageName == NO_PACKAGE_MARKER)
                            new BeanNode(this, mbi.m_name, mbi.m_class, mbi.m_references);
                    }
                }

                //
                // Parse methods that relate to action events
                //
                List<String> methods = BeanIntrospectorDT.readActionMethodsOfClass(m_class, m_references, getPathList());
                // Action methods come last, after all property or folder nodes.
                for (int i = 0; i < methods.size(); i++)
                    new BeanNode(this, methods.get(i));

                //
                // Set the flag that the reading of sub nodes has performed
                //
                m_alreadyReadSubNodes = true;
            } catch (Throwable t) {
                // Partial children are removed and the flag stays false, so the next expansion
                // tries the whole read again.
                removeAllChildNodes();
                CLog.L.log(CLog.LL_ERR, "Error loading properties", t);
                Statusbar.outputError("Error occurred when reading properties: " + t.toString());
            }
        }

        /**
         * Copies this node's path into the outer m_path, which the page shows as the current
         * expression.
         */
        public void onRowSelect() {
            super.onRowSelect();
            m_path = m_nodePath;

        }

        public void onRowExecute() {
            super.onRowExecute();
            // Executing a collapsed node reads its children and marks it expanded, executing an
            // expanded node collapses it, and action nodes with status 2 are left unchanged.
            if (getStatusInt() == 1) {
                onToggle();
                setStatus(0);
            } else if (getStatusInt() == 0) {
                setStatus(1);
            }
        }

        /**
         * Action and folder nodes have no type, so they show an empty string.
         */
        public String getType() {
            if (m_type != null)
                return m_type;
            return "";
        }

        public String getPath() {
            return m_nodePath;
        }

        /**
         * Collects the non-empty paths from the top node down to this one, skipping folders, for
         * example ["#{d}", "#{d.grid}", ".{name}"].
         */
        public List<String> getPathList() {
            List<String> result = new ArrayList<String>();
            BeanNode currentNode = this;
            while (true) {
                if (currentNode.getPath() != null && currentNode.getPath().length() > 0)
                    result.add(0, currentNode.getPath());
                if (currentNode.getParentNode() != null && currentNode.getParentNode() instanceof BeanNode)
                    currentNode = (BeanNode) currentNode.getParentNode();
                else
                    break;
            }
            return result;
        }

        /**
         * cmdGENERATE opens the code generator for this node's class; cmdCREATE opens class
         * creation below this node.
         */
        public void processTREENDOEAction(ActionEvent event) {
            super.processTREENDOEAction(event);
            BaseActionEvent bae = (BaseActionEvent) event;
            if (bae.getCommand().equals("cmdGENERATE")) {
                openCodeGenerator(this);
            }
            if (bae.getCommand().equals("cmdCREATE")) {
                processClassCreation(this, null);
            }
        }

        /**
         * Dragging a node hands over its expression, for example "expression:#{d.x}"; folder nodes
         * have no path and cannot be dragged.
         */
        public String getDragInfo() {
            if (m_nodePath == null)
                return null;

            return "expression:" + m_nodePath;
        }

    }

    /**
     * Stops with an error message when the project has no Java source directory; otherwise the
     * generator is prepared for the node's class and then opened through WpTools.
     */
    private void openCodeGenerator(BeanNode beanNode) {
        if (m_projectInfo.getJavasourcedirectory() == null) {
            Statusbar.outputError("Attribute javasourcedirectory is not defined in project settings");
            return;
        }

        //
        // Prepare the bean 
        //
        prepareCodeGenerator(beanNode);
        ((WpTools) getOwningDispatcher().getDispatchedBean(WpTools.class)).openCodeGenerator();
    }

    /**
     * Also called when a generated class is selected, so the code generator follows the current
     * selection; it repeats the source directory check because it has its own callers.
     */
    private void prepareCodeGenerator(BeanNode beanNode) {
        if (m_projectInfo.getJavasourcedirectory() == null) {
            Statusbar.outputError("Attribute javasourcedirectory is not defined in project settings");
            return;
        }

        //
        // Prepare the bean 
        //
        String sourceDirectory = m_projectInfo.getJavasourcedirectory();
        ((CodeGeneratorBean) getOwningDispatcher().getDispatchedBean(CodeGeneratorBean.class)).prepare(beanNode.m_class, m_projectInfo, sourceDirectory, m_projectInfo.getJavaSourceEncoding());
    }

    /**
     * Opens the create-bean dialog and prepares CreateBean with the context of the current editor
     * and a runnable that continues the flow after creation.
     */
    private void processClassCreation(BeanNode beanNode, IClassCreationCallback classCreationCallback) {
        m_popup = ModalPopup.createInstance();
        ModalPopup.IModalPopupListener listener = new ModalPopup.IModalPopupListener() {

            public void reactOnPopupClosedByUser() {
                m_popup.close();
            }

        };
        // Handed to CreateBean.prepare: it closes the dialog, prepares the code generator for the
        // class that CreateBean names, opens the generator and finally tells the optional callback
        // about the new class.
        Runnable runnable = new Runnable() {
            public void run() {
                m_popup.close();
                CreateBean cb = (CreateBean) getOwningDispatcher().getDispatchedBean(CreateBean.class);
                CodeGeneratorBean cgb = (CodeGeneratorBean) getOwningDispatcher().getDispatchedBean(CodeGeneratorBean.class);
                WpTools wpt = (WpTools) getOwningDispatcher().getDispatchedBean(WpTools.class);
                cgb.prepare(cb.getBeanPackageClassName(), cb.getExpressionBase(), m_projectInfo, m_projectInfo.getJavasourcedirectory(), m_projectClassLoader, m_projectInfo.getJavaSourceEncoding());
                wpt.openCodeGenerator();

                if (classCreationCallback != null) {
                    classCreationCallback.reactOnClassCreated(cb.getBeanPackageName(), cb.getBeanClassName());
                }
            }
        };
        m_popup.open("/editor/createbean.jsp", "Create Java bean class for page", 900, 550, listener);
        CreateBean cb = (CreateBean) getOwningDispatcher().getDispatchedBean(CreateBean.class);

        //
        // Get page name and other data
        //
        String currentPageName = null;
        // These defaults stay in place when there is no current editor; any failure below replaces
        // the page name with a placeholder text.
        ENUMFileMode currentFileMode = ENUMFileMode.WEBCONTENT;
        try {
            Tools t = (Tools) getOwningDispatcher().getTopOwner();
            Editor e = t.getCurrentEditor();
            currentPageName = e.getPage();
            currentFileMode = e.getFileMode();
            // Normalises to a leading slash, so "pages/a.jsp" becomes "/pages/a.jsp".
            if (currentPageName.startsWith("/") == false) {
                currentPageName = "/" + currentPageName;
            }

        } catch (Throwable t) {
            currentPageName = "PAGENAME TO BE DEFINED!!!";
        }
        // Extension packages are looked up for the class of the node that creation starts from,
        // which openClassCreation makes the dispatcher.
        List<String> extPackageNames = BeanIntrospectorDT.findExtPackageNamesOfDispatcherClass(m_projectInfo, beanNode.m_class);
        cb.prepare(m_projectInfo, beanNode.m_class, beanNode.getPath(), runnable, currentFileMode, currentPageName, extPackageNames);
    }

    /**
     * A class counts as a dispatcher exactly when BeanIntrospectorDT finds its static dispatcher
     * info method.
     */
    private boolean checkIfClassIsDispatcherClass(Class c) {
        Method m = BeanIntrospectorDT.findStaticDispatcherInfoMethod(c);
        if (m != null)
            return true;
        return false;
    }

    /**
     * Maps a class to the package folder it is grouped under. For example, "x.y.ui.MyBean" gives
     * "x.y.ui". The default package, java.*, and org.daltenia.* packages other than the listed
     * sub-prefixes all map to the marker and are not grouped. javax.* is grouped normally.
     */
    private String isolatePackageName(Class cl) {
        String packageName = cl.getName();
        int lastDot = packageName.lastIndexOf('.');
        if (lastDot >= 0) {
            packageName = packageName.substring(0, lastDot);
        } else {
            packageName = NO_PACKAGE_MARKER;
        }

        //
        // Classes of java.* and of internal org.daltenia.* packages are not
        // grouped into package folders
        //
        if (packageName.startsWith("java."))
            packageName = NO_PACKAGE_MARKER;
        // For example "org.daltenia.editor.x" keeps its folder, while "org.daltenia.jsfserver.x"
        // maps to the marker and is shown directly below the dispatcher.
        if (packageName.startsWith("org.daltenia.") && packageName.startsWith("org.daltenia.ccee") == false && packageName.startsWith("org.daltenia.ccaddons") == false && packageName.startsWith("org.daltenia.editor") == false
            && packageName.startsWith("org.daltenia.cluster") == false && packageName.startsWith("org.daltenia.mswp") == false && packageName.startsWith("org.daltenia.ccda") == false)
            packageName = NO_PACKAGE_MARKER;

        return packageName;
    }

    /**
     * Remembers the page for onRefresh, works out its root expression, and then selects that bean
     * or clears the selection when the page has none.
     */
    public void onPageLoad(ProjectInfo pi, String pageName) {
        m_lastPageName = pageName;
        updatePosition(pi, pageName);
        // Asks for all page areas to be updated, because the selection and position may change
        // outside the tree's own request.
        ThreadData.getInstance(true).registerChangeUpdatingAllAreas();
        if (m_position != null)
            showBean(m_position);
        else
            m_btree.deselectCurrentSelection();
    }

    public void updatePosition(ProjectInfo pi, String pageName) {
        if (pageName != null) {
            // If finding the root expression fails, the previous position values stay in place
            // without any message.
            try {
                Logic.RootExpressionResult rer = Logic.findRootExpressionInJSP(pi, pageName);
                setPosition(rer.getRootExpression());
                setPositionNotUnique(rer.getMoreThan2Expressions());
            } catch (Throwable e) {

            }
        } else {
            // Without a page there is no position, so the display is hidden.
            setPosition(null);
            setPositionNotUnique(false);
        }
    }

    public String getPosition() {
        return m_position;
    }

    public void setPosition(String position) {
        this.m_position = position;
    }

    public boolean getPositionNotUnique() {
        return m_positionNotUnique;
    }

    public void setPositionNotUnique(boolean positionNotUnique) {
        this.m_positionNotUnique = positionNotUnique;
    }

    /**
     * Selects the bean behind the current position again, for example after the user has moved
     * away in the tree.
     */
    public void onPositionAction(ActionEvent event) {
        showBean(m_position);
    }

    /**
     * Delegates to the Project bean of the top owner, which edits the classpath extensions.
     */
    public void onEditClassPathExtensions(ActionEvent event) {
        Project p = (Project) getOwningDispatcher().getTopOwner().getDispatchedBean(Project.class);
        p.onEditClasspathExtension(null);
    }

    /**
     * The search dialog runs modally; picking a result selects and focuses that node, expands it
     * if collapsed, and closes the dialog.
     */
    public void onSearchBeanAction(ActionEvent event) {
        ClassSearchUI csui = new ClassSearchUI();
        csui.prepare(this, new ClassSearchUI.IListener() {
            @Override
            public void reactOnBeanNodeSelected(BeanNode beanNode) {
                // Clearing the old selection first keeps exactly one node selected.
                m_btree.deselectCurrentSelection();
                m_btree.selectAndFocusItem(beanNode);
                if (beanNode.getStatusInt() == 1)
                    beanNode.toggleNode();
                closePopup(csui);
            }
        });
        openModalPopup(csui, "Search bean", 600, 600, new DefaultModalPopupListener(this, csui));
    }

    public boolean isPositionRendered() {
        if (m_position == null)
            return false;
        return true;
    }

    public boolean isShowingContent() {
        if (m_btree.getRootNode().getChildNodes().size() > 0)
            return true;
        return false;
    }

    /**
     * Collects top nodes whose text contains the search string and, below the dispatcher, beans
     * inside package folders whose text matches the tokenized search; deeper nodes and beans
     * placed directly below the dispatcher are not searched.
     */
    public List<BeanNode> searchBeans(String name) {
        List<BeanNode> result = new ArrayList<BeanNode>();
        try {
            List<FIXGRIDTreeItem> topNodes = m_btree.getRootNode().getChildNodes();
            for (FIXGRIDTreeItem topNode : topNodes) {
                // Action nodes have status 2 and cannot be beans, so they are skipped.
                if (topNode.getStatusInt() == 2)
                    continue;
                if (ValueManager.checkIfStringContainsSearchString(((BeanNode) topNode).getNodeText(), name))
                    result.add((BeanNode) topNode);

                //
                // Search through all sub nodes of the dispatcher
                //
                if (ValueManager.checkIfStringsAreEqual(((BeanNode) topNode).getNodeText(), m_projectInfo.getDispatchername()) == true) {
                    // The dispatcher node is expanded to force its children to be read, and it
                    // stays expanded after the search.
                    if (topNode.getStatusInt() == 1)
                        topNode.toggleNode();
                    // Unlike showBean, which returns on the first hit, this loop visits every
                    // folder and collects all matches.
                    for (FIXGRIDTreeItem subNode : topNode.getChildNodes()) {
                        if (subNode.getStatusInt() == 2)
                            continue;
                        // Folders are expanded only so their children exist and are collapsed
                        // again afterwards, so the search leaves the folders as it found them.
                        boolean haveToggled = false;
                        if (subNode.getStatusInt() == 1) {
                            haveToggled = true;
                            subNode.toggleNode();
                        }
                        for (FIXGRIDTreeItem subsubNode : subNode.getChildNodes()) {
                            // The tokenized match applies only inside the folders, while top nodes
                            // use a plain contains search.
                            if (ValueManager.checkIfStringContainsTokenizedSearchString(((BeanNode) subsubNode).getNodeText(), name) == true) {
                                BeanNode bn = (BeanNode) subsubNode;
                                result.add(bn);
                            }
                        }
                        if (haveToggled == true)
                            subNode.toggleNode();
                    }
                }
            }

        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "Problem during search for name: " + name, t);
        }
        return result;
    }

    /**
     * Selects and returns the first node whose raw text equals the name, looking at top nodes and
     * then two levels below the dispatcher; it returns null when nothing matches or an error
     * occurs.
     */
    public BeanNode showBean(String name) {
        try {

            List<FIXGRIDTreeItem> topNodes = m_btree.getRootNode().getChildNodes();
            for (FIXGRIDTreeItem topNode : topNodes) {
                // Action nodes have status 2 and are skipped here as well.
                if (topNode.getStatusInt() == 2)
                    continue;
                // A top-level match is selected and returned before the dispatcher is searched.
                if (ValueManager.checkIfStringsAreEqual(((BeanNode) topNode).getNodeText(), name) == true) {
                    selectBeanNode((BeanNode) topNode);
                    return (BeanNode) topNode;
                }

                //
                // Search through all subnodes of the dispatcher
                //
                if (ValueManager.checkIfStringsAreEqual(((BeanNode) topNode).getNodeText(), m_projectInfo.getDispatchername()) == true) {
                    // If nothing matches inside the dispatcher node, the search continues with the
                    // top-level nodes after it.
                    // Expanding forces the lazy read of its children.
                    if (topNode.getStatusInt() == 1)
                        topNode.toggleNode();
                    // The first matching bean in any package folder wins; its folder stays
                    // expanded so that the selected node is visible.
                    for (FIXGRIDTreeItem subNode : topNode.getChildNodes()) {
                        if (subNode.getStatusInt() == 2)
                            continue;
                        // Folders opened only for the search are collapsed again when they hold no
                        // match.
                        boolean haveToggled = false;
                        if (subNode.getStatusInt() == 1) {
                            haveToggled = true;
                            subNode.toggleNode();
                        }
                        for (FIXGRIDTreeItem subsubNode : subNode.getChildNodes()) {
                            if (ValueManager.checkIfStringsAreEqual(((BeanNode) subsubNode).getNodeText(), name) == true) {
                                BeanNode bn = (BeanNode) subsubNode;
                                selectBeanNode(bn);
                                return bn;
                            }
                        }

                        if (haveToggled == true)
                            subNode.toggleNode();
                    }
                    // The dispatcher node itself was already compared above, so the search moves
                    // on to the next top node.
                    continue;
                }

                if (ValueManager.checkIfStringsAreEqual(((BeanNode) topNode).getNodeText(), name) == true) {
                    selectBeanNode((BeanNode) topNode);
                    if (topNode.getStatusInt() == 1)
                        topNode.toggleNode();
                    return null;
                }

            }
            return null;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "Problem when showing Bean: " + name, t);
            return null;
        }
    }

    /**
     * Selects the node, scrolls it into view and expands it if collapsed; for generated classes
     * the code generator is prepared as well.
     */
    private void selectBeanNode(BeanNode beanNode) {
        // Deselecting first keeps a single selection when the tree allows more than one.
        m_btree.deselectCurrentSelection();
        m_btree.selectItem(beanNode);
        m_btree.ensureItemToBeDisplayed(beanNode);
        if (beanNode.getStatusInt() == 1)
            beanNode.toggleNode();
        // Generated classes get the code generator prepared, so it shows the class that was just
        // selected.
        if (beanNode.m_isGeneratedClass == true) {
            prepareCodeGenerator(beanNode);
        }
    }
}
