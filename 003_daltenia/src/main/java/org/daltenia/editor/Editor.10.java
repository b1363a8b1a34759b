package org.daltenia.editor;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.jsfserver.util.parse.SAXParserCreator;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.util.valuemgmt.XMLWriter;
import org.daltenia.workplace.WorkpageDispatchedPageBean;
import org.xml.sax.InputSource;

public class Editor extends WorkpageDispatchedPageBean implements Serializable, ProjectInfo.IProjectReloadListener, ICCComponentProperties,
        IEditorConstants, ICCServerConstants {

    ProjectInfo                               m_projectInfo;

    ENUMLayoutWriteFormat                     m_layoutWriteFormat  = ENUMLayoutWriteFormat.JSP;

    /**
     * Root placeholder of the layout tree; its children are the top components that get written.
     */
    ControlTree                               m_ctree              = new ControlTree(
                                                                           new ControlNode(
                                                                                   null,
                                                                                   "t:page",
                                                                                   0));

    FIXGRIDListBinding<AttributeValue>        m_alist              = new FIXGRIDListBinding<AttributeValue>();

    /**
     * Last number used for a generated "g_" id.
     */
    int                                       m_idCounter          = 0;

    ControlNode                               m_selectedNode       = null;

    IControlScenarioFilter                    m_controlScenarioFilter;

    /**
     * Only the children of the root are written; the t:page root itself is never part of the
     * output.
     */
    private String writeCtreeXML(
            boolean asPreview,
            boolean withPreviewEnhancements)
            throws IOException {
        StringWriter writer = new StringWriter();
        Iterator iter = m_ctree.getRootNode().getChildNodes().iterator();
        while (iter.hasNext()) {
            ControlNode cn = (ControlNode) iter.next();
            cn.writeXML(writer, asPreview, withPreviewEnhancements, true);
        }
        return writer.toString();
    }

    /**
     * When generated ids are kept, this returns the highest numeric suffix of any "g_" id plus
     * one. For ids g_3 and g_17 it returns 18. With no such ids it returns 1, and when ids are not
     * kept it returns 0. Suffixes that fail to decode are skipped.
     */
    private int findInitialIdCounter() {
        if (!m_projectInfo.getKeepGeneratedIds())
            return 0;
        List<ControlNode> cns = new ArrayList<ControlNode>();
        ((ControlNode) m_ctree.getRootNode()).dumpIntoList(cns);
        int highestGid = 0;
        for (ControlNode cn : cns) {
            String cnId = cn.getId();
            if (cnId == null)
                continue;
            if (cnId.startsWith("g_")) {
                try {
                    int gid = ValueManager.decodeInt(cnId.substring(2), 0);
                    if (gid > highestGid)
                        highestGid = gid;
                } catch (Throwable t) {
                    // nothing to do
                }
            }
        }
        return highestGid + 1;
    }

    /**
     * A null format falls back to the editor's layout write format, which defaults to JSP.
     */
    private String replaceTagLibrariesInTemplate(
            String template,
            ENUMLayoutWriteFormat format) {
        if (format == null)
            format = m_layoutWriteFormat;
        if (format == ENUMLayoutWriteFormat.JSP)
            template = replaceTagLibrariesInTemplate_JSP(template);
        else
            template = replaceTagLibrariesInTemplate_XML(template);
        return template;
    }

    /**
     * One xmlns declaration is emitted per distinct tag prefix in the tree, for example
     * xmlns:t=".../controllibrary/t". HashSet order means the declarations come in no fixed order.
     */
    private String replaceTagLibrariesInTemplate_XML(
            String template) {
        Set<String> prefixes = collectAllLibraryPrefixesOfLayout();
        StringBuffer nameSpaces = new StringBuffer();
        for (String prefix : prefixes) {
            String xmlns = "xmlns:${prefix}=\"http://www.captaincasa.com/controllibrary/${prefix}\" ";
            xmlns = xmlns.replace("${prefix}", prefix);
            nameSpaces.append(xmlns);
        }
        template = template.replace("${namespaces}", nameSpaces);
        return template;
    }

    private Set<String> collectAllLibraryPrefixesOfLayout() {
        Set<String> result = new HashSet<String>();
        List<ControlNode> allNodes = new ArrayList<ControlNode>();
        ((ControlNode) m_ctree.getRootNode()).dumpIntoList(allNodes);
        for (ControlNode node : allNodes) {
            result.add(node.getTagPrefix());
        }
        return result;
    }

    /**
     * Only TLDs that are JSF control libraries produce a taglib directive, one per line.
     */
    private String replaceTagLibrariesInTemplate_JSP(
            String template) {
        ComponentRepository.TLDInfo[] tlds = ComponentRepository.getDesignTimeTLDInfos();
        StringBuffer tldsSB = new StringBuffer();
        for (int i = 0; i < tlds.length; i++) {
            if (tlds[i].isTypeJSFControlLibary()) {
                tldsSB.append("<%@taglib prefix=\"" + tlds[i].getPrefix()
                        + "\" uri=\"" + tlds[i].getUri() + "\"%>\n");
            }
        }
        template = template.replace("@@taglibraries@@", tldsSB.toString());
        return template;
    }

    /**
     * A generated id ("g_" prefix or blank) is kept only if generated ids are kept, it is not
     * blank, it is not yet in gids and it is not a preview id. Otherwise it is replaced by the
     * next counter value. Ids typed in by the user are never replaced or checked for duplicates.
     * The t:page node is never given an id.
     */
    private void assignUniqueIds(
            FIXGRIDTreeItem node,
            boolean asPreview,
            Set<String> gids) {
        if (node instanceof ControlNode) {
            ControlNode cn = (ControlNode) node;
            String id = cn.getId();
            if (!cn.getTag().equals("t:page")) {
                if (id == null || id.trim().equals("") || id.startsWith("g_")) {
                    // id is not entered
                    if (!m_projectInfo.getKeepGeneratedIds())
                        id = null;
                    if (id != null && id.trim().length() == 0)
                        id = null;
                    if (id != null && gids.contains(id))
                        id = null;
                    // "g_ccpreview_" also starts with "g_", so preview ids reach this branch and
                    // are always regenerated. A preview pass therefore never leaves ids that a
                    // real write keeps.
                    if (id != null && id.startsWith("g_ccpreview_"))
                        id = null;

                    if (id == null) {
                        // The counter is incremented before use. If findInitialIdCounter returned
                        // 18, the first new id is g_19.
                        m_idCounter++;
                        if (!asPreview)
                            id = "g_" + m_idCounter;
                        else
                            id = "g_ccpreview_" + m_idCounter;
                        cn.setId(id, false);
                    }
                }
            }
            gids.add(id);
        }
        for (int i = 0; i < node.getChildNodes().size(); i++) {
            assignUniqueIds((FIXGRIDTreeItem) node.getChildNodes().get(i),
                    asPreview,
                    gids);
        }
    }

    private void removeSelectedControlNodes() {
        removeControlNodes(m_ctree.getSelectedItems());
    }

    /**
     * The guard reads the selection flags of the top nodes, not nodesToBeRemoved. A layout with no
     * top nodes at all also counts as "all selected" and is refused.
     */
    private void removeControlNodes(
            Set<ControlNode> nodesToBeRemoved) {
        // check if all top nodes (beneath root) are selected
        boolean allTopsSelected = true;
        for (FIXGRIDTreeItem top : m_ctree.getRootNode().getChildNodes()) {
            if (!top.getSelected()) {
                allTopsSelected = false;
                break;
            }
        }
        if (allTopsSelected) {
            Statusbar
                    .outputError("You cannot remove all top components of your layout. One component needs to remain as anchor.");
            return;
        }

        // contentChanged is called before the tree is mutated. The attribute list is cleared
        // afterwards because it may still show a removed node.
        contentChanged();
        for (ControlNode selectedNode : nodesToBeRemoved) {
            selectedNode.removeNode();
        }
        m_alist.getItems().clear();
        preview(true, true, "Nodes were removed: "
                + buildTextForNodes(nodesToBeRemoved), false);
        m_ctree.deselectCurrentSelection();
    }

    /**
     * Requires a selected node that has a parent. Each add callback closes the popup after the
     * node is inserted.
     */
    private void openSearchPopupForControlNode() {
        final EditorSearch es = new EditorSearch();
        String controlName = m_selectedNode.getTag();
        String parentControlName = ((ControlNode) m_selectedNode
                .getParentNode()).getTag();
        es.prepare(controlName,
                   parentControlName,
                   m_controlScenarioFilter,
                   new EditorSearch.IListener() {

                       public void reactOnAddBelowLast(
                               String controlName) {
                           processAddSubTag(m_selectedNode,
                                   controlName,
                                   false,
                                   null,
                                   null,
                                   true);
                           closePopup(es);
                       }

                       public void reactOnAddBelowFirst(
                               String controlName) {
                           processAddSubTag(m_selectedNode,
                                   controlName,
                                   true,
                                   null,
                                   null,
                                   true);
                           closePopup(es);
                       }

                       public void reactOnAddAsideInfront(
                               String controlName) {
                           processAddSideTag(m_selectedNode, controlName, true);
                           closePopup(es);
                       }

                       public void reactOnAddAsideBehind(
                               String controlName) {
                           processAddSideTag(m_selectedNode,
                                   controlName,
                                   false);
                           closePopup(es);
                       }

                   });
        ModalPopup mp = openModalPopup(es,
                                       "Find & add control",
                                       600,
                                       400,
                                       new ModalPopup.IModalPopupListener() {

                                           public void reactOnPopupClosedByUser() {
                                               closePopup(es);
                                           }

                                       });
        mp.setLeftTopReferenceRight();
    }

    /**
     * The clipboard is a "copypaste" element wrapping each node's XML. It is stored on the top
     * owner, which is where both paste methods read it from.
     */
    private boolean copyControlNode() {
        if (!checkIfSelectionBelowSameParentNode()) {
            Statusbar
                    .outputError("All nodes need to be located below one and the same parent component to perform this operation");
            return false;
        }
        List<ControlNode> copiedNodes = findSelectedTopNodes();
        try {
            StringWriter writer = new StringWriter();
            XMLWriter.writer_startElement(writer, null, "copypaste");
            XMLWriter.writer_closeStartElement(writer, null);
            for (ControlNode copiedNode : copiedNodes) {
                copiedNode.writeXML(writer, false, false);
            }
            XMLWriter.writer_endElement(writer, null, "copypaste");
            Tools t = (Tools) getOwningDispatcher().getTopOwner();
            t.setCopiedControlNodes(writer.toString());
            return true;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error writing copied nodes to XML", t);
            return false;
        }
    }

    private boolean copyControlNode(
            ControlNode... cns) {
        try {
            StringWriter writer = new StringWriter();
            XMLWriter.writer_startElement(writer, null, "copypaste");
            XMLWriter.writer_closeStartElement(writer, null);
            for (ControlNode cn : cns) {
                cn.writeXML(writer, false, false);
            }
            XMLWriter.writer_endElement(writer, null, "copypaste");
            Tools t = (Tools) getOwningDispatcher().getTopOwner();
            t.setCopiedControlNodes(writer.toString());
            return true;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error writing copied nodes to XML", t);
            return false;
        }
    }

    private boolean copyControlNodeXML(
            String xml) {
        try {
            StringWriter writer = new StringWriter();
            XMLWriter.writer_startElement(writer, null, "copypaste");
            XMLWriter.writer_closeStartElement(writer, null);
            XMLWriter.writer_writeFormattedText(writer, null, xml);
            XMLWriter.writer_endElement(writer, null, "copypaste");
            Tools t = (Tools) getOwningDispatcher().getTopOwner();
            t.setCopiedControlNodes(writer.toString());
            return true;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error writing copied nodes to XML", t);
            return false;
        }
    }

    /**
     * Each pasted node gets the pixel position as its x and y attributes. It is placed with both
     * modifiers false, so a tag allowed both beside and below goes below the target as its last
     * child.
     */
    private boolean pasteControlNodeAbs(
            ControlNode cn,
            int pixelPosX,
            int pixelPosY,
            boolean initializeControls) {
        Tools t = (Tools) getOwningDispatcher().getTopOwner();
        String xml = t.getCopiedControlNodes();
        if (xml == null) {
            Statusbar.outputError("No information for paste-operation available.");
            return false;
        }
        CLog.L.log(CLog.LL_INF, "Drop information:\r\n" + xml);
        try {
            JspParser parser = new JspParser();
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource(new StringReader(xml));
            // The parsed top-level nodes become children of this dummy node. They are read back
            // from it as the paste set and are then moved into the layout by placeControl.
            ControlNode topOfStack = new ControlNode(null);
            topOfStack.setTag("dummycopypaste");
            parser.m_nodeStack.push(topOfStack);
            saxParser.parse(is, parser);
            ControlNode[] cns = new ControlNode[topOfStack.getChildNodes()
                    .size()];
            topOfStack.getChildNodes().toArray(cns);
            if (initializeControls) {
                for (ControlNode cnn : cns)
                    initializeControlNode(cnn);
            }
            for (ControlNode cnn : cns) {
                cnn.setAttribute("x", "" + pixelPosX);
                cnn.setAttribute("y", "" + pixelPosY);
            }
            boolean success = placeControl(cn, cns, false, false);
            // The thrown Error is caught below, like parse errors: it is logged and false is
            // returned. Nodes already initialised or positioned are then discarded.
            if (!success)
                throw new Error("Problems when placing control");
            m_ctree.deselectCurrentSelection();
            for (ControlNode child : cns) {
                m_ctree.selectAndFocusItem(child);
            }
            preview(true, true, "Pasting of nodes: " + buildTextForNodes(Arrays.asList(cns)), false);
            return true;
        } catch (Throwable thr) {
            CLog.L.log(CLog.LL_ERR, "Error when pasting", thr);
        }
        return false;
    }

    private String buildTextForNodes(
            Iterable<ControlNode> cns) {
        StringBuffer sb = new StringBuffer();
        for (ControlNode cn : cns) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(cn.getTag());
        }
        return sb.toString();
    }

    private boolean pasteControlNode(
            ControlNode cn,
            int percX,
            int percY,
            boolean initializeControls) {
        Tools t = (Tools) getOwningDispatcher().getTopOwner();
        String xml = t.getCopiedControlNodes();
        if (xml == null) {
            Statusbar.outputError("No information for paste-operation available.");
            return false;
        }
        CLog.L.log(CLog.LL_INF, "Drop information:\r\n" + xml);
        try {
            JspParser parser = new JspParser();
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource(new StringReader(xml));
            ControlNode topOfStack = new ControlNode(null);
            topOfStack.setTag("dummycopypaste");
            parser.m_nodeStack.push(topOfStack);
            saxParser.parse(is, parser);
            ControlNode[] cns = new ControlNode[topOfStack.getChildNodes()
                    .size()];
            topOfStack.getChildNodes().toArray(cns);
            if (initializeControls) {
                for (ControlNode cnn : cns)
                    initializeControlNode(cnn);
            }
            // The drop position inside the target picks the placement. In the left half (percX <
            // 50), a tag allowed both beside and below goes beside. In the upper half (percY <
            // 50), the nodes go in front of the target or first among its children. For example,
            // percX 30 and percY 70 places them as siblings behind the target.
            boolean success = placeControl(cn, cns, percX < 50, percY < 50);
            if (!success)
                throw new Error("Problems when placing control");
            m_ctree.deselectCurrentSelection();
            for (ControlNode child : cns) {
                m_ctree.selectAndFocusItem(child);
            }
            preview(true, true, "Pasting of nodes:" + buildTextForNodes(Arrays.asList(cns)), false);
            return true;
        } catch (Throwable thr) {
            CLog.L.log(CLog.LL_ERR, "Error when pasting", thr);
        }
        return false;
    }

    /**
     * Each selected node is compared with the first one by its nearest unselected ancestor, using
     * identity. Selecting a parent together with its child passes because both share that
     * ancestor. An empty selection returns true.
     */
    private boolean checkIfSelectionBelowSameParentNode() {
        Set<ControlNode> selectedNodes = m_ctree.getSelectedItems();
        ControlNode firstUnselectedParentTop = null;
        for (ControlNode selectedNode : selectedNodes) {
            if (firstUnselectedParentTop == null) {
                firstUnselectedParentTop = findFirstUnselectedParent(selectedNode);
                continue;
            }
            ControlNode firstUnselectedParent = findFirstUnselectedParent(selectedNode);
            if (firstUnselectedParent != firstUnselectedParentTop)
                return false;
        }
        return true;
    }

    private boolean checkIfDropIntoOwnSelection(
            ControlNode node) {
        Set<ControlNode> selectedNodes = m_ctree.getSelectedItems();
        for (ControlNode selectedNode : selectedNodes) {
            if (node.checkIfNodeHasAsParent(selectedNode))
                return true;
        }
        return false;
    }

    /**
     * Only the selected children of the nearest unselected ancestor of the current node are
     * returned, so selected descendants are not copied separately. The list is empty when nothing
     * is selected.
     */
    private List<ControlNode> findSelectedTopNodes() {
        List<ControlNode> result = new ArrayList<ControlNode>();
        if (getSelectedNode() == null)
            return result;
        ControlNode parent = findFirstUnselectedParent(getSelectedNode());
        List<FIXGRIDTreeItem> children = parent.getChildNodes();
        for (FIXGRIDTreeItem child : children) {
            if (child.getSelected())
                result.add((ControlNode) child);
        }
        return result;
    }

    /**
     * Returns null for a null node, or when every ancestor is selected.
     */
    private ControlNode findFirstUnselectedParent(
            ControlNode cn) {
        if (cn == null)
            return null;
        ControlNode result = (ControlNode) cn.getParentNode();
        while (result != null) {
            if (!result.getSelected()) {
                return result;
            }
            result = (ControlNode) result.getParentNode();
        }
        return null;
    }

    public ControlNode addSubTagFromOutsideEditor(
            ControlNode node,
            String subTag,
            boolean asFirst) {
        // Children added from outside start at 0,0 inside a paint area and do not trigger a
        // preview.
        return processAddSubTag(node, subTag, asFirst, "0", "0", false);
    }

    /**
     * The new node is appended as last child and moved first only when asFirst is set. x and y
     * apply only below t:paintarea, together with a default size of 50 by 20.
     */
    private ControlNode processAddSubTag(
            ControlNode node,
            String subTag,
            boolean asFirst,
            String x,
            String y,
            boolean withPreview) {
        contentChanged();
        ControlNode subNode = new ControlNode(node, subTag,
                1);
        initializeControlNode(subNode);
        if (asFirst)
            node.moveSubNodeToFirst(subNode);
        node.setStatus(0);
        m_ctree.deselectCurrentSelection();
        m_ctree.selectAndFocusItem(subNode);
        if (node.getTag().equals("t:paintarea") && x != null && y != null) {
            for (AttributeValue av : subNode.m_attributes) {
                if (av.getAttribute().equals("x"))
                    av.setValue(x);
                else if (av.getAttribute().equals("y"))
                    av.setValue(y);
                else if (av.getAttribute().equals("height"))
                    av.setValue("20");
                else if (av.getAttribute().equals("width"))
                    av.setValue("50");
            }
        }
        if (withPreview) {
            preview(true, true, "Added component: " + subTag, false);
        }
        return subNode;
    }

    /**
     * The node must have a parent; for a top component that parent is the root t:page node.
     */
    private ControlNode processAddSideTag(
            ControlNode node,
            String subTag,
            boolean inFront) {
        contentChanged();
        ControlNode sideNode = new ControlNode(node.getParentNode(), subTag,
                1);
        initializeControlNode(sideNode);
        if (inFront)
            node.getParentNode().moveSubNodeInFront(sideNode, node);
        else
            node.getParentNode().moveSubNodeBehind(sideNode, node);
        m_ctree.deselectCurrentSelection();
        m_ctree.selectAndFocusItem(sideNode);
        preview(true, true, "Added component: " + subTag, false);
        return sideNode;
    }

    /**
     * A node with children is exchanged only if both the old and the new tag are row owners. The
     * new node is inserted in front of the old one and its default children are dropped. Only
     * attributes the new component also has are copied. The old children and status are then moved
     * over before the old node is removed.
     */
    private void processExchange(
            ControlNode node,
            String newTag) {
        if (node.getChildNodes().size() != 0) {
            if (!checkIfComponentIsRowOwner(node.getTag())
                    || !checkIfComponentIsRowOwner(newTag)) {
                Statusbar.outputError("Exchange of component type is not possible.");
                return;
            }
        }
        contentChanged();
        ControlNode newNode = processAddSideTag(node, newTag, true);
        newNode.removeAllChildNodes();
        for (AttributeValue av : node.m_attributes) {
            AttributeValue newTagAV = newNode.getAttributeValue(av
                    .getAttribute());
            if (newTagAV != null) {
                newTagAV.setValue(av.getValue());
            }
        }
        for (Object child : node.getChildNodes()) {
            ControlNode childNode = (ControlNode) child;
            newNode.addSubNode(childNode, false);
        }
        if (newNode.getChildNodes().size() > 0)
            newNode.setStatus(node.getStatusInt());
        node.removeNode();
        m_ctree.deselectCurrentSelection();
        m_ctree.selectAndFocusItem(newNode);
        preview(true, true, "Exchanged component: " + node.getTag() + " to "
                + newTag, false);
    }

    private void placeControl(
            ControlNode target,
            ControlNode[] sources) {
        placeControl(target, sources, true, true);
    }

    /**
     * The first source's tag decides the placement for all sources. targetAsides are the tags the
     * target's parent accepts and targetBelows those the target accepts. If both accept it,
     * modifierSameLevel picks sibling placement. If neither does, nothing moves and false is
     * returned.
     */
    private boolean placeControl(
            ControlNode target,
            ControlNode[] sources,
            boolean modifierSameLevel,
            boolean modifierInFront) {
        if (sources.length == 0)
            return false;
        ComponentRepository.ComponentInfo targetCI = target.m_componentInfo;
        ComponentRepository.ComponentInfo sourceCI = sources[0].m_componentInfo;

        boolean addInFront = false;
        List<String> targetBelows = ControlArrangement.getBelows(target
                .getTag());
        List<String> targetAsides = ControlArrangement
                .getBelows(((ControlNode) target.getParentNode()).getTag());

        if (targetAsides.contains(sources[0].getTag())
                && targetBelows.contains(sources[0].getTag())) {
            addInFront = modifierSameLevel;
        } else if (targetAsides.contains(sources[0].getTag())) {
            addInFront = true;
        } else if (targetBelows.contains(sources[0].getTag())) {
            addInFront = false;
        } else {
            return false;
        }

        if (addInFront) {
            if (modifierInFront) {
                // Iterating forwards while each source goes directly in front of the target also
                // keeps the order: A,B,C,T.
                for (int i = 0; i < sources.length; i++) {
                    ControlNode source = sources[i];
                    source.removeNode();
                    target.getParentNode().addSubNode(source, true);
                    target.getParentNode().moveSubNodeInFront(source, target);
                }
            } else {
                // Iterating backwards while each source goes directly behind the target keeps the
                // sources' order. For A,B,C the steps give T,C, then T,B,C, then T,A,B,C.
                for (int i = sources.length - 1; i >= 0; i--) {
                    ControlNode source = sources[i];
                    source.removeNode();
                    target.getParentNode().addSubNode(source, true);
                    target.getParentNode().moveSubNodeBehind(source, target);
                }
            }
        } else {
            if (modifierInFront) {
                // Going backwards here matters when addSubNode(source, true) puts every source at
                // the same spot; the group then ends up in its original order.
                for (int i = sources.length - 1; i >= 0; i--) {
                    ControlNode source = sources[i];
                    source.removeNode();
                    target.addSubNode(source, true);
                    target.setStatus(0);
                }
            } else {
                for (int i = 0; i < sources.length; i++) {
                    ControlNode source = sources[i];
                    source.removeNode();
                    target.addSubNode(source, false);
                    target.setStatus(0);
                }
            }
        }
        return true;
    }

}
