/*
 * Edits the settings of one control/variant pair inside a style: its style class, kind of
 * inheritance, the tag and variant it extends, and its attribute list. prepare must run first,
 * because every getter and setter passes the stored style, control and variant straight to
 * StyleLogic. No value is kept here, so each read goes back to the style. The attribute list is
 * wired to the pair's values through a callback object, and a request to open the chosen class is
 * forwarded to the listener.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.ENUMControlInheritanceType;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.editor.editortools.logic.OriginString;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass (expressionBase="#{d.StyleEditorControlEditor}")
public class StyleEditorControlEditor 
     extends PageBeanComponent 
    implements Serializable
{
    public interface IListener
    {
        public void reactOnOpenCSSStyleClass (String styleClass);
    }
    
    private IListener m_listener;
 
    // Choices for the style class field, rebuilt on every prepare call.
    ValidValuesBinding m_styleseqVVS = new ValidValuesBinding ();
    ExtendedValueList m_attributesUI = new ExtendedValueList ();
    
    StyleWithParent m_style;
    String m_control;
    String m_variant;

    public StyleEditorControlEditor ()
    {
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            StyleWithParent styleWP = StyleLogic.findDummyStyle();
            // The preview uses a sample pair of control "t:link" and variant "alwaysunderline" on
            // a dummy style, with no listener.
            prepare(styleWP, "t:link", "alwaysunderline", null);
        }
    }
    
    public String getRootExpressionUsedInPage ()
    {
        return "#{d.StyleEditorControlEditor}";
    }

    public void prepare (StyleWithParent styleWP, String control, String variant, IListener listener)
    {
        m_listener = listener;
        m_style = styleWP;
        m_control = control;
        m_variant = variant;
        
        m_attributesUI.setGridRenderSearchLine(false);
        m_attributesUI.prepare(new ExtendedValueList.IListener ()
        {
            
            @Override
            public void reactOnRemoveExtendedValue(String name)
            {
                StyleLogic.removeControlVariantValue(m_style, m_control, m_variant, name);
                m_attributesUI.refresh();
            }
            
            @Override
            public void reactOnNewExtendedValue(String name, String value)
            {
                StyleLogic.updateControlVariantValue(m_style, m_control, m_variant, name, value);
                m_attributesUI.refresh();
            }

            @Override
            public ExtendedValues getAllExtendedValues()
            {
                return StyleLogic.readControlVariantValues(m_style, m_control, m_variant);
            }

            @Override
            public void reactOnChangeExtendedValue(String name, String value)
            {
                // Unlike the global variable list, a changed value here also refreshes the list.
                StyleLogic.updateControlVariantValue(m_style, m_control, m_variant, name, value);
                m_attributesUI.refresh();
            }

            // The detail popup hides this field and instead offers as names all attributes known
            // for the control.
            @Override
            public boolean checkIfToRenderFieldInDetailPopup()
            {
                return false;
            }

            @Override
            public List<String> getValidValuesForNameInDetailPopup()
            {
                List<String> names = StyleLogic.readAllAttributeNames(m_control);
                // The names are copied into a new list, so the popup works on its own list rather
                // than on the one StyleLogic returned.
                List<String> result = new ArrayList<String> (names);
                return result;
            }
        });

        List<OriginString> l = CSSStyleLogic.readCSSStyleClasses(m_style);
        // Clearing first means a repeated prepare replaces the choices instead of adding
        // duplicates.
        m_styleseqVVS.clear();
        for (OriginString os: l)
        {
            m_styleseqVVS.addValidValue(os.getObject(), os.getObject());
        }
    }

    public ValidValuesBinding getStyleseqVVS()
    {
        return m_styleseqVVS;
    }
    
    public String getStyleseq ()
    {
        // The style class is stored as the pair's attribute named "styleseq" and goes through the
        // same StyleLogic calls as other attributes.
        return StyleLogic.readControlVariantValue(m_style, m_control, m_variant, "styleseq");
    }
    
    public void setStyleseq (String value)
    {
        StyleLogic.updateControlVariantValue(m_style, m_control, m_variant, "styleseq", value);
    }

    
    public ENUMControlInheritanceType getExtensionType ()
    {
        return StyleLogic.findControlInheritanceType(m_style, m_control, m_variant);
    }
    
    public void setExtensionType (ENUMControlInheritanceType value)
    {
        // The StyleLogic setters used here take the new value first, then style, control and
        // variant.
        StyleLogic.setControlInheritanceType(value, m_style, m_control, m_variant);

    }

    public String getExtendsTag ()
    {
        return StyleLogic.findExtendsTag(m_style, m_control, m_variant);
    }
    
    public void setExtendsTag (String value)
    {
        StyleLogic.setExtendsTag(value, m_style, m_control, m_variant);

    }

    public String getExtendsVariant ()
    {
        return StyleLogic.findExtendsVariant(m_style, m_control, m_variant);
    }
    
    public void setExtendsVariant (String value)
    {
        StyleLogic.setExtendsVariant(value, m_style, m_control, m_variant);

    }

    public ExtendedValueList getAttributesUI()
    {
        return m_attributesUI;
    }

    public String getTitle()
    {
        // Joins control and variant with a comma, e.g. "t:link" and "alwaysunderline" give
        // "t:link, alwaysunderline"; an unset value shows as "null".
        return m_control + ", " + m_variant;
    }
    
    public void onRefreshAction (ActionEvent event)
    {
        m_attributesUI.refresh();
    }
    
    public boolean getOpenStyelClassEnabled ()
    {
        // Enabled as soon as a style class is stored, even an empty one; only null disables it.
        return getStyleseq() != null;
    }
    
    public void onOpenStyleClassAction (ActionEvent event)
    {
        if (m_listener != null)
        {
            // Sends the value read at this moment; it reaches no one if no listener was given.
            m_listener.reactOnOpenCSSStyleClass(getStyleseq());
        }
    }
}
