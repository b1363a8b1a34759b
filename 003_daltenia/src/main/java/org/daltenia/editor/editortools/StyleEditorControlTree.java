/*
 * Shows a style's control variants as a two-level tree, with one top node per control and one
 * child per variant, and passes row selection, creation and removal on to an IListener. prepare
 * stores the style and listener and builds the tree through refresh. Each refresh reads the
 * variants from StyleLogic, drops rows that fail the control and variant filters, and rebuilds
 * every node. Popup menu commands on a node either ask the listener to create a variant or remove
 * the variant directly. The position methods re-select a node by its text after a rebuild.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.ControlVariant;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.elements.events.BaseActionEventPopupMenuItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass (expressionBase="#{t.StyleEditorControlTree}")
public class StyleEditorControlTree 

       extends PageBeanComponent

       implements Serializable
{
    //=====================
    //==== LISTENER SPEC ====
    //=====================
    public static interface IListener
    {
        public void reactOnSelection(String control, String variant);
        public void reactOnCreate(String control);
        public void reactOnRemoved(String control, String variant);
    
    }
    
    // Stays null in layout editor preview, and then selection, creation and removal requests are
    // all ignored.
    private IListener m_listener;

    //======================
    //==== TREE ====
    //======================
    public class TreeNode extends FIXGRIDTreeItem implements Serializable
    {
        ControlVariant i_cv;

        public TreeNode(FIXGRIDTreeItem parentNode, ControlVariant cv)
        {
            super(parentNode);
            
            i_cv = cv;
        }

        /**
         * Only variant rows report a selection, so clicking a control row changes nothing outside
         * the tree.
         */
        public void onRowSelect()
        {
            if (i_cv == null)
                return;
            
            if (m_listener != null)
                m_listener.reactOnSelection(i_cv.getControl(), i_cv.getVariant());
        }

        /**
         * Picks the menu by node kind, "CONTROL" for top nodes and "VARIANT" for children, so the
         * commands offered differ by level.
         */
        public String getPopupMenu()
        {
            if (i_cv == null)
                return "CONTROL";
            else
                return "VARIANT";
        }
        
        /**
         * The base handling runs first; then "create" and "remove" popup commands are handled
         * here, and both do nothing without a listener.
         */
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
                        // On a control node the control name is the node's own text, since it has
                        // no ControlVariant; on a variant node it comes from i_cv.
                        if (i_cv == null)
                        {
                            control = getText();
                            setStatus(0);
                        }
                        else
                            control = i_cv.getControl();
                        m_listener.reactOnCreate(control);
                    }
                }
                if ("remove".equals(((BaseActionEventPopupMenuItem)event).getCommand()))
                {
                    if (m_listener != null)
                    {
                        // Only variant nodes can be removed; a "remove" on a control node has no
                        // effect.
                        if (i_cv != null)
                        {
                            removeControlVariant(i_cv);
                        }
                    }
                }
            }
        }
        
    }
    
    FIXGRIDTreeBinding<TreeNode> m_tree = new FIXGRIDTreeBinding();
    
    // Style whose variants fill the tree; refresh and removal both read it, so prepare must set it
    // first.
    StyleWithParent m_style;
    
    // Substring filters on the control and variant names, taken from the page and applied only on
    // the next refresh.
    String m_filter;
    
    String m_filterVariant;
    
    //========================
    //==== INITIALIZATION ====
    //========================
    public StyleEditorControlTree()
    {
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            StyleWithParent styleWP = StyleLogic.findDummyStyle();
            prepare(styleWP, null);
        }
    }

    public String getRootExpressionUsedInPage()
    {
        return "#{t.StyleEditorControlTree}";
    }
    
    public void prepare(StyleWithParent style, IListener listener)
    {
        m_listener = listener;
        m_style = style;
        refresh();
    }

    //================
    //==== Getter for UI ====
    //================
    public FIXGRIDTreeBinding<TreeNode> getTree()
    {
        return m_tree;
    }

    //================
    //==== Filter ====
    //================
    public void onFilterAction(ActionEvent event)
    {
        refresh();
    }
    
    public String getFilter()
    {
        return m_filter;
    }

    public void setFilter(String value)
    {
        m_filter = value;
    }
    
    public String getFilterVariant()
    {
        return m_filterVariant;
    }

    public void setFilterVariant(String filterVariant)
    {
        m_filterVariant = filterVariant;
    }
    
    //==========================
    //==== Behaviour logic ====
    //==========================
    public void refresh()
    {
        String filter = m_filter;
        String filterVariant = m_filterVariant;
        
        // Null filters become empty, are trimmed and passed through toLowerCaseId, as each
        // variant's names are below, so both sides are compared the same way. When a normalised
        // filter is empty, contains accepts every entry.
        if (filter == null)
            filter = "";
        if (filterVariant == null)
            filterVariant = "";
        filter = filter.trim();
        filterVariant = filterVariant.trim();
        filter = ValueManager.toLowerCaseId(filter);
        filterVariant = ValueManager.toLowerCaseId(filterVariant);
        List<ControlVariant> cvs = StyleLogic.readControlVariants(m_style);
        // All existing nodes are discarded, so node objects from an earlier build are no longer in
        // the tree afterwards.
        m_tree.getRootNode().removeAllChildNodes(true);
        // Name of the control whose top node was opened last. A new top node opens whenever a
        // variant's control differs from it, so the tree groups correctly only when cvs comes
        // ordered by control. For controls A, A, B the loop makes two top nodes; for A, B, A it
        // makes three.
        String currentControlName = "inittini";
        TreeNode currentTop = null;
        for (ControlVariant cv: cvs)
        {
            if (!ValueManager.toLowerCaseId(cv.getControl()).contains(filter))
                continue;
            if (!ValueManager.toLowerCaseId(cv.getVariant()).contains(filterVariant))
                continue;
            
            if (!cv.getControl().equals(currentControlName))
            {
                currentTop = new StyleEditorControlTree.TreeNode(m_tree.getRootNode(), null);
                currentTop.setText(cv.getControl());
                currentTop.setStatus(1);
                currentControlName = cv.getControl();
            }
            TreeNode sub = new StyleEditorControlTree.TreeNode(currentTop, cv);
            sub.setText(cv.getVariant());
            sub.setStatus(2);
        }
    }
    
    // Clears the selection, then selects and focuses the first top node whose text equals control.
    // With no match nothing stays selected.
    public void position(String control)
    {
        m_tree.deselectCurrentSelection();
        for (FIXGRIDTreeItem child: m_tree.getRootNode().getChildNodes())
        {
            if (ValueManager.checkIfStringsAreEqual(child.getText(), control))
            {
                m_tree.selectAndFocusItem((TreeNode) child);
                child.setStatus(0);
                return;
            }
        }
    }

    // Selects the variant under the matching control if it exists, and otherwise falls back to the
    // control node itself. Either way the node is made visible. Nothing stays selected if the
    // control is not found.
    public void position(String control, String variant)
    {
        m_tree.deselectCurrentSelection();
        for (FIXGRIDTreeItem child: m_tree.getRootNode().getChildNodes())
        {
            if (ValueManager.checkIfStringsAreEqual(child.getText(), control))
            {
                child.setStatus(0);
                for (FIXGRIDTreeItem subChild: child.getChildNodes())
                    if (ValueManager.checkIfStringsAreEqual(subChild.getText(), variant))
                    {
                        m_tree.selectItem(subChild);
                        m_tree.ensureItemToBeDisplayed((TreeNode)subChild);
                        return;
                    }
                m_tree.selectItem(child);
                m_tree.ensureItemToBeDisplayed((TreeNode)child);
                return;
            }
        }
    }
    
    // Removes the variant, rebuilds, and positions on its control before the listener is told. Any
    // failure is passed on to the caller, so the listener is told only after a successful removal.
    public void removeControlVariant(ControlVariant cv)
    {
        try
        {
            StyleLogic.removeControlVariant(m_style, cv.getControl(), cv.getVariant());
            refresh();
            position(cv.getControl());
            if (m_listener != null)
            {
                m_listener.reactOnRemoved(cv.getControl(), cv.getVariant());
            }
        }
        catch (Throwable t)
        {
            throw new RuntimeException("Control variant could not be removed: " + cv.getControl() + " / " + cv.getVariant(), t);
        }
    }

}
