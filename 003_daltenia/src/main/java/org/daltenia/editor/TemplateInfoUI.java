/*
 * Shows the details of one logic template. prepare reads the template's XML, its Java source and
 * its HTML description through LogicTemplates, using the project's design-time independent class
 * loader. The getters then expose these three texts to the page, so they return null until prepare
 * has run.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.templates.LogicTemplates;
import org.daltenia.editor.templates.TemplateInfo;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.pagebean.PageBean;

@CCGenClass(	expressionBase="#{t.TemplateInfoUI}")
public class TemplateInfoUI 
  extends PageBean
  implements Serializable 
{
  /**
   * An empty serializable marker; this bean stores the listener but never calls it.
   */
  public interface IListener
    extends Serializable
  {
    
  }
  private IListener m_listener;

  TemplateInfo m_templateInfo;
  ProjectInfo m_projectInfo;
  
  
  String m_xml;
  
  String m_java;

  String m_html;
  
  @Override
  public String	getPageName() 
  { 
    return "/editor/templateInfo.jsp"; 
  }
  
  @Override
  public String getRootExpressionUsedInPage() 
  { 
    return "#{t.TemplateInfoUI}"; 
  }
  
  public void prepare ( ProjectInfo projectInfo, TemplateInfo templateInfo, IListener listener )
  {
    m_projectInfo = projectInfo;
    m_templateInfo = templateInfo;
    m_listener = listener;
    m_xml = LogicTemplates.readXml(m_projectInfo.getCurrentDesignTimeIndependentClassLoader(), m_templateInfo);
    m_java = LogicTemplates.readJava(m_projectInfo.getCurrentDesignTimeIndependentClassLoader(), m_templateInfo);
    m_html = LogicTemplates.readDescription(m_projectInfo.getCurrentDesignTimeIndependentClassLoader(), m_templateInfo);
  }
  
  public String getXml()
  {
    return m_xml;
  }
  
  public String getJava()
  {
    return m_java;
  }
  
  public String getHtml()
  {
    return m_html;
  }
}
