/*
 * Shows a lazily loaded tree of the expressions available on the current page of a project, using
 * an ExpressionNodeManager class named by the project and loaded through the project's class
 * loader. prepare resets the state, registers the reload and page-load listeners on the project,
 * clears the tree and loads the manager. Each page load then rebuilds the top level of the tree,
 * and a reload calls prepare again before rebuilding for the current page. Child items are fetched
 * only when an item is first toggled. Selecting a row stores its expression in m_path, which is
 * cleared on every prepare and every tree rebuild.
 */
package org.daltenia.editor;

import java.util.List;

import org.daltenia.editor.tools.ExpressionNode;
import org.daltenia.editor.tools.ExpressionNodeManager;
import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.util.ClassForName;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.managedbean.DefaultDispatchedBean;
import org.daltenia.jsfserver.managedbean.IDispatcher;
import org.daltenia.util.log.CLog;

/**
 * UI displaying the expressions for a page
 */
public class ExpressionExplorer
	extends DefaultDispatchedBean
	implements IToolUI
{
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// expression item
	public class ExpressionItem
		extends FIXGRIDTreeItem
	{
		/**
		 * Guards the lazy child load in onToggle; because it is set before loadChildNodes runs, a
		 * load that throws is not retried on later toggles.
		 */
		boolean i_subNodesRead = false;
		ExpressionNode i_expressionNode;
		
		public ExpressionItem (FIXGRIDTreeItem parentNode, ExpressionNode expressionNode)
		{
			super (parentNode);
			i_expressionNode = expressionNode;
			// The two leaf node types get status 2 and every other node type gets status 1.
			if (    (i_expressionNode.getNodeType() == ExpressionNode.NODETYPE_PROPERTYLEAVE)
				 || (i_expressionNode.getNodeType() == ExpressionNode.NODETYPE_ACTIONLISTENERLEAVE)
				)
			{
				setStatus(2);
			}
			else
			{
				setStatus(1);
			}
			// The folder icon is the default, and the leaf types replace it; getImage still
			// prefers the node's own image whenever that is non-null.
			setImage ("/editor/images/icons/folder.png");
			if (i_expressionNode.getNodeType() == ExpressionNode.NODETYPE_PROPERTYLEAVE)
			{
				setImage ("/editor/images/icons/bullet_green.png");
			}
			else
			if (i_expressionNode.getNodeType() == ExpressionNode.NODETYPE_ACTIONLISTENERLEAVE)
			{
				setImage ("/editor/images/icons/lightning.png");
			}
		}
		public String getText()
		{
			return i_expressionNode.getText();
		}
		public void onToggle()
		{
			// The base toggle runs first; children are created only on the first toggle, so
			// toggling again does not add duplicate items.
			super.onToggle();
			if (! i_subNodesRead)
			{
				i_subNodesRead = true;
				i_expressionNode.loadChildNodes();
				List<ExpressionNode> ens = i_expressionNode.getChildNodes();
				for (ExpressionNode en : ens)
				{
					// The new item is not stored here; it gets this item as parent through the
					// FIXGRIDTreeItem constructor.
					new ExpressionItem (this, en);
				}
			}
		}
		public void onRowSelect ()
		{
			// Writes into the explorer's shared m_path, the same value that getPath returns and
			// setPath overwrites.
			m_path = i_expressionNode.getExpression();
		}
		public String getDragInfo ()
		{
			// For example, an expression "#{d.X.name}" gives the drag info
			// "expression:#{d.X.name}".
			return "expression:" + i_expressionNode.getExpression();
		}
		public String getImage ()
		{
			if (i_expressionNode.getImage() == null)
			{
				return super.getImage ();
			}
			else
			{
				return i_expressionNode.getImage();
			}
		}
	}

	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// remember last path (null if not)
	String m_path;
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// reloading project
	class ProjectReloadListener
		implements ProjectInfo.IProjectReloadListener
	{
		/**
		 * prepare is called first so that the manager is loaded again and the tree is cleared;
		 * only then are the top nodes built for the page that is still current.
		 */
		public void reactOnReload (ProjectInfo pi, Object trigger)
		{
			prepare (pi);
			loadTopExpressionNodes (pi.getCurrentPageName());
		}
	}
	class ProjectPageLoadListener
		implements ProjectInfo.IProjectPageLoadListener
	{
		public void reactOnPageLoad (ProjectInfo pi, String pageName)
		{
			loadTopExpressionNodes (pageName);
		}
	}
	/**
	 * The same listener objects are passed to the project on every prepare call.
	 */
	private ProjectReloadListener m_reloadListener = new ProjectReloadListener ();
	private ProjectPageLoadListener m_pageLoadListener = new ProjectPageLoadListener ();
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// this reference
	private ExpressionExplorer m_this = this;
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// expression tree
	FIXGRIDTreeBinding<ExpressionItem> m_expressionTree = new FIXGRIDTreeBinding ();
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// project & expression node manager (prepared on project load)
	ProjectInfo m_currentProject;
	/**
	 * Stays null when there is no project, when the project names no class, or when loading fails;
	 * loadTopExpressionNodes then adds no nodes.
	 */
	ExpressionNodeManager m_expressionNodeManager = null;

	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// constructor
	public ExpressionExplorer (IDispatcher dispatcher)
	{
		super (dispatcher);
	}

	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// grid and tree methods
	public FIXGRIDTreeBinding<ExpressionItem> getExpressionTree()
	{
		return m_expressionTree;
	}
	
	public void setPath (String value)
	{
		m_path = value;
	}
	
	public String getPath ()
	{
		return m_path;
	}
	
	public boolean getHintNoProjectLoadedVisible ()
	{
		// Shown when no project is set or the project names no expression manager class. A class that is named but
		// fails to load does not show this hint, because only the name is checked.
		if (m_currentProject == null || m_currentProject.getExpressionManager() == null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True only when a project with an expression manager name exists but no page is current; the
	 * project hint wins, so the two hints are never true together.
	 */
	public boolean getHintNoPageLoadedVisible ()
	{
		if (getHintNoProjectLoadedVisible())
		{
			return false;
		}
		if (m_currentProject.getCurrentPageName() == null)
		{
			return true;
		}
		return false;
	}
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// IToolUI
	
	//---------------------------------------------------------------------------------------------------------------------------
	// set project info
	//---------------------------------------------------------------------------------------------------------------------------
	public void prepare ( ProjectInfo projectInfo )
	{
		// Path and manager are cleared before the new project is stored, so a null projectInfo
		// leaves no manager from the previous project behind.
		m_path = null;
		m_expressionNodeManager = null;
		m_currentProject = projectInfo;
		if (projectInfo != null)
		{
			projectInfo.addProjectReloadListener (m_reloadListener);
			projectInfo.addProjectPageLoadListener (m_pageLoadListener);
			// Only the tree is emptied here; its top nodes are built later, by the next page-load
			// or reload event.
			m_expressionTree.getRootNode().removeAllChildNodes (true);
			m_expressionNodeManager = loadExpressionNodeManager (projectInfo);
		}
		else
		{
			// With no project, the tree is still emptied so that no items from the previous
			// project stay visible.
			m_expressionTree.getRootNode().removeAllChildNodes (true);
		}
	}
	
	//---------------------------------------------------------------------------------------------------------------------------
	// refresh
	//---------------------------------------------------------------------------------------------------------------------------
	public void onRefresh (ActionEvent event)
	{
		// reload full project
		( (Tools)getOwningDispatcher()).reloadProjectClassLoader (this);
	}
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// private
	private void loadTopExpressionNodes (String pageName)
	{
		// The old selection belongs to the previous tree, so it is dropped before rebuilding.
		m_path = null;
		if (m_expressionNodeManager != null)
		{
			m_expressionTree.getRootNode().removeAllChildNodes (true);
			// getRootNodes is read only after this load for the given page, so the call order
			// matters.
			m_expressionNodeManager.loadRootNodesForPage (m_currentProject, pageName);
			List<ExpressionNode> ens = m_expressionNodeManager.getRootNodes();
			for (ExpressionNode en : ens)
			{
				new ExpressionItem (m_expressionTree.getRootNode(), en);
			}
		}
		// This runs whether or not a manager exists, so the areas are refreshed after every page
		// load or reload, even when the tree stays empty.
		ThreadData.getInstance().registerChangeUpdatingAllAreas();
	}

	/**
	 * Returns null when the project names no class; any error while resolving, instantiating or
	 * casting the class is logged and also turns into null.
	 */
	private ExpressionNodeManager loadExpressionNodeManager (ProjectInfo projectInfo)
	{
		try
		{
			String className = projectInfo.getExpressionManager();
			if (className == null)
			{
				return null;
			}
			// The owning dispatcher must be a Tools instance; if it is not, the ClassCastException
			// is caught below and null is returned.
			ClassLoader cl = ((Tools)getOwningDispatcher()).getCurrentProjectClassLoader();
			Class clazz = ClassForName.invoke (className, cl);
			// newInstance needs an accessible no-argument constructor; the cast fails when the
			// class is not an ExpressionNodeManager.
			ExpressionNodeManager result = (ExpressionNodeManager)clazz.newInstance();
			return result;
		}
		catch (Throwable t)
		{
			CLog.L.log(CLog.LL_ERR, "Error occurred when loading expression manager: " + projectInfo.getExpressionManager(), t);
			return null;
		}
	}
	
}
