/*
 * Backs the repository tool page. It lists the project's repositories sorted by root node text,
 * builds a lazily expanded tree for the selected one, and offers menu items that open repository
 * tools in a popup. prepare stores the project, then fills the tools and the repository list.
 * Choosing or refreshing a repository stores it in the dialog session and rebuilds the tree from
 * its root node, whose rows fetch children only when toggled and carry drag data for template
 * files or controls.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.daltenia.editor.Logic;
import org.daltenia.editor.LogicRepos;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.reposlink.api.IRepos;
import org.daltenia.editor.reposlink.api.IReposNode;
import org.daltenia.editor.reposlink.api.ReposUtils;
import org.daltenia.editor.repostool.ReposTool;
import org.daltenia.editor.repostool.ReposToolInfo;
import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(expressionBase = "#{t.CCReposUI}")
public class CCReposUI extends PageBean implements Serializable, IToolUI {

	
	private IListener m_listener;

	
	/**
	 * Menu entry for one repository tool read through the project's class loader.
	 */
	public class ToolsItem implements Serializable {
		
		ReposToolInfo i_rti;
		
		public ToolsItem(ReposToolInfo rti) {
			i_rti = rti;
		}
		
		public String getPage() {
			return i_rti.getPage();
		}
		
		public String getName() {
			return i_rti.getName();
		}
		
		public void onMenuItemAction(ActionEvent event) {
			String url = m_projectInfo.getWebprotocol() + "://" + m_projectInfo.getWebhostport() + "/" + m_projectInfo.getWebcontextroot() + "/" + getPage() + "?ccprojectdirectory=" + m_projectInfo.getProjectdirectory();
			url = ValueManager.encodeIntoValidURL(url);
			CCToolWrapperUI.openAsPopup(CCReposUI.this, getName(), url);
		}
	}
	
	/**
	 * Tree row wrapping one repository node. Two flags make sure the repository is queried once
	 * and the child rows are created once.
	 */
	public class TreeNode extends FIXGRIDTreeItem implements Serializable {

		IReposNode i_reposNode;
		
		boolean i_subNodesAdded = false;
		
		boolean i_subNodesRead = false;
		
		String i_dragSend = null;
		
		List<? extends IReposNode> i_childReposNodes = new ArrayList<IReposNode>();
		
		public TreeNode(FIXGRIDTreeItem parentNode, IReposNode reposNode) {
			super(parentNode);
			i_reposNode = reposNode;
			// The following text will be used as visible text
			setText(i_reposNode.getText());
			
			// The keys collected here are packed into one string for drag and drop. When a node
			// has both template files and control info, the control image wins because it is set
			// last. A node with neither keeps a null drag string.
			Map<String,String> dragMap = new HashMap<String,String>();
			if (i_reposNode.getTemplateFileInfos() != null && i_reposNode.getTemplateFileInfos().getFiles().size() > 0) {
				// we have template file infos, so we can drag a file info from template group
				String xml = ReposUtils.marshalTemplateFiles(i_reposNode.getTemplateFileInfos());
				dragMap.put("cceditor_repostemplatefiles", xml); 
				setImage("/editor/images/icons/file_16x16.svg"); 
			}
			if (i_reposNode.getControlInfo() != null) {
				// the node can send control information
				String xml = ReposUtils.marshalReposControlInfo(i_reposNode.getControlInfo());
				dragMap.put("cceditor_control", i_reposNode.getControlInfo().getTagName());
				dragMap.put("cceditor_control.content", xml);
				setImage(Logic.getImageForComponent(i_reposNode.getControlInfo().getTagName()));
			}
			
			if (dragMap.size() > 0) {
				i_dragSend = ValueManager.encodeComplexValue(dragMap);
			}
		}

		@Override
		public void onRowSelect() {
			
		}

		@Override
		public void onRowExecute() {
			
		}

		@Override
		public void onToggle() {
			// Only the first toggle does any work; after that both flags are set and nothing is
			// read or added again.
			readChildNodes(true);
		}
		
		private void readChildNodes(boolean withAddindTreeNodes) {
			if (i_subNodesRead == false) {
				i_subNodesRead = true;
				i_childReposNodes = m_repos.getChildNodes(i_reposNode);
				if (i_childReposNodes.size() == 0) {
					setStatus(2);
				}
			}
			if (withAddindTreeNodes == true && i_subNodesAdded == false) {
				i_subNodesAdded = true;
				// now we can add the tree nodes
				for (IReposNode childNode : i_childReposNodes) {
					// Each child row is created with this node as parent and given status 1. Its
					// own children are read but not added, so a child without children is switched
					// to status 2 before it is ever expanded. Expanding a node with n children
					// therefore makes n further repository queries.
					TreeNode tn = new TreeNode(this, childNode);
					tn.setStatus(1);
					tn.readChildNodes(false);
				}
			}
		}

		public String getDragSend() {
			return i_dragSend;
		}
		
		
	}
	
	public interface IListener extends Serializable {

	}

	/**
	 * Holds the repository labels, keyed by each repository's position in m_repositories after
	 * sorting, so a selected key matches the index used in refreshRepository.
	 */
	ValidValuesBinding m_repositoryVVS = new ValidValuesBinding();
	List<IRepos> m_repositories = new ArrayList<IRepos>();
	/**
	 * Index into m_repositories of the selected repository, or null when none is selected.
	 */
	Integer m_repository;
	FIXGRIDTreeBinding<TreeNode> m_tree = new  FIXGRIDTreeBinding<TreeNode>();
	
	ProjectInfo m_projectInfo;
	IRepos m_repos;
	
	List<ToolsItem> m_tools = new ArrayList<ToolsItem>();
	
	public CCReposUI() {

	}


	public String getPageName() {
		return "/tools/ccrepos/ccrepos.jsp";
	}

	public String getRootExpressionUsedInPage() {
		return "#{t.CCReposUI}";
	}


	@Override
	public void prepare(ProjectInfo projectInfo) {
		m_projectInfo = projectInfo;
		refreshTools();
		refreshProject();
	}

	/**
	 * The loaded repository is kept in the dialog session under the IRepos class name, where other
	 * code in the same dialog session can read it.
	 */
	public static IRepos getSessionInstance() {
		IRepos result = (IRepos)HttpSessionAccess.getCurrentDialogSession().getAttribute(IRepos.class.getName());
		return result;
	}
	
	public static void setSessionInstance(IRepos repos) {
		HttpSessionAccess.getCurrentDialogSession().setAttribute(IRepos.class.getName(), repos);
	}
	
	public ValidValuesBinding getRepositoryVVS() {
		return m_repositoryVVS;
	}

	public FIXGRIDTreeBinding<TreeNode> getTree() {
		return m_tree;
	}

	public Integer getRepository() {
		return m_repository;
	}

	public void setRepository(Integer value) {
		m_repository = value;
	}	
	
	public void onRepositoryAction(ActionEvent event) {
		refreshRepository();
	}

	public List<ToolsItem> getTools() {
		return m_tools;
	}

	public void onRefreshAction(ActionEvent event) {
		refreshRepository();
	}

	private void refreshTools() {
		m_tools.clear();
		List<ReposToolInfo> tools = ReposTool.readCurrentReposTools(m_projectInfo.getCurrentDesignTimeIndependentClassLoader());
		for (ReposToolInfo tool : tools) {
			ToolsItem ti = new ToolsItem(tool);
			m_tools.add(ti);
		}
	}
	
	private void refreshRepository() {
		// With no selection nothing is loaded and the current tree stays as it is.
		if (m_repository != null)
			loadFileBasedRepository(m_repositories.get(m_repository));
	}

	private void loadFileBasedRepository(IRepos repos) {
		try {
			m_repos = repos;
			setSessionInstance(m_repos);
			buildReposTree();
		} catch (Throwable t) {
			// On failure the error is logged and the session entry, the repository field and the
			// tree rows are cleared.
			CLog.L.log(CLog.LL_ERR, "Repository could not be loaded", t);
			m_repos = null;
			setSessionInstance(null);
			m_tree.getRootNode().removeAllChildNodes(true);
			
		}
	}

	private void buildReposTree() {
		m_tree.setRootNode(new TreeNode(null, m_repos.getRootNode()));
		m_tree.getRootNode().setStatus(1);
		m_tree.getRootNode().toggleNode();
	}

	private void refreshProject() {
		// The list, the tree rows and the selection are cleared first, so without a project the
		// page offers an empty choice.
		m_repositoryVVS.clear();
		m_tree.getRootNode().removeAllChildNodes(true);
		m_repository = null;

		if (m_projectInfo != null) {
			m_repositories = LogicRepos.loadRepositoriesForProject(m_projectInfo);
			// Sorts by root node text, reading null as the empty string, so a repository with null
			// text comes before one named A. This order fixes the keys 0, 1, 2 and so on that are
			// assigned below.
			Collections.sort(m_repositories, new Comparator<IRepos>() {
				@Override
				public int compare(IRepos o1, IRepos o2) {
					String o1Text = o1.getRootNode().getText();
					String o2Text = o2.getRootNode().getText();
					if (o1Text == null) o1Text = "";
					if (o2Text == null) o2Text = "";
					return o1Text.compareTo(o2Text);
				}
			});
			int counter = 0;
			for (IRepos repos : m_repositories) {
				m_repositoryVVS.addValidValue("" + counter, repos.getRootNode().getText());
				counter++;
			}

		}
	}

}
