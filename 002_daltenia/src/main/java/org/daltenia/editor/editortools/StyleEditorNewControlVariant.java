/*
 * Holds a form for creating a new variant of a control in a style. prepare stores the style and
 * listener. The page fills control and variant through the setters or the control picker. The
 * create action writes the pair through StyleLogic and reports it to the listener, while cancel
 * only notifies it.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.defaultscreens.ISetId;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

@CCGenClass (expressionBase="#{d.StyleEditorNewControlVariant}")
public class StyleEditorNewControlVariant 
    extends PageBeanComponent 
    implements Serializable
{
    public interface IListener
    {
        public void reactOnCreate (String control, String variant);
        public void reactOnCancel();
    }
    
    private IListener m_listener;

    
    
    public String getRootExpressionUsedInPage ()
    {
        return "#{d.StyleEditorNewControlVariant}";
    }

    
    String m_newVariant;
    String m_newControl;
    StyleWithParent m_styleWP;
    
    public void prepare (StyleWithParent styleWP, IListener listener)
    {
        m_styleWP = styleWP;
        m_listener = listener;
                
    }

    public String getNewVariant()
    {
        return m_newVariant;
    }

    public void setNewVariant(String value)
    {
        m_newVariant = value;
    }

    public String getNewControl()
    {
        return m_newControl;
    }

    public void setNewControl(String value)
    {
        m_newControl = value;
    }
    
    public void onCancelAction (ActionEvent event)
    {
        if (m_listener != null)
        {
            m_listener.reactOnCancel();
        }
    }
    
    public void onCreateAction (ActionEvent event)
    {
        try
        {
            if (m_newControl == null || m_newControl.trim().length() == 0)
                throw new Exception ("Control name is not defined - please define.");
            StyleLogic.createControlVariant(m_styleWP, m_newControl, m_newVariant);
            if (m_listener != null)
            {
                // The listener is notified only after createControlVariant returned without
                // throwing.
                m_listener.reactOnCreate(m_newControl, m_newVariant);
            }
        } catch (Throwable t)
        {
            Statusbar.outputAlert(t.getMessage());
        }
    }

    public void onNewControlAction (ActionEvent event)
    {
        // Builds a pick list of all known control names, each used as both id and text, with the
        // id column hidden and a filter text shown.
        IdTextSelection idts = IdTextSelection.createInstance();
        List<String> controlNames = StyleLogic.readAllControlNames();
        for (String controlName: controlNames)
        {
            idts.addLine(controlName, controlName);
        }
        idts.setRenderIdColumn(false);
        idts.setRenderFilterText(true);
        idts.setCallBack(new ISetId ()
        {
            @Override
            public void setId(String id)
            {
                // The chosen id goes straight into the field, bypassing setNewControl.
                m_newControl = id;
            }
        });
    }

}
