/*
 * Shows the text of the last deploy protocol in a modeless popup and closes it when the page
 * reports a close action. startAsPopup creates the bean and calls prepare with a listener that
 * asks the caller to close this popup, then opens and configures the popup. prepare loads the
 * protocol text, or a stack trace string if reading fails. onShowTextAction passes only close
 * events on to that listener.
 */
package org.daltenia.editor;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.pbc.ccpbc.BaseActionEventShowTextClose;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.util.DefaultModelessPopupListener;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass (expressionBase="#{t.DeployprotocolUI}")
public class DeployprotocolUI
    extends PageBean
    implements Serializable
{
    // Serializable like the bean that stores it, so the kept listener does not stop the bean from
    // being serialized.
    public static interface IListener
    extends Serializable
    {
        public void reactOnClosed();
    }
    
    //----------------------------------------------------------------------------
    //--- PUBLIC AREA
    //----------------------------------------------------------------------------
    
    @Override
    public String getPageName()
    {
        return "/editor/deployprotocol.jsp";
    }    

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.DeployprotocolUI}";
    }
    
    public static void startAsPopup(IPageBean caller)
    {
        DeployprotocolUI ui = new DeployprotocolUI();
        // The anonymous listener captures both caller and ui, so closing goes back to the page
        // bean that opened this popup.
        ui.prepare(new IListener()
        {
            @Override
            public void reactOnClosed()
            {
                caller.closePopup(ui);
            }
        });
        // prepare runs before the popup is opened, so the protocol text and the close listener are
        // already in place when it appears.
        ModelessPopup popup = caller.openModelessPopup(ui, "Deploy protocol", 1000, 600, new DefaultModelessPopupListener(caller, ui));
        popup.setCloseonclickoutside(true);
        popup.setLeftTopReferenceCentered();
        popup.setUndecorated(true);
        popup.setSizeableIfUndecorated(true);
    }
    
    public void prepare(IListener listener) 
    {
        m_listener = listener;
        try
        {
            // Any Throwable, errors included, is caught, and its stack trace is shown in place of
            // the protocol, so the popup still opens with readable content.
            m_protocol = BeanBrowserLogic.readLastDeployProtocol();
        }
        catch (Throwable t)
        {
            m_protocol = ValueManager.getStackstraceString(t);
        }
    }
    
    public String getProtocol()
    {
        return m_protocol;
    }
    
    public void setProtocol(String value)
    {
        m_protocol = value;
    }
    
    //----------------------------------------------------------------------------
    //--- PRIVATE AREA
    //----------------------------------------------------------------------------
    
    private IListener m_listener;
    
    // Package-private field that the page reads and writes through getProtocol and setProtocol.
    String m_protocol;
    
    public void onShowTextAction( ActionEvent event )
    {
        // Other action events from the text component are ignored. A missing listener, for example
        // when prepare was never called, makes the close a no-op.
        if ( event instanceof BaseActionEventShowTextClose )
        {
            if (m_listener != null)
            {
                m_listener.reactOnClosed();
            }
         }
    }
    

}
