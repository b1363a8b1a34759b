/*
 * Backs the screen that manages a project's UI test cases: it mirrors the uitest directory as a
 * tree of folder and test nodes, collects the fields for a new test, and writes batch and ant
 * scripts that record or replay a test. prepare must get a ProjectInfo before the create, record
 * or replay actions work, and it clears and rebuilds the tree. Selecting a node sets m_currentTCI,
 * which record and replay read. Both actions publish their script through the command line fields
 * and fire m_commandLineTrigger; replay also feeds the TestObserverUI registered by the
 * constructor and shows it in a popup.
 */
package org.daltenia.editor.cctest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedBean;

/**
 * Main UI of the test case execution management.
 */
@CCGenClass(expressionBase = "#{t.TestCasesUI}")
public class TestCasesUI extends WorkpageDispatchedBean implements Serializable, IToolUI
{
    /**
     * Tree row backed by a directory: a folder node for a plain directory, a test node for a
     * uitest_ directory. As a non-static inner class it can write the outer bean's m_currentTCI in
     * onRowSelect.
     */
    public class TreeNode extends FIXGRIDTreeItem implements Serializable
    {

        /**
         * Directory the row stands for; for a test node this is the test case directory itself.
         */
        File    i_file;

        /**
         * True marks a test case node; it decides the icon, the popup menu name and where new
         * tests are placed.
         */
        boolean i_isUitest;

        public TreeNode(FIXGRIDTreeItem parentNode, File file, boolean isUitest)
        {
            super(parentNode);
            i_file = file;
            i_isUitest = isUitest;
            if (!isUitest)
                setImage("/tools/cctest/images/icons/folder.png");
            else
                setImage("/tools/cctest/images/icons/testcase.png");
        }

        /**
         * A new test is never placed inside a test directory: a test node returns its parent
         * directory and a folder node returns its own path, both with backslashes turned into
         * forward slashes.
         */
        public String getDirNameForNewTestCreation()
        {
            if (i_isUitest)
                return i_file.getParentFile().getAbsolutePath().replace('\\', '/');
            return i_file.getAbsolutePath().replace('\\', '/');
        }

        /**
         * Tree counterpart of getDirNameForNewTestCreation, so the new node lands under the same
         * folder whose directory receives the test.
         */
        public FIXGRIDTreeItem getNodeToAddNewTest()
        {
            if (i_isUitest)
                return getParentNode();
            return this;
        }

        /**
         * Returns the name of the context menu that matches the node type.
         */
        public String getPopupMenu()
        {
            if (i_isUitest)
                return "TESTCASENODE";
            return "FOLDERNODE";
        }

        @Override
        public void onRowSelect()
        {
            // Selecting a test loads its info for the detail view and for record and replay.
            // Selecting a folder clears it, which hides the detail view through
            // getSelectedUITestVisible.
            if (i_isUitest)
            {
                m_currentTCI = Logic.getTestCaseInfo(i_file);
            }
            else
            {
                m_currentTCI = null;
            }
        }
    }

    protected FIXGRIDTreeBinding<TreeNode> m_tree                           = new FIXGRIDTreeBinding<TreeNode>();

    protected ProjectInfo                  m_projectInfo;

    /**
     * m_newParentNode, m_newParameters, m_newPage, m_newName, m_newDirectory and
     * m_newAvoidDecoratedPopups hold the create form; onCreateTest or onCreateTestInRoot fill them
     * and onSaveNewTest consumes them.
     */
    protected FIXGRIDTreeItem              m_newParentNode;

    protected String                       m_newParameters;

    protected String                       m_newPage;

    protected String                       m_newName;

    protected String                       m_newDirectory;

    protected boolean                      m_newAvoidDecoratedPopups;

    /**
     * True while the create form is shown; onSaveNewTest clears it only on success,
     * onCancelNewTest clears it always.
     */
    protected boolean                      m_createUITestVisible;

    /**
     * Test case of the selected tree row, or null; it must be non-null when onRecord or onReplay
     * runs.
     */
    protected Logic.TestCaseInfo           m_currentTCI               = null;

    /**
     * The command line fields describe the batch file last written by onRecord or onReplay and are
     * set before m_commandLineTrigger fires.
     */
    protected String                       m_commandLineWorkingDirectory;

    protected Trigger                      m_commandLineTrigger       = new Trigger();

    protected String                       m_commandLineArguments;

    protected String                       m_commandLine;

    /**
     * Observer popup opened by onReplay, or null when none is open.
     */
    protected ModelessPopup                m_observerPopup            = null;

    public TestCasesUI(IWorkpageDispatcher dispatcher)
    {
        super(dispatcher);

        // In the layout editor preview the screen gets a sample project so it has content to
        // render.
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            ProjectInfo pi = new ProjectInfo();
            pi.setJavasourcedirectory("c:/temp/src");
            pi.setWebcontentdirectory("c:/temp/webcontent");
            pi.setWebcontextroot("demos");
            pi.setWebcontentdeploydirectory("C:\\bmu_jtc\\tomcatdev\\webapps\\demos\\");
            pi.setWebhostport("localhost:50000");
            prepare(pi);
        }

        // The observer bean is stored in the dispatcher, cast to Map, under the key
        // TestObserverUI; onReplay later looks it up through
        // getDispatchedBean(TestObserverUI.class). The cast needs the dispatcher to implement Map,
        // otherwise a ClassCastException is thrown.
        TestObserverUI toui = new TestObserverUI(dispatcher);
        ((Map) getOwningDispatcher()).put("TestObserverUI", toui);
    }

    public boolean getHintRightMouseVisible()
    {
        // True only when a project is set and the root has no child nodes, so no folder or test
        // exists yet.
        if (m_projectInfo != null && m_tree.getRootNode().getChildNodes().size() == 0)
            return true;
        return false;
    }

    public Logic.TestCaseInfo getCurrentTCI()
    {
        return m_currentTCI;
    }

    public FIXGRIDTreeBinding<TreeNode> getTree()
    {
        return m_tree;
    }

    public void setTree(FIXGRIDTreeBinding<TreeNode> value)
    {
        m_tree = value;
    }

    public String getNewParameters()
    {
        return m_newParameters;
    }

    public void setNewParameters(String value)
    {
        m_newParameters = value;
    }

    public String getNewPage()
    {
        return m_newPage;
    }

    public void setNewPage(String value)
    {
        m_newPage = value;

        // A page without a leading slash gets one, so "start.jsp" becomes "/start.jsp"; null,
        // empty and "/x.jsp" stay unchanged.
        if (m_newPage != null && m_newPage.length() > 0 && !m_newPage.startsWith("/"))
        {
            m_newPage = "/" + m_newPage;
        }
    }

    public String getNewName()
    {
        return m_newName;
    }

    public void setNewName(String value)
    {
        m_newName = value;
    }

    public String getNewDirectory()
    {
        return m_newDirectory;
    }

    public void setNewDirectory(String value)
    {
        m_newDirectory = value;
    }

    public boolean isNewAvoidDecoratedPopups()
    {
        return m_newAvoidDecoratedPopups;
    }

    public void setNewAvoidDecoratedPopups(boolean newAvoidDecoratedPopups)
    {
        m_newAvoidDecoratedPopups = newAvoidDecoratedPopups;
    }

    public String getCommandLineWorkingDirectory()
    {
        return m_commandLineWorkingDirectory;
    }

    public Trigger getCommandLineTrigger()
    {
        return m_commandLineTrigger;
    }

    public String getCommandLineArguments()
    {
        return m_commandLineArguments;
    }

    public String getCommandLine()
    {
        return m_commandLine;
    }

    @Override
    public void prepare(ProjectInfo projectInfo)
    {
        // Any Throwable during the rebuild is logged and swallowed, so the tree may be left partly
        // filled. When a project has no uitest directory, prepareDirectory leaves the tree as it
        // is and new File(null) throws a NullPointerException, which is logged here.
        try
        {
            m_projectInfo = projectInfo;
            prepareDirectory();
            if (m_projectInfo != null)
            {
                prepareTree(new File(getUitestDir()), m_tree.getRootNode());
            }
        }
        catch (Throwable t)
        {
            CLog.L.log(CLog.LL_ERR, "Error occurred when preparing project", t);
        }
    }

    public void onCreateRootDirectory(ActionEvent event)
    {
    }

    public boolean getCreateUITestVisible()
    {
        return m_createUITestVisible;
    }

    public boolean getSelectedUITestVisible()
    {
        // The detail view shows only for a selected test and never together with the create form.
        if (m_currentTCI == null)
            return false;
        return !m_createUITestVisible;
    }

    public void onCreateTest(ActionEvent event)
    {
        if (m_projectInfo == null)
        {
            Statusbar.outputError("No project selected yet.");
            return;
        }

        // The defaults target the uitest root; a selected row moves the target beside a selected
        // test or into a selected folder. Unlike onCreateTestInRoot, m_newAvoidDecoratedPopups
        // keeps its previous value.
        m_newDirectory = getUitestDir();
        m_newParentNode = m_tree.getRootNode();

        if (m_tree.getSelectedItem() != null)
        {
            m_newDirectory = ((TreeNode) m_tree.getSelectedItem()).getDirNameForNewTestCreation();
            m_newParentNode = ((TreeNode) m_tree.getSelectedItem()).getNodeToAddNewTest();
        }

        m_newName = "";
        m_newParameters = "";
        m_newPage = "";

        m_createUITestVisible = true;
    }

    /**
     * Same as onCreateTest but ignores the selection and sets m_newAvoidDecoratedPopups to true.
     */
    public void onCreateTestInRoot(ActionEvent event)
    {
        if (m_projectInfo == null)
        {
            Statusbar.outputError("No project selected yet.");
            return;
        }

        m_newDirectory = getUitestDir();
        m_newParentNode = m_tree.getRootNode();

        m_newName = "";
        m_newParameters = "";
        m_newPage = "";
        m_newAvoidDecoratedPopups = true;

        m_createUITestVisible = true;

    }

    public void onCancelNewTest(ActionEvent event)
    {
        m_createUITestVisible = false;
    }

    public void onSaveNewTest(ActionEvent event)
    {
        // The uitest directory is created first, even when the validation below then stops the
        // save.
        initializeProjectDirectory();

        if (m_newName == null || m_newName.length() == 0)
        {
            Statusbar.outputError("Please define a name.");
            return;
        }

        if (m_newPage == null || m_newPage.length() == 0)
        {
            Statusbar.outputError("Please define a page.");
            return;
        }

        // Parameters are optional, so null becomes empty, while name and page are required.
        if (m_newParameters == null)
        {
            m_newParameters = "";
        }

        // Any Throwable while creating the test is shown in the status bar and the form stays
        // open, because m_createUITestVisible is reset only after success.
        try
        {
            File testDir = Logic.createNewTestCase(m_newDirectory, m_newName, m_newPage, m_newParameters, m_newAvoidDecoratedPopups);
            // The node is attached under the m_newParentNode chosen when the form opened, with
            // status 2 like the test nodes built by prepareTree, but its text is the entered name
            // rather than the directory name without the uitest_ prefix.
            TreeNode newNode = new TreeNode(m_newParentNode, testDir, true);
            newNode.setText(m_newName);
            newNode.setStatus(2);
            m_tree.ensureItemToBeDisplayed(newNode);
            // Clearing the old selection first leaves the new test as the selected row.
            m_tree.deselectCurrentSelection();
            m_tree.selectItem(newNode);

            m_createUITestVisible = false;
        }
        catch (Throwable t)
        {
            Statusbar.outputError("Error occurred: " + t.toString());
        }

    }

    public void onRefresh(ActionEvent event)
    {
        // Rebuilds the whole tree from disk with the current project.
        prepare(m_projectInfo);
    }

    public void onRecord(ActionEvent event)
    {
        // Needs a selected test and a project, since m_currentTCI and m_projectInfo are
        // dereferenced without checks.
        String recordFileName = m_currentTCI.getDirectory().getAbsolutePath() + "/clientmessages_record.log";

        // delete existing record file
        FileManager.deleteFile(recordFileName);

        // get command line
        StringBuffer sb = new StringBuffer();
        sb.append("start java.exe ");
        StringBuffer cp = new StringBuffer();
        // The deploy directory must end with a separator because the jar path is appended
        // directly. Example: "C:/tomcat/webapps/demos/" gives
        // "C:\tomcat\webapps\demos\daltenia\lib\daltenia.jar".
        cp.append((m_projectInfo.getWebcontentdeploydirectory() + "daltenia\\lib\\daltenia.jar").replace('/', '\\'));
        sb.append("-cp \"" + cp.toString() + "\" ");
        sb.append("org.daltenia.client.util.uitest.UITest ");
        sb.append("record ");
        sb.append(m_currentTCI.getDirectory().getAbsolutePath() + " ");
        sb.append("http://" + m_projectInfo.getWebhostport() + " ");
        sb.append(m_projectInfo.getWebcontextroot() + " ");

        // record.bat goes into the test directory, which is also the working directory set below.
        String batchFileName = m_currentTCI.getDirectory().getAbsolutePath() + "\\record.bat";
        FileManager.writeUTF8File(batchFileName, sb.toString(), true);

        // launch command
        m_commandLine = batchFileName;
        m_commandLineWorkingDirectory = m_currentTCI.getDirectory().getAbsolutePath();
        m_commandLineArguments = null;
        // Fires only after the three command fields are set, so whatever reacts to the trigger
        // reads this batch file, the test directory and no arguments.
        m_commandLineTrigger.trigger();

    }

    public void onReplay(ActionEvent event)
    {
        // Only one observer popup is kept, so an open one is closed before a new replay.
        if (m_observerPopup != null)
        {
            m_observerPopup.close();
            m_observerPopup = null;
        }

        // The record log is the reference and the replay log is the run to compare; only the
        // replay log is deleted, and the recording stays.
        String recordFileName = m_currentTCI.getDirectory().getAbsolutePath() + "/clientmessages_record.log";
        String replayFileName = m_currentTCI.getDirectory().getAbsolutePath() + "/clientmessages_replay.log";

        // delete existing replay file
        FileManager.deleteFile(replayFileName);

        // get command line
        StringBuffer sb = new StringBuffer();
        // Same command as in onRecord, with replay as the mode.
        sb.append("start java.exe ");
        StringBuffer cp = new StringBuffer();
        cp.append((m_projectInfo.getWebcontentdeploydirectory() + "daltenia\\lib\\daltenia.jar").replace('/', '\\'));
        List<String> recordedFiles = new ArrayList<String>();
        sb.append("-cp \"" + cp.toString() + "\" ");
        sb.append("org.daltenia.client.util.uitest.UITest ");
        sb.append("replay ");
        sb.append(m_currentTCI.getDirectory().getAbsolutePath() + " ");
        sb.append("http://" + m_projectInfo.getWebhostport() + " ");
        sb.append(m_projectInfo.getWebcontextroot() + " ");

        // write test script: for command line execution
        String batchFileName = m_currentTCI.getDirectory().getAbsolutePath() + "/replay.bat";
        FileManager.writeUTF8File(batchFileName, sb.toString(), true);

        // write test script: for ant execution
        buildAntTask(m_currentTCI);

        // launch command
        m_commandLine = batchFileName;
        m_commandLineWorkingDirectory = m_currentTCI.getDirectory().getAbsolutePath();
        m_commandLineArguments = null;
        m_commandLineTrigger.trigger();

        // The observer gets the reference and replay paths before the popup opens, so it has
        // already read the reference log and the current replay log when shown.
        TestObserverUI to = (TestObserverUI) getOwningDispatcher().getDispatchedBean(TestObserverUI.class);
        to.prepare(m_currentTCI, recordFileName, replayFileName);
        m_observerPopup = ModelessPopup.createInstance();

        // The popup shows testobserver.jsp titled Test Run Observation. When the user closes it,
        // this bean closes it and forgets it; when the client closes it, only the reference is
        // dropped.
        m_observerPopup.open("/tools/cctest/testobserver.jsp", "Test Run Observation", 400, 500, new ModelessPopup.IModelessPopupListener2() {
            @Override
            public void reactOnPopupClosedByUser()
            {
                m_observerPopup.close();
                m_observerPopup = null;
            }

            @Override
            public void reactOnPopupClosedByClient()
            {
                m_observerPopup = null;
            }

        });
        m_observerPopup.setLefTopReferenceComponentId("LEFTTOPCOLDISTANCE");

    }

    /**
     * Fills the classpath template template_anttask.xml with the test directory, context root,
     * host and port, jar path and this editor's WEB-INF real path, then writes replay.xml beside
     * replay.bat. Failures are only logged, so onReplay continues without the ant script.
     */
    private void buildAntTask(Logic.TestCaseInfo tci)
    {
        try
        {
            String ant = new ClassloaderReader().readUTF8File("org/daltenia/editor/cctest/template_anttask.xml", true);

            ant = ant.replace("@@testcasedirectory@@", tci.getDirectory().getAbsolutePath());
            ant = ant.replace("@@contextroot@@", m_projectInfo.getWebcontextroot());
            ant = ant.replace("@@hostport@@", m_projectInfo.getWebhostport());
            // Unlike the batch files, this jar path is built from the web content directory, not
            // the deploy directory.
            ant = ant.replace("@@eclntjarpath@@", m_projectInfo.getWebcontentdirectory() + "/daltenia/lib/daltenia.jar");
            // Resolved through the servlet context of the current request.
            String editorWebInf = HttpSessionAccess.getCurrentRequest().getServletContext().getRealPath(
                    "/WEB-INF");
            ant = ant.replace("@@editorwebinf@@", editorWebInf);

            FileManager.writeUTF8File(tci.getDirectory().getAbsolutePath() + "/replay.xml", ant, true);
        }
        catch (Throwable t)
        {
            CLog.L.log(CLog.LL_ERR, "Problems when writing ant script.", t);
        }
    }

    /**
     * Does nothing when there is no uitest directory; otherwise it removes all child nodes and
     * sets setSbvalue to 0, so the tree is rebuilt from an empty root.
     */
    private void prepareDirectory()
    {
        String testDir = getUitestDir();
        if (testDir == null)
            return;
        m_tree.getRootNode().removeAllChildNodes(true);
        m_tree.setSbvalue(0);
    }

    /**
     * Builds the subtree for one directory. Directories starting with uitest_ become test leaves
     * and are not descended into; all others become folders filled recursively. Each group is
     * sorted by name, and folders come before tests: children b, uitest_login, a give folder a,
     * folder b, then test login.
     */
    private void prepareTree(File parentDir, FIXGRIDTreeItem parentNode)
    {
        List<String> normalDirs = new ArrayList<String>();
        List<String> uitestDirs = new ArrayList<String>();
        List<File> dirs = FileManager.getDirectoriesOfDirectory(parentDir.getAbsolutePath());
        for (File dir : dirs)
        {
            if (dir.getName().startsWith("uitest_"))
                uitestDirs.add(dir.getName());
            else
                normalDirs.add(dir.getName());
        }
        Collections.sort(normalDirs);
        Collections.sort(uitestDirs);
        for (String dir : normalDirs)
        {
            File f = new File(parentDir.getAbsoluteFile() + "/" + dir);
            TreeNode node = new TreeNode(parentNode, f, false);
            node.setText(dir);
            node.setStatus(1);
            prepareTree(f, node);
        }
        for (String dir : uitestDirs)
        {
            File f = new File(parentDir.getAbsoluteFile() + "/" + dir);
            TreeNode node = new TreeNode(parentNode, f, true);
            // The displayed name drops the uitest_ prefix, so uitest_login shows as login.
            node.setText(dir.substring("uitest_".length()));
            node.setStatus(2);
        }
    }

    private String getUitestDir()
    {
        // Null without a project; prepareDirectory relies on this to skip clearing the tree.
        if (m_projectInfo == null)
            return null;
        return m_projectInfo.getUitestcasedirectory();
    }

    private void initializeProjectDirectory()
    {
        // The /dummy file name only makes the helper create the uitest directory itself.
        FileManager.ensureDirectoryForFileExists(getUitestDir() + "/dummy");
    }
}
