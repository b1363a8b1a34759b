/*
 * Modal form for entering a control name and a variant name and creating that variant in the
 * prepared style. Create checks only that the control name is not blank, calls
 * StyleLogic.createControlVariant and then tells the listener. Any failure, including the blank
 * check, is shown as a status bar alert, and the listener is not called. A selection list of all
 * known control names can fill in the control field through a callback.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ISetId;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

@CCGenClass (expressionBase="#{t.StyleEditorNewControlVariant}")
public class StyleEditorNewControlVariant 

       extends PageBeanComponent

       implements Serializable
{
    //=====================
    //==== LISTENER SPEC ====
    //=====================
    public static interface IListener
    {
        public void reactOnCreate(String control, String variant);
        public void reactOnCancel();
    }
    
    private IListener m_listener;
    
    String m_newVariant;
    
    String m_newControl;
    
    StyleWithParent m_styleWP;
    
    public String getRootExpressionUsedInPage()
    {
        return "#{t.StyleEditorNewControlVariant}";
    }


    public void prepare(StyleWithParent styleWP, IListener listener)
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

    public void onCancelAction(ActionEvent event)
    {
        if (m_listener != null)
            m_listener.reactOnCancel();
    }
    
    // The variant name is passed on as entered, including null. The listener is told only after
    // createControlVariant returns without throwing.
    public void onCreateAction(ActionEvent event)
    {
        try
        {
            if (m_newControl == null || m_newControl.trim().length() == 0)
                throw new Exception("Control name is not defined - please define.");
            StyleLogic.createControlVariant(m_styleWP, m_newControl, m_newVariant);
            if (m_listener != null)
                m_listener.reactOnCreate(m_newControl, m_newVariant);
        }
        catch (Throwable t)
        {
            Statusbar.outputAlert(t.getMessage());
        }
    }
    
    // Offers every control name from StyleLogic, using each name as both id and text. The id
    // column is hidden and a filter field is shown. The chosen id is written straight into
    // m_newControl.
    public void onNewControlAction(ActionEvent event)
    {
        IdTextSelection idts = IdTextSelection.createInstance();
        List<String> controlNames = StyleLogic.readAllControlNames();
        for (String controlName: controlNames)
            idts.addLine(controlName, controlName);
        idts.setRenderIdColumn(false);
        idts.setRenderFilterText(true);
        idts.setCallBack(new ISetId(){

            public void setId(String id)
            {
                m_newControl = id;
            }
        });
    }
}
