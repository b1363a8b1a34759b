/*
 * Offers page templates as images and records the chosen one in the project. prepare first adds
 * the project's own templates, then the built-in RICH templates. The control template is included
 * only when the project has the control library extension. Images go into the shaker and resource
 * paths into m_templates in the same order, so the index the shaker reports picks the path.
 * selectTemplate writes the path, the file name and a page type into the project, then registers a
 * change that updates all areas.
 */
package org.daltenia.editor;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.elements.impl.IMAGESHAKERBinding;
import org.daltenia.jsfserver.managedbean.DefaultDispatchedBean;
import org.daltenia.jsfserver.managedbean.IDispatcher;

public class TemplateSelectionUI
  extends DefaultDispatchedBean
{
  public class MyIMAGESHAKERBinding
    extends IMAGESHAKERBinding
  {
    @Override
    protected void reactOnImageSelect ( int selectedIndex )
    {
      selectTemplate ( selectedIndex );
    }
  }
  
  /**
   * The subclass routes the shaker's image index to selectTemplate.
   */
  MyIMAGESHAKERBinding m_shaker = new MyIMAGESHAKERBinding();
  
  /**
   * Parallel to the shaker's images: entry i is the resource path for image i.
   */
  List<String> m_templates = new ArrayList<String> ();
  
  Project m_project;
  ProjectInfo m_projectInfo;
  public TemplateSelectionUI ( IDispatcher dispatcher )
  {
    super(dispatcher);
  }
  public void prepare ( Project project, ProjectInfo projectInfo )
  {
    m_project = project;
    m_projectInfo = projectInfo;
    
    // Clearing both lists together keeps their indexes aligned when prepare is called again.
    m_shaker.clearImages();
    m_templates.clear();
    for ( ProjectInfo.TemplateInfo ti: m_projectInfo.getTemplates() )
    {
      m_shaker.addImage(ti.getImage());
      m_templates.add(ti.getResource());
    }
    boolean projectHasControlLibraryExtension =
      Logic.checkIfProjectHasControlLibraryExtension(m_projectInfo);
    
    m_shaker.addImage("/editor/images/templates/RICH_straight.png");
    m_shaker.addImage("/editor/images/templates/RICH_area.png");
    m_shaker.addImage("/editor/images/templates/RICH_pagebeancomponent.png");
    if ( projectHasControlLibraryExtension )
      m_shaker.addImage("/editor/images/templates/RICH_pagebeancomponentcontrol.png");
    m_templates.add("/config/templates/RICH - straight.jsp");
    m_templates.add("/config/templates/RICH - area.jsp");
    m_templates.add("/config/templates/RICH - pagebeancomponent.jsp");
    if ( projectHasControlLibraryExtension )
      m_templates.add("/config/templates/RICH - pagebeancomponentcontrol.jsp");
    
    // Description texts are keyed by file name without path and extension. All four are stored
    // even when the control template is not offered.
    project.getTextsForTemplates().put("RICH - straight", "Basic page layout for dialogs");
    project.getTextsForTemplates().put("RICH - area", "Empty page layout");
    project.getTextsForTemplates().put("RICH - pagebeancomponent", "Basic layout for page bean component");
    project.getTextsForTemplates().put("RICH - pagebeancomponentcontrol", "Basic layout for page bean component control");
    
  }
  
  public MyIMAGESHAKERBinding getShaker ()
  {
    return m_shaker;
  }
  
  private void selectTemplate ( int index )
  {
    // Before prepare there is no project, and a selection is ignored.
    if ( m_project != null )
    {
      /*
       * set template information into project
       */
      String template = m_templates.get(index);
      m_project.setTemplate(template);
      // For "/config/templates/RICH - area.jsp" this gives "RICH - area.jsp".
      String name = template.substring(template.lastIndexOf("/")+1);
      m_project.setTemplateName(name);
      // The page type is 1 only when the file name contains "THIN"; each of the four built-in
      // names gives 0.
      int pageType = 0;
      if ( name.contains("THIN"))
        pageType = 1;
      m_project.setNewPageType(pageType);
      ThreadData.getInstance().registerChangeUpdatingAllAreas();
    }
  }
}
