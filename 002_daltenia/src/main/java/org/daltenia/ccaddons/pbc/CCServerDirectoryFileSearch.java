/*
 * Collects every file under a root directory whose converted name ends with one of the given
 * extensions, then filters that collection by a search text and shows the hits in a sorted grid.
 * prepare must run first: it walks the directory tree into two parallel lists, one with the
 * converted file names and one with the absolute paths at the same index. onSearchTextAction
 * matches the search text against the converted names and builds a GridItem from the path at each
 * matching index. Executing a grid row passes that file to the listener set in prepare.
 */
package org.daltenia.ccaddons.pbc;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Component to search for all files with certain extension in a root directory and sub directories.
 * 
 */
@CCGenClass(expressionBase="#{d.CCServerDirectoryFileSearch}")

public class CCServerDirectoryFileSearch extends PageBeanComponent implements Serializable {

	/**
	 * Receives the selected file on row execution; may be null, in which case row execution does
	 * nothing.
	 */
	private IListener m_listener;

	/**
	 * Grid row for one matching file, ordered by its display name.
	 */
	public class GridItem extends FIXGRIDItem implements Serializable, Comparable<GridItem> {

		String i_fileName;
		String i_displayName;

		/**
		 * Expects fileName to start with m_rootDirectoryFileName, so prepare must have set the
		 * root before any item is built.
		 */
		public GridItem(String fileName) {
			i_fileName = fileName;
			// Cuts off the root part, e.g. root "/data/web" and file "/data/web/a/b.jsp" give
			// "/a/b.jsp", which then loses its leading slash below.
			i_displayName = i_fileName.substring(m_rootDirectoryFileName.length());
			i_displayName = ValueManager.encodeIntoValidFileName(i_displayName, false);
			if (i_displayName.startsWith("/")) {
				i_displayName = i_displayName.substring(1);
			}
		}

		public String getFileName() {
			return i_fileName;
		}

		public String getDisplayName() {
			return i_displayName;
		}

		@Override
		public void onRowExecute() {
			if (m_listener != null) {
				m_listener.reactOnFileSelected(new File(i_fileName), i_displayName);
			}
		}

		@Override
		public int compareTo(GridItem other) {
			return i_displayName.compareTo(other.i_displayName);
		}

	}

	/**
	 * Text typed in the search field; blank text clears the grid without searching.
	 */
	String m_searchText;
	String m_rootDirectory;
	/**
	 * Absolute form of m_rootDirectory, used only to strip the root from each path in GridItem.
	 */
	String m_rootDirectoryFileName;
	/**
	 * Accepted extensions; null accepts every file.
	 */
	String[] m_extensions;

	public interface IListener {
		public void reactOnFileSelected(File file, String displayName);
	}

	FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding();

	/**
	 * Parallel to m_allFileNames: the path at index i belongs to the converted name at index i.
	 */
	List<String> m_allFileAbsoluteNames = new ArrayList();
	List<String> m_allFileNames = new ArrayList();

	String m_searchFieldFocus;

	public CCServerDirectoryFileSearch() {
		if (HttpSessionAccess.checkIfInLayoutEditorPreview()) {
			prepare("C:/demo_user/eclipse/workspace/daltenia_demos/WebContent", ".jsp", null);
		}
	}

	public String getRootExpressionUsedInPage() {
		return "#{d.CCServerDirectoryFileSearch}";
	}

	/**
	 * Wraps a single extension into an array; a null extension stays null and so accepts every
	 * file.
	 */
	public void prepare(String rootDirectory, String extension, IListener listener) {
		prepare(rootDirectory, extension == null ? null : new String[] { extension }, listener);
	}

	/**
	 * Resets both lists before the walk so a repeated prepare does not keep files from an earlier
	 * root.
	 */
	public void prepare(String rootDirectory, String[] extensions, IListener listener) {
		m_listener = listener;
		m_extensions = extensions;
		m_rootDirectory = rootDirectory;
		m_allFileNames.clear();
		m_allFileAbsoluteNames.clear();
		initAllFileNames(new File(m_rootDirectory));
		m_rootDirectoryFileName = new File(rootDirectory).getAbsolutePath();
	}

	public void onSearchTextAction(ActionEvent event) {
		m_grid.getItems().clear();
		if (m_searchText == null || m_searchText.trim().length() == 0) {
			return;
		}
		// Converted the same way as the stored names, so both sides of the contains check use the
		// same form.
		String searchName = ValueManager.toLowerCaseId(m_searchText);
		int counter = -1;
		// counter follows the loop position so that it indexes the matching absolute path in the
		// parallel list.
		for (String name : m_allFileNames) {
			counter++;
			// Matches only against the file's own name, not its directory path.
			if (name.contains(searchName)) {
				GridItem gi = new GridItem(m_allFileAbsoluteNames.get(counter));
				m_grid.getItems().add(gi);
			}
		}
		// Sorted by display name through GridItem.compareTo, i.e. by path relative to the root.
		Collections.sort(m_grid.getItems());
	}

	public String getSearchFieldFocus() {
		return m_searchFieldFocus;
	}

	public void setSearchFieldFocus(String value) {
		m_searchFieldFocus = value;
	}

	public String getSearchText() {
		return m_searchText;
	}

	public void setSearchText(String value) {
		m_searchText = value;
	}

	public FIXGRIDListBinding<GridItem> getGrid() {
		return m_grid;
	}

	private boolean endsWithOneOf(String text, String[] extensions) {
		for (String extension : extensions) {
			if (text.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	private void initAllFileNames(File directory) {
		File[] subs = directory.listFiles();
		// missing or unreadable directory
		if (subs == null) {
			return;
		}
		for (File sub : subs) {
			if (!sub.isDirectory()) {
				String subText = ValueManager.toLowerCaseId(sub.getName());
				// Null extensions accept every file. Otherwise each extension is matched
				// unconverted against the end of the converted name.
				if (m_extensions == null || endsWithOneOf(subText, m_extensions)) {
					m_allFileNames.add(subText);
					m_allFileAbsoluteNames.add(sub.getAbsolutePath());
				}
			} else {
				// Recurses into every subdirectory, so files at any depth below the root are
				// collected.
				initAllFileNames(sub);
			}
		}
	}
}
