/*
 * Combines a StyleEditorControlTree with a detail editor for one control variant and a popup for
 * creating variants. prepare hands the style to the tree and registers a listener through which
 * the tree drives this class. A selection builds a new StyleEditorControlEditor, a create request
 * opens the creation popup with the control filled in, and a removal drops the detail editor.
 * Requests from the detail editor to open a CSS style class are forwarded to this class's own
 * listener.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass (expressionBase="#{t.StyleEditorControlsEditor}")
public class StyleEditorControlsEditor

       extends PageBeanComponent

       implements Serializable
{
    //=====================
    //==== LISTENER SPEC ====
    //=====================
    public static interface IListener
    {
        public void reactOnOpenCSSStyleClass(String styleseq);
    }
    
    private IListener m_listener;
    
    // Detail editor for the selected variant; it is null until a variant row is selected and again
    // after a removal, so the page must cope with null.
    StyleEditorControlEditor m_controlUI;
    
    // Created once with this component; prepare only re-prepares it, keeping the same tree
    // instance.
    StyleEditorControlTree m_controlTreeUI = new StyleEditorControlTree();
    
    StyleWithParent m_style;
    
    //========================
    //==== INITIALIZATION ====
    //========================
    public StyleEditorControlsEditor()
    {
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            StyleWithParent styleWP = StyleLogic.findDummyStyle();
            prepare(styleWP, null);
        }
    }
    
    public String getRootExpressionUsedInPage()
    {
        return "#{t.StyleEditorControlsEditor}";
    }
    
    public void prepare(StyleWithParent style, IListener listener)
    {
        m_listener = listener;
        m_style = style;
        m_controlTreeUI.prepare(style, new StyleEditorControlTree.IListener(){

            @Override
            public void reactOnSelection(String tagName, String variantName)
            {
                showControlVariant(tagName, variantName);
            }

            @Override
            public void reactOnCreate(String tagName)
            {
                openCreationPopup(tagName);
            }

            @Override
            public void reactOnRemoved(String tagName, String variantName)
            {
                clearControlVariant();
            }
        
        });
    }

    //===========================
    //==== UI ====
    //==========================
    public StyleEditorControlEditor getControlUI()
    {
        return m_controlUI;
    }
    
    public StyleEditorControlTree getControlTreeUI()
    {
        return m_controlTreeUI;
    }

    //===========================
    //==== ACTIONS ====
    //==========================
    public void onCreateAction(ActionEvent event)
    {
        openCreationPopup(null);
    }
    
    // Control is null from the toolbar and a control name from the tree's "create" command; only a
    // non-null name is preset in the popup. After a successful creation the tree is rebuilt and
    // positioned on the new variant before the popup closes.
    private void openCreationPopup(String control)
    {
        StyleEditorNewControlVariant ui = new StyleEditorNewControlVariant();
        ui.prepare(m_style, new StyleEditorNewControlVariant.IListener(){

            @Override
            public void reactOnCreate(String control, String variant)
            {
                m_controlTreeUI.refresh();
                m_controlTreeUI.position(control, variant);
                
                closePopup(ui);
            }

            @Override
            public void reactOnCancel()
            {
                closePopup(ui);
            }
        
        });
        if (control != null)
            ui.setNewControl(control);
        openModalPopup(ui, "Create style variant", 0, 0, new DefaultModalPopupListener(this, ui));
    }
    
    // Builds a fresh editor on each selection, replacing any earlier one rather than reusing it.
    private void showControlVariant(final String tagName, final String variantName)
    {
        m_controlUI = new StyleEditorControlEditor();
        m_controlUI.prepare(m_style, tagName, variantName, new StyleEditorControlEditor.IListener(){
            
            @Override
            public void reactOnOpenCSSStyleClass(String styleseq)
            {
                if (m_listener != null)
                    m_listener.reactOnOpenCSSStyleClass(styleseq);
            }

        });
    }
    
    private void clearControlVariant()
    {
        m_controlUI = null;
    }
}
