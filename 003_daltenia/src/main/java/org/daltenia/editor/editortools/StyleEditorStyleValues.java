/*
 * Lets an ExtendedValueList edit the values of one style by acting as that list's listener.
 * prepare stores the style and wires the list to this object. The list then reads values through
 * getAllExtendedValues, and every add, change or remove is written through StyleLogic to
 * m_styleWP's style, after which the list is refreshed. Values are resolved against the global
 * variables, and value help is delegated to CSSStyleLogic.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.ExtendedValue;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.StyleManager;

@CCGenClass (expressionBase="#{t.StyleEditorStyleValues}")
public class StyleEditorStyleValues 

       extends PageBeanComponent

       implements Serializable, ExtendedValueList.IListener
{

    //=====================
    //==== LISTENER SPEC ====
    //=====================
    public static interface IListener
    {

    }
    
    private IListener m_listener;

    // Must be set by prepare before the list calls back, since every callback dereferences or
    // passes it.
    private StyleWithParent m_styleWP;
    
    ExtendedValueList m_evlUI = new ExtendedValueList();
    
    //========================
    //==== INITIALIZATION ====
    //========================
    public StyleEditorStyleValues()
    {
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            StyleWithParent styleWP = StyleLogic.findDummyStyle();
            prepare(styleWP, null);
        }
    }
    
    public String getRootExpressionUsedInPage()
    {
        return "#{t.StyleEditorStyleValues}";
    }

    public void prepare(StyleWithParent styleWP, IListener listener)
    {
        m_styleWP = styleWP;
        m_listener = listener;
        m_evlUI.prepare(this);
    }

    //================
    //==== Getter for UI ====
    //================
    public ExtendedValueList getEvlUI()
    {
        return m_evlUI;
    }


    //==================================
    //==== Interface IListener ====
    //==================================

    public ExtendedValues getAllExtendedValues()
    {
        // The true flag is passed to readStyleValues on every read.
        return StyleLogic.readStyleValues(m_styleWP, true);
    }
    
    // Adding and changing both build a StyleValue and call addStyleValue, so the two paths write
    // the same way. The list is refreshed after the write so it shows the stored state.
    public void reactOnNewExtendedValue(String name, String value)
    {
        StyleManager.StyleValue sv = new StyleManager.StyleValue();
        sv.setName(name);
        sv.setValue(value);
        StyleLogic.addStyleValue(m_styleWP.getStyle(), sv);
        m_evlUI.refresh();
    }

    public void reactOnRemoveExtendedValue(String name)
    {
        StyleLogic.removeStyleValue(m_styleWP.getStyle(), name);
        m_evlUI.refresh();
    }

    public void reactOnChangeExtendedValue(String name, String value)
    {
        StyleManager.StyleValue sv = new StyleManager.StyleValue();
        sv.setName(name);
        sv.setValue(value);
        StyleLogic.addStyleValue(m_styleWP.getStyle(), sv);
        m_evlUI.refresh();
    }

    // Every field is always rendered, and a null list of valid names is returned, so the detail
    // popup gets no fixed choices from here.
    public boolean checkIfToRenderFieldInDetailPopup()
    {
        return true;
    }

    public List<String> getValidValuesForNameInDetailPopup()
    {
        return null;
    }

    // Resolution depends only on v and the style's global variables; xv is not consulted.
    public String resolveValue(ExtendedValue xv, String v)
    {
        return CSSStyleLogic.resolveVariablesViaGlobalVariables(m_styleWP, v);
    }

    // Cross-reference actions are accepted and ignored.
    public void reactOnCrossReferenceAction(ExtendedValue xv, String v)
    {
        
    }

    public void reactOnValueHelp(ExtendedValue xv)
    {
        CSSStyleLogic.openValueHelpForExtendedValue(this, m_styleWP, xv);
    }


}
