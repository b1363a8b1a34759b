/*
 * Builds the layout creation page: a template editor plus one tab for each page creation tool
 * listed in the tool infos. prepare stores the project, file mode, layout directory and listener,
 * then prepares the template editor. After that it builds the tool tabs, and each tool is prepared
 * with those same values. Each tool's page bean is created from its class name and included under
 * its own tab node. Layouts generated by the template editor and by any tool both reach
 * IListener.reactOnLayoutGeneratedByTemplate.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.repostool.TemplateEditorUI;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.componentnodes.ROWPAGEBEANINCLUDENode;
import org.daltenia.jsfserver.elements.componentnodes.TABBEDPANETABNode;
import org.daltenia.jsfserver.elements.impl.DYNAMICCONTENTBinding;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.util.classresolver.CCClassResolver;
import org.daltenia.util.classresolver.ENUMCallerType;
import org.daltenia.util.log.CLog;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

/**
 * UI for the layout create actions during outest
 * 
 */
@CCGenClass(expressionBase = "#{t.PageCreateOutestUI}")
public class PageCreateOutestUI extends WorkpageDispatchedPageBean implements Serializable {

	public static interface IListener extends Serializable {
		public void reactOnLayoutGeneratedByTemplate(String layoutRelDir);

	}

	private IListener m_listener;

	TemplateEditorUI m_createTemplateUI;

	DYNAMICCONTENTBinding m_dynTabContent = new DYNAMICCONTENTBinding();

	ProjectInfo m_projectInfo;

	IPageCreationTool.ICallBack m_callBack;
	
	String m_layoutRelDir;
	
	ENUMFileMode m_fileMode;

	public PageCreateOutestUI(IWorkpageDispatcher dispatcher) {
		super(dispatcher);
		m_createTemplateUI = new TemplateEditorUI();
		// The callback reads m_listener only when it is called, so it uses whatever listener
		// prepare set later. Calls made before prepare are ignored.
		m_callBack = new IPageCreationTool.ICallBack() {
			public void openPageInEditor(String layoutRelDir) {
				if (m_listener!=null)
					m_listener.reactOnLayoutGeneratedByTemplate(layoutRelDir);
			}
		};
	}

	@Override
	public String getPageName() {
		return "/editor/pagecreateoutest.jsp";
	}

	@Override
	public String getRootExpressionUsedInPage() {
		return "#{t.PageCreateOutestUI}";
	}

	public void prepare(ProjectInfo pi, ENUMFileMode fileMode, String layoutRelDir, IListener listener) {
		m_projectInfo = pi;
		m_fileMode = fileMode;
		m_layoutRelDir = layoutRelDir;
		m_listener = listener;
		// The template editor gets its own listener that forwards to the same outer listener as
		// the tool callback.
		m_createTemplateUI.prepare(pi, fileMode, layoutRelDir, new TemplateEditorUI.IListener() {
			public void reactOnLayoutGenerated(String layoutRelDir) {
				if (PageCreateOutestUI.this.m_listener!=null)
					PageCreateOutestUI.this.m_listener.reactOnLayoutGeneratedByTemplate(layoutRelDir);
			}
		});
		addCreationTools();
	}

	public TemplateEditorUI getCreateTemplateUI() {
		return m_createTemplateUI;
	}

	public DYNAMICCONTENTBinding getDynTabContent() {
		return m_dynTabContent;
	}

	private void addCreationTools()
	{
		// The tab list is built fresh and set as a whole, so calling prepare again rebuilds the
		// tabs instead of adding more.
		List<ROWDYNAMICCONTENTBinding.ComponentNode> nodeList = new ArrayList<ROWDYNAMICCONTENTBinding.ComponentNode>();
		List<Logic.ToolInfo> tools = Logic.readToolInfos();
		for (Logic.ToolInfo tool : tools)
		{
			for (Logic.ToolPageCreation tpc : tool.getToolPagesCreation())
			{
				addCreationTool(tpc, nodeList);
			}
		}
		m_dynTabContent.setContentNodes(nodeList);
	}
	
	private void addCreationTool (Logic.ToolPageCreation tpc, List<ROWDYNAMICCONTENTBinding.ComponentNode> nodeList)
	{
		try
		{
			// The class must implement IPageCreationTool and have a public no-argument
			// constructor; otherwise the cast or getConstructor throws and the catch below handles
			// it.
			Class c = CCClassResolver.resolveClass(tpc.getPageBeanClassName(), ENUMCallerType.TOOLS);
			IPageCreationTool pb = (IPageCreationTool)c.getConstructor().newInstance();
			pb.prepare(m_projectInfo, m_layoutRelDir, m_fileMode, m_callBack);
			TABBEDPANETABNode tn = new TABBEDPANETABNode().setText(tpc.getText());
			nodeList.add(tn);
			ROWPAGEBEANINCLUDENode rin = new ROWPAGEBEANINCLUDENode().bindPagebeanbinding(pb);
			tn.addSubNode(rin);
		}catch (Throwable t)
		{
			// A tool that fails to resolve, construct or prepare is logged and skipped, so the
			// other tools still get their tabs.
			CLog.L.log(CLog.LL_ERR, "Problem when adding creation tool: " + tpc.getText()+", "+tpc.getPageBeanClassName(), t);
		}
	}
	

}
