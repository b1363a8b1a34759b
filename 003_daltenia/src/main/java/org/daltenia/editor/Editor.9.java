package org.daltenia.editor;

import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import org.daltenia.editor.style.TransferPageIntoStyle;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.phases.PhaseManager;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.streamstore.personalization.PersonalizedValue;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.jsfserver.util.PageReader;
import org.daltenia.jsfserver.util.parse.SAXParserCreator;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.UniqueIdCreator;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.WorkpageDispatchedPageBean;
import org.xml.sax.InputSource;

public class Editor extends WorkpageDispatchedPageBean implements Serializable, ProjectInfo.IProjectReloadListener, ICCComponentProperties, IEditorConstants, ICCServerConstants {

    Tools m_tools;

    ENUMFileMode m_fileMode = ENUMFileMode.WEBCONTENT;

    String m_projectDeployDirectory;

    String m_projectContextRoot;

    String m_projectHost;

    String m_page;

    ProjectInfo m_projectInfo;

    ENUMLayoutWriteFormat m_layoutWriteFormat = ENUMLayoutWriteFormat.JSP;

    ControlTree m_ctree = new ControlTree(new ControlNode(null, "t:page", 0));

    String m_previewUrl;

    int m_componentCounter = 0;

    int m_idCounter = 0;

    int m_pageType = 0;

    String m_generationTemplate;

    boolean m_onlyExplicitPreview = false;

    BackInfos m_backInfos = new BackInfos();

    String m_previewBgpaint = null;

    String m_styleName = "default";

    String m_commandLine = null;

    String m_commandLineArguments = null;

    Trigger m_commandLineTrigger = new Trigger();

    boolean m_nextPreviewWithHotDeploy = false;

    boolean m_nextPreviewWithResetBuffers = false;

    PersonalizedValue m_previewURLParameters;

    /**
     * Clears the highlight on every control before the null and blank checks, so an empty search
     * text removes the marks of an earlier search.
     */
    private void findControlsForSearchText(String text) {
        // empty the background of all controls
        List<ControlNode> allNodes = new ArrayList<>();
        for (Object o : m_ctree.getRootNode().getChildNodes())
            ((ControlNode) o).exportToList(allNodes);
        for (ControlNode cn : allNodes)
            cn.m_background = null;
        if (text == null)
            return;
        if (text.trim().length() == 0)
            return;
        // now seek the ones that match the search
        List<ControlNode> matchingNodes = new ArrayList<>();
        String lowerCaseText = ValueManager.toLowerCaseId(text);
        for (ControlNode cn : allNodes) {
            if (cn.checkIfControlMatchesText(lowerCaseText))
                matchingNodes.add(cn);
        }
        // Collapses the whole tree first, so only the branches leading to matches end up open.
        if (matchingNodes.size() > 0) {
            for (Object o : m_ctree.getRootNode().getChildNodes())
                ((ControlNode) o).closeAllSubnodes();
            // Walks the matches in reverse, so the first match is the last one brought into view.
            // It is also the one that gets selected.
            for (int i = matchingNodes.size() - 1; i >= 0; i--) {
                ControlNode cn = matchingNodes.get(i);
                cn.m_background = "#C0C0FF50";
                m_ctree.ensureItemToBeDisplayed(cn);
            }
            m_ctree.deselectCurrentSelection();
            m_ctree.selectItem(matchingNodes.get(0));
        }
    }

    private void refreshPageFromFileSystem() {
        try {
            String xml = FileManager.readUTF8File(getJspFileDirectory() + m_page, false);
            m_backInfos.addUndoVersion(xml, "Page refreshed from file system");
            buildCtree(xml);
            preview(false, false, "Page refreshed from file system", false);
            updateLastSaveStamp();
        } catch (Throwable t) {
            Statusbar.outputError("Problem when refreshing page from file system");
        }
    }

    /**
     * Recursive search that returns the first node, depth-first, accepted by checkIfNodeFitsToId.
     * Every child is cast to ControlNode, so a child of any other item type throws
     * ClassCastException.
     */
    private ControlNode findControlNodeById(FIXGRIDTreeItem node, String fullId) {
        fullId = updateIdIfRepeat(fullId);
        if (node instanceof ControlNode) {
            if (((ControlNode) node).checkIfNodeFitsToId(fullId))
                return (ControlNode) node;
        }
        Iterator<FIXGRIDTreeItem> iter = node.getChildNodes().iterator();
        while (iter.hasNext()) {
            ControlNode cn = (ControlNode) iter.next();
            ControlNode result = findControlNodeById(cn, fullId);
            if (result != null)
                return result;
        }
        return null;
    }

    private void buildCtree(String jsp) {
        jsp = PageReader.isolateXML(jsp, true);
        buildCtreeFromXML(jsp);
    }

    /**
     * The old tree is emptied before parsing. If parsing fails, the tree is left empty or partial
     * and the failure is rethrown as a RuntimeException.
     */
    private void buildCtreeFromXML(String xml) {
        m_ctree.getRootNode().removeAllChildNodes();
        m_ctree.setSbvalue(0);
        try {
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource(new StringReader(xml));
            JspParser parser = new JspParser();
            // The root is put on the parser's stack so that top-level elements of the XML are
            // attached as children of the root.
            parser.m_nodeStack.push(m_ctree.getRootNode());
            saxParser.parse(is, parser);
            // A freshly loaded tree counts as unchanged.
            setContentChanged(false);
            openAllNodes();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    private void openAllNodes() {
        List<FIXGRIDTreeItem> topNodes = m_ctree.getRootNode().getChildNodes();
        for (FIXGRIDTreeItem topNode : topNodes) {
            ((ControlNode) topNode).openAllSubnodes();
        }
    }

    /**
     * The counter is incremented before use, so ids run "g_1", "g_2" and so on.
     */
    private String getNewComponentId() {
        m_componentCounter++;
        return "g_" + m_componentCounter;
    }

    /**
     * Example: "My Folder" gives "images/folder_myfolder.gif". Lower-casing uses the default
     * locale.
     */
    private String getImageForFolder(String folderText) {
        String imageName = "folder_" + folderText.toLowerCase() + ".gif";
        imageName = imageName.replace(" ", "");
        return "images/" + imageName;
    }

    private HttpSession getCurrentHttpSession(FacesContext context) {
        ExternalContext extContext = context.getExternalContext();
        // Passing true creates a session if none exists yet.
        HttpSession session = (HttpSession) extContext.getSession(true);
        return session;
    }

    private void preview(boolean implicit, boolean withHistory, String text, boolean refreshLayoutBuffer) {
        String url = createPreviewUrl(implicit, withHistory, text, refreshLayoutBuffer);
        // A null URL only comes back when an implicit preview is requested while explicit-only
        // preview is on.
        if (url != null) {
            m_previewUrl = ValueManager.encodeIntoValidURL(url);
            Statusbar.outputMessage("Preview done");
        } else {
            Statusbar.outputWarning("Preview not executed");
        }
    }

    private String createPreviewUrl(boolean implicit, boolean withHistory, String text, boolean refreshLayoutBuffer) {
        try {
            String resultPreviewUrl = null;
            String stamp = UniqueIdCreator.createRandomId();
            // generate the XML that is kept in the history
            String historyXML = buildXML(true, false, false);
            if (withHistory)
                m_backInfos.addPreviewVersion(historyXML, text);
            // generate plain XML, this is used to be written into the preview file
            String xml = null;
            if (!m_tools.getPreviewWithRowVisible()) {
                xml = buildXML(true, true, false);
            } else {
                xml = buildXML(true, true, true);
            }
            // if it is not explicit preview then return null (we did not generate the
            // preview due to NON EXPLICIT mode)
            if (implicit && m_onlyExplicitPreview)
                return null;
            // enhance for special preview modes if necessary
            if (m_tools.getPreviewWithRowVisible())
                xml = EditorPreviewXMLEnhancerWysiwygPreview.enhanceXMLForPreview(xml);
            if (m_tools.getPreviewWithRenderedTrue())
                xml = EditorPreviewXMLEnhancerRenderedTrue.enhanceXMLForPreview(xml);
            // write temporary preview file into the deployment
            String previewName = m_page.replace(".jsp", "_ZZZZZ_" + stamp + ".jsp");
            previewName = previewName.replace(".xml", "_ZZZZZ_" + stamp + ".xml");
            if (m_fileMode == ENUMFileMode.WEBCONTENT) {
                removeTempFiles(m_projectDeployDirectory);
                String previewFileName = m_projectDeployDirectory + previewName;
                CLog.L.log(CLog.LL_INF, "Wrting temporary file: " + previewFileName);
                FileManager.ensureDirectoryForFileExists(previewFileName);
                FileManager.writeUTF8File(previewFileName, xml, true);
                CLog.L.log(CLog.LL_INF, "WRITING FILE: " + previewFileName);
            } else if (m_fileMode == ENUMFileMode.SOURCES) {
                String deployDirectoryName = Logic.getDeploymentClassesDirectoryForFile(m_projectInfo, previewName);
                removeTempFiles(deployDirectoryName);
                String previewFileName = deployDirectoryName + previewName;
                CLog.L.log(CLog.LL_INF, "Wrting temporary file: " + previewFileName);
                FileManager.ensureDirectoryForFileExists(previewFileName);
                FileManager.writeUTF8File(previewFileName, xml, true);
                CLog.L.log(CLog.LL_INF, "WRITING FILE: " + previewFileName);
            }
            // write around file into the deploy directory

            String aroundXml = readCceditaroundJsp();
            String aroundFileName = m_projectDeployDirectory + "zz_cceditoraround.jsp";
            writeAroundFile(aroundFileName, aroundXml);
            String aroundName = "zz_cceditoraround.jsp";

            // build the preview URL
            if (m_pageType == 0) {
                resultPreviewUrl = findProtocol() + "://" + m_projectHost + "/" + m_projectContextRoot + "/faces/" + aroundName + "?cc_preview=true" + "&ccaroundoutestpage=/" + previewName + "&ccpreviewpagename=/" + previewName + "&ccstyle=" + m_styleName + "&ccpreviewprojectinfo=" + m_projectInfo.getProjectdirectory()
                        + "&datestamp=" + (new Date()).getTime();
                if (refreshLayoutBuffer) {
                    resultPreviewUrl += "&cc_clearLayoutBuffer=true";
                }
                if (m_previewURLParameters.getValue() != null)
                    resultPreviewUrl += "&" + m_previewURLParameters.getValue();

            } else if (m_pageType == 1) {
                resultPreviewUrl = findProtocol() + "://" + m_projectHost + "/" + m_projectContextRoot + "/faces/" + previewName + "?cc_preview=true" + "&ccstyle=" + m_styleName + "&datestamp=" + (new Date()).getTime();
            }
            // the hot deploy flag only applies to the next preview
            if (m_nextPreviewWithHotDeploy) {
                resultPreviewUrl += "&cc_hotdeploy=true";
                // The flag is reset only after the render response phase. It therefore still holds
                // for the rest of the current request, and only the next preview carries the
                // parameter.
                PhaseManager.runAfterRenderResponsePhase(new Runnable() {
                    public void run() {
                        m_nextPreviewWithHotDeploy = false;
                    }

                });
            }
            // the same for resetting the buffers
            if (m_nextPreviewWithResetBuffers) {
                resultPreviewUrl += "&ccresetbuffers=true";
                PhaseManager.runAfterRenderResponsePhase(new Runnable() {
                    public void run() {
                        m_nextPreviewWithResetBuffers = false;
                    }

                });
            }
            resultPreviewUrl = ValueManager.encodeIntoValidURL(resultPreviewUrl);
            return resultPreviewUrl;

        } catch (Exception exc) {
            Statusbar.outputError(exc.toString());
            // The error is shown in the status bar first, then rethrown as an Error that the
            // caller does not catch.
            throw new Error(exc);
        }

    }

    private String readCceditaroundJsp() {
        String result = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/cceditoraround.jsp", true);
        try {
            m_projectInfo.getCurrentDesignTimeClassLoader();
            String projectVersion = Logic.readProjectVersionByClassLoader(m_projectInfo);
            // The version is compared as a string. This orders correctly only for equal-length,
            // zero-padded values such as yyyyMMdd. If the version cannot be read, the current
            // around page is used.
            if (projectVersion.compareTo("20240111") < 0)
                result = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/cceditoraround_before20240111.jsp", true);
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Could not read project version", t);
        }
        return result;
    }

    public String getJSPFileName() {
        return Logic.getResourceFileName(m_projectInfo, m_page, m_fileMode);
    }

    public void setPreviewBgpaint(String value) {
        m_previewBgpaint = value;
        // An empty string is stored as null, so the getter falls back to the project's default.
        if ("".equals(m_previewBgpaint))
            m_previewBgpaint = null;

    }

    public String getPreviewBgpaint() {
        if (m_previewBgpaint != null)
            return m_previewBgpaint;
        return m_projectInfo.getPreviewbgpaint();
    }

    private void save() {
        try {
            String xml = buildXML(true, false, false);
            // The save version enters the history before the write. It stays there even when the
            // write below is refused.
            m_backInfos.addSaveVersion(xml, "Save was called");
            // save the jsp itself (normal writing)

            FileManager.ensureDirectoryForFileExists(getJspFileDirectory() + m_page);
            // only write if the page is writeable
            if (m_projectInfo.getCommandlinefilenotwriteable() != null) {
                File file = new File(getJspFileDirectory() + m_page);
                if (!file.canWrite()) {
                    // configure command line and trigger it
                    m_commandLine = m_projectInfo.getCommandlinefilenotwriteable();
                    // Placeholder values for the configured command. Example: "C:\p\pages\a.jsp"
                    // gives abspath "C:\p\pages" and drive "C:". Without a "\:" drive part, the
                    // drive stays "absdrive_not_set".
                    String absfile = file.getAbsolutePath();
                    int lastSeparator = absfile.lastIndexOf(File.separatorChar);
                    String abspath = "abspath_not_set";
                    if (lastSeparator >= 0)
                        abspath = absfile.substring(0, lastSeparator);
                    int driveSeparator = absfile.indexOf(":\\");
                    String drive = "absdrive_not_set";
                    if (driveSeparator >= 0)
                        drive = absfile.substring(0, driveSeparator + 1);
                    String relfile = m_page.replace('/', File.separatorChar);
                    m_commandLine = m_commandLine.replace("@@absfile@@", absfile);
                    m_commandLine = m_commandLine.replace("@@abspath@@", abspath);
                    m_commandLine = m_commandLine.replace("@@drive@@", drive);
                    m_commandLine = m_commandLine.replace("@@relfile@@", relfile);
                    // The command line is read as CSV. The first field is the command, and the
                    // remaining fields are CSV-encoded again as its arguments.
                    String[] clParts = ValueManager.decodeCSV(m_commandLine);
                    m_commandLine = clParts[0];
                    m_commandLineArguments = null;
                    if (clParts.length > 1) {
                        String[] clParams = new String[clParts.length - 1];
                        for (int i = 1; i < clParts.length; i++)
                            clParams[i - 1] = clParts[i];
                        m_commandLineArguments = ValueManager.encodeCSV(clParams);
                    }
                    m_commandLineTrigger.trigger();
                    Statusbar.outputError("File was NOT saved - it is not writeable yet. Please ensure that file is writeable.");
                    // Nothing is written in this case. The user has to save again once the command
                    // has made the file writeable.
                    return;
                }
            }
            String jspFileName = getJspFileDirectory() + m_page;
            // The source file is written first. The style extraction, the deployment copies and
            // the preview all follow it, so a failure here skips them all.
            FileManager.writeUTF8File(jspFileName, xml, true);
            // extract style if the page is a style definition
            extractStyle(jspFileName);
            updateLastSaveStamp();
            // save it also into the deployment directories
            if (m_fileMode == ENUMFileMode.WEBCONTENT) {
                FileManager.ensureDirectoryForFileExists(m_projectDeployDirectory + m_page);
                // The deployment copies are made writeable and overwritten, unlike the source
                // file, which is checked above.
                FileManager.ensureFileIsWriteable(m_projectDeployDirectory + m_page, false);
                FileManager.writeUTF8File(m_projectDeployDirectory + m_page, xml, true);
            } else if (m_fileMode == ENUMFileMode.SOURCES) {
                FileManager.ensureDirectoryForFileExists(m_projectInfo.getJavaclassdirectory() + m_page);
                FileManager.ensureFileIsWriteable(m_projectInfo.getJavaclassdirectory() + m_page, false);
                FileManager.writeUTF8File(m_projectInfo.getJavaclassdirectory() + m_page, xml, true);
                String deployClassDir = Logic.getDeploymentClassesDirectoryForFile(m_projectInfo, m_page);
                FileManager.ensureDirectoryForFileExists(deployClassDir + m_page);
                FileManager.ensureFileIsWriteable(deployClassDir + m_page, false);
                FileManager.writeUTF8File(deployClassDir + m_page, xml, true);
            }
            preview(false, false, "Preview within save was called", false);
            setContentChanged(false);
            // status bar confirmation
            Statusbar.outputMessage("Saved document " + jspFileName);
            sendAsynchMessage();
            // in some cases page beans have to be copied into temporary classes classpath:
            Logic.executePageBeanCopyIfRequired(m_projectInfo, m_page);
            // tell Eclipse to refresh the sources
            if (m_fileMode == ENUMFileMode.WEBCONTENT)
                Logic.triggerSrcUpdateInEclipse(m_projectInfo);
            // finally update the position reference within the bean browser
            findBeanBrowser().updatePosition(m_projectInfo, m_page);
            // make sure that changes are updated in all areas
            ThreadData.getInstance().registerChangeUpdatingAllAreas();
        } catch (Exception exc) {
            Statusbar.outputError(exc.toString());
            throw new Error(exc);
        }
    }

    /**
     * Only files whose name starts with "styledef_" are transferred into a style. Errors are
     * logged and swallowed so that saving goes on.
     */
    private void extractStyle(String jspFileName) {
        try {
            File f = new File(jspFileName);
            String simpleFileName = f.getName();
            if (!simpleFileName.startsWith("styledef_"))
                return;
            TransferPageIntoStyle.transferFile(m_projectInfo, f.getAbsolutePath());
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error occurred when extracting style information", t);
            CLog.L.log(CLog.LL_ERR, "Normal page processing will be continued. But check if something happened to extracted style files.");
        }
    }

    private String buildXML(boolean asPage, boolean asPreview, boolean withPreviewEnhancements) throws IOException {
        // Ids are reassigned from scratch on every build, so repeated builds of an unchanged tree
        // start from the same counter.
        m_idCounter = findInitialIdCounter();
        assignUniqueIds(m_ctree.getRootNode(), asPreview, new HashSet<>());
        // build and return result
        String template = readTemplate();
        template = replaceTagLibrariesInTemplate(template, null);
        // determine relative root path
        StringBuffer rrp = new StringBuffer();
        // The search starts at index 1, so a leading slash adds no level. Example: "/a/b/page.jsp"
        // gives "../../", and "a/page.jsp" gives "../".
        int lastIndex = 1;
        while (true) {
            lastIndex = m_page.indexOf('/', lastIndex);
            if (lastIndex < 0)
                break;
            lastIndex++;
            rrp.append("../");
        }
        template = template.replace("@@relativerootpath@@", rrp.toString());
        // find the injection points
        int indexContentBegin1 = template.indexOf("<!-- ========== CONTENT BEGIN ========== -->");
        int indexContentBegin2 = template.indexOf("<!-- ========== CONTENT BEGIN ========== -->") + "<!-- ========== CONTENT BEGIN ========== -->".length();
        int indexContentEnd1 = template.indexOf("<!-- ========== CONTENT END ========== -->");
        int indexContentEnd2 = template.indexOf("<!-- ========== CONTENT END ========== -->") + "<!-- ========== CONTENT END ========== -->".length();
        StringWriter writer = new StringWriter();
        writer.write(template.substring(0, indexContentBegin1));
        writer.write("\n");
        if (m_layoutWriteFormat == ENUMLayoutWriteFormat.JSP) {
            // Only a full page is wrapped in f:view and h:form.
            if (asPage) {
                writer.write("<f:view>\n");
                writer.write("<h:form>\n");
            }
            // Example: "pages/a.jsp" gives subview id "pages_ag_sv".
            writer.write("<f:subview id=\"" + m_page.replace('/', '_').replace('\\', '_').replace(".jsp", "") + "g_sv\">\n");
            if (m_pageType == 1) {
                writer.write("<t:htpageaddons1 id=\"g_pa1\"/>\n");
            }
        }
        Iterator iter = m_ctree.getRootNode().getChildNodes().iterator();
        while (iter.hasNext()) {
            ControlNode cn = (ControlNode) iter.next();
            cn.writeXML(writer, asPreview, withPreviewEnhancements);
        }
        if (m_layoutWriteFormat == ENUMLayoutWriteFormat.JSP) {
            // Types 0 and 2 end with t:pageaddons. Type 1 is framed by htpageaddons1 before the
            // controls and htpageaddons2 after them.
            if (m_pageType == 0 || m_pageType == 2) {
                writer.write("<t:pageaddons id=\"g_pa\"/>\n");
            }
            if (m_pageType == 1) {
                writer.write("<t:htpageaddons2 id=\"g_pa2\"/>\n");
            }
            writer.write("</f:subview>\n");
            if (asPage) {
                writer.write("</h:form>\n");
                writer.write("</f:view>\n");
            }
        }
        writer.write(template.substring(indexContentEnd2));
        String result = writer.toString();
        // final rectification of the line breaks
        result = ValueManager.rightSizeLineBreaks(result);
        return result;
    }

    private String readTemplate() {
        String template = null;
        // A configured generation template replaces the built-in choice completely, whatever the
        // page type or write format. The write format only selects between the built-in templates
        // for pages other than type 1.
        if (m_generationTemplate == null) {
            if (m_pageType != 1) {
                if (m_layoutWriteFormat == ENUMLayoutWriteFormat.JSP)
                    template = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/template_page.jsp", true);
                else
                    template = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/template_page_asxml.jsp", true);
            } else
                template = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/template_htpage.jsp", true);
        } else {
            template = new ClassloaderReader().readUTF8File(m_generationTemplate, true);
        }
        // preexecute some known variables in the template
        if (m_pageType == 1) {
            template = template.replace("@@htstylepath@@", m_projectInfo.getHtStylePath());
            template = template.replace("@@htpdastylepath@@", m_projectInfo.getHtPdaStylePath());
        }
        return template;
    }

}
