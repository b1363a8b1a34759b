/*
 * Tree node pairing a page bean with an ordered list of child nodes and flags for collapsed and
 * selected. Callers build the hierarchy with addChildNode and removeChildNode, and clearSelection
 * resets the selected flag across a whole subtree.
 */
package org.daltenia.ccaddons.pbc.util;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.jsfserver.pagebean.IPageBean;

/** Represents one node in the graphical tree. The node provides the hierarchy 
 * and the page bean for the node content
 * 
 */
public class GraphicalTreeNode {

    IPageBean m_pageBean;
    
    List<GraphicalTreeNode> m_children = new ArrayList<GraphicalTreeNode>();
    
    boolean m_collapsed = false;
    
    boolean m_selected = false;
    
    /**
     * Nodes created with this constructor start expanded, because m_collapsed stays false.
     */
    public GraphicalTreeNode(IPageBean pageBean) {
        m_pageBean = pageBean;
    }
    
    public GraphicalTreeNode(IPageBean pageBean, boolean collapsed) {
        m_pageBean = pageBean;
        m_collapsed = collapsed;
    }

    public List<GraphicalTreeNode> getChildren() {
        return m_children;
    }

    public void addChildNode(GraphicalTreeNode child) {
        m_children.add(child);
    }
    
    /**
     * List.remove drops only the first occurrence, and it matches by identity because this class
     * does not override equals.
     */
    public void removeChildNode(GraphicalTreeNode child) {
        m_children.remove(child);
    }
    
    public boolean getCollapsed() {
        return m_collapsed;
    }
    
    public void setCollapsed(boolean collapsed) {
        m_collapsed = collapsed;
    }
    
    public boolean getSelected() {
        return m_selected;
    }
    
    public void setSelected(boolean selected) {
        m_selected = selected;
    }
    
    public IPageBean getPageBean() {
        return m_pageBean;
    }
    
    /**
     * Clears this node, then recurses depth-first into every child, so the recursion depth equals
     * the depth of the subtree.
     */
    public void clearSelection() {
        setSelected(false);
        for (GraphicalTreeNode child : m_children)
            child.clearSelection();
    }
}
