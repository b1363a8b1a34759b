/*
 * Holds the per-session state and actions of the editor workplace: side panel widths and shrink
 * flags, preview settings, the current editor and project, and the text of copied control nodes.
 * Actions that need the project (class loaders, project info, reload, hot deploy, refresh) fetch
 * the BeanBrowser or Project bean from the top owner dispatcher and delegate to it. Most of those
 * actions then register a change that updates all areas. The class also maps binding keys to tool
 * classes, exposes the two panel widths through map-style get/put, and sends application errors to
 * the log and the status bar.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.Locale;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.tools.ICCToolSet;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.util.ClassForName;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.ApplicationErrorInfo;
import org.daltenia.jsfserver.elements.ApplicationErrorInfoDuringSet;
import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.managedbean.DefaultDispatcher;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.streamstore.IStreamStore;
import org.daltenia.jsfserver.streamstore.StreamStore;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.IErrorAware;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.DefaultWorkpageContainerListener;
import org.daltenia.workplace.ICreatePageBeanInstance;
import org.daltenia.workplace.IWorkpage;
import org.daltenia.workplace.IWorkpageContainer;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.IWorkpageStarter;
import org.daltenia.workplace.WorkpageDispatcher;
import org.daltenia.workplace.WorkpageStartInfo;
import org.daltenia.workplace.WorkpageStarterFactory;

public class Tools extends WorkpageDispatcher implements Serializable, IErrorAware, ICCToolSet

{
	/**
	 * Describes this class to the dispatcher framework so it can be created as a dispatcher.
	 */
	public static DefaultDispatcher.DispatcherInfo getStaticDispatcherInfo()
	{
		return new DefaultDispatcher.DispatcherInfo(Tools.class);
	}
	
	/**
	 * Page beans are reached below this root, as in the "#{t.TranslateDeeplUI}" expression of the
	 * translation page.
	 */
	protected String getRootExpression()
	{
		return "#{t}";
	}

	boolean m_previewWithRowVisible = false;

	boolean m_previewWithRenderedTrue = false;

	String m_previewWidth = "100%";

	String m_previewHeight = "100%";

	/**
	 * A null value means the setting has not yet been read from the stream store.
	 */
	Boolean m_showAbbreviatedPageBeanExpression = null;

	Project m_currentProjectUI;

	Editor m_currentEditor;

	Editor m_editor;
	
	/**
	 * Holds copied control nodes as one string so they can be pasted later.
	 */
	String m_copiedControlNodes;
	
	/**
	 * The client-type checks are wrapped so that any failure leaves both flags false. The listener
	 * clears the current editor whenever a workpage that is not a WorkpageEditor becomes active,
	 * so getCurrentPage and getCurrentPageFileMode then return null.
	 */
	public Tools()
	{
		try
		{
			if (HttpSessionAccess.checkIfCurrentClientJavaTypeIsSwing())
				m_swingClient = true;
			
			if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc())
				m_riscClient = true;
		}
		catch (Throwable e)
		{
		}
		HttpSessionAccess.setCurrentLocale(new Locale("en"));
		getWorkpageContainer().setEmptyPage("/editor/welcome.jsp");
		getWorkpageContainer().addWorkpageContainerListener(new DefaultWorkpageContainerListener()
		{
			@Override
			public void reactOnWorkpageSwitchedTo(IWorkpage workpage)
			{
				if (workpage instanceof WorkpageEditor == false)
				{
					setCurrentEditor(null);
				}
			}

		});
	}

	/**
	 * Unlike the default constructor, this does not detect the client type, set the locale or
	 * empty page, or register the workpage listener.
	 */
	public Tools(IWorkpageContainer workpageContainer)
	{
		super(workpageContainer);
	}

	public static Tools getDialogSessionInstance()
	{
		return (Tools) WorkpageDispatcher.getDialogSessionInstance();
	}

	public Editor getCurrentEditor()
	{
		return m_currentEditor;
	}

	public void setCurrentEditor(Editor value)
	{
		m_currentEditor = value;
	}

	public Project getCurrentProjectUI()
	{
		return m_currentProjectUI;
	}

	public void setCurrentProjectUI(Project currentProjectUI)
	{
		m_currentProjectUI = currentProjectUI;
	}

	public Editor getEditor()
	{
		return m_editor;
	}

	public void setEditor(Editor editor)
	{
		m_editor = editor;
	}

	public Tools getTopOwnerTools()
	{
		return (Tools) super.getTopOwner();
	}

	/**
	 * Always looks on the top owner, so nested dispatchers share a single BeanBrowser.
	 */
	public BeanBrowser findBeanBrowser()
	{
		Tools topTools = (Tools) getTopOwner();
		BeanBrowser topBeanBrowser = (BeanBrowser) topTools.getDispatchedBean(BeanBrowser.class);
		return topBeanBrowser;
	}

	boolean m_swingClient = false;

	boolean m_riscClient = false;

	/**
	 * A background image is returned only for Swing clients; all others get null.
	 */
	public String getBackgroundBgpaint()
	{
		if (m_swingClient)
			return "image(0,0,100%,100%,/editor/images/pictures/back3.jpg,lefttop,false)";
		return null;
	}

	/**
	 * A colour is returned only when the client is neither Swing nor RISC.
	 */
	public String getBackgroundColor()
	{
		if (m_swingClient==false && m_riscClient==false)
			return "#2a2d26";
		return null;
	}

	/**
	 * The value is read lazily on the first call and cached. If the read fails, false is cached,
	 * so the read is not tried again in this session.
	 */
	public boolean getShowAbbreviatedPageBeanExpression()
	{
		if (m_showAbbreviatedPageBeanExpression == null) 
		{
			try
			{
				IStreamStore stst = StreamStore.getInstance();
				String value = stst.readUTF8("cceditor/configuration/showAbbreviatedPageBeanExpression", true);
				m_showAbbreviatedPageBeanExpression = ValueManager.decodeBoolean(value, false);
			}
			catch (Throwable t)
			{
				CLog.L.log(CLog.LL_INF, "Problem occurred when savint configuration", t);
				m_showAbbreviatedPageBeanExpression = false;
			}
		}
		return m_showAbbreviatedPageBeanExpression;
	}

	/**
	 * The cache is updated before writing, so the new value is used for the session even if the
	 * write fails.
	 */
	public void setShowAbbreviatedPageBeanExpression(boolean value)
	{
		m_showAbbreviatedPageBeanExpression = value;
		try
		{
			IStreamStore stst = StreamStore.getInstance();
			stst.writeUTF8("cceditor/configuration/showAbbreviatedPageBeanExpression", ""+ value, true);
		}
		catch (Throwable t)
		{
			CLog.L.log(CLog.LL_INF, "Problem occurred when savint configuration", t);
		}
	}

	public void setPreviewWidth(String value)
	{
		m_previewWidth = value;
	}

	public String getPreviewWidth()
	{
		return m_previewWidth;
	}

	public void setPreviewHeight(String value)
	{
		m_previewHeight = value;
	}

	public String getPreviewHeight()
	{
		return m_previewHeight;
	}

	public void setPreviewWithRowVisible(boolean value)
	{
		m_previewWithRowVisible = value;
	}

	public boolean getPreviewWithRowVisible()
	{
		return m_previewWithRowVisible;
	}

	public boolean getPreviewWithRenderedTrue()
	{
		return m_previewWithRenderedTrue;
	}

	public void setPreviewWithRenderedTrue(boolean previewWithRenderedTrue)
	{
		m_previewWithRenderedTrue = previewWithRenderedTrue;
	}

	int m_leftWidth = 330;

	boolean m_leftShrinked = false;

	boolean m_rightShrinked = false;

	int m_rightWidth = 330;

	public boolean getLeftShrinked()
	{
		return m_leftShrinked;
	}

	/**
	 * When shrunk, 0 is reported but m_leftWidth is kept, so toggling back restores the stored
	 * width, e.g. 330.
	 */
	public int getLeftWidth()
	{
		if (m_leftShrinked)
			return 0;
		return m_leftWidth;
	}

	public void setLeftWidth(int leftWidth)
	{
		m_leftWidth = leftWidth;
	}

	public int getRightWidth()
	{
		if (m_rightShrinked)
			return 0;
		return m_rightWidth;
	}

	public void setRightWidth(int rightWidth)
	{
		m_rightWidth = rightWidth;
	}

	/**
	 * These fixed values do not depend on m_leftWidth.
	 */
	public String getLeftDividerLocation()
	{
		if (!m_leftShrinked)
			return "250";
		else
			return "0";
	}

	public void onShrinkLeft(ActionEvent ae)
	{
		m_leftShrinked = !m_leftShrinked;
	}

	/**
	 * The icon points the way the panel will move: when the panel is shrunk the icon points right,
	 * to expand it. RISC clients get SVG icons and other clients get PNG icons.
	 */
	public String getShrinkLeftImage()
	{
		if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc())
		{
			if (m_leftShrinked)
				return "/editor/images/icons/shrinkright_light_16x16.svg";
			else
				return "/editor/images/icons/shrinkleft_light_16x16.svg";
		}
		else 
		{
			if (m_leftShrinked)
				return "/editor/images/icons/wp_right.png";
			else
				return "/editor/images/icons/wp_left.png";
		}
	}

	public boolean getRightShrinked()
	{
		return m_rightShrinked;
	}

	public String getRightDividerLocation()
	{
		if (!m_rightShrinked)
			return "72%";
		else
			return "100%";
	}

	public void onShrinkRight(ActionEvent ae)
	{
		m_rightShrinked = !m_rightShrinked;
	}

	public String getShrinkRightImage()
	{
		if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc())
		{
			if (m_rightShrinked)
				return "/editor/images/icons/shrinkleft_light_16x16.svg";
			else
				return "/editor/images/icons/shrinkright_light_16x16.svg";
		}
		else
		{
			if (m_rightShrinked)
				return "/editor/images/icons/wp_left.png";
			else
				return "/editor/images/icons/wp_right.png";
		}
	}

	public void setCopiedControlNodes(String value)
	{
		m_copiedControlNodes = value;
	}

	public String getCopiedControlNodes()
	{
		return m_copiedControlNodes;
	}

	/**
	 * These three accessors all read from the BeanBrowser of the top owner, so they reflect the
	 * project currently loaded there.
	 */
	public ClassLoader getCurrentProjectClassLoader()
	{
		Tools topTools = (Tools) getTopOwner();
		BeanBrowser topBeanBrowser = (BeanBrowser) topTools.getDispatchedBean(BeanBrowser.class);
		return (topBeanBrowser.getProjectClassLoader());
	}

	public ClassLoader getCurrentProjectIndependentClassLoader()
	{
		Tools topTools = (Tools) getTopOwner();
		BeanBrowser topBeanBrowser = (BeanBrowser) topTools.getDispatchedBean(BeanBrowser.class);
		return (topBeanBrowser.getProjectIndependentClassLoader());
	}

	public ProjectInfo getCurrentProjectInfo()
	{
		Tools topTools = (Tools) getTopOwner();
		BeanBrowser topBeanBrowser = (BeanBrowser) topTools.getDispatchedBean(BeanBrowser.class);
		ProjectInfo pi = topBeanBrowser.getProjectInfo();
		return pi;
	}

	public void reloadWebApp()
	{
		reloadWebApp(this);
	}

	/**
	 * Refreshes through the BeanBrowser and then registers a change so that every area is redrawn.
	 */
	public void reloadWebApp(Object trigger)
	{
		Tools topTools = (Tools) getTopOwner();
		BeanBrowser topBeanBrowser = (BeanBrowser) topTools.getDispatchedBean(BeanBrowser.class);
		topBeanBrowser.executeRefresh(trigger, null, true);
		ThreadData.getInstance().registerChangeUpdatingAllAreas();
	}

	/**
	 * Prepare and reload happen only when project info exists, but the change is registered in
	 * either case.
	 */
	public void reloadProjectClassLoader(Object trigger)
	{
		Tools topTools = (Tools) getTopOwner();
		BeanBrowser topBeanBrowser = (BeanBrowser) topTools.getDispatchedBean(BeanBrowser.class);
		ProjectInfo pi = topBeanBrowser.getProjectInfo();
		if (pi != null)
		{
			topBeanBrowser.prepare(pi, null);
			pi.reloadProject(this);
		}
		ThreadData.getInstance().registerChangeUpdatingAllAreas();
	}

	/**
	 * Requires setCurrentProjectUI to have been called first, because m_currentProjectUI is used
	 * without a null check.
	 */
	public void redeployAndReloadWebapp()
	{
		m_currentProjectUI.onReload(null);
	}

	public void redeployAndAutoReload()
	{
		m_currentProjectUI.onAutoReload(null);
	}

	/**
	 * A tool UI class named by Logic takes precedence over the inherited resolution. A tool class
	 * that cannot be loaded becomes an Error rather than falling back to the inherited lookup.
	 */
	public Class resolveClass(String key)
	{
		String toolClassName = Logic.getToolUIClassName(key);
		if (toolClassName != null)
		{
			CLog.L.log(CLog.LL_INF, "The binding key is resolved by a tool class: " + key + ", " + toolClassName);
			try
			{
				Class resultClass = ClassForName.invoke(toolClassName);
				return resultClass;
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new Error(cnfe);
			}
		}
		return super.resolveClass(key);
	}

	public void hotDeployWebApp()
	{
		hotDeployWebApp(this);
	}

	public void hotDeployWebApp(Object trigger)
	{
		Tools topTools = (Tools) getTopOwner();
		BeanBrowser topBeanBrowser = (BeanBrowser) topTools.getDispatchedBean(BeanBrowser.class);
		topBeanBrowser.executeHotDeploy(trigger, null, true);
		ThreadData.getInstance().registerChangeUpdatingAllAreas();
	}

	public void refreshProject()
	{
		refreshProject(true);
	}

	/**
	 * The Project bean is taken from the top owner, and all areas are updated after the view
	 * refresh.
	 */
	public void refreshProject(boolean withSwitchToBeanBrowser)
	{
		Project project = getProjectBean();
		project.refreshView(withSwitchToBeanBrowser);
		ThreadData.getInstance().registerChangeUpdatingAllAreas();
	}

	public Project getProjectBean()
	{
		Tools topTools = (Tools) getTopOwner();
		Project project = (Project) topTools.getDispatchedBean(Project.class);
		return project;
	}

	/**
	 * Writes the full exception to the log and shows the exception text with its stack trace in
	 * the status bar.
	 */
	public void onApplicationError(ApplicationErrorInfo aei)
	{
		CLog.L.log(CLog.LL_ERR, "Internal error during invoke phase: " + aei.getMethodExpression() + ", " + aei.getException(), aei
				.getException());
		String stackTrace = ValueManager.getStackstraceString(aei.getException());
		Statusbar.outputError("Internal error during invoke phase: " + aei.getException(), stackTrace);
	}

	public void onApplicationErrorDuringSet(ApplicationErrorInfoDuringSet aeids)
	{
		CLog.L.log(CLog.LL_ERR, "Internal error during set phase: " + aeids.getValueExpression() + ", "
				+ aeids.getException(), aeids.getException());
		String stackTrace = ValueManager.getStackstraceString(aeids.getException());
		Statusbar.outputError("Internal error during set phase: " + aeids.getException(), stackTrace);
	}

	/**
	 * Both width keys go through the getters, so a shrunk panel reads as 0 even though its stored
	 * width is kept.
	 */
	public Object get(Object key)
	{
		if ("leftWidth".equals(key))
			return getLeftWidth();
		if ("rightWidth".equals(key))
			return getRightWidth();
		return super.get(key);
	}

	/**
	 * Each value for the width keys must be an Integer. For these keys the method returns true
	 * rather than a previous value.
	 */
	public Object put(String key, Object value)
	{
		if ("leftWidth".equals(key))
		{
			setLeftWidth((Integer) value);
			return true;
		}
		if ("rightWidth".equals(key))
		{
			setRightWidth((Integer) value);
			return true;
		}
		return super.put(key, value);
	}

	/**
	 * Looked up on this dispatcher, not on the top owner.
	 */
	public PageBean findPageBeanForCentralPopups()
	{
		return (PageBean) getDispatchedBean(InvisibleTopUI.class);
	}

	public String getCurrentPage()
	{
		if (getCurrentEditor() != null)
		{
			return getCurrentEditor().getPage();
		}
		return null;
	}

	public ENUMFileMode getCurrentPageFileMode()
	{
		if (getCurrentEditor() != null)
		{
			return getCurrentEditor().getFileMode();
		}
		return null;
	}

	/**
	 * Depends on m_currentProjectUI having been set.
	 */
	public void openPage(ENUMFileMode pageFileMode, String page)
	{
		m_currentProjectUI.openEditor(pageFileMode, page, false);
	}
	
	/**
	 * Opens the given page bean as a workpage in the central workpage area.
	 */
	public void openDialogInContentArea(WorkpageStartInfo wpsi, final IPageBean pageBean)
	{
		// The factory ignores the name and dispatcher it is given and returns the caller's
		// pageBean, so the workpage shows that existing instance instead of creating a new one.
		IWorkpageStarter wpStarter = WorkpageStarterFactory.getWorkpageStarter();
		wpStarter.startWorkpage(this,
			              getWorkpageContainer(), 
			              wpsi, 
			              new ICreatePageBeanInstance()
									{
										@Override
										public IPageBean createInstance(String pageBeanName,
												IWorkpageDispatcher dispatcher)
										{
											return pageBean;
										}} );
	}
	
	/**
	 * Wraps the Logic failure in the exception type that the tool set interface declares.
	 */
	public String findToolsetDirectory() throws ExceptionToolsetDirectoryNotFound
	{
		try
		{
			return Logic.findToolsetDirectory();
		}
		catch (Logic.LogicException e)
		{
			throw new ICCToolSet.ExceptionToolsetDirectoryNotFound(e);
		}
	}
}
