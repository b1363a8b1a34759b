/*
 * Popup page bean that shows one runtime log line and reports its closing to a caller. The caller
 * calls prepare with the line and a listener, the page reads the line through getLine, and the
 * close action is passed on to the listener's reactOnClose.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.util.logdt.DTLogLine;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass (expressionBase="#{t.RuntimemessageUI}")
public class RuntimemessageUI extends WorkpageDispatchedPageBean implements Serializable {

    public RuntimemessageUI(IWorkpageDispatcher workpageDispatcher) {
        super(workpageDispatcher);
    }

    // Set by prepare and null until then; while it is null, the close action does nothing.
    private IListener m_listener;
    
    DTLogLine m_line; 
    

    //<editor-fold defaultstate="collapsed" desc="generated code">
    public String getPageName() {
        return "/editor/runtimemessage.jsp";
    }

    public String getRootExpressionUsedInPage() {
        return "#{t.RuntimemessageUI}";
    }

    //</editor-fold>:d1*MKqm2gAADC/43JcAAAAp

    public void prepare (DTLogLine line, IListener listener)
    {
        m_line = line;
        m_listener = listener;
    }
    
    public DTLogLine getLine ()
    {
        return m_line;
    }
    
    public void onCloseAction (ActionEvent action)
    {
        if (m_listener != null)
        {
            m_listener.reactOnClose();
        }
    }
    
    // Extends Serializable because the bean keeps the listener in a non-transient field and is
    // itself Serializable.
    public static interface IListener extends Serializable
    {
        public void reactOnClose ();
    }
}
