/*
 * Drives a form that adds a new CSS class to a style, derived from a class the style already has.
 * A caller runs prepare first, which loads the existing class names as the parent choices. The
 * page fills both names through the setters. The create action checks them, writes the class
 * through CSSStyleLogic and reports both names to the listener, while cancel only notifies the
 * listener.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.OriginString;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass (expressionBase="#{d.StyleEditorCSSNewClass}")
public class StyleEditorCSSNewClass 
    extends PageBeanComponent 
    implements Serializable
{
    public interface IListener
    {
        public void reactOnStyleCreated (String newClassName, String existingClassName);
        public void reactOnCancel ();
    }
    
    private IListener m_listener;

    
    
    public StyleEditorCSSNewClass ()
    {
        // In the layout editor preview the form is filled from a dummy style with no listener, so
        // create and cancel there reach no owner.
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            StyleWithParent styleWP = StyleLogic.findDummyStyle();
            prepare(styleWP, null);
        }
    }
    
    public String getRootExpressionUsedInPage ()
    {
        return "#{d.StyleEditorCSSNewClass}";
    }

    
    ValidValuesBinding m_extendsClassNameVVS = new ValidValuesBinding ();
    String m_extendsClassName;
    String m_className;
    StyleWithParent m_styleWP;
    
    public void prepare (StyleWithParent styleWP, IListener listener)
    {
        m_styleWP = styleWP;
        m_listener = listener;
        List<OriginString> oss = CSSStyleLogic.readCSSStyleClasses(m_styleWP);
        for (OriginString os: oss)
        {
            // Each class name serves as both value and label of a choice; entries are appended
            // without clearing the binding first.
            m_extendsClassNameVVS.addValidValue(os.getObject(), os.getObject());
        }
        
    }
    
    public ValidValuesBinding getExtendsClassNameVVS()
    {
        return m_extendsClassNameVVS;
    }

    public String getExtendsClassName()
    {
        return m_extendsClassName;
    }

    public void setExtendsClassName(String value)
    {
        m_extendsClassName = value;
    }

    public String getClassName()
    {
        return m_className;
    }

    public void setClassName(String value)
    {
        m_className = value;
    }

    public void onCreateAction (ActionEvent event)
    {
        try
        {
            // A name of only blanks, such as "  ", trims to length 0 and is refused like null; the
            // method returns before anything is written.
            if (m_className == null  
             || m_className.trim().length() == 0)
            {
                Statusbar.outputAlert("Please define a name for the class");
                return;
            }
            if (m_extendsClassName == null 
             || m_extendsClassName.trim().length() == 0)
            {
                Statusbar.outputAlert("Please define from which existing class your class extends");
                return;
            }
            // The listener is told only after addClass returns; if addClass throws, the catch
            // below shows the message and no callback happens.
            CSSStyleLogic.addClass(m_styleWP, m_className, m_extendsClassName);
            if (m_listener != null)
            {
                m_listener.reactOnStyleCreated(m_className, m_extendsClassName);
            }
        } catch (Throwable t) {
            // Catches any Throwable, including one thrown by the listener, and shows its message
            // in the status bar instead of passing it on.
            Statusbar.outputAlert(t.getMessage());
        }
    }
    
    public void onCancelAction (ActionEvent event)
    {
        if (m_listener != null)
        {
            m_listener.reactOnCancel();
        }
    }

}
