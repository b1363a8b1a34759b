/*
 * Combines the control tree and the control editor into one master/detail screen for a style.
 * prepare stores style and listener and prepares the tree with a callback. Selecting a pair builds
 * a fresh editor for it, and the tree's create command opens the popup for a new pair. The popup
 * reports back so the tree is rebuilt and the new pair selected, and the editor's request to open
 * a CSS class goes on to this screen's own listener.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass (expressionBase="#{d.StyleEditorControlsEditor}")
public class StyleEditorControlsEditor 
     extends PageBeanComponent 
    implements Serializable
{
    public interface IListener
    {
        public void reactOnOpenCSSStyleClass (String styleClass);
    }
    
    private IListener m_listener;

    
    // Null until the first pair is selected, so getControlUI returns null before that.
    StyleEditorControlEditor m_controlUI;
    // The tree is created with the screen; in the preview its own constructor prepares it before
    // prepare here replaces style and listener.
    StyleEditorControlTree m_controlTreeUI = new StyleEditorControlTree ();
            
    StyleWithParent m_style;

    public StyleEditorControlsEditor ()
    {
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            StyleWithParent styleWP = StyleLogic.findDummyStyle();
            prepare(styleWP, null);
        }
    }
    
    public String getRootExpressionUsedInPage ()
    {
        return "#{d.StyleEditorControlsEditor}";
    }

    public void prepare (StyleWithParent style, IListener listener)
    {
        m_listener = listener;
        m_style = style;
        m_controlTreeUI.prepare(style, new StyleEditorControlTree.IListener()
        {
            
            @Override
            public void reactOnSelection(String control, String variant)
            {
                showControlVariant(control, variant);
            }
            
            @Override
            public void reactOnCreate(String control)
            {
                openCreationPopup(control);
            }
        });
    }
    
    public StyleEditorControlEditor getControlUI()
    {
        return m_controlUI;
    }
    
    public StyleEditorControlTree getControlTreeUI()
    {
        return m_controlTreeUI;
    }
    
    public void onCreateAction (ActionEvent event)
    {
        // The toolbar action passes no control, so the popup's control field starts empty.
        openCreationPopup(null);
    }
    
    private void openCreationPopup (String control)
    {
        // Final so the callbacks below can close this very popup instance.
        final StyleEditorNewControlVariant ui = new StyleEditorNewControlVariant ();
        ui.prepare(m_style, new StyleEditorNewControlVariant.IListener()
        {
            @Override
            public void reactOnCreate(String control, String variant)
            {
                m_controlTreeUI.refresh();
                // The tree is rebuilt first, so positioning can find the new control and variant
                // nodes.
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
        {
            // A control passed from the tree's create command is filled in as a default.
            ui.setNewControl(control);
        }
        openModalPopup(ui, "Create style variant", 0, 0, new DefaultModalPopupListener (this, ui));
    }
    
    private void showControlVariant (String control, String variant)
    {
        // Each selection gets a new editor instance instead of re-preparing the old one.
        m_controlUI = new StyleEditorControlEditor ();
        m_controlUI.prepare(m_style, control, variant, new StyleEditorControlEditor.IListener ()
        {
            
            @Override
            public void reactOnOpenCSSStyleClass(String styleClass)
            {
                if (m_listener != null)
                {
                    m_listener.reactOnOpenCSSStyleClass(styleClass);
                }
            }
        });
    }

}
