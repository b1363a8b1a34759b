// Stand-in for the UI framework's tree row: a node with parent, children, text, image and status ("0" open, "1" closed, "2" leaf).
package org.daltenia.jsfserver.elements.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.faces.event.ActionEvent;

public class FIXGRIDTreeItem extends FIXGRIDItem implements Comparable
{
    private static final int STATUS_OPENED = 0;
    private static final int STATUS_CLOSED = 1;
    private static final int STATUS_ENDNODE = 2;

    FIXGRIDTreeItem m_parentNode;

    List<FIXGRIDTreeItem> m_childNodes = new ArrayList<FIXGRIDTreeItem>();

    int m_status = STATUS_ENDNODE;

    String m_text;

    String m_image;

    /**
     * The node becomes the last child of the parent; a null parent makes a root node.
     */
    public FIXGRIDTreeItem(FIXGRIDTreeItem parentNode)
    {
        this(parentNode, false);
    }

    public FIXGRIDTreeItem(FIXGRIDTreeItem parentNode, boolean asFirst)
    {
        if (parentNode != null)
            parentNode.addSubNode(this, asFirst);
    }

    public FIXGRIDTreeItem getParentNode()
    {
        return m_parentNode;
    }

    /**
     * True if the node is this node's parent or a parent further up.
     */
    public boolean checkIfNodeHasAsParent(FIXGRIDTreeItem node)
    {
        for (FIXGRIDTreeItem parent = m_parentNode; parent != null; parent = parent.m_parentNode)
        {
            if (parent == node)
                return true;
        }
        return false;
    }

    /**
     * The live list: changes to it change the tree.
     */
    public List<FIXGRIDTreeItem> getChildNodes()
    {
        return m_childNodes;
    }

    /**
     * The root node has level -1, its children level 0.
     */
    public int getLevelInt()
    {
        if (m_parentNode == null)
            return -1;
        return m_parentNode.getLevelInt() + 1;
    }

    public int getStatusInt()
    {
        return m_status;
    }

    public String getStatus()
    {
        return "" + getStatusInt();
    }

    public void setStatus(int status)
    {
        m_status = status;
    }

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    public String getImage()
    {
        return m_image;
    }

    public void setImage(String image)
    {
        m_image = image;
    }

    /**
     * Opens a closed node and closes an open one, then calls onToggle; a leaf stays as it is.
     */
    public void toggleNode()
    {
        if (getStatusInt() == STATUS_CLOSED)
            setStatus(STATUS_OPENED);
        else if (getStatusInt() == STATUS_OPENED)
            setStatus(STATUS_CLOSED);
        else
            return;
        onToggle();
    }

    /**
     * Closes this node and all nodes below it; leaves stay leaves.
     */
    public void collapseNodeAndSubNodes()
    {
        if (getStatusInt() == STATUS_OPENED)
            setStatus(STATUS_CLOSED);
        for (FIXGRIDTreeItem child : m_childNodes)
            child.collapseNodeAndSubNodes();
    }

    /**
     * Called when the node is opened or closed.
     */
    public void onToggle()
    {
    }

    /**
     * Called with the tree's popup menu, drag and drop events on this node.
     */
    public void processTREENDOEAction(ActionEvent event)
    {
    }

    public void addSubNode(FIXGRIDTreeItem node, boolean asFirst)
    {
        if (node.m_parentNode != null)
            node.removeNode();
        node.m_parentNode = this;
        if (asFirst)
            m_childNodes.add(0, node);
        else
            m_childNodes.add(node);
    }

    /**
     * The removed node keeps its parent reference: the project reads the node's path after the removal.
     */
    public void removeNode()
    {
        if (m_parentNode != null)
            m_parentNode.m_childNodes.remove(this);
    }

    public void removeAllChildNodes()
    {
        for (FIXGRIDTreeItem child : new ArrayList<FIXGRIDTreeItem>(m_childNodes))
            child.removeNode();
    }

    /**
     * Removes the children whatever the flag says.
     */
    public void removeAllChildNodes(boolean flag)
    {
        removeAllChildNodes();
    }

    public void moveSubNodeToFirst(FIXGRIDTreeItem subNode)
    {
        m_childNodes.remove(subNode);
        m_childNodes.add(0, subNode);
    }

    /**
     * Places subNode directly before target; both are children of this node.
     */
    public void moveSubNodeInFront(FIXGRIDTreeItem subNode, FIXGRIDTreeItem target)
    {
        m_childNodes.remove(subNode);
        m_childNodes.add(m_childNodes.indexOf(target), subNode);
    }

    public void moveSubNodeBehind(FIXGRIDTreeItem subNode, FIXGRIDTreeItem target)
    {
        m_childNodes.remove(subNode);
        m_childNodes.add(m_childNodes.indexOf(target) + 1, subNode);
    }

    /**
     * Each of the given children moves one place up, unless the place above is the top or is held
     * by another of them that could not move.
     */
    public void moveSubNodesOneUp(Collection<? extends FIXGRIDTreeItem> subNodes)
    {
        for (int i = 1; i < m_childNodes.size(); i++)
        {
            FIXGRIDTreeItem node = m_childNodes.get(i);
            FIXGRIDTreeItem above = m_childNodes.get(i - 1);
            if (subNodes.contains(node) && !subNodes.contains(above))
            {
                m_childNodes.set(i - 1, node);
                m_childNodes.set(i, above);
            }
        }
    }

    public void moveSubNodesOneDown(Collection<? extends FIXGRIDTreeItem> subNodes)
    {
        for (int i = m_childNodes.size() - 2; i >= 0; i--)
        {
            FIXGRIDTreeItem node = m_childNodes.get(i);
            FIXGRIDTreeItem below = m_childNodes.get(i + 1);
            if (subNodes.contains(node) && !subNodes.contains(below))
            {
                m_childNodes.set(i + 1, node);
                m_childNodes.set(i, below);
            }
        }
    }

    /**
     * Nodes sort by their text.
     */
    @Override
    public int compareTo(Object o)
    {
        String text = getText() == null ? "" : getText();
        String otherText = ((FIXGRIDTreeItem) o).getText() == null ? "" : ((FIXGRIDTreeItem) o).getText();
        return text.compareTo(otherText);
    }
}
