/*
 * Builds the tool tabs at construction from Logic.readToolInfos. For each tab it keeps the JSP
 * page and the tool class name in two parallel lists, indexed by the tab number held in
 * m_toolValue, which the tab line binds through #{t.WpTools.toolValue}. Page-bean style tools are
 * instantiated once at that point and kept by class name. prepare and refreshTools hand a project
 * to every tool implementing IToolUI, then publish a DMSGProjectRefreshed message. A project page
 * load switches the code generator tab back to the bean browser.
 */
package org.daltenia.editor;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.daltenia.editor.tools.DMSGProjectRefreshed;
import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.IToolUI2;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.elements.componentnodes.TABBEDLINENode;
import org.daltenia.jsfserver.elements.componentnodes.TABBEDLINETABNode;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.managedbean.DefaultDispatchedPageBean;
import org.daltenia.jsfserver.managedbean.IDispatcher;
import org.daltenia.jsfserver.messages.DialogMessageBus;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.util.classresolver.CCClassResolver;
import org.daltenia.util.classresolver.ENUMCallerType;
import org.daltenia.util.log.CLog;

/**
 * Page bean holding the tool tabs.
 */
public class WpTools extends DefaultDispatchedPageBean {
	/**
	 * These indexes assume the bean browser is the first tab and the code generator the second, in
	 * the order read by initTabbedLine.
	 */
	private static final int TOOLVALUE_BEANBROWSER = 0;
	private static final int TOOLVALUE_CODEGENERATOR = 1;

	List<String> m_toolPages = new ArrayList<String>();
	List<String> m_toolClassNames = new ArrayList<String>();
	/**
	 * Only page-bean style tools get an entry, so getToolPageBean returns null for other tabs.
	 */
	Map<String, IPageBean> m_toolPageBeans = new HashMap<String, IPageBean>();

	int m_toolValue = TOOLVALUE_BEANBROWSER;

	ROWDYNAMICCONTENTBinding m_tabbedlineContent = new ROWDYNAMICCONTENTBinding();

	// switches from the code generator back to the bean browser when a project page is loaded
	ProjectInfo.IProjectPageLoadListener m_pageLoadListener = new ProjectInfo.IProjectPageLoadListener() {
		public void reactOnPageLoad(ProjectInfo pi, String pageName) {
			if (m_toolValue == TOOLVALUE_CODEGENERATOR) {
				setToolValue(TOOLVALUE_BEANBROWSER);
			}
			ThreadData.getInstance().registerChangeUpdatingAllAreas();
		}
	};

	public WpTools(IDispatcher dispatcher) {
		super(dispatcher);

		initTabbedLine();
	}

	/**
	 * Registers the page load listener at the project and prepares all tools with the given project.
	 */
	public void prepare(ProjectInfo pi, boolean withSwitchToNull, boolean withSwitchToBeanBrowser) {
		// With a null project no listener is registered, but the tools are still refreshed with
		// null.
		if (pi != null)
			pi.addProjectPageLoadListener(m_pageLoadListener);

		refreshTools(pi, withSwitchToNull);
		if (withSwitchToBeanBrowser && m_toolValue == TOOLVALUE_CODEGENERATOR) {
			setToolValue(TOOLVALUE_BEANBROWSER);
		}

	}

	public void refreshTools(ProjectInfo pi, boolean withSwitchToNull) {
		// tools implementing IToolUI get the project passed directly
		refreshToolsByInterface(pi, withSwitchToNull);

		// dialog message just reports that a project has been (re)loaded
		refreshToolsByDialogMessage(pi);

	}

	private void refreshToolsByDialogMessage(ProjectInfo pi) {
		DMSGProjectRefreshed msg = new DMSGProjectRefreshed(pi);
		DialogMessageBus.instance().publishMessage(msg);
	}

	private void refreshToolsByInterface(ProjectInfo pi, boolean withSwitchToNull) {
		// Each tool has its own try block, so a failing tool is logged as a warning and the rest
		// are still notified.
		for (String toolClassName : m_toolClassNames) {
			try {
				IToolUI tui = null;
				// Tools without an eagerly created bean are loaded by class name and fetched from
				// the dispatcher; either way, classes not implementing IToolUI are skipped.
				if (!m_toolPageBeans.containsKey(toolClassName)) {
					Class c = Class.forName(toolClassName);
					if (IToolUI.class.isAssignableFrom(c) == false)
						continue;
					tui = (IToolUI) getOwningDispatcher().getDispatchedBean(c);
				} else {
					IPageBean pb = m_toolPageBeans.get(toolClassName);
					if (pb instanceof IToolUI == false)
						continue;
					tui = (IToolUI) pb;
				}

				if (tui instanceof IToolUI2) {
					// if bean supports interface IToolUI2 here Tools is prepared
					// after this will be the project prepared
					((IToolUI2) tui).prepare((Tools) getOwningDispatcher().getTopOwner());
				}

				if (withSwitchToNull) {
					// Passing null first lets the tool drop the previous project; a failure there
					// is only logged, and the new project is still passed below.
					try {
						tui.prepare(null);
					} catch (Throwable tt) {
						CLog.L.log(CLog.LL_WAR, "Problem when setting project to null occurred: " + tt, tt);
					}
				}

				tui.prepare(pi);

			} catch (Throwable t) {
				CLog.L.log(CLog.LL_WAR, "Problem during project change notification: " + t, t);
			}

		}
	}

	public String getPageName() {
		return null;
	}

	public String getRootExpressionUsedInPage() {
		return null;
	}

	public void setToolValue(int value) {
		m_toolValue = value;
	}

	public int getToolValue() {
		return m_toolValue;
	}

	public String getToolPage() {
		// m_toolValue must be a valid index into m_toolPages, or get throws.
		return m_toolPages.get(m_toolValue);
	}

	public IPageBean getToolPageBean() {
		return m_toolPageBeans.get(m_toolClassNames.get(m_toolValue));
	}

	public ROWDYNAMICCONTENTBinding getTabbedlineContent() {
		return m_tabbedlineContent;
	}

	public void openCodeGenerator() {
		setToolValue(TOOLVALUE_CODEGENERATOR);
	}

	public void showPage(String jspPage) {
		// An unknown page gives index -1 and leaves the current tab unchanged.
		int index = m_toolPages.indexOf(jspPage);
		if (index >= 0)
			setToolValue(index);
	}
	
	public void showPageBean(String className) {
		int index = m_toolClassNames.indexOf(className);
		if (index >= 0)
			setToolValue(index);
	}

	private void initTabbedLine() {
		// Clearing first keeps the lists aligned with the tab nodes, whose order gives each tab
		// its index; for example, the third tab added reads m_toolPages.get(2).
		m_toolPages.clear();
		m_toolClassNames.clear();

		TABBEDLINENode tl = new TABBEDLINENode().setValue("#{t.WpTools.toolValue}").setWidth("100%").setCutwidth(true);

		List<Logic.ToolInfo> tools = Logic.readToolInfos();
		for (Logic.ToolInfo tool : tools) {
			for (Logic.ToolPageInfo toolPage : tool.getToolPages()) {
				CLog.L.log(CLog.LL_INF,
						"Found tool: " + toolPage.getClassName() + "/" + toolPage.getPage() + "/" + toolPage.getText());
				tl.addSubNode(new TABBEDLINETABNode().setText(toolPage.getText()));
				m_toolPages.add(toolPage.getPage());
				m_toolClassNames.add(toolPage.getClassName());
				
				if (toolPage.checkIfPageBeanStyle())
				{
					createAndRegisterToolPageBean(toolPage);
				}
			}
		}

		m_tabbedlineContent.setContentNode(tl);
	}

	/**
	 * Tries a no-argument constructor first and, on NoSuchMethodException, one taking the owning
	 * IDispatcher; if both fail or construction throws, the error is logged and the class gets no
	 * entry in m_toolPageBeans.
	 */
	private void createAndRegisterToolPageBean(Logic.ToolPageInfo toolPage) {
		try {
			CLog.L.log(CLog.LL_INF, "Creating and registering tool page bean: " + toolPage.getClassName());
			Class c = CCClassResolver.resolveClass(toolPage.getClassName(), ENUMCallerType.UTIL);
			Constructor con = null;
			try {
				con = c.getConstructor();
				IPageBean pb = (IPageBean) con.newInstance();
				m_toolPageBeans.put(toolPage.getClassName(), pb);
				
				// Only beans built with the no-argument constructor reach this hook.
				sonderLockerDataAppPlugin(toolPage, pb);
			} catch (NoSuchMethodException nse) {
				try {
					con = c.getConstructor(IDispatcher.class);
					IPageBean pb;
						pb = (IPageBean) con.newInstance(this.getOwningDispatcher());
					m_toolPageBeans.put(toolPage.getClassName(), pb);
				} catch (NoSuchMethodException nse2) {
					throw nse2;
				}
			}
		} catch (Throwable t) {
			CLog.L.log(CLog.LL_ERR, "Could not create and register toolPage page bean: " + t, t);
		}
	}

	private void sonderLockerDataAppPlugin(Logic.ToolPageInfo toolPage, IPageBean pb) {
		// Matches by substring of the class name; the cast requires the owning dispatcher to be a
		// Tools instance, and the bean is handed to the current project UI.
		if (toolPage.getClassName().contains("BCIPluginMetaDataBrowser")) {
			((Tools) this.getOwningDispatcher()).getTopOwnerTools().getCurrentProjectUI().setDataAppPlugin(pb);
		}
	}
}
