package org.daltenia.editor;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.daltenia.ccaddons.pbc.toolbars.CCToolbarCombi;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.BaseComponent;
import org.daltenia.jsfserver.elements.BaseComponentTag;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.impl.MENUComponent;
import org.daltenia.jsfserver.elements.impl.MENUComponentTag;
import org.daltenia.jsfserver.elements.impl.MENUITEMComponent;
import org.daltenia.jsfserver.elements.impl.MENUITEMComponentTag;
import org.daltenia.jsfserver.elements.impl.MENUSEPARATORComponent;
import org.daltenia.jsfserver.elements.impl.MENUSEPARATORComponentTag;
import org.daltenia.jsfserver.elements.impl.POPUPMENUComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

public class Editor extends WorkpageDispatchedPageBean implements Serializable, ProjectInfo.IProjectReloadListener,
        ICCComponentProperties, IEditorConstants, ICCServerConstants {

    ProjectInfo m_projectInfo;

    POPUPMENUComponent m_controlPopup;

    int m_menuIdCounter = 0;

    // node selected within the tree view
    ControlNode m_selectedNode = null;

    /** ****************************************************************************
     *
     * Filter for the controls that are offered in the popup menu
     *
     **************************************************************************** */
    IControlScenarioFilter m_controlScenarioFilter;

    /** ****************************************************************************
     *
     * Toolbar-combi for border, font, background and foreground of the selected node
     *
     **************************************************************************** */
    CCToolbarCombi m_toolbarCombi = new CCToolbarCombi();

    /**
     * The listener reads m_selectedNode each time it is called rather than capturing a node, so
     * the toolbar always acts on the current selection. A null selection at call time would throw.
     */
    private void updateToolbar() {
        m_toolbarCombi.prepare(new CCToolbarCombi.IListener() {
            @Override
            public String getBorder() {
                return m_selectedNode.getAttribute(ATT_border);
            }

            @Override
            public String getFont() {
                return m_selectedNode.getAttribute(ATT_font);
            }

            @Override
            public String getBackground() {
                return m_selectedNode.getAttribute(ATT_background);
            }

            @Override
            public String getForeground() {
                return m_selectedNode.getAttribute(ATT_foreground);
            }

            @Override
            public void setBorder(String value) {
                m_selectedNode.setAttribute(ATT_border, value);
            }

            @Override
            public void setFont(String value) {
                m_selectedNode.setAttribute(ATT_font, value);
            }

            @Override
            public void setBackground(String value) {
                m_selectedNode.setAttribute(ATT_background, value);
            }

            @Override
            public void setForeground(String value) {
                m_selectedNode.setAttribute(ATT_foreground, value);
            }

            // Each toolbar change re-runs the preview, so the rendered layout reflects the
            // attribute that was just set.
            @Override
            public void reactOnUpdateBorder() {
                onPreview(null);
            }

            @Override
            public void reactOnUpdateFont() {
                onPreview(null);
            }

            @Override
            public void reactOnUpdateBackground() {
                onPreview(null);
            }

            @Override
            public void reactOnUpdateForeground() {
                onPreview(null);
            }

            @Override
            public boolean getAvailableBorder() {
                return checkIfToShowToolbar(ATT_border);
            }

            @Override
            public boolean getAvailableFont() {
                return checkIfToShowToolbar(ATT_font);
            }

            @Override
            public boolean getAvailableBackground() {
                return checkIfToShowToolbar(ATT_background);
            }

            @Override
            public boolean getAvailableForeground() {
                return checkIfToShowToolbar(ATT_foreground);
            }

        });
    }

    /**
     * A toolbar section is offered only when the node supports the attribute and its current value
     * is not a value reference. Editing an expression through the toolbar would replace it with a
     * literal.
     */
    private boolean checkIfToShowToolbar(String attBorder) {
        if (!m_selectedNode.checkIfContainsAttribute(attBorder)) {
            return false;
        }
        String v = m_selectedNode.getAttribute(attBorder);
        if (BaseComponentTag.checkIfIsValueReference(attBorder, v)) {
            return false;
        }
        return true;
    }

    /** ****************************************************************************
     *
     * Update control popup with possible selections
     *
     **************************************************************************** */
    private void updateControlPopup() {
        // Any Throwable while building is logged, not propagated. The popup then keeps whatever
        // entries were added before the failure.
        try {
            // reset controls
            m_controlPopup.getChildren().clear();

            // The popup is cleared before this check, so with no selection it stays empty instead
            // of showing the previous node's entries.
            if (m_selectedNode == null) {
                return;
            }

            // The parent of the selected node is dereferenced here, so a node without a parent
            // ends in the catch block with an empty popup.
            List<String> parentParentTagNames = ((ControlNode) m_selectedNode.getParentNode()).getParentTagNames();
            List<String> parentTagNames = m_selectedNode.getParentTagNames();

            // "Aside" folders hold the controls the parent accepts, which are siblings of the
            // selected node. "Below" folders hold the controls the selected node accepts as
            // children.
            List<ControlArrangement.FolderControls> asideFolders = ControlArrangement.getFoldersBelow(((ControlNode) m_selectedNode.getParentNode()).getTag(),
                    ((ControlNode) m_selectedNode.getParentNode()).getAttributesMap(), parentParentTagNames,
                    m_controlScenarioFilter, m_projectInfo.getCurrentDesignTimeClassLoader(),
                    m_projectInfo.getCurrentDesignTimeIndependentClassLoader());
            List<ControlArrangement.FolderControls> belowFolders = ControlArrangement.getFoldersBelow(m_selectedNode.getTag(), m_selectedNode.getAttributesMap(),
                    parentTagNames, m_controlScenarioFilter, m_projectInfo.getCurrentDesignTimeClassLoader(),
                    m_projectInfo.getCurrentDesignTimeIndependentClassLoader());

            // When aside entries exist, the "inside" entries are indented so that they read as
            // nested between "Add in front" and "Add behind".
            String insidePrefix = "";
            if (asideFolders.size() > 0) {
                insidePrefix = "     ";
                MENUComponent mc = new MENUComponent();
                // Every id takes the next value of m_menuIdCounter. The counter is never reset, so
                // ids stay unique across rebuilds of the popup.
                mc.getAttributes().put("id", "CP_ASIDEINFRONT" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Add in front");
                mc.getAttributes().put("image", "images/icons/arrow_asideinfront.png");
                m_controlPopup.getChildren().add(mc);
                buildSubMenu(asideFolders, mc, "pm_asideinfront");
            }
            if (belowFolders.size() > 0) {
                String menuText = "Add inside (first)";
                // Without children, or for t:paintarea, first and last positions are not
                // distinguished, so a single "Add inside" entry is offered.
                if (m_selectedNode.getChildNodes().size() == 0 || m_selectedNode.m_tag.equals("t:paintarea")) {
                    menuText = "Add inside";
                }
                {
                    MENUComponentTag mct = new MENUComponentTag();
                    mct.setId("CP_BELOWASFIRST" + m_menuIdCounter++);
                    mct.setText(insidePrefix + menuText);
                    mct.setImage("images/icons/arrow_belowfirst.png");
                    MENUComponent mc = (MENUComponent) mct.createBaseComponent();
                    m_controlPopup.getChildren().add(mc);
                    buildSubMenu(belowFolders, mc, "pm_belowfirst");
                }
                // The "last" variant appears only when it differs from "first": the node has
                // children and is not t:paintarea.
                if (m_selectedNode.getChildNodes().size() > 0 && !m_selectedNode.m_tag.equals("t:paintarea")) {
                    MENUComponent mc = new MENUComponent();
                    mc.getAttributes().put("id", "CP_BELOWASLAST" + m_menuIdCounter++);
                    mc.getAttributes().put("text", insidePrefix + "Add inside (last)");
                    mc.getAttributes().put("image", "images/icons/arrow_belowlast.png");
                    m_controlPopup.getChildren().add(mc);
                    buildSubMenu(belowFolders, mc, "pm_belowlast");
                }
            }
            if (asideFolders.size() > 0) {
                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_ASIDEINBEHIND" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Add behind");
                mc.getAttributes().put("image", "images/icons/arrow_asidebehind.png");
                m_controlPopup.getChildren().add(mc);
                buildSubMenu(asideFolders, mc, "pm_asidebehind");
            }

            if (asideFolders.size() > 0 || belowFolders.size() > 0) {
                MENUITEMComponent mic = new MENUITEMComponent();
                mic.getAttributes().put("id", "CP_SEACH" + m_menuIdCounter++);
                mic.getAttributes().put("text", "Find & add...");
                mic.getAttributes().put("image", "images/icons/magnifierdark.png");
                mic.getAttributes().put("command", "pm_search");
                mic.getAttributes().put("hotkey", "ctrl-70");
                m_controlPopup.getChildren().add(mic);
            }

            // A leaf node can be exchanged for any control its parent accepts.
            if (m_selectedNode.getChildNodes().size() == 0 && asideFolders.size() > 0) {
                MENUSEPARATORComponent msc = new MENUSEPARATORComponent();
                msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
                m_controlPopup.getChildren().add(msc);

                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_EXCHANGE" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Exchange");
                mc.getAttributes().put("image", "images/icons/pencil_go.png");
                m_controlPopup.getChildren().add(mc);
                buildSubMenu(asideFolders, mc, "pm_exchange");
            } else if (m_selectedNode.getParentNode() != null && checkIfComponentIsRowOwner(m_selectedNode.getTag()) && asideFolders.size() > 0) {
                MENUSEPARATORComponent msc = new MENUSEPARATORComponent();
                msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
                m_controlPopup.getChildren().add(msc);

                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_EXCHANGE" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Exchange");
                mc.getAttributes().put("image", "images/icons/pencil_go.png");
                m_controlPopup.getChildren().add(mc);
                Set<String> rowOwners = getExchangeableRowOwners(m_selectedNode.getTag(), ((ControlNode) m_selectedNode.getParentNode()).getTag());
                buildSubMenu(asideFolders, mc, "pm_exchange", rowOwners);
            }

            MENUSEPARATORComponent msc = new MENUSEPARATORComponent();
            msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
            m_controlPopup.getChildren().add(msc);

            MENUITEMComponent mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_DELETE" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Delete");
            mic.getAttributes().put("hotkey", "ctrl-68");
            mic.getAttributes().put("image", "images/icons/table_row_delete.png");
            mic.getAttributes().put("command", "pm_remove");
            m_controlPopup.getChildren().add(mic);
            mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_CUT" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Cut");
            mic.getAttributes().put("hotkey", "ctrl-88");
            mic.getAttributes().put("image", "images/icons/cut.png");
            mic.getAttributes().put("command", "pm_cut");
            m_controlPopup.getChildren().add(mic);
            mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_COPY" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Copy");
            mic.getAttributes().put("hotkey", "ctrl-67");
            mic.getAttributes().put("image", "images/icons/page_copy.png");
            mic.getAttributes().put("command", "pm_copy");
            m_controlPopup.getChildren().add(mic);
            mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_PASTE" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Paste");
            mic.getAttributes().put("hotkey", "ctrl-86");
            mic.getAttributes().put("image", "images/icons/page_paste.png");
            mic.getAttributes().put("command", "pm_paste");
            m_controlPopup.getChildren().add(mic);

            msc = new MENUSEPARATORComponent();
            msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
            m_controlPopup.getChildren().add(msc);

            boolean widthHeightShown = false;

            AttributeValue av = m_selectedNode.getAttributeValue("width");
            if (av != null) {
                widthHeightShown = true;
                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_WIDTH" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Width");
                m_controlPopup.getChildren().add(mc);
                // Commands are the prefix plus the value, for example "pm_WIDTH_50%" or
                // "pm_WIDTH_default".
                buildSubMenuWidthHeight(mc, "pm_WIDTH_", new String[] { "default", "25", "50", "80", "100", "120", "200", "50%", "100%" });
            }
            AttributeValue av1 = m_selectedNode.getAttributeValue("height");
            if (av1 != null) {
                widthHeightShown = true;
                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_HEIGHT" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Height");
                m_controlPopup.getChildren().add(mc);
                buildSubMenuWidthHeight(mc, "pm_HEIGHT_", new String[] { "default", "25", "50", "80", "100", "200", "50%", "100%" });
            }
            AttributeValue av2 = m_selectedNode.getAttributeValue("rowdistance");
            if (av2 != null) {
                widthHeightShown = true;
                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_ROWDISTANCE" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Rowdistance");
                m_controlPopup.getChildren().add(mc);
                buildSubMenuWidthHeight(mc, "pm_ROWDISTANCE_", new String[] { "default", "0", "1", "2", "3", "4", "5" });
            }

            if (widthHeightShown) {
                msc = new MENUSEPARATORComponent();
                msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
                m_controlPopup.getChildren().add(msc);
            }

            mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_ONEUP" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Move one up");
            mic.getAttributes().put("image", "images/icons/arrow_upgray.png");
            mic.getAttributes().put("command", "pm_oneup");
            m_controlPopup.getChildren().add(mic);
            mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_ONEDOWN" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Move one down");
            mic.getAttributes().put("image", "images/icons/arrow_downgray.png");
            mic.getAttributes().put("command", "pm_onedown");
            m_controlPopup.getChildren().add(mic);

            if (m_selectedNode.getChildNodes().size() > 0) {
                msc = new MENUSEPARATORComponent();
                msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
                m_controlPopup.getChildren().add(msc);

                mic = new MENUITEMComponent();
                mic.getAttributes().put("id", "EXPLODE" + m_menuIdCounter++);
                mic.getAttributes().put("text", "Show all subnodes");
                mic.getAttributes().put("command", "pm_SHOWALLSUBNODES");
                m_controlPopup.getChildren().add(mic);
                mic = new MENUITEMComponent();
                mic.getAttributes().put("id", "IMPLODE" + m_menuIdCounter++);
                mic.getAttributes().put("text", "Close all subnodes");
                mic.getAttributes().put("command", "pm_CLOSEALLSUBNODES");
                m_controlPopup.getChildren().add(mic);
            }

            msc = new MENUSEPARATORComponent();
            msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
            m_controlPopup.getChildren().add(msc);
            mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "REFERENCE" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Open component reference");
            mic.getAttributes().put("image", "/editor/images/icons/reference_16x16.svg");
            mic.getAttributes().put("command", "pm_OPENCOMPONENTREFERENCE");
            m_controlPopup.getChildren().add(mic);

            // Only the Swing client gets this entry. It shows the tag name as HTML-formatted text
            // and has no command.
            if (HttpSessionAccess.checkIfCurrentClientJavaTypeIsSwing()) {
                msc = new MENUSEPARATORComponent();
                msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
                m_controlPopup.getChildren().add(msc);
                mic = new MENUITEMComponent();
                mic.getAttributes().put("id", "CP_NAME" + m_menuIdCounter++);
                mic.getAttributes().put("text", "<html><font color='#000080'>" + m_selectedNode.getTag() + "</font></html>");
                m_controlPopup.getChildren().add(mic);
            }
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error occurred when preparing the popup menu", t);
        }
    }

    /**
     * t:repeat is excluded even if it accepts t:row. Otherwise a node counts as a row owner only
     * when t:row is among the tags it accepts. Tags with no known children return false.
     */
    private boolean checkIfComponentIsRowOwner(String tag) {
        if ("t:repeat".equals(tag)) {
            return false;
        }
        List<String> belows = ControlArrangement.getBelows(tag);
        if (belows == null) {
            return false;
        }
        for (String below : belows) {
            if ("t:row".equals(below)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result holds the other row owners the parent accepts. The node's own tag is skipped, so
     * the set is empty when there is no alternative.
     */
    private Set<String> getExchangeableRowOwners(String tag, String parentTageName) {
        Set<String> result = new HashSet<String>();
        if (parentTageName != null && checkIfComponentIsRowOwner(tag)) {
            List<String> belows = ControlArrangement.getBelows(parentTageName);
            for (String below : belows) {
                if (ValueManager.checkIfStringsAreEqual(below, tag))
                    continue;
                if (checkIfComponentIsRowOwner(below)) {
                    result.add(below);
                }
            }
        }
        return result;
    }

    /**
     * Each value becomes one entry whose text is the value and whose command is the prefix with
     * the value appended.
     */
    private void buildSubMenuWidthHeight(MENUComponent mc, String prefix, String[] values) {
        for (String value : values) {
            MENUITEMComponent mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_WH" + m_menuIdCounter++);
            mic.getAttributes().put("text", value);
            mic.getAttributes().put("command", prefix + value);
            mc.getChildren().add(mic);
        }
    }

    /**
     * No tag filter: every control in every folder is listed.
     */
    private void buildSubMenu(List<ControlArrangement.FolderControls> folders, MENUComponent mc, String command) {
        buildSubMenu(folders, mc, command, null);
    }

    /**
     * Folders with an empty name put their controls directly into mc. Named folders get their own
     * submenu, and only the first named folder is preceded by a separator.
     */
    private void buildSubMenu(List<ControlArrangement.FolderControls> folders, MENUComponent mc, String command, Set<String> tagPositiveFilter) {
        boolean firstSubFolder = true;
        String currentPrefix = null;
        for (int i = 0; i < folders.size(); i++) {
            MENUComponent fmc = null; // added to the menu only if it received at least one control
            ControlArrangement.FolderControls fc = folders.get(i);
            String folder = fc.getFolder();
            BaseComponent defaultMenu = mc;
            // The group prefix is reset for each named folder, so a new folder never starts with a
            // separator.
            if (!folder.equals("")) {
                if (firstSubFolder) {
                    firstSubFolder = false;
                    // insert a separator bar for the first sub folder
                    MENUSEPARATORComponentTag mst = new MENUSEPARATORComponentTag();
                    defaultMenu.getChildren().add(mst.createBaseComponent());
                }
                MENUComponentTag fmct = new MENUComponentTag();
                fmct.setId("CP_BELOWASFIRST" + m_menuIdCounter++);
                fmct.setText(folder);
                fmct.setImage(getImageForFolder(folder));
                fmc = (MENUComponent) fmct.createBaseComponent();
                defaultMenu = fmc;
                currentPrefix = null;
            }
            List<String> belows = fc.getBelows();
            boolean oneTagAdded = false;
            for (int j = 0; j < belows.size(); j++) {
                String below = belows.get(j);
                // When a filter is given, only the tags it contains are listed. This can leave a
                // folder with no entries.
                if (tagPositiveFilter != null) {
                    if (!tagPositiveFilter.contains(below)) {
                        continue;
                    }
                }
                // Controls are grouped by the text before the first '_', or else before the first
                // ':'. For example, "t:row" has the prefix "t". A separator goes between
                // neighbouring controls with different prefixes. A tag starting with '_' or ':',
                // or containing neither, leaves the current prefix unchanged.
                int prefixIndex = below.indexOf('_');
                if (prefixIndex < 0) {
                    prefixIndex = below.indexOf(":");
                }
                if (prefixIndex > 0) {
                    String newPrefix = below.substring(0, prefixIndex);
                    if (currentPrefix != null && !ValueManager.checkIfStringsAreEqual(currentPrefix, newPrefix)) {
                        MENUSEPARATORComponentTag mst = new MENUSEPARATORComponentTag();
                        defaultMenu.getChildren().add(mst.createBaseComponent());
                    }
                    currentPrefix = newPrefix;
                }
                MENUITEMComponentTag mict = new MENUITEMComponentTag();
                mict.setId("CP_BELOWASFIRST" + m_menuIdCounter++);
                mict.setText(updateAsMenuText(below));
                mict.setImage(Logic.getImageForComponent(below));
                // The command carries the tag in parentheses, for example "pm_belowfirst(t:row)".
                mict.setCommand(command + "(" + below + ")");
                defaultMenu.getChildren().add(mict.createBaseComponent());
                oneTagAdded = true;
            }
            // A named folder is appended only if at least one control passed the filter, so empty
            // submenus never appear.
            if (fmc != null && oneTagAdded) {
                mc.getChildren().add(fmc);
            }
        }
    }

}
