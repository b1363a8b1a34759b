/*
 * Hosts a DOF tool for one project inside a workpage. The constructor reads the project name and
 * the source and web content directories from workpage parameters and hands them to the tool. It
 * also registers a listener so that each saved object type re-reads the project and triggers a
 * source update. In layout editor preview, a test project info replaces the one built from the
 * parameters.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.ccaddons.dof.ui.DOFTool;
import org.daltenia.ccaddons.dof.ui.tool.DOFProjectInfo;
import org.daltenia.ccaddons.dof.ui.tool.DOFTest;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.log.CLog;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass(expressionBase = "#{t.AddonDOFUI}") public  class AddonDOFUI 
   extends WorkpageDispatchedPageBean
   implements Serializable 
{
  // construction
  // //////////////////////////////////////////////////////////////////////////
  DOFTool m_dofToolUI = new DOFTool();
    
  String m_projectName = null;
	   
  public AddonDOFUI(IWorkpageDispatcher workpageDispatcher) 
  {
    super(workpageDispatcher);
    // The name is kept because updateProject needs it later to re-read the project.
    m_projectName = getWorkpage().getParam("projectname");
    String srcDir = getWorkpage().getParam("javasourcedirectory");
    String webContentDir = getWorkpage().getParam("webcontentdirectory");
    DOFProjectInfo dpi = new DOFProjectInfo(srcDir, webContentDir, new DOFProjectInfo.ICallBack()
    {
    	@Override
		public ClassLoader getClassLoaderForJDBC() 
    	{
    		// This is resolved on each call rather than at construction, so it uses whatever class
    		// loader the owner reports as current at JDBC time. The top owner must be a Tools
    		// instance or the cast fails.
    		return ((Tools)getOwningDispatcher().getTopOwner()).getCurrentProjectClassLoader();
		}
    });
    if (HttpSessionAccess.checkIfInLayoutEditorPreview())
    	dpi = DOFTest.testCreateProjectInfo();
    m_dofToolUI.prepare(dpi, new DOFTool.IListener()
    {
    	@Override
    	public void reactOnObjectTypeSaved() 
    	{
    		updateProject();
    	}
    });
  }
  
  // supplementing access to the underlying page
  // //////////////////////////////////////////////////////////////////////////
  public String getPageName()
  {
    return "/editor/addondof.jsp";
  }
  
  public String getRootExpressionUsedInPage()
  {
    return "#{t.AddonDOFUI}";
  }
  
  public DOFTool getDofToolUI()
  {
    return m_dofToolUI;
  }
  
  private void updateProject()
  {
	  try
	  {
		  ProjectInfo pi = org.daltenia.editor.Logic.readProject(m_projectName);
		  pi.triggerSrcUpdateInEclipse();
	  }
	  catch (Throwable t)
	  {
		  // Failures are only logged at info level, so an error while refreshing the project never
		  // propagates back into the tool's save callback.
		  CLog.L.log(CLog.LL_INF, "", t);
	  }
  }
}
