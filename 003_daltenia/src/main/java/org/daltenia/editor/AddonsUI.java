/*
 * Offers add-on tools for the project handed in through prepare. Starting DOF tooling opens one
 * workpage per Java source directory and switches to it if it is already open. The project's name
 * and directories are passed as workpage parameters, which AddonDOFUI reads back in its
 * constructor.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.workplace.IWorkpage;
import org.daltenia.workplace.IWorkpageContainer;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.Workpage;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass(expressionBase = "#{t.AddonsUI}") public  class AddonsUI 
   extends WorkpageDispatchedPageBean
   implements IToolUI, Serializable 
{
  // construction
  // //////////////////////////////////////////////////////////////////////////
    
  ProjectInfo m_projectInfo;
	   
  public AddonsUI(IWorkpageDispatcher workpageDispatcher) 
  {
    super(workpageDispatcher);
  }
  
  // supplementing access to the underlying page
  // //////////////////////////////////////////////////////////////////////////
  public String getPageName()
  {
    return "/editor/addons.jsp";
  }
  
  public String getRootExpressionUsedInPage()
  {
    return "#{t.AddonsUI}";
  }
  
  public boolean getBoolProjectSelected()
  {
	  // This stays false until prepare receives a non-null project. onStartDOFToolingAction
	  // dereferences m_projectInfo, so it needs this to be true.
	  return m_projectInfo != null;
  }
  
  public void onStartDOFToolingAction(ActionEvent event)
  {
	  IWorkpageContainer wpc = getWorkpageContainer();
	  // The id is keyed by source directory. For example, "/ws/app/src" gives
	  // "AddonDOFUI//ws/app/src", so two projects sharing a source directory share one workpage.
	  String id = "AddonDOFUI/" + m_projectInfo.getJavasourcedirectory();
	  IWorkpage wp = wpc.getWorkpageForId(id);
	  if (wp != null)
		  wpc.switchToWorkpage(wp);
	  else
	  {
		  // The new page belongs to the top-level dispatcher rather than this bean's own, and its
		  // title is "DOF - " followed by the project name.
		  Workpage nwp = new Workpage((IWorkpageDispatcher) this.getOwningDispatcher().getTopOwner(), "/editor/addondof.jsp", id, "DOF - " + m_projectInfo.getName(), null, false);
		  // The parameter names set here must match the ones AddonDOFUI reads in its constructor.
		  nwp.setParam("projectname", m_projectInfo.getName());
		  nwp.setParam("javasourcedirectory", m_projectInfo.getJavasourcedirectory());
		  nwp.setParam("webcontentdirectory", m_projectInfo.getWebcontentdirectory());
		  wpc.addWorkpage(nwp);
	  }
  }
  
  //
  // implementation of IToolUI
  // ///////////////////////////////////////////////////////////
  @Override
  public void prepare(ProjectInfo projectInfo)
  {
	  this.m_projectInfo = projectInfo;
  }
}
