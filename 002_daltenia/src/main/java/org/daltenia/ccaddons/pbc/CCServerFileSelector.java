/*
 * Shows the server's file system as a lazily loaded tree and reports a chosen directory or file to
 * a listener. The tree starts with the file system roots; a directory node reads its children only
 * once, on its first toggle or when a path is opened through it. prepare sets the mode before
 * optionally expanding the tree down to a given file, so nodes read during that expansion already
 * respect the directories-only mode. m_selectOnDoubleClick decides whether a single click or a row
 * execution triggers the selection.
 */
package org.daltenia.ccaddons.pbc;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.util.file.FileManager;

/**
 * Tree display to select some location on server.
 * 
 */
@CCGenClass(expressionBase = "#{d.CCServerFileSelector}")

public class CCServerFileSelector extends PageBeanComponent implements Serializable {

	private IListener m_listener;

	public interface IListener {
		void reactOnFileSelection(File file);
	}

	/**
	 * Tree node for one file or directory; i_file identifies it when a path is opened.
	 */
	public class TreeNode extends FIXGRIDTreeItem implements Serializable {

		/**
		 * Guards readSubNodes so children are added only once per node.
		 */
		boolean i_subFilesRead = false;

		File i_file;

		public TreeNode(FIXGRIDTreeItem parentNode, File file) {
			super(parentNode);
			i_file = file;
			// Roots such as "/" have an empty name, so their full path is shown instead.
			if (file.getName() == null || file.getName().length() == 0) {
				setText(file.toString());
			} else {
				setText(file.getName());
			}
			if (!file.isDirectory()) {
				// file: not toggleable
				setStatus(2);
				setImage("/org.daltenia.ccaddons.pbc.resources.file_16x16.png.ccclresource");
			} else {
				// directory: closed
				setStatus(1);
				setImage("/org.daltenia.ccaddons.pbc.resources.folder_16x16.png.ccclresource");
			}
		}

		@Override
		public void onToggle() {
			readSubNodes();
		}

		/**
		 * Single click selects only when double-click selection is off.
		 */
		@Override
		public void onRowSelect() {
			if (m_selectOnDoubleClick == false) {
				reactOnSelection();
			}
		}

		/**
		 * Row execution selects only in double-click mode, but always toggles directories.
		 */
		@Override
		public void onRowExecute() {
			if (m_selectOnDoubleClick == true) {
				reactOnSelection();
			}
			if (i_file.isDirectory()) {
				toggleNode();
			}
		}

		/**
		 * Notifies only when the node kind fits the mode: directories in directories-only mode,
		 * otherwise files only; any other click is ignored.
		 */
		private void reactOnSelection() {
			if (m_directoriesOnly && i_file.isDirectory()) {
				if (m_listener != null) {
					m_listener.reactOnFileSelection(i_file);
				}
				return;
			}
			if (!m_directoriesOnly && !i_file.isDirectory()) {
				if (m_listener != null) {
					m_listener.reactOnFileSelection(i_file);
				}
				return;
			}
		}

		/**
		 * parentFiles is the remaining path below this node, nearest child first; each level
		 * consumes its head until the list is empty and the target node gets selected and focused.
		 */
		private void openSubNodes(List<File> parentFiles) {
			if (parentFiles.size() == 0) {
				m_tree.selectAndFocusItem(this);
				return;
			}
			readSubNodes();
			List<FIXGRIDTreeItem> subNodes = getChildNodes();
			Object subNode;
			for (Iterator it = subNodes.iterator(); it.hasNext();) {
				subNode = it.next();
				TreeNode node = (TreeNode) subNode;
				// If no child matches, the walk stops silently and nothing is selected.
				if (node.i_file.equals(parentFiles.get(0))) {
					parentFiles.remove(0);
					node.openSubNodes(parentFiles);
					// open
					setStatus(0);
					return;
				}
			}
		}

		/**
		 * Adds sorted subdirectories first and then, unless only directories are wanted, sorted
		 * files, so folders always come before files.
		 */
		private void readSubNodes() {
			if (i_subFilesRead == false) {
				i_subFilesRead = true;

				List<File> subs = FileManager.getDirectoriesOfDirectory(i_file.getAbsolutePath());
				sortFiles(subs);
				for (File sub : subs) {
					TreeNode subItem = new TreeNode(this, sub);
				}

				if (!m_directoriesOnly) {
					subs = FileManager.getFilesOfDirectory(i_file.getAbsolutePath());
					sortFiles(subs);
					for (File sub : subs) {
						TreeNode subItem = new TreeNode(this, sub);
					}
				}
			}
		}
	}

	FIXGRIDTreeBinding<TreeNode> m_tree = new FIXGRIDTreeBinding();

	boolean m_directoriesOnly = false;

	/**
	 * True makes row execution (double click) select; false makes a single click select.
	 */
	boolean m_selectOnDoubleClick = true;

	public CCServerFileSelector() {
		initRootLevel();
	}

	public String getRootExpressionUsedInPage() {
		return "#{d.CCServerFileSelector}";
	}

	/**
	 * m_directoriesOnly is set before showFile because showFile reads child nodes, whose content
	 * depends on the mode.
	 */
	public void prepare(File fileToShow, boolean directoriesOnly, IListener listener) {
		m_listener = listener;
		m_directoriesOnly = directoriesOnly;
		if (fileToShow != null) {
			showFile(fileToShow);
		}
	}

	public FIXGRIDTreeBinding<TreeNode> getTree() {
		return m_tree;
	}

	public void setSelectOnDoubleClick(boolean selectOnDoubleClick) {
		m_selectOnDoubleClick = selectOnDoubleClick;
	}

	public boolean getSelectOnDoubleClick() {
		return m_selectOnDoubleClick;
	}

	/**
	 * Any failure while listing the roots is rethrown as an Error, so construction fails instead
	 * of showing an empty tree.
	 */
	private void initRootLevel() {
		try {
			File[] roots = File.listRoots();
			for (File root : roots) {
				TreeNode rootItem = new TreeNode(m_tree.getRootNode(), root);
			}
		} catch (Throwable t) {
			throw new Error(t);
		}
	}

	private void sortFiles(List<File> files) {
		Collections.sort(files);
	}

	/**
	 * Builds the path from root to file and opens it level by level, e.g. "/a/b.txt" gives ["/",
	 * "/a", "/a/b.txt"]; the first entry must equal one of the roots.
	 */
	private void showFile(File file) {
		List<File> parentFiles = new ArrayList();
		parentFiles.add(file);
		getAllParentFiles(file, parentFiles);
		if (parentFiles.size() == 0) {
			return;
		}
		List<FIXGRIDTreeItem> roots = m_tree.getRootNode().getChildNodes();
		Object root;
		for (Iterator it = roots.iterator(); it.hasNext();) {
			root = it.next();
			TreeNode node = (TreeNode) root;
			if (node.i_file.equals(parentFiles.get(0))) {
				parentFiles.remove(0);
				node.openSubNodes(parentFiles);
				return;
			}
		}
	}

	/**
	 * Inserts each ancestor at the front, so the list ends up ordered from root down to the file.
	 */
	private void getAllParentFiles(File file, List<File> parents) {
		if (file.getParent() == null) {
			return;
		}
		parents.add(0, file.getParentFile());
		getAllParentFiles(file.getParentFile(), parents);
	}

}
