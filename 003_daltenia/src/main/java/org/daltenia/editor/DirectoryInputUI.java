/*
 * Lets the user enter a directory name. prepare stores the start value and the listener, the page
 * edits the value through getDirectoy and setDirectoy, and OK hands the current value to the
 * listener while Cancel only reports cancellation.
 */
package org.daltenia.editor;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.pagebean.PageBean;

@CCGenClass (expressionBase="#{t.DirectoryInputUI}")
public class DirectoryInputUI
    extends PageBean
    implements Serializable
{
    public static interface IListener
    {
        public void reactOnDirectoryInput(String directoryInput);
        
        public void reactOnCancel();
    }
    
    //----------------------------------------------------------------------------
    //--- PUBLIC AREA
    //----------------------------------------------------------------------------
    
    @Override
    public String getPageName()
    {
        return "/editor/directoryinput.jsp";
    }    

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.DirectoryInputUI}";
    }
    
    // Must run before either action, because both actions call the listener without a null check.
    public void prepare(String directory, IListener listener) 
    {
        m_listener = listener;
        m_directoy = directory;
    }

    public String getDirectoy()
    {
        return m_directoy;
    }

    public void setDirectoy(String value)
    {
        m_directoy = value;
    }
    
    public void onOKAction( ActionEvent event )
    {
        // Passes the value last bound from the page, which is the value given to prepare when it
        // was not edited and can be null.
        m_listener.reactOnDirectoryInput( m_directoy );
    }
    
    public void onCancelAction( ActionEvent event )
    {
        m_listener.reactOnCancel( );
    }
    
    //----------------------------------------------------------------------------
    //--- PRIVATE AREA
    //----------------------------------------------------------------------------
    
    private IListener m_listener;
    
    String m_directoy;
}
