package org.daltenia.editor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ISetId;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.POPUPMENUComponent;
import org.daltenia.jsfserver.elements.macros.IMacro;
import org.daltenia.jsfserver.elements.macros.MacroFactory;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.streamstore.personalization.PersonalizedValue;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

/**
 * Page bean behind the layout editor; the preview size is kept in m_tools, not in this bean.
 */
public class Editor
    extends WorkpageDispatchedPageBean
    implements Serializable, ProjectInfo.IProjectReloadListener, ICCComponentProperties, IEditorConstants, ICCServerConstants {

    /**
     * Row type of the problem grid m_plist.
     */
    public class Problem extends FIXGRIDItem {}

    Tools m_tools;

    String m_page;

    ProjectInfo m_projectInfo;

    POPUPMENUComponent m_controlPopup;

    /**
     * The tree starts with a "t:page" root node.
     */
    ControlTree m_ctree = new ControlTree(new ControlNode(null, "t:page", 0));

    FIXGRIDListBinding<AttributeValue> m_alist = new FIXGRIDListBinding<AttributeValue>();

    List<AttributeValue> m_completeAlist = new ArrayList<Editor.AttributeValue>(); // attributes of the selected node, before the attribute filter is applied

    FIXGRIDListBinding<Problem> m_plist = new FIXGRIDListBinding<Problem>();

    ControlNode m_selectedNode = null;

    MacroFactory m_macroFactory;

    int m_toolIndex = 0; // 0 = Layout

    // 1 = Runtime

    int m_attributeMode = 0; // 0 = only favorite attributes

    // 1 = all attributes

    // 2 = all attributes (filled attributes on top)

    int m_pageType = 0;

    BackInfos m_backInfos = new BackInfos();

    String m_styleName = "default";

    String m_commandLine = null;

    String m_commandLineArguments = null;

    Trigger m_commandLineTrigger = new Trigger();

    String m_runUrl = null;

    Trigger m_runTrigger = new Trigger();

    PersonalizedValue m_previewURLParameters;

    EditorParamsUI m_paramsUI = new EditorParamsUI();

    RuntimeMessagesUI m_runtimeMessagesUI = null;

    public String getPreviewHeight() {
        return m_tools.getPreviewHeight();
    }

    public void setPreviewHeight(String value) {
        m_tools.setPreviewHeight(value);
    }

    public boolean getShowAbbreviatedPageBeanExpression() {
        return m_tools.getShowAbbreviatedPageBeanExpression();
    }

    public void setShowAbbreviatedPageBeanExpression(boolean value) {
        m_tools.setShowAbbreviatedPageBeanExpression(value);
    }

    public String getRunUrl() {
        return m_runUrl;
    }

    public Trigger getRunTrigger() {
        return m_runTrigger;
    }

    public boolean getAvailableMessagesLayout() {
        return m_toolIndex == 0;
    }

    public boolean getAvailableMessagesRuntime() {
        return m_toolIndex == 1;
    }

    /**
     * Without project info, cleaning defaults to allowed; the hot deploy and reload getters use
     * the same default.
     */
    public boolean getClearWebappAllowed() {
        return m_projectInfo != null ? m_projectInfo.getAllowclean() : true;
    }

    public RuntimeMessagesUI getRuntimeMessagesUI() {
        return m_runtimeMessagesUI;
    }

    public void onPreviewFullSize(ActionEvent event) {
        setPreviewHeight("100%");
        setPreviewWidth("100%");
    }

    public void onPreviewPDASize(ActionEvent event) {
        setPreviewHeight("600");
        setPreviewWidth("450");
    }

    /**
     * RISC clients get the URL via m_runTrigger; other clients get a modeless preview popup.
     */
    public void onRunDialog(ActionEvent event) {
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc() == false) buildAndRunAsDialog(false);
        else buildAndRunAsDialogRISC(false, false, false);
    }

    public void onRunDialogWithProfiling(ActionEvent event) {
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc() == false) buildAndRunAsDialog(true);
        else buildAndRunAsDialogRISC(false, true, false);
    }

    public void onRunDialogInPreviewMode(ActionEvent event) {
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc() == false) buildAndRunAsDialog(true);
        else buildAndRunAsDialogRISC(false, false, true);
    }

    /**
     * Applet and Web Start preview only for page type 0 and for a client whose Java type is not
     * RISC.
     */
    public boolean getAppletWebstartPreviewEnabled() {
        if (HttpSessionAccess.checkIfCurrentClientJavaTypeIsRisc()) return false;
        if (m_pageType == 0) return true;
        return false;
    }

    public void onRunWebstart(ActionEvent event) {
        buildAndRunUrl(".ccwebstart");
    }

    public void onRunWebstartWithProfiling(ActionEvent event) {
        buildAndRunUrl(".ccwebstart?cc_profilemode=true");
    }

    public void onRunApplet(ActionEvent event) {
        buildAndRunUrl(".ccapplet");
    }

    public void onRunAppletWithProfiling(ActionEvent event) {
        buildAndRunUrl(".ccapplet?cc_profilemode=true");
    }

    public void onRunWebstartFX(ActionEvent event) {
        buildAndRunUrl(".ccwebstartfx");
    }

    public void onRunWebstartFXWithProfiling(ActionEvent event) {
        buildAndRunUrl(".ccwebstartfx?cc_profilemode=true");
    }

    private void buildAndRunAsDialog(boolean withProfiling) {
        String pageName = m_page;
        // Unlike the RISC variant, the page path keeps its slashes under "/faces/".
        String url = findProtocol() + "://" + m_projectInfo.getWebhostport() + "/" + m_projectInfo.getWebcontextroot() + "/faces/" + pageName;
        if (m_styleName != null) {
            if (url.contains("?")) url = url + "&ccstyle=" + m_styleName;
            else url = url + "?ccstyle=" + m_styleName;
        }
        if (withProfiling) {
            if (url.contains("?")) url = url + "&cc_profilemode=true";
            else url = url + "?cc_profilemode=true";
        }
        Tools tools = (Tools) getOwningDispatcher().getOwner();

        PageBean popupBase = tools.findPageBeanForCentralPopups();

        PagePreviewPopuUI pp = new PagePreviewPopuUI();
        pp.prepare(m_page, url);

        // Closing by the user closes the popup through the same page bean that opened it.
        ModelessPopup mp = popupBase.openModelessPopup(pp, "Page Preview: " + m_page, 800, 600, new ModelessPopup.IModelessPopupListener() {
            public void reactOnPopupClosedByUser() {
                popupBase.closePopup(pp);
            }
        });
        mp.setOpenasframe(true);
        mp.setStartfromrootwindow(true);
        mp.setLeftTopReferenceCentered();
    }

    private void buildAndRunAsDialogRISC(boolean withReset, boolean withProfiling, boolean inPreviewMode) {
        String pageName = m_page;
        // RISC pages are addressed by a dotted name: "pages/test.jsp" becomes "pages.test.risc".
        pageName = pageName.replace("/", ".");
        pageName = pageName.replace(".jsp", ".risc");
        pageName = pageName.replace(".xml", ".risc");
        String url = findProtocol() + "://" + m_projectInfo.getWebhostport() + "/" + m_projectInfo.getWebcontextroot() + "/" + pageName;
        if (inPreviewMode) {
            url =
                createPreviewUrl(
                    false,
                    true,
                    "Preview was called",
                    false);
            int facesIndex = url.indexOf("/faces/");
            int aroundEndIndex = url.indexOf("zz_cceditoraround.jsp") + "zz_cceditoraround.jsp".length();
            // drop /faces/ and turn the path up to zz_cceditoraround into a dotted .risc name
            String rightPart = url.substring(facesIndex + "/faces/".length(), aroundEndIndex);
            rightPart = rightPart.replace(".jsp", ".risc");
            rightPart = rightPart.replace(".xml", ".risc");
            rightPart = rightPart.replace("/", ".");
            // Example: ".../faces/a/b/zz_cceditoraround.jsp?x=1" becomes
            // ".../a.b.zz_cceditoraround.risc?x=1"; the host part and the query after the page
            // name are kept unchanged.
            url = url.substring(0, facesIndex) + "/" + rightPart + url.substring(aroundEndIndex);
        }
        if (m_styleName != null) {
            if (url.contains("?")) url = url + "&ccstyle=" + m_styleName;
            else url = url + "?ccstyle=" + m_styleName;
        }
        // Always appended, so every later parameter in this method can assume a "?" is present.
        if (url.contains("?")) url = url + "&ccnowelcome=true";
        else url = url + "?ccnowelcome=true";
        if (withProfiling) {
            if (url.contains("?")) url = url + "&cc_profilemode=true";
            else url = url + "?cc_profilemode=true";
        }
        if (withReset) {
            if (url.contains("?")) url = url + "&ccresetbuffers=true";
            else url = url + "?ccresetbuffers=true";
        }
        if (inPreviewMode) {
            if (url.contains("?")) url = url + "&cc_preview=true";
            else url = url + "?cc_preview=true";
            // Plain "&" is enough here because "ccnowelcome" was always appended above, so the URL
            // already has a query part.
            url = url + "&ccpreviewpagename=/" + m_page;
            url = url + "&ccpreviewprojectinfo=" + m_projectInfo.getProjectdirectory();
        }
        if (m_previewURLParameters != null && m_previewURLParameters.getValue() != null) {
            if (url.contains("?")) url = url + "&" + m_previewURLParameters.getValue();
            else url = url + "?" + m_previewURLParameters.getValue();
        }
        // Encoding runs once, after every parameter has been appended.
        url = ValueManager.encodeIntoValidURL(url);
        m_runUrl = url;
        // The URL must be set before triggering, since the trigger tells the client to open
        // m_runUrl.
        m_runTrigger.trigger();
    }

    private void buildAndRunUrl(String extension) {
        String pageName = m_page;
        // ".jsp" and ".xml" are both 4 characters. Example: "pages/test.jsp" with ".ccapplet"
        // gives "pages.test.ccapplet".
        if (pageName.endsWith(".jsp")) pageName = pageName.substring(0, pageName.length() - 4);
        else if (pageName.endsWith(".xml")) pageName = pageName.substring(0, pageName.length() - 4);
        pageName = pageName.replace('/', '.') + extension;
        String url = findProtocol() + "://" + m_projectInfo.getWebhostport() + "/" + m_projectInfo.getWebcontextroot() + "/" + pageName;
        if (m_styleName != null) {
            if (url.contains("?")) url = url + "&ccstyle=" + m_styleName;
            else url = url + "?ccstyle=" + m_styleName;
        }
        url = ValueManager.encodeIntoValidURL(url);
        m_runUrl = url;
        m_runTrigger.trigger();
    }

    public boolean getPreviewColDistancesRendered() {
        // Distance markers make no sense when the preview fills the full width; the height getter
        // below follows the same rule.
        if ("100%".equals(getPreviewWidth())) return false;
        return true;
    }

    public boolean getPreviewRowDistancesRendered() {
        if ("100%".equals(getPreviewHeight())) return false;
        return true;
    }

    public FIXGRIDTreeBinding<ControlNode> getCtree() {
        return m_ctree;
    }

    public FIXGRIDListBinding<AttributeValue> getAlist() {
        return m_alist;
    }

    public FIXGRIDListBinding<Problem> getPlist() {
        return m_plist;
    }

    public boolean getSupportsHotDeploy() {
        return m_projectInfo == null ? true : (m_projectInfo.getReloadwebapp() && m_projectInfo.getSupportsHotDeploy());
    }

    public boolean getSupportsReload() {
        return m_projectInfo == null ? true : (m_projectInfo.getReloadwebapp());
    }

    public BackInfos getBackInfos() {
        return m_backInfos;
    }

    public String getCommandLine() {
        return m_commandLine;
    }

    public String getCommandLineWorkDirectory() {
        // The command runs in the parent of the Java source directory.
        return m_projectInfo.getJavasourcedirectory() + "/..";
    }

    public String getCommandLineArguments() {
        return m_commandLineArguments;
    }

    public Trigger getCommandLineTrigger() {
        return m_commandLineTrigger;
    }

    /**
     * 0 means no timer; polling is off without a project, for RISC clients, or when update checks
     * are disabled.
     */
    public int getFileUpdateTimer() {
        if (m_projectInfo == null) return 0;
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc()) return 0;
        if (m_projectInfo.getCheckForUpdatedFiles()) return 15000;
        return 0;
    }

    public boolean getRenderedPVSubPageRISCClient() {
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc() == false) return false;
        return getRenderedPVSubPage();
    }

    public boolean getRenderedPVSubPageJavaClient() {
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc()) return false;
        return getRenderedPVSubPage();
    }

    /**
     * Type 0 is previewed as a sub page, types 1 and 2 in a browser; unknown types fall back to
     * sub page.
     */
    public boolean getRenderedPVSubPage() {
        switch (m_pageType) {
            case 0:
                return true;
            case 1:
                return false;
            case 2:
                return false;
        }
        return true;
    }

    /**
     * Always the opposite of getRenderedPVSubPage for types 0 to 2 and for unknown types.
     */
    public boolean getRenderedPVBrowser() {
        switch (m_pageType) {
            case 0:
                return false;
            case 1:
                return true;
            case 2:
                return true;
        }
        return false;
    }

    public MacroFactory getMacroFactoryOfProject() {
        return m_macroFactory;
    }

    /**
     * Semicolon-separated ids of all selected tree items, e.g. "a;b"; null only when there is no
     * current node.
     */
    public String getSelectedId() {
        if (m_selectedNode == null) return null;
        int counter = 0;
        StringBuffer result = new StringBuffer();
        for (ControlNode cn : m_ctree.getSelectedItems()) {
            if (counter != 0) result.append(";");
            result.append(cn.getId());
            counter++;
        }
        return result.toString();
    }

    public ControlNode getSelectedNode() {
        return m_selectedNode;
    }

    public boolean getActionListenerAvailable() {
        if (m_selectedNode == null) return false;
        if (m_selectedNode.getActionListenerAV() == null) return false;
        return true;
    }

    public boolean getAttributemacroAvailable() {
        if (m_selectedNode == null) return false;
        if (m_selectedNode.getAttributemacroAV() == null) return false;
        // The macro field counts as unavailable when the project defines no macro for this tag.
        if (m_macroFactory.getMacros(m_selectedNode.getTag()).size() == 0) return false;
        return true;
    }

    public boolean getReferenceAvailable() {
        if (m_selectedNode == null) return false;
        if (m_selectedNode.getReferenceAV() == null) return false;
        return true;
    }

    /**
     * White marks an editable field, grey an unavailable one; the same rule holds for the two
     * getters below.
     */
    public String getActionListenerBackground() {
        if (getActionListenerAvailable()) return "#FFFFFF";
        return "#F0F0F0";
    }

    public String getAttributemacroBackground() {
        if (getAttributemacroAvailable()) return "#FFFFFF";
        return "#F0F0F0";
    }

    public String getReferenceBackground() {
        if (getReferenceAvailable()) return "#FFFFFF";
        return "#F0F0F0";
    }

    public void onAttributemacroAction(ActionEvent ae) {
        // The cast through Object keeps the instanceof check compilable however the event classes
        // relate at compile time.
        if ((Object) ae instanceof BaseActionEventValueHelp) {
            List<IMacro> macros = m_macroFactory.getMacros(m_selectedNode.getTag());
            IdTextSelection idts = IdTextSelection.createInstance();
            for (int i = 0; i < macros.size(); i++) {
                String text = buildMacroText(macros.get(i));
                idts.addLine(text, text);
            }
            idts.setCallBack(new ISetId() {
                public void setId(String id) {
                    // Reads m_selectedNode when the user picks, not when the list was opened, so
                    // the value goes to whichever node is selected at that moment.
                    m_selectedNode.getAttributemacroAV().setValue(id);
                }
            });
        }
    }

    public void onAdapterbindingAction(ActionEvent ae) {
        if ((Object) ae instanceof BaseActionEventDrop) {
            String dragInfo = ((BaseActionEventDrop) (Object) ae).getDragInfo();
            // Only drops whose drag info starts with "expression:" are taken; the prefix is cut
            // off, and other drops are ignored.
            if (dragInfo.startsWith("expression:")) {
                String expression = dragInfo.substring("expression:".length());
                if (m_selectedNode != null && m_selectedNode.getAdapterbindingAV() != null) {
                    m_selectedNode.getAdapterbindingAV().setValue(expression);
                }
            }
        }
    }

    public void onStylevariantAction(ActionEvent ae) {
        CLog.L.log(CLog.LL_INF, "Now reading variants");

        if (m_selectedNode == null) return;
        if ((Object) ae instanceof BaseActionEventValueHelp) {
            String componentTagName = m_selectedNode.getTag();
            IdTextSelection idts = IdTextSelection.createInstance();
            List<String> variantNames = m_projectInfo.getStyleVariantsForComponent(componentTagName);
            // The empty id is shown as "default", and a project variant literally named "default"
            // is skipped so it is not listed twice.
            idts.addLine("", "default");
            for (String variantName : variantNames) {
                if (variantName == null) continue;
                if (variantName.equals("default")) continue;
                idts.addLine(variantName, variantName);
            }
            idts.sortItemsById();
            // "t:*" variants apply to any component; they are added after sorting so they stay
            // below the separator.
            List<String> variantNames1 = m_projectInfo.getStyleVariantsForComponent("t:*");
            if (variantNames1.size() > 0) {
                IdTextSelection.IdTextLine idtl = idts.addLine("-----", "Addon variants");
                idtl.setSelectable(false);
            }
            for (String variantName : variantNames1) {
                // The ";" prefix marks add-on ids, which makes
                // combineExistingStyleVariantWithSelectedStyleVariant append them instead of
                // replacing the base variant.
                idts.addLine(";" + variantName, "Addon: " + variantName);
            }
            idts.setCallBack(new ISetId() {
                public void setId(String id) {
                    // Like the macro callback, this targets the node selected at pick time.
                    String v = m_selectedNode.m_avStylevariant.getValue();
                    String newValue = combineExistingStyleVariantWithSelectedStyleVariant(v, id);
                    m_selectedNode.m_avStylevariant.setValue(newValue);
                }
            });
        } else if ((Object) ae instanceof BaseActionEventDrop) {
            String dragInfo = ((BaseActionEventDrop) (Object) ae).getDragInfo();
            if (dragInfo.startsWith("expression:")) {
                String expression = dragInfo.substring("expression:".length());
                if (m_selectedNode != null && m_selectedNode.getStylevariantAV() != null) {
                    m_selectedNode.getStylevariantAV().setValue(expression);
                }
            }
        }
    }

    /**
     * Examples: ("big", ";red") gives "big;red"; (null, ";red") gives "default;red"; ("big;red",
     * "small") gives "small;red", keeping the add-on; ("big", "small") gives "small".
     */
    private String combineExistingStyleVariantWithSelectedStyleVariant(String v, String id) {
        if (id != null && id.contains(";")) { // selected variant with add on
            if (v == null || v.length() == 0) v = "default";
            v = v + id;
        } else if (v != null && v.contains(";")) { // existing variant with add on
            int indexSemicolon = v.indexOf(';');
            v = id + v.substring(indexSemicolon);
        } else { // no add ons
            v = id;
        }
        return v;
    }

    /**
     * Builds "name(p1,p2)"; null parameter names give "name()". The text serves as both id and
     * label.
     */
    private String buildMacroText(IMacro macro) {
        StringBuffer result = new StringBuffer();
        result.append(macro.getName());
        result.append("(");
        if (macro.getMacroParamNames() != null) {
            int counter = 0;
            for (String paramName : macro.getMacroParamNames()) {
                if (counter != 0) result.append(",");
                result.append(paramName);
                counter++;
            }
        }
        result.append(")");
        return result.toString();
    }

    public void setControlPopup(POPUPMENUComponent value) {
        m_controlPopup = value;
    }

    /**
     * Both attribute lists are cleared even for null, so deselecting leaves an empty attribute
     * grid. A non-null node must have a ControlNode parent for the tag name below.
     */
    public void setSelectedNode(ControlNode value) {
        m_selectedNode = value;

        m_alist.getItems().clear();
        m_completeAlist.clear();

        if (m_selectedNode == null) return;

        // Insertion point for filled attributes in mode 2, so they keep their relative order at
        // the top. Example: A empty, B filled, C filled gives B, C, A.
        int lastFilledIndex = 0;
        String parentTagName = ((ControlNode) m_selectedNode.getParentNode()).getTagPrefix() + ":" + ((ControlNode) m_selectedNode.getParentNode()).getTagName();

        for (int i = 0; i < m_selectedNode.m_attributes.size(); i++) {
            AttributeValue av = m_selectedNode.m_attributes.get(i);
            // Every attribute is deselected, including those filtered out by the favorite check.
            av.setSelected(false);
            if (m_attributeMode == 0) {
                // Mode 0 shows only favorites; the check also takes the parent tag and the raw
                // value into account.
                if (ControlFavoriteAttributes
                    .checkIfAttributeIsFavorite(parentTagName, m_selectedNode.getTag(), av.getAttribute(), av.getRawValue()) == false) continue;
            }

            if (m_attributeMode != 2) { // keep the attribute order
                m_completeAlist.add(av);
            } else { // filled attributes go to the beginning of the list
                if (av.getValue() == null) m_completeAlist.add(av);
                else {
                    m_completeAlist.add(lastFilledIndex, av);
                    lastFilledIndex++;
                }
            }
        }

        // Must run after m_completeAlist is fully built, since it derives the visible list from
        // it.
        applyAttributeFilter();

        updateControlPopup();
        updateToolbar();
        m_selectedNode.updateMandatories();

        // Prepared last so the params UI sees the final selection and attribute mode.
        m_paramsUI.prepare(m_projectInfo, m_selectedNode, m_attributeMode, new EditorParamsUI.IListener() {});
    }

}
