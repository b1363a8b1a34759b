// Stand-in for the UI framework's grid tree binding: keeps the root node, shows the nodes below open nodes as rows, keeps the selection.
package org.daltenia.jsfserver.elements.impl;

import java.util.ArrayList;
import java.util.List;

public class FIXGRIDTreeBinding<T extends FIXGRIDTreeItem> extends FIXGRIDBinding<T>
{
    FIXGRIDTreeItem m_rootNode;

    public FIXGRIDTreeBinding()
    {
        this(new FIXGRIDTreeItem(null));
    }

    /**
     * Whether rows may be reordered by dragging is the browser's matter.
     */
    public FIXGRIDTreeBinding(boolean changeIndexIsSupported)
    {
        this();
    }

    public FIXGRIDTreeBinding(FIXGRIDTreeItem rootNode)
    {
        m_rootNode = rootNode;
    }

    public FIXGRIDTreeBinding(FIXGRIDTreeItem rootNode, boolean changeIndexIsSupported)
    {
        this(rootNode);
    }

    /**
     * The invisible root: its children are the top rows.
     */
    public FIXGRIDTreeItem getRootNode()
    {
        return m_rootNode;
    }

    public void setRootNode(FIXGRIDTreeItem rootNode)
    {
        m_rootNode = rootNode;
    }

    /**
     * The rows shown: the top nodes and, below each open node, its children.
     */
    public List<T> getRows()
    {
        List<T> result = new ArrayList<T>();
        addNodes(m_rootNode, result, true);
        return result;
    }

    @Override
    List<T> collectItems()
    {
        List<T> result = new ArrayList<T>();
        addNodes(m_rootNode, result, false);
        return result;
    }

    @SuppressWarnings("unchecked")
    private void addNodes(FIXGRIDTreeItem parent, List<T> result, boolean onlyOpened)
    {
        for (FIXGRIDTreeItem child : parent.getChildNodes())
        {
            result.add((T) child);
            if (!onlyOpened || child.getStatusInt() == 0)
                addNodes(child, result, onlyOpened);
        }
    }

    /**
     * Opens all parents of the item.
     */
    @Override
    public void ensureItemToBeDisplayed(FIXGRIDItem item)
    {
        FIXGRIDTreeItem parent = ((FIXGRIDTreeItem) item).getParentNode();
        while (parent != null && parent != m_rootNode)
        {
            if (parent.getStatusInt() == 1)
                parent.setStatus(0);
            parent = parent.getParentNode();
        }
    }

    /**
     * The texts of the nodes from the top row down to the item.
     */
    public List<String> getNodeTextsFromTop(FIXGRIDTreeItem item)
    {
        List<String> result = new ArrayList<String>();
        for (FIXGRIDTreeItem node = item; node != null && node != m_rootNode; node = node.getParentNode())
            result.add(0, node.getText());
        return result;
    }

    /**
     * Follows the texts from the top rows downwards; null if a text is not found.
     */
    @SuppressWarnings("unchecked")
    public T getItemByText(List<String> texts)
    {
        FIXGRIDTreeItem node = m_rootNode;
        for (String text : texts)
        {
            FIXGRIDTreeItem found = null;
            for (FIXGRIDTreeItem child : node.getChildNodes())
            {
                if (text == null ? child.getText() == null : text.equals(child.getText()))
                {
                    found = child;
                    break;
                }
            }
            if (found == null)
                return null;
            node = found;
        }
        return node == m_rootNode ? null : (T) node;
    }
}
