package org.daltenia.editor;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.daltenia.editor.reposlink.api.ReposControlAttributeInfo;
import org.daltenia.editor.reposlink.api.ReposControlInfo;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.ApplicationErrorInfo;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

public class Editor extends WorkpageDispatchedPageBean
        implements Serializable, ProjectInfo.IProjectReloadListener, ICCComponentProperties, IEditorConstants, ICCServerConstants {
    // general info on project
    ENUMFileMode m_fileMode = ENUMFileMode.WEBCONTENT;
    String m_projectDirectory;
    String m_projectPropertiesDirectory;
    String m_projectDeployDirectory;
    String m_page;
    ProjectInfo m_projectInfo;

    // attribute overview
    FIXGRIDListBinding<AttributeValue> m_alist = new FIXGRIDListBinding<>();
    /**
     * Holds all attributes of the selected node; m_alist shows the subset that passes the search
     * filter.
     */
    List<AttributeValue> m_completeAlist = new ArrayList<>();

    // selected control and attributemode
    ControlNode m_selectedNode = null;
    /**
     * 0 shows favorite attributes, 1 shows all attributes and 2 shows filled ones.
     */
    int m_attributeMode = 0;

    // infos used for update on server side
    private long m_lastSaveStamp = -1;

    /**
     * A null or empty value means no filtering.
     */
    String m_attributeSearchValue = null;

    private void moveNodeOneUp(ControlNode cn) {
        if (getSelectedNode() == null)
            return;
        // All selected top nodes must share one parent, because that single parent performs the
        // move.
        if (!checkIfSelectionBelowSameParentNode()) {
            Statusbar
                    .outputError("All nodes need to be located below one and the same parent component to perform this operation");
            return;
        }
        // The content is marked as changed even if no top node is selected and nothing moves.
        contentChanged();
        Set<FIXGRIDTreeItem> sis = new HashSet<>();
        ControlNode oneSi = null;
        for (ControlNode si : findSelectedTopNodes()) {
            oneSi = si;
            sis.add(si);
        }
        // Any selected node serves to reach the shared parent, which moves the whole set in one
        // step.
        if (oneSi != null) {
            oneSi.getParentNode().moveSubNodesOneUp(sis);
            preview(true, true, "Moved component up: " + cn.getTag(), false);
        }
    }

    private void moveNodeOneDown(ControlNode cn) {
        // All selected top nodes must share one parent, because that single parent performs the
        // move.
        if (!checkIfSelectionBelowSameParentNode()) {
            Statusbar
                    .outputError("All nodes need to be located below one and the same parent component to perform this operation");
            return;
        }
        contentChanged();
        Set<FIXGRIDTreeItem> sis = new HashSet<>();
        ControlNode oneSi = null;
        for (ControlNode si : findSelectedTopNodes()) {
            oneSi = si;
            sis.add(si);
        }
        // Any selected node serves to reach the shared parent, which moves the whole set in one
        // step.
        if (oneSi != null) {
            oneSi.getParentNode().moveSubNodesOneDown(sis);
            preview(true, true, "Moved component down: " + cn.getTag(), false);
        }
    }

    private void removeTempFiles(String rootDeployDirectory) {
        try {
            // delete temporary files in the directory of the jsp page
            String directory = rootDeployDirectory + m_page.substring(0, m_page.lastIndexOf('/') + 1);
            List<File> files = FileManager.getFilesOfDirectory(directory);
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                // Only files whose names contain "_ZZZZZ_" are deleted; a failed delete is not
                // reported.
                if (file.getName().indexOf("_ZZZZZ_") >= 0)
                    file.delete();
            }
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Probelm when removing files", t);
        }
        // This is a separate try, so a failure while scanning the page directory does not stop the
        // preview directory from being cleared.
        try {
            // clear preview directory
            String directory = m_projectDeployDirectory + "/PREVIEW-WEB-INF";
            FileManager.deleteDirectoryContent(directory);
        } catch (Throwable t) {
            // no harm done ...
        }
    }

    public void onApplicationError(ApplicationErrorInfo aei) {
        StringBuffer sb = new StringBuffer();
        sb.append("Error occurred on server side.\r\n\r\n");
        Throwable t = aei.getException();
        // Without an exception the alert shows only the header line; otherwise it adds the
        // exception text and its full stack trace.
        if (t != null) {
            sb.append(t.toString());
            sb.append("\r\n\r\n");
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            t.printStackTrace(printWriter);
            sb.append(writer.toString());
            CLog.L.log(CLog.LL_ERR, "Error occurred on server side", t);
        }
        Statusbar.outputAlert(sb.toString());
    }

    public void onSwitchAttributeModeToAll(ActionEvent event) {
        m_attributeMode = 1;
        // Setting the same node again rebuilds the attribute list for the new mode.
        setSelectedNode(m_selectedNode);
    }

    public void onSwitchAttributeModeToFilled(ActionEvent event) {
        m_attributeMode = 2;
        setSelectedNode(m_selectedNode);
    }

    public void onSwitchAttributeModeToFavorites(ActionEvent event) {
        m_attributeMode = 0;
        setSelectedNode(m_selectedNode);
    }

    private void contentChanged() {
        setContentChanged(true);
    };

    private void initializeControlNode(ControlNode newNode) {
        EditorControlInitializer.initializeControlNode(this, newNode);
    }

    /**
     * Returns -1 if the lookup throws; File.lastModified itself returns 0 for a missing file.
     */
    private long readLastSaveStamp() {
        long result = -1;
        try {
            String fileName = getJspFileDirectory() + m_page;
            File f = new File(fileName);
            result = f.lastModified();
        } catch (Throwable t) {
        }
        return result;
    }

    private void updateLastSaveStamp() {
        m_lastSaveStamp = readLastSaveStamp();
    }

    public String getPageName() {
        return "/editor/editor.jsp";
    }

    public String getRootExpressionUsedInPage() {
        return "#{t.editor}";
    }

    /**
     * Writes only when the content differs, so an unchanged file keeps its modification time.
     */
    private void writeAroundFile(String aroundFileName, String aroundXml) {
        FileManager.ensureDirectoryForFileExists(aroundFileName);
        if (FileManager.checkIfFileExists(aroundFileName)) {
            String existingXml = FileManager.readUTF8File(aroundFileName, true);
            if (ValueManager.checkIfStringsAreEqual(aroundXml, existingXml))
                return;
        }
        FileManager.writeUTF8File(aroundFileName, aroundXml, true);
    }

    private boolean checkUI5Availability() {
        try {
            // Both files must exist; only the first missing one is reported.
            String[] fileNames = { m_projectDeployDirectory + "/daltenia/ui5/daltenia_util.js",
                    m_projectDeployDirectory + "/daltenia/ui5/ui5resources/sap-ui-version.json" };
            for (String fileName : fileNames) {
                // make sure the file name is a valid one
                fileName = ValueManager.encodeIntoValidFileName(fileName, false);
                boolean exists = FileManager.checkIfFileExists(fileName);
                if (!exists) {
                    ModalPopup mp = Statusbar.outputAlert(
                            "OpenUI5 is not part of your web application yet.\r\n\r\nMake sure that the content of <install>/resources/clientui5/eclntui5.zip is part of your web application.\r\n\r\nThe concrete file that is missing is: "
                                    + fileName);
                    mp.setWidth(400);
                    mp.setHeight(250);
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "", t);
            return true;
        }
    }

    // strips the repeat index part from ids of repeated components
    private static String updateIdIfRepeat(String id) {
        if (id != null && id.endsWith("_ccrepeat")) {
            // An id ending in "_ccrepeat" must contain "_idx"; everything from the last "_idx" on
            // is cut, so "field_idx3_ccrepeat" becomes "field".
            int index = id.lastIndexOf("_idx");
            id = id.substring(0, index);
        }
        return id;
    }

    private void applyAttributeFilter() {
        m_alist.getItems().clear();
        String compareValue = m_attributeSearchValue; 
        // The filter applies only while it is visible and the search value is non-empty; otherwise
        // the complete list is shown.
        boolean showAll = !getAttributeFilterVisible() || m_attributeSearchValue == null || m_attributeSearchValue.length() == 0;
        if (showAll) {
            for (AttributeValue av : m_completeAlist) {
                m_alist.getItems().add(av);
            }
        } else {
            for (AttributeValue av : m_completeAlist) {
                if (ValueManager.checkIfStringContainsTokenizedSearchString(av.getAttribute(), m_attributeSearchValue)) {
                    m_alist.getItems().add(av); 
                }
            }
        }
    }
    
    private String m_bufferedResult_findNameOfEmptyPage = null;

    private String findNameOfEmptyPage() {
        // The result is computed once per bean and then reused, so later changes to the add-ons
        // directory are not picked up.
        if (m_bufferedResult_findNameOfEmptyPage != null) {
            return m_bufferedResult_findNameOfEmptyPage;
        }
        try {
            String dir = m_projectInfo.getWebappaddonsdirectory(true);
            String fileName = dir + "/eclntjsfserver/includes/empty.jsp";
            // make sure the file name is a valid one
            fileName = ValueManager.encodeIntoValidFileName(fileName, false);
            boolean exists = FileManager.checkIfFileExists(fileName);
            if (exists) { 
                m_bufferedResult_findNameOfEmptyPage = "/eclntjsfserver/includes/empty.jsp";
            } else {
                m_bufferedResult_findNameOfEmptyPage = "/empty.jsp";
            }
        } catch (Throwable t) {
            // If the lookup fails, the path below the includes directory is assumed.
            m_bufferedResult_findNameOfEmptyPage = "/eclntjsfserver/includes/empty.jsp";
        }
        return m_bufferedResult_findNameOfEmptyPage;
    }

    BeanBrowser m_bufferedBeanBrowser = null;

    private BeanBrowser findBeanBrowser() {
        // Looked up lazily from the top owner, which must be an IWorkpageDispatcher.
        if (m_bufferedBeanBrowser == null) {
            IWorkpageDispatcher wpd = (IWorkpageDispatcher) getOwningDispatcher().getTopOwner();
            m_bufferedBeanBrowser = (BeanBrowser) wpd.getDispatchedBean(BeanBrowser.class);
        }
        return m_bufferedBeanBrowser;
    }

    private String updatePageBeanExpressionFromRaw(String value) {
        if (!getShowAbbreviatedPageBeanExpression())
            return value;
        return convertPageBeanExpressionFromRaw(value, false);
    }

    protected String updatePageBeanExpressionToRaw(String value) {
        if (!getShowAbbreviatedPageBeanExpression())
            return value;
        return convertPageBeanExpressionToRaw(value);
    }

    private String convertPageBeanExpressionFromRaw(String value, boolean useDummmyPageBean) {
        if (value == null)
            return value;
        if (!value.contains("#{"))
            return value; // no expression
        String position = findBeanBrowser().getPosition();
        // The dummy bean name is used only on request, so an abbreviated form can be produced
        // before a page bean exists.
        if (position == null && useDummmyPageBean)
            position = "MyPageBean";
        if (position == null)
            return value; // no page bean
        // The trailing dot limits matches to members of exactly this bean: with dispatcher "d" and
        // position "p", "#{d.p.name}" becomes "#{pb:name}", while "#{d.px.name}" stays unchanged.
        String pageBeanExpressionWithClosingPoint = "#{" + m_projectInfo.getDispatchername() + "."
                + position + ".";
        return value.replace(pageBeanExpressionWithClosingPoint, "#{pb:"); // NOI18N
    }

    private String convertPageBeanExpressionToRaw(String value) {
        if (value == null)
            return value;
        if (!value.contains("#{"))
            return value; // no expression
        String position = findBeanBrowser().getPosition();
        // Without a page bean, "#{pb:" prefixes are left as they are.
        if (position == null)
            return value; // no page bean
        String pageBeanExpressionWithClosingPoint = "#{" + m_projectInfo.getDispatchername() + "."
                + findBeanBrowser().getPosition() + ".";
        return value.replace("#{pb:", pageBeanExpressionWithClosingPoint);
    }

    /**
     * Converts every attribute value of this control and, recursively, of all its child controls
     * into the raw expression form.
     */
    private void updateReposControlInfoExpressions(ReposControlInfo rci) {
        for (ReposControlAttributeInfo ai : rci.getAttributes()) {
            String val = ai.getValue();
            val = convertPageBeanExpressionToRaw(val);
            ai.setValue(val);
        }
        for (ReposControlInfo child : rci.getChildControls()) {
            updateReposControlInfoExpressions(child);
        }
    }

    public String getPageBeanName() {
        String position = findBeanBrowser().getPosition();
        if (position != null) {
            return "#{" + m_projectInfo.getDispatchername() + "." + position + "}";
        }
        return null;
    }

    public boolean getRenderedPageBeanName() {
        return getPageBeanName() != null;
    }

    /**
     * A Java class can be created only while the bean browser shows content and no page bean
     * position is defined, and only if the position is not ambiguous.
     */
    public boolean getRenderedJavaClassCreate() {
        BeanBrowser bb = findBeanBrowser();
        if (!bb.isShowingContent())
            return false;
        if (bb.getPosition() != null)
            return false; // there is already a page bean defined
        if (bb.getPositionNotUnique())
            return false;
        return true;
    }

    private String getJspFileDirectory() {
        // In WEBCONTENT mode JSP files sit in the project directory; in every other mode they sit
        // in the properties directory.
        if (m_fileMode == ENUMFileMode.WEBCONTENT)
            return m_projectDirectory;
        else
            return m_projectPropertiesDirectory;
    }

    private String findProtocol() {
        String wp = m_projectInfo.getWebprotocol();
        if (wp != null) {
            if ("https".equals(wp))
                return "https";
            if ("https:".equals(wp))
                return "https";
            if ("https://".equals(wp))
                return "https";
        }
        return "http";
    }

    public void onOpenComponentReference(ActionEvent event) {
        if (m_selectedNode != null) {
            m_selectedNode.openComponentReference();
        }
    }

    private String buildDropReceive(String tagName) {

        ControlArrangement.getBelows(tagName);
        
        return null;
    }

}
