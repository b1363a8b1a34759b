/*
 * Loads a function tree from an XML file with JAXB, shows it as grid tree nodes and edits it in
 * memory until it is saved. Each TreeNode wraps one WorkplaceFunctionTreeInfoNode, and text and
 * page bean edits go straight into that info object. Adding or removing a node changes the info
 * lists and then rebuilds all TreeNodes through renderTree. The selected node, set by row
 * selection, is the target of the node actions and is cleared on each rebuild. Saving writes the
 * whole root info back into the same file.
 */
package org.daltenia.ccaddons.pbc;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.IResolvePageBeanIds;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkplaceFunctionTreeInfoNode;

/**
 * Edits a workplace function tree file: the tree of function nodes is shown, nodes are added,
 * renamed, given the page bean they start and removed, and the tree is saved back into its file (XML of
 * WorkplaceFunctionTreeInfoNode, written with JAXB like the editor creates it). The file as a
 * whole can be removed.
 */
@CCGenClass(expressionBase = "#{d.CCWorkplaceFileTreeEditor}")
public class CCWorkplaceFileTreeEditor
    extends PageBeanComponent
    implements Serializable
{
    /**
     * A listener that does nothing; callers override only the reactions they need. A null resolver
     * means no page bean ids are offered.
     */
    public static class DefaultListener
        implements Serializable
    {
        public void reactOnSaved()
        {
        }

        public void reactOnRemoved()
        {
        }

        public IResolvePageBeanIds getResolverPageBeanIds()
        {
            return null;
        }
    }

    public class TreeNode
        extends FIXGRIDTreeItem
        implements Serializable
    {
        WorkplaceFunctionTreeInfoNode i_info;

        /**
         * Builds the TreeNode for info and then one for each of its sub nodes, recursively, with
         * this node as parent, so a single call mirrors a whole info subtree. The status depends
         * only on whether info has sub nodes.
         */
        TreeNode(FIXGRIDTreeItem parentNode, WorkplaceFunctionTreeInfoNode info)
        {
            super(parentNode);
            i_info = info;
            setText(info.getText());
            setStatus(info.getSubNodes().size() == 0 ? 2 : 0);
            for (WorkplaceFunctionTreeInfoNode sub : info.getSubNodes())
            {
                new TreeNode(this, sub);
            }
        }

        @Override
        public void onRowSelect()
        {
            m_selectedNode = this;
        }
    }

    private DefaultListener m_listener;

    IWorkpageDispatcher m_workpageDispatcher;

    String m_fileName;

    /**
     * Root of the model. It has no TreeNode of its own; its sub nodes are the top-level rows.
     */
    WorkplaceFunctionTreeInfoNode m_rootInfo;

    FIXGRIDTreeBinding<TreeNode> m_tree = new FIXGRIDTreeBinding<TreeNode>();

    TreeNode m_selectedNode;

    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCWorkplaceFileTreeEditor}";
    }

    public void setWorkpageDispatcher(IWorkpageDispatcher workpageDispatcher)
    {
        m_workpageDispatcher = workpageDispatcher;
    }

    public void prepare(String fileName, DefaultListener listener)
    {
        m_fileName = fileName;
        m_listener = listener;
        try
        {
            // Any failure, from reading to unmarshalling, is rethrown as an Error naming the file,
            // and renderTree is then not reached.
            String xml = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
            JAXBContext context = JAXBContext.newInstance(WorkplaceFunctionTreeInfoNode.class);
            m_rootInfo = (WorkplaceFunctionTreeInfoNode) context.createUnmarshaller().unmarshal(new StringReader(xml));
        }
        catch (Throwable t)
        {
            throw new Error("Problem reading function tree: " + fileName, t);
        }
        renderTree();
    }

    public FIXGRIDTreeBinding<TreeNode> getTree()
    {
        return m_tree;
    }

    public String getFileName()
    {
        return m_fileName;
    }

    /**
     * Text of the selected node, null without selection.
     */
    public String getNodeText()
    {
        return m_selectedNode == null ? null : m_selectedNode.i_info.getText();
    }

    public void setNodeText(String text)
    {
        if (m_selectedNode != null)
        {
            // Both the model and the displayed text are updated, so no rebuild is needed and the
            // selection survives.
            m_selectedNode.i_info.setText(text);
            m_selectedNode.setText(text);
        }
    }

    /**
     * Page bean that the selected node starts, null without selection.
     */
    public String getNodePageBeanName()
    {
        return m_selectedNode == null ? null : m_selectedNode.i_info.getPageBeanName();
    }

    public void setNodePageBeanName(String value)
    {
        if (m_selectedNode != null)
        {
            // Only the model changes, because the row text shows the node text and not the page
            // bean name.
            m_selectedNode.i_info.setPageBeanName(value);
        }
    }

    /**
     * The page bean ids offered for the selected node: those of the listener's resolver, none
     * without one.
     */
    public ValidValuesBinding getPageBeanNameVvb()
    {
        IResolvePageBeanIds resolver = m_listener == null ? null : m_listener.getResolverPageBeanIds();
        return resolver == null ? new ValidValuesBinding() : resolver.resolvePageBeanIds();
    }

    /**
     * Adds a node below the selected one, or on top level without selection.
     */
    public void onNewNodeAction(ActionEvent event)
    {
        WorkplaceFunctionTreeInfoNode info = new WorkplaceFunctionTreeInfoNode();
        info.setText("New item");
        // findSubNodes with null picks the root's list, so without a selection the new node is a
        // top-level one. The rebuild clears the selection, so the new node is not selected
        // afterwards.
        findSubNodes(m_selectedNode).add(info);
        renderTree();
    }

    public void onRemoveNodeAction(ActionEvent event)
    {
        if (m_selectedNode == null)
        {
            return;
        }
        // A top-level node's parent is the tree's root item, not a TreeNode, so it maps to null
        // and therefore to the root info's list.
        Object parent = m_selectedNode.getParentNode();
        findSubNodes(parent instanceof TreeNode ? (TreeNode) parent : null).remove(m_selectedNode.i_info);
        renderTree();
    }

    public void onSaveAction(ActionEvent event)
    {
        try
        {
            // The output is formatted and declared as UTF-8, and the bytes are also written as
            // UTF-8, so the declared and actual encodings match. The listener hears of the save
            // only when writing worked, because any failure throws first.
            Marshaller m = JAXBContext.newInstance(WorkplaceFunctionTreeInfoNode.class).createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            m.marshal(m_rootInfo, writer);
            Files.write(new File(m_fileName).toPath(), writer.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (Throwable t)
        {
            throw new Error("Problem writing function tree: " + m_fileName, t);
        }
        if (m_listener != null)
        {
            m_listener.reactOnSaved();
        }
    }

    /**
     * Asks, then deletes the function tree file.
     */
    public void onRemoveAction(ActionEvent event)
    {
        YESNOPopup.createInstance("Remove function tree", "Do you really want to remove the function tree " + m_fileName + "?", new YESNOPopup.IYesNoListener()
        {
            public void reactOnYes()
            {
                try
                {
                    // deleteIfExists does not fail when the file is already gone. The loaded tree
                    // stays in memory, and the listener decides what follows.
                    Files.deleteIfExists(new File(m_fileName).toPath());
                }
                catch (IOException e)
                {
                    throw new Error("Problem removing function tree: " + m_fileName, e);
                }
                if (m_listener != null)
                {
                    m_listener.reactOnRemoved();
                }
            }

            public void reactOnNo()
            {
            }
        });
    }

    private List<WorkplaceFunctionTreeInfoNode> findSubNodes(TreeNode node)
    {
        return node == null ? m_rootInfo.getSubNodes() : node.i_info.getSubNodes();
    }

    private void renderTree()
    {
        // The old TreeNodes are discarded, so a kept selection would point to a node that is no
        // longer shown; clearing it first keeps node actions off stale rows.
        m_selectedNode = null;
        m_tree.getRootNode().removeAllChildNodes();
        for (WorkplaceFunctionTreeInfoNode info : m_rootInfo.getSubNodes())
        {
            new TreeNode(m_tree.getRootNode(), info);
        }
    }
}
