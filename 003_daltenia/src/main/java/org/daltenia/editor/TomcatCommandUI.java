/*
 * Sends stop, start and reload commands for the project's web application to URLs from ToolConfig,
 * and checks whether the application answers. A command runs in two steps. The action builds the
 * full command URL, sets a waiting text and fires the trigger. onExecuteAction then performs the
 * authenticated request, stores the response or a stack trace as the protocol, and pings again.
 * The ping requests version.xml under the host/port and context root and sets m_webappActive only
 * if no exception occurs. prepare pings at once.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.ccee.http.HttpDataTransfer;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.util.ToolConfig;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(	expressionBase="#{t.TomcatCommandUI}")
public class TomcatCommandUI 
  extends PageBean
  implements Serializable
{
  public interface IListener
  extends Serializable
  {  
    /**
     * Called by onCancelAction when a listener is set.
     */
    void reactOnCancel();
  }
  private IListener m_listener;

  String m_protocol;
  
  String m_webappName;

  ProjectInfo m_projectInfo;
  
  /**
   * Lets the page render the waiting text before the request in processCommandExecute runs.
   */
  Trigger m_triggerExecute = new Trigger ();

  String m_commandURL;
  
  boolean m_webappActive = false;
  
  @Override
  public String	getPageName() 
  { 
    return "/editor/tomcatcommand.jsp"; 
  }

  @Override
  public String getRootExpressionUsedInPage() 
  { 
    return "#{t.TomcatCommandUI}"; 
  }
  
  public void prepare ( ProjectInfo pi, IListener listener )
  {
    m_listener = listener;
    m_projectInfo = pi;
    // The name defaults to the project name, but command URLs are built from the context root, not
    // from this field.
    m_webappName = m_projectInfo.getName();
    
    pingWebapp();
  }
  
  public void onStopAction ( ActionEvent event )
  {
    processCommand ( ToolConfig.getReloadStopURL() );
  }
  
  public void onStartAction ( ActionEvent event )
  {
    processCommand ( ToolConfig.getReloadStartURL() );
  }
  
  public void onReloadAction ( ActionEvent event )
  {
    // Reload uses only the first configured reload URL.
    processCommand ( ToolConfig.getReloadURLs()[0] );
  }
  
  public String getProtocol ()
  {
    return m_protocol;
  }
  
  public void setProtocol ( String value )
  {
    m_protocol = value;
  }
  
  public String getWebappName ()
  {
    return m_webappName;
  }
  
  public void setWebappName ( String value )
  {
    m_webappName = value;
  }
  
    public boolean getWebappActive ()
  {
    return m_webappActive;
  }

  public void setWebappActive ( boolean webappActive )
  {
    m_webappActive = webappActive;
  }
  
  public String getCommandURL ()
  {
    return m_commandURL;
  }
  
  public void setCommandURL ( String value )
  {
    m_commandURL = value;
  }
  
  public void onCancelAction ( ActionEvent event )
  {
    if ( m_listener != null )
      m_listener.reactOnCancel();
  }
  
  public Trigger getTriggerExecute ()
  {
     return m_triggerExecute;
  }
  
  public void onExecuteAction ( ActionEvent event )
  {
    processCommandExecute();
  }
  
  public void onPingAction ( ActionEvent event )
  {
    pingWebapp();
  }
  
  private void pingWebapp ()
  {
    // The flag is reset first, so any failure leaves it false.
    m_webappActive = false;
    String url = "http://" 
                 + m_projectInfo.getWebhostport()
                 + "/"
                 + m_projectInfo.getWebcontextroot()
                 + "/eclntjsfserver/version.xml";
    try
    {
      // The response content is ignored; only a request that completes without an exception
      // counts.
      HttpDataTransfer.instance().readUrlContentAsUTF8String(url, true);
      m_webappActive = true;
    }
    catch ( Throwable t )
    {
      // A failed ping is only logged at info level.
      CLog.L.log(CLog.LL_INF,"Problem when sending URL: " + url + ": " + t.toString());
    }
  }
  
  private void processCommand ( String url )
  {
    // The ${webapp} placeholder becomes the context root. Example: a command path "/cmd/${webapp}"
    // with root "demo" becomes "/cmd/demo" after the host/port.
    m_commandURL = "http://" 
                   + m_projectInfo.getWebhostport()
                   + url.replace("${webapp}",m_projectInfo.getWebcontextroot());
    m_protocol = "...calling URL - waiting for response...";
    m_triggerExecute.trigger();
  }

  private void processCommandExecute ()
  {
    try
    {
     // The request uses the reload user and password from ToolConfig.
     m_protocol = HttpDataTransfer.
                  instance().
                  readUrlContentAsUTF8String(
                       m_commandURL
                      ,ToolConfig.getReloadUser()
                      ,ToolConfig.getReloadPassword()
                      ,true);
    }
    catch ( Throwable t )
    {
      // On failure the stack trace replaces the protocol text shown on the page.
      m_protocol = ValueManager.getStackstraceString(t);
    }
    // Pinging again after the command, whether it succeeded or not, updates the active flag to the
    // state after the command.
    pingWebapp();
  }
}
