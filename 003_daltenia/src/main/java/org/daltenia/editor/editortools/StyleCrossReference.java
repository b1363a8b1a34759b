/*
 * Shows the cross references of a root reference as a tree in a grid, loaded lazily through an
 * IListener. prepare clears the tree, adds a top node for the root reference and toggles it. Each
 * TreeNode queries the listener for references of its own CrossReference at most once, sorts them
 * and creates one child node per result. Toggling a node also reads its children's children one
 * level ahead, so a child without references already has status 2 before it is opened. In the
 * layout editor preview, the constructor prepares the tree with fixed sample data.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CRObjectType;
import org.daltenia.editor.editortools.logic.CRRelationType;
import org.daltenia.editor.editortools.logic.CrossReference;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

/**
 * Bean for dialog showing the cross references of styles
 */
@CCGenClass(expressionBase = "#{t.StyleCrossReference}")
public class StyleCrossReference

        extends PageBeanComponent

        implements Serializable

{

    /**
     * Shared by every TreeNode for loading children; set by prepare.
     */
    private IListener m_listener;

    /**
     * Application beans have to implement this method
     */
    public String getRootExpressionUsedInPage() {
        return "#{t.StyleCrossReference}";
    }

    /**
     * The standard IListener interface
     */
    public interface IListener extends Serializable {
        List<CrossReference> findCrossReferences(CrossReference crossReference);
    }

    /**
     * One tree node in the list of all cross refs (tree structure)
     * 
     */
    public class TreeNode extends FIXGRIDTreeItem implements Serializable {
        /**
         * The reference this node displays; it is also the argument for the listener lookup of its
         * children.
         */
        CrossReference i_cr;
        boolean i_childNodesRead = false;

        /**
         * The node image comes from the object type and the node text from the object id.
         */
        public TreeNode(FIXGRIDTreeItem parentNode, CrossReference cr) {
            super(parentNode);
            i_cr = cr;
            setImage(cr.getObjectType().getImageName());
            setText(cr.getObjectId());
        }

        public void onRowSelect() {
        }

        public void onRowExecute() {
        }

        public void onToggle() {
            readChildNodes(true);
        }

        private void readChildNodes(boolean withNextLevel) {
            // The flag is set before the lookup, so a node queries the listener only once, even if
            // that lookup throws.
            if (!i_childNodesRead) {
                i_childNodesRead = true;
                List<CrossReference> crs = m_listener.findCrossReferences(i_cr);
                // A non-empty result is sorted by CrossReference's natural ordering and each entry
                // becomes a child with status 1; an empty result sets this node to status 2.
                if (crs.size() > 0) {
                    Collections.sort(crs);
                    for (CrossReference cr : crs) {
                        TreeNode child = new TreeNode(this, cr);
                        child.setStatus(1);
                    }
                } else {
                    setStatus(2);
                }
            }
            // The recursive call passes false, so lookahead stops one level down: toggling the top
            // node reads the top node's children and their children, but nothing deeper.
            if (withNextLevel) {
                for (Object childNode : getChildNodes()) {
                    TreeNode node = (TreeNode) childNode;
                    node.readChildNodes(false);
                }
            }
        }

        public String getDetail() {
            return i_cr.getDetail();
        }

        public String getUsage() {
            return i_cr.getRelationType().getText();
        }
    }

    FIXGRIDTreeBinding<TreeNode> m_tree = new FIXGRIDTreeBinding();
    CrossReference m_rootReference;
    
    public StyleCrossReference() {
        // Preview sample: a root variable used by one variable and one class.
        if (HttpSessionAccess.checkIfDialogSessionInLayoutEditorPreview()) {
            CrossReference cr = new CrossReference(CRRelationType.ROOT, CRObjectType.VARIABLE, "@test@");
            prepare(cr, new IListener() {
                @Override
                public List<CrossReference> findCrossReferences(CrossReference cr) {
                    List<CrossReference> result = new ArrayList<CrossReference>();
                    result.add(new CrossReference(CRRelationType.ISUSEDBY, CRObjectType.VARIABLE, "@harry@"));
                    result.add(new CrossReference(CRRelationType.ISUSEDBY, CRObjectType.CLASS, "riscclass"));
                    return result;
                }});
        }
    }

    /**
     * Preparations after call of dialog
     */
    public void prepare(
            CrossReference rootReference,
            IListener listener)
    {
        m_rootReference = rootReference;
        m_listener = listener;
        // Removes earlier results, so calling prepare again does not stack trees.
        m_tree.getRootNode().removeAllChildNodes(true);
        TreeNode top = new TreeNode(m_tree.getRootNode(), m_rootReference);
        // Status 1 is set before toggleNode, the same status readChildNodes gives newly created
        // children.
        top.setStatus(1);
        top.toggleNode();
    }

    public FIXGRIDTreeBinding<TreeNode> getTree() {
        return m_tree;
    }

}
