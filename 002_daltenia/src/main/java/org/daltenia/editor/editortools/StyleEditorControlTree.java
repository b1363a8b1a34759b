/*
 * Shows the control/variant pairs of a style as a two-level tree, with one top node per control
 * and its variants as children. refresh rebuilds the whole tree from StyleLogic, and prepare
 * stores style and listener and then calls it. Selecting a variant node and the popup menu's
 * create command are passed to the listener. The remove command deletes the variant here and
 * rebuilds the tree. The two position methods move the selection to a control or a variant after a
 * rebuild.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.ControlVariant;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.elements.events.BaseActionEventPopupMenuItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass (expressionBase="#{d.StyleEditorControlTree}")
public class StyleEditorControlTree 
     extends PageBeanComponent 
    implements Serializable
{
    public interface IListener
    {
        public void reactOnSelection (String control, String variant);
        public void reactOnCreate (String control);
    }
       
    private IListener m_listener;

    // Tree item that holds its pair; control nodes hold null, which is how every method below
    // tells the two levels apart.
    public class TreeNode
        extends FIXGRIDTreeItem
        implements Serializable
    {
        ControlVariant i_cv;
        
        public TreeNode (FIXGRIDTreeItem parentNode, ControlVariant cv)
        {
            super (parentNode);
            i_cv = cv;
        }
        
        public void onRowSelect()
        {
            // Selecting a control node does nothing; only variant nodes report a selection.
            if (i_cv == null)
                return;
            if (m_listener != null)
            {
                m_listener.reactOnSelection(i_cv.getControl(), i_cv.getVariant());
            }

        }
        
        public String getPopupMenu()
        {
            if (i_cv == null)
            {
                return "CONTROL";
            }
            else
            {
                return "VARIANT";
            }
        }
        
        @Override
        public void processTREENDOEAction(ActionEvent event)
        {
            super.processTREENDOEAction(event);
            if (event instanceof BaseActionEventPopupMenuItem)
            {
                if ("create".equals(((BaseActionEventPopupMenuItem)event).getCommand()))
                {
                    if (m_listener != null)
                    {
                        String control = null;
                        if (i_cv == null)
                        {
                            // A control node has no pair, so its displayed text, which refresh set
                            // to the control name, is used instead, and its status is set to 0.
                            control = getText();
                            setStatus(0);
                        }
                        else
                        {
                            control = i_cv.getControl();
                        }
                        m_listener.reactOnCreate(control);
                    }
                }
                if ("remove".equals(((BaseActionEventPopupMenuItem)event).getCommand()))
                {
                    if (m_listener != null)
                    {
                        // Removal needs a listener to be set and works only on variant nodes; on a
                        // control node the command is ignored.
                        if (i_cv != null)
                        {
                            removeControlVariant(i_cv);
                        }
                    }
                }
            }
        }
    }
        
    public StyleEditorControlTree ()
    {        
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            StyleWithParent styleWP = StyleLogic.findDummyStyle();
            prepare(styleWP, null);
        }
    }
    
    public String getRootExpressionUsedInPage ()
    {
        return "#{d.StyleEditorControlTree}";
    }

        FIXGRIDTreeBinding<TreeNode> m_tree = new FIXGRIDTreeBinding<TreeNode>();
    
    StyleWithParent m_style;
            
    public void prepare (StyleWithParent style, IListener listener)
    {
        m_listener = listener;
        m_style = style;
        refresh();
    }
    
    public FIXGRIDTreeBinding<TreeNode> getTree()
    {
        return m_tree;
    }
    
    public void refresh ()
    {
        List<ControlVariant> cvs = StyleLogic.readControlVariants(m_style);
        
        m_tree.getRootNode().removeAllChildNodes(true);

        // Start value compared against the first control, so for a list starting with "t:link" the
        // first entry opens a top node.
        String currentControlName = "inittini";
        TreeNode currentTop = null;
        
        // Each control is compared only with the previous one, so pairs need to come grouped by
        // control: t:link/a, t:link/b, t:button/x give two top nodes, but t:link, t:button, t:link
        // would give t:link two top nodes.
        for (ControlVariant cv: cvs)
        {
            if (!cv.getControl().equals(currentControlName))
            {
                currentTop = new TreeNode(m_tree.getRootNode(), null);
                currentTop.setText(cv.getControl());
                // Top nodes get status 1 and variant nodes status 2; the position methods set a
                // control node to 0.
                currentTop.setStatus(1);
                currentControlName = cv.getControl();
            }
            TreeNode sub = new TreeNode (currentTop, cv);
            sub.setText(cv.getVariant());
            sub.setStatus(2);
        }
    }
    
    public void position (String control)
    {
        // The old selection is cleared first, so if no top node has this text nothing stays
        // selected.
        m_tree.deselectCurrentSelection();
        for (FIXGRIDTreeItem child: m_tree.getRootNode().getChildNodes())
        {
            if (ValueManager.checkIfStringsAreEqual(child.getText(), control))
            {
                // Selects and focuses the first matching control node, sets its status to 0 and
                // stops.
                m_tree.selectAndFocusItem((TreeNode)child);
                child.setStatus(0);
                return;
            }
        }
    }

    public void position (String control, String variant)
    {
        m_tree.deselectCurrentSelection();
        for (FIXGRIDTreeItem child: m_tree.getRootNode().getChildNodes())
        {
            if (ValueManager.checkIfStringsAreEqual(child.getText(), control))
            {
                // Within the matching control the variant node is selected if its text matches,
                // otherwise the control node itself; either way ensureItemToBeDisplayed is called
                // on the selected node.
                child.setStatus(0);
                for (FIXGRIDTreeItem subChild: child.getChildNodes())
                {
                    if (ValueManager.checkIfStringsAreEqual(subChild.getText(), variant))
                    {
                        m_tree.selectItem(subChild);
                        m_tree.ensureItemToBeDisplayed((TreeNode)subChild);
                        return;
                    }
                }
                m_tree.selectItem(child);
                m_tree.ensureItemToBeDisplayed((TreeNode)child);
                return;
            }
        }
    }
    
    public void removeControlVariant(ControlVariant cv)
    {
        try
        {
            // After removal the tree is rebuilt and the cursor put on the removed variant's
            // control. A failure is passed on to the caller.
            StyleLogic.removeControlVariant(m_style, cv.getControl(), cv.getVariant());
            refresh();
            position(cv.getControl());
        } catch (Throwable t) { throw new RuntimeException(t); }
    }
}
