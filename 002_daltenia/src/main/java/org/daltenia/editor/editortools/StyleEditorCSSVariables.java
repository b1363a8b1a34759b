/*
 * Connects a generic name/value list component to the global variables of one CSS style. prepare
 * stores the style and installs a callback object through which the list reads all variables and
 * writes each add, change or removal back via CSSStyleLogic. The list has to be prepared this way
 * before the page uses it.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass (expressionBase="#{d.StyleEditorCSSVariables}")
public class StyleEditorCSSVariables 
    extends PageBeanComponent 
    implements Serializable
{
    public interface IListener
    {
    }
    
    private IListener m_listener;

    
    
    public StyleEditorCSSVariables ()
    {
        // In the layout editor preview the list is wired to a dummy style, so the bean is prepared
        // without an outside call.
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            StyleWithParent styleWP = StyleLogic.findDummyStyle();
            prepare(styleWP, null);
        }
    }
    
    public String getRootExpressionUsedInPage ()
    {
        return "#{d.StyleEditorCSSVariables}";
    }

    
    StyleWithParent m_styleWP;
    ExtendedValueList m_variablesUI = new ExtendedValueList ();
    
    public void prepare (StyleWithParent styleWP, IListener listener)
    {
        m_styleWP = styleWP;
        m_listener = listener;

        // Adding and removing change the set of names, so they refresh the list afterwards; a
        // plain value change writes through without a refresh.
        m_variablesUI.prepare(new ExtendedValueList.IListener ()
        {
            
            @Override
            public void reactOnRemoveExtendedValue(String name)
            {
                CSSStyleLogic.removeGlobalVariable(m_styleWP, name);
                m_variablesUI.refresh();
            }
            
            @Override
            public void reactOnNewExtendedValue(String name, String value)
            {
                CSSStyleLogic.updateGlobalVariable(m_styleWP, name, value);
                m_variablesUI.refresh();
            }
            
            @Override
            public ExtendedValues getAllExtendedValues()
            {
                // Reads from the style on each call; nothing is cached here.
                return CSSStyleLogic.readGlobalVariables(m_styleWP);
            }

            @Override
            public void reactOnChangeExtendedValue(String name, String value)
            {
                CSSStyleLogic.updateGlobalVariable(m_styleWP, name, value);
            }

            // The detail popup renders this field, and unlike the control editor no list of valid
            // names is given for it.
            @Override
            public boolean checkIfToRenderFieldInDetailPopup()
            {
                return true;
            }

            @Override
            public List<String> getValidValuesForNameInDetailPopup()
            {
                return null;
            }
        });
        
        // Variables are shown with a category column, switched on after the callback is installed.
        m_variablesUI.setRenderCategoryColumn(true);
    }

    public ExtendedValueList getVariablesUI()
    {
        return m_variablesUI;
    }
    
    
    
    
}
