/*
 * Shows the image files of a server directory as a grid of thumbnails and reports a clicked image
 * to a listener. A directory tree in directories-only, single-click mode chooses the directory;
 * updateFileList then filters that directory's files by the search text and the image extensions
 * and lays them out in rows of IMAGES_PER_ROW. Each thumbnail URL points to one buffered content
 * object registered with BufferedContentMgr, which serves the file named in the request from the
 * current directory. The current directory is stored per user in the StreamStore and reopened by
 * the constructor.
 */
package org.daltenia.ccaddons.pbc;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.bufferedcontent.BufferedContentMgr;
import org.daltenia.jsfserver.bufferedcontent.DefaultBufferedContent;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.streamstore.StreamStore;
import org.daltenia.jsfserver.util.useraccess.UserAccessMgr;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Component to display overview of images in some server directory.
 * <p>
 * Clicking on an image will call listener with image file.
 * 
 */
@CCGenClass(expressionBase = "#{d.CCServerIconExplorer}")

public class CCServerIconExplorer extends PageBeanComponent implements Serializable {

	public interface IListener {
		public void reactOnIconSelection(File file);
	}

	/**
	 * One image cell; its URL, name and background are read by the page.
	 */
	public class ImageInfo {
		File i_imageFile;

		public ImageInfo(File imageFile) {
			i_imageFile = imageFile;
		}

		public String getImageName() {
			return i_imageFile.getName();
		}

		/**
		 * Appends the name as a request parameter, e.g. base "x" and "a b.png" give
		 * "x?cc_clientfilename=a+b.png"; an existing query string gets "&" instead.
		 */
		public String getImageURL() {
			String url = m_bufferedContent.getURL();
			if (!url.contains("?")) {
				url = url + "?";
			} else {
				url = url + "&";
			}
			url = url + "cc_clientfilename=" + URLEncoder.encode(getImageName(), StandardCharsets.UTF_8);
			return url;
		}

		/**
		 * Remembers the clicked file so getBackground can highlight it, then notifies the listener
		 * if one is set.
		 */
		public void onImageAction(ActionEvent event) {
			m_selectedImageFile = i_imageFile;
			if (m_listener != null) {
				m_listener.reactOnIconSelection(i_imageFile);
			}
		}

		/**
		 * Only the selected image gets the selection color; null leaves the others with their
		 * default background.
		 */
		public String getBackground() {
			if (i_imageFile.equals(m_selectedImageFile)) {
				return m_selectionColor;
			} else {
				return null;
			}
		}
	}

	static int IMAGES_PER_ROW = 4;

	private IListener m_listener;

	/**
	 * One grid row holding up to IMAGES_PER_ROW images.
	 */
	public class GridItem extends FIXGRIDItem implements Serializable {

		List<ImageInfo> i_imageInfos = new ArrayList();

		public List<ImageInfo> getImageInfos() {
			return i_imageInfos;
		}

	}

	CCServerFileSelector m_fileSelectorUI = new CCServerFileSelector();

	FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding();

	/**
	 * Single content source for all thumbnails; the requested file name decides which image is
	 * returned.
	 */
	MyBufferedContent m_bufferedContent;

	/**
	 * Directory whose images are shown; null until one is chosen, and the base for resolving
	 * served file names.
	 */
	File m_currentDirectory = null;

	Set<String> m_extensions = new HashSet<String>();

	File m_selectedImageFile = null;

	String m_selectionColor = "#00000018";

	String m_searchName;

	/**
	 * "hits/all" when the search text excluded files, otherwise null.
	 */
	String m_searchResult = null;

	/**
	 * Extensions are filled before updateFileList runs, because it filters by them.
	 */
	public CCServerIconExplorer() {

		String lastDir = readBufferedCurrentDirectory();

		// init the extensions

		m_extensions.add("gif");
		m_extensions.add("giff");
		m_extensions.add("jpg");
		m_extensions.add("jpeg");
		m_extensions.add("png");
		m_extensions.add("svg");

		// establish file selector

		File lastDirFile = null;
		if (lastDir != null) {
			lastDirFile = new File(lastDir);
		}
		// Selecting a directory in the tree reloads the image grid for that directory.
		m_fileSelectorUI.prepare(lastDirFile, true, new CCServerFileSelector.IListener() {
			@Override
			public void reactOnFileSelection(File file) {
				updateFileList(file);
			}

		});
		m_fileSelectorUI.setSelectOnDoubleClick(false);

		// init the buffered content

		m_bufferedContent = new MyBufferedContent();
		// Registered before any grid row exists, so every thumbnail URL can be resolved.
		BufferedContentMgr.add(m_bufferedContent);

		// init the grid

		if (lastDirFile != null) {
			updateFileList(lastDirFile);
		}

	}

	public String getRootExpressionUsedInPage() {
		return "#{d.CCServerIconExplorer}";
	}

	public void prepare(IListener listener) {
		m_listener = listener;
	}

	public String getSelectionColor() {
		return m_selectionColor;
	}

	public void setSelectionColor(String selectionColor) {
		m_selectionColor = selectionColor;
	}

	public CCServerFileSelector getFileSelectorUI() {
		return m_fileSelectorUI;
	}

	public FIXGRIDListBinding<GridItem> getGrid() {
		return m_grid;
	}

	public Set<String> getExtensions() {
		return m_extensions;
	}

	/**
	 * Reruns the listing of the current directory with the current search text.
	 */
	public void onSearchNameAction(ActionEvent event) {
		// no directory selected yet
		if (m_currentDirectory == null) {
			return;
		}
		updateFileList(m_currentDirectory);
	}

	public String getSearchName() {
		return m_searchName;
	}

	public void setSearchName(String value) {
		m_searchName = value;
	}

	public String getSearchResult() {
		return m_searchResult;
	}

	/**
	 * Clears the selection because the previous image may not be in the new list.
	 */
	private void updateFileList(File file) {

		m_currentDirectory = file;
		m_selectedImageFile = null;

		// Stored on every call so the next explorer for this user reopens this directory.
		bufferCurrentDirectory(file.getAbsolutePath());

		// get the files and keep only those which have the correct type

		List<File> dirFiles = FileManager.getFilesOfDirectory(m_currentDirectory.getAbsolutePath());
		List<File> imageFiles = new ArrayList<File>();
		int allCounter = 0;
		int hitCounter = 0;
		// allCounter counts every file, hitCounter only those passing the name filter; the
		// extension filter comes after and does not change either count.
		for (File dirFile : dirFiles) {
			allCounter++;
			// Case-insensitive substring match; a null search text lets every file through.
			if (m_searchName != null) {
				if (!dirFile.getName().toLowerCase().contains(m_searchName.toLowerCase())) {
					continue;
				}
			}
			hitCounter++;
			// Takes the text after the last dot, converted, e.g. "Logo.PNG" gives a converted
			// "PNG"; names without a dot are skipped.
			String ext = dirFile.getName();
			int index = ext.lastIndexOf(".");
			if (index >= 0) {
				ext = ext.substring(index + 1);
				ext = ValueManager.toLowerCaseId(ext);
				if (m_extensions.contains(ext)) {
					imageFiles.add(dirFile);
				}
			}
		}

		m_searchResult = null;
		// E.g. 3 of 10 files matching the search gives "3/10".
		if (allCounter != hitCounter) {
			m_searchResult = hitCounter + "/" + allCounter;
		}

		// fill the grid

		m_grid.getItems().clear();
		// counter is the position within the current row; a new row starts at 0, e.g. 9 images
		// give rows of 4, 4 and 1.
		int counter = 0;
		GridItem currentGi = null;
		for (File imageFile : imageFiles) {
			if (counter == 0) {
				currentGi = new GridItem();
				m_grid.getItems().add(currentGi);
			}
			ImageInfo ii = new ImageInfo(imageFile);
			currentGi.i_imageInfos.add(ii);
			counter++;
			if (counter >= IMAGES_PER_ROW) {
				counter = 0;
			}
		}

	}

	private void bufferCurrentDirectory(String directoryName) {
		if (directoryName == null) {
			return;
		}
		// One entry per current user, so users do not share their last directory.
		String ssName = "/ccservericonexplorer/" + UserAccessMgr.getCurrentUser() + "/lastdir.txt";
		StreamStore.getInstance().writeUTF8(ssName, directoryName, true);
	}

	/**
	 * The constructor treats a null result as no stored directory.
	 */
	private String readBufferedCurrentDirectory() {
		String ssName = "/ccservericonexplorer/" + UserAccessMgr.getCurrentUser() + "/lastdir.txt";
		ValueManager.approveFileName(ssName);
		String result = StreamStore.getInstance().readUTF8(ssName, false);
		return result;
	}

	/**
	 * Serves the image named by the client file name parameter from the current directory.
	 */
	public class MyBufferedContent extends DefaultBufferedContent {

		@Override
		public byte[] getContent() {
			String fileName = getCurrentClientFileName();
			if (fileName != null) {
				// Requires m_currentDirectory to be set, which holds once the grid has rows and
				// URLs exist.
				String absFileName = m_currentDirectory.getAbsolutePath() + "/" + fileName;
				absFileName = ValueManager.encodeIntoValidFileName(absFileName, false);
				// Without a name, or for a path outside the directory, an Error is thrown instead
				// of content.
				if (isInCurrentDirectory(absFileName)) {
					return FileManager.readFile(absFileName, true);
				}
			}
			throw new Error("Could not find content in buffered content.");

		}

		/**
		 * Normalization resolves "..", so e.g. "/img/../etc/x" becomes "/etc/x" and is rejected;
		 * the directory itself is rejected too.
		 */
		private boolean isInCurrentDirectory(String absFileName) {
			Path dir = m_currentDirectory.toPath().toAbsolutePath().normalize();
			Path file = new File(absFileName).toPath().toAbsolutePath().normalize();
			return file.startsWith(dir) && !file.equals(dir);
		}

		/**
		 * Derives the type from the extension, e.g. "png" gives "image/png"; SVG needs its own
		 * type name.
		 */
		@Override
		public String getContentType() {
			String fileName = getCurrentClientFileName();
			int index = fileName.lastIndexOf('.');
			String ext = fileName.substring(index + 1);
			ext = ValueManager.toLowerCaseId(ext);
			if (ext.equals("svg")) {
				return "image/svg+xml";
			} else {
				return "image/" + ext;
			}
		}

	}

}
